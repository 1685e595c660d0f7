/*
 * Maps idea keys to beans in one shared, synchronized table. Only classes in this package, such as
 * IdeaNoteManager, add or drop entries as chapters load and ideas change.
 */
package idea;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

import java.util.HashMap;

/**
 * The reader's ideas on this device by their key (unique), as the open book's idea manager has
 * read them from the stores.
 */
public class IdeaManager {
    private static final IdeaManager sInstance = new IdeaManager();
    private final HashMap<String, LocalIdeaBean> mByUnique = new HashMap<>();

    public static IdeaManager getInstance() {
        return sInstance;
    }

    synchronized void put(LocalIdeaBean bean) {
        // A bean without a key is never indexed. A second bean with the same key replaces the
        // first.
        if (bean.unique != null) {
            mByUnique.put(bean.unique, bean);
        }
    }

    synchronized void remove(LocalIdeaBean bean) {
        if (bean.unique != null) {
            mByUnique.remove(bean.unique);
        }
    }

    /** the idea of this key, or null when no open book has it */
    public synchronized LocalIdeaBean queryByUnique(String unique) {
        // A null key is answered with null without touching the map.
        return unique == null ? null : mByUnique.get(unique);
    }
}
