/*
 * Builds the read menu's font window in code and passes every user choice outward: size, language,
 * layout and font go to a ListenerFont, and theme or style taps go to a StyleItemListener. A
 * toggle changes its own state only when the listener accepts the change. The caller sets the font
 * size and listener with setListener, then the current names with setUserSet, then the offered
 * entries with setSummaryMap. Later selections are pushed back through changeThemeSelected and
 * changeStyleSelected. The chosen tab is kept in a static, so the next window opens on the same
 * tab.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import app.reader.chapter.BookContext;
import theme.ThemeLayout;
import vb.ThemeEntry;
import w8.SerialBookManager;
import xd.StyleItemListener;

/**
 * The font window of the read menu, with two tabs: the text (size, simplified/traditional,
 * horizontal/vertical, font, page theme, spacing style) and the read type (WindowReadType). A
 * fixed-layout EPUB (tab kind 2) has no text settings but the theme.
 */
public class WindowReadFont extends WindowBase {
    /** The tab shown last; a newly opened book starts from the text tab. */
    public static int gLastItemIndex;

    /**
     * A+ and A- move the size by this much, kept inside SIZE_MIN..SIZE_MAX by changeSize.
     */
    private static final int SIZE_STEP = 4;
    private static final int SIZE_MIN = 24;
    private static final int SIZE_MAX = 96;

    private final int mBookKind;
    private final WindowReadType mReadType;
    private final LinearLayout mTextPanel;
    private final TextView[] mTabs = new TextView[2];
    private final LinearLayout mThemeRow;
    private final LinearLayout mStyleRow;
    private final TextView mSizeText;
    private final TextView mLanguageButton;
    private final TextView mLayoutButton;
    private final ArrayList<TextView> mThemeViews = new ArrayList<>();
    private final ArrayList<TextView> mStyleViews = new ArrayList<>();
    private ListenerFont mListenerFont;
    private StyleItemListener mStyleItemListener;
    private Map<String, ThemeEntry> mLayouts;
    private String mTheme;
    private String mStyle;
    /**
     * Stays 0 until setListener runs; changeSize clamps from whatever value is here.
     */
    private int mFontSize;
    private boolean mSimple;
    private boolean mHorizontal;

