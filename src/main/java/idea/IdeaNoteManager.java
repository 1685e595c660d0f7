/*
 * Caches each chapter's ideas in a SparseArray keyed by the 1-based chapter. chapter() fills an
 * entry lazily from the highlight table and PercentIdeaStore and mirrors every cached bean into
 * IdeaManager. Queries filter a cached chapter into paragraph-group notes or page ideas in a
 * percent range, and the paged loaders post one slice to a callback on the main thread. Edits go
 * through keep(), which changes the list under this object's lock, updates IdeaManager, then posts
 * the changed chapter to the single observer that loadIdeas sets. A chapter stays cached until
 * loadIdeas, refreshIdeas or release drops it.
 */
package idea;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.IdeaCallback;

import java.util.ArrayList;
import java.util.List;

import ideadata.Idea;
import ideastore.PercentIdeaStore;

/**
 * The ideas of one open book, chapter by chapter (1-based): the reader's notes on highlights
 * (grouped by their paragraph) and ideas on pages (at a percent of their chapter), read from this
 * device's stores the first time a chapter is asked for. Other readers' ideas come from the idea
 * server, which is not here, so the lists hold the reader's own ideas.
 */
public class IdeaNoteManager {

    /** hears that the ideas of some chapters changed */
    public interface ConfigChangeObserver {
        /** chapters: the 0-based chapters whose ideas changed; dayMode: the reader shows its day colours */
        void onConfigChange(boolean dayMode, ArrayList<Integer> chapters);
    }

    /** hears a page of an idea list */
    public interface IdeaQueryCallback {
        /** pageIndex: the 1-based page of the list; isEnd: no page follows */
        void onIdeaLoaded(boolean success, ArrayList<Idea> ideas, int chapterId, int pageIndex, boolean isEnd);
    }

    private final BookItem mBook;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * Maps a chapter number to its cached ideas. An entry exists even when the list is empty, so
     * an empty chapter is read from the stores only once.
     */
    private final SparseArray<ArrayList<LocalIdeaBean>> mChapters = new SparseArray<>();
    private ConfigChangeObserver mObserver;

    public IdeaNoteManager(BookItem book) {
        mBook = book;
    }

    /** the book id highlights are kept under (as BookContext keeps them) */
    private long highlightBookId() {
        // Falls back to mID when mBookID is 0. Page ideas are always looked up by mID, so the two
        // kinds can sit under different ids.
        return mBook.mBookID != 0 ? mBook.mBookID : mBook.mID;
    }

    /** the chapter's ideas */
    private synchronized ArrayList<LocalIdeaBean> chapter(int chapter) {
        ArrayList<LocalIdeaBean> list = mChapters.get(chapter);
        if (list == null) {
            list = new ArrayList<>();
            // A null book leaves the list empty, and that empty list is still cached.
            if (mBook != null) {
                for (BookHighLight light : DBAdapter.getInstance().queryHighLightsByBookID(highlightBookId())) {
                    // Highlights without note text are left out, so plain highlights never appear
                    // in idea lists.
                    if (light.mIdea.chapterId == chapter && !TextUtils.isEmpty(light.remark)) {
                        list.add(light);
                    }
                }
                // Page ideas come after the highlights, in the store's row order.
                for (PercentIdeaBean bean : PercentIdeaStore.getInstance().queryByBook(mBook.mID)) {
                    if (bean.chapterId == chapter) {
                        list.add(bean);
                    }
                }
            }
            for (LocalIdeaBean bean : list) {
                IdeaManager.getInstance().put(bean);
            }
            mChapters.put(chapter, list);
        }
        return list;
    }

    private static int chapterOf(LocalIdeaBean bean) {
        // Highlights keep their chapter in mIdea, other ideas in their own chapterId. keep and
        // deleteIdeaNote use this to find the right list.
        return bean instanceof BookHighLight ? ((BookHighLight) bean).mIdea.chapterId : bean.chapterId;
    }

    private static int indexOf(List<LocalIdeaBean> list, LocalIdeaBean bean) {
        for (int i = 0; i < list.size(); i++) {
            LocalIdeaBean item = list.get(i);
            // Matches the same object, or an object of the same class with the same positive id.
            // An unsaved bean (id 0 or below) only matches itself, and a highlight never matches a
            // page idea that has the same id.
            if (item == bean || (item.getClass() == bean.getClass() && item.id == bean.id && bean.id > 0)) {
                return i;
            }
        }
        return -1;
    }

