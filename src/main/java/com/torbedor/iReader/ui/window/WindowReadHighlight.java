/*
 * Shows a floating menu over selected reading text with highlight colours, underline or erase,
 * note, copy, share, error report, knowledge, dictionary and translation actions, and reports each
 * tap to an OnHighlightClickListener as a menu id. The constructor records the selection anchor
 * and probes the dictionary plugins into the static mInstallDictStatus. build() inflates the menu,
 * uses that status and a stored switch to choose which dictionary controls appear, wires the
 * clicks and may play a one-time scroll hint. setParams() places the menu against the selection on
 * the next layout pass. setDictText() fills the lower panel through DictTranslateWordListener
 * callbacks, which call relayout() so the panel grows with animation; setShowRubber, setPaintColor
 * and setDictListener must run before build() because build reads them.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BlockRes;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.dict.DictParaphrasisInfo;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.DictHighlightLinearLayout;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import dict.DictPlugin;
import dict.DictPlugin2;

import n6.WebRouter;

import od.ReadTimeUtil;
import util.StringUtils;

/**
 * A full-screen window whose only visible child is menuView; all geometry fields below describe
 * where menuView sits inside it, in the window's own pixel coordinates.
 */
@SuppressLint("ViewConstructor")
public class WindowReadHighlight extends AbsWindow {

    /**
     * Values for position: above the selection, below it, or centred vertically. positionWindow
     * may switch between the first two when the menu does not fit.
     */
    public static final int SHOW_WINDOW_POS_TOP = 0;
    public static final int SHOW_WINDOW_POS_BOTTOM = 1;
    public static final int SHOW_WINDOW_POS_MIDDLE = 2;
    /**
     * Results of checkDictInstallStatus, stored in mInstallDictStatus and read by build() to
     * decide whether the dictionary entry shows and whether it carries the badge dot.
     */
    public static final int DICT_STATUS_UNINSTALL = 1;
    public static final int DICT_STATUS_UPDATE = 2;
    public static final int DICT_STATUS_INSTALLED_OLD = 3;
    public static final int DICT_STATUS_INSTALLED = 4;
    /**
     * View tags set on the two dictionary source labels, so one shared dictClickListener can tell
     * which label was tapped.
     */
    public static final int DICT_YD_FLAG = 5;
    public static final int DICT_BAIKE_FLAG = 3;
    public static final int DICT_ICIBA_FLAG = 4;
    /**
     * Length in milliseconds of the one-time slide that shows the icon row can scroll.
     */
    public static final int GUIDE_ANIMATION_DURATION = 1000;
    /**
     * Static, so every instance shares it; each constructor overwrites it through
     * checkDictInstallStatus before build() reads it.
     */
    public static int mInstallDictStatus;
    /**
     * Duration in milliseconds of the slide that moves the other buttons aside when the colour
     * choices open.
     */
    public static final int PANEL_ANIMATION_DURATION = 400;
    /**
     * Appended to English text when the translate button asks for a translation rather than a word
     * lookup; the dictionary plugin receives the text with this marker attached.
     */
    public static final String TRANSLATE_SUFFIX = "##_TRANSLATE_PREFIX_##";
    /**
     * Upper bound on selection length, applied to non-English text in translateWord and to
     * non-English text on the dictionary path in setDictText; longer text is cancelled instead of
     * being sent.
     */
    public static final int DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT = 300;

    /**
     * Height of the bare menu bar in dp; converted to pixels for baseHeight, menuHeight and the
     * measured height in positionWindow.
     */
    public static final int MENU_HEIGHT_DP = 81;
    /**
     * Base duration in milliseconds: the open animation uses three times this (300 ms), while the
     * colour button fades and slides and the height resize use it unchanged.
     */
    public static final int DICT_ANIMATION_DURATION = 100;
    public ImageView panIcon;
    public HorizontalScrollView iconScroll;
    public View shadowLeft;
    public View shadowRight;
    public ImageView orangeButton;
    public ImageView greenButton;
    public ImageView blueButton;
    public ImageView purpleButton;
    public TextView lineClearText;
    public TextView knowledgeText;
    public TextView copyText;
    public DictHighlightLinearLayout dictMidLayout;
    public ScrollView dictScroll;
    public LinearLayout dictContainer;
    public TextView translateText;
    public TextView errorText;
    public TextView dictButton;
    public RelativeLayout dictLayout;
    public View dictPoint;
    public TextView baikeText;
    public TextView dictTitle;
    public View dictSearchView;
    public TextView baiduText;
    public View dictByView;
    public TextView dictText;
    /**
     * Set once a translation result occupies the panel; getDictLayoutMargin then adds 41 dp to the
     * measured height so the result area is not clipped.
     */
    public boolean hasDictLayout;
    public String selectedText;
    public boolean isEnglish;
    /**
     * True only when translateWord was called with isEnglishWord set; bindSupportBy reads it to
     * decide whether the credit line is tappable.
     */
    public boolean translateMode;
    public ValueAnimator resizeAnimator;
    public TextView noteText;
    public TextView shareText;
    public View menuView;
    public Animation dictOpenAnimation;
    /**
     * True while the loading row is in dictContainer; bindSupportBy keeps the credit line hidden
     * while it is set.
     */
    public boolean translating = false;
    /**
     * Initial menu size and offsets from the constructor; build() applies them to menuView before
     * any measured layout exists.
     */
    public int baseWidth;
    public int baseHeight;
    public int startLeft;
    public int startTop;
    public boolean showRubber;
    public int paintColor;
    public TextView colorSelector;
    public RelativeLayout colorLayout;
    /**
     * One of the SHOW_WINDOW_POS_* values; positionWindow writes back the flipped value so later
     * relayouts and the open animation match where the menu really is.
     */
    public int position;
    /**
     * When false, the underline button reports the current colour id instead of
     * MENU_ID_COLOR_LINE; only the seven-argument and ten-argument constructors set it.
     */
    public boolean lineAvailable;
    public boolean showError;
    public boolean showKnowledge = false;
    public boolean fromTranslate;
    public boolean dictGuideShown;
    /**
     * Height and top margin last applied by showMenu; they are the start values of the next resize
     * animation.
     */
    public int lastHeight;
    public int lastTopMargin;
    /**
     * Current menu geometry written by setParams and positionWindow and applied by showMenu.
     */
    public int menuWidth;
    public int menuHeight;
    public int menuLeft;
    public int menuTop;
    /**
     * Top limit for the menu, taken from the action bar height in setParams; positionWindow never
     * places the menu above it.
     */
    public int anchorY;
    /**
     * Height bound used to decide whether a menu below the selection overflows and must flip
     * above.
     */
    public int screenHeight;
    // 是否许创建漂流瓶
    public boolean enableCreateBottle = false;
    /**
     * Page identifiers copied into every analytics event this window sends.
     */
    public String pageName;
    public String pageKey;

    /**
     * Dictionary engine passed to setDictText; when null, lookups go through DictWrapper and the
     * labels switch to the fallback strings.
     */
    public PluginRely.IDict dictPlugin;
    /**
     * Set to true once a lookup finishes, fails or is cancelled; checkDictInstallStatus sets it
     * true only when no dictionary plugin is found.
     */
    public boolean dictReady;
    /**
     * Loading row, inflated once and reused by every showLoadingView call.
     */
    public View dictItemView;
    public OnHighlightClickListener listener;
    public View.OnClickListener dictClickListener;
    /**
     * True while the scroll hint plays; both touch overrides then swallow events so the sliding
     * row cannot be tapped.
     */
    public boolean interceptTouch;
    public View menuShadow;
    /**
     * Selection bounds: the code places the menu above mPoint1.y or below mPoint2.y.
     */
    public TwoPointF anchorPoint;

    /**
     * Must be called before build(), because updateColorIcon picks the selector icon from this
     * value; later changes come from the colour buttons.
     */
    public void setPaintColor(int color) {
        this.paintColor = color;
    }

    /**
     * Delegates with showError passed through; lineAvailable stays false, so the underline button
     * reports a colour id. showKnowledge is already false by default, so assigning it here changes
     * nothing.
     */
    public WindowReadHighlight(Context context, TwoPointF point, int startX, int startY, int width, int height, int pos,
            boolean unused, boolean showError) {
        this(context, point, startX, startY, width, height, pos, showError);
        showKnowledge = false;
    }

    /**
     * Same window with the error button shown and underlining enabled.
     */
    public WindowReadHighlight(Context context, TwoPointF point, int startX, int startY, int width, int height, int pos) {
        this(context, point, startX, startY, width, height, pos, true);
        lineAvailable = true;
    }

