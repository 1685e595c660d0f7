/*
 * search() resets the state under the lock, bumps a generation counter and runs find() on a new
 * thread. The result is posted to the main looper and kept only if no later search, exit() or
 * reset() has bumped the counter since. Shared fields are guarded by synchronizing on the
 * Searcher, while listener callbacks run outside the lock. gotoNextPage and gotoPrevPage step
 * through the hit list from mSelect and ask the engine to jump. mSelect starts at -1, so the first
 * next goes to hit 0.
 */
package com.torbedor.iReader.read.Search;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-text search in the open book. A search runs off the main thread over the engine's text and
 * reports on the main thread; the hits stay until reset(), so the reader can step through them
 * after the search window closed.
 */
public class Searcher {
    /** characters of text kept before and after a hit */
    private static final int CONTEXT = 20;

    public interface OnSearchListener {
        void onSearchStart();

        /** success: the search ran to its end (cancel: it was stopped early) */
        void onSearchComplete(boolean success, boolean cancel);

        void onSearchChange();
    }

    private final LayoutCore mCore;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnSearchListener mListener;
    private String mKeyword;
    private List<SearchItem> mItems = new ArrayList<>();
    private int mSelect = -1;
    /** bumped by every new search and by exit(), so a stale search drops its result */
    private int mGeneration;
    /** a search runs (its result is still to come) */
    private boolean mRunning;

    public Searcher(LayoutCore layoutCore) {
        mCore = layoutCore;
    }

    public void setListener(OnSearchListener listener) {
        mListener = listener;
    }

    /** Starts a search for keyword; an empty keyword finds nothing. */
    public void search(final String keyword) {
        final int generation;
        synchronized (this) {
            // The generation is captured before the thread starts; it is the only link between
            // this call and its result.
            generation = ++mGeneration;
            mRunning = true;
            mKeyword = keyword;
            // A new list is made instead of calling clear(), because callers of getItems() hold
            // the old list itself.
            mItems = new ArrayList<>();
            mSelect = -1;
        }
        // onSearchStart runs on the caller's thread, outside the lock.
        if (mListener != null) {
            mListener.onSearchStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SearchItem> items = find(keyword);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (Searcher.this) {
                            // A stale result is dropped silently, with no listener call.
                            if (generation != mGeneration) {
                                return;
                            }
                            mItems = items;
                            mRunning = false;
                        }
                        if (mListener != null) {
                            mListener.onSearchChange();
                            mListener.onSearchComplete(true, false);
                        }
                    }
                });
            }
        }, "book-search").start();
    }

    private List<SearchItem> find(String keyword) {
        List<SearchItem> items = new ArrayList<>();
        if (keyword == null || keyword.length() == 0) {
            return items;
        }
        // Each engine hit is a position string. The offset is the number after its first comma,
        // and the end position adds the keyword's length within the same chapter.
        for (String position : mCore.search(keyword)) {
            int chap = core.getPositionChapIndex(position);
            int offset = Integer.parseInt(position.substring(position.indexOf(',') + 1));
            String text = mCore.getChapterText(chap);
            SearchItem item = new SearchItem();
            item.mChapIndex = chap;
            item.mSearchPositionS = position;
            item.mSearchPositionE = core.createPosition(chap, offset + keyword.length(), false);
            // The snippet spans up to CONTEXT characters on each side, clipped to the chapter:
            // offset 5 with a 4-character keyword gives 0..29. Newlines become spaces so the
            // snippet fits on one row.
            item.mSearchContent = text == null ? keyword
                    : text.substring(Math.max(0, offset - CONTEXT),
                    Math.min(text.length(), offset + keyword.length() + CONTEXT)).replace('\n', ' ');
            items.add(item);
        }
        return items;
    }

    public synchronized List<SearchItem> getItems() {
        return mItems;
    }

    public synchronized String[] getSearchKeywords() {
        return mKeyword == null ? new String[0] : new String[]{mKeyword};
    }

    /** The hit the reader jumped to. */
    public synchronized void setSelectPosition(int position) {
        mSelect = position;
    }

    /** Goes to the hit after the selected one. */
    public void gotoNextPage() {
        gotoItem(1);
    }

    /** Goes to the hit before the selected one. */
    public void gotoPrevPage() {
        gotoItem(-1);
    }

    private void gotoItem(int step) {
        SearchItem item;
        synchronized (this) {
            int next = mSelect + step;
            // Stepping past either end does nothing, and mSelect stays where it was.
            if (next < 0 || next >= mItems.size()) {
                return;
            }
            mSelect = next;
            item = mItems.get(next);
        }
        // The jump runs outside the lock.
        mCore.onGotoPosition(item.mSearchPositionS);
    }

    /** Stops a running search; the hits found so far stay. */
    public void exit() {
        boolean running;
        synchronized (this) {
            running = mRunning;
            mGeneration++;
            mRunning = false;
        }
        // Only a search that is still running reports completion, with cancel set to true; its
        // posted result is later dropped by the generation check.
        if (running && mListener != null) {
            mListener.onSearchComplete(true, true);
        }
    }

    /** Forgets the search: keyword, hits and selection. */
    public synchronized void reset() {
        // No listener is told. The result of a running search is discarded by the generation
        // check.
        mGeneration++;
        mRunning = false;
        mKeyword = null;
        mItems = new ArrayList<>();
        mSelect = -1;
    }
}