    /** puts the idea in (or takes it out of) its chapter's list and tells the observer */
    private void keep(LocalIdeaBean bean, boolean shown) {
        int chapter = chapterOf(bean);
        synchronized (this) {
            ArrayList<LocalIdeaBean> list = chapter(chapter);
            int i = indexOf(list, bean);
            // When shown, an absent idea is added and a present one is replaced at its position.
            // When hidden, the idea is removed. Hiding an idea that is not listed changes nothing,
            // but the observer is still notified.
            if (shown && i < 0) {
                list.add(bean);
            } else if (shown) {
                list.set(i, bean);
            } else if (i >= 0) {
                list.remove(i);
            }
        }
        // IdeaManager and the observer are updated outside this lock; IdeaManager takes its own
        // lock.
        if (shown) {
            IdeaManager.getInstance().put(bean);
        } else {
            IdeaManager.getInstance().remove(bean);
        }
        notifyChanged(chapter);
    }

    private void notifyChanged(int chapter) {
        final ConfigChangeObserver observer = mObserver;
        if (observer == null) {
            return;
        }
        final ArrayList<Integer> chapters = new ArrayList<>();
        // The observer counts chapters from 0, so chapter 3 here is reported as 2.
        chapters.add(chapter - 1);
        // The observer and the day mode are read at change time. The call is posted to the main
        // thread, so it arrives after this method returns.
        final boolean day = !ConfigMgr.getInstance().getReadConfig().isNightMode();
        mMain.post(new Runnable() {
            @Override
            public void run() {
                observer.onConfigChange(day, chapters);
            }
        });
    }

    /** the notes on the paragraph group (the highlight's own note when it has no group) */
    private synchronized ArrayList<Idea> groupIdeas(int chapter, double groupId, BookHighLight light) {
        ArrayList<Idea> ideas = new ArrayList<>();
        for (LocalIdeaBean bean : chapter(chapter)) {
            // A highlight qualifies by sharing the group id or by being the given highlight
            // itself, so a note without a group still finds itself.
            if (bean instanceof BookHighLight && (((BookHighLight) bean).getGroupId() == groupId
                    || (light != null && bean.id == light.id))) {
                ideas.add(bean);
            }
        }
        return ideas;
    }

    /** the page ideas from percent from to percent to of the chapter */
    private synchronized ArrayList<Idea> pageIdeas(int chapter, float from, float to) {
        ArrayList<Idea> ideas = new ArrayList<>();
        for (LocalIdeaBean bean : chapter(chapter)) {
            // Both ends are inclusive. With pages 0.2–0.4 and 0.4–0.6, an idea at exactly 0.4
            // counts on both pages.
            if (bean instanceof PercentIdeaBean && ((PercentIdeaBean) bean).percent >= from
                    && ((PercentIdeaBean) bean).percent <= to) {
                ideas.add(bean);
            }
        }
        return ideas;
    }

    /** hands the 1-based page of size ideas to the callback, on the main thread */
    private void postPage(final ArrayList<Idea> all, final int chapter, final int page, int size,
                          final IdeaQueryCallback callback) {
        // Page 0 or below is treated as page 1. With 7 ideas and size 3: page 2 covers indexes 3
        // to 5 with end false (6 < 7); page 3 covers index 6 only with end true (9 >= 7); page 5
        // is empty and ends.
        int from = Math.max(page - 1, 0) * size;
        // The slice is copied into its own list, so the callback does not share the source list.
        final ArrayList<Idea> ideas = new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        final boolean end = from + size >= all.size();
        mMain.post(new Runnable() {
            @Override
            public void run() {
                callback.onIdeaLoaded(true, ideas, chapter, page, end);
            }
        });
    }

    /** the reader reached the chapter: its ideas are read */
    public void requestIdeas(int chapter, IdeaCallback callback) {
        // Only fills the chapter's cache when it is not yet filled; nothing is notified.
        chapter(chapter);
    }

    /** the chapter's ideas are read again; the observer hears when any change */
    public void loadIdeas(int chapter, ConfigChangeObserver observer) {
        // Replaces any earlier observer, since only one is heard at a time.
        mObserver = observer;
        synchronized (this) {
            // The cache entry is dropped first, so the following read goes back to the stores.
            mChapters.remove(chapter);
        }
        chapter(chapter);
        notifyChanged(chapter);
    }

    public void loadIdeas(int chapter, double groupId, BookHighLight light, int page, int size, String tag,
                          IdeaQueryCallback callback) {
        postPage(groupIdeas(chapter, groupId, light), chapter, page, size, callback);
    }

    public void loadPageIdeas(int chapter, float from, float to, int page, int size, String tag, IdeaQueryCallback callback) {
        postPage(pageIdeas(chapter, from, to), chapter, page, size, callback);
    }

    public int getIdeaCount(int chapter, double groupId, BookHighLight light) {
        return groupIdeas(chapter, groupId, light).size();
    }

    public ArrayList<Idea> getIdeaList(int chapter, double groupId, BookHighLight light) {
        return groupIdeas(chapter, groupId, light);
    }

    /** the ideas between the two percents of the chapter (the engine's idea mark of a page) */
    public int getIdeaCount(int chapter, float from, float to) {
        return pageIdeas(chapter, from, to).size();
    }

