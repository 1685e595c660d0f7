package reader;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.reader.chapter.BookContext;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import ideastore.PercentIdeaStore;
import com.torbedor.iReader.read.Book.BookMark;
import java.util.ArrayList;

/**
 * The popup of a bookmark or annotation the user pressed on the page: its text in a card below
 * the pressed place (above it when there is no room). The catalogue deletes the book's bookmarks
 * and notes through it too. A tap anywhere, or BACK, closes it.
 */
public class BookmarkPresenter {
    private final Activity mActivity;
    private final FrameLayout mRoot;
    private final Rect mRect;
    private PresenterCallback mCallback;
    private FrameLayout mCover;
    /** BACK closed the popup: its release is consumed too */
    private boolean mBackConsumed;
    /** the open book, whose bookmarks and notes the catalogue deletes through this presenter */
    private final BookContext mBookContext;

    public BookmarkPresenter(Activity activity, BookContext book, FrameLayout root, Rect rect) {
        mActivity = activity;
        mRoot = root;
        mRect = rect == null ? new Rect() : rect;
        mBookContext = book;
    }

    public void setCallback(PresenterCallback callback) {
        mCallback = callback;
    }

    public void show(String text) {
        if (mRoot == null || isShowing()) {
            return;
        }
        mCover = new FrameLayout(mActivity);
        mCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                dismiss();
            }
        });
        TextView card = new TextView(mActivity);
        card.setText(text);
        card.setTextColor(Color.WHITE);
        card.setBackgroundColor(0xEE333333);
        int pad = mRect.height() > 0 ? Math.min(mRect.height(), 24) : 24;
        card.setPadding(pad, pad, pad, pad);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        boolean below = mRoot.getHeight() == 0 || mRect.bottom < mRoot.getHeight() * 2 / 3;
        if (below) {
            params.topMargin = mRect.bottom;
        } else {
            params.gravity = android.view.Gravity.BOTTOM;
            params.bottomMargin = mRoot.getHeight() - mRect.top;
        }
        mCover.addView(card, params);
        mRoot.addView(mCover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mCallback != null) {
            mCallback.onShow();
        }
    }

    public boolean isShowing() {
        return mCover != null && mCover.getParent() != null;
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        mRoot.removeView(mCover);
        mCover = null;
        if (mCallback != null) {
            mCallback.onDismiss();
        }
    }

    /** state 0: the page was laid out again, so the place the popup points at is gone: it closes */
    public void updateState(int state) {
        if (state == 0) {
            dismiss();
        }
    }

    /** closes without telling the callback (the reader is going away) */
    public void destroy() {
        if (isShowing()) {
            mRoot.removeView(mCover);
        }
        mCover = null;
        mCallback = null;
    }

    /** the minute changed: the popup shows no clock, so nothing is redrawn */
    public void onTimeTick() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            mBackConsumed = true;
            dismiss();
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mBackConsumed) {
            mBackConsumed = false;
            return true;
        }
        return false;
    }

    /** The catalogue is closing: as destroy. */
    public void release() {
        destroy();
    }

    /** Deletes a bookmark the catalogue's user long-pressed. */
    public void deleteBookmark(Activity activity, Object bean) {
        if (mBookContext != null && bean instanceof BookMark) {
            ArrayList<BookMark> marks = new ArrayList<>();
            marks.add((BookMark) bean);
            mBookContext.deleteBookMarks(marks);
        }
    }

    /** Deletes a note (a highlight with its note, or a page idea) the catalogue's user long-pressed; position is its row. */
    public void deleteNote(Activity activity, Object bean, int position) {
        if (mBookContext != null && bean instanceof BookHighLight) {
            mBookContext.deleteHighLight((BookHighLight) bean);
        } else if (bean instanceof PercentIdeaBean) {
            PercentIdeaStore.getInstance().delete((PercentIdeaBean) bean);
        }
    }
}
