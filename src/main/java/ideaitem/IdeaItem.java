/*
 * Exposes only the paragraph group id, which Idea defaults to -1.
 */
package ideaitem;

/** An idea as the note editor sees it: the paragraph group it belongs to. */
public interface IdeaItem {
    double getGroupId();
}
