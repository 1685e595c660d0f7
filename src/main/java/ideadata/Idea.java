/*
 * Gives every list entry default answers: not another reader's, private, not a page idea, group -1
 * and empty strings. Subclasses override only what they carry. The public fields hold the writer's
 * display data for the list.
 */
package ideadata;

import ideaitem.IdeaItem;

/**
 * One entry of an idea list. The reader's own ideas (highlight notes, page ideas) are its
 * subclasses and give their values through the getters; another reader's idea would come from
 * the idea server, which is not here. The fields are what the list shows of the writer.
 */
public class Idea implements IdeaItem {
    public String userVipStatus;
    public int level;
    public boolean isAuthor;
    public boolean liked;
    public int likeNum;

    /** Written by another reader. */
    public boolean isOrthersIdea() {
        return false;
    }

    /** Seen by its writer only. */
    public boolean isPrivate() {
        return true;
    }

    /** A page idea (a percent of a chapter) rather than a paragraph note. */
    public boolean isPercent() {
        return false;
    }

    public String getId() {
        return "";
    }

    public String getUnique() {
        return "";
    }

    @Override
    public double getGroupId() {
        // The base value of -1 stands for an idea outside any paragraph group.
        return -1;
    }

    public String getNickName() {
        return "";
    }

    public String getUserIcon() {
        return "";
    }

    public String getUserAvatarUrl() {
        return "";
    }

    public String getRemark() {
        return "";
    }

    /** The remark with its markup applied, or null to show the plain remark. */
    public String getRemarkFormat() {
        // Returning null makes the list fall back to the plain remark from getRemark.
        return null;
    }

    public String getSummary() {
        return "";
    }

    public String getCycleId() {
        return "";
    }

    public String getTopicId() {
        return "";
    }
}
