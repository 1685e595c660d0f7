package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import browser.BookPresenter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;

import java.util.HashMap;
import java.util.Map;

import reading.ReaderEventListener;
import reading.CatalogLoader;
import reading.BookmarkPresenter;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    public static final long AUTO_SCROLL_INTERVAL = 90 * 1000;

    public static final String DICT_FILE_NAME = "dict.utf8.xdb";

    public View contentView;
    public BookView bookView;
    public String adReadStartKey = "ad_read_start";
    public String startPosition;

    public Rect visibleRect;

    /**
     * Static, so it is shared by every instance of this fragment.
     */
    public static boolean isVisibleFlag;

    public GestureDetector gestureDetector;
    public int touchSlop;
    public boolean isAutoFlip;

    public app.reader.chapter.BookContext bookProvider;

    public LayoutCore layoutCore;
    public tts.TtsController ttsController;

    public Searcher searcher;
    public JNINavigationCallback navigationCallback;
    public ConfigChanger configChanger;

    public BroadcastReceiver broadcastReceiver;

    /**
     * Static and shared across instances. It starts at -1.
     */
    public static long lastAdShownTime = -1;
    public int lastChapterIndex4 = -1;

    public boolean autoScroll = false;
    public Time time = new Time();
    public MotionEvent downEvent2 = null;
    public MotionEvent lastMotionEvent = null;

    public int pageIndex;
    public int currentChapter = -1;
    public boolean firstLayout = true;

    public LayoutInflater inflater;

    public boolean isChapterTailPending = false;
    public catalog.ReaderDelegate bottomBar;
    public CommonWindow commonWindow;

    public boolean isAdShown;
    public boolean isAdShowing;
    public boolean hasStarted;

    // 听书 tts
    public BookBrowserAudioLayout audioLayout;

    public boolean isTtsActive;
    public boolean aiReading;

    /**
     * 反查字典
     */
    public dict.DictPlugin2 dictPlugin;
    public dict.DictPlugin dictPlugin2;

    public long highLightId;
    public String bookId2;
    public boolean hasRelation;
    public CatalogLoader pageListener;
    public idea.IdeaNoteManager ideaManager;
    public BookmarkPresenter bookmarkPresenter;
    public float pageScale;
    public ArrayMap<String, RectF> highlightRects = new ArrayMap<String, RectF>();


    private void initTouchListener() {
        gestureDetector = new BookGestureDetector(new BookGestureListener());
        if (null == bookProvider || bookView == null)
            return;
        bookView.setLongClickable(true);
        bookView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ttsController.onUserTouch();
                // Masking strips the pointer index bits, so a second finger's ACTION_POINTER_DOWN
                // compares equal no matter which pointer index it arrived on.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_DOWN && getReadWidget(BookBrowserFragment.this) != null) {
                    getReadWidget(BookBrowserFragment.this).closeMenu();
                }
                /** 双指触摸到手势的转换 Begin **/

                int count = event.getPointerCount();
                if (count > 1) { // 2个手指触摸

                    if (categoryMark(BookBrowserFragment.this) != null && (categoryMark(BookBrowserFragment.this).isActive() || categoryMark(BookBrowserFragment.this).isMoving())) {
                        // A pending POINTER_DOWN copy is delivered before the current event, then
                        // recycled and cleared. Without this, the mark would see MOVE events with
                        // no preceding down.
                        if (getMarkTouchEvent(BookBrowserFragment.this) != null) {
                            categoryMark(BookBrowserFragment.this).dispatchTouch(view, getMarkTouchEvent(BookBrowserFragment.this));
                            getMarkTouchEvent(BookBrowserFragment.this).recycle();
                            setMarkTouchEvent(BookBrowserFragment.this, null);
                        }
                        boolean viewOperation = categoryMark(BookBrowserFragment.this).dispatchTouch(view, event);
                        // The moving state is cleared on any action that ends or restarts a
                        // pointer sequence. Otherwise later two-finger touches would keep being
                        // routed here.
                        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                            categoryMark(BookBrowserFragment.this).setMoving(false);
                        }
                        return viewOperation;
                    }

                    // The gallery gets two-finger events only when the mark branch above did not
                    // claim them.
                    if (categoryGallery(BookBrowserFragment.this) != null && categoryGallery(BookBrowserFragment.this).getTouchDetector() != null) {
                        if (downEvent2 != null) {
                            categoryGallery(BookBrowserFragment.this).getTouchDetector().onTouchEvent(downEvent2);
                            downEvent2.recycle();
                            downEvent2 = null;
                        }
                        return categoryGallery(BookBrowserFragment.this).getTouchDetector().onTouchEvent(event);
                    }

                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        int size = count;
                        // Only exactly two pointers start a two-finger press. A third finger going
                        // down falls through to the normal handling.
                        if (size == 2) {
                            int touchX = (int) event.getX(0);
                            int touchY = (int) event.getY(0);
                            int touchX2 = (int) event.getX(1);
                            int touchY2 = (int) event.getY(1);
                            if (layoutCore.onTwoFingerPress(touchX, touchY, touchX2, touchY2)) {
                                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                                    // This mutates the live event into CANCEL so the gesture
                                    // detector drops the single-finger gesture already in
                                    // progress. The copies below are taken from this mutated
                                    // event, so their action has to be set back to POINTER_DOWN.
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                    getGestureDetector(BookBrowserFragment.this).onTouchEvent(event);
                                }
                                // Two copies are made, one for the mark path and one for the
                                // gallery path. Whichever handler claims the next two-finger event
                                // replays its copy before the live event.
                                setMarkTouchEvent(BookBrowserFragment.this, MotionEvent.obtain(event));
                                getMarkTouchEvent(BookBrowserFragment.this).setAction(MotionEvent.ACTION_POINTER_DOWN);
                                downEvent2 = MotionEvent.obtain(event);
                                downEvent2.setAction(MotionEvent.ACTION_POINTER_DOWN);
                                return true;
                            }
                        }
                    }
                }
                /** 双指触摸到手势的转换 End **/

                /** 一指触摸手势并传递全局事件 Begin **/
                if (count == 1) {
                    // && binds tighter than ||, so this reads as gallery != null && ((action is
                    // not DOWN && pendant shown) || touch inside gallery). A DOWN outside the
                    // gallery never enters, even while the pendant is shown.
                    if (categoryGallery(BookBrowserFragment.this) != null && (event.getAction() != MotionEvent.ACTION_DOWN && isPendantShown(BookBrowserFragment.this) || categoryGallery(BookBrowserFragment.this).isTouchInside(event))) {
                        // The saved single-finger DOWN is replayed first, so the gallery sees the
                        // gesture from its start when it takes over mid-gesture. The copy is
                        // recycled and cleared so it is replayed only once.
                        if (getLastMotionEvent(BookBrowserFragment.this) != null) {
                            categoryGallery(BookBrowserFragment.this).handleTouch(getLastMotionEvent(BookBrowserFragment.this));
                            getLastMotionEvent(BookBrowserFragment.this).recycle();
                            setLastMotionEvent(BookBrowserFragment.this, null);
                        }
                        if (categoryGallery(BookBrowserFragment.this).handleTouch(event)) {
                            // The flag stays true while the gallery gesture continues and turns
                            // false once it ends with CANCEL, UP or OUTSIDE.
                            setNightModeSet(BookBrowserFragment.this, event.getAction() != MotionEvent.ACTION_CANCEL && event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_OUTSIDE);
                            return true;
                        }
                    } else {
                        setNightModeSet(BookBrowserFragment.this, false);
                    }
                    if (action == MotionEvent.ACTION_DOWN && count == 1) {
                        setLastMotionEvent(BookBrowserFragment.this, MotionEvent.obtain(event));
                        getLastMotionEvent(BookBrowserFragment.this).setAction(MotionEvent.ACTION_DOWN);
                    }
                    /** 一指触摸手势并传递全局事件 End **/
                }
                // Touches go to the gesture detector only while not blocked. Returning false
                // leaves the event unconsumed by this listener.
                if (isTouchBlocked(BookBrowserFragment.this) == false) {
                    return getGestureDetector(BookBrowserFragment.this).onTouchEvent(event);
                }
                return false;
            }
        });
    }

    private boolean isRelationPromptAllowed() {
        if (aiReading) {
            // Counters are stored per book id and default to 0 when absent. The prompt is allowed
            // only while every relevant counter is below 2. For example, bookRelation_tts = 1 and
            // bookRelation_AI = 2 gives false. The modes are checked in order: aiReading, then
            // isTtsActive, then hasRelation.
            return !(storage.SPHelper.getInstance().getInt("bookRelation_tts" + bookId2, 0) >= 2 || storage.SPHelper.getInstance().getInt("bookRelation_AI" + bookId2, 0) >= 2);
        } else if (isTtsActive) {
            return !(storage.SPHelper.getInstance().getInt("bookRelation_tts" + bookId2, 0) >= 2 || storage.SPHelper.getInstance().getInt("bookRelation_player" + bookId2, 0) >= 2);
        } else if (hasRelation) {
            return !(storage.SPHelper.getInstance().getInt("bookRelation" + bookId2, 0) >= 2);
        } else {
            // With no mode and no relation, the prompt is never allowed.
            return false;
        }
    }

    private void showBookReport() {
        final String bookName = getBookName();
        final String chapterName = getCurrentChapterName();
        final String paraOriginText = layoutCore.getPageContent();
        Map<String, String> params = new HashMap<String, String>();
        params.put("bid", getBookId());
        params.put("bname", bookName);
        params.put("btype", "1");
        params.put("cid", String.valueOf(getCurrentChapterId()));
        params.put("cname", chapterName);
        params.put("content", paraOriginText);
        Bundle bundle = new Bundle();
        bundle.putString("url", URL.appendURLParam(URL.URL_BOOK_REPORT));
        // Parameters are serialized in sorted key order, so the post body is the same for the same
        // values regardless of map iteration order.
        bundle.putString("postData", Util.getSortedParamStr(params));
        bundle.putBoolean("newActivity", true);

        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = getBookName();
        data.page_key = getBookId();
        data.cli_res_type = "report";
        data.cli_res_name = "举报";
        data.block_id = "window";
        data.block_pos = "查看更多弹窗";
        Util.clickEvent(data);
        router.ActivityRouter.startWebPage(true, getActivity(), URL.URL_BOOK_REPORT, bundle, -1, true);
    }

    private boolean isNoWindowShowing() {
        // True only when none of these four window ids is showing and no guide is on screen.
        return !mControl.isShowing(900000001) &&
                !mControl.isShowing(900000000) &&
                !mControl.isShowing(800000000) &&
                !mControl.isShowing(900000004) &&
                !guide.GuideHelper.isShowing();
    }

    /**
     * These static setters return the value they store, so an assignment can be used inside an
     * expression.
     */
    public static boolean setAdShown(BookBrowserFragment fragment, boolean value) {
        fragment.isAdShown = value;
        return value;
    }

    public static long setHighLightId(BookBrowserFragment fragment, long id) {
        fragment.highLightId = id;
        return id;
    }

    public static BookBrowserAudioLayout getAudioLayout(BookBrowserFragment fragment) {
        return fragment.audioLayout;
    }

    public static MotionEvent setLastMotionEvent(BookBrowserFragment browserFragment, MotionEvent event) {
        browserFragment.lastMotionEvent = event;
        return event;
    }

    public static void performRefreshReadStatus(BookBrowserFragment fragment) {
        fragment.refreshReadStatus();
    }

    private Bundle buildBookDetailBundle(int oldChapIndex, int oldCatalogIndex, int pageIndex, int pageCount, boolean isLastPage, boolean isChapterEnd) {

        // Returns null whenever the book is not ready or the activity is gone or finishing, so
        // every caller must handle a null bundle.
        if (startPosition == null || layoutCore == null || !layoutCore.isBookOpened() || getActivity() == null || getActivity().isFinishing()) {
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("catalog_index", oldCatalogIndex);
        bundle.putInt("chapter_index", oldChapIndex);
        if (layoutCore != null) {
            bundle.putInt("catalog_first_chapter_num", layoutCore.getChapterCountByCatalogIndexThreadSafety(-1));
            bundle.putBoolean("is_catalog_tail", layoutCore.isCatalogTailThreadSafety(oldCatalogIndex, oldChapIndex));
            bundle.putBoolean("is_catalog_first", layoutCore.isCatalogFirstThreadSafety(oldCatalogIndex, oldChapIndex));
            bundle.putInt("is_chapter_sub_index", layoutCore.getChapterSubIndexThreadSafety(oldCatalogIndex, oldChapIndex));
        }
        bundle.putInt("page_index", pageIndex);
        bundle.putBoolean("is_chapter_last_page", isLastPage);
        bundle.putBoolean("is_next_flip", isChapterEnd);
        bundle.putInt("page_count", pageCount);
        bundle.putString("book_detail_data", startPosition);
        if (bookView != null) {
            bundle.putInt("book_measure_width", bookView.getMeasuredWidth());
            bundle.putInt("book_measure_height", bookView.getMeasuredHeight());
            bundle.putBoolean("book_enable_show_system_bar", ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
            // The edge width is added only in real-book mode and only when configChanger exists.
            // Otherwise the key is absent from the bundle.
            if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && configChanger != null) {
                bundle.putInt("book_edge_width", configChanger.getBookSideWidth());
            }
        }

        bundle.putBoolean("isPatch", true);
        // 自动阅读状态
        bundle.putBoolean("is_auto_scrolling", layoutCore.mIsAutoScrolling);
        bundle.putInt("book_effect_mode", ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
        bundle.putInt("screen_duration", ConfigMgr.getInstance().getReadConfig().mScreenDirection);
        bundle.putBoolean("is_playing_tts", ttsController != null && ttsController.isPlaying());
        bundle.putBoolean("is_vlayout", isVerticalLayout());
        return bundle;
    }

    private void initDictPlugin() {
        // dictPlugin is always created. dictPlugin2 is created only when the first dictionary is
        // not installed, so it stays null otherwise.
        dictPlugin = ((dict.DictPlugin2) PluginFactory.createPlugin("plugin_dict2"));

        if (isDictInstalled()) {
            dictPlugin.loadDict();
        } else {
            dictPlugin2 = ((dict.DictPlugin) PluginFactory.createPlugin("plugin_dict"));

            if (isPluginDictInstalled()) {
                DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
                // The path is the plugin directory joined directly to the file name with no
                // separator added here.
                core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + DICT_FILE_NAME);
            }
        }
    }

    private boolean isFreeFlipAvailable() {
        // The order matters: the null and opened checks must short-circuit before the other
        // layoutCore calls. Free mode is checked before asking the ad helper.
        return layoutCore != null && layoutCore.isBookOpened() && !layoutCore.mIsAutoScrolling && !layoutCore.isHtmlFeePageCur() && hasOpenedChapter() && (FreeControl.getInstance().isCurrentFreeMode() || ad.AdHelper.getInstance().canFreeFlip(ttsController, layoutCore, hasOpenedChapter()));
    }

    /**
     * 展示目录/书签/笔记界面
     */
    private void showCatalogWindow(boolean isShowPrevious) {
        /**
         * 仅仅第一次走此逻辑
         */
        if (bottomBar == null) {
            // The delegate is built once and reused. The listeners below are set again on every
            // call, replacing the previous ones.
            bottomBar = new catalog.ReaderDelegate(getActivity());
            bottomBar.setIdeaManager(ideaManager);
        }
        bottomBar.setWindowStatusListener(new ListenerWindowStatus() {
            @Override
            public void onOpened(int windowType) {

            }

            @Override
            public void onClosed(int windowType) {
                // The insert view is released and cleared on every close, so the next show starts
                // without it.
                getInsertAdView(BookBrowserFragment.this).release();
                setInsertAdView(BookBrowserFragment.this, null);
                if (isDrmDone(BookBrowserFragment.this)) {
                    // "0" is sent when no book is loaded.
                    String bookId = "0";
                    if (bookProvider != null && bookProvider.getBook() != null) {
                        bookId = bookProvider.getBook().mBookID + "";
                    }
                    download.QrDownloadManager.getInstance().refresh(bookId, null);
                } else {
                    sync.SyncManager.getInstance().refresh(null);
                }
            }
        });

        bottomBar.setItemListener(new catalog.CatalogItemListener() {

            @Override
            public void onItemLongClick(Object bean, Object dataSetType, int position) {
                if ((dataSetType instanceof catalog.ChapterDataSet)) {
                } else if ((dataSetType instanceof catalog.BookmarkDataSet)) {
                    getInsertAdView(BookBrowserFragment.this).deleteBookmark(getActivity(), bean);
                } else if ((dataSetType instanceof catalog.NoteDataSet)) {
                    getInsertAdView(BookBrowserFragment.this).deleteNote(getActivity(), bean, position);
                }
            }

            @Override
            public void onItemClick(Object bean, Object dataSetType, int position) {
                mControl.dissmiss(900000001);
                setFloatViewVisible(false);
                if ((dataSetType instanceof catalog.ChapterDataSet)) {
                    // The bean is cast according to the data set type. A mismatched pair throws
                    // ClassCastException.
                    ChapterItem item = (ChapterItem) bean;
                    layoutCore.onGotoChap(item.getId());
                    stat.StatManager.getInstance().logEvent("CLI_bkmu0901", "chapList");
                    ArrayMap<String, String> param = new ArrayMap<String, String>();
                    // The logged cid is the item id plus one. For example, id 0 is logged as "1",
                    // while onGotoChap receives the raw id.
                    param.put("cid", String.valueOf(item.getId() + 1));
                    BEvent.event("bkmu0901", param);
                }
                /** 跳转到当前书签 **/
                else if ((dataSetType instanceof catalog.BookmarkDataSet)) {
                    BookMark mark = (BookMark) bean;
                    layoutCore.onGotoPosition(mark.mPositon);
                    BEvent.event("bkmarkList");

                    applyTurnMode(BookBrowserFragment.this, false);
                }
                /** 跳转到当前笔记 **/
                else if (dataSetType instanceof catalog.NoteDataSet) {
                    if (bean instanceof BookHighLight) {
                        layoutCore.onGotoPosition(((BookHighLight) bean).positionS);
                    } else { // write idea
                        // A bean that is not a highlight is taken as an idea and jumps to its end
                        // position, while highlights use their start position.
                        layoutCore.onGotoPosition(((PercentIdeaBean) bean).positionE);
                    }
                    BEvent.event("notesList");
                }
                // Set for every item type before the refresh that follows the jump.
                isChapterTailPending = true;
                refreshAfterJump(BookBrowserFragment.this);
            }
        });

        // A null contentView passes width and height of 0.
        bottomBar.show(mControl, bookProvider, layoutCore, configChanger.getRenderConfig(), contentView != null ? contentView.getWidth() : 0, contentView != null ? contentView.getHeight() : 0);
    }

    public static FragmentPresenter getPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void callTextAction(BookBrowserFragment fragment, String text, boolean enable, String extra, boolean force, boolean animate) {
        fragment.onTextAction(text, enable, extra, force, animate);
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean isTouchBlocked(BookBrowserFragment fragment) {
        return fragment.shouldBlockTouch();
    }

    public static int getCurrentChapter(BookBrowserFragment fragment) {
        return fragment.currentChapter;
    }

    private Bundle buildPrefaceBundle() {
        // Uses the same readiness guard as buildBookDetailBundle, so a null return must be handled
        // the same way.
        if (startPosition == null || layoutCore == null || !layoutCore.isBookOpened() || getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        Bundle bundle = new Bundle();
        // Carries firstLayout, so the value depends on whether the first layout has already
        // happened.
        bundle.putBoolean("is_show_detail_read_preface", firstLayout);
        bundle.putString("book_detail_data", startPosition);
        bundle.putBoolean("isPreface", true);
        // 自动阅读状态
        bundle.putBoolean("is_auto_scrolling", layoutCore.mIsAutoScrolling);
        bundle.putInt("book_effect_mode", ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
        bundle.putInt("screen_duration", ConfigMgr.getInstance().getReadConfig().mScreenDirection);
        bundle.putBoolean("is_playing_tts", ttsController != null && ttsController.isPlaying());
        bundle.putBoolean("is_vlayout", isVerticalLayout());
        return bundle;
    }

    private void showFooterLoading(ListView listView, View footLayout) {
        // Acts only when exactly one footer is attached. Any other footer count leaves the views
        // untouched.
        if (listView.getFooterViewsCount() == 1) {
            footLayout.findViewById(com.syhzx.wyxiaoshuo.R.id.root_view).setVisibility(View.VISIBLE);
            TextView textview = (TextView) footLayout.findViewById(com.syhzx.wyxiaoshuo.R.id.idea_list_view_foot_fail_txt);
            textview.setVisibility(View.INVISIBLE);
            ImageView progressImg = (ImageView) footLayout.findViewById(com.syhzx.wyxiaoshuo.R.id.idea_list_view_foot_loading_img);
            progressImg.setVisibility(View.VISIBLE);
            Drawable loadingDraw = progressImg.getDrawable();
            if (loadingDraw != null && loadingDraw instanceof AnimationDrawable) {
                AnimationDrawable rocketAnimation = (AnimationDrawable) loadingDraw;
                rocketAnimation.start();
            } else {
                // Without an animated drawable there is nothing to show loading, so the footer is
                // removed instead. A later call then finds zero footers and does nothing.
                listView.removeFooterView(footLayout);
            }
        }
    }

}
