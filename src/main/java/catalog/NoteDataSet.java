/*
 * Mixes highlights and ideas in one list; each row shows the summary, with the remark on a second
 * line when there is one.
 */
package catalog;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;

import java.util.List;

import ideadata.Idea;

/** The notes of the book: its highlights (with their notes) and its page ideas. */
public class NoteDataSet extends CatalogDataSet<Object> {

    public NoteDataSet(List<Object> notes) {
        super(notes);
    }

    @Override
    protected CharSequence getText(Object item) {
        String summary;
        String remark;
        // Anything that is not a BookHighLight is cast to Idea, so the list must hold only these
        // two types.
        if (item instanceof BookHighLight) {
            summary = ((BookHighLight) item).summary;
            remark = ((BookHighLight) item).remark;
        } else {
            summary = ((Idea) item).getSummary();
            remark = ((Idea) item).getRemark();
        }
        // A null or empty remark leaves the summary on its own.
        return TextUtils.isEmpty(remark) ? summary : summary + "\n" + remark;
    }
}
