/*
 * Adds a highlight for a selection through the inherited two-argument addHighlight, then reads the
 * stored row back from the database.
 */
package bookcontext;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Core.Class.TwoPointF;

import app.reader.chapter.BaseChapterProvider;

/** An EPUB book: a highlight is handed back whole. */
public class EpubBookContext extends BaseChapterProvider {

    public EpubBookContext(String filePath) {
        super(filePath);
    }

    /** the highlight of the selection, or null; notify: the engine shows it at once */
    public BookHighLight addHighlight(TwoPointF points, int color, boolean notify) {
        long id = addHighlight(points, color);
        // A negative id means nothing was stored, so null is returned; otherwise the caller gets
        // the row as the database holds it, looked up by its key.
        return id < 0 ? null : DBAdapter.getInstance().queryHighLightByKeyID(id);
    }
}
