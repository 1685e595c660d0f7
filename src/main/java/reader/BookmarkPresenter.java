/*
 * Turns the BookMarkHelper panel into a card pinned to the pressed rectangle: createContentParams
 * puts it under mRect, or above it when mRect reaches into the lower third of the root. The
 * listener is a PresenterCallback set through setCallback, and it hears onCancel before a cover
 * tap closes the card. BACK closes the card in onKeyDown, and mBackConsumed then swallows the
 * matching onKeyUp. updateState and destroy close the card on relayout or teardown, and the delete
 * methods pass catalogue rows on to BookContext or PercentIdeaStore.
 */
package reader;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
public class BookmarkPresenter extends BookMarkHelper {
    /**
     * Its edges are used directly as margins in the root; an empty Rect when none is given, which
     * puts the card at the top.
     */
    private final Rect mRect;
    /** BACK closed the popup: its release is consumed too */
    private boolean mBackConsumed;

    public BookmarkPresenter(Activity activity, BookContext book, FrameLayout root, Rect rect) {
        super(activity, root, book);
        mRect = rect == null ? new Rect() : rect;
    }

    public void setCallback(PresenterCallback callback) {
        setListener(callback);
    }

    @Override
    protected void onCoverClick() {
        // The cast needs the listener to have come from setCallback; onCancel runs first, and
        // dismiss then still calls onDismiss.
        if (mListener != null) {
            ((PresenterCallback) mListener).onCancel();
        }
        dismiss();
    }

    @Override
    protected View createContentView(String text) {
        View card = super.createContentView(text);
        // A short rectangle narrows the padding: a height of 10 gives 10, while a height of 0 or
        // 50 gives 24.
        int pad = mRect.height() > 0 ? Math.min(mRect.height(), 24) : 24;
        card.setPadding(pad, pad, pad, pad);
        return card;
    }

    @Override
    protected FrameLayout.LayoutParams createContentParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A root height of 0 (not yet laid out) always puts the card below. In a root 1200 high,
        // bottom 700 is under 800, so the card goes below with topMargin 700; bottom 900 puts it
        // above.
        boolean below = mRoot.getHeight() == 0 || mRect.bottom < mRoot.getHeight() * 2 / 3;
        if (below) {
            params.topMargin = mRect.bottom;
        } else {
            params.gravity = android.view.Gravity.BOTTOM;
            // The bottom margin lifts the card so that its lower edge meets mRect.top: with top
            // 860 in a 1200 root the margin is 340.
            params.bottomMargin = mRoot.getHeight() - mRect.top;
        }
        return params;
    }

    /** state 0: the page was laid out again, so the place the popup points at is gone: it closes */
    public void updateState(int state) {
        // Any other state leaves the card open.
        if (state == 0) {
            dismiss();
        }
    }

    /** closes without telling the callback (the reader is going away) */
    public void destroy() {
        release();
    }

    /** the minute changed: the popup shows no clock, so nothing is redrawn */
    public void onTimeTick() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Recorded before super.onKeyDown dismisses the card, because isShowing is false
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            mBackConsumed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The release of the BACK press that closed the card is swallowed once, so it does not
        // also reach the reader.
        if (keyCode == KeyEvent.KEYCODE_BACK && mBackConsumed) {
            mBackConsumed = false;
            return true;
        }
        return false;
    }

    /** Deletes a bookmark the catalogue's user long-pressed. */
    public void deleteBookmark(Activity activity, Object bean) {
        // The single mark is wrapped in a list, because BookContext.deleteBookMarks takes a list.
        if (mBook != null && bean instanceof BookMark) {
            ArrayList<BookMark> marks = new ArrayList<>();
            marks.add((BookMark) bean);
            mBook.deleteBookMarks(marks);
        }
    }

    /** Deletes a note (a highlight with its note, or a page idea) the catalogue's user long-pressed; position is its row. */
    public void deleteNote(Activity activity, Object bean, int position) {
        // A highlight needs the open book, but a page idea goes to PercentIdeaStore even without
        // one; any other bean is ignored.
        if (mBook != null && bean instanceof BookHighLight) {
            mBook.deleteHighLight((BookHighLight) bean);
        } else if (bean instanceof PercentIdeaBean) {
            PercentIdeaStore.getInstance().delete((PercentIdeaBean) bean);
        }
    }
}
