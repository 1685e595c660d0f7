/*
 * Builds three rows into the bottom bar. The first holds text colour swatches. The second holds
 * page colour swatches, with the stored page image appended when there is one. The third holds the
 * two action buttons. Each swatch belongs to a group list, and a tap marks only that swatch in its
 * group with a check, then reports the position and the shared ThemeEntry. resetCurrentTheme reads
 * the read config and marks the swatches whose tags match the colour or image in use. It runs at
 * the end of construction, so the panel opens showing the current choice.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

import java.util.ArrayList;

import vb.ThemeEntry;
import vb.ThemeTagInfo;

/**
 * The reader's own background: swatches of text colours (position 1, tag the colour) and of page
 * colours or the stored page image (position 2, tag the colour or a ThemeTagInfo), and the buttons
 * "pick an image" (view type 3) and "restore" (view type 4). Every choice is made on the
 * "theme_user" theme.
 */
public class WindowCustomBackgroundTheme extends WindowBase {

    public interface OnViewClickListener {
        void onItemClick(View view, int position, ThemeEntry theme);

        void onViewClick(View view, int viewType, ThemeEntry theme);
    }

    private static final int[] FONT_COLORS = {0xFF333333, 0xFF000000, 0xFF5A4636, 0xFF3A4A5A, 0xFF7A7A7A};
    private static final int[] BG_COLORS = {0xFFF6F1E7, 0xFFE8E8E8, 0xFFCCE8CF, 0xFFF5E6C8, 0xFF2B2B2B};

    /**
     * One ThemeEntry is made once and passed with every callback, so all clicks refer to the same
     * theme_user entry.
     */
    private final ThemeEntry mCustomSummary;
    private final ArrayList<View> mFontSwatches = new ArrayList<>();
    private final ArrayList<View> mBgSwatches = new ArrayList<>();
    private OnViewClickListener mListener;
    public boolean mIsScreenPortrait = true;

    public WindowCustomBackgroundTheme(Context context) {
        super(context);
        mCustomSummary = new ThemeEntry("theme_user", context.getString(R.string.window_theme_user));
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.addView(ReaderWindowViews.label(context, R.string.window_custom_font_color));
        body.addView(swatchRow(FONT_COLORS, 1, mFontSwatches));
        body.addView(ReaderWindowViews.label(context, R.string.window_custom_bg_color));
        LinearLayout bgRow = swatchRow(BG_COLORS, 2, mBgSwatches);
        // The image swatch is added only when a page image is stored. Its tag is a ThemeTagInfo
        // instead of a colour, which is how resetCurrentTheme tells the two kinds apart.
        String image = ConfigMgr.getInstance().getConfig_UserStore().bgImg;
        if (!TextUtils.isEmpty(image)) {
            View swatch = swatch(new ThemeTagInfo(image), 2, mBgSwatches);
            // The image swatch has no colour to show, so it gets a fixed background instead of a
            // colour fill.
            swatch.setBackgroundResource(R.color.window_item_selected);
            bgRow.addView(swatch);
        }
        body.addView(bgRow);
        LinearLayout buttons = ReaderWindowViews.row(context);
        buttons.addView(viewButton(R.string.window_custom_pick_image, 3));
        buttons.addView(viewButton(R.string.window_distance_reset, 4));
        body.addView(buttons);
        addButtom(body);
        resetCurrentTheme();
    }

    private LinearLayout swatchRow(int[] colors, int position, ArrayList<View> group) {
        LinearLayout row = ReaderWindowViews.row(getContext());
        for (int color : colors) {
            // The int colour is boxed into an Integer tag here. resetCurrentTheme relies on that
            // type when it compares with Integer.equals.
            View swatch = swatch(color, position, group);
            swatch.setBackgroundColor(color);
            row.addView(swatch);
        }
        return row;
    }

    /**
     * Every swatch is a button with blank text. The check mark written into that text is the only
     * selection marker, so group must list every swatch that is unmarked together.
     */
    private View swatch(Object tag, final int position, final ArrayList<View> group) {
        TextView swatch = ReaderWindowViews.button(getContext(), " ", tag, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark is set before the listener runs, and it stays even when no listener is
                // set.
                markSelected(group, v);
                if (mListener != null) {
                    mListener.onItemClick(v, position, mCustomSummary);
                }
            }
        });
        group.add(swatch);
        return swatch;
    }

    private TextView viewButton(int textRes, final int viewType) {
        return ReaderWindowViews.button(getContext(), textRes, viewType, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onViewClick(v, viewType, mCustomSummary);
                }
            }
        });
    }

    /**
     * The cast holds because swatch builds every member of a group with ReaderWindowViews.button,
     * which returns a TextView.
     */
    private static void markSelected(ArrayList<View> group, View selected) {
        for (View view : group) {
            ((TextView) view).setText(view == selected ? "✓" : " ");
        }
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    /** The screen's state when shown: portrait, immersive, and the chapter being read and the one before. */
    public void setWindowInfo(boolean portrait, boolean immersive, int chapterIndex, int lastChapterIndex) {
        mIsScreenPortrait = portrait;
        isImmersive = immersive;
    }

    /** Marks the colours in use again, after they were changed elsewhere (a page image picked). */
    public void resetCurrentTheme() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        // Integer.valueOf(...).equals(tag) is false for any tag that is not an Integer. For
        // example, a mFontColor of 0xFF000000 marks only the second font swatch and blanks the
        // rest.
        for (View view : mFontSwatches) {
            ((TextView) view).setText(Integer.valueOf(config.mFontColor).equals(view.getTag()) ? "✓" : " ");
        }
        for (View view : mBgSwatches) {
            Object tag = view.getTag();
            // A colour swatch can match only while no image is in use, and the image swatch only
            // while one is. So a colour swatch and the image swatch are never checked at the same
            // time.
            boolean used = tag instanceof ThemeTagInfo ? config.mUseBgImg && ((ThemeTagInfo) tag).bgImagePath.equals(config.mBgImg)
                    : !config.mUseBgImg && Integer.valueOf(config.mBgColor).equals(tag);
            ((TextView) view).setText(used ? "✓" : " ");
        }
    }

    public ThemeEntry getCustomSummary() {
        return mCustomSummary;
    }
}
