/*
 * Adds a full-screen FrameLayout cover to the given root, holding the content view from
 * createContentView placed by createContentParams. Subclasses change those two hooks and
 * onCoverClick. Being shown means the cover is attached: isShowing checks its parent, so show will
 * not stack a second panel, and dismiss, BACK and release all detach it. dismiss and show report
 * to the Listener, while release detaches silently and also drops the listener. While the panel is
 * up, dispatchTouch forwards page touches into the cover and marks moves.
 */
package reader;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.reader.chapter.BookContext;
import android.view.MotionEvent;

/**
 * A panel the reader opens over the page for a piece of the book (the catalog helper's base):
 * show(text) puts it at the bottom of the screen; a tap outside it, or BACK, closes it.
 */
public class BookMarkHelper {

    public interface Listener {
        void onShow();

        void onDismiss();
    }

    protected final Activity mActivity;
    protected final FrameLayout mRoot;
    protected final BookContext mBook;
    protected Listener mListener;
    /**
     * Null when closed, and replaced by a new view on every show.
     */
    protected FrameLayout mCover;

    public BookMarkHelper(Activity activity, FrameLayout root, BookContext book) {
        mActivity = activity;
        mRoot = root;
        mBook = book;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** the panel's content; a subclass shows its own */
    protected View createContentView(String text) {
        // The default card is dark grey with 0xEE alpha, white text and 24 px of padding on each
        // side.
        TextView view = new TextView(mActivity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xEE333333);
        view.setPadding(24, 24, 24, 24);
        return view;
    }

    /** where the content stands in the panel; a subclass places its own */
    protected FrameLayout.LayoutParams createContentParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    /** a tap outside the content */
    protected void onCoverClick() {
        dismiss();
    }

    public void show(String text) {
        // With no root, or a panel already up, nothing changes and onShow is not called.
        if (mRoot == null || isShowing()) {
            return;
        }
        // The cover fills the root and takes clicks, so a tap that reaches it closes the panel
        // through onCoverClick instead of reaching the page.
        mCover = new FrameLayout(mActivity);
        mCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCoverClick();
            }
        });
        mCover.addView(createContentView(text), createContentParams());
        // Added last to the root, so it draws above the page.
        mRoot.addView(mCover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public boolean isShowing() {
        // A cover detached from the root counts as closed even while mCover is still set.
        return mCover != null && mCover.getParent() != null;
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        // The view is detached before the listener hears onDismiss, so a listener that asks
        // isShowing gets false.
        mRoot.removeView(mCover);
        mCover = null;
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed only while the panel is showing; otherwise false leaves the key to the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    /** closes without telling the listener */
    public void release() {
        // mCover is cleared even when it was not attached, and the listener is dropped, so a later
        // show tells no one until setListener is called again.
        if (isShowing()) {
            mRoot.removeView(mCover);
        }
        mCover = null;
        mListener = null;
    }

    /** a two-finger drag over the page is being handed to the panel */
    private boolean mMoving;

    /** The panel is up: the page's two-finger touches go to it. */
    public boolean isActive() {
        return isShowing();
    }

    public boolean isMoving() {
        return mMoving;
    }

    public void setMoving(boolean moving) {
        mMoving = moving;
    }

    /** A touch of the page handed to the panel while it is up; a move makes it "moving". */
    public boolean dispatchTouch(View page, MotionEvent event) {
        if (!isShowing()) {
            return false;
        }
        // Any move sets the flag, and only setMoving(false) clears it.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mMoving = true;
        }
        // The event goes through the cover's view tree, and the result tells whether the panel
        // consumed it.
        return mCover.dispatchTouchEvent(event);
    }
}
