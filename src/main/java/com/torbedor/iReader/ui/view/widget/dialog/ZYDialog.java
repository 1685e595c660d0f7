package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

/** The app's dialog, set up through the builder that newDialog returns. */
public class ZYDialog extends Dialog {

    /** Marks an AdapterView whose item taps go to the dialog's OnZYItemClickListener. */
    public static final String TAG_ZY_ITEM_CLICK = "ZYItemClick";

    public ZYDialog(Context context, int theme) {
        super(context, theme);
    }

    public static Builder newDialog(Activity activity) {
        return new Builder(activity);
    }

    public static void setTagOnZYItemClick(AdapterView<?> view) {
        view.setTag(TAG_ZY_ITEM_CLICK);
    }

    private static void bindItemClick(View view, final ZYDialog dialog, final OnZYItemClickListener listener) {
        if (view instanceof AdapterView && TAG_ZY_ITEM_CLICK.equals(view.getTag())) {
            ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    listener.onItemClick(dialog, parent, v, position, id);
                }
            });
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindItemClick(group.getChildAt(i), dialog, listener);
            }
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private int mTheme;
        private int mBackgroundResource;
        private int mGravity = -1;
        private View mContent;
        private OnZYItemClickListener mItemClickListener;
        private DialogInterface.OnDismissListener mDismissListener;
        private boolean mCanceledOnTouchOutside = true;
        private int mWindowFormat;
        private int mAnimationId;
        private boolean mTransparent;
        private float mDimAmount = -1;
        private int mWindowWidth;
        private int mOffsetX;
        private int mOffsetY;
        private OnZYKeyListener mKeyListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public Builder setBackgroundResource(int resId) {
            mBackgroundResource = resId;
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setContent(View content) {
            mContent = content;
            return this;
        }

        /** The content (setContent). */
        public Builder setRootView(View content) {
            return setContent(content);
        }

        public Builder setOnZYItemClickListener(OnZYItemClickListener listener) {
            mItemClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setWindowFormat(int format) {
            mWindowFormat = format;
            return this;
        }

        public Builder setAnimationId(int styleId) {
            mAnimationId = styleId;
            return this;
        }

        public Builder setTransparent(boolean transparent) {
            mTransparent = transparent;
            return this;
        }

        public Builder setDimAmount(float amount) {
            mDimAmount = amount;
            return this;
        }

        public Builder setWindowWidth(int width) {
            mWindowWidth = width;
            return this;
        }

        public Builder setOffsetX(int x) {
            mOffsetX = x;
            return this;
        }

        public Builder setOffsetY(int y) {
            mOffsetY = y;
            return this;
        }

        public Builder setOnZYKeyCallbackListener(OnZYKeyListener listener) {
            mKeyListener = listener;
            return this;
        }

        public ZYDialog create() {
            final ZYDialog dialog = new ZYDialog(mActivity, mTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (mContent != null) {
                dialog.setContentView(mContent);
                if (mItemClickListener != null) {
                    bindItemClick(mContent, dialog, mItemClickListener);
                }
            }
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            dialog.setOnDismissListener(mDismissListener);
            if (mKeyListener != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                        return mKeyListener.onKeyCallback(dialog, keyCode, event);
                    }
                });
            }
            Window window = dialog.getWindow();
            if (mTransparent) {
                window.setBackgroundDrawable(new ColorDrawable(0));
            } else if (mBackgroundResource != 0) {
                window.setBackgroundDrawableResource(mBackgroundResource);
            }
            WindowManager.LayoutParams params = window.getAttributes();
            if (mGravity != -1) {
                params.gravity = mGravity;
            }
            if (mWindowFormat != 0) {
                params.format = mWindowFormat;
            }
            if (mAnimationId != 0) {
                params.windowAnimations = mAnimationId;
            }
            if (mDimAmount >= 0) {
                params.dimAmount = mDimAmount;
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            if (mWindowWidth != 0) {
                params.width = mWindowWidth;
            }
            params.x = mOffsetX;
            params.y = mOffsetY;
            window.setAttributes(params);
            return dialog;
        }
    }
}
