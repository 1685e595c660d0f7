// Stand-in for the native layout/render engine: one highlight (and its note) of a book, as the
// engine and the app's database keep it.
package com.torbedor.iReader.JNI.runtime;

public class BookHighLight {

    /** the note's place in the book */
    public static class IdeaInfo {
        /** 1 = public, 2 = private */
        public int noteType = 2;
        public int chapterId;
        public int paragraphId;
        public int paragraphOffset;
        public long notesId;
        public String chapterName;
    }

    public long id;
    public long bookId;
    public int color;
    public String summary;
    public String remark;
    public boolean hasRemark;
    public String positionS;
    public String positionE;
    public String unique;
    public long style;
    public IdeaInfo mIdea = new IdeaInfo();

    /** the highlight kind: 1 with a note, else 0 */
    public int getType() {
        return hasRemark ? 1 : 0;
    }

    public boolean isPrivate() {
        return mIdea.noteType != 1;
    }

    /** the paragraph the highlight belongs to */
    public double getGroupId() {
        return mIdea.paragraphId;
    }

    public long getId() {
        return id;
    }

    public String getSummary() {
        return summary;
    }

    public String getRemark() {
        return remark;
    }

    public String getUnique() {
        return unique;
    }
}
