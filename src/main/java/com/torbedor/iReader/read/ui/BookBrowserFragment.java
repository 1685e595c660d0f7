package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.LifecycleAdItem;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.voice.entity.Relation;

import adclose.AdCloseHelper;
import addata.AdDataManager;
import adview.AdViewHolder;
import app.reader.chapter.BookContext;
import bookinfo.ReadBookInfo;
import dict.DictManager;
import dict.DictPlugin;
import idea.IdeaManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import notes.DictDialog;
import notes.IdeaNoteManager;
import org.json.JSONException;
import org.json.JSONObject;

import page.PageDecorator;
import presenter.BookPresenter;
import reader.AutoScrollHelper;
import reader.BookmarkPresenter;
import reader.CatalogLoader;
import reader.ChapterStateListener;
import reader.PageTurnHelper;
import reader.ReadProgressHelper;
import reader.ReaderEventListener;
import support.ReadSupport;
import tts.TtsController;
import util.StringUtils;
import voice.RelationLoader;
import web.EpubFontListener;
import web.EpubFontManager;
import web.JsonResultListener;
import web.ReadStateHelper;
import web.WindowStateListener;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    public static class ConfigChangeListener implements IdeaNoteManager.ConfigChangeObserver {
        public WeakReference<BookBrowserFragment> fragmentRef ;

        public ConfigChangeListener( BookBrowserFragment fragment ) {
            fragmentRef = new WeakReference<BookBrowserFragment>( fragment );
        }

        @Override
        public void onConfigChange( boolean dayMode, ArrayList<Integer> colorValues ) {
            if ( fragmentRef != null && fragmentRef.get() != null
                    && fragmentRef.get().layoutCore != null ) {
                BookBrowserFragment fragment = fragmentRef.get();
                if ( colorValues.contains( BookBrowserFragment.getPendingPageIndex( fragment ) ) ) {
                    fragmentRef.get().layoutCore.applyConfigChange();
                }
            }
        }
    }

    public class DelayedPageRefreshTask implements Runnable {

        @Override
        public void run() {
            BookBrowserFragment.refreshAfterLoad( BookBrowserFragment.this, true );
        }
    }

    public static boolean sEnabled ;
    public static final String DICT_DIR = "dict" ;
    public static final String DICT_FILE_NAME = "dict.utf8.xdb" ;
    public static final long REFRESH_INTERVAL_MS = 90000L;
    public static long sLastAdShownTime = -1L;
    public boolean isOrientationLocked ;
    public SystemBarTintManager systemBarTintManager ;
    public boolean adShown ;
    public LayoutCore layoutCore ;
    public GalleryManager galleryManager ;
    public ReadDuration readDuration ;
    public boolean adRequested ;
    public ConfigChanger configChanger ;
    public boolean catalogReady ;
    public ReadDuration ttsReadDuration ;
    public int bottomBarOffset ;
    public HighLighter highLighter ;
    public int bottomViewOffset ;
    public Searcher searcher ;
    public boolean isLandscape ;
    public boolean autoPaging ;
    public BookBrowserAudioLayout audioLayout;
    public AdViewHolder adHelper ;
    public AdProxy adProxy ;
    public AdViewHolder adViewRight;
    public TtsController ttsController ;
    public IAdView adView ;
    public boolean isAudioConnected ;
    public TWSManager twsManager ;
    public IAdPosManager adPosManager ;
    public boolean isDocumentReady ;
    public IAdPosManager patchAdPosManager ;
    public CommonWindow commonWindow ;
    public CatalogLoader catalogLoader ;
    public int chapterType ;
    public IAdPosManager footerAdPosManager ;
    public WindowWebView windowWebView ;
    public ChapterStateListener chapterStateListener ;
    public String bookName ;
    public InsertPageAdContainerFrameLayout insertPageAdContainer ;
    public boolean gestureEnabled ;
    public ReadMenu_Bar readMenuBar ;
    public AdFrameLayout adFrameLayout ;
    public CountDownTimer countDownTimer ;
    public AbsWindow brightnessWindow ;
    public LinearLayout adContainer ;
    public View.OnKeyListener keyListener ;
    public boolean isMenuShowing ;
    public boolean needShowMenu ;
    public JNIDividePageCallback dividePageCallback ;
    public int totalPageCount ;
    public ReadSupport readSupport ;
    public JNINavigationCallback navigationCallback ;
    public IdeaNoteManager ideaNoteManager ;
    public VIPBookToastView vipToastView ;
    public BroadcastReceiver receiver ;
    public boolean fontChangePending ;
    public AdCloseHelper adCloseHelper ;
    public GestureDetector gestureDetector ;
    public DictDialog dictDialog ;
    public boolean vipToastShown ;
    public BookView bookView ;
    public Relation relation ;
    public KnowledgeFloatView knowledgeFloatView ;
    public BookmarkPresenter bookmarkPresenter ;
    public ConfigChangeListener configChangeListener ;
    public boolean knowledgeViewShown ;
    public boolean bookmarkAdded ;
    public boolean hasComments ;
    public PageTurnHelper pageTurnHelper ;
    public int drawableWidth ;
    public AutoScrollHelper autoScrollHelper ;
    public FrameLayout rootLayout;
    public PageDecorator pageDecorator ;
    public boolean isChapterLoading ;
    public boolean adLoading ;
    public RectF activeAdImageRect ;
    public int lastPageIndex ;
    public long bookOpenTime ;
    public boolean bookLoaded ;
    public boolean adPaused ;
    public boolean isReleased ;
    public boolean isStartedFromDict ;
    public boolean isFirstOpen ;
    public boolean isChapterTailShown ;
    public boolean isChapterTailPending ;
    public boolean backPressed ;
    public Paint paint ;
    public boolean isFlipping ;
    public boolean touchHandled ;
    public VideoDrawingCacheEntity videoDrawingCache ;
    public int pageIndex ;
    public boolean interactive ;
    public String pageBackgroundUrl ;
    public float density ;
    public DictManager dictManager ;
    public IAdView videoAdView ;
    public boolean isVisibleToUser ;
    public DictPlugin dictPlugin ;
    public boolean chapterChanged ;
    public boolean brightnessChanged ;
    public Rect visibleRect ;
    public float pageScale ;
    public BookHighLight highLight ;
    public float fontScale ;
    public long highLightId ;
    public LayoutInflater inflater ;
    public int touchSlop ;
    public boolean isAdShowing ;
    public boolean autoScrolling ;
    public boolean isLockRotation ;
    public boolean pauseByTTS ;
    public boolean isAudioPlaying ;
    public String transText ;
    public DelayedPageRefreshTask delayedTask ;
    public boolean isTTSVoicePlaying ;
    public String transLan ;
    public boolean hasNewChapter ;
    public boolean bookOpened ;
    public WindowBase currentWindow ;
    public int chapterIndex ;
    public String bookPath;
    public WindowCustomBackgroundTheme backgroundThemeWindow ;
    public Activity_BookBrowser_TXT activity;
    public Dialog progressDialog ;
    public String bookId ;
    public AbsWindow autoScrollWindow ;
    public View contentView ;
    public String startPosition ;
    public ReadProgressHelper readProgressHelper ;
    public boolean isHighLightDrawing ;
    public boolean feeChapterLoading ;
    public boolean isDrmChecked ;
    public BookContext bookContext ;
    public IReadWidget readWidget ;
    public boolean menuAnimating ;
    public boolean isFirstLoad ;
    public GuideUI guideUI ;
    public AbsWindow bottomWindow ;
    public boolean audioChecked ;
    public boolean hasRelation ;
    public String chapterKey ;
    public AbsWindow readModeWindow ;
    public String lastAdActionText ;
    public boolean isReadingPaused ;
    public AbsWindow settingWindow ;
    public AdDataManager adDataManager ;
    public String adReadStartKey = "ad_read_start" ;
    public String adInsertPageKey = "ad_insert_page_new" ;
    public int currentChapter = -1 ;
    public int lastChapterIndex = -1 ;
    public Time time = new Time();
    public boolean isBookLoaded = false ;
    public MotionEvent downEvent = null ;
    public MotionEvent moveEvent = null ;
    public MotionEvent upEvent = null ;
    public boolean isPageTurnEnabled = true ;
    public boolean guideUIShowing = false ;
    public ReadBookInfo readBookInfo = new ReadBookInfo() ;
    public boolean feeEnabled = true ;
    public boolean isHighlightMode = false ;
    public String bookType = "" ;
    public ArrayMap<String, String> extraParams = new ArrayMap<String, String>() ;
    public boolean chapterFeeRetry = false ;
    public int ideaDialogState = 1 ;
    public int pendingSelectPos = -1 ;
    public int chapterIndexCache = -1 ;
    public boolean feeRetryPending = false ;
    public boolean chapterEnd = false ;
    public int currentChapterIndex = -1 ;
    public int[] margins = { 0, 0, 0, 0 };
    public int bottomMarginPx = Util.dipToPixel2( 6 );
    public boolean isAutoFlip = false ;
    public boolean canShowAd = true ;
    public int pendingPageIndex = -1 ;
    public boolean isAdLoaded = false ;
    public boolean isCurrentPage = false ;
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter( 0, 3 );
    public boolean isEnableCircle = true ;
    public boolean aiReading = false ;
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent != null && intent.getAction() != null ) {
                if ( android.net.ConnectivityManager.CONNECTIVITY_ACTION
                        .equals( intent.getAction() ) ) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                            .getSystemService( Context.CONNECTIVITY_SERVICE );
                    NetworkInfo networkInfo = connectivityManager
                            .getActiveNetworkInfo();
                    if ( networkInfo != null ) {
                        if ( networkInfo.isAvailable() ) {
                            IreaderApplication.getInstance().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if ( BookBrowserFragment.isOnlineBook( BookBrowserFragment.this ) ) {
                                                LOG.D( "zy_bottom_ad", "网络已连接！" );
                                                BookBrowserFragment.invokeRefreshState( BookBrowserFragment.this );
                                            }
                                        }
                                    } );
                        }
                    }
                }
            }
        }
    };
    public BroadcastReceiver freeAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent == null || intent.getAction() == null ) return;
            String action = intent.getAction();
            if ( "com.torbedor.iReader.free.FreeAdBroadCast".equals( action ) ) {
                String fromWhere = intent
                        .getStringExtra( "com.torbedor.iReader.free.AdBroadCast.from" );
                if ( "FROM_AD_WORD_LINK".equals( fromWhere ) ) {
                    IreaderApplication.getInstance().getHandler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            if ( getActivity() == null ) return;
                            try {
                                layoutCore.reloadChapterPatchItem( false );
                                refreshBookView();
                                BookBrowserFragment.resetState( BookBrowserFragment.this );
                            } catch ( Exception e ) {
                            }
                        }
                    }, 200 );
                }
                if ( layoutCore != null ) {
                    layoutCore.removeCurtPatchPage();
                }
            } else if ( "action_no_ad_gift".equals( action ) ) {
                if ( layoutCore != null ) {
                    layoutCore.removeCurtPatchPage();
                }
                IreaderApplication.getInstance().getHandler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        if ( getActivity() == null ) return;
                        try {
                            layoutCore.reloadChapterPatchItem( false );
                            refreshBookView();
                            BookBrowserFragment.resetState( BookBrowserFragment.this );
                        } catch ( Exception e ) {
                        }
                    }
                }, 200 );
            }
        }
    };
    public Runnable patchRefreshTask = new Runnable() {
        @Override
        public void run() {
            layoutCore.onRefreshPage( true );
            isPendingClose = false ;
        }
    };
    public boolean isPendingClose = false ;
    public boolean adReady = false ;
    public Runnable openImageRunnable = new Runnable() {
        @Override
        public void run() {
            showSystemStatusBarForApi18();
            Intent intent2 = new Intent( getActivity(), ActivityLocalImage.class );
            intent2.putExtra( "openPath", "" );
            startActivityForResult( intent2, 9 );
            Util.overridePendingTransition( getActivity(), R.anim.push_left_in,
                    R.anim.push_left_out );
        }
    };
    public boolean footerAdShown = false ;
    public boolean bottomViewAdjusted = false ;
    public JsonResultListener webJsonCallback = new JsonResultListener() {

        @Override
        public void onJsonResult(String arg) {
            try {
                JSONObject ret = new JSONObject( arg );
                String url = ret.optString( "url", "" );
                BookBrowserFragment.setCurrentChapterName( BookBrowserFragment.this, url );

                if ( TextUtils.isEmpty( BookBrowserFragment.getCurrentChapterName( BookBrowserFragment.this ) ) ) {
                    BookBrowserFragment.setNeedShowMenu( BookBrowserFragment.this, false );
                    BookBrowserFragment.setFlipping( BookBrowserFragment.this, false );
                    return;
                }
                BookBrowserFragment.setFlipping( BookBrowserFragment.this, true );

            } catch ( Exception e ) {
                LOG.e( e );
            }
        }
    };
    public WindowStateListener windowStateListener = new WindowStateListener() {
        @Override
        public void onWindowStateChanged(int state) {
            if ( BookBrowserFragment.getCommonWindow( BookBrowserFragment.this ) == null ) {
                return;
            }
            if ( state != 1 ) {
                if ( state != 2 ) {
                    if ( state != 3 ) {
                        if ( state == 4 ) {
                            IreaderApplication.getInstance().getHandler().post( new Runnable() {
                                @Override
                                public void run() {
                                    BookBrowserFragment.onCommonWindowClose( BookBrowserFragment.this );
                                }
                            } );
                        }
                    } else if ( BookBrowserFragment.getCommonWindow( BookBrowserFragment.this ) != null
                            && BookBrowserFragment.getCommonWindow( BookBrowserFragment.this ).isMaskMode() ) {
                        BookBrowserFragment.getCommonWindow( BookBrowserFragment.this )
                                .setBackgroundColor( APP.getResources().getColor( R.color.transparent ) );
                    }
                } else if ( BookBrowserFragment.getCommonWindow( BookBrowserFragment.this ).isMaskMode() ) {
                    BookBrowserFragment.getCommonWindow( BookBrowserFragment.this )
                            .setBackgroundColor( APP.getResources().getColor( R.color.search_harf_transparent_bg ) );
                }
            } else {
                BookBrowserFragment.getCommonWindow( BookBrowserFragment.this ).setVisibility( 0 );
                BookBrowserFragment.getCommonWindow( BookBrowserFragment.this ).setShowTitleBar( true );
                BookBrowserFragment.getCommonWindow( BookBrowserFragment.this )
                        .setMaskArea( BookBrowserFragment.getWindowWebView( BookBrowserFragment.this ).getTop() );
            }
        }
    };
    public EpubFontListener jsCallbackListener = new EpubFontListener() {
        @Override
        public void onJsCallback(String json) {
            if ( APP.getCurrActivity() == null ) {
                return;
            }
            APP.getCurrActivity().runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    if ( BookBrowserFragment.getCommonWindow( BookBrowserFragment.this ) != null
                            && BookBrowserFragment.getWindowWebView( BookBrowserFragment.this ) != null ) {
                        try {
                            JSONObject object = new JSONObject( json );
                            String callback = object.optString( "callback", null );
                            String data = object.optString( "data", "" );
                            String beforeClose = object.optString( "before_close", "" );
                            String location = object.optString( "location", "" );
                            // run the page's before-close script first, then either navigate or call back
                            if ( !StringUtils.isEmpty( beforeClose ) && !StringUtils.isEmpty( data ) ) {
                                BookBrowserFragment.getWindowWebView( BookBrowserFragment.this )
                                        .loadUrl( "javascript:" + beforeClose + "(" + data + ")" );
                            } else if ( !StringUtils.isEmpty( beforeClose ) ) {
                                BookBrowserFragment.getWindowWebView( BookBrowserFragment.this )
                                        .loadUrl( "javascript:" + beforeClose + "()" );
                            }
                            EpubFontManager.getInstance().dispatch( 4, BookBrowserFragment.getCommonWindow( BookBrowserFragment.this ) );
                            if ( !StringUtils.isEmpty( location ) ) {
                                BookBrowserFragment.getWindowWebView( BookBrowserFragment.this ).loadUrl( location );
                            } else if ( !StringUtils.isEmpty( callback ) && !StringUtils.isEmpty( data ) ) {
                                BookBrowserFragment.getWindowWebView( BookBrowserFragment.this )
                                        .loadUrl( "javascript:" + callback + "(" + data + ")" );
                            } else if ( !StringUtils.isEmpty( callback ) ) {
                                BookBrowserFragment.getWindowWebView( BookBrowserFragment.this )
                                        .loadUrl( "javascript:" + callback + "()" );
                            }
                        } catch ( JSONException e ) {
                            LOG.e( e );
                        }
                    }
                }
            } );
        }
    };
    public ReadStateHelper webStateListener = new ReadStateHelper() {
        @Override
        public void onWebEvent(WindowWebView webview, int action, Object arg) {
            if ( action == 2 ) {
                getActivity().runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        if ( BookBrowserFragment.getCommonWindow( BookBrowserFragment.this ) != null ) {
                            BookBrowserFragment.getCommonWindow( BookBrowserFragment.this ).setShowTitle( true, (String) arg );
                        }
                    }
                } );
            }
        }
    };
    public RelationLoader.OnRelationLoadedListener relationListener = new RelationLoader.OnRelationLoadedListener() {
        @Override
        public void onRelationLoaded(Relation relation) {
            BookBrowserFragment.setRelation( BookBrowserFragment.this, relation );
            hasRelation = true ;
        }
    };
    public ActionObservable.ActionReceiver actionReceiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            if ( intent == null ) {
                bundle = null;
            } else {
                bundle = intent.getExtras();
            }
            if ( bundle == null ) {
                return;
            }
            int ideaBookId = bundle.getInt( "bookid" );
            if ( ideaBookId == bookContext.getBook().mBookID ) {
                BookBrowserFragment.getActionReceiver( BookBrowserFragment.this ).abortBroadcastImp();
                String unique = bundle.getString( "uniquechek" );
                boolean isHighlight = bundle.getBoolean( "type" );
                getHandler().post( new Runnable() {
                    @Override
                    public void run() {
                        LocalIdeaBean bean = isHighlight
                                ? DBAdapter.getInstance().queryHighLightByUnique( ideaBookId, unique )
                                : IdeaManager.getInstance().queryByUnique( unique );
                        bookContext.updateIdea( bean );
                        BookBrowserFragment.onIdeaUpdated( BookBrowserFragment.this );
                    }
                } );
            }
        }
    };
    // Ad type ids are compared against AdIdSpec.getAdType: 50331648, 67108864 and 33554432
    public LifecycleAdItem.LifecycleListener lifecycleListener = new LifecycleAdItem.LifecycleListener() {
        @Override
        public void onDestroy(JNIAdItem adItem) {
            getHandler().post( new Runnable() {
                @Override
                public void run() {
                    JNIAdItem item = adItem;
                    if ( item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value ) {
                        if ( AdIdSpec.getAdType( item.adId ) == 50331648 ) {
                            AdUtil.notifyAdDestroy( BookBrowserFragment.getPatchAdPosManager( BookBrowserFragment.this ),
                                    getActivity(), adItem.adId );
                        } else if ( AdIdSpec.getAdType( adItem.adId ) == 67108864 ) {
                            AdUtil.notifyAdDestroy( BookBrowserFragment.getFooterAdPosManager( BookBrowserFragment.this ),
                                    getActivity(), adItem.adId );
                        } else {
                            AdUtil.notifyAdDestroy( BookBrowserFragment.getAdPosManager( BookBrowserFragment.this ),
                                    getActivity(), adItem.adId );
                        }
                    }
                }
            } );
        }

        @Override
        public void onShow(JNIAdItem item) {
            if ( item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value ) {
                if ( AdIdSpec.getAdType( item.adId ) == 50331648 ) {
                    AdUtil.notifyAdShow( BookBrowserFragment.getPatchAdPosManager( BookBrowserFragment.this ),
                            getActivity(), item.adId );
                    LOG.E( "ReaderAd", "onShow" );
                } else if ( AdIdSpec.getAdType( item.adId ) == 67108864 ) {
                    AdUtil.notifyAdShow( BookBrowserFragment.getFooterAdPosManager( BookBrowserFragment.this ),
                            getActivity(), item.adId );
                    LOG.E( "ReaderAd", "onShow" );
                } else {
                    AdUtil.notifyAdShow( BookBrowserFragment.getAdPosManager( BookBrowserFragment.this ),
                            getActivity(), item.adId );
                    if ( AdIdSpec.getAdType( item.adId ) == 33554432 ) {
                        // tell the ad the name of the chapter that follows
                        int nextChapterIndex = bookContext.getChapterIndex() + 1;
                        String nextChapterName = getChapterName( nextChapterIndex );
                        LOG.E( "ReaderAd", "章节名称：" + nextChapterName );
                        AdUtil.notifyNextChapName2Ad( BookBrowserFragment.getAdPosManager( BookBrowserFragment.this ),
                                item.adId, nextChapterName );
                    }
                }
            }
        }
    };
    public int lastAdChapterIndex = -1 ;
    public int lastTapX = Integer.MIN_VALUE;
    public int lastTapY = Integer.MIN_VALUE;
}
