package com.torbedor.iReader.Platform;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;

import drawable.ShareBgDrawable;

/**
 * One page of the share card. Templates 0..3 differ by their background colour (share_card_colors);
 * template 2 is dark and gets the blurred cover drawn over it. At night the on-screen pages are dark.
 */
public class SharePageView extends FrameLayout {

    public View userInfoLayout;
    public TextView digestView;
    public View ideaLayout;

    public SharePageView(Context context) {
        super(context);
    }

    public void init(boolean shareMode, boolean isComment, boolean isNight, int template) {
        LayoutInflater.from(getContext()).inflate(R.layout.share_card_page, this, true);
        userInfoLayout = findViewById(R.id.share_user_info);
        digestView = findViewById(R.id.share_digest);
        ideaLayout = findViewById(R.id.share_idea_layout);
        findViewById(R.id.id_share_comment).setVisibility(isComment ? VISIBLE : GONE);
        int color = isNight ? getResources().getColor(R.color.share_card_night)
                : templateColor(getContext(), template);
        setBackground(new ShareBgDrawable(color));
        int text = getResources().getColor(isNight || template == 2 ? R.color.share_card_light_text : R.color.item_h1_text_color);
        setTextColor(this, text);
    }

    /** Background colour of template index (0..3). */
    public static int templateColor(Context context, int index) {
        TypedArray colors = context.getResources().obtainTypedArray(R.array.share_card_colors);
        int color = colors.getColor(index, 0);
        colors.recycle();
        return color;
    }

    private static void setTextColor(View v, int color) {
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(color);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setTextColor(((ViewGroup) v).getChildAt(i), color);
            }
        }
    }

    @Override
    public ShareBgDrawable getBackground() {
        return (ShareBgDrawable) super.getBackground();
    }
}