    public int getPageIdeaCount(int chapter, float from, float to) {
        return pageIdeas(chapter, from, to).size();
    }

    public ArrayList<Idea> getPageIdeaList(int chapter, float from, float to) {
        return pageIdeas(chapter, from, to);
    }

    /** the paragraph group holds no idea */
    public boolean shouldSkip(int chapter, int groupId) {
        // The int group id is widened to double for the comparison. No highlight is passed, so
        // only a group match counts.
        return groupIdeas(chapter, groupId, null).isEmpty();
    }

    /** the reader's note on the paragraph, "" for none */
    public synchronized String getParagraphIdea(int chapter, int paragraphId) {
        for (LocalIdeaBean bean : chapter(chapter)) {
            // Returns the first matching highlight's note, in cache order.
            if (bean instanceof BookHighLight && ((BookHighLight) bean).mIdea.paragraphId == paragraphId
                    && !TextUtils.isEmpty(bean.remark)) {
                return bean.remark;
            }
        }
        return "";
    }

    /** a note was written on the highlight (kept once however often it is added) */
    public void add(BookHighLight light) {
        // An empty note is ignored, so a highlight without text never enters the lists.
        if (light != null && !TextUtils.isEmpty(light.remark)) {
            keep(light, true);
        }
    }

    public void remove(BookHighLight light) {
        if (light != null) {
            keep(light, false);
        }
    }

    /** the note changed (public: whether that changed too); an emptied note leaves the lists */
    public void update(BookHighLight light, boolean publicChanged, Object extra) {
        if (light != null) {
            // An emptied note hides the highlight through keep; a non-empty note is added or
            // replaced.
            keep(light, !TextUtils.isEmpty(light.remark));
        }
    }

    public void updateIdea(BookHighLight light) {
        update(light, false, null);
    }

    public void updateHighLight(BookHighLight light) {
        update(light, false, null);
    }

    /** who sees the note: everyone (1) or the reader alone (2); kept in the database */
    public void setPublic(BookHighLight light, boolean isPublic) {
        if (light != null) {
            // Only the stored highlight changes here; the lists and the observer are left
            // untouched.
            light.mIdea.noteType = isPublic ? 1 : 2;
            DBAdapter.getInstance().updateHighLight(light);
        }
    }

    /** a page idea was written (the caller stores it) */
    public void addIdea(PercentIdeaBean bean, boolean notify, Object extra) {
        // Adds without notifying, so call notifyIdeaAdded afterwards to tell the observer. The
        // same object, or one with the same id, is not added twice.
        synchronized (this) {
            ArrayList<LocalIdeaBean> list = chapter(bean.chapterId);
            if (indexOf(list, bean) < 0) {
                list.add(bean);
            }
        }
        IdeaManager.getInstance().put(bean);
    }

    public void notifyIdeaAdded(PercentIdeaBean bean) {
        notifyChanged(bean.chapterId);
    }

    /** the idea is shown to others (public) or not; the lists keep the reader's own ideas that have text either way */
    public void updateIdeaVisibility(LocalIdeaBean bean, boolean shown, Object extra) {
        keep(bean, !TextUtils.isEmpty(bean.remark));
    }

    /** a page idea was edited (1: made private, 2: made public): it is stored and listed again */
    public void updatePercentIdea(PercentIdeaBean bean, int change) {
        // Saving first can give a new bean its row id before keep looks it up in the list.
        PercentIdeaStore.getInstance().save(bean);
        keep(bean, true);
    }

    /** the idea's private copy leaves the lists (the stores keep it) */
    public void deleteIdeaNote(LocalIdeaBean bean, boolean notify) {
        synchronized (this) {
            // Unlike remove, this leaves the bean in IdeaManager.
            ArrayList<LocalIdeaBean> list = chapter(chapterOf(bean));
            int i = indexOf(list, bean);
            if (i >= 0) {
                list.remove(i);
            }
        }
        if (notify) {
            notifyChanged(chapterOf(bean));
        }
    }

    /** every chapter's ideas are read again when next asked for; the observer hears of those it had */
    public void refreshIdeas() {
        ArrayList<Integer> chapters = new ArrayList<>();
        // Chapter numbers are collected before the clear, so each one can be notified after the
        // lock is released.
        synchronized (this) {
            for (int i = 0; i < mChapters.size(); i++) {
                chapters.add(mChapters.keyAt(i));
            }
            mChapters.clear();
        }
        for (int chapter : chapters) {
            notifyChanged(chapter);
        }
    }

    /** the idea window closed (changed: its ideas may have changed): the lists are read again */
    public void onWindowClosed(boolean changed) {
        if (changed) {
            refreshIdeas();
        }
    }

    /** the reader leaves the book (at this chapter) */
    public synchronized void release(int chapter) {
        // The observer is dropped too, so later changes notify nobody until loadIdeas sets a new
        // one.
        mChapters.clear();
        mObserver = null;
    }
}
