/*
 * Builds the confirm panel shown when leaving the reader: a title label, a cover image and a row
 * of two buttons, stacked vertically and placed in WindowBase's bottom bar. All three taps go to
 * one OnBottomBtnClickListener. Each click handler reads mListener at the moment of the click, so
 * the listener may be set at any time after construction. With no listener set, taps do nothing.
 * The caller fills in the title and the cover path after construction.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.tools.Util;

/** Asked on leaving the reader: a recommended book (title and cover) with exit and go-look buttons. */
public class WindowBackConfirm extends WindowBase {

    /**
     * Receives the panel's three taps. None of them is called until setOnBottomBtnClickListener
     * has given an implementation.
     */
    public interface OnBottomBtnClickListener {
        void onExitClick();

        void onGoLookClick();

        void onPicClick();
    }

    private final TextView mTitle;
    private final ImageView mImage;
    private OnBottomBtnClickListener mListener;

    public WindowBackConfirm(Activity activity) {
        super(activity);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        mTitle = ReaderWindowViews.label(activity, "");
        body.addView(mTitle);
        mImage = new ImageView(activity);
        // The default cover is set first so the image is never empty. setImageResource replaces it
        // only when a file decodes.
        mImage.setImageResource(R.drawable.img_book_cover_default);
        mImage.setAdjustViewBounds(true);
        // Caps the cover at 160 dp, converted to pixels for this screen. adjustViewBounds keeps
        // the cover's aspect ratio while it shrinks to that height.
        mImage.setMaxHeight(Util.dipToPixel(activity, 160));
        mImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPicClick();
                }
            }
        });
        body.addView(mImage);
        LinearLayout buttons = ReaderWindowViews.row(activity);
        buttons.addView(ReaderWindowViews.button(activity, R.string.window_back_confirm_exit, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onExitClick();
                }
            }
        }));
        buttons.addView(ReaderWindowViews.button(activity, R.string.window_back_confirm_go, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGoLookClick();
                }
            }
        }));
        body.addView(buttons);
        // The whole body goes into the bottom bar, so it slides in and out with the window's enter
        // and close animations.
        addButtom(body);
    }

    public void setOnBottomBtnClickListener(OnBottomBtnClickListener listener) {
        mListener = listener;
    }

    public void setTvTitle(String title) {
        mTitle.setText(title);
    }

    /** The cover of the recommended book, from its file; the default cover stays when there is none. */
    public void setImageResource(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // decodeFile returns null when the file cannot be read or is not an image. In that case
        // the image shown stays as it was.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            mImage.setImageBitmap(bitmap);
        }
    }
}