    public WindowReadFont(Activity activity, BookContext book, int languageMode, int bookKind, boolean freeModeAd) {
        super(activity);
        mBookKind = bookKind;
        mSimple = languageMode == 0;
        mHorizontal = !ConfigMgr.getInstance().getReadConfig().mIsVLayout;
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = ReaderWindowViews.row(activity);
        int[] names = {R.string.window_font_tab_text, R.string.window_font_tab_type};
        for (int i = 0; i < names.length; i++) {
            final int tab = i;
            mTabs[i] = ReaderWindowViews.button(activity, names[i], i, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
            tabs.addView(mTabs[i]);
        }
        body.addView(tabs);

        mTextPanel = new LinearLayout(activity);
        mTextPanel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout textRow = ReaderWindowViews.row(activity);
        textRow.addView(ReaderWindowViews.button(activity, "A-", null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSize(-SIZE_STEP);
            }
        }));
        mSizeText = ReaderWindowViews.button(activity, "", null, null);
        textRow.addView(mSizeText);
        textRow.addView(ReaderWindowViews.button(activity, "A+", null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSize(SIZE_STEP);
            }
        }));
        mLanguageButton = ReaderWindowViews.button(activity, "", null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips and the label changes only when the listener returns true, so a
                // refused change leaves the button as it was.
                if (mListenerFont != null && mListenerFont.changeLanguage(!mSimple)) {
                    mSimple = !mSimple;
                    showSwitches();
                }
            }
        });
        textRow.addView(mLanguageButton);
        mLayoutButton = ReaderWindowViews.button(activity, "", null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerFont != null && mListenerFont.changeHVLayout(!mHorizontal)) {
                    mHorizontal = !mHorizontal;
                    showSwitches();
                }
            }
        });
        textRow.addView(mLayoutButton);
        mTextPanel.addView(textRow);
        // The font and style rows sit in horizontal scrollers so that any number of entries fits;
        // each child is given wrap-content width.
        mTextPanel.addView(scrollRow(fontRow(activity)));
        mStyleRow = ReaderWindowViews.row(activity);
        mTextPanel.addView(scrollRow(mStyleRow));
        body.addView(mTextPanel);
        mThemeRow = ReaderWindowViews.row(activity);
        // The theme row sits outside mTextPanel, so it stays visible for a tab-kind-2 book, which
        // hides the text settings.
        body.addView(scrollRow(mThemeRow));

        mReadType = new WindowReadType(activity);
        body.addView(mReadType);
        addButtom(body);
        // Hidden here as well as in showTab, so the text panel stays hidden even before the first
        // tab switch.
        if (bookKind == 2) {
            mTextPanel.setVisibility(GONE);
        }
        showSwitches();
        showTab(gLastItemIndex);
    }

    private HorizontalScrollView scrollRow(LinearLayout row) {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(row);
        return scroll;
    }

    /** The default font, the fonts in the font folder, and "more fonts". */
    private LinearLayout fontRow(Activity activity) {
        LinearLayout row = ReaderWindowViews.row(activity);
        row.addView(fontButton(activity, activity.getString(R.string.window_font_default), ""));
        // listFiles returns null when the folder is missing or unreadable, and then only the
        // default, "more" and settings buttons appear.
        File[] files = new File(PATH.getFontDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                // dot > 0 skips names such as ".ttf" that have no base name; "Kai.ttf" gives dot
                // 3, so both the label and the family are "Kai".
                if (dot > 0 && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
                    row.addView(fontButton(activity, name.substring(0, dot), name.substring(0, dot)));
                }
            }
        }
        row.addView(wrap(ReaderWindowViews.button(activity, R.string.window_font_more, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerFont != null) {
                    mListenerFont.tryLoadFont();
                }
            }
        })));
        row.addView(wrap(ReaderWindowViews.button(activity, R.string.window_read_type_setting, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerFont != null) {
                    mListenerFont.gotoSettings();
                }
            }
        })));
        return row;
    }

    /**
     * The default font passes an empty family, so onChangeFont("") stands for the default.
     */
    private TextView fontButton(Activity activity, String label, final String family) {
        return wrap(ReaderWindowViews.button(activity, label, family, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerFont != null) {
                    mListenerFont.onChangeFont(family);
                }
            }
        }));
    }

    /** Items of a scrolling row take their own width. */
    private static TextView wrap(TextView view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void showTab(int tab) {
        gLastItemIndex = tab;
        for (int i = 0; i < mTabs.length; i++) {
            ReaderWindowViews.select(mTabs[i], i == tab);
        }
        // The text panel shows only on tab 0 and never for tab kind 2; the theme row shows on tab
        // 0 for every kind.
        mTextPanel.setVisibility(tab == 0 && mBookKind != 2 ? VISIBLE : GONE);
        mThemeRow.setVisibility(tab == 0 ? VISIBLE : GONE);
        ((View) mThemeRow.getParent()).setVisibility(tab == 0 ? VISIBLE : GONE);
        mReadType.setVisibility(tab == 1 ? VISIBLE : GONE);
    }

    private void showSwitches() {
        mLanguageButton.setText(mSimple ? R.string.window_font_simple : R.string.window_font_traditional);
        mLayoutButton.setText(mHorizontal ? R.string.window_font_horizontal : R.string.window_font_vertical);
    }

    private void changeSize(int step) {
        // Clamps to 24..96: from 94, A+ gives min(96, 98) = 96; pressing it again gives 96 ==
        // mFontSize, which returns with no callback and no label update.
        int size = Math.max(SIZE_MIN, Math.min(SIZE_MAX, mFontSize + step));
        if (size == mFontSize) {
            return;
        }
        mFontSize = size;
        mSizeText.setText(String.valueOf(size));
        if (mListenerFont != null) {
            mListenerFont.onChangeFontSize(size);
        }
    }

    public void setSerialBookManager(SerialBookManager manager) {
    }

    /**
     * Must run before A+ or A-, or the step starts from a size of 0 (clamped to 24) and nothing is
     * reported.
     */
    public void setListener(int fontSize, ListenerFont listener) {
        mFontSize = fontSize;
        mSizeText.setText(String.valueOf(fontSize));
        mListenerFont = listener;
    }

    /** The theme, layout and style in use. */
    public void setUserSet(String theme, String layout, String style) {
        // Only records the names; the brackets appear when setSummaryMap or a changeXSelected call
        // runs markSelected.
        mTheme = theme;
        mStyle = style;
    }

    /** The themes and styles offered (a swatch or a label each) and the layouts that go with the styles. */
    public void setSummaryMap(Map<String, ThemeEntry> themes, Map<String, ThemeEntry> styles, Map<String, ThemeEntry> layouts) {
        mLayouts = layouts;
        // The second row refill replaces all views, and buttons appear in the maps' iteration
        // order. The index passed here, 1 for themes and 2 for styles, is what onStyleItemClick
        // receives.
        fillRow(mThemeRow, mThemeViews, themes, 1);
        fillRow(mStyleRow, mStyleViews, styles, 2);
        markSelected(mThemeViews, mTheme);
        markSelected(mStyleViews, mStyle);
    }

    private void fillRow(LinearLayout row, ArrayList<TextView> views, Map<String, ThemeEntry> entries, final int index) {
        row.removeAllViews();
        views.clear();
        for (final ThemeEntry entry : entries.values()) {
            TextView view = wrap(ReaderWindowViews.button(getContext(), entry.summary, entry.name, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStyleItemListener != null) {
                        mStyleItemListener.onStyleItemClick(entry, index);
                    }
                }
            }));
            // Only theme entries with a nonzero bgColor are painted as a swatch; styles and
            // colourless themes keep the default button look.
            if (index == 1 && entry.bgColor != 0) {
                view.setBackgroundColor(entry.bgColor);
                view.setTextColor(entry.fontColor);
            }
            views.add(view);
            row.addView(view);
        }
    }

    /** The selected one is shown between brackets (a theme swatch keeps its colours). */
    private static void markSelected(ArrayList<TextView> views, String name) {
        for (TextView view : views) {
            // Strips one leading "[" and one trailing "]" first, so repeated calls do not nest
            // brackets: "[Night]" becomes "Night" and then "[Night]" again only if its tag equals
            // the name. A null name leaves every label plain.
            String label = view.getText().toString().replaceAll("^\\[|\\]$", "");
            view.setText(view.getTag().equals(name) ? "[" + label + "]" : label);
        }
    }

    public void setListenerStyleItem(StyleItemListener listener) {
        mStyleItemListener = listener;
    }

    public WindowReadType getWindowReadType() {
        return mReadType;
    }

    /** The layout that goes with a style. */
    public ThemeEntry getStyle2Layout(String style) {
        // Returns null until setSummaryMap has supplied the layouts.
        if (mLayouts == null) {
            return null;
        }
        String layout = ThemeLayout.STYLE_LAYOUTS.get(style);
        // A style with no mapping in STYLE_LAYOUTS is looked up by its own name. When that finds
        // nothing either, the layout mapped for ThemeStyle.USER is used, which may itself be null.
        ThemeEntry entry = mLayouts.get(layout != null ? layout : style);
        return entry != null ? entry : mLayouts.get(ThemeLayout.STYLE_LAYOUTS.get(theme.ThemeStyle.USER));
    }

    public void changeStyleSelected(ThemeEntry entry) {
        // A null entry changes nothing, neither the stored name nor the brackets.
        if (entry != null) {
            mStyle = entry.name;
            markSelected(mStyleViews, mStyle);
        }
    }

    public void changeThemeSelected(ThemeEntry entry) {
        if (entry != null) {
            mTheme = entry.name;
            markSelected(mThemeViews, mTheme);
        }
    }
}