    /**
     * Also enables the knowledge button when asked and records the page identifiers sent with
     * analytics events.
     */
    public WindowReadHighlight(Context context, TwoPointF point, boolean showKnowledge, String pageKey, String pageName, int startX, int startY, int width, int height, int pos) {
        this(context, point, startX, startY, width, height, pos, true);
        lineAvailable = true;
        this.showKnowledge = showKnowledge;
        this.pageKey = pageKey;
        this.pageName = pageName;
    }

    /**
     * Main constructor; the others chain here. The menu height is always MENU_HEIGHT_DP in pixels,
     * and the initial top is the selection's upper y plus half that height. For example, at a
     * density of 2 that height is 162 px, so mPoint1.y = 400 gives startTop = 481.
     */
    public WindowReadHighlight(Context context, TwoPointF point, int startX, int startY, int width, int height, int pos, boolean showError) {
        super(context);
        anchorPoint = point;
        startLeft = startX;
        baseWidth = width;
        baseHeight = Util.dipToPixel(APP.getAppContext(), MENU_HEIGHT_DP);

        startTop = (int) (point.mPoint1.y + baseHeight / 2);

        position = pos;

        // Runs before build(), so the static status build reads reflects the plugins as they are
        // now.
        checkDictInstallStatus();
        this.showError = showError;
    }

    @Override
    public void onEnterAnimation() {
        // nothing
    }

    @Override
    public void onCloseAnimation() {

    }

