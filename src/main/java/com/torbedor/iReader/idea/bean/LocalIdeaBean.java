/*
 * Stores a local idea as public fields and hands them out through Idea's getters; getId returns
 * the numeric row id as text.
 */
package com.torbedor.iReader.idea.bean;

import ideadata.Idea;

/**
 * An idea the reader keeps on this device: a highlight's note (JNI.runtime.BookHighLight) or a
 * page idea (PercentIdeaBean). It sits between the two positions of the book, on the quoted text
 * (summary), with the reader's words (remark).
 */
public class LocalIdeaBean extends Idea {
    /** the database row id (0 before the idea is stored) */
    public long id;
    public long bookId;
    public int chapterId;
    public String chapterName;
    public String summary;
    public String remark;
    /**
     * Both positions are kept as strings and are not parsed here.
     */
    public String positionS;
    public String positionE;
    /** the idea's key across devices */
    public String unique;
    /** when the idea was last changed (ms) */
    public long style;

    @Override
    public String getId() {
        // An idea not yet stored reports "0" as its id.
        return String.valueOf(id);
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public String getUnique() {
        return unique;
    }
}
