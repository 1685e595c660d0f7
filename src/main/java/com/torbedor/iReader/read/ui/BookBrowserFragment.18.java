package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.BookPresenter;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.IdeaListView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowIdea;

import java.math.BigDecimal;
import java.util.ArrayList;
import jc.ReaderEventListener;
import od.DeviceConfig;
import od.ListLayoutUtil;
import fa.IdeaNoteManager;
import ga.Idea;
import lb.DictPluginHelper;
import lb.DictPlugin;
import app.reader.chapter.BookContext;
import pc.ColorHelper;

public class BookBrowserFragment extends BaseFragment<BookPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener,
        JNIChapterGraphKeywordCallback {
    public JNINavigationCallback navigationCallback;
    public AbsWindow currentWindow;
    public boolean ideaWindowFromBottom;
    public BookView bookView;
    public LayoutCore layoutCore;
    public BookContext bookProvider;
    public IdeaNoteManager ideaManager;
    public BookHighLight highLight;
    public boolean interactive;
    public boolean isReady;
    public boolean isAdShown;
    public boolean isActive;
    public DictPluginHelper dictPluginHelper;
    public DictPlugin dictPlugin;
    public boolean listLoading;
    public Rect selectRect;
    public boolean isChanged;
    public String adReadStartKey = "ad_read_start";
    public int lastChapterIndex4 = -1;
    public Time currentTime = new Time();
    public int ideaDialogState = 1;

    /**
     * Shows the idea popup for a text selection (idea true) or for the current page (idea false).
     * It opens above or below rightSelPos, with an arrow pointing at the selection. For selection
     * entries, keyType picks the source: 1 for a highlight key and -3 for a group id. Any other
     * keyType loads nothing, so the method returns.
     */
    private final void showIdeaDialog(final Rect rightSelPos, final boolean idea, final int groupId, final int idea_chapIdx, final int keyType) {
        // On a patch page only handlePatchPage runs and no dialog opens.
        if (layoutCore != null && layoutCore.isPatchPageCur()) {
            handlePatchPage();
            return;
        }
        // Reset on every open.
        ideaDialogState = 1;

        int ideaCount = 0;
        ArrayList<Idea> ideaArray = null;

        // keyType 1: the group comes from the highlight stored under groupId, or -1.0 when no such
        // row exists.
        if (idea && keyType == 1) {
            BookHighLight bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(groupId);

            double group;
            if (bookHighLight == null) {
                group = -1.0;
            } else {
                group = bookHighLight.getGroupId();
            }
            ideaCount = ideaManager.getIdeaCount(idea_chapIdx, group, bookHighLight);
            ideaArray = ideaManager.getIdeaList(idea_chapIdx, group, bookHighLight);
        } else if (!idea && ideaManager != null) {
            final int chapIdx = layoutCore.getPageMinChapterIndex() + 1;
            int maxChapIdx = layoutCore.getPageMaxChapterIndex() + 1;
            float minPercent = layoutCore.getPageMinPercentInChapter();
            float maxPercent = layoutCore.getPageMaxPercentInChapter();
            maxPercent = (maxChapIdx == chapIdx ? maxPercent : 1.0f);
            // Unless the bottom info bar or idea display is on, ideaCount stays 0. The method then
            // returns below without showing anything, even though the list is still fetched.
            if (ConfigMgr.getInstance().getReadConfig().mEnableShowBottomInfobar || bookProvider.isShowIdea()) {
                ideaCount = ideaManager.getPageIdeaCount(chapIdx, minPercent, maxPercent);
            }
            ideaArray = ideaManager.getPageIdeaList(chapIdx, minPercent, maxPercent);
        } else if (idea && keyType == -3) {
            if (ideaManager.shouldSkip(idea_chapIdx, groupId) == false) {
                ideaCount = ideaManager.getIdeaCount(idea_chapIdx, groupId, null);
                ideaArray = ideaManager.getIdeaList(idea_chapIdx, groupId, null);
            }
        }

        // No dialog opens without a count, whatever ideaArray holds.
        if (ideaCount == 0) {
            return;
        }

        final ArrayList<Idea> ideaItems = ideaArray;
        // A null list counts as empty.
        final int size = (ideaArray == null ? 0 : ideaArray.size());

        final int maxListPixelHeight = bookView.getMeasuredHeight();
        // Horizontal inset on each side of the window; windowWidth takes it off both sides.
        final int documentWindowWidth = getResources().getDimensionPixelSize(R.dimen.padding_margin_15) + DeviceConfig.getEdgeInsets()[0];
        int listTopPixel = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        int windowWidth = bookView.getMeasuredWidth() - documentWindowWidth * 2;
        final int IPHOEN5_minHeight = Util.dipToPixel(getActivity(), 54);
        final int bottomHeight = Util.dipToPixel(getActivity(), 50);//底部高度
        final int titleHeight = Util.dipToPixel(getActivity(), 24);
        final boolean enableNight = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        final IdeaListView ideaListView = new IdeaListView(getActivity());
        final View footer = View.inflate(getActivity(), R.layout.dialog_idea_list_view_foot_layout, null);
        ideaListView.setId(R.id.idea_dialog_listView);
        ideaListView.setDividerHeight(0);
        ideaListView.setCacheColorHint(0);
        ideaListView.setSelector(new ColorDrawable(0x00000000));
        ideaListView.setVerticalScrollBarEnabled(false);
        ideaListView.setOverScrollMode(IdeaListView.OVER_SCROLL_NEVER);
        // The footer is added before setAdapter, because before API 19 ListView rejects footers
        // added after an adapter is set.
        ideaListView.addFooterView(footer);
        final IdeaAdapter adapter = new IdeaAdapter(ideaArray, enableNight, idea);
        ideaListView.setAdapter(adapter);

        // Without items the window falls back to the fixed 54 dp height and the WindowIdea
        // constructor that takes false.
        boolean hasWindowHeight = size > 0;

        // The footer's loading state is shown only when there are items already.
        if (size > 0) {
            showFooterLoading(ideaListView, footer);
        }


        Bitmap bmUpChoose = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_triangle_on);
        Bitmap bmDownChoose = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_triangle_down);

        // Arrow insets are fixed fractions of the up arrow's height, and integer division
        // truncates them. A 46 px arrow gives 20 px here and 6 px for unSelectBottomV.
        final int selectBottomV = (bmUpChoose.getHeight() * 10) / 23;

        final StringBuilder uniques = new StringBuilder();

        // Own private ideas are taken off ideaCount, so they never count toward the "all ideas"
        // entry. Own public ideas have their unique ids gathered into a comma list for
        // initListLoading. Other users' ideas change neither.
        for (int i = 0; i < size; i++) {
            Idea item = ideaArray.get(i);
            if (!item.isOrthersIdea()) {
                if (item.isPrivate()) {
                    ideaCount--;
                } else {
                    uniques.append(item.getUnique());
                    uniques.append(",");
                }
            }
        }

        // Drops the trailing comma, so "a,b," becomes "a,b". An empty builder is left empty.
        if (uniques.length() > 0) {
            uniques.deleteCharAt(uniques.length() - 1);
        }

        final int popWindowHeight;
        if (hasWindowHeight == false) {
            popWindowHeight = IPHOEN5_minHeight;
        } else {
            popWindowHeight = ListLayoutUtil.measureListHeight(ideaListView, adapter, 3, windowWidth);
        }
        final int unSelectBottomV = (bmUpChoose.getHeight() * 3) / 23;
        // Full height the window needs when it is placed above the selection.
        final int canUsePixel = popWindowHeight + listTopPixel + bmDownChoose.getHeight() + unSelectBottomV + bottomHeight;
        int selectTopDrawableWidth = bmDownChoose.getWidth();
        final int selectTopDrawableHeight = (bmUpChoose.getHeight());
        final int unSelectTopDrawableHeight = bmDownChoose.getHeight();

        TextView textIdea = new TextView(getActivity());
        textIdea.setGravity(Gravity.CENTER);
        textIdea.setTextSize(13.5f);

        textIdea.setTextColor(enableNight ? APP.getResources().getColor(R.color.color_dark_text_primary) : APP.getResources().getColor(R.color.color_common_text_primary));
        final RelativeLayout parentRelativeLayout = new RelativeLayout(getActivity());
        final TextView titleView = textIdea;
        final RelativeLayout childLayout = new RelativeLayout(getActivity());

        childLayout.setId(R.id.idea_dialog_bg_context_view);
        ImageView imageView = new ImageView(getActivity());
        imageView.setId(R.id.idea_dialog_arrow_icon);
        RelativeLayout.LayoutParams arrowParams;
        int curY, screenHeight;
        final boolean isTop;
        float pivotY;

        RelativeLayout buttomLayout = new RelativeLayout(getActivity());
        final int dot_bottom_size_height = 1;
        View topEpd = new View(getActivity());
        topEpd.setBackgroundColor(getResources().getColor(R.color.color_common_text_tertiary));
        RelativeLayout.LayoutParams eplayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dot_bottom_size_height);
        buttomLayout.addView(topEpd, eplayoutParams);


        final TextView textClickTextView = new TextView(getActivity());

        textClickTextView.setTextSize(14);
        textClickTextView.setSingleLine();
        textClickTextView.setGravity(Gravity.CENTER_VERTICAL);
        String clickText = getResources().getString(R.string.idea_list_bottom_tip);
        textClickTextView.setText(clickText);
        textClickTextView.setTextColor(APP.getResources().getColor(enableNight ? (R.color.bookshelf_idea_night_click_color) : R.color.color_common_text_tertiary));
        RelativeLayout.LayoutParams textClickParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, bottomHeight);
        textClickParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textClickParams.leftMargin = Util.dipToPixel(getActivity(), 12);
        textClickParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        int leftRightImageSizeDp = Util.dipToPixel(getContext(), 20);
        Drawable dot = getResources().getDrawable(R.drawable.icon_idea_bottom_write);
        dot.setBounds(0, 0, leftRightImageSizeDp, leftRightImageSizeDp);
        textClickTextView.setCompoundDrawablePadding(Util.dipToPixel(getContext(), 5));
        textClickTextView.setCompoundDrawables(dot, null, null, null);
        buttomLayout.addView(textClickTextView, textClickParams);
        textClickTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the bottom tip hands the captured list and flags to loadChapterItems.
                BookBrowserFragment.loadChapterItems(BookBrowserFragment.this, ideaItems, idea, clickText, groupId, keyType);

            }
        });

        // The "all ideas" entry appears only for selection entries that still have a count after
        // private ideas are removed.
        if (ideaCount > 0 && idea) {
            //如果有右侧入口显示查看全部,将入口设置在底部居右
            LinearLayout allIdeaBack = new LinearLayout(getActivity());
            allIdeaBack.setPadding(Util.dipToPixel2(getActivity(), 15), 0, Util.dipToPixel2(getActivity(), 15), 0);
            allIdeaBack.setId(R.id.idea_dialog_bottom_all_idea);
            allIdeaBack.setGravity(Gravity.CENTER);
            ImageView imageViewAllIdea = new ImageView(getActivity());
            imageViewAllIdea.setImageResource(R.drawable.icon_for_all_idea);
            imageViewAllIdea.setPadding(0, Util.dipToPixel2(getActivity(), 1), 0, 0);
            allIdeaBack.addView(imageViewAllIdea);
            TextView textAllIdea = new TextView(getActivity());
            textAllIdea.setTextSize(14);
            textAllIdea.setSingleLine();
            textAllIdea.setGravity(Gravity.CENTER_VERTICAL);
            textAllIdea.setPadding(Util.dipToPixel(getActivity(), 6), 0, 0, 0);
            textAllIdea.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
            // Up to 15 ideas show a generic label; above that, the formatted count is shown.
            if (ideaCount <= 15) {
                // 想法数量不超过15显示查看全部想法
                textAllIdea.setText(getResources().getString(R.string.idea_list_bottom_all_text));
            } else {
                // 想法数量多于15显示想法数量
                textAllIdea.setText(String.format(getResources().getString(R.string.idea_list_bottom_text), Util.getFormatNum(ideaCount)));
            }
            allIdeaBack.addView(textAllIdea);
            RelativeLayout.LayoutParams layoutParamsAddIdea = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, bottomHeight);
            layoutParamsAddIdea.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttomLayout.addView(allIdeaBack, layoutParamsAddIdea);
            allIdeaBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignores repeated taps in quick succession.
                    if (Util.inQuickClick()) {
                        return;
                    }
                    // The note-list key comes from the highlight's group while that highlight row
                    // still exists, otherwise from the first idea's group. For keyType -3 it is
                    // groupId itself. BigDecimal keeps a whole double free of a decimal part: new
                    // BigDecimal(12.0) prints "12", where String.valueOf(12.0) would print "12.0".
                    String noteKey = "";
                    if (idea) {
                        // 有想法进入
                        if (keyType == 1) {
                            BookHighLight bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(groupId);
                            if (bookHighLight != null) {
                                noteKey = String.valueOf(new BigDecimal(bookHighLight.getGroupId()));
                            } else {
                                if (ideaItems != null && ideaItems.size() > 0) {
                                    noteKey = String.valueOf(new BigDecimal(ideaItems.get(0).getGroupId()));
                                }
                            }
                        } else {
                            if (keyType == -3) {
                                noteKey = String.valueOf(new BigDecimal(groupId));
                            }
                        }
                    } else {
                        noteKey = "";
                    }
                    // With an empty key no page opens, but the dialog is still dismissed and the
                    // click event is still sent.
                    if (!TextUtils.isEmpty(noteKey)) {
                        Intent intent = new Intent(getActivity(), ActivityOnline.class);
                        intent.putExtra("url", URL.appendURLParam(
                                String.format(URL.URL_IDEA_NOTE_LIST, bookProvider.getBookItem().mBookID,
                                        idea_chapIdx, noteKey)));
                        startActivityForResult(intent, 4099);
                        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                    }
                    // Same window id as in mControl.show below. The dialog is dismissed whether or
                    // not a page was opened.
                    mControl.dissmiss(900000002);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("page_type", "reading");
                    map.put("page_name", "书籍阅读页");
                    map.put("page_key", bookProvider.getBookItem().mBookID + "");
                    map.put("cli_res_type", "total_note");
                    map.put("cli_res_name", "全部想法");
                    map.put("block_name", "想法弹窗");
                    map.put("block_type", "window");
                    BEvent.clickEvent(map, true, null);
                }
            });
            View dot_left_size_dot = new View(getActivity());
            dot_left_size_dot.setBackgroundColor(ColorHelper.withAlpha(getResources().getColor(R.color.colorPrimaryDark), 0.15f));
            // Divider width is 1 dp but never more than 2 px; at 3 px per dp it is still 2 px.
            RelativeLayout.LayoutParams mRelativeLayoutDotParams = new RelativeLayout.LayoutParams(Math.min(2, Util.dipToPixel(getActivity(), 1)), RelativeLayout.LayoutParams.MATCH_PARENT);
            mRelativeLayoutDotParams.topMargin = mRelativeLayoutDotParams.bottomMargin = Util.dipToPixel(getActivity(), 8);
            mRelativeLayoutDotParams.addRule(RelativeLayout.LEFT_OF, allIdeaBack.getId());
            buttomLayout.addView(dot_left_size_dot, mRelativeLayoutDotParams);
        }
        // Compares the room above the selection with the room below; listTopPixel is taken off
        // both sides. With more room below, the window opens under the selection with its arrow on
        // top. Otherwise it opens above the selection with the arrow at the bottom.
        if (rightSelPos.top - listTopPixel < maxListPixelHeight - rightSelPos.bottom - listTopPixel) { // 上
            curY = rightSelPos.bottom;
            screenHeight = maxListPixelHeight - rightSelPos.bottom - listTopPixel;
            int heightPixel = listTopPixel + selectTopDrawableHeight + popWindowHeight + selectBottomV + bottomHeight;
            // Capped by the room below, so the list shrinks instead of running past the view.
            screenHeight = Math.min(heightPixel, screenHeight);
            selectTopDrawableWidth = (bmUpChoose.getWidth());

            int minMargin = Util.dipToPixel(getActivity(), 4);
            // Centres the arrow on the selection, measured from the window's left edge. It is then
            // clamped to [4dp, windowWidth - arrow width - 4dp]. Example: a selection from 100 to
            // 300, a 30 px arrow and documentWindowWidth 60 give 200 - 15 - 60 = 125.
            int leftMargin = Math.max(minMargin, (rightSelPos.left + (rightSelPos.right - rightSelPos.left) / 2) - selectTopDrawableWidth / 2 - documentWindowWidth);
            leftMargin = Math.min(leftMargin, windowWidth - selectTopDrawableWidth - Util.dipToPixel(getActivity(), 4));

            if (enableNight) {
                imageView.setImageResource(R.drawable.idea_triangle_night_on);
            } else {
                imageView.setImageResource(R.drawable.idea_triangle_on);
            }

            arrowParams = new RelativeLayout.LayoutParams(
                    bmUpChoose.getWidth(), bmUpChoose.getHeight());
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            arrowParams.leftMargin = leftMargin;

            arrowParams.topMargin = 0;
            childLayout.addView(imageView, arrowParams);

            // List area height inside the window. The arrow and selectBottomV are taken off again
            // for the list itself.
            int showListHeight = screenHeight - listTopPixel - bottomHeight;

            RelativeLayout.LayoutParams ideaListParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, showListHeight - selectBottomV - bmUpChoose.getHeight());
            ideaListParams.setMargins(0, 0 + bmUpChoose.getHeight(), 0, 0);

            childLayout.addView(ideaListView, ideaListParams);

            RelativeLayout relativeLayout = new RelativeLayout(getActivity());
            relativeLayout.setId(R.id.idea_dialog_bottom_click_layout_up);
            RelativeLayout.LayoutParams relativeListLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, bottomHeight);
            relativeListLayout.leftMargin = Util.dipToPixel(getActivity(), 3);
            relativeListLayout.rightMargin = Util.dipToPixel(getActivity(), 3);
            relativeListLayout.bottomMargin = selectBottomV + 0;
            relativeListLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            relativeLayout.addView(buttomLayout, relativeListLayout);


            int bottomParentHeightPixel = getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, bottomParentHeightPixel + bottomHeight + 0);
            // This top margin puts the bar flush with the bottom of childLayout, whose height is
            // screenHeight - listTopPixel.
            relativeLayoutParams.topMargin = screenHeight - bottomHeight - bottomParentHeightPixel - listTopPixel + 0;

            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            childLayout.addView(relativeLayout, relativeLayoutParams);

            View lineView = new View(getActivity());
            lineView.setBackgroundResource(enableNight ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            RelativeLayout.LayoutParams topVLayoutParams = new RelativeLayout.LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
            topVLayoutParams.topMargin = bmUpChoose.getHeight() + 0 + 0;
            int contentpadding = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            topVLayoutParams.leftMargin = contentpadding;
            topVLayoutParams.rightMargin = contentpadding;
            childLayout.addView(lineView, topVLayoutParams);

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, titleHeight);
            // Centres the title in the list area below the up arrow.
            titleParams.topMargin = bmUpChoose.getHeight() / 2 + (showListHeight - 0) / 2 - titleParams.height / 2;
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            childLayout.addView(titleView, titleParams);
            childLayout.setBackgroundResource(enableNight ? R.drawable.idea_content_night_on : R.drawable.idea_content_on);
            RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight - listTopPixel + 0);
            listParams.bottomMargin = listTopPixel;
            parentRelativeLayout.addView(childLayout, listParams);
            // With no items the bottom bar gets its own background.
            if (size == 0) {
                buttomLayout.setBackgroundResource(enableNight ? R.drawable.shape_bookshelf_idealist_bottom_bg_night : R.drawable.shape_bookshelf_idealist_bottom_bg);
            }
            isTop = true;
            pivotY = 0.0f;
        } else { // 下
            // Above the selection: take the room above, capped by the needed height. curY is set
            // so the window's bottom meets the selection's top.
            screenHeight = rightSelPos.top - listTopPixel;


            int heightPixel = canUsePixel;
            screenHeight = Math.min(heightPixel, screenHeight);
            curY = rightSelPos.top - screenHeight;


            RelativeLayout relativeLayout = new RelativeLayout(getActivity());
            relativeLayout.setId(R.id.idea_dialog_out_list_control);

            RelativeLayout.LayoutParams relativeListLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight - listTopPixel - bottomHeight - unSelectTopDrawableHeight + 0);
            relativeListLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeListLayout.topMargin = 0 + unSelectBottomV;
            relativeLayout.addView(ideaListView, relativeListLayout);

            childLayout.addView(relativeLayout, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight - listTopPixel - bottomHeight - unSelectTopDrawableHeight));


            relativeLayout = new RelativeLayout(getActivity());
            relativeLayout.setId(R.id.idea_dialog_bottom_click_layout_down);
            RelativeLayout.LayoutParams relativeListLayout2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, bottomHeight);
            relativeListLayout2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeListLayout2.bottomMargin = unSelectTopDrawableHeight - 0;
            relativeListLayout2.leftMargin = Util.dipToPixel(getActivity(), 3);
            relativeListLayout2.rightMargin = (enableNight ? (Util.dipToPixel(getActivity(), 3)) : Util.dipToPixel(getActivity(), 3)) - 0;
            relativeLayout.addView(buttomLayout, relativeListLayout2);


            imageView.setImageResource(enableNight ? (R.drawable.idea_triangle_night_down) : R.drawable.idea_triangle_down);

            arrowParams = new RelativeLayout.LayoutParams(
                    bmDownChoose.getWidth(), bmDownChoose.getHeight());
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int minMargin = Util.dipToPixel(getActivity(), 4);
            // Same centring and clamp as the lower placement, but using the width kept in
            // selectTopDrawableWidth, which is the down arrow's width.
            int leftMarein = (rightSelPos.left + (rightSelPos.right - rightSelPos.left) / 2) - selectTopDrawableWidth / 2 - documentWindowWidth;

            leftMarein = Math.min(Math.max(minMargin, leftMarein), windowWidth - selectTopDrawableWidth - Util.dipToPixel(getActivity(), 4));

            arrowParams.leftMargin = leftMarein;
            relativeLayout.addView(imageView, arrowParams);

            RelativeLayout.LayoutParams rl_bottom_down = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) + bottomHeight + bmDownChoose.getHeight() + 0);
            // Same rule as the lower placement: the bar block ends flush with the bottom of
            // childLayout.
            rl_bottom_down.topMargin = screenHeight - rl_bottom_down.height - listTopPixel;
            rl_bottom_down.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            childLayout.addView(relativeLayout, rl_bottom_down);

            View lineView = new View(getActivity());
            lineView.setBackgroundResource(enableNight ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            RelativeLayout.LayoutParams topVLayoutParams = new RelativeLayout.LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
            topVLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.idea_dialog_listView);
            topVLayoutParams.topMargin = unSelectBottomV;
            int contentpadding = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            topVLayoutParams.leftMargin = contentpadding;
            topVLayoutParams.rightMargin = contentpadding;
            childLayout.addView(lineView, topVLayoutParams);


            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, titleHeight);
            // Centres the title in the list area above the bottom bar and down arrow.
            titleParams.topMargin = (screenHeight - listTopPixel - bottomHeight - unSelectTopDrawableHeight) / 2 - titleParams.height / 2 + 0;
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            childLayout.addView(titleView, titleParams);
            childLayout.setBackgroundResource(enableNight ? R.drawable.idea_content_night_down : R.drawable.idea_content_down);
            RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight - listTopPixel);
            listParams.topMargin = listTopPixel;
            parentRelativeLayout.addView(childLayout, listParams);

            isTop = false;
            pivotY = 1.0f;
        }

        // Tapping the title retries loading. Page turn mode is set to 1 and the title is disabled.
        // The loading text appears only while the list is still empty.
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BookBrowserFragment.setPageTurnMode(BookBrowserFragment.this, 1);
                titleView.setEnabled(false);
                if (ideaListView.getAdapter().getCount() > 0) {
                    titleView.setText("");
                } else {
                    titleView.setText(getResources().getString(R.string.idea_loading_tip));
                }
                initListLoading(ideaListView, titleView, idea, groupId, idea_chapIdx, keyType, uniques.toString(), isTop, footer);
            }
        });
        // The first load starts at once with the title disabled. With no items, the title shows
        // the loading tip.
        titleView.setEnabled(false);
        if (size == 0) {
            titleView.setText(getResources().getString(R.string.idea_loading_tip));
        }
        initListLoading(ideaListView, titleView, idea, groupId, idea_chapIdx, keyType, uniques.toString(), isTop, footer);

        WindowIdea ideaWindow;
        if (hasWindowHeight == false) {
            ideaWindow = new WindowIdea(getActivity().getApplicationContext(), documentWindowWidth, curY, windowWidth, screenHeight, false);
        } else {
            ideaWindow = new WindowIdea(getActivity().getApplicationContext(), documentWindowWidth, curY, windowWidth, screenHeight);
        }
        currentWindow = ideaWindow;
        // Page-level dialogs (idea false) count as opened from the bottom; the same flag is passed
        // to onWindowClosed.
        ideaWindowFromBottom = !idea;
        ideaWindow.noPaddingTop = true;
        // Pivot x is the arrow's centre as a fraction of the window width, for example (125 + 15)
        // / 600, about 0.23. Pivot y is 0 when the window opens below the selection and 1 when it
        // opens above.
        ideaWindow.setWindowPivotY(pivotY, (arrowParams.leftMargin + selectTopDrawableWidth / 2) * 1.0f / windowWidth);
        ideaWindow.setBodyView(parentRelativeLayout);

        ideaWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int status) {
            }

            // Notifies the idea manager with the same flag, then clears the dialog window and the
            // switching flag.
            @Override
            public void onClosed(int status) {
                if (BookBrowserFragment.getIdeaManager(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getIdeaManager(BookBrowserFragment.this).onWindowClosed(!idea);
                }
                BookBrowserFragment.setDialogWindow(BookBrowserFragment.this, null);
                BookBrowserFragment.setSwitchingBook(BookBrowserFragment.this, false);
            }
        });
        mControl.show(900000002, ideaWindow);


        ideaListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page only outside night mode. The last visible row must be within
                // 3 of the total and the footer's root view must be visible. Example: first 10, 5
                // visible, total 18 gives 15 >= 15, which triggers a load.
                if (!BookBrowserFragment.isNightModeOn(BookBrowserFragment.this)) {
                    int scrolledItem = firstVisibleItem + visibleItemCount;
                    if (scrolledItem >= (totalItemCount - 3)) {
                        if (ideaListView.getFooterViewsCount() > 0) {
                            View view2 = footer.findViewById(R.id.root_view);
                            if (view2.getVisibility() == View.VISIBLE) {
                                // 滚动到列表末尾附近时加载下一页
                                initListLoading(ideaListView, titleView, idea, groupId, idea_chapIdx, keyType, uniques.toString(), isTop, footer);
                            }
                        }
                    }
                }
            }
        });
        // Analytics: note_type "bottom" marks the page-level entry and "number" the selection
        // entry, each with its own event name.
        if (!idea) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("page_key", bookProvider.getBookItem().mBookID + "");
            map.put("cli_res_type", "entre_note");
            map.put("cli_res_name", "想法入口");
            map.put("note_type", "bottom");
            BEvent.clickEvent(map, true, null);
            BEvent.event("visitCtt_b");
        } else {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("page_key", bookProvider.getBookItem().mBookID + "");
            map.put("cli_res_type", "entre_note");
            map.put("cli_res_name", "想法入口");
            map.put("note_type", "number");
            BEvent.clickEvent(map, true, null);
            BEvent.event("visitCtt_d");
        }
    }
}
