// Stand-in for the voice-relation server (which books have a narrated edition): the server is not
// here, so a request finds no relation and the listener is not called; the limit rule is the app's.
package relation;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.Relation;

public class RelationManager {
    private static final RelationManager INSTANCE = new RelationManager();

    public interface OnRelationListener {
        void onRelation(Relation relation);
    }

    public static RelationManager getInstance() {
        return INSTANCE;
    }

    public void requestRelation(int bookId, int type, int page, OnRelationListener listener) {
        LOG.I("RelationManager", "no relation server: book " + bookId + " type " + type);
    }

    /** Whether chapterCount (one-based) lies past what the relation of this type covers. */
    public boolean isBeyondLimit(Relation relation, int type, int chapterCount) {
        if (relation == null || relation.type != type) {
            return true;
        }
        return relation.chapterLimit > 0 && chapterCount > relation.chapterLimit;
    }
}
