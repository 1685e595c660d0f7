package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import bookpresenter.BookPresenter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowReadTTS;

import bookdata.BookDataManager;
import bookmark.BookmarkManager;
import app.reader.chapter.BookContext;
import app.reader.chapter.ChapterFooterLoader;
import bookrecord.BookFileRecord;
import cleanup.ReaderCleaner;
import cloud.CloudBookManager;
import dict.DictController;
import dict.DictPlugin;
import idea.DictDialog;
import idea.IdeaNoteManager;
import readad.AdViewHolder;
import readmode.ReadModeHelper;
import reader.BookmarkPresenter;
import reader.CatalogLoader;
import reader.PresenterCallback;
import reader.ReaderEventListener;
import readstats.BookStatistics;
import shelf.BookItemList;
import tokenloader.TokenCodec;
import tts.TtsController;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader,
        ReaderEventListener, JNIChapterGraphKeywordCallback {

    public static long lastAdShownTime = -1L;

    public LayoutCore layoutCore;

    public GalleryManager galleryManager;

    public boolean bottomViewAdjusted;

    public ConfigChanger configChanger;

    public HighLighter highLighter;

    public Searcher searcher;

    public BookBrowserAudioLayout audioLayout;

    public AdViewHolder adHelper;

    public AdProxy adProxy;

    public TtsController ttsController;

    public TWSManager twsManager;

    public IAdPosManager adPosManager;
    public IAdPosManager pageAdPosManager;

    public CatalogLoader pageListener;

    public IAdPosManager adPosManagerPatch;

    public AbsWindow currentWindow;

    public boolean backPressed;

    public JNINavigationCallback navigationCallback;

    public IdeaNoteManager ideaManager;

    public BroadcastReceiver receiver;

    public GestureDetector gestureDetector;

    public BookView bookView;

    public BookmarkPresenter bookmarkPresenter;

    public boolean footerAdShown;

    public FrameLayout rootLayout;

    public RectF activeAdImageRect;

    public boolean isFirstLoad;

    public boolean isPaused;

    public Paint paint;

    public boolean isAdShown;

    public VideoDrawingCacheEntity videoCacheEntity;

    public boolean guideShown;

    public String startPosition;

    public DictController dictPlugin;

    public IAdView adView2;

    public DictPlugin dictPlugin2;

    public BookHighLight currentHighLight;

    public boolean isCurrentPage;

    public View contentView;

    public String bookId2;

    public boolean openHistory;

    public BookContext bookProvider;

    public IReadWidget readWidget;

    public AbsWindow autoScrollWindow;

    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";

    public boolean feeRetryPending = false;
    public int ideaDialogState = 1;
    public boolean adVideoLoaded = false;
    public boolean chapterFeeRetry = false;
    public boolean isAdLoaded = false;

    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);

    public boolean firstLayout = true;

    public int cachedSurfaceWidth = -1;
    public int lastTapX = Integer.MIN_VALUE;
    public int lastTapY = Integer.MIN_VALUE;

    public boolean isChapterLoading = false;

    public ArrayMap<String, String> chapterParams = new ArrayMap<String, String>();
    public ArrayMap<String, RectF> adImageRects = new ArrayMap<String, RectF>();

    /**
     * Draws the rounded video frame (or the default rect) and the centred play button.
     */
    private boolean drawVideoEntity(Canvas canvas, VideoDrawingCacheEntity entity) {
        // Each corner gets the same value for its x and y radius, so every corner is a circular
        // arc. Path.addRoundRect needs exactly eight values, two per corner.
        float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        radii[0] = entity.getLeftTopCorner();
        radii[1] = entity.getLeftTopCorner();
        radii[2] = entity.getRightTopCorner();
        radii[3] = entity.getRightTopCorner();
        radii[4] = entity.getLeftBottomCorner();
        radii[5] = entity.getLeftBottomCorner();
        radii[6] = entity.getRightBottomCorner();
        radii[7] = entity.getRightBottomCorner();
        // The filter clears no paint flags and sets flags 3, which is ANTI_ALIAS_FLAG |
        // FILTER_BITMAP_FLAG. This smooths the clipped rounded edge and the scaled bitmap.
        canvas.setDrawFilter(drawFilter);
        Path path = new Path();
        RectF rect = toRectF(entity);
        path.addRoundRect(rect, radii, Path.Direction.CW);
        Bitmap bitmap = entity.getVideoBitmap();
        // The default rect wins over the bitmap. A missing or recycled bitmap draws nothing rather
        // than failing on a recycled bitmap.
        if (entity.isDrawDefaultRect()) {
            initPaint();
            canvas.drawPath(path, paint);
        } else if (bitmap != null && !bitmap.isRecycled()) {
            // Save and restore keep the rounded clip confined to the video frame. Without them,
            // the play button below would be clipped too.
            canvas.save();
            canvas.clipPath(path);
            // A null source rect scales the whole bitmap into the frame rect.
            canvas.drawBitmap(bitmap, null, rect, null);
            canvas.restore();
        }

        Bitmap playBitmap = entity.getPlayBtnBitmap();
        if (playBitmap != null && !playBitmap.isRecycled()) {
            // This centres the button in the entity's bounds. For example, leftX 100, rightX 500
            // and a button 80 wide give 100 + 200 - 40 = 260.
            int startX = (int) (entity.getLeftX() + (entity.getRightX() - entity.getLeftX()) * 1f / 2 - playBitmap.getWidth() * 1f / 2);
            int startY = (int) (entity.getLeftY() + (entity.getRightY() - entity.getLeftY()) * 1f / 2 - playBitmap.getHeight() * 1f / 2);
            canvas.drawBitmap(playBitmap, startX, startY, null);
        }
        // The cached entity is consumed by one draw and must be set again before the next frame.
        // The method returns true whichever branch ran.
        videoCacheEntity = null;
        return true;
    }

    private void initAdPosManagers() {
        // The proxy is created once and reused. The three position managers are rebuilt on every
        // call.
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
        }
        pageAdPosManager = AdUtil.getAdPosManager(adProxy, getActivity(), "AD_POS_READ_PREFACE", getHandler());
        adPosManager = AdUtil.getAdPosManager(adProxy, getActivity(), "AD_POS_PAGE_PATCH", getHandler());
        adPosManagerPatch = AdUtil.getBookDetailPosManager(adProxy, getActivity(), "AD_POS_BOOK_DETAIL_PREFACE", getHandler(), startPosition);
        LOG.E("RDLOG", "initAdPosManager");
    }

    private void loadBottomAd() {
        if (bookProvider != null && bookProvider.getBookItem() != null) {
            int resourceId = bookProvider.getBookItem().mBookID;
            // When the item has no book id, the string id is used instead. A non-numeric bookId2
            // makes Integer.parseInt throw NumberFormatException. No request is sent while the id
            // stays 0.
            if ((resourceId == 0) && !TextUtils.isEmpty(bookId2)) {
                resourceId = Integer.parseInt(bookId2);
            }
            if (resourceId != 0) {
                mPresenter.requestBottomAd(resourceId);
            } else {
                LOG.D("zy_bottom_ad", "resourceId 为0");
            }
        }
    }

    /**
     * The core is attached before opening. A book that is already open skips open and runs the
     * opened and show steps directly.
     */
    private final void bindBookProvider() {
        BookContext provider = bookProvider;
        if (provider != null) {
            provider.setLayoutCore(layoutCore);
            if (!bookProvider.isOpened()) {
                bookProvider.open();
            } else {
                onBookOpened();
                showBookContent();
            }
        }
    }

    private void showFooterLoadFail(final ListView listView, View footerView, String tip) {
        // The failure text is shown only while a footer is attached to the list.
        if (listView.getFooterViewsCount() > 0) {
            footerView.findViewById(com.syhzx.wyxiaoshuo.R.id.idea_list_view_foot_loading_img).setVisibility(View.GONE);
            TextView loadErrorTextView = (TextView) footerView.findViewById(com.syhzx.wyxiaoshuo.R.id.idea_list_view_foot_fail_txt);
            loadErrorTextView.setVisibility(View.VISIBLE);
            loadErrorTextView.setText(tip);
        }
    }

    public static AbsWindow setAutoScrollWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.autoScrollWindow = window;
        return window;
    }

    /**
     * Post-decrement: the caller gets the value from before the decrement.
     */
    public static int decrementIdeaDialogState(BookBrowserFragment fragment) {
        return fragment.ideaDialogState--;
    }

    public static boolean setChapterFeeRetry(BookBrowserFragment fragment, boolean value) {
        fragment.chapterFeeRetry = value;
        return value;
    }

    public static GalleryManager getGalleryManager(BookBrowserFragment fragment) {
        return fragment.galleryManager;
    }

    public static FragmentPresenter getPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    private void clearBookHighLight() {
        // The highlight reference is cleared before the refresh so the redraw no longer shows it.
        currentHighLight = null;
        refreshHighlight(true);
    }

    private void initAudioLayout() {
        audioLayout = new BookBrowserAudioLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = Util.dipToPixel2(20);
        params.gravity = Gravity.BOTTOM;
        // Shorter displays sit lower. For example, height 800 gives a bottom margin of 176, and
        // height 1920 gives 480.
        if (PluginRely.getDisplayHeight() < 900) {
            params.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.22f);
        } else {
            params.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.25f);
        }

        audioLayout.setLayoutParams(params);
        // The layout starts invisible, so it holds its measured space until shown.
        audioLayout.setVisibility(View.INVISIBLE);
    }

    private void loadIdeas(boolean byHighLight, int keyId, int chapterIndex, int ideaType, String tag, IdeaLoadHandler handler) {
        if (byHighLight) {
            double groupId = -1.0;
            BookHighLight light;
            // Type 1 looks the highlight up to get its group. Type -3 uses keyId itself as the
            // group. Any other type keeps -1.0 and passes no highlight.
            if (ideaType == 1) {
                light = DBAdapter.getInstance().queryHighLightByKeyID(keyId);
                groupId = light.getGroupId();
            } else {
                if (ideaType == -3) {
                    groupId = keyId;
                }
                light = null;
            }
            ideaManager.loadIdeas(chapterIndex, groupId, light, ideaDialogState++, 15, tag, handler);
        } else {
            // Both chapter indices from the core are shifted up by one before being passed on.
            int minChapter = layoutCore.getPageMinChapterIndex() + 1;
            int maxChapter = layoutCore.getPageMaxChapterIndex() + 1;
            float minPercent = layoutCore.getPageMinPercentInChapter();
            float maxPercent = layoutCore.getPageMaxPercentInChapter();
            // a page spanning several chapters is read up to the end of the first one
            float endPercent = maxChapter != minChapter ? 1.0F : maxPercent;
            ideaManager.loadPageIdeas(minChapter, minPercent, endPercent, ideaDialogState++, 3, tag, handler);
        }
        // The counter starts at 1 and each load passes its current value before incrementing. The
        // first load leaves it at 2, so the event is reported from the second load onward, unless
        // decrementIdeaDialogState has lowered it.
        if (ideaDialogState > 2) {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("page_type", "reading");
            map.put("page_name", "\u4e66\u7c4d\u9605\u8bfb\u9875");
            map.put("page_key", String.valueOf(bookProvider.getBookItem().mBookID));
            map.put("cli_res_type", "load");
            map.put("cli_res_name", "\u52a0\u8f7d");
            map.put("block_type", "window");
            map.put("block_name", "\u60f3\u6cd5\u5f39\u7a97");
            BEvent.clickEvent(map, true, null);
        }
    }

    private final void dispatchSpeechMessage(JNIMessageStrs strs, int arg1, int arg2) {
        // TTS mode is checked first. A message arriving in neither mode is dropped.
        if (ReadModeHelper.isTtsMode()) {
            ttsController.onJniMessage(strs, arg1, arg2);
        } else if (ReadModeHelper.isTwsMode()) {
            twsManager.onJniMessage(strs, arg1, arg2);
        }
    }

    private void showOpenError(int msgId) {
        showOpenError(msgId, null);
    }

    private void enableReadingListener(BookmarkManager.BookmarkListener listener) {
        // Only chapter footer loaders support a reading listener. Other providers ignore the call.
        if (bookProvider instanceof ChapterFooterLoader) {
            ((ChapterFooterLoader) bookProvider).setReadingListener(true, listener);
        }
    }

    public static void callApplyTtsConfig(BookBrowserFragment fragment, WindowReadTTS tts, Config_Read read) {
        fragment.applyTtsConfig(tts, read);
    }

    public static AbsWindow setCurrentWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.currentWindow = window;
        return window;
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static GestureDetector getGestureDetector(BookBrowserFragment fragment) {
        return fragment.gestureDetector;
    }

    public static void callRefreshReadView(BookBrowserFragment fragment) {
        fragment.refreshReadView();
    }

    private void exitReader() {
        if (null != mPresenter) {
            ((BookPresenter) mPresenter).sendEvent(4, null);
        }
        APP.clearBookStatus();
        // Everything up to the catch is one block, so an exception skips the rest of the saving
        // and the shelf notification. The cleanup and finish below still always run.
        try {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            String sbf = String.valueOf(bookProvider.getBookItem().mBookID);
            // For resource type 1 the resource id is reported as bid and the book id as cid.
            // Otherwise the book id is bid and the current chapter index is cid.
            if (bookProvider.getBookItem().mResourceType == 1) {
                map.put("bid", String.valueOf(bookProvider.getBookItem().mResourceId));
                map.put("cid", sbf);
            } else {
                map.put("bid", sbf);
                map.put("cid", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition())));
            }
            BEvent.event("bk01", map);
            isAdShown = false;
            isPaused = false;
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            // This defaults to true and is only recomputed for books opened from history.
            // Otherwise the similarity float is never requested.
            boolean isOpenOfflineBook = true;
            if (bookProvider != null) {
                if (openHistory) {
                    isOpenOfflineBook = bookProvider.isOfflineBook();
                }
                bookProvider.setPosition(0, 0);
                layoutCore.cancelOpen();
                if (bookProvider instanceof ChapterFooterLoader) {
                    ChapterFooterLoader tem = (ChapterFooterLoader) bookProvider;
                    tem.cancel();
                    tem.release();
                }

                // Progress is saved only for books the data manager holds and whose type it
                // supports. This happens before layoutCore.close below, while the core can still
                // report position and chapter.
                if (bookProvider.getBookItem() != null && BookDataManager.getInstance().containsBook(bookProvider.getBookItem().mFile)
                        && BookDataManager.getInstance().isSupportedType(bookProvider.getBookItem().mType)) {
                    // A non-zero custom progress mode switches the core to serial full progress
                    // before the percent is read for saving.
                    if (0 != ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode) {
                        layoutCore.setEnableSerialFullProgress(true);
                    }
                    // The book counts as finished when on the tail page of the last chapter with a
                    // percent above zero, or whenever isAdLoaded is set.
                    BookDataManager.getInstance().saveReadProgress(bookProvider.getBookItem().mBookID, bookProvider.getBookItem().mFile, bookProvider.getReadPosition(), bookProvider.getChapterName(layoutCore.getChapIndexCur()), layoutCore.getPositionPercent(),
                            (layoutCore.isChapTailPageCur() && isLastChapter() && layoutCore.getPositionPercent() > 0f) || isAdLoaded, isBookControllerReady(), bookProvider.getBookItem().isEnd());
                    String chaperName = getChapterName(bookProvider.getChapterIndex());
                    BookDataManager.getInstance().saveChapterName(bookProvider.getBookItem().mBookID, chaperName);
                }


            }
            if (highLighter != null) {
                highLighter.recycle();
            }
            if (null != layoutCore) {
                layoutCore.close();
            }

            // Result code 4 carries the read-over state. Otherwise code 20 is set only for online
            // books with an id above zero that are read over. The result goes to both the fragment
            // and its activity.
            if (!isFirstLoad && !isCurrentPage) {
                Intent intent = new Intent();
                intent.putExtra("isOverStatus", isReadOver());
                if (getBookId() > 0 && isReadOver()) {
                    intent.putExtra("isShowSimilarityFloat", !isOpenOfflineBook);
                    intent.putExtra("bookId", getBookId());
                    intent.putExtra("bookName", getBookName());
                }
                setResult(4, intent);
                getActivity().setResult(4, intent);
                isFirstLoad = false;
            } else {
                if (getBookId() > 0 && !isOpenOfflineBook) {
                    if (isReadOver()) {
                        Intent intent = new Intent();
                        intent.putExtra("isShowSimilarityFloat", true);
                        intent.putExtra("bookId", getBookId());
                        intent.putExtra("bookName", getBookName());
                        setResult(20, intent);
                        getActivity().setResult(20, intent);
                    }
                }
            }
            BookItem item = bookProvider.getBookItem();
            CloudBookManager.getInstance().syncDevice(item.mID, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            BookFileRecord.getInstance().update(item.mFile);
            if (null != pageListener) {
                pageListener.release();
            }
            // tell the bookshelf which book was just closed
            if (null != APP.mBookShelfHandler) {
                BookItemList bookItemList = new BookItemList();
                bookItemList.resourceType = item.mResourceType;
                bookItemList.filePath = item.mFile;
                bookItemList.coverPath = item.mCoverPath;
                bookItemList.bookType = item.mType;
                bookItemList.bookName = item.mName;
                bookItemList.bookId = item.mBookID;
                bookItemList.inFolder = DBAdapter.isFolderTypeBookShelf(item.mClass);

                // Message.obtain reuses a pooled message. The shelf handler tells this message
                // apart by its what value.
                Message msg = Message.obtain();
                msg.what = 1111115;
                msg.obj = bookItemList;
                APP.mBookShelfHandler.sendMessage(msg);
            }

            if (readWidget != null) {
                readWidget.finish();
            }
        } catch (Exception e) {
            LOG.I("LOG", "===iReader Browser exitReader sava book===");
        }

        // These run outside the try so they happen even when saving failed.
        ReaderCleaner.clear();
        if (adHelper != null) {
            adHelper.release(true, false);
        }

        BookStatistics.onBookClosed(getBookId());

        TokenCodec.shutdown();
        getActivity().finish();
        // The exit transition is applied right after finish so it replaces the default close
        // animation.
        Util.overridePendingTransition(getActivity(), 0, com.syhzx.wyxiaoshuo.R.anim.anim_book_read_out);
    }

    private void initBookView() {
        bookView = (BookView) contentView.findViewById(com.syhzx.wyxiaoshuo.R.id.bookview);
        // The core is created once, with the event callback and token loader attached before its
        // main view is added. Later calls only refresh the fine-book and font settings.
        if (layoutCore == null) {
            layoutCore = new LayoutCore();
            layoutCore.setEventCallback(this);
            layoutCore.setTokenLoader(this);
            MainView mainView = layoutCore.createMainView(getContext());
            bookView.addView(mainView);
            updateBookSize();
            initListeners();
            setupGraphKeywords();
        }
        layoutCore.setFineBook(bookProvider.isFineBook());
        ttsController.setLayoutCore(layoutCore);
        twsManager.setLayoutCore(layoutCore);
        // The searcher is bound to the core on first use and kept afterwards.
        if (searcher == null) {
            searcher = new Searcher(layoutCore);
            setSearchListener();
        }
        // Fine books follow the user's epub font switch. All other books always use the system
        // font for main text.
        if (bookProvider.isFineBook()) {
            layoutCore.setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        } else {
            layoutCore.setIsMainTextUseSystemFont(true);
        }
        bookView.setSurfaceListener(new BookView.SurfaceListener() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                BookBrowserFragment.setWaitingSurface(BookBrowserFragment.this, false);
                // This only reacts when the size really changed. Repeated callbacks with the same
                // size do nothing.
                if (BookBrowserFragment.getSurfaceWidth(BookBrowserFragment.this) != width
                        || BookBrowserFragment.getSurfaceHeight(BookBrowserFragment.this) != height) {
                    // The ad position manager is told the measured view size before the cached
                    // width and height are updated. The page edge width is added only in real-book
                    // mode with a config changer present.
                    if (BookBrowserFragment.getAdPosManager(BookBrowserFragment.this) != null
                            && !TextUtils.isEmpty(BookBrowserFragment.getAdPosId(BookBrowserFragment.this))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("transact_command", "command_measure_view");
                        bundle.putInt("book_measure_width", BookBrowserFragment.this.bookView.getMeasuredWidth());
                        bundle.putInt("book_measure_height", BookBrowserFragment.this.bookView.getMeasuredHeight());
                        bundle.putBoolean("book_enable_show_system_bar",
                                ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
                        if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook) {
                            ConfigChanger changer = BookBrowserFragment.this.configChanger;
                            if (changer != null) {
                                bundle.putInt("book_edge_width", changer.getBookSideWidth());
                            }
                        }
                        BookBrowserFragment.getAdPosManager(BookBrowserFragment.this).transact(bundle, null);
                    }
                    BookBrowserFragment.setSurfaceWidth(BookBrowserFragment.this, width);
                    BookBrowserFragment.setSurfaceHeight(BookBrowserFragment.this, height);
                    BookBrowserFragment.this.updateBookSize();
                    BookBrowserFragment.onSurfaceSizeChanged(BookBrowserFragment.this);
                    // The cached size, book size and core are updated in this order, and only then
                    // is the change flag set.
                    BookBrowserFragment.this.layoutCore.onSurfaceChange(width, height);
                    LOG.E("RDLOG", "onSurfaceChange");
                    BookBrowserFragment.setSurfaceChanged(BookBrowserFragment.this, true);
                }
            }

            @Override
            public void surfaceCreated() {
            }

            @Override
            public void surfaceDestroyed() {
            }
        });
    }

    private final void showReadingPopup(final JNIMessageStrs strs, Rect rect) {
        // Any earlier popup is cleared first, so at most one bookmark presenter exists.
        clearPopup();
        bookmarkPresenter = new BookmarkPresenter(getActivity(), bookProvider, rootLayout, rect);
        bookmarkPresenter.setCallback(new PresenterCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onDismiss() {
                // Dismissing drops the presenter reference and brings back the reading pendant
                // that was hidden before show.
                BookBrowserFragment.setBookmarkPresenter(BookBrowserFragment.this, null);
                if (BookBrowserFragment.getReadWidget(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getReadWidget(BookBrowserFragment.this).showReadingPendantView();
                }

            }

            @Override
            public void onCancel() {

            }
        });
        // The pendant is hidden before the popup shows and restored in onDismiss.
        if (readWidget != null) {
            readWidget.hideReadingPendantView();
        }
        bookmarkPresenter.show(strs.str1);
    }

    private void showOpenError(int msgId, String msg) {
        onOpenFail(msgId, msg, "");
    }

    public static void reportUpdateNotice(String page_key, String page_name, boolean open) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = page_name;
        data.page_key = page_key;
        data.cli_res_type = "update_notice";
        SimpleArrayMap map = new ArrayMap<>();
        // The open flag becomes the ext "type" value, either "open" or "close".
        map.put("type", open ? "open" : "close");
        data.ext = map;
        Util.clickEvent(data);
    }

    public static boolean setBottomViewAdjusted(BookBrowserFragment fragment, boolean value) {
        fragment.bottomViewAdjusted = value;
        return value;
    }

    public static boolean setBackPressed(BookBrowserFragment fragment, boolean value) {
        fragment.backPressed = value;
        return value;
    }

    public static boolean setAdVideoLoaded(BookBrowserFragment fragment, boolean value) {
        fragment.adVideoLoaded = value;
        return value;
    }

    public static boolean isFeeRetryPending(BookBrowserFragment fragment) {
        return fragment.feeRetryPending;
    }

    public static void callHideReadMenu(BookBrowserFragment fragment) {
        fragment.hideReadMenu();
    }

    private void putBookInfoExtra(Bundle bundle) {
        // Without a book item nothing is added to the bundle.
        if (bookProvider != null && bookProvider.getBookItem() != null) {
            DictDialog.putBookInfo(bundle, String.valueOf(bookProvider.getBookItem().mBookID), bookProvider.getBookItem().mName);
        }
    }
}
