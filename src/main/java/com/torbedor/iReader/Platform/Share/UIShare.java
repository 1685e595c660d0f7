package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;

/** Share-target picker at the bottom of the screen, with an optional preview above the targets. */
public class UIShare extends Dialog {

    public interface OnShareListener {
        /** type: the ShareEnum ordinal of the chosen target. */
        void onShare(int type);

        void onCancel();
    }

    private static final ShareEnum[] TARGETS = {ShareEnum.QQ, ShareEnum.QQ_ZONE};
    private static final int[] TARGET_NAMES = {R.string.share_qq, R.string.share_qzone};

    private final Activity mActivity;
    private final LinearLayout mContent;
    private MessageReq mReq;
    private OnShareListener mListener;

    public UIShare(Activity activity) {
        super(activity, R.style.DialogYesDimEnabled);
        mActivity = activity;
        mContent = new LinearLayout(activity);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setGravity(Gravity.CENTER_HORIZONTAL);
        mContent.setBackgroundResource(R.color.share_card_bar);
        LinearLayout row = new LinearLayout(activity);
        for (int i = 0; i < TARGETS.length; i++) {
            final ShareEnum target = TARGETS[i];
            addButton(row, TARGET_NAMES[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onShare(target.ordinal());
                    }
                    Share.getInstance().onShare(mActivity, target, mReq, null);
                }
            });
        }
        addButton(row, R.string.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        mContent.addView(row);
        setContentView(mContent);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void addButton(LinearLayout row, int text, View.OnClickListener l) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getContext().getResources().getColor(R.color.item_h1_text_color));
        button.setPadding(30, 30, 30, 30);
        button.setOnClickListener(l);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** preview: a view shown above the targets (may be null); req: what the chosen target shares. */
    public void setShareData(View preview, MessageReq req) {
        mReq = req;
        if (preview != null) {
            BookSHUtil.removeFromParent(preview);
            mContent.addView(preview, 0);
        }
    }

    public void setOnShareListener(OnShareListener listener) {
        mListener = listener;
    }
}