    @Override
    public void build(int nWindowStatus) {
        super.build(nWindowStatus);
        // Default open animation; setupOpenAnimation, called later in build, replaces it for the
        // top and bottom positions.
        dictOpenAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
        dictOpenAnimation.setDuration(DICT_ANIMATION_DURATION * 3);

        disableAnimation();
        menuView = RelativeLayout.inflate(getContext(), R.layout.read_highlight_menu, null);
        // Kept invisible until showMenu has measured it and applied its final position, so it
        // never flashes at the provisional spot.
        menuView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(baseWidth, baseHeight);
        params.leftMargin = startLeft;
        params.topMargin = startTop;
        menuView.setLayoutParams(params);

        panIcon = menuView.findViewById(R.id.tex_read_highlight_pan);
        iconScroll = menuView.findViewById(R.id.highlight_icon_scroll_layout);
        shadowLeft = menuView.findViewById(R.id.scroll_shadow_left);
        shadowRight = menuView.findViewById(R.id.scroll_shadow_right);

        colorSelector = menuView.findViewById(R.id.highlight_color_selector);
        colorLayout = menuView.findViewById(R.id.color_layout);
        orangeButton = menuView.findViewById(R.id.tex_read_highlight_orange);
        greenButton = menuView.findViewById(R.id.tex_read_highlight_green);
        blueButton = menuView.findViewById(R.id.tex_read_highlight_blue);
        purpleButton = menuView.findViewById(R.id.tex_read_highlight_purple);

        lineClearText = menuView.findViewById(R.id.tex_read_highlight_line_clear);
        noteText = menuView.findViewById(R.id.tex_read_highlight_note);
        knowledgeText = menuView.findViewById(R.id.tex_read_highlight_knowledge);
        copyText = menuView.findViewById(R.id.tex_read_highlight_copy);
        translateText = menuView.findViewById(R.id.tex_read_highlight_transalte);
        errorText = menuView.findViewById(R.id.tex_read_highlight_err);
        shareText = menuView.findViewById(R.id.tex_read_highlight_share);

        dictLayout = menuView.findViewById(R.id.tex_read_highlight_dict_layout);
        dictPoint = menuView.findViewById(R.id.tex_read_highlight_dict_point);
        dictButton = menuView.findViewById(R.id.tex_read_highlight_dict);
        baikeText = menuView.findViewById(R.id.tex_read_highlight_baike);
        dictMidLayout = menuView.findViewById(R.id.layout_read_hight_mid);

        dictScroll = menuView.findViewById(R.id.dict_scroll);
        dictContainer = menuView.findViewById(R.id.layout_dict);
        dictTitle = menuView.findViewById(R.id.dict_title);
        dictSearchView = menuView.findViewById(R.id.dict_search_rl);
        baiduText = menuView.findViewById(R.id.dict_baidu);
        dictByView = menuView.findViewById(R.id.dict_by);
        dictText = menuView.findViewById(R.id.dict_text);

        dictByView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费点击事件
            }
        });

        int iconSize = Util.dipToPixel(getContext(), 24);

        setIconDrawable(shareText, R.drawable.icon_hignlight_share, iconSize);
        setIconDrawable(noteText, R.drawable.icon_hignlight_idea, iconSize);
        setIconDrawable(knowledgeText, R.drawable.icon_hignlight_knowledge, iconSize);
        // Icon and label depend on showRubber, so setShowRubber has no effect on this menu after
        // build().
        setIconDrawable(lineClearText, showRubber ? R.drawable.icon_hignlight_lineation_clear : R.drawable.icon_hignlight_lineation, iconSize);
        setIconDrawable(colorSelector, R.drawable.highlight_color_orange, iconSize);
        setIconDrawable(copyText, R.drawable.icon_hignlight_copy, iconSize);
        setIconDrawable(translateText, R.drawable.icon_highlight_translate, iconSize);
        setIconDrawable(dictButton, R.drawable.icon_hignlight_dict, iconSize);
        setIconDrawable(baikeText, R.drawable.icon_hignlight_baike, iconSize);
        setIconDrawable(errorText, R.drawable.icon_hignlight_recovery, iconSize);

        dictMidLayout.setTwoPointF(anchorPoint);

        dictSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费点击事件
            }
        });

        baiduText.setText(R.string.high_line_dict_baidu);

        // The tags are read by dictClickListener to tell the two source labels apart.
        baiduText.setTag(DICT_YD_FLAG);
        baikeText.setTag(DICT_BAIKE_FLAG);

        // The listener is attached only here; setDictListener called after build() does not reach
        // these labels.
        if (dictClickListener != null) {
            baiduText.setOnClickListener(dictClickListener);
            baikeText.setOnClickListener(dictClickListener);
        }

        if (!showRubber) {
            lineClearText.setText(APP.getString(R.string.read_line));
        }

        // In rubber mode the underline slot becomes an erase button and the pen icon is hidden.
        if (showRubber) {
            lineClearText.setText(APP.getString(R.string.read_clear));
            panIcon.setVisibility(View.GONE);
        } else {
            lineClearText.setText(APP.getString(R.string.read_line));
        }

        // Stored user switch for dictionary lookup, defaulting to on when never saved.
        boolean dictISOpen = SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true);//查词开关
        // The dictionary entry and source label are hidden when the switch is off or the new
        // plugin is installed; in this case feature task 1 is also registered with TaskMgr.
        if (!dictISOpen || mInstallDictStatus == DICT_STATUS_INSTALLED) {//开关关闭或者字典已安装
            TaskMgr.getInstance().addFeatureTask(1);
            dictLayout.setVisibility(View.GONE);
            dictButton.setVisibility(View.GONE);
            dictPoint.setVisibility(View.GONE);
            baiduText.setVisibility(View.GONE);
        } else if (mInstallDictStatus == DICT_STATUS_INSTALLED_OLD || mInstallDictStatus == DICT_STATUS_UPDATE) {
            //插件需要升级
            dictLayout.setVisibility(View.VISIBLE);
            dictButton.setVisibility(View.VISIBLE);
            dictPoint.setVisibility(View.VISIBLE);
            baiduText.setVisibility(View.GONE);
        } else {
            dictLayout.setVisibility(View.VISIBLE);
            dictButton.setVisibility(View.VISIBLE);
            dictPoint.setVisibility(View.GONE);
            baiduText.setVisibility(View.GONE);
        }

        // 滚动列表控制
        setupScrollListeners();

        // 初始化颜色按钮ui
        updateColorIcon();

        // Chooses the open animation and tells dictMidLayout the position before the menu is first
        // shown.
        setupOpenAnimation();

        panIcon.setOnClickListener(menuClickListener);
        colorSelector.setOnClickListener(menuClickListener);

        orangeButton.setOnClickListener(menuClickListener);
        greenButton.setOnClickListener(menuClickListener);
        blueButton.setOnClickListener(menuClickListener);
        purpleButton.setOnClickListener(menuClickListener);

        lineClearText.setOnClickListener(menuClickListener);

        dictLayout.setOnClickListener(menuClickListener);
        noteText.setOnClickListener(menuClickListener);
        knowledgeText.setOnClickListener(menuClickListener);
        copyText.setOnClickListener(menuClickListener);
        translateText.setOnClickListener(menuClickListener);
        errorText.setOnClickListener(menuClickListener);
        shareText.setOnClickListener(menuClickListener);

        // Added after all listeners are wired, so no tap can reach a view without a handler.
        addRoot(menuView);

        if (!showError) {
            errorText.setVisibility(View.GONE);
        }

        if (!showKnowledge) {
            knowledgeText.setVisibility(View.GONE);
        }

        // Runs last because it posts work that measures the finished icon row.
        showGuideIfNeeded();
    }

    /**
     * Extra height in pixels added while a translation result is shown: 41 dp when hasDictLayout
     * is set, otherwise 0.
     */
    private int getDictLayoutMargin() {
        int result = 0;
        if (hasDictLayout) {
            result = Util.dipToPixel2(41);
        }
        LOG.D("dict_debug", "getDictLayoutChildrenViewMargins= " + result);
        return result;
    }

    /**
     * One-time hint that the icon row scrolls. After layout, offset is the row width minus the
     * scroll view width; if it is positive the row slides left by that amount and back. For
     * example, a 900 px row in a 600 px view slides 300 px. The stored flag is written only when
     * the animation ends, so a row that fits leaves the hint pending for a later window.
     */
    private void showGuideIfNeeded() {
        interceptTouch = false;
        boolean guideHighlight = SPHelperTemp.getInstance().getBoolean("guideHighlight", false);
        if (!guideHighlight) {
            lineClearText.post(new Runnable() {
                @Override
                public void run() {
                    // Relies on the layout nesting lineClearText in a LinearLayout directly inside
                    // a HorizontalScrollView; any other parent makes these casts throw
                    // ClassCastException.
                    LinearLayout rootView = (LinearLayout) lineClearText.getParent();
                    HorizontalScrollView hrScr = (HorizontalScrollView) rootView.getParent();
                    float offset = rootView.getWidth() - hrScr.getWidth();
                    if (offset > 0) {
                        Animator animator = ObjectAnimator.ofFloat(rootView, "translationX", 0, -offset, 0);
                        animator.setDuration(GUIDE_ANIMATION_DURATION);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                interceptTouch = false;
                                SPHelperTemp.getInstance().setBoolean("guideHighlight", true);
                            }
                        });
                        animator.start();
                        // Set after start() so touches are blocked for the whole slide; the end
                        // listener clears it again.
                        interceptTouch = true;
                    }
                }
            });
        }
    }

    /**
     * Resets all four colour buttons to the blank background, then marks the one matching
     * paintColor; any other colour value marks the orange button.
     */
    private void updateColorButtons() {
        orangeButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        greenButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        blueButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        purpleButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);

        // 当前画笔颜色对应的按钮设为选中背景
        switch (paintColor) {
            case -36352:
                orangeButton.setBackgroundResource(R.drawable.img_color_white);
                break;
            case -11093194:
                greenButton.setBackgroundResource(R.drawable.img_color_white);
                break;
            case -12408335:
                blueButton.setBackgroundResource(R.drawable.img_color_white);
                break;
            case -6004769:
                purpleButton.setBackgroundResource(R.drawable.img_color_white);
                break;
            default:
                orangeButton.setBackgroundResource(R.drawable.img_color_white);
        }
    }

    /**
     * Order of checks: the new plugin counts as installed only when it reports installed and its
     * plugin.meta file exists. It is marked for update only when the stored version is below the
     * newest, a download task exists and the plugin agrees it needs the update. Otherwise the old
     * plugin is checked. For example, with only the old plugin, a stored version of 3.0 and a
     * newest of 4.0, the result is DICT_STATUS_INSTALLED_OLD.
     */
    private void checkDictInstallStatus() {
        mInstallDictStatus = DICT_STATUS_UNINSTALL;

        DictPlugin2 dict2Plugin = (DictPlugin2) PluginFactory.createPlugin("plugin_dict2");
        if (dict2Plugin != null && dict2Plugin.isInstall(0, false)
                && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")) {
            mInstallDictStatus = DICT_STATUS_INSTALLED;

            // A version never stored reads as 0, so it is below any positive newest version.
            float userVersion = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0);
            double appVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");
            if (userVersion < appVersion) {
                String id = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
                if (FileDownloadManager.getInstance().getTask(id) != null && dict2Plugin.needUpdate(appVersion)) {
                    mInstallDictStatus = DICT_STATUS_UPDATE;
                }
            }
        }
        if (mInstallDictStatus == DICT_STATUS_UNINSTALL) {
            // 查字典2未安装时，检查旧版查字典插件
            DictPlugin oldDictPlugin = (DictPlugin) PluginFactory.createPlugin("plugin_dict");
            if (oldDictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta") && oldDictPlugin.isInstall(0, false)) {

                // The old plugin is also compared against the stored and newest versions of
                // plugin_dict2, so the badge tracks the new plugin's release.
                float userVersion = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0);
                double appVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");
                if (userVersion < appVersion) {
                    mInstallDictStatus = DICT_STATUS_INSTALLED_OLD;
                } else {
                    mInstallDictStatus = DICT_STATUS_INSTALLED;
                }
            }
        }

        // dictReady ends true only when neither plugin was found.
        if (DICT_STATUS_UNINSTALL == mInstallDictStatus) {
            dictReady = true;
        } else {
            dictReady = false;
        }
    }

    /**
     * The colour selector appears only when showRubber is set, with an icon for the current
     * paintColor; unmatched values use the orange icon, and without showRubber the selector is
     * hidden.
     */
    private void updateColorIcon() {
        if (showRubber) {
            colorSelector.setVisibility(View.VISIBLE);
            Drawable icon_new = null;
            switch (paintColor) {
                case -36352:
                    icon_new = getResources().getDrawable(
                            R.drawable.highlight_color_orange);
                    break;
                case -11093194:
                    icon_new = getResources().getDrawable(
                            R.drawable.highlight_color_green);
                    break;
                case -12408335:
                    icon_new = getResources().getDrawable(
                            R.drawable.highlight_color_blue);
                    break;
                case -6004769:
                    icon_new = getResources().getDrawable(
                            R.drawable.highlight_color_purple);
                    break;
                default:
                    icon_new = getResources().getDrawable(
                            R.drawable.highlight_color_orange);
            }
            if (icon_new != null) {
                int size = Util.dipToPixel(getContext(), 24);
                icon_new.setBounds(0, 0, size, size);
                colorSelector.setCompoundDrawables(null, icon_new, null, null);
            }
        } else {
            colorSelector.setVisibility(View.GONE);
        }
    }

    /**
     * Only the top and bottom positions replace the animation; the middle position keeps whichever
     * animation was loaded before.
     */
    private void setupOpenAnimation() {
        dictMidLayout.setPosition(position);
        switch (position) {
            case SHOW_WINDOW_POS_BOTTOM:
                dictOpenAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
                dictOpenAnimation.setDuration(DICT_ANIMATION_DURATION * 3);
                break;
            case SHOW_WINDOW_POS_TOP:
                dictOpenAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_bottom);
                dictOpenAnimation.setDuration(DICT_ANIMATION_DURATION * 3);
                break;
        }
    }

    /**
     * While the row is dragged, the left shadow shows once the scroll offset is at least 1 px.
     * Returning false leaves the scroll view's own scrolling intact. The posted check runs after
     * layout: a row that can scroll right shows only the right shadow, and one that fits hides
     * both. It is called again whenever the row's width changes.
     */
    private void setupScrollListeners() {
        iconScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    if (v.getScrollX() < 1) {
                        // 已经滚动到最左端
                        shadowLeft.setVisibility(View.INVISIBLE);
                    } else {
                        shadowLeft.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        lineClearText.post(new Runnable() {
            @Override
            public void run() {
                boolean canScroll = iconScroll.canScrollHorizontally(1);
                if (canScroll) {
                    shadowLeft.setVisibility(View.INVISIBLE);
                    shadowRight.setVisibility(View.VISIBLE);
                } else {
                    shadowLeft.setVisibility(View.GONE);
                    shadowRight.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Installed means a plugin object exists, its plugin.meta file is on disk and the plugin
     * reports installed; all three must hold.
     */
    private boolean isDictPluginInstalled(DictPlugin dictPlugin) {
        return dictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta") && dictPlugin.isInstall(0, false);
    }

    private boolean isDict2PluginInstalled(DictPlugin2 dictPlugin2) {
        return dictPlugin2 != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta") && dictPlugin2.isInstall(0, false);
    }

    /**
     * Starts a lookup for the stored selection from the translate button (true) or a retry tap
     * (false). For English text with the flag, the suffix marker is appended. Non-English text
     * longer than 300 characters, say 350 Chinese characters, is cancelled with a message instead
     * of being sent. English text has no length check here. relayout runs at the end so the panel
     * resizes around the loading row.
     */
    private void translateWord(boolean isEnglishWord) {

        if (StringUtils.isEmpty(selectedText)) {
            // selectedText为空，不需要翻译。
            return;
        }

        dictReady = true;

        translateMode = isEnglishWord;
        // Marks the panel as holding a translation, which adds the extra 41 dp in
        // getDictLayoutMargin.
        hasDictLayout = true;
        baiduText.setText(dictPlugin == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);
        DictTranslateWordListener listener = new DictTranslateWordListener(selectedText);
        listener.setIsCiBa(dictPlugin == null);
        String currentWord = selectedText;
        Boolean isEn = StringUtils.isEnglish(currentWord);
        if (isEn) {
            // 英文才处理
            if (isEnglishWord) {
                currentWord = currentWord + TRANSLATE_SUFFIX;
            }
        }
        // The loading row must exist first, because TranslateCancel writes its message into that
        // row.
        listener.showLoadingView();

        if (!isEn && currentWord.length() > DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT) {
            listener.TranslateCancel("选中内容太多，请查看百度翻译。");
        } else {
            if (dictPlugin == null) {
                DictWrapper.translateWord(currentWord, listener);
            } else {
                dictPlugin.translateWord(currentWord, listener);
            }
        }
        relayout();
    }

    /**
     * Sizes the drawable to a size-by-size square and places it above the label text.
     */
    private void setIconDrawable(TextView text, int res, int size) {
        Drawable icon = getResources().getDrawable(res);
        icon.setBounds(0, 0, size, size);
        text.setCompoundDrawables(null, icon, null, null);
    }

    /**
     * During the scroll hint, touches inside the menu are consumed; touches outside still reach
     * the base window.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (interceptTouch && contains(event.getX(), event.getY())) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * While the hint plays, every event is intercepted so child buttons receive no taps.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returns dictSearchView's position in window coordinates from getLocationInWindow, as a
     * two-element x, y array.
     */
    public int[] getNoteLocationOnScreen() {
        int[] pos = new int[2];
        dictSearchView.getLocationInWindow(pos);
        return pos;
    }

    /**
     * Hiding the guide stores guideDict as true; showing it only sets the field.
     */
    public void setDictGuide(boolean show) {
        if (!show) {
            SPHelperTemp.getInstance().setBoolean("guideDict", true);
        }
        dictGuideShown = show;
    }

    public void setDictListener(View.OnClickListener listener) {
        this.dictClickListener = listener;
    }

    public void setListener(OnHighlightClickListener listener) {
        this.listener = listener;
    }

    /**
     * The null check lets this run before build() has found the views.
     */
    public void hideError() {
        if (errorText != null) {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each tapped view to a menu id and passes it to listener, which must be set with
     * setListener before any tap because it is called without a check. The colour selector only
     * opens the colour row and returns without notifying. The colour buttons store their colour
     * before notifying. The translate button also starts the lookup and logs a click event.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // An id not matched below is reported as 0, the same value as MENU_ID_PAN.
            int result = 0;
            if (id == R.id.tex_read_highlight_pan) {
                result = OnHighlightClickListener.MENU_ID_PAN;
            } else if (id == R.id.highlight_color_selector) {
                updateColorButtons();
                animateColorMenu();
                return;
            } else if (id == R.id.tex_read_highlight_orange) {
                result = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
                paintColor = -36352;
                updateColorButtons();
            } else if (id == R.id.tex_read_highlight_green) {
                result = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
                paintColor = -11093194;
                updateColorButtons();
            } else if (id == R.id.tex_read_highlight_blue) {
                result = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
                paintColor = -12408335;
                updateColorButtons();
            } else if (id == R.id.tex_read_highlight_purple) {
                result = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
                paintColor = -6004769;
                updateColorButtons();
            } else if (id == R.id.tex_read_highlight_line_clear) {
                result = OnHighlightClickListener.MENU_ID_RUBBER;
                // Rubber mode reports MENU_ID_RUBBER, underlining reports MENU_ID_COLOR_LINE, and
                // otherwise the current paintColor is reported as a colour id, with orange as the
                // fallback.
                if (showRubber) {
                    result = OnHighlightClickListener.MENU_ID_RUBBER;
                } else {
                    if (lineAvailable) {
                        result = OnHighlightClickListener.MENU_ID_COLOR_LINE;
                    } else {
                        switch (paintColor) {
                            case -11093194:
                                result = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
                                break;
                            case -12408335:
                                result = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
                                break;
                            case -6004769:
                                result = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
                                break;
                            default:
                                result = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
                                break;
                        }
                    }
                }
            } else if (id == R.id.tex_read_highlight_note) {
                result = OnHighlightClickListener.MENU_ID_NOTE;
            } else if (id == R.id.tex_read_highlight_copy) {
                result = OnHighlightClickListener.MENU_ID_COPY;
            } else if (id == R.id.tex_read_highlight_err) {
                result = OnHighlightClickListener.MENU_ID_ERROR;
            } else if (id == R.id.tex_read_highlight_share) {
                result = OnHighlightClickListener.MENU_ID_SHARE;
            } else if (id == R.id.tex_read_highlight_dict_layout) {
                result = OnHighlightClickListener.MENU_ID_DICT;
            } else if (id == R.id.tex_read_highlight_knowledge) {
                result = OnHighlightClickListener.MENU_ID_KNOWLEDGE;
            } else if (id == R.id.tex_read_highlight_transalte) {

                result = OnHighlightClickListener.MENU_ID_TRANSLATE;
                // The lookup starts before the listener is notified, so the loading row is already
                // in place when the host reacts.
                translateWord(true);

                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_key = pageKey;
                eventMapData.page_name = pageName;
                eventMapData.cli_res_type = "btn";
                eventMapData.cli_res_name = "";
                eventMapData.block_type = "window";
                eventMapData.block_name = "划线主题弹窗";
                eventMapData.station_uid = "";
                Util.clickEvent(eventMapData, false);
            }
            listener.onClick(result);
        }
    };

    /**
     * Opens the colour row. interval is one colour slot, diameter plus left margin. The copy,
     * error and any visible dictionary and baike views slide in from 4 slots to the left over 400
     * ms. Driven by that slide's progress, orange fades in at the first frame, green after 25%,
     * blue after 50% and purple after 75%, each over 100 ms. For example, green starts about 100
     * ms in and purple about 300 ms in.
     */
    private void animateColorMenu() {
        colorSelector.setVisibility(View.GONE);
        colorLayout.setVisibility(View.VISIBLE);
        orangeButton.setVisibility(View.VISIBLE);
        greenButton.setVisibility(View.INVISIBLE);
        blueButton.setVisibility(View.INVISIBLE);
        purpleButton.setVisibility(View.INVISIBLE);
        // The row gets wider when the colour buttons appear, so the shadow state is recomputed.
        setupScrollListeners();
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        float interval = APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_diameter)
                + APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_margin_left);
        // One-shot flags; they live in an array because the anonymous listener can only capture
        // effectively final locals.
        final boolean[] finished = new boolean[4];
        // 第一个按钮
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(orangeButton, "alpha",
                new float[]{0f, 1f});
        alphaAnimator.setInterpolator(interpolator);
        alphaAnimator.setDuration(DICT_ANIMATION_DURATION);
        // 第二个按钮
        final ObjectAnimator greenAnimator = ObjectAnimator.ofFloat(greenButton, "translationX",
                new float[]{-interval, 0F});
        greenAnimator.setInterpolator(interpolator);
        greenAnimator.setDuration(DICT_ANIMATION_DURATION);
        // 第三个按钮
        final ObjectAnimator blueAnimator = ObjectAnimator.ofFloat(blueButton, "translationX",
                new float[]{-interval, 0F});
        blueAnimator.setInterpolator(interpolator);
        blueAnimator.setDuration(DICT_ANIMATION_DURATION);
        // 第四个按钮
        final ObjectAnimator purpleAnimator = ObjectAnimator.ofFloat(purpleButton, "translationX",
                new float[]{-interval, 0F});
        purpleAnimator.setInterpolator(interpolator);
        purpleAnimator.setDuration(DICT_ANIMATION_DURATION);

        // 其余按钮右移让出颜色按钮的位置
        final ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(copyText, "translationX",
                new float[]{-4 * interval, 0F});
        ObjectAnimator dictAnimator = null;
        if (dictLayout.getVisibility() == View.VISIBLE) {
            dictAnimator = ObjectAnimator.ofFloat(dictLayout, "translationX",
                    new float[]{-4 * interval, 0F});
        }
        ObjectAnimator baikeAnimator = null;
        if (baikeText.getVisibility() == View.VISIBLE) {
            baikeAnimator = ObjectAnimator.ofFloat(baikeText, "translationX",
                    new float[]{-4 * interval, 0F});
        }
        ObjectAnimator errorAnimator = ObjectAnimator.ofFloat(errorText, "translationX",
                new float[]{-4 * interval, 0F});

        final AnimatorSet reorganizeAnimator = new AnimatorSet();
        reorganizeAnimator.setDuration(PANEL_ANIMATION_DURATION);
        reorganizeAnimator.setInterpolator(interpolator);
        AnimatorSet.Builder builder = reorganizeAnimator.play(leftAnimator);
        if (dictAnimator != null) {
            builder.with(dictAnimator);
        }
        if (baikeAnimator != null) {
            builder.with(baikeAnimator);
        }
        builder.with(errorAnimator);

        leftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float current = animation.getAnimatedFraction();
                // Because the branches are chained with else-if, at most one button starts per
                // frame, so a skipped frame can delay a later one by a frame.
                if (!finished[0]) {
                    finished[0] = true;
                    alphaAnimator.start();
                    orangeButton.setVisibility(View.VISIBLE);
                } else if (!finished[1] && current > 0.25) {
                    finished[1] = true;
                    greenAnimator.start();
                    greenButton.setVisibility(View.VISIBLE);
                } else if (!finished[2] && current > 0.5) {
                    finished[2] = true;
                    blueAnimator.start();
                    blueButton.setVisibility(View.VISIBLE);
                } else if (!finished[3] && current > 0.75) {
                    finished[3] = true;
                    purpleAnimator.start();
                    purpleButton.setVisibility(View.VISIBLE);
                }
            }
        });

        reorganizeAnimator.start();
    }


    public void setEnableCreatBottle(boolean enable) {
        this.enableCreateBottle = enable;
    }

    /**
     * Menu ids delivered to onClick; menuClickListener produces each of them except
     * MENU_ID_CREAT_BOTTLE.
     */
    public interface OnHighlightClickListener {

        int MENU_ID_PAN = 0;
        int MENU_ID_COLOR_ORGANGE = 1;
        int MENU_ID_COLOR_GREEN = 2;
        int MENU_ID_COLOR_BLUE = 3;
        int MENU_ID_COLOR_PURPLE = 4;
        int MENU_ID_RUBBER = 5;
        int MENU_ID_NOTE = 6;
        int MENU_ID_COPY = 7;
        int MENU_ID_ERROR = 8;
        int MENU_ID_SHARE = 9;
        int MENU_ID_DICT = 10;
        int MENU_ID_COLOR_LINE = 11;
        int MENU_ID_KNOWLEDGE = 12;
        int MENU_ID_TRANSLATE = 13;
        int MENU_ID_CREAT_BOTTLE = 14;

        void onClick(int menuId);
    }

    /**
     * Must be called before build(), which reads it for the underline label, the pen icon and the
     * colour selector.
     */
    public void setShowRubber(boolean showRubber) {
        this.showRubber = showRubber;
    }

    /**
     * Sends an exposure event for this popup holding one button resource, tagged with the page
     * identifiers.
     */
    private void reportExposeEvent() {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_key = pageKey;
        eventMapData.page_name = pageName;
        eventMapData.cli_res_type = "expose";
        eventMapData.station_uid = "";
        ExposeBlock exposeBlock = new ExposeBlock();
        exposeBlock.id = "";
        exposeBlock.name = "划线主题弹窗";
        exposeBlock.type = "window";
        exposeBlock.pos = "";

        exposeBlock.res = new ArrayList<>();
        BlockRes blockRes = new BlockRes();
        blockRes.id = "";
        blockRes.name = "";
        blockRes.type = "btn";
        blockRes.pos = "";
        exposeBlock.res.add(blockRes);

        eventMapData.blocks = new ArrayList<>();
        eventMapData.blocks.add(exposeBlock);

        Util.showEvent(eventMapData, false);
    }

    /**
     * Entry point for a lookup. In shelter mode, or for a single symbol character, the panel is
     * cleared and the translate button hidden. Without isDict2, English hides the translate
     * button, and other text shows it only if the new plugin is installed. With isDict2, English
     * may show the button while other text hides it and stops over 300 characters; the text is
     * then sent and the title bound at once. An empty text returns before any state changes.
     */
    public void setDictText(String dictText, PluginRely.IDict dictPlugin, boolean isDict2, boolean isShelter) {
        if (StringUtils.isEmpty(dictText)) {
            // 处理划选无内容的异常
            return;
        }
        dictReady = true;
        selectedText = dictText;
        fromTranslate = isDict2;
        this.dictPlugin = dictPlugin;
        translateMode = false;
        hasDictLayout = false;
        baiduText.setText(dictPlugin == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);
        // A fresh callback object per lookup, carrying this text for the title and the external
        // link.
        DictTranslateWordListener listener = new DictTranslateWordListener(dictText);
        listener.setIsCiBa(dictPlugin == null);
        isEnglish = StringUtils.isEnglish(selectedText);
        if (isShelter) {
            // A null message takes the quiet path in TranslateCancel: the loading row is removed
            // and no text is shown.
            listener.TranslateCancel(null);
            translateText.setVisibility(View.GONE);
        } else {
            if (dictText.length() == 1 && StringUtils.isSymbol(dictText.charAt(0))) {
                listener.TranslateCancel(null);
                translateText.setVisibility(View.GONE);
                return;
            }

            if (!isDict2) {
                if (isEnglish) {
                    listener.TranslateCancel(null);
                    translateText.setVisibility(View.GONE);
                } else {
                    listener.TranslateCancel(null);
                    updateTranslateVisibility();
                    reportExposeEvent();
                }
            } else {
                if (isEnglish) {
                    updateTranslateVisibility();
                    reportExposeEvent();
                } else {
                    translateText.setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(selectedText) && selectedText.length() > DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT) {
                        // 中文内容过长时不翻译
                        listener.TranslateCancel(null);
                        return;
                    }
                }

                // The loading row is added before the request, because a synchronous answer would
                // otherwise find no row to replace or annotate.
                listener.showLoadingView();
                if (dictPlugin == null) {
                    DictWrapper.translateWord(selectedText, listener);
                } else {
                    dictPlugin.translateWord(selectedText, listener);
                }

                hasDictLayout = true;
                // Shows the title and scroll area straight away, while the result is still
                // loading.
                listener.bindResult();
            }
        }
    }

    /**
     * The translate button shows only when the new plugin object exists and passes the installed
     * check.
     */
    private void updateTranslateVisibility() {
        DictPlugin2 dictPlugin2 = (DictPlugin2) PluginFactory.createPlugin("plugin_dict2");
        if (null == dictPlugin2) {
            translateText.setVisibility(View.GONE);
        } else if (isDict2PluginInstalled(dictPlugin2)) {
            translateText.setVisibility(View.VISIBLE);
        } else {
            translateText.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the plugins itself. The engine comes from the new plugin if it reports installed,
     * without the meta-file check. Nothing happens unless one plugin passes the full installed
     * check. Shelter mode applies when the switch is off or the new plugin's meta version is below
     * 4. isDict2 is always passed as true.
     */
    public void setDictText(String dictText) {
        DictPlugin2 dict2Plugin = (DictPlugin2) PluginFactory.createPlugin("plugin_dict2");
        DictPlugin dictPlugin = (DictPlugin) PluginFactory.createPlugin("plugin_dict");

        PluginRely.IDict dict = null;
        if (dict2Plugin != null && dict2Plugin.isInstall(0, false)) {
            dict = dict2Plugin.getDict();
        }

        if (isDictPluginInstalled(dictPlugin) || isDict2PluginInstalled(dict2Plugin)) {
            boolean shelterView = !SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true);
            if (!shelterView) {
                if (dict2Plugin != null && dict2Plugin.getMeta() != null && dict2Plugin.getMeta().getVersion() < 4) {
                    shelterView = true;
                }
            }
            setDictText(dictText, dict, true, shelterView);
        }
    }

    /**
     * Receives lookup results for one selection and updates the outer panel. Every result, failure
     * or cancel path ends with dictReady set and a layout request or relayout.
     */
    public class DictTranslateWordListener implements TranslateWordListener {
        public String text;
        public boolean isCiBa;
        public String supportBy;

        public DictTranslateWordListener(String text) {
            this.text = text;
        }

        public void setIsCiBa(boolean isCiBa) {
            this.isCiBa = isCiBa;
        }

        public void setSupportBy(String supportBy) {
            this.supportBy = supportBy;
        }

        /**
         * Rendering is posted 100 ms later on the application handler, so it runs on that
         * handler's thread whatever thread delivered the result.
         */
        @Override
        public void TranslateOk(DictParaphrasisInfo r) {
            IreaderApplication.getInstance().getHandler()
                    .postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            renderDictInfo(r);
                        }
                    }, 100L);

        }

        /**
         * Shows the error text in the loading row, binds the title and logs auto_exp with 0; the
         * panel is only re-laid out, without the animated relayout.
         */
        @Override
        public void TranslateError() {
            showNetworkError();
            bindResult();
            dictReady = true;
            dictLayout.requestLayout();
            BEvent.event("auto_exp", 0);
        }

        /**
         * A non-empty message replaces the loading text, or, when the network is unavailable,
         * shows a retry prompt that reruns translateWord(false), then binds the title. An empty or
         * null message only removes the loading row. Either way dictReady is set.
         */
        public void TranslateCancel(String message) {
            if (!StringUtils.isEmpty(message)) {
                translating = false;
                View itemView = dictContainer.findViewById(R.id.id_dict_translate_loading);
                if (itemView != null) {
                    TextView tvProgress = (TextView) itemView.findViewById(R.id.dict_content);
                    View view = itemView.findViewById(R.id.dict_lang);
                    view.setVisibility(View.GONE);
                    if (ReadTimeUtil.isNetworkUnavailable()) {
                        tvProgress.setText("网络不可用，点击重试");
                        tvProgress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                translateWord(false);
                            }
                        });
                    } else {
                        tvProgress.setText(message);
                        bindSupportBy();
                    }

                }
                bindResult();
            } else {
                hideLoadingView();
            }
            dictReady = true;
            dictLayout.requestLayout();
        }

        /**
         * A plugin can return a ready-made view, which is appended under the current rows; a null
         * view only marks the lookup finished.
         */
        @Override
        public void TranslateOk(View view) {
            hideLoadingView();

            if (view == null) {
                dictReady = true;
                dictLayout.requestLayout();
            } else {
                BEvent.event("auto_exp", 1);
                // 创建一个view 并且显示
                dictContainer.addView(view);
                bindResult();
                bindSupportBy();
                dictReady = true;
                relayout();
            }
        }

        /**
         * The loading row is found by the id showLoadingView gave it; if it is already gone,
         * nothing is removed.
         */
        private void hideLoadingView() {
            translating = false;
            View itemView = dictContainer.findViewById(R.id.id_dict_translate_loading);
            if (itemView != null) {
                dictContainer.removeView(itemView);
            }
            LOG.D("dict_debug", "hideTranslatingView mLayoutDict Height= " + dictContainer.getHeight());
        }

        /**
         * Clears the panel and inserts the reused loading row with divider, pronunciation and
         * language marker hidden and empty content. It also hides the credit line. It returns
         * early if build() has not run yet.
         */
        private void showLoadingView() {
            if (dictContainer == null) {
                return;
            }

            if (dictItemView == null) {
                dictItemView = View.inflate(PluginRely.getAppContext(), R.layout.read_highlight_dict_item, null);
                LinearLayout.LayoutParams lpItemView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dictItemView.setLayoutParams(lpItemView);
            }

            translating = true;
            // This id is how hideLoadingView, TranslateCancel and showNetworkError find the row.
            dictItemView.setId(R.id.id_dict_translate_loading);
            View top_divider_line = dictItemView.findViewById(R.id.dict_top_divider);
            top_divider_line.setVisibility(View.GONE);
            View pron = dictItemView.findViewById(R.id.dict_pron);
            pron.setVisibility(View.GONE);
            TextView content = (TextView) dictItemView.findViewById(R.id.dict_content);
            dictItemView.findViewById(R.id.dict_lang).setVisibility(View.GONE);
            content.setText("");

            dictContainer.removeAllViews();
            dictContainer.addView(dictItemView);
            dictText.setVisibility(View.INVISIBLE);
        }

        /**
         * Writes into the loading row only if it is still present: a retry prompt when the network
         * is unavailable, otherwise empty text with the tap handler removed.
         */
        private void showNetworkError() {
            translating = false;
            View itemView = dictContainer.findViewById(R.id.id_dict_translate_loading);
            if (itemView != null) {

                View view = itemView.findViewById(R.id.dict_lang);
                view.setVisibility(View.GONE);

                TextView errorView = (TextView) itemView.findViewById(R.id.dict_content);
                if (ReadTimeUtil.isNetworkUnavailable()) {
                    errorView.setText("网络不可用，点击重试");
                    errorView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            translateWord(false);
                        }
                    });
                } else {
                    errorView.setText("");
                    errorView.setOnClickListener(null);
                }
            }
        }

        /**
         * Replaces the panel with the result: dictionary entries from mCCInfos, or else from the
         * single mCCInfo, followed by one row per pronunciation group in mYbsInfos. A null result
         * just marks the lookup finished. It ends by binding the title and credit, then relayout
         * so the menu grows to fit.
         */
        private void renderDictInfo(DictParaphrasisInfo r) {
            hideLoadingView();

            if (r == null) {
                dictReady = true;
                dictLayout.requestLayout();
                return;
            }
            BEvent.event("auto_exp", 1);
            dictContainer.removeAllViews();

            DictParaphrasisInfo.CCMeanInfo ccMeanInfo;
            boolean needTopLine = false;
            if (r.mCCInfos != null) {
                for (int i = 0; i < r.mCCInfos.length; i++) {
                    ccMeanInfo = r.mCCInfos[i];
                    if (ccMeanInfo != null) {
                        // Every entry after the first gets a divider above its first spell row.
                        renderSpells(ccMeanInfo, i > 0);
                    }
                }
            } else if (r.mCCInfo != null && r.mCCInfo.mSpells != null) {
                ccMeanInfo = r.mCCInfo;
                renderSpells(ccMeanInfo, needTopLine);
            }

            if (r.mYbsInfos != null) {
                // A 1 px line with the bitmap tiled horizontally, 5 dp above and below and 12 dp
                // at the sides, separates the entry rows from the pronunciation rows, but only
                // when mCCInfo has spells.
                if (r.mCCInfo != null && r.mCCInfo.mSpells != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dict_h_line);
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    drawable.setTileModeX(Shader.TileMode.REPEAT);
                    drawable.setDither(true);
                    LinearLayout.LayoutParams layoutParams_line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    layoutParams_line.topMargin = Util.dipToPixel(getContext(), 5);
                    layoutParams_line.bottomMargin = Util.dipToPixel(getContext(), 5);
                    layoutParams_line.leftMargin = Util.dipToPixel(getContext(), 12);
                    layoutParams_line.rightMargin = Util.dipToPixel(getContext(), 12);
                    View line = new View(getContext());
                    line.setBackgroundDrawable(drawable);
                    line.setLayoutParams(layoutParams_line);
                    dictContainer.addView(line, layoutParams_line);
                }

                // Counts rows that have pronunciation text, so the divider appears on each such
                // row after the first.
                int count = 0;
                String pronStr;
                for (DictParaphrasisInfo.DictYbsInfo ybsInfo : r.mYbsInfos) {
                    View itemView = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                    TextView pron = (TextView) itemView.findViewById(R.id.dict_pron);
                    View top_divider_line = itemView.findViewById(R.id.dict_top_divider);
                    pronStr = "";
                    if (!TextUtils.isEmpty(ybsInfo.mDjFy)) {
                        pronStr += "" + ybsInfo.mDjFy + "] ";
                    }
                    if (!TextUtils.isEmpty(ybsInfo.mKkFy)) {
                        pronStr += "" + ybsInfo.mKkFy + "]";
                    }
                    if (!TextUtils.isEmpty(ybsInfo.mCoFy)) {
                        pronStr += "[" + ybsInfo.mCoFy + "]";
                    }
                    // The same inflection forms from mBxInfo are added after a line break to every
                    // pronunciation row, when any of them is non-empty.
                    if (r.mBxInfo != null) {
                        if (!TextUtils.isEmpty(r.mBxInfo.mPast) || !TextUtils.isEmpty(r.mBxInfo.mIng)
                                || !TextUtils.isEmpty(r.mBxInfo.mDone) || !TextUtils.isEmpty(r.mBxInfo.mThird)
                                || !TextUtils.isEmpty(r.mBxInfo.mPl)) {
                            pronStr += "\n";
                        }
                        if (!TextUtils.isEmpty(r.mBxInfo.mPast)) {
                            pronStr += "" + r.mBxInfo.mPast;
                        }
                        if (!TextUtils.isEmpty(r.mBxInfo.mIng)) {
                            pronStr += "" + r.mBxInfo.mIng;
                        }
                        if (!TextUtils.isEmpty(r.mBxInfo.mDone)) {
                            pronStr += "" + r.mBxInfo.mDone;
                        }
                        if (!TextUtils.isEmpty(r.mBxInfo.mThird)) {
                            pronStr += "" + r.mBxInfo.mThird;
                        }
                        if (!TextUtils.isEmpty(r.mBxInfo.mPl)) {
                            pronStr += "" + r.mBxInfo.mPl;
                        }
                    }

                    // For example, a group with only mCoFy set to "ab" shows the pronunciation
                    // "[ab]".
                    if (TextUtils.isEmpty(pronStr)) {
                        pron.setVisibility(View.GONE);
                    } else {
                        pron.setText(pronStr);

                        if (count > 0) {
                            top_divider_line.setVisibility(View.VISIBLE);
                        } else {
                            top_divider_line.setVisibility(View.GONE);
                        }
                        count++;
                    }

                    DictParaphrasisInfo.DictCxsInfo cxsInfo;
                    String contentStr = "";
                    // Each meaning group is separated by a line break: its part-of-speech line,
                    // when present, comes first, then its definitions joined.
                    if (ybsInfo.mCxsInfo != null) {
                        for (int i = 0; i < ybsInfo.mCxsInfo.length; i++) {
                            cxsInfo = ybsInfo.mCxsInfo[i];
                            if (i != 0) {
                                contentStr += "\n";
                            }
                            if (!TextUtils.isEmpty(cxsInfo.mCx)) {
                                contentStr += cxsInfo.mCx + "\n";
                            }

                            // mJxs must be non-null in every entry, since its length is read
                            // without a check.
                            for (int j = 0; j < cxsInfo.mJxs.length; j++) {
                                contentStr += cxsInfo.mJxs[j];
                                if (j < cxsInfo.mJxs.length - 1) {
                                    contentStr += "";
                                }
                            }
                        }

                        TextView content = (TextView) itemView.findViewById(R.id.dict_content);
                        itemView.findViewById(R.id.dict_lang).setVisibility(View.VISIBLE);
                        content.setText(contentStr);
                    }
                    // A row with neither pronunciation nor content is dropped.
                    if (!TextUtils.isEmpty(pronStr) || !TextUtils.isEmpty(contentStr)) {
                        dictContainer.addView(itemView);
                    }
                }
            }

            bindResult();

            bindSupportBy();

            dictReady = true;
            relayout();
        }

        /**
         * Adds one row per spell: pronunciation in brackets with an optional divider, then each
         * non-empty meaning on its own line. When isCiBa is false, each meaning is followed by the
         * word at the same index in mWords. Phrase, antonym, synonym, usage and sentences follow
         * on new lines. For example, means of "a", "" and "b" give "a\nb". A row with empty
         * content keeps only its header but is still added.
         */
        private void renderSpells(DictParaphrasisInfo.CCMeanInfo ccMeanInfo, boolean needTopLine) {
            if (ccMeanInfo.mSpells == null) {
                return;
            }
            DictParaphrasisInfo.CCSpell spell;
            for (int i = 0; i < ccMeanInfo.mSpells.length; i++) {
                spell = ccMeanInfo.mSpells[i];
                View itemView = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                View top_divider_line = itemView.findViewById(R.id.dict_top_divider);
                TextView pron = (TextView) itemView.findViewById(R.id.dict_pron);
                // ccMeanInfo cannot be null here, since it was dereferenced above; spell, however,
                // must be non-null.
                if (ccMeanInfo != null && !TextUtils.isEmpty(spell.mSpell)) {
                    pron.setText("[" + spell.mSpell + "] ");

                    if (needTopLine) {
                        top_divider_line.setVisibility(View.VISIBLE);
                    } else {
                        top_divider_line.setVisibility(View.GONE);
                    }
                } else {
                    pron.setVisibility(View.GONE);
                    top_divider_line.setVisibility(View.GONE);
                }

                String contentStr = "";
                if (spell.mMeans != null && spell.mMeans.length > 0) {
                    for (int j = 0; j < spell.mMeans.length; j++) {
                        String item = spell.mMeans[j];
                        if (!TextUtils.isEmpty(item)) {
                            if (j != 0) {
                                contentStr += "\n";
                            }
                            contentStr += item;
                            if (!isCiBa) {
                                String word = spell.mWords != null && j < spell.mWords.length ? spell.mWords[j] : null;
                                if (!TextUtils.isEmpty(word)) {
                                    contentStr += "\n";
                                    contentStr += "";
                                    contentStr += word;
                                }
                            }

                        }
                    }
                }

                if (!TextUtils.isEmpty(spell.mPhrase)) {
                    contentStr += "\n";
                    contentStr += "";
                    contentStr += spell.mPhrase;
                }

                if (!TextUtils.isEmpty(spell.mAntonym)) {
                    contentStr += "\n";
                    contentStr += "";
                    contentStr += spell.mAntonym;
                }

                if (!TextUtils.isEmpty(spell.mSynonym)) {
                    contentStr += "\n";
                    contentStr += "";
                    contentStr += spell.mSynonym;
                }

                if (!TextUtils.isEmpty(spell.mUsage)) {
                    contentStr += "\n";
                    contentStr += "";
                    contentStr += spell.mUsage;
                }

                if (!TextUtils.isEmpty(spell.mSentences)) {
                    contentStr += "\n";
                    contentStr += "";
                    contentStr += spell.mSentences;
                }

                TextView content = (TextView) itemView.findViewById(R.id.dict_content);
                itemView.findViewById(R.id.dict_lang).setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(contentStr)) {
                    content.setVisibility(View.GONE);
                } else {
                    content.setText(contentStr);
                }
                dictContainer.addView(itemView);
            }
        }

        /**
         * Shows the scroll area and the title set to this callback's text. The baike label's
         * visibility follows the text of the source label, and the shadows are recomputed because
         * the row may have changed width.
         */
        private void bindResult() {
            if (dictTitle != null) {
                dictTitle.setText(text);
            }
            if (dictScroll != null) {
                dictScroll.setVisibility(View.VISIBLE);
                if (null != dictTitle) {
                    dictTitle.setVisibility(View.VISIBLE);
                    if (baikeText != null) {
                        String baidu = baiduText.getText().toString();
                        if (baidu.contains(""))
                            baikeText.setVisibility(View.GONE);
                        else baikeText.setVisibility(View.VISIBLE);
                        setupScrollListeners();
                    }
                }
            }

        }

        /**
         * The credit line stays hidden while loading or when Device.getNetType() returns -1.
         * Otherwise it becomes visible after 100 ms with the plugin's credit or the default
         * string. For English text from the new plugin outside translate mode it is not tappable.
         * In every other case it gets an arrow, logs an exposure and opens the external
         * translation page on tap.
         */
        private void bindSupportBy() {
            if (translating || Device.getNetType() == -1) {
                dictText.setVisibility(View.INVISIBLE);
                return;
            }
            if (dictText.getVisibility() != View.VISIBLE) {
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        dictText.setVisibility(View.VISIBLE);
                    }
                };
                IreaderApplication.getInstance().getHandler().postDelayed(runnable, 100);
            }

            String supportBy = "";

            if (dictPlugin == null) {
                supportBy = PluginRely.getAppContext().getString(R.string.high_line_dict_by);
            } else {
                supportBy = dictPlugin.translateSupportBy();
            }

            // Keeps the shown credit in supportBy so the callback remembers which source it
            // displayed.
            setSupportBy(supportBy);
            dictText.setText(supportBy);

            if (isEnglish && fromTranslate && !translateMode) {
                dictText.setOnClickListener(null);
            } else {
                Drawable arrowRight = getResources().getDrawable(R.drawable.icon_dict_click);
                arrowRight.setBounds(0, 0, Util.dipToPixel2(12), Util.dipToPixel2(12));
                dictText.setCompoundDrawables(null, null, arrowRight, null);

                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_key = pageKey;
                eventMapData.page_name = pageName;
                eventMapData.cli_res_type = "expose";
                eventMapData.station_uid = "";
                ExposeBlock exposeBlock = new ExposeBlock();
                exposeBlock.id = "";
                exposeBlock.name = "查看百度翻译";
                exposeBlock.type = "window";
                exposeBlock.pos = "";

                exposeBlock.res = new ArrayList<>();
                BlockRes blockRes = new BlockRes();
                blockRes.id = "";
                blockRes.name = "查看百度翻译";
                blockRes.type = "translate";
                blockRes.pos = "";
                exposeBlock.res.add(blockRes);

                eventMapData.blocks = new ArrayList<>();
                eventMapData.blocks.add(exposeBlock);
                Util.showEvent(eventMapData, false);

                dictText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openDictPage();
                    }

                    private void openDictPage() {
                        String from = "";
                        String to = "";
                        if (isEnglish) {
                            from = "";
                            to = "";
                        } else {
                            from = "";
                            to = "";
                        }

                        String tempText = text;
                        try {
                            // UTF-8 is always supported, so the exception path, which keeps the
                            // raw text, does not occur in practice.
                            tempText = URLEncoder.encode(text, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String url = "" + from + "/" + to + "/" + tempText;

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("hideRightIcon", true);
                        // The page opens in the current activity with the right icon hidden,
                        // followed by a click event tagged with the page identifiers.
                        WebRouter.openUrl(PluginRely.getCurrActivity(), url, false, bundle);
                        Util.overridePendingTransition(PluginRely.getCurrActivity(),
                                R.anim.options_panel_enter, 0);

                        EventMapData eventMapData = new EventMapData();
                        eventMapData.page_type = "reading";
                        eventMapData.page_key = pageKey;
                        eventMapData.page_name = pageName;
                        eventMapData.cli_res_type = "btn";
                        eventMapData.cli_res_name = "查看百度翻译";
                        eventMapData.cli_res_pos = "window";
                        eventMapData.block_name = "划线主题弹窗";
                        eventMapData.station_uid = "";
                        Util.clickEvent(eventMapData, false);
                    }
                });
            }

        }
    }

    /**
     * Repositions the menu after the dictionary content changes. It reuses the anchor, anchorY and
     * screenHeight stored by setParams, with a 10 dp gap and 5 dp right padding. firstShow is
     * false, so growth is animated. Called before setParams, anchorY and screenHeight are still 0.
     */
    private void relayout() {
        int marginB = Util.dipToPixel(PluginRely.getAppContext(), 10);
        int menuWidth = Util.dipToPixel(PluginRely.getAppContext(), 60);
        int widthPaddingRight = Util.dipToPixel(PluginRely.getAppContext(), 5);
        positionWindow(anchorPoint, anchorY, screenHeight, position, widthPaddingRight, marginB, false);
        // 避免view未测量，等view树绘制完成后，再次重定位界面
    }

    /**
     * Waits for the next global layout so dictContainer has its real height, then computes the
     * full menu height and clamps menuLeft to keep the menu inside the window. It places the menu
     * below or above the selection, flipping if it does not fit, or centres it for the middle
     * position, never above anchorY. The window's position field is read here, not the position
     * argument.
     */
    private void positionWindow(final TwoPointF anchorPoint, final int anchorY, final int screenHeight,
                                final int position, final int widthPaddingRight, final int marginB, final boolean firstShow) {
        final ViewTreeObserver viewTreeObserver = dictContainer.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself so it runs once per call; removing it from an
                // observer that is no longer alive would throw IllegalStateException.
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }

                // 菜单栏高度加上字典内容高度
                int height = Util.dipToPixel(APP.getAppContext(), MENU_HEIGHT_DP) + dictContainer.getHeight()
                        + getDictLayoutMargin();
                menuHeight = height;

                int width = dictMidLayout.getWidth();
                if (width > 0 && getWidth() > 0) {
                    menuWidth = width;
                    // For example, a 1080 px window, a 900 px menu and 10 px padding give maxLeft
                    // = 170, so a menuLeft of 300 is moved to 170; a negative maxLeft is clamped
                    // to 0.
                    int maxLeft = getWidth() - width - widthPaddingRight;
                    if (menuLeft > maxLeft) {
                        menuLeft = Math.max(0, maxLeft);
                    }
                }

                int newPosition = WindowReadHighlight.this.position;
                int top;
                // For example, with mPoint2.y = 1500, a 20 px gap, a height of 400 and a screen of
                // 1800, the top would be 1520 and the bottom 1920, so the menu flips above: 1400 -
                // 400 - 20 = 980 when mPoint1.y = 1400.
                if (newPosition == SHOW_WINDOW_POS_BOTTOM) {
                    top = (int) anchorPoint.mPoint2.y + marginB;
                    if (top + height > screenHeight) {
                        newPosition = SHOW_WINDOW_POS_TOP;
                        top = (int) anchorPoint.mPoint1.y - height - marginB;
                    }
                } else if (newPosition == SHOW_WINDOW_POS_TOP) {
                    top = (int) anchorPoint.mPoint1.y - height - marginB;
                    if (top < anchorY) {
                        newPosition = SHOW_WINDOW_POS_BOTTOM;
                        top = (int) anchorPoint.mPoint2.y + marginB;
                    }
                } else {
                    top = (screenHeight - height) >> 1;
                }
                menuTop = Math.max(anchorY, top);

                // After a flip the animation is reloaded, so the next first show and later
                // relayouts follow the new side.
                if (newPosition != WindowReadHighlight.this.position) {
                    WindowReadHighlight.this.position = newPosition;
                    setupOpenAnimation();
                }
                showMenu(firstShow, newPosition);
            }
        });
    }

    /**
     * Stores the screen geometry, then shows the menu for the first time. The provisional top is
     * the selection's upper y plus half the menu height. If that lies off screen, the menu is
     * centred instead: with a screen of 1800 and a menu of 162, (1800 - 162) >> 1 = 819. The
     * height argument is not read.
     */
    public void setParams(int left, int top, int width, int height, TwoPointF anchorPoint, int actionBarHeight, int screenHeight, int position,
                          int widthPaddingRight, int marginB)  {
        anchorY = actionBarHeight;
        this.screenHeight = screenHeight;
        menuLeft = left;
        menuWidth = width;
        menuHeight = Util.dipToPixel(APP.getAppContext(), MENU_HEIGHT_DP);
        float y = anchorPoint.mPoint1.y + baseHeight / 2;
        if (y < 0 || y > screenHeight) {
            y = (screenHeight - menuHeight) >> 1;
        }
        menuTop = (int) y;

        this.position = position;
        positionWindow(anchorPoint, actionBarHeight, screenHeight, position, widthPaddingRight, marginB, true);
    }

    /**
     * When the menu grows after the first show, the height is animated from lastHeight to
     * menuHeight over 100 ms. For the top and middle positions the top margin moves too: from 800
     * to 462 with heights 162 to 500, the halfway frame is 331 high at 631. A resize already
     * running makes later growth wait for the next relayout. Shrinking or first showing applies
     * the size at once.
     */
    private void showMenu(boolean firstShow, final int position) {
        if (!firstShow && lastHeight < menuHeight) {
            if (resizeAnimator != null && resizeAnimator.isRunning()) {
                // lastHeight keeps its old value here, so the next relayout still sees the growth
                // and animates it.
                return;
            }
            menuView.setVisibility(View.VISIBLE);
            final float startHeight = lastHeight;
            final float endHeight = menuHeight;
            final int startTopMargin = lastTopMargin;
            final int endTopMargin = menuTop;
            resizeAnimator = ValueAnimator.ofFloat(startHeight, endHeight);
            resizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final float value = (Float) animation.getAnimatedValue();
                    float f = animation.getAnimatedFraction();

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidth, (int) value);
                    params.leftMargin = menuLeft;
                    if (position == 0 || position == 2) {
                        params.topMargin = (int) (startTopMargin + (endTopMargin - startTopMargin) * f);
                    } else {
                        params.topMargin = endTopMargin;
                    }
                    menuView.setLayoutParams(params);
                }
            });
            resizeAnimator.setDuration(DICT_ANIMATION_DURATION);
            resizeAnimator.start();
            // Recorded at once rather than at the end of the animation, so the next growth starts
            // from this target.
            lastHeight = menuHeight;
            lastTopMargin = menuTop;
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidth, menuHeight);
            params.leftMargin = menuLeft;
            params.topMargin = menuTop;
            menuView.setLayoutParams(params);
            menuView.setVisibility(View.VISIBLE);
            // Only the first show plays the open animation; later size changes happen without it.
            if (firstShow)
                menuView.startAnimation(dictOpenAnimation);
            lastHeight = menuHeight;
            lastTopMargin = menuTop;
        }
    }

    /**
     * Hit test against menuView's bounds in this window's coordinates; onTouchEvent uses it to
     * block taps on the menu during the scroll hint.
     */
    @Override
    public boolean contains(float x, float y) {
        Rect menuViewRect = new Rect(menuView.getLeft(), menuView.getTop(), menuView.getRight(), menuView.getBottom());
        return menuViewRect.contains((int) x, (int) y);

    }
}
