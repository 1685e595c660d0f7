/*
 * Shows a book picture as a full-screen zoomable view added to the root FrameLayout, and removes
 * it on a tap or BACK. mImageView is the only state: show sets it and dismiss clears it. isShowing
 * needs the view to exist and still be attached, so a view removed by other code counts as closed.
 * The listener, when one is given, hears each show and each dismissal.
 */
package reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.ui.extension.view.PinchImageView;

/**
 * The image popup of the reader: the tapped picture of the book, zoomable, over the whole
 * reading screen (rect: where it was on the page). A tap (or BACK) closes it.
 */
public class PageStateHolder {
    private final Activity mActivity;
    private final FrameLayout mRoot;
    private final PinchImageView.onImageViewStateChangeListener mListener;
    private PinchImageView mImageView;

    public PageStateHolder(Activity activity, FrameLayout root, Rect rect,
                           PinchImageView.onImageViewStateChangeListener listener) {
        mActivity = activity;
        mRoot = root;
        mListener = listener;
    }

    /**
     * Shows the picture of the file imagePath (the engine's image source) with its caption;
     * nothing when the file is not a picture.
     */
    public void show(LayoutCore core, String imagePath, String caption, boolean interactive, boolean shareable) {
        // Decoding the file is the test for a picture: a null path or an undecodable file gives
        // null, and nothing is shown. The decode runs on the calling thread.
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        // A null root also stops here, before any view is created.
        if (bitmap == null || mRoot == null) {
            return;
        }
        mImageView = new PinchImageView(mActivity);
        mImageView.setImageBitmap(bitmap);
        mImageView.setBackgroundColor(Color.BLACK);
        mImageView.setContentDescription(caption);
        // A tap anywhere on the picture closes it.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // MATCH_PARENT in both directions makes the view cover the whole root.
        mRoot.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mListener != null) {
            mListener.onImageViewShow();
        }
    }

    public boolean isShowing() {
        // getParent() returns null once the view has been removed from the root, whatever removed
        // it.
        return mImageView != null && mImageView.getParent() != null;
    }

    public void dismiss() {
        // A second call finds nothing showing and returns, so the listener hears each dismissal
        // only once.
        if (!isShowing()) {
            return;
        }
        mRoot.removeView(mImageView);
        mImageView = null;
        if (mListener != null) {
            mListener.onImageViewDismiss();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed (true) only for BACK while the picture is up. Any other key, or BACK
        // with nothing shown, returns false so the caller handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }
}
