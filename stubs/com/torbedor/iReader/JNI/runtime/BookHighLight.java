// Stand-in for the native layout/render engine: one highlight (and its note) of a book, as the
// engine and the app's database keep it. Its place, quoted text, note and key are those of every
// local idea (LocalIdeaBean).
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

public class BookHighLight extends LocalIdeaBean {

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

    public int color;
    public boolean hasRemark;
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

}
