package com.torbedor.iReader.read.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ChargingInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.knowledge.ui.ActivityKnowledge;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.LifecycleAdItem;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.modules.driftbottle.Utils;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.read.HighLine.TaggingViewExtended;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.view.widget.IdeaListView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerAutoScroll;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.iReader.ui.window.WindowBackConfirm;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowGravity;
import com.torbedor.iReader.ui.window.WindowIdea;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.iReader.ui.window.WindowReadBrightNew;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.iReader.ui.window.WindowReadProgress;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowReadType;
import com.torbedor.iReader.ui.window.WindowSite;
import com.torbedor.iReader.ui.window.WindowTTSVoice;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.net.HttpChannel;
import com.torbedor.report.report.ReportField;

import ac.TtsCallback;
import access.ReadPermissionChecker;
import adcheck.AdChapterChecker;
import adclose.AdCloseHelper;
import adconfig.AdSwitch;
import addata.AdDataManager;
import app.cloud.CloudBookUtils;
import app.reader.chapter.BookContext;
import app.reader.chapter.ChapterFooterLoader;
import app.reader.chapter.LocalBookController;
import audio.AudioInfo;
import b6.AdReporter;
import bc.TtsModeCallback;
import bc.TtsModeHelper;
import bc.TtsState;
import bc.TtsStatus;
import binder.IdeaTextBinder;
import book.ChapterBookProvider;
import book.ChapterDiscussionBook;
import book.SerialBookProvider;
import book.SerializedBookModel;
import bookcontext.EpubBookContext;
import bookdata.BookDataManager;
import bookdownload.BookDownloadManager;
import bookdownload.FullTextSearch;
import bookinfo.BookInfoManager;
import bookmark.BookmarkLoader;
import bookrecord.BookFileRecord;
import bookshelf.BookShelfController;
import cache.BookDataCache;
import cache.BookExtraCache;
import cache.ReaderCacheManager;
import callback.OnTaskFinishListener;
import callback.TaskResult;
import callback.TaskSource;
import catalog.ReaderDelegate;
import chapfee.TokenCodec;
import chapfee.TokenManager;
import chappack.ChapPackKeys;
import chapter.ChapterHelper;
import chapterdownload.ChapterDownloader;
import chapterfee.ChapterFeeManager;
import chapterfee.ResDownloadManager;
import chapterfee.ResDownloadTask;
import chapterlog.ChapterLog;
import chapterstat.ChapterStatLogger;
import cleanup.ReaderCleaner;
import cloud.CloudBookManager;
import cloud.CloudNoteSync;
import db.ReadHistoryManager;
import db.ReadSessionStore;
import decor.DecorResult;
import decor.PageDecorator;
import diagnose.ChapFeeLog;
import dialogtext.DialogText;
import dict.DictManager;
import dict.DictPlugin;
import download.ChapterDownloadManager;
import download.ChapterPackDownloadManager;
import download.ChapterStore;
import download.DownloadRecords;
import download.DownloadStatus;
import download.DownloadTask;
import download.QrDownloadManager;
import downloadcallback.ChapterTask;
import downloadkey.DownloadKeys;
import drm.DrmHelper;
import ec.TwsListener;
import ee.EpubFontManager;
import epubres.PubResChecker;
import f9.DrmCompleteListener;
import fa.IdeaNoteEditDialog;
import feature.FeatureAuthorizer;
import feeflow.FeeFlowManager;
import feelog.FeeLogger;
import gift.GiftEvent;
import h9.ClickStatistics;
import http.HttpListener;
import http.HttpTask;
import ia.ChapterKeywordManager;
import idea.DictDialog;
import idea.IdeaManager;
import idea.IdeaNoteManager;
import ideadata.Idea;
import ideaitem.IdeaItem;
import ideastore.PercentIdeaStore;
import j9.CacheKeyHelper;
import jc.BookOrderManager;
import jc.ReaderAssistant;
import jc.ReaderHelper;
import k9.OfflineBookManager;
import lb.DictPluginHelper;
import lc.ReaderModule;
import lifecycle.ResumeNotifier;
import listen.ListenManager;
import loadcallback.LoadCallbackParams;
import log.DrmLogger;
import login.LoginState;
import m6.RemoteConfigStore;
import mb.ActivityRouter;
import model.ReadBookInfo;
import monitor.BookErrorChecker;
import monitor.ReadErrorReporter;
import monitor.ReportUtil;
import n6.WebRouter;
import od.BitmapUtil;
import od.DeviceConfig;
import od.ListLayoutUtil;
import order.OrderTaskManager;
import pay.PayUrls;
import pc.ColorHelper;
import permission.BookPermission;
import pluginbase.AbsPlugin;
import pluginbase.PluginLoader;
import pluginupdate.PluginUpdate;
import pluginupdate.PluginUpdater;
import popup.ReadPopupManager;
import popwindow.CloseIconListener;
import popwindow.PopWindowManager;
import prefs.BookPrefs;
import prefs.CachePrefs;
import prefs.PrefHelper;
import prefs.PreferenceStore;
import preload.ChapterDownloadConfig;
import preload.ChapterPreloadConfig;
import preload.ChapterPreloader;
import presenter.BookPresenter;
import promo.PromoConfig;
import qc.AdHelper;
import readad.AdViewHolder;
import readad.ReadAdManager;
import reader.AutoScrollHelper;
import reader.BookMarkHelper;
import reader.BookmarkPresenter;
import reader.CacheManagerImpl;
import reader.CatalogLoader;
import reader.ChapterStateListener;
import reader.MenuPopupHelper;
import reader.PageStateHolder;
import reader.PageTurnHelper;
import reader.PresenterCallback;
import reader.ReadProgressHelper;
import reader.ReaderCache;
import reader.ReaderEventListener;
import readerui.CatalogHelper;
import readerui.ReadMenuHelper;
import readerui.ReaderTipHelper;
import readhelper.ReadPageHelper;
import readhelper.ReaderUiHelper;
import reading.PageLayerManager;
import reading.ReaderRefreshFlag;
import readmode.ReadModeConfig;
import readmode.ReadModeHelper;
import readmode.ReaderModeHolder;
import readstate.ReadStateManager;
import readstats.BookStatistics;
import recommend.ChapterRecommendHelper;
import recommend.CoverImageLoader;
import recommend.LocalBookRecommendHelper;
import record.ReadRecordManager;
import relation.RelationManager;
import reopen.ReopenState;
import report.EventReporter;
import report.RecommendReporter;
import report.ReportHelper;
import reporting.ReportSender;
import request.ParamUtil;
import router.PluginRouter;
import seekbar.SeekChangeListener;
import shelf.BookItemList;
import shelf.ShelfStatManager;
import stat.StatHelper;
import stat.StatLogger;
import support.ReadSupport;
import task.BaseTask;
import texts.DialogTexts;
import theme.ThemeLayout;
import theme.ThemeStyle;
import tips.TipTexts;
import trace.FeeTracer;
import tracking.BookTracker;
import tts.TtsController;
import ttsconfig.TtsSwitch;
import tws.NetworkUtil;
import tws.TwsErrorCallback;
import tws.TwsSwitch;
import u8.ChapPageAdvInserter;
import ue.UserProfileManager;
import updatenotify.NotifyReporter;
import util.ListUtil;
import util.StringUtils;
import vb.ThemeEntry;
import vb.ThemeTagInfo;
import vb.UserStoreConfig;
import vip.VipBookModel;
import vipbean.VipBookInfo;
import w8.SerialBookManager;
import web.EpubFontListener;
import web.JsonResultListener;
import web.ReadStateHelper;
import web.WebLauncher;
import web.WindowStateListener;
import worker.BackgroundExecutor;
import xd.SeekListener;
import xd.StyleItemListener;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.Activity;

/**
 * Reading screen for one open book. It receives layout-engine events and token loading from the
 * JNI side, catalog events and EPUB font switches. Most state is held in public fields so helper
 * classes can reach it directly.
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    /**
     * Holds the fragment weakly, so registering this observer does not keep a closed fragment
     * alive. Once the fragment is collected, changes are ignored.
     */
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
            // This marks the long press as reached on the fragment. It runs only when nothing
            // removed it in time.
            BookBrowserFragment.setLongPressReached(BookBrowserFragment.this, true);
        }
    }

    /**
     * Cancel handler for the chapter-loading dialog. obj is the download key that loadChapter
     * passes to showProgressDialog, so it must be that String. The download is cancelled first,
     * then auto-scroll stops, then the core is told the chapter load failed.
     */
    public class ChapterCancelListener implements APP.DialogCancelListener {
        @Override
        public void onCancel(Object obj) {
            ChapterDownloadManager.getInstance().cancel((String) obj);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    public interface ListLoadCallback {
        void onLoadStart();

        void onFirstPageLoaded(ListView listView, ArrayList<Idea> list);
    }

    public class KeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While a window is open, volume keys return false so they are not consumed here and
            // keep their normal handling. All other keys go to the core.
            if (mControl.hasShowWindow()) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    return false;
                }
            }

            int jniKeyCode = Util.getJNIKeyEventCode(event);
            int jniKeyAction = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(jniKeyCode, jniKeyAction);
        }
    }

    /**
     * Holds the fragment only weakly, so registering this with the layout core does not keep a
     * closed fragment alive. initChapterGraphKeyword passes this wrapper rather than the fragment,
     * even though the fragment implements the same interface.
     */
    public static class ChapterKeywordCallback implements JNIChapterGraphKeywordCallback {

        public WeakReference<BookBrowserFragment> fragmentWeakReference;

        public ChapterKeywordCallback(BookBrowserFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public List<String> loadChapterGraphKeyword(int chapterIndex) {

            BookBrowserFragment fragment = fragmentWeakReference.get();

            // Returns null once the fragment has been collected, so the caller must accept a null
            // keyword list.
            return fragment != null ? fragment.loadChapterGraphKeyword(chapterIndex) : null;
        }
    }

    /**
     * 取消章节下载时停止自动滚屏并通知排版章节未下载完成
     */
    public class ChapterLoadCancelListener implements APP.ProgressCancelListener {
        @Override
        public void onCancel(Object chapPath) {
            // Order matters: the download is cancelled first, then auto-scroll stops, then the
            // layout engine is told the chapter failed so it stops waiting.
            ChapterDownloadManager.getInstance().cancel((String) chapPath);
            BookBrowserFragment.this.layoutCore.onStopAutoScroll();
            BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    public class ExtraKeys {

        public static final String callbackKey = "callback";
        public static final String dataKey = "data";
        public static final String beforeCloseKey = "before_close";
        public static final String locationKey = "location";
    }

    public static class IdeaViewHolder {

        public TextView nicknameText;
        public AnimateCircleImageView avatarView;
        public ImageView likeButton;
        public ImageView authorIcon;
        public ViewGroup itemRoot;
        public TextView contentText;
        public View divider;
        public TextView countAnimText;
        public TextView likeCountText;
        public TextView levelText;
        public String avatarPath;
        public ImageView permissionIcon;
        public ImageView vipIcon;

        public IdeaViewHolder() {
        }
    }

    public static class HeaderViewHolder extends IdeaViewHolder {

        public TextView headerText;

        public HeaderViewHolder() {
            super();
        }
    }

    /**
     * getView expects ideas to be non-null and position to be within its size.
     */
    public class IdeaAdapter extends BaseAdapter {

        public class ItemClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
            }
        }

        public ItemClickListener clickListener = new ItemClickListener();
        public ArrayList<Idea> ideas;
        public boolean isMultiSelect;
        public boolean isPrivateMode;


        public IdeaAdapter(ArrayList<Idea> ideas, boolean isMultiSelect, boolean isPrivateMode) {
            this.ideas = ideas;
            this.isMultiSelect = isMultiSelect;
            this.isPrivateMode = isPrivateMode;
        }

        public void setMultiSelect(boolean multiSelect) {
            this.isMultiSelect = multiSelect;
        }

        /**
         * 设置新的数据源
         *
         * @param ideas 数据源
         * @param type  为1时整体替换数据源，否则追加新增的数据
         */
        public synchronized void setIdeas(ArrayList<Idea> ideas, int type) {
            if (ideas != null) {

                // A replace (type 1), or a current list that is null or empty, takes the new list
                // whole; otherwise only the entries not already present are appended after the
                // existing ones.
                if (this.ideas == null || this.ideas.size() == 0 || type == 1) {
                    // An empty new list leaves the current data as it was instead of clearing it;
                    // only a null argument clears the adapter.
                    if (ideas.size() > 0) {
                        // This is a shallow copy, so later adds or removes on the caller's list
                        // don't change what the adapter shows.
                        this.ideas = (ArrayList<Idea>) ideas.clone();
                    }
                } else {
                    // The argument is cloned before the comparison, and only the returned
                    // difference is appended.
                    ArrayList<Idea> diff = Util.getDifferent(this.ideas, (ArrayList<Idea>) ideas.clone());
                    this.ideas.addAll(diff);
                }
            } else {
                // A null argument empties the adapter, so getCount reports 0.
                this.ideas = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return ideas == null ? 0 : ideas.size();
        }

        @Override
        public Object getItem(int position) {
            // This returns the position, not the Idea, so callers must index the ideas list
            // themselves.
            return position;
        }

        private void initViewHolder(IdeaViewHolder holder, View view) {
            holder.itemRoot = view.findViewById(R.id.layoutRoot);
            holder.nicknameText = view.findViewById(R.id.tv_user);
            holder.avatarView = view.findViewById(R.id.iv_avatar);
            holder.permissionIcon = view.findViewById(R.id.iv_permission);
            holder.likeCountText = view.findViewById(R.id.tv_up);
            holder.likeButton = view.findViewById(R.id.iv_up);
            holder.vipIcon = view.findViewById(R.id.iv_vip);
            holder.levelText = view.findViewById(R.id.tv_level);
            holder.authorIcon = view.findViewById(R.id.iv_author);
            holder.contentText = view.findViewById(R.id.tv_content);
            holder.divider = view.findViewById(R.id.divide_line);
            holder.countAnimText = view.findViewById(R.id.tv_count_anim);

            Bitmap bmp = VolleyLoader.getInstance().get(BookBrowserFragment.this.getActivity(), R.drawable.idea_default_avatar);
            DrawableCover frame = new DrawableCover(BookBrowserFragment.this.getActivity(), null, bmp, null, -1);
            // Every new row starts with the default avatar wrapped in a DrawableCover.
            holder.avatarView.setImageDrawable(frame);
            // The tag lets a recycled row hand back its holder without repeating the view lookups.
            view.setTag(holder);
        }

        private void bindItemClick(ImageView likeButton, TextView likeCountText, TextView countAnimText, Idea idea, int pos) {
            likeButton.setOnClickListener(new BindClickListener(this, likeButton, idea, likeCountText, countAnimText, pos));
        }

        private void loadAvatar(IdeaViewHolder holder, Idea idea) {
            // Other users' ideas use their own icon and avatar URL; the reader's own ideas use the
            // account's icon and profile URL.
            String localAvatar = idea.isOrthersIdea() ? idea.getUserIcon() : Account.getInstance().getUserIcon();
            String avatarUrl = idea.isOrthersIdea() ? idea.getUserAvatarUrl() : UserProfileManager.getInstance().getProfile().avatarUrl;
            holder.avatarPath = PATH.getUsrHeadPicPath(localAvatar);

            // Resets to the default image first, so a recycled row doesn't keep showing the
            // previous idea's avatar while the new one loads.
            holder.avatarView.setImageResource(R.drawable.idea_default_avatar);
            holder.avatarView.setFrame(avatarUrl);

            // A bitmap is fetched only when there is a local icon name, and for the reader's own
            // ideas only if the account has an icon; otherwise the default stays.
            if (!StringUtils.isEmpty(localAvatar) && (idea.isOrthersIdea() || Account.getInstance().hasUserIcon())) {

                VolleyLoader.getInstance().get(localAvatar, holder.avatarPath, new ImageListener() {

                    @Override
                    public void onResponse(ImageContainer imgResp, boolean isImmediate) {
                        // The row may have been rebound to another idea while the image loaded;
                        // the cache key check drops a response that no longer matches this
                        // holder's avatar path.
                        if (!BitmapUtil.isInvalid(imgResp.mBitmap) && imgResp.mCacheKey.equals(holder.avatarPath)) {
                            holder.avatarView.setImageBitmap(imgResp.mBitmap);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }
                });
            }
        }

        private void handleIdeaClick(Idea idea, int pos) {
            // Repeated taps in quick succession are ignored.
            if (Util.inQuickClick()) {
                return;
            }

            // Private ideas open the note edit dialog in place. All others open the detail page in
            // ActivityOnline.
            if (idea.isPrivate()) {
                Bundle bundle = null;
                boolean isLocalBefore = !idea.isPrivate();
                boolean isEmpty = TextUtils.isEmpty(idea.getRemark());

                // The last flag is true only when a book is loaded and its book id is positive.
                bundle = IdeaNoteEditDialog.create(idea.getSummary(), idea.getRemark(), true, bookProvider != null && bookProvider.getBook() != null && bookProvider.getBook().mBookID > 0);
                setDialogArguments(BookBrowserFragment.this, bundle);
                IdeaNoteEditDialog dialog = new IdeaNoteEditDialog(BookBrowserFragment.this.getActivity(), new IdeaNoteEditDialog.IdeaEditListener() {
                    @Override
                    public void onIdeaEdited(String remark, String summary, boolean isPublic) {
                        // Edits are applied only when the remark is empty, the remark text
                        // changed, or the chosen visibility differs from the idea's.
                        if (TextUtils.isEmpty(remark) || !remark.equals(idea.getRemark()) || idea.isPrivate() == isPublic) {
                            ((LocalIdeaBean) idea).summary = summary;
                            ((LocalIdeaBean) idea).style = System.currentTimeMillis();
                            boolean hasRemark = !TextUtils.isEmpty(remark);

                            // Note type is 1 when public and 2 when private. Percent ideas are
                            // saved to their own store, and all others go through the book
                            // provider.
                            if (idea.isPercent()) {
                                ((PercentIdeaBean) idea).noteType = isPublic ? 1 : 2;
                                ((PercentIdeaBean) idea).style = System.currentTimeMillis();
                                ((PercentIdeaBean) idea).remark = remark;
                                PercentIdeaStore.getInstance().save((PercentIdeaBean) idea);
                            } else {
                                ((BookHighLight) idea).mIdea.noteType = isPublic ? 1 : 2;
                                bookProvider.updateIdeaNote((LocalIdeaBean) idea, remark);
                            }

                            if (idea instanceof BookHighLight) {
                                getIdeaManager(BookBrowserFragment.this).updateHighLight((BookHighLight) idea);
                            }

                            // In this case only the layout is re-applied, and the method returns
                            // before the visibility updates, display refresh and change callback
                            // below.
                            if (!isLocalBefore && isPublic) {
                                layoutCore.applyConfigChange();
                                return;
                            }
                            if (!isPublic) {
                                boolean b = (isEmpty && hasRemark) || !isLocalBefore ? false : true;
                                getIdeaManager(BookBrowserFragment.this).updateIdeaVisibility((LocalIdeaBean) idea, b, null);
                                if (idea instanceof PercentIdeaBean && !isLocalBefore) {
                                    getIdeaManager(BookBrowserFragment.this).updatePercentIdea((PercentIdeaBean) idea, 1);
                                }
                            } else {
                                getIdeaManager(BookBrowserFragment.this).updateIdeaVisibility((LocalIdeaBean) idea, true, null);
                                if (hasRemark) {
                                    getIdeaManager(BookBrowserFragment.this).deleteIdeaNote((LocalIdeaBean) idea, false);
                                }
                                if (idea instanceof PercentIdeaBean) {
                                    getIdeaManager(BookBrowserFragment.this).updatePercentIdea((PercentIdeaBean) idea, 2);
                                }
                            }

                            refreshDisplayState(BookBrowserFragment.this);

                            onIdeaNoteChanged(BookBrowserFragment.this, remark, summary, isPublic);
                        }
                    }
                }, bundle);

                setIdeaDialog(BookBrowserFragment.this, dialog);
                getIdeaDialog(BookBrowserFragment.this).show();
                mControl.dissmiss(900000002);
            } else {
                Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivityOnline.class);
                if (idea.isOrthersIdea()) {
                    try {
                        String id = idea.getId();
                        // The unique key is URL-encoded as UTF-8. The catch is required by the
                        // API, although every Java platform supports UTF-8.
                        intent.putExtra("url", URL.appendURLParam(String.format(URL.URL_IDEA_OTHER_DETAIL + "&key=BIDEA" + id, id, idea.getCycleId(), String.valueOf(bookProvider.getBook().mBookID), URLEncoder.encode(idea.getUnique(), "utf-8"))));
                    } catch (UnsupportedEncodingException e) {
                        LOG.e(e);
                    }
                } else {
                    try {
                        String bookId = String.valueOf(bookProvider.getBook().mBookID);
                        intent.putExtra("url", URL.appendURLParam(String.format(URL.URL_IDEA_OWNER_DETAIL + "&key=BIDEA" + bookId, bookId, URLEncoder.encode(idea.getUnique(), "utf-8"))));
                    } catch (UnsupportedEncodingException e) {
                        LOG.e(e);
                    }
                }
                BookBrowserFragment.this.startActivityForResult(intent, 4099);
                Util.overridePendingTransition(BookBrowserFragment.this.getActivity(), R.anim.push_left_in, R.anim.push_left_out);
            }

            // Both analytics events fire for either branch, after the dialog is shown or the
            // detail page is started.
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("idear id", idea.getId());
            arrayMap.put("pca", "readingMenu");
            BEvent.event("contEntra_user", arrayMap);

            //for analytics
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("page_type","reading");
            params.put("page_name","书籍阅读页");
            params.put("page_key",String.valueOf(bookProvider.getBook().mBookID));
            params.put("cli_res_type","note");
            params.put("cli_res_name","想法");
            params.put("block_type","window");
            params.put("block_name","想法弹窗");
            // Reports the list position supplied by the caller.
            params.put("cli_res_pos",String.valueOf(pos));
            params.put("cli_res_id",idea.getId());
            BEvent.clickEvent(params, true,null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final IdeaViewHolder holder;
            final ideadata.Idea idea = ideas.get(position);
            View itemView;
            // A recycled convertView must carry its IdeaViewHolder as its tag, or the cast below
            // fails.
            if (convertView == null) {
                holder = new IdeaViewHolder();
                itemView = View.inflate(BookBrowserFragment.this.getActivity(), R.layout.list_item_idea, null);
                initViewHolder(holder, itemView);
            } else {
                holder = (IdeaViewHolder) convertView.getTag();
                itemView = convertView;
            }

            // Both colours are set in each branch because rows are recycled. Skipping one would
            // leave the previous row's colours behind.
            if (isMultiSelect) {
                IdeaTextBinder.bindNickname(holder.nicknameText, idea.userVipStatus, 
                        APP.getResources().getColor(R.color.color_dark_text_tertiary));
                holder.contentText.setTextColor(APP.getResources().getColor(R.color.color_dark_text_secondary));
            } else {
                IdeaTextBinder.bindNickname(holder.nicknameText, idea.userVipStatus, 
                        APP.getResources().getColor(R.color.color_common_text_tertiary));
                holder.contentText.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
            }

            // INVISIBLE, not GONE, keeps the icon's space in the layout.
            holder.permissionIcon.setVisibility(idea.isPrivate() ? View.VISIBLE : View.INVISIBLE);

            // The VIP icon, level, author and like controls appear only for a non-private idea in
            // private mode. Every other case hides them all in the final else.
            if (!idea.isPrivate() && isPrivateMode) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.levelText.setVisibility(idea.level > 0 ? View.VISIBLE : View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.vipIcon.getLayoutParams();
                // An empty userVipStatus or "1" clears the icon and gives it a zero margin. Any
                // other value binds an icon with a 5 dp right margin.
                if (!TextUtils.isEmpty(idea.userVipStatus)){
                    if (!idea.userVipStatus.equals("1")) {
                        IdeaTextBinder.bindVipIcon(holder.vipIcon, idea.userVipStatus);
                        params.rightMargin = Util.dipToPixel2(BookBrowserFragment.this.getActivity(), 5);
                    } else {
                        holder.vipIcon.setImageDrawable(null);
                        params.rightMargin = 0;
                    }
                }else{
                    holder.vipIcon.setImageDrawable(null);
                    params.rightMargin = 0;
                }
                // For example, level 3 gives "LV3". The text is set even when level 0 keeps it
                // invisible.
                holder.levelText.setText("LV" + idea.level);

                // Like controls need both a cycle id and a topic id. Without either, only the
                // author icon can show, pinned to the parent's right edge.
                if (TextUtils.isEmpty(idea.getCycleId()) || TextUtils.isEmpty(idea.getTopicId())) {
                    holder.likeButton.setVisibility(View.INVISIBLE);
                    holder.likeCountText.setVisibility(View.INVISIBLE);
                    if (idea.isAuthor) {
                        holder.authorIcon.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams authorLayout = (RelativeLayout.LayoutParams) holder.authorIcon.getLayoutParams();
                        authorLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        holder.authorIcon.setVisibility(View.INVISIBLE);
                    }

                } else {
                    holder.likeButton.setVisibility(View.VISIBLE);
                    holder.likeCountText.setVisibility(View.VISIBLE);

                    if (idea.isAuthor) {
                        holder.authorIcon.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams authorLayout = (RelativeLayout.LayoutParams) holder.authorIcon.getLayoutParams();
                        // A value of 0 clears ALIGN_PARENT_RIGHT, which a recycled row may have
                        // added in the branch above. The author icon then sits left of the like
                        // button.
                        authorLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        authorLayout.addRule(RelativeLayout.LEFT_OF, holder.likeButton.getId());
                    } else {
                        holder.authorIcon.setVisibility(View.INVISIBLE);
                    }

                    if (idea.liked) {
                        holder.likeButton.setImageResource(R.drawable.up_press);
                        holder.likeCountText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                    } else {
                        holder.likeButton.setImageResource(R.drawable.up_default);
                        holder.likeCountText.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
                    }

                    holder.likeButton.setClickable(true);
                    // Click wiring for the like button, level and VIP icon happens only in this
                    // branch.
                    bindItemClick(holder.likeButton, holder.likeCountText, holder.countAnimText, idea, position);
                    holder.likeCountText.setText(Util.getFormatNum(idea.likeNum));

                    holder.levelText.setTag(idea);
                    holder.vipIcon.setTag(idea);
                    holder.levelText.setOnClickListener(clickListener);
                    holder.vipIcon.setOnClickListener(clickListener);
                }

            } else {
                holder.likeButton.setVisibility(View.INVISIBLE);
                holder.likeCountText.setVisibility(View.INVISIBLE);
                holder.authorIcon.setVisibility(View.INVISIBLE);
                holder.vipIcon.setVisibility(View.INVISIBLE);
                holder.levelText.setVisibility(View.INVISIBLE);
            }

            holder.nicknameText.setText(idea.getNickName());

            holder.contentText.setText(idea.getRemarkFormat() == null ? idea.getRemark() : idea.getRemarkFormat());
            // the divider is hidden under the last item of a short list
            holder.divider.setVisibility((position == getCount() - 1 && getCount() < 15) ? View.INVISIBLE : View.VISIBLE);
            loadAvatar(holder, idea);

            holder.nicknameText.setTag(idea);
            holder.avatarView.setTag(idea);

            holder.nicknameText.setOnClickListener(clickListener);
            holder.avatarView.setOnClickListener(clickListener);
            // A new listener per bind captures this row's idea and position, so a recycled view
            // never acts on the item it showed before.
            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleIdeaClick(idea, position);
                }
            });
            return itemView;
        }
    }

    /**
     * Receives idea query results for one list. The list, status text, resources and footer are
     * held weakly, so a late result neither keeps them alive nor touches views that are gone.
     */
    public class IdeaLoadHandler implements IdeaNoteManager.IdeaQueryCallback {
        public WeakReference<ListView> listViewRef;
        public WeakReference<TextView> statusTextRef;
        public WeakReference<Resources> resourcesRef;
        public WeakReference<View> footerRef;
        public boolean isMainList;
        public ListLoadCallback callback;
        public IdeaLoadHandler(ListView listView, TextView statusText, Resources resources, View footer, boolean isMainList) {
            listViewRef = new WeakReference<>(listView);
            statusTextRef = new WeakReference<>(statusText);
            resourcesRef = new WeakReference<>(resources);
            footerRef = new WeakReference<>(footer);
            this.isMainList = isMainList;

        }

        @Override
        public void onIdeaLoaded(boolean success, ArrayList<ideadata.Idea> ideas, int chapterId, int pageIndex, boolean isEnd) {
            // If the list, status text or resources have been collected, the whole result is
            // dropped. The footer is not checked here, so footerRef.get() may still be null
            // further down.
            if (listViewRef == null || listViewRef.get() == null) {
                return;
            }

            if (statusTextRef == null || statusTextRef.get() == null) {
                return;
            }

            if (resourcesRef == null || resourcesRef.get() == null) {
                return;
            }

            if (success) {
                IdeaAdapter listAdapter = createIdeaAdapter(BookBrowserFragment.this,listViewRef.get(), isMainList);
                if (listAdapter != null && ideas != null && ideas.size() > 0) {
                    // This must be read before setIdeas, because afterwards the adapter is no
                    // longer empty. onFirstPageLoaded fires only for page 1 landing in an empty
                    // adapter.
                    boolean firstLoad = (listAdapter.getCount() == 0);
                    listAdapter.setIdeas(ideas, pageIndex);
                    if (firstLoad && pageIndex == 1)
                        callback.onFirstPageLoaded(listViewRef.get(),ideas);
                }

                // This runs only after the first page, and only when more pages remain.
                if (!isEnd && pageIndex == 1)
                    invokeBindListFooter(BookBrowserFragment.this, listViewRef.get(), footerRef.get());

                if (isEnd) {
                    setListLoading(BookBrowserFragment.this, true);
                    listViewRef.get().setOnScrollListener(null);
                    // The 15-item threshold matches the divider rule in getView. For example, a
                    // finished list of 20 keeps its footer showing the end text, while a finished
                    // list of 14 drops the footer.
                    if (listAdapter.getCount() >= 15) {
                        invokeBindEndFooter(BookBrowserFragment.this, listViewRef.get(), footerRef.get(), APP.getResources().getString(R.string.idea_loading_end));
                    } else {
                        if (listViewRef.get().getFooterViewsCount() > 0) {
                            // If removeFooterView throws, the footer is hidden with GONE instead,
                            // so it takes no space either way.
                            try {
                                listViewRef.get().removeFooterView(footerRef.get());
                            } catch (Throwable thr) {
                                if (footerRef.get() != null) {
                                    footerRef.get().setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else {
                    setListLoading(BookBrowserFragment.this, false);
                }

                // The "all deleted" message shows only when nothing is displayed at all: this
                // result is empty, it is the first page, and the adapter holds no items. An empty
                // page 2 leaves the list visible.
                if ((ideas == null || ideas.size() == 0) &&
                        pageIndex <= 1 && listAdapter.getCount() == 0) {
                    listViewRef.get().setVisibility(View.INVISIBLE);
                    statusTextRef.get().setText(resourcesRef.get().getString(R.string.idea_delete_all));
                } else {
                    statusTextRef.get().setText("");
                }

                // On success the status text is always disabled. It is enabled only in the
                // first-page failure branch below.
                statusTextRef.get().setEnabled(false);
            } else {
                setListLoading(BookBrowserFragment.this, true);
                if (listViewRef.get().getFooterViewsCount() > 0) {
                    callLoadIdeaList(BookBrowserFragment.this,listViewRef.get(), footerRef.get(), callback);
                }
                // A failure on page 2 or later leaves the status text as it was. Only the first
                // page reports an error, and only when the list is still empty.
                if (pageIndex <= 1) {
                    if (listViewRef.get().getAdapter() != null && listViewRef.get().getAdapter().getCount() > 0) {
                        statusTextRef.get().setEnabled(false);
                        statusTextRef.get().setText("");
                    } else {
                        statusTextRef.get().setEnabled(true);
                        statusTextRef.get().setText(resourcesRef.get().getString(R.string.idea_loading_error));
                    }
                }
            }
        }

        public void setCallback(ListLoadCallback callback){
            this.callback=callback;
        }
     }

    /**
     * Reaches WindowManager.LayoutParams.buttonBrightness through reflection. The Field is cached
     * statically once found.
     */
    public static class BrightnessHelper {
        public static Field buttonBrightnessField;

        public static boolean initButtonBrightnessField() {
            // Once found, the field is never looked up again. After a failure it stays null, so
            // the next call tries again.
            if (buttonBrightnessField != null)
                return true;

            try {
                Class layoutParams = Class.forName("android.view.WindowManager$LayoutParams");
                buttonBrightnessField = layoutParams.getField("buttonBrightness");
                return true;
            } catch (ClassNotFoundException e) {
                LOG.e(e);
            } catch (NoSuchFieldException e) {
                LOG.e(e);
            }
            return false;
        }

        public static void setButtonBrightness(WindowManager.LayoutParams params, float value) {
            // Without the field this is a silent no-op.
            if (buttonBrightnessField == null) {
                return;
            }

            try {
                // Errors from setFloat are logged and never rethrown.
                buttonBrightnessField.setFloat(params, value);
            } catch (IllegalArgumentException e) {
                LOG.e(e);
            } catch (IllegalAccessException e) {
                LOG.e(e);
            }
        }
    }

    public class ExitCancelListener implements APP.DialogCancelListener {
        @Override
        public void onCancel(Object object) {
            // The chapter state is updated before finish() closes the activity.
            updateChapterState(BookBrowserFragment.this, 2);
            BookBrowserFragment.this.getActivity().finish();
        }
    }

    /**
     * Touch handling runs in a fixed order. An open guide UI is dismissed and swallows the event.
     * Otherwise the core sees the event before gesture detection, then the GestureDetector, then
     * the core again afterwards.
     */
    public class BookGestureDetector extends GestureDetector {

        public BookGestureDetector(OnGestureListener listener) {
            super(getActivity(), listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev == null) {
                return false;
            }

            if (getGuide(BookBrowserFragment.this) != null && getGuide(BookBrowserFragment.this).isShowing()) {
                getGuide(BookBrowserFragment.this).dismiss();
                return true;
            }

            int cAction = Util.getJNIMotionEventAction(ev);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int x1 = x, y1 = y;
            // x1/y1 are the touch point shifted by the book view's offset
            if (Build.VERSION.SDK_INT >= 14) {
                x1 += callGetViewOffset(BookBrowserFragment.this, bookView, true);
                y1 += callGetViewOffset(BookBrowserFragment.this, bookView, false);
            }

            boolean res = layoutCore.onTouchEventBeforeGST(x, y, x1, y1, cAction);
            if (res) {
                return true;
            }

            // An exception from gesture detection is logged and counted as not consumed, so the
            // after-gesture call below still runs.
            try {
                res = super.onTouchEvent(ev);
            } catch (Exception e) {
                LOG.e(e);
            }
            if (res) {
                return true;
            }

            // The event is always reported as not consumed once it gets this far.
            layoutCore.onTouchEventAfterGST(x, y, x1, y1, cAction);

            return false;
        }
    }

    public class BookGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            if (e == null) return;

            // Long presses are ignored while an ad is shown.
            if (isAdShownState(BookBrowserFragment.this)) {
                return;
            }

            // The default handling runs only when the core declines the long press.
            if (layoutCore.onLongPress((int) e.getX(), (int) e.getY()) == false) {
                super.onLongPress(e);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e == null) {
                return false;
            }

            if (layoutCore.onSingleTap((int) e.getX(), (int) e.getY())) {
                return true;
            }

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) return false;

            boolean res = false;
            // A throw from the core counts as not handled, so the default onScroll decides.
            try {
                res = layoutCore.onScroll((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), distanceX, distanceY);
            } catch (Throwable thr) {
                LOG.e(thr);
            }

            if (res) {
                return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null){
                return false;
            }

            boolean res = false;
            try {
                // As with scroll, a throw from the core falls through to the default onFling.
                res = layoutCore.onFliping((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX, velocityY);
            } catch (Throwable thr) {
                LOG.e(thr);
            }

            if (res) {
                return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    public static boolean sEnabled ;

    public static final String DICT_DIR = "dict";
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    public static final long REFRESH_INTERVAL_MS = 90000L;
    public static long sLastAdShownTime = -1L;
    public boolean isOrientationLocked;
    public SystemBarTintManager systemBarTintManager;
    public boolean isAdShown;

    /**
     * 阅读引擎
     */
    public LayoutCore layoutCore;
    public GalleryManager galleryManager;
    //阅读时长统计
    public ReadDuration readDuration;
    public boolean adRequested;
    public ConfigChanger configChanger;

    // set once the catalog has been handed to the layout core
    public boolean catalogReady;
    public ReadDuration chapterDuration;
    public int bottomBarOffset ;
    public HighLighter highLighter;
    public int bottomViewOffset;
    // 搜索
    public Searcher searcher;
    public boolean isLandscape ;
    public boolean autoPaging;

    // 听书 tts
    public BookBrowserAudioLayout audioLayout;

    /**
     * 阅读页广告
     */
    public AdViewHolder adHelper;
    public AdProxy adProxy;
    public AdViewHolder adViewRight;

    // text-to-speech control
    public TtsController ttsController;
    /**
     * 广告View
     */
    public IAdView adView;
    public boolean isAudioConnected ;
    public TWSManager twsManager;
    public IAdPosManager adPosManager;
    public boolean isDocumentReady ;
    public IAdPosManager pageAdPosManager;
    public CommonWindow commonWindow;
    public CatalogLoader catalogLoader;
    public int chapterType ;
    public IAdPosManager adPosManagerPatch;
    public WindowWebView webWindow;
    public ChapterStateListener bookOpener;
    public String bookName ;
    public InsertPageAdContainerFrameLayout insertPageAdContainer;
    public boolean gestureEnabled;
    public ReadMenu_Bar readMenuBar;
    public AdFrameLayout adFrameLayout;
    public CountDownTimer countDownTimer;
    public AbsWindow brightnessWindow;
    public LinearLayout adContainer;
    public View.OnKeyListener keyListener;
    public boolean isMenuShowing;
    public boolean needShowMenu ;
    public JNIDividePageCallback dividePageCallback;
    public int totalPageCount ;
    public ReadSupport readSupport ;
    public JNINavigationCallback navigationCallback;

    /**
     * 笔记管理
     */
    public IdeaNoteManager ideaManager;
    public VIPBookToastView vipToastView;
    public BroadcastReceiver receiver;
    public boolean fontChangePending ;
    public AdCloseHelper adCloseHelper;
    public GestureDetector gestureDetector;
    public DictDialog ideaDialog;
    public boolean vipToastShown ;

    /**
     * 阅读页面视图
     */
    public BookView bookView;
    public Relation relation;
    public KnowledgeFloatView knowledgeFloatView;
    public BookmarkPresenter bookmarkPresenter;
    public ConfigChangeListener configListener;
    public boolean knowledgeViewShown ;
    public boolean bookmarkAdded;
    public boolean hasComments;
    public PageTurnHelper pageTurnHelper ;
    public int drawableWidth ;
    public AutoScrollHelper autoScrollHelper ;
    public FrameLayout rootLayout;
    public PageDecorator pageDecorator ;
    public boolean galleryTouching ;
    public boolean adLoading;
    public RectF activeAdImageRect;
    public int lastPageIndex;
    public long bookOpenTime;
    public boolean bookLoaded;
    public boolean adPaused;
    public boolean isReleased ;
    public boolean isStartedFromDict ;
    public boolean isFirstOpen;
    public boolean isChapterTailShown ;
    public boolean isChapterTailPending ;
    public boolean backPressed;
    public Paint paint;
    public boolean isFlipping;
    public boolean touchHandled;
    public VideoDrawingCacheEntity videoCacheEntity;
    public int pageIndex = -1;
    public boolean interactive;
    public String pageBackgroundUrl ;

    public float density;
    public DictManager dictManager ;
    public IAdView videoAdView ;
    public boolean isVisibleToUser ;

    /**
     * 反查字典
     */
    public dict.DictPlugin2 dict2Plugin;
    public boolean chapterChanged;

    public boolean brightnessChanged;
    public Rect visibleRect;
    public float pageScale;
    // data =========================================
    public BookHighLight highLight;
    public float fontScale;
    public long highLightId;
    public LayoutInflater layoutInflater;
    public int touchSlop;
    public boolean isAdShowing;

    public boolean autoScrolling;
    public boolean isLockRotation ;
    public boolean pauseByTTS ;
    public boolean isAudioPlaying ;
    public String transText ;
    public DelayedPageRefreshTask delayedTask;
    public boolean isTTSVoicePlaying ;
    public String transLan ;
    public boolean hasNewChapter ;
    public boolean bookOpened;
    public AbsWindow currentWindow;
    public int chapterIndex = -1;

    /**
     * 当前书籍文件
     */
    public String bookPath;
    public WindowCustomBackgroundTheme backgroundThemeWindow;
    public Activity_BookBrowser_TXT activity;
    public Dialog progressDialog;
    public String bookId;
    public AbsWindow autoScrollWindow;
    public View contentView;
    public String startPosition;
    public ReadProgressHelper readProgressHelper ;
    public boolean isHighLightDrawing ;
    public boolean feeChapterLoading ;
    public boolean nightChecked;
    public BookContext bookProvider;
    public IReadWidget readWidget;
    public boolean menuAnimating;
    public boolean isFirstLoad = true;
    public GuideUI guideUI;
    public AbsWindow bottomWindow;

    public boolean audioChecked;
    public boolean hasRelation;
    public String chapterKey;
    public AbsWindow readModeWindow ;
    public String lastAdActionText ;
    public boolean isReadingPaused ;
    public AbsWindow settingWindow ;
    public AdDataManager adDataManager;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    /**
     * 1-based chapter number last seen by handleNavigationSuccess; -1 makes the first navigation
     * always count as a chapter change.
     */
    public int currentChapter = -1;
    public int lastChapterIndex = -1;
    public Time time = new Time();
    public boolean isBookLoaded;
    public MotionEvent downEvent = null;
    public MotionEvent moveEvent = null ;
    public MotionEvent upEvent = null ;
    public boolean isPageTurnEnabled = true;
    public boolean guideUIShowing = false ;

    /**
     * 打开失败的错误信息
     */
    public ReadBookInfo chapterStatsHolder = new ReadBookInfo();
    /**
     * When false, onLoadFeeHtml serves only the chapter being read.
     */
    public boolean feeEnabled = true;
    public boolean isHighlightMode = false ;

    /**
     * 书的类型
     */
    public String bookType = "";
    public ArrayMap<String, String> extraParams = new ArrayMap<String, String>() ;
    public boolean chapterFeeRetry = false;
    public int ideaDialogState = 1;
    public int pendingSelectPos = -1 ;
    public int chapterIndexCache = -1 ;

    public boolean feeRetryPending = false;
    public boolean chapterEnd;
    /**
     * Both start at -1, so until they are set the ratio in applyFullscreenBackground is 1.0 and
     * only the landscape test can turn the fullscreen background on.
     */
    public int currentChapterIndex = -1;
    public int[] margins = {0, 0, 0, 0};
    public int bottomMarginPx = Util.dipToPixel2(6);
    public boolean isAutoFlip;
    /**
     * Ads are allowed until setHasSearchResult receives a non-empty link.
     */
    public boolean canShowAd = true;
    public int pendingPageIndex = -1;
    public boolean isAdLoaded;
    public boolean isCurrentPage;
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter( 0, 3 );
    public boolean isEnableCircle = true ;
    public boolean aiReading;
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

    /**
     * isPendingClose is cleared only after the page refresh has been requested, so the flag stays
     * set while that call runs.
     */
    public Runnable patchRefreshTask = new Runnable() {
        @Override
        public void run() {
            layoutCore.onRefreshPage(true);
            isPendingClose = false;
        }
    };
    public boolean isPendingClose = false ;
    public boolean adReady;
    public Runnable openImageRunnable = new Runnable() {
        @Override
        public void run() {
            showSystemStatusBarForApi18();
            Intent intent = new Intent( getActivity(), ActivityLocalImage.class );
            intent.putExtra( "openPath", "" );
            startActivityForResult( intent, 9 );
            Util.overridePendingTransition( getActivity(), R.anim.push_left_in,
                    R.anim.push_left_out );
        }
    };
    public boolean drmSingleButton;
    public boolean bottomViewAdjusted;
    public JsonResultListener webJsonCallback = new JsonResultListener() {

        @Override
        public void onJsonResult(String arg) {
            try {
                JSONObject ret = new JSONObject( arg );
                String url = ret.optString( "url", "" );
                BookBrowserFragment.accessSetCurrentChapterName( BookBrowserFragment.this, url );

                if ( TextUtils.isEmpty( BookBrowserFragment.accessCurrentChapterName( BookBrowserFragment.this ) ) ) {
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
            if ( BookBrowserFragment.getCommonWindowOf( BookBrowserFragment.this ) == null ) {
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
                    } else if ( BookBrowserFragment.getCommonWindowOf( BookBrowserFragment.this ) != null
                            && BookBrowserFragment.getCommonWindowOf( BookBrowserFragment.this ).isMaskMode() ) {
                        BookBrowserFragment.getCommonWindowOf( BookBrowserFragment.this )
                                .setBackgroundColor( APP.getResources().getColor( R.color.transparent ) );
                    }
                } else if ( BookBrowserFragment.getCommonWindowOf( BookBrowserFragment.this ).isMaskMode() ) {
                    BookBrowserFragment.getCommonWindowOf( BookBrowserFragment.this )
                            .setBackgroundColor( APP.getResources().getColor( R.color.search_harf_transparent_bg ) );
                }
            } else {
                BookBrowserFragment.getCommonWindowOf( BookBrowserFragment.this ).setVisibility( View.VISIBLE );
                BookBrowserFragment.getCommonWindowOf( BookBrowserFragment.this ).setShowTitleBar( true );
                BookBrowserFragment.getCommonWindowOf( BookBrowserFragment.this )
                        .setMaskArea( BookBrowserFragment.getWebWindowOf( BookBrowserFragment.this ).getTop() );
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
                    if ( BookBrowserFragment.getCommonWindowOf( BookBrowserFragment.this ) != null
                            && BookBrowserFragment.getWebWindowOf( BookBrowserFragment.this ) != null ) {
                        try {
                            JSONObject object = new JSONObject( json );
                            String callback = object.optString( "callback", null );
                            String data = object.optString( "data", "" );
                            String beforeClose = object.optString( "before_close", "" );
                            String location = object.optString( "location", "" );
                            // run the page's before-close script first, then either navigate or call back
                            if ( !StringUtils.isEmpty( beforeClose ) && !StringUtils.isEmpty( data ) ) {
                                BookBrowserFragment.getWebWindowOf( BookBrowserFragment.this )
                                        .loadUrl( "javascript:" + beforeClose + "(" + data + ")" );
                            } else if ( !StringUtils.isEmpty( beforeClose ) ) {
                                BookBrowserFragment.getWebWindowOf( BookBrowserFragment.this )
                                        .loadUrl( "javascript:" + beforeClose + "()" );
                            }
                            EpubFontManager.getInstance().dispatch( 4, BookBrowserFragment.getCommonWindowOf( BookBrowserFragment.this ) );
                            if ( !StringUtils.isEmpty( location ) ) {
                                BookBrowserFragment.getWebWindowOf( BookBrowserFragment.this ).loadUrl( location );
                            } else if ( !StringUtils.isEmpty( callback ) && !StringUtils.isEmpty( data ) ) {
                                BookBrowserFragment.getWebWindowOf( BookBrowserFragment.this )
                                        .loadUrl( "javascript:" + callback + "(" + data + ")" );
                            } else if ( !StringUtils.isEmpty( callback ) ) {
                                BookBrowserFragment.getWebWindowOf( BookBrowserFragment.this )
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
                        if ( BookBrowserFragment.getCommonWindowOf( BookBrowserFragment.this ) != null ) {
                            BookBrowserFragment.getCommonWindowOf( BookBrowserFragment.this ).setShowTitle( true, (String) arg );
                        }
                    }
                } );
            }
        }
    };
	public RelationManager.OnRelationListener relationListener = new RelationManager.OnRelationListener() {
		@Override
		public void onRelation(Relation relation) {
			BookBrowserFragment.setRelation(BookBrowserFragment.this, relation);
			BookBrowserFragment.this.hasRelation = true;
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
            if ( ideaBookId == bookProvider.getBook().mBookID ) {
                BookBrowserFragment.getActionReceiver( BookBrowserFragment.this ).abortBroadcastImp();
                String unique = bundle.getString( "uniquechek" );
                boolean isHighlight = bundle.getBoolean( "type" );
                getHandler().post( new Runnable() {
                    @Override
                    public void run() {
                        LocalIdeaBean bean = isHighlight
                                ? DBAdapter.getInstance().queryHighLightByUnique( ideaBookId, unique )
                                : IdeaManager.getInstance().queryByUnique( unique );
                        bookProvider.updateIdea( bean );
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
                            AdUtil.notifyAdDestroy( BookBrowserFragment.getPageAdPosManager( BookBrowserFragment.this ),
                                    getActivity(), adItem.adId );
                        } else if ( AdIdSpec.getAdType( adItem.adId ) == 67108864 ) {
                            AdUtil.notifyAdDestroy( BookBrowserFragment.getFooterAdPosManager( BookBrowserFragment.this ),
                                    getActivity(), adItem.adId );
                        } else {
                            AdUtil.notifyAdDestroy( BookBrowserFragment.getChapAdPosManager( BookBrowserFragment.this ),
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
                    AdUtil.notifyAdShow( BookBrowserFragment.getPageAdPosManager( BookBrowserFragment.this ),
                            getActivity(), item.adId );
                    LOG.E( "ReaderAd", "onShow" );
                } else if ( AdIdSpec.getAdType( item.adId ) == 67108864 ) {
                    AdUtil.notifyAdShow( BookBrowserFragment.getFooterAdPosManager( BookBrowserFragment.this ),
                            getActivity(), item.adId );
                    LOG.E( "ReaderAd", "onShow" );
                } else {
                    AdUtil.notifyAdShow( BookBrowserFragment.getChapAdPosManager( BookBrowserFragment.this ),
                            getActivity(), item.adId );
                    if ( AdIdSpec.getAdType( item.adId ) == 33554432 ) {
                        // tell the ad the name of the chapter that follows
                        int nextChapterIndex = bookProvider.getChapterIndex() + 1;
                        String nextChapterName = getChapterName( nextChapterIndex );
                        LOG.E( "ReaderAd", "章节名称：" + nextChapterName );
                        AdUtil.notifyNextChapName2Ad( BookBrowserFragment.getChapAdPosManager( BookBrowserFragment.this ),
                                item.adId, nextChapterName );
                    }
                }
            }
        }
    };
    public int lastAdChapterIndex = -1 ;
    /**
     * Integer.MIN_VALUE marks a value that has not been set yet, since no real coordinate or
     * height takes it.
     */
    public int lastTapX = Integer.MIN_VALUE;
    public int lastTapY = Integer.MIN_VALUE;
    public int jumpChapterIndex;
    public boolean hasMagazineCatalog;
    public ChapterPreloader chapterPreloader;
    public ReadAdManager readAdManager;
    public PreloadListener preloadListener;
    public BookMarkHelper bookMarkHelper;
    public boolean guideShown;
    public float touchX;
    public boolean initialChapterHandled;
    public WindowBase menuWindow;
    public int openRetryCount;
    public ReadPageHelper readPageHelper;
    public boolean pendingOpenError;
    public boolean reopenRequested;
    public boolean portraitRequested = false;
    public boolean startPositionValid = true;
    public boolean startPositionApplied = false;

    /**
     * Draws the cached video frame for between-page ads. drawVideoBitmap draws only when the cache
     * entity exists and either draws a default rect or holds a bitmap.
     */
    public final PageView.AdPageVideoBitmapCallback videoBitmapCallback = new PageView.AdPageVideoBitmapCallback() {
        @Override
        public boolean drawVideoBitmap(Canvas canvas, int type) {
            if(getVideoCacheEntity(BookBrowserFragment.this) != null && (getVideoCacheEntity(BookBrowserFragment.this).isDrawDefaultRect() || getVideoCacheEntity(BookBrowserFragment.this).getVideoBitmap() != null)){
                return drawVideoCache(BookBrowserFragment.this, canvas, getVideoCacheEntity(BookBrowserFragment.this));
            }
            return false;
        }

        @Override
        public boolean isNeedDrawVideoBitmap(int type) {
            boolean result = false;
            // Only effect mode 1 can report a video bitmap; every other mode returns false.
            if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 1) {
                if (layoutCore != null && layoutCore.getPageAdList(type) != null && layoutCore.getPageAdList(type).length > 0) {
                    for (JNIAdItem adItem : layoutCore.getPageAdList(type)) {
                        // Only the first between-page ad item is used; the loop stops after it.
                        if (adItem != null && adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                            // The ad type picks the page ad position manager or the chapter one
                            // for the drawing cache.
                            if(AdIdSpec.getAdType(adItem.adId) == 50331648){
                                setDrawingCacheEntity(BookBrowserFragment.this, AdUtil.getAdVideoDrawingCache(getPageAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId));
                            }else {
                                setDrawingCacheEntity(BookBrowserFragment.this, AdUtil.getAdVideoDrawingCache(getChapAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId));
                            }
                            // True only under the same condition drawVideoBitmap checks, so the
                            // need query and the draw agree.
                            result = getVideoCacheEntity(BookBrowserFragment.this) == null || (!getVideoCacheEntity(BookBrowserFragment.this).isDrawDefaultRect() && getVideoCacheEntity(BookBrowserFragment.this).getVideoBitmap() == null) ? false : true;
                            break;
                        }
                    }
                }
            }
            return result;
        }
    };

    public boolean adInsertPage = false;
    public ArrayMap<String, String> adParams = new ArrayMap<>();
    public ArrayMap<String, RectF> adRects = new ArrayMap<>();
    public int adPosition;
    public boolean isTtsStarted;
    public CacheManagerImpl bottomBarHelper;
    public boolean isPaused;
    public boolean isScreenLocked;
    public boolean isListenRead;              // 听书模式
    public boolean isAIRead;                  // AI 朗读模式
    public ReaderDelegate bottomBar;
    public RectF tipRect;
    public boolean isViewCreated;
    public boolean isFirstResume;
    public int openMode;
    public boolean isGuideShowing;
    public boolean isFinishing;
    public AbsWindow popupWindow;
    public String pageKey;
    public PageStateHolder annotationPopup;
    public AbsWindow floatWindow;
    public AbsWindow ttsWindow;
    public int targetChapterIndex = -1;
    public boolean isChapPageAdvInserted = false;
    public boolean hasSeekJumped = false;
    public boolean updateNotifyEnabled;
    public int mReadMode;
    public boolean needRelayout;
    public boolean mIsRestored;
    public feature.ReadStateHelper mReadStateHelper;
    public int mFailedChapterId;
	public boolean isFirstShow = true;
    public boolean mIsResumed;
    public float mTouchDownX;
    public boolean mIsScrolling;
    public boolean mIsBackground;
    public boolean mRecommendShown;
    public float mTouchDownY;
    public String bookId2;
    public boolean isChapterLoaded;
    public boolean isInited;
    public boolean mOpenCanceled;
    public String lastAction;
    public ChapterHelper mChapterHelper;
    public boolean firstLayout = true;
    public boolean mLayoutFinished = false;

    public boolean mIsClosed;
    public boolean navigationChanged;
    public readassist.ReadAssistant mReadAssistant;
    public FrameLayout adLayoutRight;
    public boolean mIsFreePageReport;
    public boolean mIsFreePagePreBuyer;
    public int mChapterEndDialogType;
    public boolean mIsErrorDown;

    public DictPlugin oldDictPlugin;
    public boolean mChapterEndShowed;
    public MotionEvent firstMotionEvent = null;
    public MotionEvent secondMotionEvent = null;

    /**
     * 上一个事件
     */
    public MotionEvent lastMotionEvent = null;
    public boolean mOpenBookAdShowed = false;
    public boolean isShowAd;
    public int curPageIndex;
    public boolean drmTimeSynced;
    public boolean isAdFirstLoadDone;
    public String chapterTitle;
    public String searchResultLink;
    public String lastBid;
    /**
     * 0-based index from bookProvider.getCurrentIndex() last handled; -1 forces the per-chapter
     * work on the first navigation.
     */
    public int lastProviderIndex = -1;
    public int lastChapterIndex4 = -1;
    /**
     * Page index inside lastChapterIndex, taken from getChapSubPageIndexCur.
     */
    public int lastSubPageIndex;
    public CoverImageLoader recommendHelper;
    public boolean isAdLoadDone;
    public boolean pendingMenuRefresh;
    public boolean insertAdShowing;
    public String currentChapterName;
    public boolean isAdShown2 = false;
    public int retryCount = -1;
    /**
     * MIN_VALUE sentinels make the first countChapterRetry call always differ from the "last"
     * position.
     */
    public int lastRetryChapter = Integer.MIN_VALUE;
    public int lastRetryPage = Integer.MIN_VALUE;
    public boolean isTtsActive;
    public int selectedIndex = -1;
    public DictListener dictListener;
    public boolean digestLayout;
    public boolean adInsertTimeOver;
    /**
     * -1 means no fee chapter is pending.
     */
    public int feeChapterIndex = -1;
    public int cachedSurfaceHeight = Integer.MIN_VALUE;
    public IdeaListener ideaListener;
    public int adPageIndex;
    public float lastTouchY;
    public boolean pendingRefresh;
    public Rect selectRect;
    /**
     * 广告ID
     */
    public String adId;
    /**
     * 是否竖排
     */
    public boolean verticalLayout;
    public boolean isHeadCollapsed = false;
    public boolean isFolderShowing = false;
    public boolean adVideoLoaded = false;
    /**
     * This is static, so the one-second auto-turn window is shared by every fragment instance. A
     * value of -1 means no auto turn has happened yet.
     */
    public static long lastTurnPageTime = -1L;
    public boolean homeKeyPressed;
    public long lastClickTime;
    public String tailChapterId;
    public boolean drawing;
    // status =========================================================
    public boolean autoScroll = false;
    public boolean pageTurnRequested = false;
    public ArrayMap<String, RectF> adRectMap = new ArrayMap<>();

    /**
     * Shared across all instances because it is static, not reset per fragment.
     */
    public static boolean sReaderActive;
    /**
     * Milliseconds, so 90 000 is 90 seconds.
     */
    public static final long AUTO_SCROLL_INTERVAL = 90000L;
    public IdeaCallback ideaCallback;

    /**
     * Static, so it is shared by every instance of this fragment.
     */
    public static boolean isVisibleFlag;
    public boolean isAutoScrolling;
    public boolean appearing;
    public WindowBase currentWindow2;
    public boolean isCanShowAdv = false;
    public boolean preloadFlag = false;

    public IAdView quitBannerAdView;

    public boolean openHistory;

    public int cachedSurfaceWidth = -1;

    public ArrayMap<String, String> chapterParams = new ArrayMap<String, String>();
    public ArrayMap<String, RectF> adImageRects = new ArrayMap<String, RectF>();

    public boolean isBookOpenOk;

    public boolean auxiliaryFlag = false;
    public MotionEvent galleryTouchEvent = null;
    public boolean hasStarted;
    public ArrayMap<String, RectF> highlightRects = new ArrayMap<String, RectF>();
    public boolean touchMoved;

    public boolean brightChanged;
    public boolean fontPending;
    public boolean isLoading;

    public AbsWindow topWindow;
    public boolean ideaWindowFromBottom;
    public boolean isReady;
    public boolean isActive;
    public DictPluginHelper dictPluginHelper;
    public boolean listLoading;
    public boolean isChanged;
	public int pendingReadType;
	public boolean isVoiceReading;
	public boolean isViewVisible;
	public boolean isViewStopped;
	public float touchRatio;
	public float touchStartRatio;
	public boolean isIdeaMode;
	public boolean isMenuBarCreated;
	public int turnPageMode;
	public Dialog readTypeDialog;
	public String bookTitle;
	public String bookKey;
	public boolean isLayoutReady;
	public boolean isBookFinished;
	public boolean showAiRead;
	public String chapterTrace;
    public int pageState;
	public boolean adInserted = false;
	public boolean isHighlightChanged = false;
	public boolean isNoteChanged = false;
	public boolean isChapterSwitched = false;

    private static final int DLG_SEARCHING = 800000000;
    public ReadMenuHelper menuHelper;
    public ReaderTipHelper tipHelper;
    public boolean isFontDirty;
    public boolean isNormalSuspend;
    public boolean isExternalTTSPlaying;
    public boolean drawing2New = true;
    public String eventType = "";

    public int currentMode;

    public SerialBookManager serialBookManager;

    public boolean isAutoBuy;
    public boolean isLightModeBeforeTTS;
    public boolean isPageTurnModeBeforeTTS;

    public int menuState;
    public float touchOffset;
    public ReaderHelper readerHelper;
    public ReaderAssistant readerAssistant;
    public ReaderModule readerModule;
    public WindowBase fontWindow;
	public int voiceIndex;
	public boolean ideaListOpened = false;
    public boolean feeSilent;
    public boolean ignoreNextExit;
    public boolean isDrawing;
    public boolean bookStatusChanged;
    public float lastTouchX;
    public boolean mReading;
    public boolean addedToShelf;
    public boolean isRefreshingCatalog;
    public boolean isTouching;
    public boolean isLongPress;
    public String reFeeUrl;
    public boolean isScrolling;
    public MotionEvent lastEvent = null;
    public boolean hasRequestedToken = false;
    public boolean isRequestingToken = false;
    public int tokenChapter = -1;
    public int tokenProgressChapter = -1;
    public ArrayMap<String, RectF> graphKeywordRects = new ArrayMap<>();
    public boolean restoring;
    public boolean fullScreen;
	public LinearLayout mainContainer;
	public int lastOffset;
	public boolean fromShelf;
	public int scrollState;
	public String groupName;
	public String title;
	public boolean pageTurnedForward = false;
    public boolean statusFlag;
    public boolean switchFlag = false;
    public ReaderUiHelper uiHelper;
    public boolean needSave;
    public boolean needRefresh;
    public Rect rect;
    public boolean isOpened;
    public boolean pendingChapterFee = false;
    public int lastIndex = -1;

    public boolean deleteDialogShown = false;
	public boolean reflowing;
	public long lastBookId;
	public boolean mSkipHideSysBar;
	public String tempBookId;
	public boolean hasReportedReadStartEvent;
	public boolean isPageTurning;
	public boolean autorun = false;

    public boolean isExiting;
    public boolean layoutFlag;
    public boolean pageFlag;
    public boolean touchFlag;
    public float scaleFactor;
    public boolean menuFlag;
    public boolean refreshFlag;
    public Rect displayRect;
    public float offsetFactor;
    public int readState;
    public String pendingText = "";

    public BookBrowserFragment() {
        setPresenter(new BookPresenter(this));
    }

    public static void resetPaging(BookBrowserFragment fragment){
        fragment.toggleScreenOrientation();
    }

    public static BookMarkHelper setCatalogHelper(BookBrowserFragment fragment, BookMarkHelper helper){
        fragment.bookMarkHelper = helper;
        return helper;
    }

    public static void reloadLayout(BookBrowserFragment fragment){
        fragment.initTouchListener();
    }

    public static FragmentPresenter getPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void applyTurnMode(BookBrowserFragment fragment, boolean visible){
        fragment.setMenuVisible(visible);
    }

    /**
     * Dismisses window 900000003, clears the highlight picture and leaves highlight mode in the
     * engine. Pass false to skip the page refresh when the caller refreshes itself.
     */
    private void clearHighlightState(boolean refreshPage) {
        mControl.dissmiss(900000003);
        highLighter.clearPicture();
        layoutCore.exitHighlight();
        if (refreshPage) {
            scheduleRefreshPage();
        }
    }

    /**
     * Unwraps a HeaderViewListAdapter when the list has headers or footers. If the list holds
     * neither adapter type, a new adapter that is not attached to the list is returned.
     */
    private ReadListAdapter getReadListAdapter(ListView listView, boolean enabled) {
        ReadListAdapter adapter = new ReadListAdapter(null, false, enabled);
        if (listView.getAdapter() instanceof ReadListAdapter) {
            adapter = (ReadListAdapter) listView.getAdapter();
        } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            adapter = (ReadListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        }
        return adapter;
    }

    /**
     * 初始化绘制画笔
     */
    private void initPaint() {
        // The paint is created once and reused.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.parseColor("#000000"));
            paint.setAntiAlias(true);
        }
    }

    private final void onBookOpenSuccess(int openType) {
        activity.onBookOpened();
        // Error and reopen flags are cleared before this open attempt.
        pendingOpenError = false;
        reopenRequested = false;
        // Local serial books load the catalog before openBook; remote serial books do it after a
        // successful open. mBookOverStatus becomes 1 when the catalog is complete, else 0.
        if (isSerialBook()) {
            if (bookProvider.isLocal() && canUpdateCatalog()) {
                loadCatalog();
                layoutCore.setCatalogStatus(((SerialBookProvider) bookProvider).isCatalogComplete());
                if (bookProvider.getBookItem() != null) {
                    bookProvider.getBookItem().mBookOverStatus = ((SerialBookProvider) bookProvider).isCatalogComplete() ? 1 : 0;
                }
            }
        } else if (bookProvider.getBookItem() != null && bookProvider.getBookItem().mBookOverStatus == 1) {
            layoutCore.setCatalogStatus(true);
        }
        // Non-serial books load the catalog here only when local.
        if (!isSerialBook() && bookProvider.isLocal()) {
            loadCatalog();
        }
        if (bookProvider instanceof ChapterBookProvider) {
            ((ChapterBookProvider) bookProvider).setFragment(this);
        }
        // A pending start position is checked before openBook so the provider starts from it. If
        // it cannot be applied, startPositionValid is cleared and the provider keeps its own
        // position.
        if (!startPositionApplied && !TextUtils.isEmpty(startPosition)) {
            if (!canApplyStartPosition()) {
                startPositionValid = false;
            } else {
                if (startPosition != null) {
                    bookProvider.setStartPosition(startPosition);
                }
            }
        }
        // openBook must follow the start position step, which may change where the provider
        // starts.
        boolean opened = bookProvider.openBook() == 0;
        // The fee page switch defaults to true when nothing is stored.
        feeEnabled = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        if (!opened) {
            if (isSerialBook()) {
                ZLError openError = layoutCore.getOpenError();
                int code;
                // For serial books these engine error codes do not end the screen: the method
                // returns early and leaves the fragment open. The progress dialog is shown only
                // when no start position was given. Codes 601 and 603 also count toward
                // openRetryCount, and 613 sets pendingOpenError.
                if (openError != null && ((code = openError.code) == 601 || code == 603 || code == 607
                        || code == 608 || code == 609 || code == 610 || code == 613)) {
                    int errorCode = openError.code;
                    if (errorCode == 601 || errorCode == 603) {
                        openRetryCount++;
                    }
                    if (TextUtils.isEmpty(startPosition)) {
                        showProgressDialog(getResources().getString(com.syhzx.wyxiaoshuo.R.string.opening_tip),
                                new APP.DialogCancelListener() {
                            @Override
                            public void onCancel(Object tag) {
                                // Cancelling closes the screen only if no chapter has loaded yet.
                                // It sets the chapter flag and cancels all chapter downloads
                                // before finishing.
                                if (!BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this)) {
                                    BookBrowserFragment.setClosed(BookBrowserFragment.this, true);
                                    ChapterDownloadManager.getInstance().cancelAll();
                                    BookBrowserFragment.this.finish();
                                }
                            }
                        }, null);
                    }
                    if (openError.code == 613) {
                        pendingOpenError = true;
                    }
                    return;
                }
            }
            // Any other failure, and every failure of a non-serial book, reports open failure 9
            // with the engine error code (-1 when there is none), then finishes the screen.
            onOpenFail(9, null,
                    "on onJNIEventBookOpenSuccess -- getOpenError="
                    + (layoutCore != null && layoutCore.getOpenError() != null ? layoutCore.getOpenError().code : -1) + "::");
            super.finish();
            return;
        }
        // Remote serial books can load the catalog only after the book has opened.
        if (isSerialBook() && !bookProvider.isLocal() && canUpdateCatalog()) {
            loadCatalog();
            layoutCore.setCatalogStatus(((SerialBookProvider) bookProvider).isCatalogComplete());
            if (bookProvider.getBookItem() != null) {
                bookProvider.getBookItem().mBookOverStatus = ((SerialBookProvider) bookProvider).isCatalogComplete() ? 1 : 0;
            }
        }
        initReadState();
        // The first-chapter callback fires once per fragment. A negative chapter index from the
        // position is clamped to 0.
        if (!initialChapterHandled) {
            initialChapterHandled = true;
            int positionChapIndex = core.getPositionChapIndex(bookProvider.getPosition());
            onFirstChapterOpened(positionChapIndex < 0 ? 0 : positionChapIndex);
        }
        refreshChapterState();
        // 按书籍类型设置章节预加载数量
        if (isSerialBook() && !bookProvider.isLocal()) {
            ChapterPreloadConfig.forwardCount = 8;
            ChapterPreloadConfig.backwardCount = 8;
            ChapterDownloadConfig.forwardCount = 8;
            ChapterDownloadConfig.backwardCount = 8;
            ChapterDownloadConfig.maxCount = 20;
        } else {
            ChapterPreloadConfig.forwardCount = 1;
            ChapterPreloadConfig.backwardCount = 1;
            ChapterDownloadConfig.forwardCount = 1;
            ChapterDownloadConfig.backwardCount = 1;
            ChapterDownloadConfig.maxCount = 4;
        }
        // The engine's chapter index is zero-based, while currentChapter and the preloader are
        // one-based: index 0 gives chapter 1.
        int chapterNumber = currentChapter = layoutCore.getChapIndexCur() + 1;
        chapterPreloader.preload(chapterNumber, preloadListener);
        onChapterIdChanged(bookProvider.getChapterId());
        updateAdExtras();
        initTouchListener();
        initPageViews();
        readPageHelper = new ReadPageHelper(activity, bookView, highLighter, layoutCore, bookProvider);
        if (bookProvider instanceof ChapterBookProvider) {
            ChapterBookProvider chapterBookProvider = (ChapterBookProvider) bookProvider;
            chapterBookProvider.initChapterInfo();
            chapterBookProvider.loadChapters(false, null);
            chapterBookProvider.loadBookInfo();
            chapterBookProvider.setFragment(this);
        }
        // The widget is created once per fragment. When the proxy returns none, its setup is
        // skipped and a later open tries again.
        if (readWidget == null) {
            IReadWidget widget = ProxyFactory.createProxy(BusinessProxy.class).getReadWidget(getActivity(), rootLayout);
            readWidget = widget;
            if (widget != null) {
                widget.initDataManager(String.valueOf(bookProvider.getBookItem().mBookID), getReadWidgetType());
                readWidget.setBookName(bookProvider.getBookItem().mName);
                readWidget.setFileName(bookPath);
            }
        }
        BookItem item = bookProvider.getBookItem();
        // bookId falls back to "0" when there is no book item.
        bookId = item == null ? "0" : String.valueOf(item.mBookID);
        // The cover is fetched only for books with a server id whose cover file is missing.
        if (item != null && item.mBookID != 0 && !FILE.isExist(item.mCoverPath)) {
            String coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
            String coverPathName = PATH.getCoverPathName(item.mFile);
            VolleyLoader.getInstance().get(coverUrl, coverPathName, null);
        }
        // 杂志
        if (item != null && item.mResourceType == 1) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(bookProvider.getBookItem().mBookID));
            map.put("magazingID", String.valueOf(bookProvider.getBookItem().mResourceId));
            map.put("src", String.valueOf(bookProvider.getBookItem().mBookSrc));
            map.put("bookname", bookProvider.getBookItem().mName);
            BEvent.event("bk_magazine", map);
            catalogLoader = new CatalogLoader(activity, layoutCore, bookProvider);
            // A magazine counts as having a catalog when a nonzero int is stored under its
            // resource id, or when the shelf holds magazines with that id. The shelf lookup is
            // skipped once the first check succeeds.
            if (!hasMagazineCatalog) {
                hasMagazineCatalog = SPHelper.getInstance().getInt(String.valueOf(bookProvider.getBookItem().mResourceId), 0) != 0;
            }
            if (!hasMagazineCatalog) {
                hasMagazineCatalog = BookShelfController.getInstance().getMagazineCount(bookProvider.getBookItem().mResourceId) > 0;
            }
            if (hasMagazineCatalog) {
                catalogLoader.load();
            }
        }
        // The reader guide appears only on an open without a start position, while the guide flag
        // is unset, read mode is off and TWS is not reading. Dismissing it either closes window 1
        // (read mode) or shows the read menu.
        if (TextUtils.isEmpty(startPosition) && !SPHelperTemp.getInstance().getBoolean("guideNew12", false) && !ReadModeConfig.isEnabled()) {
            if (twsManager == null || !twsManager.isReading) {
                if (guideUI == null) {
                    guideUI = new GuideUI();
                }
                guideUI.showGuideReaderCenter(getActivity(), "guideNew12");
                guideShown = true;
                guideUI.setmIDismissListener(new GuideUI.IDismissListener() {
                    @Override
                    public void onDismiss(String tag) {
                        if ("guideNew12".equals(tag)) {
                            if (ReadModeConfig.isEnabled()) {
                                BookBrowserFragment.dismissWindowById(BookBrowserFragment.this, 1);
                            } else {
                                BookBrowserFragment.this.showReadMenu();
                            }
                        }
                    }
                });
            }
        }
        galleryManager = new GalleryManager(activity, layoutCore);
        initGalleryState();
        // jumpChapterIndex is one-based, and 0 means no jump: a value of 5 moves to the position
        // built from chapter index 4.
        if (jumpChapterIndex != 0) {
            layoutCore.onGotoPosition(core.createPosition(jumpChapterIndex - 1, 0, false));
        }
        if (item != null && item.mBookID != 0) {
            // The relation is requested only for books with a server id.
            RelationManager.getInstance().requestRelation(bookProvider.getBookItem().mBookID, 3, 1, relationListener);
        }
        bookOpened = true;
        if (bookView != null) {
            bookView.setCallOnJNIEventBookOpenSuccess(true);
        }
        chapterDuration.setBookId(bookId);
        readDuration.setBookId(bookId);
        String chapterId = String.valueOf(getCurrentChapterId());
        // While TTS plays, the chapter is counted toward listening time using the current chapter
        // id. Otherwise it counts toward reading time using the read chapter id.
        if (ttsController != null && ttsController.isPlaying()) {
            chapterDuration.appendChapter(chapterId);
        } else {
            String readChapterId = String.valueOf(bookProvider.getReadChapterId());
            readDuration.appendChapter(readChapterId);
        }
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_key = bookId;
        data.page_name = item == null ? "" : item.mName;
        data.cli_res_type = "show";
        SimpleArrayMap map = new ArrayMap<>();
        map.put("cid", String.valueOf(bookProvider.getChapterId()));
        map.put("tg", item == null ? "" : String.valueOf(item.mType));
        data.ext = map;
        Util.showEvent(data);
        // The engine's network chapter limit is set only when the item reports new chapters.
        if (bookProvider != null && bookProvider.getBookItem() != null && bookProvider.getBookItem().mNewChapCount > 0) {
            layoutCore.setNetMaxChapterIndex(bookProvider.getBookItem().mNewChapCount);
        }
        // Update checks run only for remote books with a server id that are not finished
        // (mBookOverStatus 0).
        if (bookProvider != null && bookProvider.getBookItem() != null && !bookProvider.isLocal() && bookProvider.getBookItem().mBookID != 0 && bookProvider.getBookItem().mBookOverStatus == 0) {
            checkBookUpdate();
        }
        initReadViews();
        initAdViews();
        syncAutoOrder();
        updateBookmarkState(false, true);
        setMenuVisible(false);
        requestBookInfo(getBookKey());
        requestChapterComments(getBookKey());
        // Lite mode skips ads entirely. An existing ReadAdManager is reused, but it is
        // re-initialised for this book each time.
        if (!FreeControl.getInstance().isCurrentLiteMode()) {
            if (bookProvider != null && bookProvider.getBookItem() != null && bookProvider.getBookItem().mBookID != 0) {
                if (readAdManager == null) {
                    readAdManager = new ReadAdManager();
                }
                readAdManager.setRenderConfig(configChanger.getRenderConfig());
                readAdManager.init(this, bookProvider, layoutCore, bookProvider.getBookItem().mBookID);
                readAdManager.loadAd(bookProvider.getBookItem().mBookID);
            }
        }
        // When TWS is reading, reading resumes from the manager's current chapter.
        if (twsManager != null && twsManager.isReading) {
            startTwsReading(twsManager.getCurrentChapter(), 0);
        }
        handleAdAction(openType, 1, false, null);
        this.mPresenter.onBookOpened(getBookKey());
        onOpenFinished();
        // isDocumentReady is set only after all open work above has run.
        isDocumentReady = true;
        // 按设置切换横竖屏
        if (getScreenDirection() == 1 && !isForcePortrait()) {
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookBrowserFragment.accessActivity(BookBrowserFragment.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }, 200L);
        } else {
            portraitRequested = true;
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookBrowserFragment.accessActivity(BookBrowserFragment.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    BookBrowserFragment.accessActivity(BookBrowserFragment.this).getAlertDialogController().requestView();
                }
            }, 200L);
        }
        initReadTimer();
        // The presenter may be null here, so the report and detail load are skipped in that case.
        if (mPresenter != null) {
            mPresenter.reportBookOpen(getReportKey(), getReportValue());
            mPresenter.loadBookDetail(getBookKey(), false);
        }
    }

    private void showTtsWindow(int tg) {
        // Nothing happens unless the core exists and a book is open.
        if (layoutCore != null && layoutCore.isBookOpened()) {
            activity.setProgressDialogNeedHideNavBar(true);
            SystemBarUtil.closeNavigationBar(getActivity());
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", String.valueOf(tg));
            BEvent.event("bkmu1302", map);
            boolean isTtsMode = TtsModeHelper.isTtsMode();
            if (isTtsMode) {
                // 正在朗读时先暂停
                if (ttsController.isStatus(TTSStatus.Play)) {
                    ttsController.setCallbackEnabled(false);
                    ttsController.pause();
                    if (mPresenter != null) {
                        mPresenter.onTtsStateChanged(3, null);
                    }
                    ttsController.setCallbackEnabled(true);
                }
            } else if (TtsModeHelper.isTwsMode()) {
                twsManager.setPlaying(false);
            }
            Config_Read readConfig = ConfigMgr.getInstance().getReadConfig();
            // Any non-zero mTTSMode maps to 1.
            int checkText = readConfig.mTTSMode == 0 ? 0 : 1;
            WindowReadTTS window = new WindowReadTTS(getActivity().getApplicationContext());
            ttsWindow = window;
            window.isImmersive = isImmersiveMode();
            // In TWS mode with the system bar hidden, the bar is shown for the window. The padding
            // is the menu head height, or the status bar height in multi-window mode. onClosed
            // hides the bar again.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && TtsModeHelper.isTwsMode()) {
                SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
                activity.showSystemStatusBar();
                if (!APP.isInMultiWindowMode) {
                    window.setBarPadding(IMenu.MENU_HEAD_HEI);
                } else {
                    window.setBarPadding(getStatusBarHeight(getActivity()));
                }
            }
            window.setTwsListener(new TtsTwsListener(this, readConfig, window));
            window.setListenerWindowStatus(new ListenerWindowStatus() {
                @Override
                public void onClosed(int id) {
                    // Playback resumes only when the closed window is this one. The nav bar,
                    // ttsWindow reset and bar hiding below run for any id.
                    if (window.getId() == id) {
                        if (TtsModeHelper.isTtsMode()) {
                            BookBrowserFragment.this.ttsController.resume();
                        } else if (TtsModeHelper.isTwsMode()) {
                            BookBrowserFragment.this.twsManager.resume();
                        }
                        if (BookBrowserFragment.this.isPageVisible() && BookBrowserFragment.getPresenter(BookBrowserFragment.this) != null) {
                            ((BookPresenter) BookBrowserFragment.getPresenter(BookBrowserFragment.this)).onTtsStateChanged(2, null);
                        }
                    }
                    BookBrowserFragment.accessActivity(BookBrowserFragment.this).setProgressDialogNeedHideNavBar(false);
                    SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
                    BookBrowserFragment.setTtsWindow(BookBrowserFragment.this, null);
                    if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                        SystemBarUtil.setSystemBarEnabled(BookBrowserFragment.getSystemBarTintManager(BookBrowserFragment.this), false);
                        BookBrowserFragment.accessActivity(BookBrowserFragment.this).hideSystemStatusBar();
                    }
                }

                @Override
                public void onOpened(int id) {}
            });
            window.setIsListenRead(isListenRead);
            window.setIsAIRead(isAIRead);
            window.setIsRelation(hasRelation);
            window.init(TtsModeHelper.isTwsMode() ? twsManager.getSpeed() : readConfig.mTTSSpeed, ttsController.getPlayMode(),
                    ttsController.getLocalVoice(), ttsController.getOnlineVoice(), ttsController.getVoiceType(),
                    ttsController.getTimerMode(), ttsController.getTimerValue());
            window.setButtomBackground(com.syhzx.wyxiaoshuo.R.color.color_FA1A1C20);
            window.noPaddingBottom = true;
            // The window is shown before its title bar, check text, discount, timeout and back
            // button are set.
            mControl.show(WindowControl.ID_TWS_MENU, window);
            // The title bar shows only in TWS mode with audio or listen-read. Otherwise it is
            // false.
            window.setTitleBarVisible(TtsModeHelper.isTwsMode() && (twsManager.hasAudio || isListenRead));
            // The last argument is 3 in TTS mode. Otherwise it is 2 for AI read and 1 for the
            // rest.
            window.setCheckText(checkText, readConfig.mTTSVoiceL, readConfig.mTTSVoiceO, !TtsModeHelper.isTtsMode() ? isAIRead ? 2 : 1 : 3);
            window.setDiscountDesc(twsManager.getDiscountDesc());
            window.isShowBuyButton(twsManager.shouldShowBuyButton());
            // The timeout is refreshed first, since the next line reads the static field.
            TtsModeHelper.refreshTimeout();
            window.setTimeout(TtsModeHelper.timeout, true);
            window.setBackButtonVisible(twsManager.showBackButton);
            if (TtsModeHelper.isTwsMode()) {
                window.showTipPopWindow();
            }
            TtsModeHelper.setCallback(new TtsModeCallback(this));
            // Any failure while building the exposure event is swallowed. The window is already
            // shown by this point.
            try {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookProvider.getBookItem().mName;
                data.page_key = pageKey;
                data.cli_res_type = "expose";
                data.block_type = "window";
                data.block_name = "tts\u5f39\u7a97";
                Map ext = new ArrayMap<>();
                // read_listen is "0" outside TWS mode, "2" for AI read and "1" for other TWS use.
                ext.put("read_listen", TtsModeHelper.isTwsMode() ? isAIRead ? "2" : "1" : "0");
                ext.put("live_read", !isListenRead && !hasRelation ? "0" : "1");
                ext.put("down_voice", !ttsController.isVoiceDownloaded() ? "1" : "0");
                // The voice name is sent only outside TWS mode. In TWS mode it is always "1".
                ext.put("voice", !TtsModeHelper.isTwsMode() ? ttsController.getVoiceName() : "1");
                data.ext = ext;
                Util.showEvent(data);
            } catch (Throwable e) {}
        }
    }

    public static void refreshLayoutOf(BookBrowserFragment fragment) {
        fragment.refreshLayout();
    }

    public static BookmarkPresenter setBookmarkPresenter(BookBrowserFragment fragment, BookmarkPresenter presenter) {
        fragment.bookmarkPresenter = presenter;
        return presenter;
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter presenterFrom(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void restoreReadStateOf(BookBrowserFragment fragment) {
        fragment.restoreReadState();
    }

    // 同步书籍的自动订阅状态
    private void syncAutoOrder() {
        BookContext provider = bookProvider;
        if (provider != null) {
            BookItem item = provider.getBookItem();
            // Only books the order manager holds are synced. updateProgress(0, 0) runs only when
            // the auto-order flag actually changed.
            if (item != null && BookOrderManager.getInstance().contains(item.mBookID)) {
                int autoOrder = BookOrderManager.getInstance().isAutoOrder(item.mBookID) ? 1 : 0;
                if (autoOrder != item.mAutoOrder) {
                    item.mAutoOrder = autoOrder;
                    bookProvider.updateProgress(0.0F, 0.0F);
                }
            }
        }
    }

    private void initReadProgressBar(ReadMenu_Bar bar) {
        boolean byPage = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        // The last argument is 2 in two-page layout and 1 otherwise.
        bar.initWindowReadProgress(layoutCore, byPage, 0, layoutCore.isTwoPage() ? 2 : 1);
        // The position is captured once, when the bar is set up. Every saveResetPosition below
        // stores this same snapshot, so "Reset" returns to where the menu opened, not to the last
        // seek.
        String position = layoutCore.getPosition();
        bar.setListenerChangeSeek(new SeekListener() {
            @Override
            public void onSeek(View view, float progress) {
                BookBrowserFragment.this.savePositionMark(false);
                BookBrowserFragment.this.bookProvider.saveResetPosition(position);
                // In page mode the progress is a page number. Otherwise it is scaled by 10000, so
                // 2500 jumps to 0.25 of the book.
                if (byPage) {
                    BookBrowserFragment.this.bookProvider.jumpToPage((int) progress);
                } else {
                    BookBrowserFragment.this.bookProvider.jumpToPercent(progress / 10000.0F);
                }
                BookBrowserFragment.afterJump(BookBrowserFragment.this);
                BEvent.event("bkmu1002");
            }
        });
        bar.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int current, int step, boolean isNext, boolean isPrev) {
                BookBrowserFragment.this.bookProvider.saveResetPosition(position);
                // Books of type 10 take a separate path. There, Next moves a whole chapter and
                // returns before hasSeekJumped is set, while Prev still turns one page.
                if (BookBrowserFragment.this.bookProvider.getBookItem().mType != 10) {
                    // In this branch Prev wins over Next when both flags are set. A step of 0
                    // outside page mode does nothing.
                    if (isPrev) {
                        BookBrowserFragment.this.bookProvider.turnPrev(0, 0);
                    } else if (isNext) {
                        BookBrowserFragment.this.bookProvider.turnNext(0, 0);
                    } else if (byPage) {
                        BookBrowserFragment.this.bookProvider.jumpToPage(current + step);
                    } else if (step > 0) {
                        BookBrowserFragment.this.bookProvider.turnNext(0, 0);
                    } else if (step < 0) {
                        BookBrowserFragment.this.bookProvider.turnPrev(0, 0);
                    }
                } else {
                    if (isNext) {
                        BookBrowserFragment.this.bookProvider.nextChapter();
                        return;
                    }
                    if (isPrev) {
                        BookBrowserFragment.this.bookProvider.turnPrev(0, 0);
                        return;
                    }
                    if (byPage) {
                        BookBrowserFragment.this.bookProvider.jumpToPage(current + step);
                    } else if (step > 0) {
                        BookBrowserFragment.this.bookProvider.turnNext(0, 0);
                    } else if (step < 0) {
                        BookBrowserFragment.this.bookProvider.turnPrev(0, 0);
                    }
                    // hasSeekJumped is set only for type 10 books, and only on the page-jump or
                    // step path.
                    BookBrowserFragment.this.hasSeekJumped = true;
                }
                BookBrowserFragment.afterJump(BookBrowserFragment.this);
            }
        });
        bar.setPreNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every view given this listener must carry a non-null String tag. Tags other than
                // Reset, Pre and Next are ignored.
                String tag = (String) view.getTag();
                if (tag.equalsIgnoreCase("Reset")) {
                    String resetPosition = BookBrowserFragment.this.bookProvider.getResetPosition();
                    if (resetPosition != null) {
                        BookBrowserFragment.this.bookProvider.jumpToPosition(resetPosition);
                        BookBrowserFragment.afterJump(BookBrowserFragment.this);
                    }
                    BookBrowserFragment.updateReadMenu(BookBrowserFragment.this, bar);
                } else if (tag.equalsIgnoreCase("Pre")) {
                    BookBrowserFragment.this.savePositionMark(false);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", String.valueOf(0));
                    map.put("cid", String.valueOf(BookBrowserFragment.this.bookProvider.getBookItem().mBookID));
                    BEvent.event("bkmu1001", map);
                    BookBrowserFragment.this.bookProvider.saveResetPosition(position);
                    if (!BookBrowserFragment.this.bookProvider.hasPrevChapter()) {
                        APP.showToast(com.syhzx.wyxiaoshuo.R.string.read_pre_Chap_frist);
                    } else {
                        BookBrowserFragment.this.bookProvider.prevChapter();
                        BookBrowserFragment.afterJump(BookBrowserFragment.this);
                    }
                    BookBrowserFragment.updateReadMenu(BookBrowserFragment.this, bar);
                } else if (tag.equalsIgnoreCase("Next")) {
                    BookBrowserFragment.this.savePositionMark(false);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", String.valueOf(1));
                    map.put("cid", String.valueOf(BookBrowserFragment.this.bookProvider.getBookItem().mBookID));
                    BEvent.event("bkmu1001", map);
                    BookBrowserFragment.this.bookProvider.saveResetPosition(position);
                    ClickStatistics.getInstance().onClick("CLI_bkmu1001", "ReadMenu");
                    if (!BookBrowserFragment.this.bookProvider.hasNextChapter()) {
                        APP.showToast(com.syhzx.wyxiaoshuo.R.string.read_next_Chap_last);
                    } else {
                        BookBrowserFragment.this.bookProvider.nextChapter();
                        // After nextChapter, navigation runs 200 ms later through the content
                        // view. The Pre branch calls afterJump immediately instead.
                        BookBrowserFragment.getContentViewOf(BookBrowserFragment.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BookBrowserFragment.navigateChapter(BookBrowserFragment.this, false, false);
                            }
                        }, 200L);
                    }
                    BookBrowserFragment.updateReadMenu(BookBrowserFragment.this, bar);
                }
            }
        });
        // A divide-page callback exists only in page mode. Otherwise any earlier one is dropped.
        if (byPage) {
            dividePageCallback = new JNIDividePageCallback() {
                @Override
                public void onChange(int status) {
                    bar.onChangeDivideStatus(status);
                }

                @Override
                public void onEnd() {
                    // The end of division and a successful navigation both report status 99 to the
                    // bar.
                    bar.onChangeDivideStatus(99);
                    BookBrowserFragment.handleDividePageEnd(BookBrowserFragment.this);
                }

                @Override
                public void onStart() {}
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                bar.onChangeDivideStatus(99);
            }
        };
    }

    private final void openChapter(int bookId, int chapter) {
        loadChapter(bookId, chapter, true);
    }

    // 在选中区域上方（空间不足时在下方）弹出标注气泡
    private final void showTaggingWindow(String text, Rect rect, View.OnClickListener listener) {
        // The bubble is centred over the selection and clamped inside the book view. Example: rect
        // 100..300 and width 160 give x = 100 + 100 - 80 = 120; if the right edge passes
        // measuredWidth, the bubble is pulled left so it ends paddingH short of the edge.
        int measuredWidth = bookView.getMeasuredWidth();
        int measuredHeight = bookView.getMeasuredHeight();
        int paddingH = getResources().getDimensionPixelSize(com.syhzx.wyxiaoshuo.R.dimen.padding_margin_15);
        int paddingV = getResources().getDimensionPixelSize(com.syhzx.wyxiaoshuo.R.dimen.padding_margin_10);
        // The text wraps at the display width less four horizontal paddings (paddingH << 2), which
        // is also the ScrollView width below.
        int maxWidth = DeviceInfor.DisplayWidth(getActivity()) - (paddingH << 2);
        TaggingLayout layout = new TaggingLayout(getActivity());
        TaggingView view = new TaggingView(getActivity().getApplicationContext(), text, maxWidth);
        int width = view.mWidth + paddingH * 2;
        // The height includes the triangle so that the gap and flip checks use the full bubble
        // size.
        int height = view.mHeight + paddingV * 2 + layout.getTriangleHeight();
        int x = rect.left + (rect.right - rect.left) / 2 - width / 2;
        int y = rect.top - height - 5;
        int triangleWidth = layout.getTriangleWidth();
        int windowX;
        if (x < 0) {
            windowX = paddingH;
        } else {
            windowX = x + width > measuredWidth ? measuredWidth - width - paddingH : x;
        }
        // The triangle offset is relative to the window's left edge, so it stays under the
        // selection centre after clamping. With the example above it is 200 - (triangleWidth / 2 +
        // 120).
        int triangleX = rect.left + (rect.right - rect.left) / 2 - (triangleWidth / 2 + windowX);
        layout.setTriangle(triangleX, true);
        float pivotY;
        // A negative y means there is no room above. The bubble goes to whichever side has more
        // space, and its height is capped to that space so the ScrollView scrolls instead of
        // leaving the view.
        if (y < 0) {
            int spaceAbove = rect.top - 5;
            y = rect.bottom;
            int spaceBelow = measuredHeight - y - 5;
            if (spaceAbove < spaceBelow) {
                layout.setTriangle(triangleX, false);
                height = spaceBelow <= height ? spaceBelow : height;
                pivotY = 0.0F;
            } else {
                if (spaceAbove <= height) {
                    height = spaceAbove;
                }
                y = rect.top - height;
                pivotY = 1.0F;
            }
        } else {
            pivotY = 1.0F;
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new WindowManager.LayoutParams(maxWidth, -2));
        scrollView.addView(view);
        scrollView.setVerticalScrollBarEnabled(false);
        layout.addView(scrollView);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setPadding(paddingH, paddingV, paddingH, paddingV);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        WindowSite site = new WindowSite(getActivity().getApplicationContext(), windowX, y, width, height);
        // The pivot X is the selection centre as a fraction of the bubble width, (200 - 120) / 160
        // = 0.5 in the example. Pivot Y is 0 when the bubble hangs below and 1 when it sits above.
        site.setWindowPivotY(pivotY, (rect.left + (rect.right - rect.left) / 2 - windowX) * 1.0F / width);
        site.setBodyView(layout);
        mControl.show(900000002, site);
    }

    public static void resetReadStateOf(BookBrowserFragment fragment) {
        fragment.resetReadState();
    }

    public static boolean isGuideShowing(BookBrowserFragment fragment) {
        return fragment.isGuideShowing;
    }

    public static FragmentPresenter presenterOfFragment(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter presenterFromFragment(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void logEventOf(BookBrowserFragment fragment, Bundle bundle, Object[] params) {
        fragment.logEvent(bundle, params);
    }

    // 调整自动滚屏速度，范围 1~100
    private void changeAutoScrollSpeed(int delta) {
        int speed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed + delta;
        // The speed is clamped to 1..100. The toast shows 101 - speed, so a stored 1 reads as 100
        // and a stored 100 reads as 1.
        if (speed > 100) {
            speed = 100;
        }
        if (speed < 1) {
            speed = 1;
        }
        // The value is saved to the config first and then pushed to the layout core, so both hold
        // the same clamped value.
        configChanger.autoScrollSpeedTo(speed);
        layoutCore.setConfigScrollSpeed(speed);
        APP.showToast(APP.getString(com.syhzx.wyxiaoshuo.R.string.tip_scroll_speed) + (101 - speed));
    }

    private void insertChapPageAdv() {
        LOG.D("chapad2", "insertChapPageAdv mIsChapPageAdvInserted: " + isChapPageAdvInserted);
        // The flag is set before the insert, so insertion happens at most once per fragment even
        // if it fails. While the provider or its BookItem is null, the flag stays false and a
        // later call can retry.
        if (!isChapPageAdvInserted) {
            if (bookProvider != null && bookProvider.getBookItem() != null) {
                isChapPageAdvInserted = true;
                new ChapPageAdvInserter(layoutCore, bookProvider.getBookItem().mBookID).insert();
                return;
            }
        }
        LOG.D("chapad2", "insertChapPageAdv not valid, so return");
    }

    /**
     * Starts the token request for one chapter. When a chapter is already shown, a cancelable
     * progress dialog opens first, and cancelling it only sets mOpenCanceled. Every failure path
     * hides that dialog and sends message 405 with the chapter id in arg1.
     */
    private final void requestChapter(int bookId, int chapId, boolean isPreload) {
        if (twsManager != null) {
            twsManager.onChapterRequest(chapId, true);
        }
        if (isChapterLoaded) {
            mOpenCanceled = false;
            showProgressDialog(getResources().getString(R.string.opening_tip), new ProgressDialogHelper.CancelListener() {
                @Override
                public void onCancel(Object obj) {
                    // showOpenError reads this flag, so a cancelled open is not reported as an
                    // error.
                    BookBrowserFragment.setOpenCanceled(BookBrowserFragment.this, true);
                    super.onCancel(obj);
                }
            }, null);
        }

        // The book id is written into the book item before the network check, so it is set even
        // when the request fails.
        bookProvider.getBookItem().mBookID = bookId;

        // A net type of -1 means no connection. The presenter is told the network is unavailable
        // and no token is requested.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            hideProgressDialog();
            showTip(6);// 在线书没有网络
            // 通知 Handler 章节请求失败
            {
                Message errMsg = new Message();
                errMsg.what = 405;
                errMsg.arg1 = chapId;
                getHandler().sendMessage(errMsg);
            }
            if (mPresenter != null) {
                mPresenter.setNetworkAvailable(false);
            }
        } else {
            // For special books, the request stops only when this chapter id equals
            // mFailedChapterId. For other books it stops whenever isBookLoaded is set.
            boolean openFailed = isSpecialBook() ? mFailedChapterId == chapId : isBookLoaded;
            if (openFailed) {
                hideProgressDialog();
                showTip(8);
                // 通知 Handler 章节请求失败
                {
                    Message errMsg = new Message();
                    errMsg.what = 405;
                    errMsg.arg1 = chapId;
                    getHandler().sendMessage(errMsg);
                }
                // Reporting is gated by BookErrorChecker, but the tip and the 405 message go out
                // either way.
                if (BookErrorChecker.shouldReport(bookPath)) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("book_id", String.valueOf(bookId));
                    map.put("bookPath", bookPath);
                    ZLError error;
                    // Special books report the engine's last error plus the chapter id. The
                    // message joins both the last error and the open error, followed by
                    // lastAction.
                    if (isSpecialBook()) {
                        error = layoutCore.getLastError();
                        map.put("serialized_epub_mark", String.valueOf(1));
                        map.put("chapter_id", String.valueOf(chapId));
                    } else {
                        error = layoutCore.getOpenError();
                    }
                    if (error != null) {
                        map.put("scene_reason_code", String.valueOf(error.code));
                        String errorMsg = error.toString();
                        if (isSpecialBook()) {
                            errorMsg = (new StringBuilder()).append("getLastError=").append(errorMsg)
                                    .append(" ; getOpenError=")
                                    .append(layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString())
                                    .append(" ; ").append(lastAction).toString();
                        }
                        map.put("error_msg", errorMsg);
                    }
                    map.put("scene_reason", String.valueOf(3));
                    // "0" means a chapter was already loaded, and the map goes to the chapter
                    // error reporter. "1" means the book itself was opening, and it goes to the
                    // OPEN_BOOK report.
                    map.put("isOpenBook", isChapterLoaded ? "0" : "1");
                    if (isChapterLoaded)
                        ReadErrorReporter.getInstance().reportChapterError(map);
                    else
                        ReportHelper.report(ReportField.OPEN_BOOK, map);
                }
                return;
            }
            ReadErrorReporter.getInstance().log((new StringBuilder()).append("chapFee").append(",onJNIEventDRMTokenInner,bookId=")
                    .append(bookId).append(",chapter=").append(chapId).toString());
            // Only this path reaches TokenManager. ChapterTokenCallback gets both ids to handle
            // the result.
            final TokenCodec item = new TokenCodec(bookId, chapId, isPreload);
            TokenManager.getInstance().requestToken(item, new ChapterTokenCallback(this, chapId, bookId));
        }
    }

    private void refreshEyeProtectImage() {
        AbsWindow menuWindows = mControl.getMenuWindows();
        if (menuWindows != null && menuWindows instanceof WindowMenu_Bar) {
            ((WindowMenu_Bar) menuWindows).refreshEyeProtectImage();
        }
    }

    // 在标注区域附近弹出可滚动的标注内容窗口
    private final void showTaggingPopup(String content, final Rect rect) {
        final int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
        final int verticalPadding = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        // The width limit leaves four horizontal paddings of screen margin. For example, 1080 px
        // wide with 45 px padding gives 1080 - 180 = 900 px.
        final int maxWidth = DeviceInfor.DisplayWidth(getActivity()) - (horizontalPadding << 2);
        final TaggingViewExtended taggingView = new TaggingViewExtended(getActivity(), content, maxWidth, horizontalPadding,
                verticalPadding);
        taggingView.setOnClickLinkListener(new TaggingViewExtended.OnClickLinkListener() {
            @Override
            public void onClickLink(String url) {
                // Uses the same window id as the show call below, so the popup closes before the
                // link opens.
                BookBrowserFragment.this.mControl.dissmiss(900000002);
                BookBrowserFragment.getChapterStateListener(BookBrowserFragment.this)
                        .openLink(BookBrowserFragment.this.getActivity(), BookBrowserFragment.this.bookProvider, url);
            }
        });
        taggingView.setOnLoadListener(new TaggingViewExtended.OnLoadListener() {
            @Override
            public void onLoad(int width, int height) {
                ((ViewGroup) taggingView.getParent()).removeView(taggingView);
                // The view has to leave its temporary parent above before it can go into the
                // ScrollView, because a view can have only one parent. VISIBLE undoes
                // the INVISIBLE set before load().
                taggingView.setVisibility(View.VISIBLE);
                if (width > maxWidth) {
                    width = maxWidth;
                }
                int measuredWidth = BookBrowserFragment.this.bookView.getMeasuredWidth();
                int measuredHeight = BookBrowserFragment.this.bookView.getMeasuredHeight();
                TaggingLayout layout = new TaggingLayout(BookBrowserFragment.this.getActivity());
                // The window is the content plus padding on both sides. Its height also includes
                // the pointer triangle.
                int windowWidth = horizontalPadding * 2 + width;
                int windowHeight = height + verticalPadding * 2 + layout.getTriangleHeight();
                // The popup is centred over the tagged rect and sits 5 px above it. For example,
                // rect 100..300 with windowWidth 400 gives windowX = 200 - 200 = 0.
                int windowX = rect.left + (rect.right - rect.left) / 2 - windowWidth / 2;
                int windowY = rect.top - windowHeight - 5;
                int triangleWidth = layout.getTriangleWidth();
                // A window off either edge is pulled back inside mLayoutView with one padding of
                // margin.
                if (windowX < 0) {
                    windowX = horizontalPadding;
                } else if (windowX + windowWidth > measuredWidth) {
                    windowX = measuredWidth - windowWidth - horizontalPadding;
                }
                // The triangle x is relative to the window, so it still points at the rect's
                // centre after clamping.
                int triangleX = rect.left + (rect.right - rect.left) / 2 - (triangleWidth / 2 + windowX);
                layout.setTriangle(triangleX, true);
                float pivotY;
                // If the popup does not fit above, it goes to whichever side has more room. Its
                // height is then cut to that space, and the ScrollView handles the overflow.
                if (windowY < 0) {
                    // 上方空间不足时，比较上下可用空间决定弹出方向
                    int spaceAbove = rect.top - 5;
                    windowY = rect.bottom;
                    int spaceBelow = measuredHeight - windowY - 5;
                    if (spaceAbove < spaceBelow) {
                        layout.setTriangle(triangleX, false);
                        windowHeight = spaceBelow <= windowHeight ? spaceBelow : windowHeight;
                        // A pivot of 0 grows the window down from the rect. A pivot of 1 grows it
                        // up towards the rect.
                        pivotY = 0.0F;
                    } else {
                        if (spaceAbove <= windowHeight) {
                            windowHeight = spaceAbove;
                        }
                        windowY = rect.top - windowHeight;
                        pivotY = 1.0F;
                    }
                } else {
                    pivotY = 1.0F;
                }
                ScrollView scrollView = new ScrollView(BookBrowserFragment.this.getActivity());
                // The content keeps its natural height and scrolls inside the
                // clamped window.
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                scrollView.addView(taggingView);
                scrollView.setVerticalScrollBarEnabled(false);
                layout.addView(scrollView);
                layout.setBackgroundColor(Color.TRANSPARENT);
                layout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                WindowSite site = new WindowSite(BookBrowserFragment.this.getActivity().getApplicationContext(), windowX,
                        windowY, windowWidth, windowHeight);
                // The horizontal pivot is the rect's centre as a fraction of the window width.
                site.setWindowPivotY(pivotY, (rect.left + (rect.right - rect.left) / 2 - windowX) * 1.0F / windowWidth);
                site.setBodyView(layout);
                BookBrowserFragment.this.mControl.show(900000002, site);
            }
        });
        if (getActivity().getWindow() != null) {
            // The view is first added hidden to the activity content so it can lay itself out and
            // report its size through onLoad.
            getActivity().addContentView(taggingView, new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        taggingView.setVisibility(View.INVISIBLE);
        taggingView.load();
    }

    public static boolean isRecommendShown(BookBrowserFragment fragment) {
        return fragment.mRecommendShown;
    }

    public static VIPBookToastView getVipBookToastView(BookBrowserFragment fragment) {
        return fragment.vipToastView;
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void accessShowLocalBookRecommend(BookBrowserFragment fragment, ChapterRec.LocalBookRecommendBean bean) {
        fragment.showLocalBookRecommend(bean);
    }

    public static GuideUI getGuide(BookBrowserFragment fragment) {
        return fragment.guideUI;
    }

    /**
     * Covers mLayoutView with snapshots of the engine's background and text bitmaps. After 100 ms
     * it runs animationRunnable underneath them, then fades the snapshots out over 250 ms. If
     * either bitmap is missing, the runnable runs at once with no overlay.
     */
    private void showBitmapsWithAnimation(final Runnable animationRunnable) {
        final Bitmap bitmap = layoutCore.getBgBitmap();
        final Bitmap fontBitmap = layoutCore.getFontBitmap();
        if (bitmap != null && fontBitmap != null) {
            final ImageView bitmapImageView = new ImageView(getActivity());
            final ImageView fontImageView = new ImageView(getActivity());
            bitmapImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            fontImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            bitmapImageView.setImageBitmap(bitmap);
            fontImageView.setImageBitmap(fontBitmap);
            int index = rootLayout.indexOfChild(bookView);
            // The overlays are inserted directly above mLayoutView, background first, so they hide
            // whatever the runnable changes.
            rootLayout.addView(bitmapImageView, index + 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            rootLayout.addView(fontImageView, index + 2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, fontBitmap.getHeight()));
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (animationRunnable != null) {
                        animationRunnable.run();
                    }
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            bitmapImageView.setAlpha(1.0F - (Float) (animation.getAnimatedValue()));
                            fontImageView.setAlpha(1.0F - (Float) (animation.getAnimatedValue()));
                        }
                    });
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Removal is posted so the views are not detached from inside the
                            // animator's end callback.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    BookSHUtil.removeFromParent(bitmapImageView);
                                    BookSHUtil.removeFromParent(fontImageView);
                                }
                            });
                        }
                    });
                    valueAnimator.setDuration(250L);
                    valueAnimator.start();
                }
            }, 100L);
        } else if (animationRunnable != null) {
            animationRunnable.run();
        }
    }

    /**
     * Returns null when no book is open or the activity is gone or finishing. Callers must handle
     * that.
     */
    private Bundle buildReadPageAdBundle() {
        if (layoutCore == null || !layoutCore.isBookOpened() || getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        boolean bShowMode = isGuideShowing();
        String bookId = getBookIdString();
        String bookName = getBookName();
        int chapCurID = bookProvider.getChapterId(layoutCore.getChapIndexCur());
        // The chapter rate is always sent as an empty string.
        String chapCurRate = "";
        float chapCurPageRate = layoutCore.getPageMinPercentInChapter();
        boolean hasPrevChap = layoutCore.hasPrevChap();
        boolean autoScroll = layoutCore.mIsAutoScrolling;
        boolean isChapLast = layoutCore.isChapTailPageCur();
        int bookShowMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        int screenDirect = ConfigMgr.getInstance().getReadConfig().mScreenDirection;
        boolean isShowDouble = mPresenter.isShowDouble();
        boolean isFixedLayout = false;
        // Both default to false when the presenter has no book info. The local isFree is the
        // time-limited-free flag, passed next to the value of isFree().
        boolean isFree = false;
        if (mPresenter.bookInfo != null) {
            isFixedLayout = mPresenter.bookInfo.isAsset();
            isFree = mPresenter.bookInfo.isTimeFree();
        }
        boolean volumeKey = ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
        boolean gesture = isBookControllerReady();
        boolean isTTSReading = ttsController != null && ttsController.isPlaying();
        return AdUtil.getReadPageAdBundle(bShowMode, bookId, bookName, chapCurID, chapCurRate
                , chapCurPageRate, hasPrevChap, autoScroll, volumeKey
                , isChapLast, bookShowMode, gesture, screenDirect, isTTSReading, isFree(), isFree, true
                , isShowDouble, isFixedLayout, isVerticalLayout(), isAdFreeMode(), isVersionZero());
    }

    private final void notifyPageDivided(int chapter) {
        if (dividePageCallback != null) {
            dividePageCallback.onChange(chapter);
        }
    }

    // 根据本地保存的连载提醒记录，判断当前用户是否订阅了本书的更新提醒
    private void loadSerialNotifyState() {
        String saved = SPHelperTemp.getInstance().getString("serialNotify", "");
        if (StringUtils.isEmpty(saved)) {
            updateNotifyEnabled = false;
            return;
        }
        String[] ids = saved.split(",");
        // A value made only of commas, such as ",,", splits to an empty array.
        if (ids.length == 0) {
            updateNotifyEnabled = false;
            return;
        }
        String userName = Account.getInstance().getUserName();
        // With no user name or book id, the flag keeps its previous value.
        if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(bookId2)) {
            int hashCode = (bookId2 + userName).hashCode();
            for (String id : ids) {
                if (id.equals(String.valueOf(hashCode))) {
                    updateNotifyEnabled = true;
                    return;
                }
            }
            updateNotifyEnabled = false;
        }
    }

    /**
     * Does nothing when there is no error info or its code is 0. Otherwise it always logs an
     * open_error event, and it shows a toast only when the resulting message is non-empty.
     */
    private void showOpenError(String extraMsg) {
        ReadBookInfo errorInfo = chapterStatsHolder;
        if (errorInfo != null) {
            int errorCode = errorInfo.errorCode;
            if (errorCode != 0) {
                String message = errorInfo.errorMessage;
                switch (errorCode) {
                    case 1:
                    case 9:
                        if (Device.getNetType() == -1) {
                            message = getString(R.string.refresh_tip_error);
                        } else {
                            message = getString(R.string.tip_openbook_fail);
                        }
                        // Codes 1 and 9 are reported only if the user did not cancel the open.
                        if (!mOpenCanceled && BookErrorChecker.shouldReport(bookPath)) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("book_id", getBookIdString());
                            map.put("bookPath", bookPath);
                            ZLError lastError;
                            if (isSpecialBook()) {
                                lastError = layoutCore.getLastError();
                                map.put("serialized_epub_mark", String.valueOf(1));
                                // The reported chapter id is the position's chapter index plus
                                // one.
                                map.put("chapter_id", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition()) + 1));
                            } else {
                                lastError = layoutCore.getOpenError();
                            }
                            if (lastError != null) {
                                int reasonCode = lastError.code;
                                // Only positive reason codes are handled. 408 marks the book item
                                // for re-download instead of reporting.
                                if (reasonCode > 0) {
                                    if (reasonCode == 408) {
                                        APP.setReDownloadBookItem(bookProvider.getBookItem());
                                    } else {
                                        map.put("scene_reason_code", String.valueOf(reasonCode));
                                        String errorMsg = lastError.toString();
                                        if (isSpecialBook()) {
                                            errorMsg = new StringBuilder().append("getLastError=").append(errorMsg)
                                                    .append(" ; getOpenError=")
                                                    .append(layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString())
                                                    .toString();
                                        }
                                        map.put("error_msg",
                                                new StringBuilder().append(extraMsg == null ? "" : extraMsg).append(errorMsg).toString());
                                        // Code 1 reports scene 6, and code 9 reports scene 7.
                                        // extraMsg, when given, is put before the engine text.
                                        map.put("scene_reason", errorCode == 1 ? "6" : "7");
                                        map.put("isOpenBook", isChapterLoaded ? "0" : "1");
                                        if (isChapterLoaded) {
                                            ReadErrorReporter.getInstance().reportChapterError(map);
                                        } else {
                                            ReportHelper.report(ReportField.OPEN_BOOK, map);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                    case 3:
                        message = getString(R.string.tip_openbook_fail);
                        break;
                    case 4:
                        message = getString(R.string.tip_openbook_fail_nosupport);
                        break;
                    case 6:
                        message = getString(R.string.tip_openbook_fail_drm_net_invalid);
                        break;
                    case 7:
                        message = getString(R.string.tip_openbook_fail_drm_no_timestamp);
                        break;
                    case 8:
                        message = getString(R.string.tip_openbook_fail_drm_invalid);
                        break;
                    case 10:
                        message = getString(R.string.tip_net_error);
                        break;
                    case 20704:
                        // Keeps the server's message and falls back to the expired text only when
                        // it is empty.
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.tip_openbook_fail_drm_expired);
                        }
                        break;
                    case 20706:
                        // Shows errorMessage unchanged, so there is no toast if it is empty.
                        break;
                    case 20707:
                        message = getString(R.string.tip_openbook_fail_drm_usr_invalid);
                        break;
                    default:
                        // Special books whose chapter fails after the first one get the chapter
                        // message rather than the open-book one.
                        if (isSpecialBook() && isChapterLoaded) {
                            message = getString(R.string.chapter_accept_fail);
                        } else {
                            message = getString(R.string.tip_openbook_fail);
                        }
                        break;
                }
                ArrayMap<String, String> eventMap = new ArrayMap<>();
                eventMap.put("reason", String.valueOf(errorCode));
                eventMap.put("bookid", bookId2);
                eventMap.put("bookname", bookPath);
                BEvent.event("open_error", eventMap);
                if (!TextUtils.isEmpty(message)) {
                    APP.showToast(message);
                }
            }
        }
    }

    /**
     * These static accessors return the value they set, so they can be used inside expressions.
     */
    public static boolean setRecommendShown(BookBrowserFragment fragment, boolean shown) {
        fragment.mRecommendShown = shown;
        return shown;
    }

    /**
     * The assigned index is returned so callers can use it inside an expression.
     */
    public static int setLastChapterIndex(BookBrowserFragment fragment, int index) {
        fragment.lastChapterIndex4 = index;
        return index;
    }

    /**
     * These static accessors let other classes reach fragment fields. They dereference the
     * argument directly, so a null fragment throws.
     */
    public static FragmentPresenter accessPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static GuideUI setGuide(BookBrowserFragment fragment, GuideUI guide) {
        fragment.guideUI = guide;
        return guide;
    }

    /**
     * Stops a running TWS session with CHANGE_MODE before switching. Mode 3 is passed to
     * clearRelationFlags, switchReadMode and setCheckText alike.
     */
    private void enterTtsMode(WindowReadTTS windowReadTTS, Config_Read cfg) {
        if (!twsManager.isStopped()) {
            isAdShowing = true;
            twsManager.exit(null, true, TWSManager.ExitCode.CHANGE_MODE);
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, false);
            activity.hideSystemStatusBar();
        }
        clearRelationFlags(3);
        // Cleared before the mode switch and before speech starts.
        twsManager.mShouldResume = false;
        mPresenter.switchReadMode(3, ttsController.getSpeakState());
        ttsController.setActive(true);
        startTts();
        // The TTS window is set up only when both it and the config are given. Speech starts
        // regardless.
        if (windowReadTTS != null && cfg != null) {
            windowReadTTS.setCheckText(cfg.mTTSMode, cfg.mTTSVoiceL, cfg.mTTSVoiceO, 3);
            windowReadTTS.setBackButtonVisible(false);
            windowReadTTS.setTitleBarVisible(false);
            windowReadTTS.setSpeed(cfg.mTTSSpeed);
        }
    }

    private boolean isDialogShowing() {
        // Only the annotation popup is checked.
        return annotationPopup != null && annotationPopup.isShowing();
    }

    /**
     * The list of unsupported fonts may be null. The log loop skips null, but showLostFontsTip
     * still receives it. The divide-page callback's onEnd and the delayed refresh are
     * alternatives, never both.
     */
    private final void onLayoutFinished() {
        layoutCore.onRefreshInfobar();
        //检测不支持的字体
        if (bookProvider.needCheckFonts()) {
            String[] fonts = layoutCore.getUnSupportFonts();
            TypefaceManager.getInstance().fixZYFontName(fonts);
            if (fonts != null) {
                for (int i = 0; i < fonts.length; i++) {
                    LOG.E("LOG", "unsp font:" + fonts[i]);
                }
            }
            showLostFontsTip(fonts);
        }
        if (dividePageCallback != null) {
            dividePageCallback.onEnd();
        } else {
            postDelayedRefresh();
        }
    }

    /**
     * Repeated calls while a refresh is pending are ignored. mPostPatchRefresh clears mIsAutoFit
     * once it has refreshed the page, so one call 200 ms later refreshes once.
     */
    private void resetPageAutoFitRotation() {
        if (isPendingClose)
            return;
        isPendingClose = true;
        getHandler().removeCallbacks(patchRefreshTask);
        getHandler().postDelayed(patchRefreshTask, 200L);
    }

    public static void callStartTts(BookBrowserFragment fragment) {
        fragment.startTts();
    }

    /**
     * Setters of this form return the value they just assigned.
     */
    public static boolean setChapterEndShowed(BookBrowserFragment fragment, boolean showed) {
        fragment.mChapterEndShowed = showed;
        return showed;
    }

    /**
     * Each of these static accessors returns the same mPresenter.
     */
    public static FragmentPresenter fetchPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    /**
     * This and the other presenter accessors all return the same mPresenter.
     */
    public static FragmentPresenter obtainPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static float callGetViewOffset(BookBrowserFragment fragment, View view, boolean flag) {
        return fragment.getTranslation(view, flag);
    }

    /**
     * A null dict plugin counts as not installed. Otherwise both the plugin.meta file and the
     * plugin's own install check must pass.
     */
    private boolean isPluginDictInstalled() {
        if (oldDictPlugin != null) {
            return FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                    && oldDictPlugin.isInstall(0.0, false);
        }
        return false;
    }

    private final void onDividePageStart() {
        if (dividePageCallback != null) {
            dividePageCallback.onStart();
        }
    }

    /**
     * Removing before posting keeps at most one pending copy of the runnable. Each call pushes the
     * run back by a further 200 ms.
     */
    private void postRefreshTask(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
        getHandler().postDelayed(runnable, 200L);
    }

    private void setupReadTypeWindow(WindowReadFont font) {
        WindowReadType readTypeWindow = font.getWindowReadType();
        readTypeWindow.isImmersive = isImmersiveMode();
        readTypeWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
            }

            @Override
            public void onOpened(int windowId) {
            }
        });
        readTypeWindow.setOnReadTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag must be an Integer effect code. Effect 3 is scroll paging and switches
                // read mode to Scroll; every other effect uses Read mode.
                int effect = (Integer) view.getTag();
                boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                Configuration configuration = BookBrowserFragment.this.getResources().getConfiguration();
                // With two-page mode on in landscape, only effect 1 is
                // accepted.
                int landscape = configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
                // Every rejected choice returns before applyEffect is built, so the selector and
                // the config stay unchanged.
                if (effect != 1 && landscape != 0 && enableTwoPage) {
                    APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
                    return;
                }
                if (effect == 3 && bookProvider.isVerticalLayout()) {
                    APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                    return;
                }
                if (effect == 3 && layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));
                    return;
                }
                if (effect == 3 && bookProvider.isScrollUnsupported()) {
                    APP.showToast(APP.getString(R.string.book_not_scroll_page));
                    return;
                }
                if (effect == 3 && BookBrowserFragment.this.isFreeMode()) {
                    APP.showToast(BookBrowserFragment.this.getResources()
                            .getString(R.string.free_mode_not_support, "\u6ed1\u52a8\u7ffb\u9875"));
                    return;
                }
                Runnable applyEffect = new Runnable() {
                    @Override
                    public void run() {
                        readTypeWindow.setPageItemSelector(view);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("set", String.valueOf(effect));
                        BEvent.event("mu050804", map);
                        configChanger.turnBookEffectTo(effect);
                        if (effect == 3) {
                            configChanger.readModeTo(Config_Read.ReadMode.Scroll);
                        } else {
                            configChanger.readModeTo(Config_Read.ReadMode.Read);
                        }
                        BookBrowserFragment.refreshReadMenu(BookBrowserFragment.this, false);
                    }
                };
                // The effect change is only applied through runWithCheck, never directly here.
                BookBrowserFragment.accessRunAfterAdCheck(BookBrowserFragment.this, applyEffect);
            }
        });
        readTypeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag();
                if ("TTS".equals(tag)) {
                    BookBrowserFragment.callStartTts(BookBrowserFragment.this);
                } else if ("AUTO".equals(tag)) {
                    // Auto-scroll needs the "type_all" privilege. Without it the user is sent to
                    // the full-screen order page instead.
                    if (!privilege.PrivilegeManager.getInstance().hasPrivilege("type_all")) {
                        FreeControl.getInstance().jump2OrderFullScreen();
                        return;
                    }
                    if (layoutCore.isHtmlFeePageCur()) {
                        APP.showToast(R.string.book_pre_read_auto_scroll);
                        return;
                    }
                    BookBrowserFragment.accessRunAfterAdCheck(BookBrowserFragment.this, new Runnable() {
                        @Override
                        public void run() {
                            font.closeWithoutAnimation();
                            // Auto-scroll is refused in two-page and vertical layouts, and on an
                            // HTML fee page (checked above).
                            if (layoutCore.isTwoPage()) {
                                APP.showToast(APP.getString(R.string.double_flip_not_import_autoreading));
                            } else if (bookProvider.isVerticalLayout()) {
                                APP.showToast(APP.getString(R.string.vertical_layout_not_import_autoreading));
                            } else {
                                // Failing to log the speed event must not stop auto-scroll from
                                // starting, so any exception is swallowed.
                                try {
                                    ArrayMap<String, String> map = new ArrayMap<>();
                                    map.put("val",
                                            String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                                    BEvent.event("auto_flip", map);
                                } catch (Exception e) {
                                }
                                TaskMgr.getInstance().addFeatureTask(11);
                                // prepareAutoScroll and disabling the knowledge float view both
                                // run before the layout core is asked to start scrolling.
                                BookBrowserFragment.this.prepareAutoScroll();
                                if (BookBrowserFragment.accessKnowledgeFloatView(BookBrowserFragment.this) != null) {
                                    BookBrowserFragment.accessKnowledgeFloatView(BookBrowserFragment.this).setEnabled(false);
                                    BookBrowserFragment.accessKnowledgeFloatView(BookBrowserFragment.this).floatButton.setEnabled(false);
                                }
                                layoutCore.onTryStartAutoScroll();
                                ((BookPresenter) BookBrowserFragment.getPresenter(BookBrowserFragment.this)).onAutoScrollStarted();
                            }
                        }
                    });
                } else if ("SCREEN".equals(tag)) {
                    font.closeWithoutAnimation();
                    BookBrowserFragment.showScreenSetting(BookBrowserFragment.this);
                } else {
                    boolean isProtectEyes = "PROTECT_EYES".equals(tag);
                    String on = "1";
                    if (isProtectEyes) {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        // The "tg" value logs the state after the toggle: "0" when protect-eyes
                        // was on before this click. The same on/off scheme is used for full-screen
                        // and volume-key flipping.
                        map.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : on);
                        BEvent.event("ep_cartoon", map);
                        Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                        // The icon is picked from mProtectEyes read again after the toggle call,
                        // so it shows whatever state that call stored.
                        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                            readTypeWindow.setEyeProctectBg(R.drawable.menu_eyes_icon2);
                            Util.setContentDesc(view, "eye_protect/on");
                        } else {
                            readTypeWindow.setEyeProctectBg(R.drawable.menu_eyes_icon1);
                            Util.setContentDesc(view, "eye_protect/off");
                        }
                    } else if ("FULL_SCREEN_FLIP".equals(tag)) {
                        // enabled is the new value. The icon and description are updated before
                        // the config change is applied.
                        boolean enabled = !ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
                        if (enabled) {
                            readTypeWindow.setFullScreenNextPage(R.drawable.menu_fullscreen_flip_y);
                            Util.setContentDesc(view, "full_screen_paging/on");
                        } else {
                            readTypeWindow.setFullScreenNextPage(R.drawable.menu_fullscreen_flip);
                            Util.setContentDesc(view, "full_screen_paging/off");
                        }
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("tg", !enabled ? "0" : on);
                        BEvent.event("mu050813", map);
                        configChanger.enableFullScreenNextPage(enabled);
                    } else if ("SETTING".equals(tag)) {
                        BEvent.event("moreSetup");
                        font.close();
                        BookBrowserFragment.openMoreSetting(BookBrowserFragment.this);
                    } else if ("VOLUME_FLIP".equals(tag)) {
                        boolean enabled = !ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
                        readTypeWindow.setVolumeFlip(view, enabled);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("tg", !enabled ? "0" : on);
                        BEvent.event("volPageTurn", map);
                        Util.setContentDesc(view, enabled ? "volume_key_turn_page/on" : "volume_key_turn_page/off");
                        configChanger.enableVolumeKey(enabled);
                    }
                }
            }
        });
        readTypeWindow.setOnViewLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only the protect-eyes item consumes a long click. It closes the font window and
                // opens the protect-eyes settings. Other items return false and leave the event
                // unconsumed.
                if ("PROTECT_EYES".equals(view.getTag())) {
                    BookBrowserFragment.this.mControl.dissmiss(font.getId());
                    BEvent.event("mu050801");
                    Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivitySettingProtectEyes.class);
                    BookBrowserFragment.this.getActivity().startActivity(intent);
                    Util.overridePendingTransition(BookBrowserFragment.this.getActivity(),
                            R.anim.push_left_in, R.anim.push_left_out);
                    return true;
                }
                return false;
            }
        });
    }

    public static void callApplyReadState(BookBrowserFragment fragment, int state) {
        fragment.applyReadState(state);
    }

    public static int setChapterEndDialogType(BookBrowserFragment fragment, int type) {
        fragment.mChapterEndDialogType = type;
        return type;
    }

    public static FragmentPresenter readPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean isFreePagePreBuyer(BookBrowserFragment fragment) {
        return fragment.mIsFreePagePreBuyer;
    }

    /**
     * These actions are registered through local broadcast.
     */
    private void registerFreeAdReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.free.FreeAdBroadCast");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("action_no_ad_gift");
        PluginRely.registerReceiverLocalBroadCast(freeAdReceiver, filter);
    }

    private void showErrorReportDialog() {
        // The keys 0 to 5 are the list positions later passed to onItemClick as p.
        Map<Integer, String> data = new ArrayMap<>();
        data.put(0, APP.getString(R.string.book_error_font));
        data.put(1, APP.getString(R.string.book_error_content));
        data.put(2, APP.getString(R.string.book_error_chapSort));
        data.put(3, APP.getString(R.string.book_error_ad));
        data.put(4, APP.getString(R.string.book_error_contentTitle));
        data.put(5, APP.getString(R.string.book_error_other));
        mListDialogHelper = new ListDialogHelper(getActivity(), data);
        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> a, View v, int p, long id) {
                BookBrowserFragment.getListDialogHelper(BookBrowserFragment.this).updateView(p);
                // The current highlight's summary is preferred. Without a highlight, the content
                // is read from the layout core.
                if (BookBrowserFragment.getCurrentHighlight(BookBrowserFragment.this) != null) {
                    BookBrowserFragment fragment = BookBrowserFragment.this;
                    BookBrowserFragment.applyMessage(fragment, p, BookBrowserFragment.getCurrentHighlight(fragment).summary);
                } else {
                    BookBrowserFragment fragment = BookBrowserFragment.this;
                    BookBrowserFragment.applyMessage(fragment, p, fragment.layoutCore.getHighlightContent(-1, 0));
                }
            }
        };
        mListDialogHelper.buildDialogSys(getActivity(), listener, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Whichever item is chosen, dismissing the dialog clears the highlight and hides
                // the navigation bar.
                BookBrowserFragment.resetHighlight(BookBrowserFragment.this);
                BookBrowserFragment.this.closeNavigationBarIfNeeded();
            }
        }).show();
    }

    public static Relation getRelation(BookBrowserFragment fragment) {
        return fragment.relation;
    }

    public static void callHandlePageEvent(BookBrowserFragment fragment, int event) {
        fragment.handlePageEvent(event);
    }

    public static FragmentPresenter lookupPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter currentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void callRefreshChapterState(BookBrowserFragment fragment, int state) {
        fragment.refreshChapterState(state);
    }

    /**
     * Free mode always uses direction 0, whatever the saved setting.
     */
    private int getScreenDirection() {
        if (isFreeMode()) {
            return 0;
        }
        return ConfigMgr.getInstance().getReadConfig().mScreenDirection;
    }

    /**
     * Null or empty input gives false. The prefix check is case-sensitive.
     */
    private boolean isJsonParam(String param) {
        return !TextUtils.isEmpty(param) && param.startsWith("JsonParam:");
    }

    /**
     * Special books skip the file check and go straight to turnChapter. Other books append the
     * cached chapter file if it exists, or download it.
     */
    private final void loadChapter(int startChapId, int endChapId) {
        LOG.E("LOG", "CHapID:" + endChapId);
        if (isSpecialBook()) {
            turnChapter(startChapId, endChapId);
            return;
        }
        String path = PATH.getChapPathName(startChapId, endChapId);
        if (FILE.isExist(path)) {
            ZLError error = new ZLError();
            // The layout core is told the result in both outcomes, so a failed append does not
            // leave it waiting for the chapter.
            boolean isSuc = layoutCore.appendChap(path, bookProvider.getBook().mType, error);
            layoutCore.notifyDownLoadChapFinish(isSuc);
            if (BookErrorChecker.isReportable(bookPath)) {
                // Failures are reported only for reportable books, and never for error code 205.
                // When a ".error" file sits next to the chapter path, the report points at that
                // file instead.
                if (!isSuc && error.code != 205) {
                    ArrayMap params = new ArrayMap<>();
                    params.put("book_id", getBookId());
                    params.put("bookPath", bookPath);
                    params.put("chapPath", FILE.isExist(path + ".error") ? path + ".error" : path);
                    params.put("scene_reason_code", String.valueOf(error.code));
                    params.put("error_msg", "on onJNIEventDownChapByScroll::" + error.toString());
                    params.put("scene_reason", String.valueOf(4));
                    ReportHelper.report(ReportField.OPEN_BOOK, params);
                }
            }
        } else {

            // 检测是否有网络 没有网络直接提示章节无法获取
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.chapter_accept_fail);
                layoutCore.onStopAutoScroll();
                layoutCore.notifyDownLoadChapFinish(false);
                return;
            }

            // The end chapter id is stored in pageIndex before the download is queued.
            pageIndex = endChapId;

            ChapterDownloadManager.getInstance().prepareDownload(startChapId, 1);
            // Any task already running for this chapter path is cancelled before a new download
            // starts.
            ChapterDownloadManager.getInstance().cancelTask(path);
            String id = ChapterDownloadManager.getInstance().downloadChapter(startChapId, endChapId, 0);
            // The id returned by downloadChapter goes to the progress dialog, and
            // ChapterCancelListener later receives it back to cancel that same task.
            showProgressDialog(APP.getString(R.string.tip_book_chap_loading),
                    new ChapterCancelListener(), id);
        }
    }

    private void registerConnectivityReceiver() {
        // Registration failures, including a null activity, are caught and only printed, so the
        // receiver may stay unregistered.
        try {
            // 注册网络连接变化的广播
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getActivity().registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSearchQuickWindow() {
        final WindowReadQuick quickWindow = new WindowReadQuick(getActivity().getApplicationContext());
        quickWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                // The listener checks the window id so it reacts only to this quick window
                // closing. On close it leaves search highlighting and redraws the page.
                if (quickWindow.getId() == windowId) {
                    layoutCore.exitSearchHighlight();
                    layoutCore.onRefreshPage(false);
                }
            }

            @Override
            public void onOpened(int windowId) {
            }
        });
        quickWindow.setSearchRectListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null view is treated as a request to close the window.
                if (v == null) {
                    quickWindow.close();
                    return;
                }
                int id = v.getId();
                if (R.id.search_quick == id) {
                    quickWindow.close();
                    BookBrowserFragment.callResetView(BookBrowserFragment.this);
                } else if (R.id.search_next == id
                        && BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.resetState(BookBrowserFragment.this);
                    BookBrowserFragment.getSearcher(BookBrowserFragment.this).gotoNextPage();
                } else if (R.id.search_prev == id
                        && BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.resetState(BookBrowserFragment.this);
                    BookBrowserFragment.getSearcher(BookBrowserFragment.this).gotoPrevPage();
                }
            }
        });

        mControl.show(900000002, quickWindow);
        // Hiding the navigation bar is posted to run after the window has been shown.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
            }
        });
    }

    public static Relation setRelation(BookBrowserFragment fragment, Relation relation) {
        fragment.relation = relation;
        return relation;
    }

    public static boolean setFreePageReport(BookBrowserFragment fragment, boolean report) {
        fragment.mIsFreePageReport = report;
        return report;
    }

    public static void dispatchStringResult(BookBrowserFragment fragment, String first, String second) {
        fragment.handleStringResult(first, second);
    }

    public static FrameLayout getRootLayout(BookBrowserFragment fragment) {
        return fragment.rootLayout;
    }

    private void updateIdeaEntrance(ReadMenu_Bar readMenuBar) {
        boolean supportIdeaWrite = layoutCore.isCurtPageSupportWriteIdea();
        // INVISIBLE rather than GONE keeps the entrance's space in the menu bar.
        readMenuBar.setIdeaEntranceVisibility(supportIdeaWrite ? View.VISIBLE : View.INVISIBLE);
        // The guide is only offered for books with a positive book id. It is posted so it runs
        // after the current layout pass.
        if (supportIdeaWrite && bookProvider != null && bookProvider.getBook() != null && bookProvider.getBook().mBookID > 0) {
            rootLayout.post(new Runnable() {

                @Override
                public void run() {
                    // The page may change between posting and running, so support is checked again
                    // before showing the guide.
                    if (!layoutCore.isCurtPageSupportWriteIdea()) return;
                    if (GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001)) {
                        if (getGuide(BookBrowserFragment.this) == null) {
                            setGuideUI(BookBrowserFragment.this, new GuideUI());
                        }
                        getGuide(BookBrowserFragment.this).postShow(getActivity(),
                                getRootLayout(BookBrowserFragment.this), "guide_idea_menu_bottom");
                    }
                }
            });
        }
    }

    private void showReadSearch() {
        // Without a searcher no search window is opened.
        if (searcher == null)
            return;
        final WindowReadSearch searchWindow = new WindowReadSearch(getActivity(), searcher);
        searchWindow.isImmersive = isImmersiveMode();
        searchWindow.mIsScreenPortrait = activity != null && APP.isScreenPortrait;
        searchWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int windowType) {
                if (getBookHelper(BookBrowserFragment.this) != null) {
                    getBookHelper(BookBrowserFragment.this).pause();
                }
                // Reading helpers and duration pause while the search window is open, and resume
                // in onClosed.
                getReadDuration(BookBrowserFragment.this).pause();
            }

            @Override
            public void onClosed(int windowType) {
                // Only closing the search window itself exits the searcher and hides input.
                // Closing any other window still restores the navigation bar and resumes reading.
                if (windowType == searchWindow.getId()) {
                    try {
                        if (getSearcher(BookBrowserFragment.this) != null)
                            getSearcher(BookBrowserFragment.this).exit();
                        searchWindow.hideInput();
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                if (getBookHelper(BookBrowserFragment.this) != null) {
                    getBookHelper(BookBrowserFragment.this).resume();
                }
                getReadDuration(BookBrowserFragment.this).start();
            }
        });

        mControl.show(DLG_SEARCHING, searchWindow);
        // Bottom padding equals the navigation bar height only in immersive mode, and is otherwise
        // 0.
        searchWindow.setContentPadding(searchWindow.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()) : 0);
        searchWindow.loadSearchRecord();
        searchWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchWindow.hideInput();
                SystemBarUtil.closeNavigationBar(getActivity());
                if (getSearcher(BookBrowserFragment.this) != null)
                    getSearcher(BookBrowserFragment.this).exit();
                mControl.dissmiss(searchWindow.getId());
                SearchItem item = (SearchItem) searchWindow.mSearchBaseAdapter.getItem(position);
                if (item != null) {
                    setFloatViewVisible(false);
                    getSearcher(BookBrowserFragment.this).setSelectPosition(position);
                    // Keywords are highlighted before the jump to the result position.
                    layoutCore.enterSearchHighlight(getSearcher(BookBrowserFragment.this).getSearchKeywords());
                    bookProvider.jumpToPosition(item.mSearchPositionS);
                    callShowSearchQuickWindow(BookBrowserFragment.this);
                }
            }
        });
    }

    /**
     * The id is returned so the call can be used inline while it is also stored as lastBid.
     */
    public static String storeBookId(BookBrowserFragment fragment, String bookId) {
        fragment.lastBid = bookId;
        return bookId;
    }

    public static void dispatchDrmResult(BookBrowserFragment fragment, DrmResultInfo info) {
        fragment.handleDrmResult(info);
    }

    public static ReadMenu_Bar getReadMenuBar(BookBrowserFragment fragment) {
        return fragment.readMenuBar;
    }

    private void postLongPressTask() {
        if (getHandler() == null) {
            return;
        }
        // The task is created once and reused. That way removeCallbacks in cancelLongPressTask
        // removes the same instance that was posted. Posting twice without cancelling queues it
        // twice.
        if (delayedTask == null) {
            delayedTask = new DelayedPageRefreshTask();
        }
        // The flag is set only if the press lasts the system long-press timeout without a cancel.
        getHandler().postDelayed(delayedTask, ViewConfiguration.getLongPressTimeout());
    }

    private String buildRenameLog(String zip, String chap, boolean beforeRename) {
        StringBuilder builder = new StringBuilder();
        // Paths appear only in the before-rename line. Both lines record hidden, exists, read and
        // write flags for both files, so comparing them shows what the rename changed.
        builder.append(beforeRename ? "Rename Before, " : "Rename After, ");

        File zipFile = new File(zip);

        builder.append("fileZero=");
        builder.append(beforeRename ? zip : "");
        builder.append(", isHidden=");
        builder.append(zipFile.isHidden());
        builder.append(", exists=");
        builder.append(zipFile.exists());
        builder.append(", canRead=");
        builder.append(zipFile.canRead());
        builder.append(", canWrite=");
        builder.append(zipFile.canWrite());

        File chapFile = new File(chap);
        builder.append(" ； fileNew=");
        builder.append(beforeRename ? chap : "");
        builder.append(", isHidden=");
        builder.append(chapFile.isHidden());
        builder.append(", exists=");
        builder.append(chapFile.exists());
        builder.append(", canRead=");
        builder.append(chapFile.canRead());
        builder.append(", canWrite=");
        builder.append(chapFile.canWrite());

        return builder.toString();
    }

    private boolean isImmersiveMode() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    private final void loadChapter(int bookId, int chapterIndex, boolean pre) {
        if (isSpecialBook()) {
            turnSerializedChapter(bookId, chapterIndex, pre, null);
        } else {
            String fileName = PATH.getChapPathName(bookId, chapterIndex);
            if (FILE.isExist(fileName)) {
                ZLError errCode = new ZLError();
                boolean appendChap = layoutCore.appendChap(fileName, bookProvider.getBook().mType, errCode);
                // The engine is told whether the append worked before any reporting. The early
                // return for code 205 below still leaves it informed.
                layoutCore.notifyDownLoadChapFinish(appendChap);
                if (BookErrorChecker.shouldReport(bookPath) && !appendChap) {
                    // Failures with code 205 return here and are never reported.
                    if (errCode.code == 205) {
                        return;
                    }

                    ArrayMap<String, String> extraInfoMap = new ArrayMap<>();
                    extraInfoMap.put("book_id", getBookIdString());
                    extraInfoMap.put("bookPath", bookPath);
                    // When a sibling file with an ".error" suffix exists, the report points at it
                    // instead of the chapter file.
                    extraInfoMap.put("chapPath", FILE.isExist(fileName + ".error") ? (fileName + ".error") : fileName);
                    extraInfoMap.put("scene_reason_code", String.valueOf(errCode.code));

                    extraInfoMap.put("error_msg", "on " + "onJNIEventDownChapByTurn" + "::" + errCode.toString());
                    extraInfoMap.put("scene_reason", String.valueOf(4));

                    ReportHelper.report(ReportField.OPEN_BOOK, extraInfoMap);
                }
            } else {
                // pageIndex keeps the requested chapter while it downloads. Any pending download
                // for the same file is cancelled first, so only one request runs.
                pageIndex = chapterIndex;
                ChapterDownloadManager.getInstance().cancel(fileName);
                ChapterDownloadManager.getInstance().download(bookId, chapterIndex, 0);
                // fileName is passed as the dialog's cancel argument. ChapterCancelListener casts
                // it back to String to cancel this download.
                showProgressDialog(APP.getString(com.syhzx.wyxiaoshuo.R.string.tip_book_chap_loading),
                        new ChapterCancelListener(), fileName);
            }
        }
    }

    private void bindListFooter(final ListView listView, final View footerView, final ListLoadCallback callback) {
        // The failure state is shown only when the list already has a footer. Tapping retry
        // restarts loading, or hides the footer when no callback was given.
        if (listView.getFooterViewsCount() > 0) {
            footerView.findViewById(com.syhzx.wyxiaoshuo.R.id.idea_list_view_foot_loading_img).setVisibility(View.INVISIBLE);
            TextView txtView = footerView.findViewById(com.syhzx.wyxiaoshuo.R.id.idea_list_view_foot_fail_txt);
            txtView.setVisibility(View.VISIBLE);
            txtView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onLoadStart();
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void setHasSearchResult(String link, String title, boolean hasResult) {
        // Title and link are kept even when the link is empty.
        chapterTitle = title;
        searchResultLink = link;
        // ads are shown only when there is no link
        canShowAd = TextUtils.isEmpty(link);
    }

    public static Dialog getProgressDialog(BookBrowserFragment fragment) {
        return fragment.progressDialog;
    }

    public static void dispatchCodeMessage(BookBrowserFragment fragment, int code, String message) {
        fragment.onCodeMessage(code, message);
    }

    public static boolean checkSpecialBook(BookBrowserFragment fragment) {
        return fragment.isSpecialBook();
    }

    public static ReadMenu_Bar setReadMenuBar(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.readMenuBar = bar;
        return bar;
    }

    private void cacheRecommendCovers(ChapterRec.LocalBookRecommendBean book) {
        if (book == null) {
            return;
        }

        List<ChapterRec.LocalBookRecommendBean.BooksBean> bookList = book.getBooks();
        // A null book list caches nothing. Each cover is cached under a path derived from its own
        // URL.
        if (bookList != null) {
            for (int i = 0; i < bookList.size(); i++) {
                ChapterRecommendHelper.download(bookList.get(i).getUrlCover(), ChapterRecommendHelper.getCoverPath(bookList.get(i).getUrlCover()));
            }
        }
    }

    private boolean isVerticalLayout() {
        // A book with its own layout decides vertical layout. Otherwise the global read config
        // applies.
        if (bookProvider != null && bookProvider.hasCustomLayout()) {
            return bookProvider.isVLayout();
        }

        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    private final void downloadDrmTimestamp() {
        LOG.E("LOG", "down DRM TimeStamp");
        // A net type of -1 skips the download and checks against the time in memory, with the
        // reason recorded in the string.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            checkMemTimeAndSync(null, "NET_TYPE_INVALID=true");
            return;
        }
        // Once the time is synced, no new download is made. The tip and the handler message stand
        // in for the result.
        if (drmTimeSynced) {
            showTip(7);
            getHandler().sendEmptyMessage(406);
        } else {
            DRMHelper drmHelper = new DRMHelper();
            drmHelper.setCallback(new DrmCompleteListener() {
                @Override
                public void onError(final String result) {
                    // Both DRM callbacks move onto the UI thread before they touch fragment state.
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty error is dropped without any memory-time check.
                            if (TextUtils.isEmpty(result)) {
                                return;
                            }
                            String error = result;
                            // Long error text is cut to its first 500 characters before it goes
                            // into the reason string. An 800-character result keeps characters 0
                            // to 499.
                            if (error != null && error.length() > 500) {
                                error = error.substring(0, 500);
                            }
                            checkMemTimeAndSync(null, "onError=" + error);
                        }
                    });
                }

                @Override
                public void onComplete(final String time) {
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // drmTimeSynced takes whatever checkMemTimeAndSync returns. A failed
                            // check leaves it false, so the next call downloads again. onError
                            // never sets it.
                            setDrmTimeSynced(BookBrowserFragment.this, checkMemTimeAndSync(time, "onComplete"));
                        }
                    });
                }
            });
            drmHelper.download();
        }

    }

    private void cancelLongPressTask() {
        if (getHandler() == null) {
            return;
        }
        getHandler().removeCallbacks(delayedTask);
    }

    private void showBackgroundTheme() {
        // The guide message is sent at most when the guide is still due, before the window is
        // shown.
        if (GuideUtil.needShowGuide("guideOld19")) {
            Message message = Message.obtain();
            message.what = 910034;
            APP.sendMessage(message);
        }
        backgroundThemeWindow = new WindowCustomBackgroundTheme(getActivity().getApplicationContext());
        backgroundThemeWindow.setOnViewClickListener(new WindowCustomBackgroundTheme.OnViewClickListener() {
            @Override
            public void onItemClick(View ivSelect, int pos, ThemeEntry theme) {
                WindowReadFont font = (WindowReadFont) mControl.getWindow(900000001);
                if (font != null)
                    font.changeThemeSelected(theme);
                configChanger.themeTo(theme.name);
                // Positions other than 1 and 2 only change the theme name.
                switch (pos) {
                    case 1:
                        // Here the tag must be an Integer color, or unboxing fails.
                        int color = (int) ivSelect.getTag();
                        configChanger.fontColorTo(color);

                        ArrayMap<String, String> arg = new ArrayMap<>();
                        arg.put("ztys", String.valueOf(color));
                        BEvent.event("bkmu060301", arg);
                        // After a style change the chapter fee item and patch item are reloaded
                        // and the display refreshed, so the page redraws in the new style.
                        reloadChapterFee(-2);
                        layoutCore.reloadChapterPatchItem(false);
                        refreshDisplayState(BookBrowserFragment.this);
                        break;
                    case 2: {
                        // Theme names starting with "theme_bg_yejian" switch to night mode. Any
                        // other theme switches back to day mode and records the current theme.
                        if (theme.name.startsWith("theme_bg_yejian")) {
                            // 切换夜间模式
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(theme.name);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                        } else {
                            // 切换白天模式
                            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }
                        Object tag = ivSelect.getTag();
                        // The tag is an Integer for plain colors and otherwise must be a
                        // ThemeTagInfo carrying an image path.
                        if (tag instanceof Integer) {
                            int clr = (Integer) tag;
                            configChanger.bgColorTo(clr);
                        } else {
                            ThemeTagInfo info = (ThemeTagInfo) ivSelect.getTag();
                            configChanger.useBgImg(true);
                            configChanger.bgImgTo(info.bgImagePath);
                        }
                        reloadChapterFee(-2);
                        layoutCore.reloadChapterPatchItem(false);
                        refreshDisplayState(BookBrowserFragment.this);
                        break;
                    }
                }
            }

            @Override
            public void onViewClick(View ivSelect, int viewType, ThemeEntry theme) {
                switch (viewType) {
                    case 4:
                        configChanger.themeTo(theme.name);
                        if (theme.name.startsWith("theme_bg_yejian")) {
                            // 切换夜间模式
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(theme.name);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                        } else {
                            // 切换白天模式
                            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }
                        reloadChapterFee(-2);

                        // This restores the user's stored style. A stored background image wins
                        // over the stored background color, and the stored font color is always
                        // applied.
                        UserStoreConfig config = ConfigMgr.getInstance().getConfig_UserStore();
                        if (config.useBgImg) {
                            configChanger.useBgImg(true);
                            configChanger.bgImgTo(config.bgImg);
                        } else {
                            configChanger.bgColorTo(config.bgColor);
                        }
                        configChanger.fontColorTo(config.fontColor);
                        // 刷新WindowReadFont选中态
                        WindowReadFont font = (WindowReadFont) mControl.getWindow(900000001);
                        if (font != null)
                            font.changeThemeSelected(theme);
                        APP.showToast("设置成功");
                        // 报点
                        EventMapData data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = "书籍阅读页";
                        data.page_key = getBookIdString();
                        data.cli_res_type = "recovery";
                        data.block_type = "background";
                        data.block_name = "自定义背景";
                        Util.clickEvent(data);
                        break;
                    case 3:
                        BEvent.event("bkmu_bkg");
                        getHandler().removeCallbacks(getOpenImageRunnable(BookBrowserFragment.this));
                        // Removing before posting collapses repeated taps within 200 ms into a
                        // single run of the pending runnable.
                        getHandler().postDelayed(getOpenImageRunnable(BookBrowserFragment.this), 200L);
                        // 报点:点击自定义背景
                        data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = "书籍阅读页";
                        data.page_key = getBookIdString();
                        data.cli_res_type = "image";
                        data.block_type = "background";
                        data.block_name = "自定义背景";
                        Util.clickEvent(data);
                        break;
                    default:
                        break;
                }

            }
        });
        // The window gets orientation, immersive mode and both chapter indices, which start at -1
        // until set.
        backgroundThemeWindow.setWindowInfo(APP.isScreenPortrait, isImmersiveMode(), currentChapterIndex, lastProviderIndex);
        mControl.show(900000002, backgroundThemeWindow);
    }

    public static Dialog setProgressDialog(BookBrowserFragment fragment, Dialog dialog) {
        fragment.progressDialog = dialog;
        return dialog;
    }

    public static boolean dispatchMemTimeCheck(BookBrowserFragment fragment, String time, String reason) {
        return fragment.checkMemTimeAndSync(time, reason);
    }

    public static CacheManagerImpl getBottomBarHelper(BookBrowserFragment fragment) {
        return fragment.bottomBarHelper;
    }

    public static boolean isAutoScrolling(BookBrowserFragment fragment) {
        return fragment.autoScrolling;
    }

    // expire time is in seconds
    private boolean isPromoActive() {
        // Dividing by 1000 turns milliseconds into whole seconds so they compare with expireTime.
        // For example, 5,999 ms becomes 5 s, which is still active when expireTime is 6. Equality
        // already counts as expired. The earlier checks short-circuit, so getPromoInfo() is
        // reached only when promos are enabled and the screen is portrait.
        return PromoConfig.isEnabled() && mPresenter.isPromoEnabled() && APP.isScreenPortrait
                && System.currentTimeMillis() / 1000L < mPresenter.getPromoInfo().expireTime;
    }

    /**
     * Tries the server time first and falls back to the device clock only when that fails. Because
     * err starts at -1, an empty timeStamp goes straight to the device clock. Returns true only
     * when one of the two core calls returned 0.
     */
    private boolean checkMemTimeAndSync(String timeStamp, String label) {
        int err = -1;
        String errInfo = "";
        if (!StringUtils.isEmpty(timeStamp)) {
            err = core.setMemTime(timeStamp);
            if (err != 0) {
                errInfo = errInfo + "setMemTime=" + err + ",timeStamp=" + timeStamp;
            }
        }

        // Reached when setMemTime failed or was never called. A later success here resets err to
        // 0, so the error text from the first call is built but not reported.
        if (err != 0) {
            // The core receives the device time in whole seconds, not milliseconds.
            long currentTimeMillis = System.currentTimeMillis() / 1000;
            err = core.setPhoneCurtTime(currentTimeMillis);
            if (err != 0) {
                errInfo = errInfo + " ; setPhoneCurtTime=" + err + ",curTime=" + currentTimeMillis;
            }
        }

        // On success, a special book only drops its pagination when no chapter has loaded yet; any
        // other book just gets message 410.
        if (err == 0) {
            if (isSpecialBook()) {
                if (!isChapterLoaded) {
                    clearBookPagination();
                }
            } else {
                getHandler().sendEmptyMessage(410);
            }
        } else {
            showTip(7);
            getHandler().sendEmptyMessage(406);
            String errInfo2 = errInfo + " ; " + "SPtime=" + SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "") + " ; " + label;

            ArrayMap<String, String> msgTags = new ArrayMap<>();
            msgTags.put("book_id", getBookIdString());
            msgTags.put("bookPath", bookPath);
            msgTags.put("error_msg", errInfo2);
            msgTags.put("scene_reason", String.valueOf(8));
            msgTags.put("isOpenBook", isChapterLoaded ? "0" : "1");
            if (isChapterLoaded) {
                ReportSender.getInstance().reportError(msgTags);
            } else {
                ReportUtil.report(ReportField.OPEN_BOOK, msgTags);
            }
        }
        return err == 0;
    }

    private void reportChapAdShowEvent(String adId) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + bookProvider + " adId: " + adId);
        // Nothing is reported until the book and its item are available.
        if (bookProvider != null && bookProvider.getBookItem() != null) {
            String bookId = "" + bookProvider.getBookItem().mBookID;
            String bookName = bookProvider.getBookItem().mName;
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", bookName);
            map.put("page_key", bookId);
            map.put("cli_res_type", "show");
            map.put("block_type", "ad");
            map.put("block_id", adId);
            BEvent.showEvent(map, true, null);
            LOG.D("chapad2", "reportChapAdShowEvent done, bookId: " + bookId + " bookName: " + bookName + " adId: " + adId);
        }
    }

    public static void accessRunAfterAdCheck(BookBrowserFragment fragment, Runnable runnable) {
        fragment.runAfterAdCheck(runnable);
    }

    /**
     * The access setters return the value they assign so they can be used inside expressions.
     */
    public static boolean accessSetBookOpened(BookBrowserFragment fragment, boolean opened) {
        fragment.bookOpened = opened;
        return opened;
    }

    public static String accessBuildQuery(BookBrowserFragment fragment, String first, String second, boolean flag) {
        return fragment.buildQuery(first, second, flag);
    }

    public static boolean accessSetAdShown(BookBrowserFragment fragment, boolean shown) {
        fragment.isAdShown = shown;
        return shown;
    }

    private boolean canShowQuitBanner() {
        // The quit banner needs the ad slot and global ad switch on, a loaded chapter, portrait
        // orientation, and neither TTS nor auto-scroll running.
        return AdUtil.isShowAd("QUIT_READING_BANNER") && !isInTtsMode() && !isInAutoScroll() && isChapterLoaded
                && AdSwitch.isEnabled() && APP.isScreenPortrait;
    }

    private final void refreshChapter(int chapter, int direction) {
        requestChapter(chapter, direction, false);
    }

    private void requestRecommendBooks(String prefix, String value) {
        try {
            // The key is MD5 of prefix plus value, so a local title and a store id that share the
            // same text still get different keys.
            final String cacheKey = MD5.md5(prefix + value);
            String url = URL.URL_REC_BOOK;
            Map<String, String> map = new ArrayMap<>();
            map.put("usr", Account.getInstance().getUserName());
            map.put("p2", Device.getP2());
            // The "book_name_" prefix selects a local lookup by title; any other prefix is treated
            // as a store lookup by book id.
            if ("book_name_".equals(prefix)) {
                map.put("type", "local");
            } else {
                map.put("type", "store");
            }
            ParamUtil.addCommonParams(map);
            if ("book_name_".equals(prefix)) {
                map.put("bookTitle", value);
            } else {
                map.put("bookId", value);
            }
            PluginRely.postUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int event, Object data, Object... args) {
                    // Only event 5 is handled. A null payload, a code other than "0", or a missing
                    // body or localBookRecommend all return without changing the cache or the
                    // helper.
                    if (event == 5) {
                        if (data == null) {
                            return;
                        }
                        try {
                            JSONObject result = new JSONObject((String) data);
                            if (!"0".equals(result.getString("code"))) {
                                return;
                            }
                            JSONObject body = result.optJSONObject("body");
                            if (body == null) {
                                return;
                            }
                            JSONObject localRecommend = body.optJSONObject("localBookRecommend");
                            if (localRecommend == null) {
                                return;
                            }
                            ChapterRec rec = JSON.parseObject(body.toString(), ChapterRec.class);
                            // The current book id is written into both the raw JSON that gets
                            // cached and the parsed bean, so the file and the in-memory copy
                            // agree.
                            localRecommend.put("bookId", BookBrowserFragment.this.bookProvider.getBookItem().mBookID);
                            rec.getLocalBookRecommend().setBookId(BookBrowserFragment.this.bookProvider.getBookItem().mBookID);
                            // 当天零点（本地时区）的时间戳
                            long dayStart = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset())
                                    / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getRawOffset();
                            // The timestamp is stored under the same MD5 key that names the cached
                            // data file written below, so the two are found together.
                            PrefHelper.getInstance().setLong(cacheKey, dayStart);
                            int apiVersion = PluginRely.getAPIVersion();
                            // The stored API version only ever moves up; an older plugin version
                            // never overwrites a newer value.
                            if (apiVersion > PrefHelper.getInstance().getInt("iReader_version", 0)) {
                                PrefHelper.getInstance().setInt("iReader_version", PluginRely.getAPIVersion());
                            }
                            List<ChapterRec.LocalBookRecommendBean.BooksBean> books = rec.getLocalBookRecommend().getBooks();
                            if (books != null) {
                                for (int i = 0; i < books.size(); i++) {
                                    ChapterRecommendHelper.download(books.get(i).getUrlCover(),
                                            ChapterRecommendHelper.getCoverPath(books.get(i).getUrlCover()));
                                }
                            }
                            ChapterRecommendHelper.writeFile(localRecommend.toString().getBytes(),
                                    ChapterRecommendHelper.getDataPath(cacheKey));
                            BookBrowserFragment.this.recommendHelper.recommendBean = rec.getLocalBookRecommend();
                            BookBrowserFragment.this.recommendHelper.updateChapter(BookBrowserFragment.this.layoutCore.getChapIndexCur());
                        } catch (Exception e) {
                            LOG.E("rec_book", e.toString());
                        }
                    }
                }
            }, null, Util.getUrledParamStr(map, ""), "");
        } catch (UnsupportedEncodingException e) {
            LOG.e(e.toString());
        }
    }

    private void requestVipToast(String bookId) {
        // Without a presenter or a handler, no VIP request is made at all.
        if (mPresenter != null && getHandler() != null) {
            mPresenter.requestVipBookInfo(bookId, new VipBookModel.Callback() {
                @Override
                public void onLoadSuccess(final VipBookInfo info) {
                    // The toast waits 500 ms, is dropped if the fragment was destroyed meanwhile,
                    // and needs both a non-empty title and non-empty content.
                    BookBrowserFragment.this.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!BookBrowserFragment.isFragmentDestroyed(BookBrowserFragment.this)) {
                                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (info != null) {
                                            VipBookInfo.ToastInfo toast = info.toast;
                                            if (toast != null && !TextUtils.isEmpty(toast.title) && !TextUtils.isEmpty(info.toast.content)) {
                                                BookBrowserFragment.getVipBookToastView(BookBrowserFragment.this).show(toast.title, toast.content);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 500L);
                }

                @Override
                public void onLoadFail() {}
            });
        }
    }

    public static KnowledgeFloatView accessKnowledgeFloatView(BookBrowserFragment fragment) {
        return fragment.knowledgeFloatView;
    }

    public static void accessHandleAdAction(BookBrowserFragment fragment, int adState, int action, boolean retAd, Bundle data) {
        fragment.handleAdAction(adState, action, retAd, data);
    }

    public static String accessCurrentChapterName(BookBrowserFragment fragment) {
        return fragment.currentChapterName;
    }

    public static void accessOnOpenFail(BookBrowserFragment fragment, int code, String msg, String msgExtra) {
        fragment.onOpenFail(code, msg, msgExtra);
    }

    public static boolean accessIsInsertAdShowing(BookBrowserFragment fragment) {
        return fragment.insertAdShowing;
    }

    /**
     * 同一位置只记一次，最多记录三次
     */
    private void countChapterRetry(int chapter, int page) {
        if (!TextUtils.isEmpty(chapterKey) && retryCount < 3 && (chapter != lastRetryChapter || lastRetryPage != page)) {
            lastRetryChapter = chapter;
            lastRetryPage = page;
            retryCount++;
        }
    }

    /**
     * getTranslationX and getTranslationY exist only from API level 11.
     */
    @TargetApi(11)
    private float getTranslation(View view, boolean horizontal) {
        return horizontal ? view.getTranslationX() : view.getTranslationY();
    }

    private final void onHighLightClick(int keyId) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        // The highlight field is replaced even when no menu can be shown, because visibleRect is
        // still null.
        highLight = DBAdapter.getInstance().queryHighLightByKeyID(keyId);
        if (highLight == null) {
            return;
        }
        if (visibleRect != null) {
            TwoPointF twoPointF = new TwoPointF();
            twoPointF.mPoint1 = new PointF(visibleRect.left, visibleRect.top);
            twoPointF.mPoint2 = new PointF(visibleRect.right, visibleRect.bottom);
            showHighlightMenu(twoPointF, true, true);
        }
    }

    private void saveChapterPosition() {
        // lastChapterIndex holds the chapter id mapped through mBook, not the layout's raw index;
        // lastSubPageIndex holds the sub-page within it.
        lastChapterIndex = bookProvider.getChapterId(layoutCore.getChapIndexCur());
        lastSubPageIndex = layoutCore.getChapSubPageIndexCur();
    }

    private void openKnowledge(boolean recover, String bookId, String chapter, String query) {
        if (getActivity() != null) {
            setFloatViewVisible(false);
            // When recovering, the reader first jumps back to the position stored in the float
            // view's tag, and only then leaves for the knowledge screen.
            if (recover && layoutCore != null) {
                if (knowledgeFloatView != null && knowledgeFloatView.getTag() != null) {
                    layoutCore.onGotoPosition((String) knowledgeFloatView.getTag());
                }
            }
            Bundle bundle = new Bundle();
            // Defaults to portrait when no activity reference is held.
            bundle.putBoolean("intent_key_knowledge_is_portrait", activity != null ? activity.isScreenPortrait() : true);
            bundle.putString("intent_key_knowledge_from", "intent_value_knowledge_feed");
            bundle.putString("intent_key_knowledge_bookid", bookId);
            bundle.putString("intent_key_knowledge_chap", chapter);
            bundle.putString("intent_key_knowledge_query", query);
            bundle.putBoolean("intent_key_knowledge_is_recover", recover);
            Intent intent = new Intent(getActivity(), ActivityKnowledge.class);
            intent.putExtras(bundle);
            // The result comes back with request code 12289.
            startActivityForResult(intent, 12289);
            Util.overridePendingTransition(APP.getCurrActivity(), com.syhzx.wyxiaoshuo.R.anim.push_bottom_in,
                    com.syhzx.wyxiaoshuo.R.anim.push_bottom_out);
        }
    }

    public static FragmentPresenter accessFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void accessUpdateBottomAd(BookBrowserFragment fragment) {
        fragment.updateBottomAd();
    }

    public static String accessSetCurrentChapterName(BookBrowserFragment fragment, String name) {
        fragment.currentChapterName = name;
        return name;
    }

    public static boolean accessIsBottomViewAdjusted(BookBrowserFragment fragment) {
        return fragment.bottomViewAdjusted;
    }

    public static boolean accessSetInsertAdShowing(BookBrowserFragment fragment, boolean showing) {
        fragment.insertAdShowing = showing;
        return showing;
    }

    private void initReadPopup() {
        ReadPopupManager.getInstance().prepare(getDisplayTitle());
    }

    private void openBookBbs() {
        // Delayed 250 ms before logging the event and opening the web page.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                map.put("bid", String.valueOf(BookBrowserFragment.this.bookProvider.getBookItem().mBookID));
                // The event's cid is the 1-based layout index, while the URL's cid is the chapter
                // id from getCurrentChapterId.
                map.put("cid", String.valueOf(BookBrowserFragment.this.layoutCore.getChapIndexCur() + 1));
                BEvent.event("bkmu14", map);
                int chapterId = BookBrowserFragment.this.getCurrentChapterId();
                String url = URL.URL_BOOK_BBS + BookBrowserFragment.this.bookProvider.getBookItem().mBookID + "&cid=" + chapterId
                        + "&pk=client_readMenu";
                WebLauncher.open(BookBrowserFragment.this.getActivity(), url, false, false);
            }
        }, 250L);
    }

    private final void showLongPressTip() {
        int count = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0);
        // The persisted counter allows the toast for counts 0, 1 and 2, so it is shown at most
        // three times in total across sessions.
        if (count + 1 <= 3) {
            APP.showToast(com.syhzx.wyxiaoshuo.R.string.tip_no_longpress_on_scroll);
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", count + 1);
        }
    }

    private void postDelayedRefresh() {
        // Message 200203 is sent 250 ms later.
        getHandler().sendEmptyMessageDelayed(200203, 250);
    }

    /**
     * 下载剩余章节
     */
    private void downloadRemainingChapters() {
        BookItem bookItem = bookProvider.getBookItem();
        int bookId = bookItem.mBookID;
        if (bookProvider instanceof SerializedBookModel || (bookProvider instanceof LocalBookController)) {
            int index = bookProvider.getStartChapterIndex();
            //查找下载开始坐标
            while (true) {
                if (index < bookProvider.getChapterCount()) {
                    // The cast is chosen by mType, not by the instanceof check above. Type 24 must
                    // be a LocalBookController, and anything else a SerializedBookModel, or this
                    // throws ClassCastException.
                    boolean needsDownload = bookItem.mType == 24 ? ((LocalBookController) bookProvider).needsDownload(index) : ((SerializedBookModel) bookProvider).needsDownload(index);   //遇到需要下载的章节则结束
                    if (needsDownload) {
                        break;
                    }
                    index++;
                } else {
                    break;
                }
            }
            // For example, with start 0, chapters 0 to 4 present and chapter 5 missing, index is 5
            // and the download starts from 6. With nothing missing, it starts from
            // getChapterCount() + 1.
            int startIndex = index + 1;
            if (bookItem.mType == 24) {
                ChapPackFeeInfo chapPackFeeInfo = new ChapPackFeeInfo();
                chapPackFeeInfo.bookId = bookId;
                chapPackFeeInfo.bookName = bookItem.mName;

                chapPackFeeInfo.startIndex = startIndex;
                String appendURLParam = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookId);
                ChapterPackDownloadManager.getInstance().download(1, appendURLParam, chapPackFeeInfo,
                        new OnTaskFinishListener() {
                            @Override
                            public void onDownloadDone(TaskResult result, boolean down1, Object failReason) {
                                if (down1) {
                                    APP.showToast("下载完成");
                                }
                            }
                        },
                        new DownloadTask.ProgressListener() {
                            @Override
                            public void onEventProgress(DownloadTask.Progress progress, boolean down) {
                                if (down) {
                                    APP.showToast("下载完成");
                                }
                            }
                        }
                );
            } else {
                ChapterDownloader.getInstance().download(bookId, startIndex, bookItem.mFile, bookProvider.getChapterCount());
            }
            // Shown as soon as the download is queued, whichever branch ran and before any result.
            APP.showToast("开始下载");
        }
    }

    public static void accessRestoreReadPosition(BookBrowserFragment fragment) {
        fragment.restoreReadPosition();
    }

    public static void accessCheckBookStatus(BookBrowserFragment fragment) {
        fragment.checkBookStatus();
    }

    public static boolean accessSetPageTurnEnabled(BookBrowserFragment fragment, boolean enabled) {
        fragment.isPageTurnEnabled = enabled;
        return enabled;
    }

    public static Activity_BookBrowser_TXT accessActivity(BookBrowserFragment fragment) {
        return fragment.activity;
    }

    public static boolean accessIsAdShown2(BookBrowserFragment fragment) {
        return fragment.isAdShown2;
    }

    private void runAfterAdCheck(Runnable runnable) {
        // Whether the runnable goes through reloadChapterAndNotifyAd or runs directly, the popup
        // manager is reset 1000 ms later in both cases.
        if (ReadPopupManager.getInstance().shouldShow(getDisplayTitle(), bookProvider.getChapterId(layoutCore.getChapIndexCur()))) {
            reloadChapterAndNotifyAd(runnable);
        } else {
            runnable.run();
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReadPopupManager.getInstance().reset();
            }
        }, 1000);
    }

    private final void drawHighLight(int groupId, int keyType, int chapIndex, Rect rect) {
        // The chapter index is passed before the key type.
        showIdeaDialog(rect, true, groupId, chapIndex, keyType);
    }

    /**
     * 加载朗读数据plugin
     */
    private void startTts() {
        // 预览章节无法朗读
        if (layoutCore.isHtmlFeePageCur()) {
            APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_pre_read_tts);
            return;
        }
        // A null mBook does not block TTS here; only a loaded book with TTS disabled does.
        if (bookProvider != null && !bookProvider.isTtsEnabled()) {
            APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_forbiden_tts);
            return;
        }
        // 判断是否需要更新朗读插件
        String fullPathTts = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        FileDownloadManager fileDownloadManager = FileDownloadManager.getInstance();
        FileDownload fileDownload = fileDownloadManager.getTask(fullPathTts);
        float fileVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0F);
        AbsPlugin pluginBase = new PluginLoader("plugin_tts");

        // 本地安装的版本过低时
        if (pluginBase.isInstall(0, false) && (pluginBase.getCurrVersion() < 2.0)) {
            ttsController.showLowVersionDialog();
            return;
        }

        double pluginNewestVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
        // The update prompt needs an existing download task, a stored version below the newest,
        // and the plugin itself reporting an update.
        if ((fileDownload != null) && (fileVersion < pluginNewestVersion) && pluginBase.hasUpdate(pluginNewestVersion)) {
            // The newest version is saved before the dialog, so each newest version prompts only
            // once, even if the user declines.
            SPHelperTemp.getInstance().seFloat("tts_plug_version", (float) pluginNewestVersion);
            ttsController.showUpdateDialog();
        } else {
            ttsController.start();
            // onTtsStarted is called only if playback is actually running right after start().
            if (ttsController.isPlaying()) {
                mPresenter.onTtsStarted();
            }
        }
    }

    public static void accessSetupMenuBar(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.setupMenuBar(bar);
    }

    public static void accessRefreshAdLayout(BookBrowserFragment fragment) {
        fragment.refreshAdLayout();
    }

    public static boolean accessSetHasComments(BookBrowserFragment fragment, boolean has) {
        fragment.hasComments = has;
        return has;
    }

    public static AdCloseHelper accessAdCloseHelper(BookBrowserFragment fragment) {
        return fragment.adCloseHelper;
    }

    public static boolean accessSetAdShown2(BookBrowserFragment fragment, boolean shown) {
        fragment.isAdShown2 = shown;
        return shown;
    }

    private void runPendingMenuRefresh() {
        // The flag is cleared before posting, so repeated calls queue at most one refresh. With a
        // null handler the flag is still cleared and no refresh runs.
        if (pendingMenuRefresh) {
            pendingMenuRefresh = false;
            Handler handler = getHandler();
            if (handler != null) {
                // Posted at the front of the queue so the menu state updates before other pending
                // messages.
                handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        BookBrowserFragment.updateMenuState(BookBrowserFragment.this, true);
                    }
                });
            }
        }
    }

    private final void logVisibility(boolean visibility) {
        LOG.E("LOG", "setVisibility:" + visibility);
    }

    private void onMultiWindowChanged() {
        // Nothing is adjusted unless a window is currently showing.
        if (mControl == null || !mControl.hasShowWindow()) {
            return;
        }
        mControl.resetByMultiWindow(isImmersiveMode());
        mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode);
        // When the config hides the system bar, it is re-enabled while a window is shown. The bar
        // gets the fixed header height outside multi-window mode and computed padding inside it.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && readMenuBar != null) {
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
            activity.showSystemStatusBar();
            if (!APP.isInMultiWindowMode) {
                readMenuBar.setBarPadding(IMenu.MENU_HEAD_HEI);
            } else {
                adjustMenuBarPadding(readMenuBar);
            }
        }
    }

    private void checkAndDownloadChapPack(){
        if (isSpecialBook() && adLoading && bookProvider != null) {
            String chapPackKey = ChapPackKeys.chapPackKey(getBookKey());
            // If a record exists for either the chapter-pack key or the key-pack key, nothing is
            // started, so the same book is never queued twice.
            if (DownloadRecords.getInstance().find(chapPackKey) != null)
                return;// a record for this key already exists
            String keyPackKey = ChapPackKeys.keyPackKey(getBookKey());
            if (DownloadRecords.getInstance().find(keyPackKey) != null)
                return;// a record for this key already exists

            int startIndex;
            // This finds the first missing chapter at or after the current one. If none is
            // missing, it stops at the chapter count. Example: current index 4, chapters 4 and 5
            // present, 6 missing: the loop stops at 6 and the fee info gets 7.
            for (startIndex = bookProvider.getChapterIndex(); startIndex < bookProvider.getChapterCount()
                    && !((LocalBookController) bookProvider).isChapterMissing(startIndex); startIndex++) {
            }
            // the fee info counts chapters from 1
            startIndex++;

            ChapPackFeeInfo info = new ChapPackFeeInfo();
            info.bookId = getBookId();
            info.bookName = getBookName();
            info.startIndex = startIndex;

            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + getBookKey());
            QrDownloadManager.getInstance().startDownload(1, url, info, getPageDecorator(), getPageLayerProvider());
        }
    }

    private void clearRelationFlags(int type) {
        // Each type resets the flags of the other two modes. Type 0 resets all four, including the
        // plain "bookRelation" flag, and any other value changes nothing. Keys are suffixed with
        // bookId2.
        if (type == 3) {
            SPHelper.getInstance().setInt("bookRelation_player" + bookId2, 0);
            SPHelper.getInstance().setInt("bookRelation_AI" + bookId2, 0);
        } else if (type == 2) {
            SPHelper.getInstance().setInt("bookRelation_player" + bookId2, 0);
            SPHelper.getInstance().setInt("bookRelation_tts" + bookId2, 0);
        } else if (type == 1) {
            SPHelper.getInstance().setInt("bookRelation_AI" + bookId2, 0);
            SPHelper.getInstance().setInt("bookRelation_tts" + bookId2, 0);
        } else if (type == 0) {
            SPHelper.getInstance().setInt("bookRelation" + bookId2, 0);
            SPHelper.getInstance().setInt("bookRelation_player" + bookId2, 0);
            SPHelper.getInstance().setInt("bookRelation_AI" + bookId2, 0);
            SPHelper.getInstance().setInt("bookRelation_tts" + bookId2, 0);
        }
    }

    private void showTtsPopup() {
        runAfterAdCheck(new Runnable() {
            @Override
            public void run() {
                // Order matters. Paused reading resumes directly. Next, in AI reading a stored AI
                // flag of at least 2 skips the window. Then an inactive TTS always shows the
                // window. Otherwise the player flag decides. These keys are built from the book
                // id, as clearRelationFlags and updateBookRelationStats write them.
                if (isReadingPaused(BookBrowserFragment.this)) {
                    startListenDirect(BookBrowserFragment.this);
                } else {
                    if (aiReading) {
                        if (SPHelper.getInstance().getInt("bookRelation_AI" + bookId2, 0) >= 2) {
                            // In language mode 1, listening starts directly; any other mode starts
                            // reading at the current chapter.
                            if (layoutCore.getLanguageMode() == 1) {
                                startListenDirect(BookBrowserFragment.this);
                            } else {
                                startTwsReading(getCurrentChapterId(), 1);
                            }
                            return;
                        }
                    }
                    if (!isTtsActive) {
                        showListenWindow(BookBrowserFragment.this);
                        return;
                    }
                    if (SPHelper.getInstance().getInt("bookRelation_player" + bookId2, 0) >= 2) {
                        if (layoutCore.getLanguageMode() == 1) {
                            startListenDirect(BookBrowserFragment.this);
                        } else {
                            startTwsReading(getCurrentChapterId(), 1);
                        }
                    } else {
                        showListenWindow(BookBrowserFragment.this);
                    }
                }
            }
        });
        // Every failure in the analytics event is swallowed, so it cannot affect the popup
        // scheduled above.
        try {
            EventMapData mapData = new EventMapData();
            mapData.page_type = "reading";
            mapData.page_name = bookProvider.getBookItem().mName;
            mapData.page_key = bookId2;
            mapData.cli_res_type = "treader";
            mapData.cli_res_name = "\u771f\u4eba\u6717\u8bfb";
            mapData.block_type = "window";
            mapData.block_name = "tts\u5f39\u7a97";
            Map ext = new HashMap<>();
            // Records whether TTS was active at the moment of the click.
            ext.put("read_listen", isTtsActive ? "1" : "0");
            mapData.ext = ext;
            Util.clickEvent(mapData);
        } catch (Throwable e) {
        }
    }

    /**
     * Static forwarders take the fragment as an explicit argument.
     */
    public static void callApplyDisplayState(BookBrowserFragment fragment, boolean first, boolean second) {
        fragment.applyDisplayState(first, second);
    }

    public static void callResetView(BookBrowserFragment fragment) {
        fragment.resetView();
    }

    public static CommonWindow getCommonWindowOf(BookBrowserFragment fragment) {
        return fragment.commonWindow;
    }

    public static void callHandleSwitch(BookBrowserFragment fragment, boolean enabled) {
        fragment.handleSwitch(enabled);
    }

    public static void callSetupMenuBar(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.setupMenuBar(bar);
    }

    private void updateInfobar() {
        // The infobar is only touched while no menu is shown.
        if (mControl == null || !mControl.hasShowMenu()) {
            // Auto scroll hides the infobar and returns before infobarRequested is set.
            if (ConfigMgr.getInstance().getReadConfig().mEnableAutoScroll) {
                mPresenter.hideInfobar();
                return;
            }
            mPresenter.infobarRequested = true;
            // The infobar needs both the config switch and canShowTopInfobar(); otherwise it is
            // hidden.
            if (ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar && canShowTopInfobar()) {
                mPresenter.showInfobar();
                mPresenter.setInfobarText(getCurrentChapterName(), getBookName());
            } else {
                mPresenter.hideInfobar();
            }
        }
    }

    private void onChapPackFeeResult(Message msg) {
        if (!isSpecialBook())
            return;
        if (msg.obj == null || !(msg.obj instanceof ChapPackFeeInfo))
            return;

        ChapPackFeeInfo result = (ChapPackFeeInfo) msg.obj;

        // A result whose start is past its end covers no chapters, so the purchase is reported as
        // failed. The chapter is reloaded only when the catalog is non-empty and the start still
        // falls inside it.
        if (result.startIndex > result.endIndex) {
            APP.showToast(APP.getResources().getString(com.syhzx.wyxiaoshuo.R.string.chap_download_buy_fail));

            int maxCatalog = layoutCore.getCatalogCount();
            if (maxCatalog > 0 && result.startIndex <= maxCatalog) {
                if (mControl != null && mControl.isShowing(900000008)) {
                    mControl.dissmiss(900000008);
                }
                reloadChapter(0, true);
            }
            return;
        }

        // true only when no chapter in the listed "start-end" ranges is still missing
        boolean isCurrentChapDownloaded = false;
        if (StringUtils.isEmpty(result.assetInfo) == false) {
            try {
                boolean hasMissing = false;
                // assetInfo is a comma-separated list of 1-based "start-end" ranges. An entry
                // without exactly one dash is skipped, and so is a range ending before
                // result.startIndex. The range start is raised to result.startIndex, and i - 1
                // turns it into a 0-based chapter index. Example: "1-3,5-8" with startIndex 6
                // skips 1-3 and checks indices 5 to 7.
                String[] ranges = result.assetInfo.split(",");
                search:
                for (String asset : ranges) {
                    String[] startEnd = asset.split("-");
                    if (startEnd.length == 2) {
                        int endIndex = Integer.parseInt(startEnd[1].trim());
                        if (endIndex >= result.startIndex) {
                            int startIndex = Integer.parseInt(startEnd[0].trim());

                            if (startIndex <= endIndex) {
                                startIndex = startIndex > result.startIndex ? startIndex : result.startIndex;
                                for (int i = startIndex; i <= endIndex; i++) {
                                    if (((LocalBookController) bookProvider).isChapterMissing(i - 1)) {
                                        hasMissing = true;
                                        break search;
                                    }
                                }
                            }

                            if (hasMissing)
                                break search;
                        }
                    }

                }
                // This is reached only if parsing finished. A malformed number leaves the flag
                // false, and so does an empty assetInfo, so both lead to a new download.
                isCurrentChapDownloaded = !hasMissing;
            } catch (Exception e) {
            }

        }

        if (isCurrentChapDownloaded) {
            if (mControl != null && mControl.isShowing(900000008)) {
                mControl.dissmiss(900000008);
            }
            reloadChapter(0, true);
        } else {
            // The fee result is passed back unchanged, with an empty URL.
            QrDownloadManager.getInstance().startDownload(1, "", result, getPageDecorator(), getPageLayerProvider());
        }

    }

    private boolean isPastLastChapter() {
        // Chapter ids at or beyond the catalog count are treated as past the end. With an empty
        // catalog this holds for any non-negative id.
        return layoutCore.getCatalogCount() <= getCurrentChapterId();
    }

    private final void onMessageStrs(JNIMessageStrs messageStrs, Rect pageRect) {
        showTaggingPopup(messageStrs.str1, pageRect);
    }

    public static View getContentViewOf(BookBrowserFragment fragment) {
        return fragment.contentView;
    }

    public static void callRefreshLayout(BookBrowserFragment fragment) {
        fragment.refreshLayout();
    }

    public static WindowWebView getWebWindowOf(BookBrowserFragment fragment) {
        return fragment.webWindow;
    }

    public static int getCurrentChapterIndexOf(BookBrowserFragment fragment) {
        return fragment.currentChapterIndex;
    }

    public static boolean isChapterLoadedOf(BookBrowserFragment fragment) {
        return fragment.isChapterLoaded;
    }

    private void handleDrmError(final DrmResultInfo drmInfo) {
        APP.hideProgressDialog();
        // Special DRM books skip the dialog entirely. The chapter is ordered and downloaded at
        // once, and the decorator callback decides what happens next.
        if (isSpecialBook() && DrmHelper.isDrmBook(drmInfo.bookId)) {
            PageDecorator decorator = new PageDecorator() {

                @Override
                public void onResult(DecorResult result, boolean success, Object extra1) {
                    APP.hideProgressDialog();
                    if (success) {
                        // On success, the branch depends on state. If the chapter is not ready,
                        // resources are released. If a book is loaded, it jumps to the DRM
                        // chapter. With no book, it records the auto-order key, applies the
                        // position with forceCallback false and reloads the chapter fee.
                        if (!BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this)) {
                            BookBrowserFragment.invokeReleaseResources(BookBrowserFragment.this);
                        } else if (BookBrowserFragment.this.bookProvider != null
                                && BookBrowserFragment.this.bookProvider.getBook() != null) {
                            BookBrowserFragment.applyPosition(BookBrowserFragment.this,
                                    BookBrowserFragment.this.bookProvider.getBook().mBookID, drmInfo.chapterId, true);
                        } else {
                            BookBrowserFragment.storeBookId(BookBrowserFragment.this,
                                    "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder");
                            BookBrowserFragment.callApplyChapterPosition(BookBrowserFragment.this, drmInfo.bookId,
                                    drmInfo.chapterId, false);
                            BookBrowserFragment.this.reloadChapterFee(drmInfo.chapterId);
                        }
                    } else {
                        // On failure, auto scroll is stopped and the layout core is told the
                        // chapter download failed, so it does not wait for content.
                        BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                        BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                    }
                }
            };
            DrmLogger.instance().log("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId="
                    + drmInfo.bookId + ",chapter=" + drmInfo.chapterId);
            QrDownloadManager.getInstance().download(drmInfo.bookId, drmInfo.chapterId, decorator, false);
            return;
        }
        // An empty DRM message falls back to the generic invalid-user text.
        String msg = StringUtils.isEmpty(drmInfo.msg) ? getString(R.string.tip_openbook_fail_drm_usr_invalid) : drmInfo.msg;

        // This cast requires the host activity to be an ActivityBase.
        ActivityBase actFocus = (ActivityBase) getActivity();
        actFocus.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventType, Object msg) {
                // Event 13 is handled in two passes. For any status other than 1, 3 or 4, it logs
                // a "read" click and returns here, so the VIP branch below only ever runs for
                // statuses 1, 3 and 4.
                if (eventType == 13) {
                    int status = drmInfo.mStatus;
                    if (1 != status && 4 != status && 3 != status) {
                        Map<String, String> params = new ArrayMap<>();
                        params.put("page_type", "reading");
                        params.put("page_key", getPageKey());
                        params.put("page_name", getBookName());
                        params.put("cli_res_type", "read");
                        params.put("cli_res_id", String.valueOf(drmInfo.msgType));
                        params.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(params, true, null);
                        if (BookBrowserFragment.isBookOpenedOf(BookBrowserFragment.this)) {
                            // Before resources are released, the position at (0, 0) is stored on
                            // the provider. A null position leaves the old one in place.
                            String curPos = core.createPosition(0, 0, false);
                            if (curPos != null) {
                                bookProvider.setPosition(curPos);
                            }
                            BookBrowserFragment.invokeReleaseResources(BookBrowserFragment.this);
                        } else if (bookProvider.getStatus() == 5) {
                            BookBrowserFragment.accessActivity(BookBrowserFragment.this)
                                    .openBook(bookProvider.getBook().mBookID, bookPath);
                        }
                        return;
                    }
                }
                if (eventType == 13) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    params.put("page_key", getPageKey());
                    params.put("page_name", getBookName());
                    params.put("cli_res_type", "buy_vip");
                    params.put("cli_res_id", String.valueOf(drmInfo.msgType));
                    params.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(params, true, null);
                    // The preload flag is set before leaving for the VIP page.
                    BookBrowserFragment.setAutoPaging(BookBrowserFragment.this, true);
                    if (BookBrowserFragment.isBookOpenedOf(BookBrowserFragment.this)) {
                        BookBrowserFragment.setPendingSelectPos(BookBrowserFragment.this, drmInfo.chapterId);
                    }
                    // 跳转Browser
                    String url = 4 == drmInfo.mStatus
                            ? Util.pinUrlParam(URL.appendURLParamNoSign(PayUrls.svipUrl), "pk=svip&pca=reading")
                            : Util.pinUrlParam(URL.appendURLParamNoSign(PayUrls.vipUrl), "pk=CLI_my_vip&pca=reading");
                    WebRouter.open(BookBrowserFragment.this.getActivity(), url, false, false);
                    return;
                }

                // Event 11 is treated as the right button. When the dialog has a single button,
                // that button only logs a "know" click.
                boolean isRightButton = eventType == 11;
                if (isRightButton && !BookBrowserFragment.isDrmSingleButton(BookBrowserFragment.this)) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    params.put("page_key", getPageKey());
                    params.put("page_name", getBookName());
                    params.put("cli_res_type", "buy");
                    params.put("cli_res_id", String.valueOf(drmInfo.msgType));
                    params.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(params, true, null);

                    // A net type of -1 means there is no connection. The chapter state is set to
                    // 10, no download is started, and the reader closes unless both the DRM step
                    // and the chapter are ready.
                    if (Device.getNetType() == -1) {
                        BookBrowserFragment.updateChapterState(BookBrowserFragment.this, 10);
                        if (!BookBrowserFragment.isBookOpenedOf(BookBrowserFragment.this)
                                || !BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this)) {
                            BookBrowserFragment.this.finish();
                        }
                        return;
                    }

                    BookBrowserFragment.setAdLoading(BookBrowserFragment.this, true);

                    // The chapter is kept as the pending position, then an order progress dialog
                    // is shown. If the user cancels it before the chapter is ready, the reader
                    // closes. The download is passed no decorator.
                    if (BookBrowserFragment.isBookOpenedOf(BookBrowserFragment.this)) {
                        BookBrowserFragment.setPendingSelectPos(BookBrowserFragment.this, drmInfo.chapterId);
                        APP.showProgressDialog(APP.getString(R.string.loading_order),
                                new QrDownloadManager.CancelListener() {
                                    @Override
                                    public void onCancel(Object extra1) {
                                        super.onCancel(extra1);
                                        if (!BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this)) {
                                            BookBrowserFragment.this.finish();
                                        }
                                    }
                                }, null);
                        DrmLogger.instance().log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId="
                                + drmInfo.bookId + ",chapter=" + drmInfo.chapterId);
                        QrDownloadManager.getInstance().download(drmInfo.bookId, drmInfo.chapterId, null, false);
                    } else {
                        // Before the DRM step is done, the fee dialog is shown instead. It is
                        // given an iReaderEpub URL that carries the book id.
                        BookBrowserFragment.setFeeRetryPending(BookBrowserFragment.this, true);
                        if (bookProvider != null && bookProvider.getBook() != null) {
                            String url = "iReaderEpub://book?bookid=" + bookProvider.getBook().mBookID;
                            BookBrowserFragment.getPresenterContext(BookBrowserFragment.this)
                                    .showFeeDialog(BookBrowserFragment.this.getActivity(), bookProvider, url);
                        }
                    }
                } else {
                    if (isRightButton && BookBrowserFragment.isDrmSingleButton(BookBrowserFragment.this)) {
                        Map<String, String> params = new ArrayMap<>();
                        params.put("page_type", "reading");
                        params.put("page_key", getPageKey());
                        params.put("page_name", getBookName());
                        params.put("cli_res_type", "know");
                        params.put("cli_res_id", String.valueOf(drmInfo.msgType));
                        params.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(params, true, null);
                    } else {
                        Map<String, String> params = new ArrayMap<>();
                        params.put("page_type", "reading");
                        params.put("page_key", getPageKey());
                        params.put("page_name", getBookName());
                        params.put("cli_res_type", "cancel");
                        params.put("cli_res_id", String.valueOf(drmInfo.msgType));
                        params.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(params, true, null);
                    }

                    // The fragment finishes unless both the DRM step and the chapter are ready,
                    // but execution continues after finish(), so TTS is still stopped and the menu
                    // is still refreshed.
                    if (!BookBrowserFragment.isBookOpenedOf(BookBrowserFragment.this)
                            || !BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this)) {
                        BookBrowserFragment.this.finish();
                    }

                    TtsController ttsController = BookBrowserFragment.this.ttsController;

                    if (ttsController != null) {
                        ttsController.stop(BID.TTSStopBy.fee, true);
                    }

                    if (BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this) != null
                            && BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).isShown()) {
                        BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).refreshChapUI();
                    }
                }
            }
        });
        // The button labels depend on the status. Status 1 and status 4 each get their own centre
        // text. Status 3 gets a single right button and no cancel. A loaded chapter or a magazine
        // gets no centre button. Anything else gets the free-read centre button.
        String strCancel = getString(R.string.btn_cancel);
        String strRight = getString(R.string.drm_error_dialog_positive);
        // This flag is reset on every call and set again only for status 3.
        drmSingleButton = false;
        int status = drmInfo.mStatus;
        String strLeft = "";
        String strCenter;
        if (1 == status) {
            strCenter = getString(R.string.drm_error_dialog_neutral);
            strLeft = strCancel;
        } else if (4 == status) {
            strCenter = getString(R.string.drm_error_dialog_neutral1);
            strLeft = strCancel;
        } else if (3 == status) {
            strRight = getString(R.string.drm_error_dialog_single_btn);
            drmSingleButton = true;
            strCenter = "";
        } else if (isChapterLoaded || (bookProvider != null && bookProvider.getBook() != null && bookProvider.getBook().isMagazine())) {
            strCenter = "";
            strLeft = strCancel;
        } else {
            strCenter = getString(R.string.drm_error_dialog_free_read);
            strLeft = strCancel;
        }

        // The exposure event is sent before the dialog is shown.
        Map<String, String> params = new ArrayMap<>();
        params.put("page_type", "reading");
        params.put("page_key", getPageKey());
        params.put("page_name", getBookName());
        params.put("cli_res_type", "expose");
        params.put("cli_res_id", String.valueOf(drmInfo.msgType));
        params.put("cli_res_name", "drm弹窗");
        BEvent.showEvent(params, true, null);
        actFocus.getAlertDialogController().showDialog(actFocus, msg, getString(R.string.ask_tital),
                strLeft, strCenter, strRight, true, false);
    }

    /**
     * The image popup opens only when the current page is not an HTML fee page and
     * getBookFilePath() is empty.
     */
    private final void showImagePopup(JNIMessageStrs outParams, int bitmapWidth, Rect orig, boolean interactiveArea) {
        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }
        if (!TextUtils.isEmpty(getBookFilePath())) {
            return;
        }

        // The rectangle is copied so the caller's Rect is never changed.
        Rect rect = new Rect(orig);
        // Below API 19, with the system bar shown, both edges move down by the status bar height.
        // For a height of 24, top 100 and bottom 300 become 124 and 348.
        if (Build.VERSION.SDK_INT < 19 && ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            int statusBarHeight = Util.getStatusBarHeight();
            rect.top += statusBarHeight;
            rect.bottom += statusBarHeight;
        }

        annotationPopup = new PageStateHolder(getActivity(),
                rootLayout, rect, new PinchImageView.onImageViewStateChangeListener() {

            @Override
            public void onShareShow() {
            }

            @Override
            public void onShareHide() {
            }

            @Override
            public void onImageViewShow() {
            }

            @Override
            public void onImageViewDismiss() {
                // Dismissing the image view drops the image popup.
                BookBrowserFragment.this.annotationPopup = null;
            }
        });
        annotationPopup.show(layoutCore, outParams.str1, outParams.str2, interactiveArea, false);
    }

    private void dismissBookmarkPresenter() {
        if (bookmarkPresenter != null && bookmarkPresenter.isShowing()) {
            bookmarkPresenter.dismiss();
        }
    }

    /**
     * The helper is released before the reference is dropped. The field ends as null either way.
     */
    private void releaseBookMarkHelper() {
        if (bookMarkHelper != null)
            bookMarkHelper.release();
        bookMarkHelper = null;
    }

    public static void callRefreshReadingState(BookBrowserFragment fragment) {
        fragment.refreshReadingState();
    }

    public static void callRefreshBookView(BookBrowserFragment fragment) {
        fragment.refreshBookView();
    }

    public static void callResetReadingState(BookBrowserFragment fragment) {
        fragment.resetReadingState();
    }

    /**
     * The assigned index is returned so callers can use it inside an expression.
     */
    public static int setCurrentChapterIndex(BookBrowserFragment fragment, int index) {
        fragment.currentChapterIndex = index;
        return index;
    }

    public static SystemBarTintManager getSystemBarTintManager(BookBrowserFragment fragment) {
        return fragment.systemBarTintManager;
    }

    private void hideAudioLayout() {
        if (null != audioLayout && audioLayout.getVisibility() == View.VISIBLE) {
            audioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The book counts as invalid with no provider or book, after a failed load, or with an over
     * status of 1.
     */
    private boolean isBookInvalid() {
        if (bookProvider == null
                || bookProvider.getBook() == null
                || bookProvider.isLoadFailed()
                || bookProvider.getBook().mBookOverStatus == 1) {
            return true;
        }
        return false;
    }

    /**
     * For special books, an unloaded chapter goes through the open-success path at
     * feeChapterIndex. A loaded chapter has the DRM log flushed and that chapter requested again.
     * Other books post message 410.
     */
    private void resumeDrmChapter() {
        if (this.isSpecialBook()) {
            if (!isChapterLoaded) {
                onBookOpenSuccess(feeChapterIndex);
            } else {
                DrmLogger.instance().flush();
                DrmLogger.instance().log("chapFee,resumeDrm,bookId=" + getBookId() + ",chapter=" + feeChapterIndex);
                requestChapter(getBookId(), feeChapterIndex, true);
            }
        } else {
            getHandler().sendEmptyMessage(410);
        }
    }

    /**
     * Unlike dismissBookmarkPresenter, this destroys the presenter, but only if it is showing. The
     * reference is always cleared.
     */
    private void releaseBookmarkPresenter() {
        if (bookmarkPresenter != null && bookmarkPresenter.isShowing()) {
            bookmarkPresenter.destroy();
        }
        bookmarkPresenter = null;
    }

    public static void callApplyChapterPosition(BookBrowserFragment fragment, int bookId, int chapterId,
            boolean forceCallback) {
        fragment.applyChapterPosition(bookId, chapterId, forceCallback);
    }

    public static void callUpdateReadingView(BookBrowserFragment fragment) {
        fragment.updateReadingView();
    }

    public static ActionObservable.ActionReceiver getActionReceiver(BookBrowserFragment fragment) {
        return fragment.actionReceiver;
    }

    public static int getLastChapterIndex(BookBrowserFragment fragment) {
        return fragment.lastChapterIndex4;
    }

    public static void callInitReadMenu(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.initReadMenu(bar);
    }

    private void saveHighlightOn(int style) {
        saveHighlightColor(style, true);
    }

    // 图谱标注
    private final void handleGraphKeyword(int position) {
        // Graph keywords need the layout core, the provider and bookId2, which becomes the
        // knowledge page key.
        if (layoutCore == null || bookProvider == null || TextUtils.isEmpty(bookId2)) {
            return;
        }
        // When the keyword feature is off, the current highlight is exited so it does not stay on
        // screen.
        if (!ChapterKeywordManager.getInstance().isEnabled()) {
            if (layoutCore != null) {
                layoutCore.exitHighlight();
            }
            return;
        }
        String content = layoutCore.getGraphKeywordContent(position);

        // An empty keyword at this position opens nothing and reports nothing.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        openKnowledge(false, bookId2, "" + bookProvider.getPageIndex(), content);
        {
            // 上报统计
            EventMapData data = new EventMapData();
            data.page_type = "reading";
            // With no book, the report uses an empty page name.
            data.page_name = bookProvider.getBook() != null ? bookProvider.getBook().mName : "";
            data.page_key = bookId2;
            data.cli_res_type = "bt";
            data.cli_res_name = content;
            data.cli_res_pos = layoutCore.getChapterNameCur();
            data.block_type = "kws";
            data.block_name = "实体词区";
            data.station_uid = "S156522787854147";
            Util.clickEvent(data);
        }
    }

    private void handleTransactCommand(Bundle data, Object... args) {
        if (data == null) {
            return;
        }
        // Transact commands are ignored while the menu is showing.
        if (isMenuShowing) {
            return;
        }
        switch (data.getString("transact_command")) {
            case "enable_turn_page":
                // While gestures are enabled, "enable_turn_page" only sets menuAnimating and does
                // not turn key and touch input back on.
                if (gestureEnabled) {
                    menuAnimating = true;
                } else {
                    setKeyTouchEnabled(true);
                }
                break;
            case "disable_turn_page":
                setKeyTouchEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * The tap lands 100 px inside the bottom-right corner, so a 1080x1920 view gets (980, 1820).
     * (100, 100) is used when the view is missing or has not been measured yet.
     */
    private void turnToNextPage() {
        if (bookView != null && bookView.getWidth() != 0 && bookView.getHeight() != 0) {
            layoutCore.onNextPage(bookView.getWidth() - 100, bookView.getHeight() - 100);
            return;
        }
        layoutCore.onNextPage(100, 100);
    }

    public static Searcher getSearcher(BookBrowserFragment fragment) {
        return fragment.searcher;
    }

    public static void callSaveHighlight(BookBrowserFragment fragment, int style, boolean zoom) {
        fragment.saveHighlight(style, zoom);
    }

    public static void callApplyBundle(BookBrowserFragment fragment, Bundle bundle) {
        fragment.applyBundle(bundle);
    }

    private void openBookPath(String path) {
        if (mPresenter == null) {
            return;
        }
        // The open time is stamped only when promo is enabled, the backup DB is not opening a
        // book, and no book has loaded yet.
        if (PromoConfig.isEnabled() && !ConfigMgr.getInstance().mBakDBBookOpening
                && !bookLoaded) {
            bookOpenTime = System.currentTimeMillis();
        }
        mPresenter.openBook(path);
    }

    private void saveHighlight(int style, boolean zoom) {
        saveHighlightColor(style, zoom);
    }

    private boolean finishIfStorageUnavailable() {
        // A null provider counts as a non-internal book. Only then does the result of
        // Util.toastSdcard() decide whether to finish.
        if ((bookProvider != null && bookProvider.getBook() != null ? !PATH.isInternalBook(bookProvider.getBook().mFile) : true) && Util.toastSdcard()) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Handles a message string from the layout engine. Exact commands in str1 are handled first
     * and return; everything else is routed by URL prefix. Nothing happens while the opener, the
     * provider or its book item is missing, or the message has no string.
     */
    private final void handleMessageStrs(final JNIMessageStrs strs) {
        if (bookOpener == null || bookProvider == null || bookProvider.getBookItem() == null || strs.str1 == null) {
            return;
        }
        if (!TextUtils.isEmpty(strs.str1)) {
            int chapIndex = bookProvider.getChapterIndex();
            if ("fee_reload".equals(strs.str1)) {
                int bookId = bookProvider.getBookItem().mBookID;
                mPresenter.reloadFeeChapter(String.valueOf(bookId), chapIndex);
                return;
            } else if (mPresenter.handleInteractiveEvent(strs.str1, chapIndex + 1)) {
                return;
            } else
                //本章购买
                if ("chapter_order".equals(strs.str1)) {
                    // Reloads the current chapter with the order flag taken from the chapter order
                    // config, then logs the purchase click.
                    loadChapter(bookProvider.getBookItem().mBookID, chapIndex, bc.ChapterOrderConfig.getOrderFlag());
                    ArrayMap<String, String> pageInfo = new ArrayMap<>();
                    pageInfo.put("page_type", "reading");
                    pageInfo.put("page_name", bookProvider.getBookItem().mName + "");
                    pageInfo.put("page_key", bookProvider.getBookItem().mBookID + "");
                    pageInfo.put("cli_res_type", "buy_chapter");
                    pageInfo.put("cli_res_name", "购买本章");
                    pageInfo.put("block_type", "inset_page");
                    pageInfo.put("block_name", "章节插页");
                    BEvent.clickEvent(pageInfo, true, null);
                    return;
                }
                //批量购买
                else if ("batch_order".equals(strs.str1)) {
                    // Resets batch ordering and clears the ad loading flag before logging the
                    // batch purchase click.
                    batchOrderReset(0);
                    adLoading = false;
                    ArrayMap<String, String> pageInfo = new ArrayMap<>();
                    pageInfo.put("page_type", "reading");
                    pageInfo.put("page_name", bookProvider.getBookItem().mName + "");
                    pageInfo.put("page_key", bookProvider.getBookItem().mBookID + "");
                    pageInfo.put("cli_res_type", "buy_batch");
                    pageInfo.put("cli_res_name", "批量购买");
                    pageInfo.put("block_type", "inset_page");
                    pageInfo.put("block_name", "章节插页");
                    BEvent.clickEvent(pageInfo, true, null);
                    return;
                }
                else if ("ad_button_href".equals(strs.str1)) {
                    if (BookPresenter.readOrders != null && BookPresenter.readOrders.size() > 0) {
                        // Orders are keyed by the book ID and the 1-based chapter number joined
                        // with no separator, e.g. book 1234 at chapter index 5 gives "12346".
                        ReadOrder entity = BookPresenter.readOrders.get(bookProvider.getBookItem().mBookID + "" + (chapIndex + 1));
                        if (entity != null && entity.mFeePreInfo != null && entity.mFeePreInfo.mAdInfo != null && !TextUtils.isEmpty(entity.mFeePreInfo.mAdInfo.mUrl)) {
                            WebRouter.open(entity.mFeePreInfo.mAdInfo.mUrl, "");
                        }
                    }
                    return;
                }
                //充值
                else if ("recharge_options_href".equals(strs.str1)) {
                    if (BookPresenter.readOrders != null && BookPresenter.readOrders.size() > 0) {
                        ReadOrder entity = BookPresenter.readOrders.get(bookProvider.getBookItem().mBookID + "" + (chapIndex + 1));
                        if (entity != null && entity.mFeePreInfo != null && entity.mFeePreInfo.mRechargeInfo != null && !TextUtils.isEmpty(entity.mFeePreInfo.mRechargeInfo.mUrl)) {
                            Intent intent = new Intent(getActivity(), ActivityFee.class);
                            intent.putExtra("start_from", 1);
                            intent.putExtra("feeUrl", entity.mFeePreInfo.mRechargeInfo.mUrl);
                            // The fee page result comes back to onActivityResult with request code
                            // 4096.
                            startActivityForResult(intent, 4096);
                            Util.overridePendingTransition(getActivity(), com.syhzx.wyxiaoshuo.R.anim.slide_in_bottom_500, 0);
                        }
                    }
                    return;
                }
                else if (strs.str1.startsWith("chap_footer_video://")) {
                    Callback callback = new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... objects) {
                            // The reply may arrive after the fragment has closed, so the activity,
                            // the provider and the bundle are checked first.
                            if (!isFinishing() && getActivity() != null && BookBrowserFragment.this.bookProvider != null && bundle != null) {
                                if (bundle.getBoolean("reward_video_success", false) && getContentViewOf(BookBrowserFragment.this) != null) {
                                    getContentViewOf(BookBrowserFragment.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // One second after a successful video, the footer
                                            // loader's chapter marker is set to Integer.MIN_VALUE,
                                            // which no real chapter index equals.
                                            if (bookProvider instanceof app.reader.chapter.ChapterFooterLoader) {
                                                ((app.reader.chapter.ChapterFooterLoader) bookProvider).lastRewardIndex = Integer.MIN_VALUE;
                                            }
                                        }
                                    }, 1 * 1000L);
                                }
                                // Unlike the coin video branch, the page index is reset and the
                                // patch reloaded whether or not the video succeeded.
                                setPageIndex(bookProvider.getChapterIndex());
                                // The reload is posted to the application handler, and any
                                // exception from the reload or the redraw is dropped.
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            try {
                                                layoutCore.reloadChapterPatchItem(false);
                                                refreshBookView();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    };
                    AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
                    if (adProxy != null) {
                        Bundle adParams = new Bundle();
                        adParams.putInt("reward_video_action", 100);
                        adParams.putString("reward_video_position", getChapterEndVideoKey());
                        adParams.putString("reward_video_book_id", getBookIdString());
                        adParams.putString("reward_video_book_name", getBookName());
                        adParams.putString("reward_video_chapter_index", String.valueOf(chapIndex));
                        adParams.putBoolean("reward_video_is_read_page", true);
                        adProxy.transact(adParams, callback);
                    }
                    return;
                }
                else if (strs.str1.startsWith("chap_footer_coin_video://")) {
                    AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
                    if (adProxy != null) {
                        Bundle adParams = new Bundle();
                        adParams.putInt("reward_video_action", 100);
                        adParams.putString("reward_video_position", "VIDEO_CHAPTEREND_PAY");
                        adParams.putString("reward_video_book_id", getBookIdString());
                        adParams.putString("reward_video_book_name", getBookName());
                        adParams.putString("reward_video_chapter_index", String.valueOf(chapIndex));
                        adParams.putBoolean("reward_video_is_read_page", true);
                        adProxy.transact(adParams, new Callback() {
                            @Override
                            public void onReply(Bundle bundle, Object... objects) {
                                // Here the page is refreshed only when the reward video reports
                                // success while the book is still open.
                                if (bundle != null && bookProvider != null && bundle.getBoolean("reward_video_success", false)) {
                                    setPageIndex(bookProvider.getChapterIndex());
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                try {
                                                    layoutCore.reloadChapterPatchItem(false);
                                                    refreshBookView();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    return;
                }
                //关闭开关
                else if (strs.str1.startsWith("close_coin_video://")) {
                    PluginRely.showDialog("确定关闭视频观看功能吗？", "关闭后将不在本地书阅读页出现视频观看功能，可在【我的-金币提现】页面重新开启", com.syhzx.wyxiaoshuo.R.array.alert_btn_d,
                            new IDefaultFooterListener() {
                                @Override
                                public void onEvent(int which, Object obj) {
                                    // Only button code 11 stores the "close" setting; any other
                                    // choice still re-renders the page.
                                    if (11 == which) {
                                        RemoteConfigStore.getInstance().setValue("localBookVideo", "close");
                                    }
                                    setPageIndex(bookProvider.getChapterIndex());
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                try {
                                                    layoutCore.reloadChapterPatchItem(false);
                                                    refreshBookView();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                                }
                            }, null);
                    return;
                }
        }
        // Commands not matched above fall through to the prefix routing below; each branch needs
        // the book item checked at entry.
        if (strs.str1.startsWith("iReaderChapAdv://")) {//广告链接上报
            ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
            params.put("p1", Account.getInstance().getP1());
            params.put("user", Account.getInstance().getUserName());
            // Chapter ad link clicks are reported with type 2, and ad video clicks further down
            // use type 1.
            params.put("type", String.valueOf(2));
            params.put("adid", adId);
            // The position ID uses the 0-based chapter index, e.g. "1234_pos_5", while order
            // lookups use 1-based numbers.
            params.put("posid", bookProvider.getBookItem().mBookID + "_pos_" + bookProvider.getChapterIndex());
            b6.AdReporter.getInstance().report(getActivity(), 1, params);
            //链接
            bookOpener.openLink(getActivity(), strs.str1);
        } else if (strs.str1.startsWith("iReaderGiftSend://1")
                || strs.str1.startsWith("iReaderGiftSend://2")
                || strs.str1.startsWith("iReaderGiftAudio://")
                || strs.str1.startsWith("iReaderGiftAudioTip://")) {
            bookOpener.handleGift(getActivity(), strs.str1, bookProvider.getBookItem().mBookID, bookProvider.getBookItem().mName, bookProvider.getChapterIndex());
        } else if (strs.str1.startsWith("iReaderSerialBook://")
                || strs.str1.startsWith("iReaderSerialBookShelf://")
                || strs.str1.startsWith("iReaderSerialBookMore://")) {
            // handleSerialBook returns the new loaded flag, and the close helper is marked changed
            // whatever the link opened.
            bookLoaded = bookOpener.handleSerialBook(getActivity(), adCloseHelper, strs.str1, bookProvider.getBookItem().mBookID, bookLoaded);
            if (adCloseHelper != null) {
                adCloseHelper.setChanged(true);
            }
        } else if (strs.str1.startsWith("iReaderDianZhan://")) {
            if (!(bookProvider instanceof app.reader.chapter.ChapterFooterLoader)) return;
            // A like goes to the next chapter (index 5 likes 6) unless str2 says the previous page
            // was rendered, in which case the current index is used.
            int chapIndex = bookProvider.getChapterIndex() + 1;
            if (!TextUtils.isEmpty(strs.str2) && strs.str2.equals("RENDER_PAGE_PREV")) {
                chapIndex -= 1;
            }
            ((app.reader.chapter.ChapterFooterLoader) bookProvider).likeChapter(chapIndex);
            layoutCore.reloadChapterPatchItem(false);
        } else if (strs.str1.startsWith("iReaderComment://")) {
            openBookBbs();
        } else if (strs.str1.startsWith("iReaderAddShelf://")) {//加入书架
            // A net type of -1 stops the add with a network error toast.
            if (Device.getNetType() == -1) {
                APP.showToast(com.syhzx.wyxiaoshuo.R.string.online_net_error_add_shelf);
                return;
            }
            if (recommendHelper != null && recommendHelper.recommendBean != null) {
                ChapterRec.LocalBookRecommendBean.BooksBean book = CoverImageLoader.findBookById(strs.str1.substring(18), recommendHelper.recommendBean);
                if (book == null) return;
                PluginRely.addToBookShelf(book.getId());
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("policy", recommendHelper.recommendBean.getRecType());
                RecommendReporter.reportAddShelf(bookProvider.getBookItem().mName, book, params);
            }
        } else if (strs.str1.startsWith("iReaderChapRec://")) {
            if (recommendHelper != null && recommendHelper.recommendBean != null) {
                String url = strs.str1.replace("iReaderChapRec://", "");
                String sparams = CoverImageLoader.parseParams(url);
                String type = CoverImageLoader.getParam(sparams, "type");
                int bIndex = CoverImageLoader.getBookIndex(sparams);
                ChapterRec.LocalBookRecommendBean.BooksBean book = CoverImageLoader.getBook(bIndex, recommendHelper.recommendBean);
                // The result code stays -1 unless the detail entry was clicked; only that case
                // also records detailBookIndex.
                int resultCode = -1;
                // Reporting needs a valid book index and a found book, but routing below runs in
                // every case.
                if (bIndex >= 0 && book != null) {
                    String bookName = bookProvider.getBookItem().mName;
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("policy", recommendHelper.recommendBean.getRecType());
                    if ("type_more".equals(type)) {
                        RecommendReporter.reportMore(bookName, book, params);
                    } else if ("type_tag".equals(type)) {//点击标签
                        int pIndex = CoverImageLoader.getTagIndex(sparams);
                        // The tag index is bounds-checked against the tag list and reported
                        // 1-based, so tag 0 is sent as "1".
                        if (pIndex >= 0 && book.getTags() != null && pIndex < book.getTags().size()) {
                            RecommendReporter.reportTag(bookName, book, book.getTags().get(pIndex), pIndex + 1 + "", params);
                        }
                    } else if ("type_detial".equals(type)) {//查看详情
                        RecommendReporter.reportDetail(bookName, book, params);
                        CoverImageLoader.detailBookIndex = bIndex;
                        resultCode = 37683;
                    } else if ("type_rec_reason".equals(type)) {
                        // Only the recommendation reason link is URI-decoded before the target URL
                        // is extracted.
                        url = Uri.decode(url);
                        RecommendReporter.reportReason(bookName, book, params);
                    }
                }
                url = CoverImageLoader.getTargetUrl(url);
                ActivityRouter.route(true, getActivity(), url, null, resultCode, true);
            }
        } else {
            // A JSON payload whose project is "UPlus" goes to the JSON jump handler and skips
            // handleHref; other JSON falls through to it.
            if (isJsonParam(strs.str1)) {
                com.alibaba.fastjson.JSONObject jsonObj = parseJsonParam(strs.str1);
                if (null != jsonObj) {
                    String project = jsonObj.getString("project");
                    if (!TextUtils.isEmpty(project) && project.equals("UPlus")) {
                        s6.JsonJumpHandler.handle(jsonObj.toString());
                        return;
                    }
                }
            }
            bookOpener.handleHref(getActivity(), bookProvider, strs.str1);
            // handleHref runs first, and the ad video click is reported afterwards.
            if (strs.str1.startsWith("iReaderAdVideo://")) {
                ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
                params.put("p1", Account.getInstance().getP1());
                params.put("user", Account.getInstance().getUserName());
                params.put("type", String.valueOf(1));
                params.put("adid", adId);
                params.put("posid", bookProvider.getBookItem().mBookID + "_pos_" + bookProvider.getChapterIndex());
                b6.AdReporter.getInstance().report(getActivity(), 1, params);
            }
        }
    }

    /**
     * Static accessors that read or write the fragment's fields from outside; each setter returns
     * the value it stored.
     */
    public static boolean getVerticalLayout(BookBrowserFragment fragment) {
        return fragment.verticalLayout;
    }

    public static BookHighLight getCurrentHighlight(BookBrowserFragment fragment) {
        return fragment.highLight;
    }

    public static IAdPosManager getPageAdPosManager(BookBrowserFragment fragment) {
        return fragment.pageAdPosManager;
    }

    public static IAdPosManager getFooterAdPosManager(BookBrowserFragment fragment) {
        return fragment.adPosManagerPatch;
    }

    public static boolean setVerticalLayout(BookBrowserFragment fragment, boolean verticalLayout) {
        fragment.verticalLayout = verticalLayout;
        return verticalLayout;
    }

    public static DictDialog getIdeaDialog(BookBrowserFragment fragment) {
        return fragment.ideaDialog;
    }

    public static BookHighLight setCurrentHighlight(BookBrowserFragment fragment, BookHighLight highLight) {
        fragment.highLight = highLight;
        return highLight;
    }

    public static IAdPosManager getChapAdPosManager(BookBrowserFragment fragment) {
        return fragment.adPosManager;
    }

    public static String getStartPosition(BookBrowserFragment fragment) {
        return fragment.startPosition;
    }

    public static DictDialog setIdeaDialog(BookBrowserFragment fragment, DictDialog dictDialog) {
        fragment.ideaDialog = dictDialog;
        return dictDialog;
    }

    /**
     * Stores the color as the default highlight color. If a highlight is selected it is recolored
     * in the provider and the core, the page is redrawn and its idea updated; otherwise a new
     * highlight is created in that color. The selection is cleared in both cases, and isRefresh
     * only controls the analytics event and feature task.
     */
    private void saveHighlightColor(int type, boolean isRefresh) {
        SPHelper.getInstance().setInt("HighlightColor", type);
        if (highLighter != null) {
            highLighter.setSelectColor(type);
        }
        if (highLight != null) {
            bookProvider.updateHighlightColor(highLight, type);
            layoutCore.editHighlightItem(highLight.id, highLight.getType(), highLight.getType());
            layoutCore.onRefreshPage(true);
            ideaManager.updateIdea(highLight);
        } else {
            // A negative result means the note already exists, which is shown as a toast.
            long ret = bookProvider.addHighlight(null, type);
            if (ret < 0) {
                APP.showToast(com.syhzx.wyxiaoshuo.R.string.add_bookNote_isExist);
            }
        }
        clearHighLight();
        if (isRefresh) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("color", String.valueOf(type));
            BEvent.event("ps_color", map);
            TaskMgr.getInstance().addFeatureTask(16);
        }
    }

    /**
     * Only book type 24 counts; false while the provider or its book item is missing.
     */
    private boolean isSpecialBook() {
        return bookProvider != null && bookProvider.getBookItem() != null && bookProvider.getBookItem().mType == 24;
    }

    /**
     * Sends cloud deletes for the given marks. Book types 3 and 4, or a book without an MD5 or ID,
     * are skipped; a null or empty list still sends a delete with an empty key list.
     */
    private void syncBookMarks(ArrayList<BookMark> newMarks) {
        if (bookProvider.getBookItem().mType == 3
                || bookProvider.getBookItem().mType == 4) {
            return;
        }
        String bookMd5 = CloudBookUtils.getBookMd5OrId(bookProvider.getBookItem());
        if (StringUtils.isEmpty(bookMd5)) {
            return;
        }
        ArrayList<String> deleteList = new ArrayList<String>();
        int listBookSize = newMarks == null ? 0 : newMarks.size();
        for (int i = 0; i < listBookSize; i++) {
            // Each key is built from the book key and the mark's position.
            String markKey = CloudBookUtils.buildKey2(bookMd5, newMarks.get(i).mPositon);
            deleteList.add(markKey);
        }
        app.cloud.CloudMarkManager.getInstance().delete(1, bookMd5, deleteList);
    }

    /**
     * A book ID of 0 keeps the current ID. The reload runs on a background executor, so the
     * provider and the finishing state are checked again when it runs.
     */
    private final void setBookIdAndReload(int bookId) {
        if (bookId != 0) {
            bookProvider.getBookItem().mBookID = bookId;
        }
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (bookProvider != null && !isFinishing()) {
                    bookProvider.reload(false);
                }
            }
        });
    }

    /**
     * Passes the chapter index to the ad view, along with the free chapter expiry state and ad
     * parameters built from the TTS controller, the layout core and the ad page mode.
     */
    private void notifyChapterIndexToAd(int index) {
        AdUtil.notifyChapIndex2Ad(adView, index, isFreeChapterExpired(), AdHelper.getInstance().getAdParams(ttsController, layoutCore, isAdPageMode()));
    }

    private void reportReadingClick(String resType) {
        // Nothing is reported when no book is loaded.
        if (bookProvider == null || bookProvider.getBook() == null) return;
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page_type", "reading");
        params.put("page_name", bookProvider.getBook().mName);
        params.put("page_key", String.valueOf(bookProvider.getBook().mBookID));
        params.put("cli_res_type", resType);
        BEvent.clickEvent(params,true,null);
    }

    // 复制高亮内容
    private void copyHighlightContent() {
        // An existing highlight supplies its stored summary. Otherwise the text comes from the
        // current selection in the layout core.
        String content = highLight != null ? highLight.summary : layoutCore.getHighlightContent(-1, 0);
        // Traditional/simplified conversion is applied only when mLanguage is set.
        String srcString = ConfigMgr.getInstance().getReadConfig().mLanguage ? core.convertStrFanJian(content, 1) : content;
        // Any failure while copying is logged. The highlight is still cleared afterwards.
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(srcString);
            APP.showToast(getResources().getString(R.string.content_copy));
        } catch (Throwable e) {
            LOG.e(e);
        }
        clearHighLight();
    }

    private final void handleAdMessage(final JNIMessageStrs strs, int nQueryID, int lastChapId) {
        // The assignment updates the adId field on every call, even when str1 is empty and nothing
        // else in this branch runs.
        if (!TextUtils.isEmpty(adId = strs.str1)) {
            if (adId.startsWith("insertTailPageAD:")) {
                // The prefix "insertTailPageAD:" is exactly 17 characters, so substring(17) keeps
                // only the chapter id after it. For example, "insertTailPageAD:305" gives "305".
                String tailCid = adId.substring(17);
                tailChapterId = tailCid;
                // Copy the field into a local once, so the null check and the call use the same
                // listener.
                ChapterStateListener chapterStateListener = bookOpener;
                if (chapterStateListener != null) {
                    chapterStateListener.onTailPageAd(tailCid);
                }
                // Tail-page ads return here, so they are never sent to AdReporter.
                reportChapAdShowEvent(tailCid);
                return;
            }
            ArrayMap params = DeviceInfor.getBaseParams(getActivity());
            params.put("p1", Account.getInstance().getP1());
            params.put("user", Account.getInstance().getUserName());
            params.put("type", String.valueOf(1));
            params.put("adid", strs.str1);
            // The position id has the form book id + "_pos_" + position. For book 1001 at position
            // 7, it is "1001_pos_7".
            params.put("posid", bookProvider.getBook().mBookID + "_pos_" + bookProvider.getPosition());
            AdReporter.getInstance().report(getActivity(), 0, params);
        }

        if (bookProvider != null && bookProvider.getBook() != null) {
            String bookName = bookProvider.getBook().mName;
            String.valueOf(bookProvider.getBook().mBookID);
        }
    }

    private void loadAdItems() {
        if (layoutCore == null) return;
        Bundle bean;
        ArrayList<Integer> adIds;
        JNIAdItem[] insertADItems1 = null;
        // Preface ads are requested only for books with a positive id. Read-page ads below have no
        // such condition.
        if (getBookId() > 0 && adPosManagerPatch != null) {
            bean = adPosManagerPatch.needShowAd(buildPrefaceBundle());
            if (bean != null) {
                adIds = bean.getIntegerArrayList("param_ad_id");
                if (adIds != null && adIds.size() > 0) {
                    insertADItems1 = new JNIAdItem[adIds.size()];
                    for (int i = 0; i < adIds.size(); i++) {
                        LifecycleAdItem element = new LifecycleAdItem();
                        int adId = adIds.get(i);
                        element.adId = adId;
                        // Items from both sources are typed as between-page ads and share
                        // adLifecycleListener.
                        element.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                        insertADItems1[i] = element;
                        element.setLifecycleListener(lifecycleListener);
                    }
                }
            }
        }
        JNIAdItem[] insertADItems2 = null;
        if (pageAdPosManager != null) {
            bean = pageAdPosManager.needShowAd(buildReadPageAdBundle());
            if (bean != null) {
                adIds = bean.getIntegerArrayList("param_ad_id");
                if (adIds != null && adIds.size() > 0) {
                    insertADItems2 = new JNIAdItem[adIds.size()];
                    for (int i = 0; i < adIds.size(); i++) {
                        LifecycleAdItem element = new LifecycleAdItem();
                        int adId = adIds.get(i);
                        element.adId = adId;
                        element.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                        insertADItems2[i] = element;
                        element.setLifecycleListener(lifecycleListener);
                    }
                }
            }
        }
        // Insert only when at least one source produced items. Either array may be null when it
        // reaches concat.
        if (insertADItems1 != null || insertADItems2 != null) {
            JNIAdItem[] concat = Util.concat(insertADItems1, insertADItems2);
            if (concat != null) {
                layoutCore.insertAdItemInCurtPage(concat);
            }
        }
    }

    public static void callShowBackgroundTheme(BookBrowserFragment browserFragment) {
        browserFragment.showBackgroundTheme();
    }

    public static void callShareNote(BookBrowserFragment browserFragment, String note, String selectTxt, int type) {
        browserFragment.shareNote(note, selectTxt, type);
    }

    public static IAdView getAdView(BookBrowserFragment browserFragment) {
        return browserFragment.adView;
    }

    public static void callApplyFullscreenBackground(BookBrowserFragment browserFragment) {
        browserFragment.applyFullscreenBackground();
    }

    public static void callSetKeywords(BookBrowserFragment browserFragment, String selectTxt, String note, boolean isOpen) {
        browserFragment.setKeywords(selectTxt, note, isOpen);
    }

    private void deleteHighLight() {
        if (highLight != null) {
            // After the local delete, a cloud delete is queued. It is keyed by the book's md5 or
            // id plus the highlight's start and end positions. With no such key, only the local
            // record is removed.
            bookProvider.deleteHighLight(highLight);
            if (highLight != null) {
                String bookMd5OrId = CloudBookUtils.getBookMd5OrId(bookProvider.getBook());
                if (!StringUtils.isEmpty(bookMd5OrId)) {
                    String key3 = CloudBookUtils.buildKey3(bookMd5OrId, highLight.positionS, highLight.positionE);
                    ArrayList<String> list = new ArrayList<>();
                    list.add(key3);
                    CloudNoteSync.getInstance().deleteRecords(2, bookMd5OrId, list);
                }
                highLight = null;
            }
        } else {
            // With no saved highlight, only the current selection is dropped.
            bookProvider.deleteSelection();
        }
        clearHighLight();
    }

    private boolean isGuideShowing() {
        return guideUI != null && guideUI.isShowing();
    }

    private final void showAlreadyFirstPage() {
        // Stop whichever speech engine is active before showing the first-page tip.
        if (TtsSwitch.isTwsEnabled()) {
            twsManager.stop();
        } else {
            ttsController.stopReading(BID.TTSStopBy.reachEnd, true);
        }
        // 已是第一页
        APP.showToast(R.string.tip_already_first_page);
    }

    private void updateBookRelationStats(int playType) {
        // Type 3 adds one to this book's tts counter and resets the AI and player counters. The
        // plain counter grows only when neither AI reading nor TTS is active. Keys are the prefix
        // plus bookId2, so bookId2 "42" gives "bookRelation_tts42". Any playType other than 1, 2
        // or 3 changes nothing.
        if (playType == 3) {
            int playCount = BookPrefs.getInstance().getInt("bookRelation_tts" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation_tts" + bookId2, playCount + 1);
            BookPrefs.getInstance().putInt("bookRelation_AI" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation_player" + bookId2, 0);
            if (!aiReading && !isTtsActive) {
                int count = BookPrefs.getInstance().getInt("bookRelation" + bookId2, 0);
                BookPrefs.getInstance().putInt("bookRelation" + bookId2, count + 1);
            }
        } else if (playType == 2) {
            int playCount = BookPrefs.getInstance().getInt("bookRelation_AI" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation_AI" + bookId2, playCount + 1);
            BookPrefs.getInstance().putInt("bookRelation_tts" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation_player" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation" + bookId2, 0);
        } else if (playType == 1) {
            if (isTtsActive) {
                int playCount = BookPrefs.getInstance().getInt("bookRelation_player" + bookId2, 0);
                BookPrefs.getInstance().putInt("bookRelation_player" + bookId2, playCount + 1);
            }
            BookPrefs.getInstance().putInt("bookRelation_AI" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation_tts" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation" + bookId2, 0);
        }
    }

    private void tryStartOrder(final boolean showBuyPage, final int saveChapIndex) {
        if (!isSpecialBook() || !QrDownloadManager.getInstance().hasTask()) {
            return;
        }
        // The flag is set before the order starts and stays set even if the order fails.
        isAdShown = true;
        QrDownloadManager.getInstance().prepareTask();
        APP.showProgressDialog(getActivity(), TipTexts.loadingTip, new QrDownloadManager.CancelListener());
        OrderTaskManager.getInstance().startOrder(new PageDecorator() {
            @Override
            public void onResult(TaskSource source, boolean success, Object msg) {
                APP.hideProgressDialog();
                if (success) {
                    // On success with no chapter loaded, release resources and do not reopen
                    // anything.
                    if (!BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this)) {
                        BookBrowserFragment.invokeReleaseResources(BookBrowserFragment.this);
                        return;
                    }
                    BookContext provider = BookBrowserFragment.this.bookProvider;
                    // When the buy page is wanted, the fee log is cleared, the chapter index is
                    // logged, and the position is applied. Otherwise the chapter is reopened and
                    // its fee reloaded with -1.
                    if (showBuyPage && provider != null && provider.getBook() != null) {
                        FeeLogger.getInstance().clear();
                        FeeLogger.getInstance().log("chapFee,tryStartSerializedEpubOrderTask,bookId=" + provider.getBook().mBookID + ",chapter=" + saveChapIndex);
                        BookBrowserFragment.applyPosition(BookBrowserFragment.this, provider.getBook().mBookID, saveChapIndex, true);
                        return;
                    }
                    BookBrowserFragment.storeBookId(BookBrowserFragment.this, "tryStartSerializedEpubOrderTask");
                    BookBrowserFragment.callApplyChapterPosition(BookBrowserFragment.this, BookBrowserFragment.this.getBookId(), saveChapIndex, false);
                    BookBrowserFragment.this.reloadChapterFee(-1);
                } else {
                    // On failure, stop auto-scroll and report the chapter download as failed to
                    // the layout core.
                    BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                }

            }
        });
    }

    public static void callShowBitmapsWithAnimation(BookBrowserFragment browserFragment, Runnable runnable) {
        browserFragment.showBitmapsWithAnimation(runnable);
    }

    public static boolean callIsChapterFreeExpired(BookBrowserFragment browserFragment, int anInt) {
        return browserFragment.isChapterFreeExpired(anInt);
    }

    /**
     * Sets adRequested and returns the same value it was given.
     */
    public static boolean setAdRequested(BookBrowserFragment browserFragment, boolean b) {
        browserFragment.adRequested = b;
        return b;
    }

    public static void callSaveIdea(BookBrowserFragment browserFragment, String note, String selectTxt, boolean isShare) {
        browserFragment.saveIdea(note, selectTxt, isShare);
    }

    /**
     * 加入书架的提示
     */
    private void showAddShelfDialog() {
        APP.showDialogWithNoDismiesListener(APP.getString(R.string.add_to_bookshelf),
                APP.getString(R.string.wether_add_shelf), new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int type, Object msg) {
                        // For type 1, refresh only when DRM is done and the chapter is not yet
                        // loaded. Otherwise return early, which also skips callExitReader.
                        if (type == 1 && (!BookBrowserFragment.isBookOpenedOf(BookBrowserFragment.this)
                                || BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this))) {
                            return;
                        }
                        switch (type) {
                            case 1:
                                BookBrowserFragment.deleteTempBookRecord(BookBrowserFragment.this);
                                break;
                            case 11:
                                ArrayMap<String, String> params = new ArrayMap<>();
                                params.put("page_type", "reading");
                                params.put("page_key", String.valueOf(BookBrowserFragment.this.bookProvider.getBook().mBookID));
                                params.put("cli_res_type", "confirm");
                                params.put("block_type", "window");
                                params.put("block_name", "加入书架弹窗");
                                BEvent.clickEvent(params,true,null);
                                break;
                            case 12:
                            case 13:
                                BookBrowserFragment.deleteTempBookRecord(BookBrowserFragment.this);
                                break;
                            default:
                                break;
                        }
                        // Runs for every event type that reaches here, including unknown ones.
                        BookBrowserFragment.callExitReader(BookBrowserFragment.this);
                    }

                }, null);
        // After 200 ms, tell the cache manager the dialog is up. It is fetched again and
        // null-checked at run time, because it may be gone by then.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BookBrowserFragment.peekCacheManager(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.peekCacheManager(BookBrowserFragment.this).notifyDialogShown();
                }
            }
        }, 200L);
    }

    private void showNoteDialog() {
        long id;
        if (highLight == null) {
            // If no highlight colour preference is stored, this default colour is used.
            int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
            id = bookProvider.addHighLight(null, color);
            highLightId = id;
        } else {
            id = highLight.id;
        }
        TaskMgr.getInstance().addFeatureTask(16);
        // Re-read the record from the database, so both new and existing highlights carry their
        // stored remark, summary and privacy flag.
        highLight = DBAdapter.getInstance().queryHighLightByKeyID(id);
        clearHighlightState(true);
        // When the lookup finds nothing the dialog is not opened; the "already exists" toast
        // appears only when highLightId is not positive.
        if (highLight == null) {
            if (highLightId <= 0L) {
                APP.showToast(R.string.add_bookNote_isExist);
            }
            return;
        }
        final String ideaContent = highLight.remark;
        String summary = highLight.summary;
        // 繁简转换
        summary = ConfigMgr.getInstance().getReadConfig().mLanguage && !TextUtils.isEmpty(summary) ? core.convertStrFanJian(summary, 1) : summary;
        final boolean isEmpty = TextUtils.isEmpty(ideaContent);
        // A new or empty idea takes the reader's default privacy setting. An existing idea keeps
        // the flag stored on its highlight.
        final boolean isSecret = isEmpty || highLight == null ? ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself : highLight.isPrivate();
        Bundle bundle = DictDialog.buildArguments(summary, ideaContent, isSecret, bookProvider != null && bookProvider.getBook() != null && bookProvider.getBook().mBookID > 0);
        putBookInfoExtra(bundle);
        (ideaDialog = new DictDialog(getActivity(), new DictDialog.IdeaEditListener() {
            @Override
            public void onSubmit(String content, String selectText, boolean isPrivate) {
                // ideaContent, isSecret and isEmpty are captured when the dialog opens, so submit
                // compares against the values from that moment.
                BookBrowserFragment.showPrompt(BookBrowserFragment.this, content, isPrivate, ideaContent, isSecret, isEmpty);
                BookBrowserFragment.callSetKeywords(BookBrowserFragment.this, selectText, content, isPrivate);

                ArrayMap<String, String> properties = new ArrayMap<>();
                properties.put("bid", BookBrowserFragment.this.getBookIdString());

                properties.put("cid", String.valueOf(BookBrowserFragment.this.getCurrentChapterId()));
                properties.put("type", BookBrowserFragment.isExcerpt(BookBrowserFragment.this) ? "shuzhai" : "xiangfa");
                properties.put("scope", isPrivate ? "private" : "all");
                BEvent.event("cpl_xiangfa", properties);
            }
        }, bundle)).show();
    }

    private final void onPageTurnRequest(boolean backward) {
        // Repeated taps in quick succession are ignored entirely, so pageTurnRequested is not set
        // by them.
        if (Util.inQuickClick()) {
            return;
        }
        pageTurnRequested = true;
        // Read the play state before stopping speech, because stopping changes it. Auto turn
        // depends on whether TTS was playing when the request arrived.
        boolean notPlaying = !ttsController.isInStatus(TTSStatus.Play);
        if (TtsSwitch.isTwsEnabled()) {
            twsManager.stop();
        } else {
            ttsController.stopReading(BID.TTSStopBy.reachEnd, true);
        }
        // Speech has already been stopped before these early returns, so reaching the end or a fee
        // page still ends reading.
        if (bookProvider.isReadEnd()) {
            return;
        }
        dismissReadMenus();
        dismissReadPopups();
        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }
        // 1 秒内不重复自动翻页
        long elapsed = System.currentTimeMillis() - lastTurnPageTime;
        // lastTurnPageTime starts at -1, so the first request always counts as not recent.
        // Requiring elapsed > 0 means a clock that moved backwards never blocks a turn. For
        // example, a last turn at 10000 ms and a request at 10400 ms gives 400, which skips the
        // auto turn.
        boolean turnedRecently = elapsed > 0L && elapsed < 1000L;
        if (!layoutCore.mIsAutoScrolling && notPlaying && !turnedRecently && TtsSwitch.isAutoTurnEnabled()) {
            autoTurnPage(!backward);
            lastTurnPageTime = System.currentTimeMillis();
        }
    }

    private void updateAdExtras() {
        // Each ad holder that exists gets the same book id, name, free flag and VIP flag.
        if (pageAdPosManager != null) {
            AdUtil.setExtras(pageAdPosManager, getBookIdString(), getBookName(), isFreeBook(), isVipBook());
        }
        if (adView != null) {
            AdUtil.setExtras(adView, getBookIdString(), getBookName(), isFreeBook(), isVipBook());
        }
        if (adPosManager != null) {
            AdUtil.setExtras(adPosManager, getBookIdString(), getBookName(), isFreeBook(), isVipBook());
        }
    }

    public static void callApplyThemeEntry(BookBrowserFragment browserFragment, ThemeEntry entry) {
        browserFragment.applyThemeEntry(entry);
    }

    public static void callRefreshReadView(BookBrowserFragment browserFragment) {
        browserFragment.refreshReadView();
    }

    public static VideoDrawingCacheEntity getVideoCacheEntity(BookBrowserFragment browserFragment) {
        return browserFragment.videoCacheEntity;
    }

    public static IReadWidget getReadWidget(BookBrowserFragment browserFragment) {
        return browserFragment.readWidget;
    }

    public static HighLighter getHighLighter(BookBrowserFragment browserFragment) {
        return browserFragment.highLighter;
    }

    /**
     * A null or empty input returns null, not an empty array. Each entry is trimmed, and an entry
     * that is not a number becomes -1, the same as a literal "-1". For example, {" 3", "x", "-1"}
     * gives {3, -1, -1}.
     */
    public static int[] parseIntArray(String[] value) {
        if (value == null || value.length == 0) {
            return null;
        }
        int[] v = new int[value.length];
        for (int i = 0; i < value.length; i++) {
            try {
                v[i] = Integer.parseInt(value[i].trim());
            } catch (NumberFormatException e) {
                v[i] = -1;
            }
        }
        return v;
    }

    private void sendFeedback(final int type, String text) {
        String bookName = bookProvider.getBook().mName;
        StringBuffer body = new StringBuffer();
        // The body is built as key=value pairs joined by "&". chap is always 0.
        body.append("time=" + System.currentTimeMillis());
        body.append("&user=" + Account.getInstance().getUserName());
        body.append("&book=" + bookName);
        body.append("&bookid=" + bookProvider.getBook().mBookID);
        body.append("&chap=" + 0);
        body.append("&type=" + type);
        body.append("&message=" + text);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpTask task, int what, Object msg) {
                switch (what) {
                    case 0:
                        APP.showToast(R.string.feedback_false);
                        break;
                    // Event 5 carries the response text as a String. It counts as success when
                    // "ok" appears in it, ignoring case.
                    case 5:
                        String response = (String) msg;
                        if (response.toLowerCase().indexOf("ok") >= 0) {
                            APP.showToast(R.string.feedback_ok);
                        } else {
                            APP.showToast(R.string.feedback_false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        try {
            // If UTF-8 encoding fails, the error is logged and nothing is sent.
            channel.postData(URL.appendURLParam(URL.URL_FIND_ERROR), body.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "findErrHttpChannel getBytes error");
        }
        // The highlight is cleared right after posting, without waiting for the response.
        clearHighLight();
    }

    /**
     * Runs after the engine settles on a new page. Per-page work runs every time; idea loading,
     * widget refresh, TWS sync and page-index updates run only when the chapter actually changes.
     */
    private final void handleNavigationSuccess(boolean reachEnd) {
        LOG.D("READING_onJNIEventNavigationSuccess", "reachEnd: " + reachEnd);
        adPaused = true;
        if (backPressed) {
            scheduleDelayedRefresh();
        }
        // OR-assigned, so once a navigation reaches the end the flag stays true until something
        // else clears it.
        isAutoFlip |= reachEnd;
        isAdLoaded = false;
        if (navigationCallback != null) {
            navigationCallback.onNavigationSuccess();
        }
        if (ttsController.hasPendingPosition()) {
            ttsController.syncPosition();
        }

        if (galleryManager != null) {
            galleryManager.onPageTurned();
        }

        if (bookProvider instanceof ChapterFooterLoader) {
            ((ChapterFooterLoader) bookProvider).refreshCaches();
        }

        // The engine index is 0-based and currentChapter is 1-based: engine index 0 gives chapter
        // 1.
        int currentChapterIndex = layoutCore.getChapIndexCur() + 1;
        if (currentChapter != currentChapterIndex) {
            currentChapter = currentChapterIndex;
            ideaManager.requestIdeas(currentChapter, ideaCallback);
            if (readWidget != null) {
                readWidget.refresh(getBookProgress());
            }
        }
        int pageIndex = bookProvider.getCurrentIndex();
        if (lastProviderIndex != pageIndex) {
            // targetChapterIndex is compared as 1-based against the 0-based pageIndex. With
            // pageIndex 4, a target of 5 is kept and a target of 7 is dropped to -1.
            if (targetChapterIndex > -1 && targetChapterIndex != pageIndex + 1) {
                targetChapterIndex = -1;
            }
            lastProviderIndex = pageIndex;
            setPageIndex(pageIndex);
            if (twsManager != null) {
                if (TwsSwitch.isEnabled()) {
                    twsManager.onChapterChanged(getCurrentChapterId());
                    if (twsManager.isSyncing()) {
                        twsManager.syncChapter(getCurrentChapterId());
                    }
                }
            }
        }

        // While TTS is playing, the chapter is counted in chapterDuration instead of readDuration,
        // so listening and reading time are kept apart.
        if (ttsController != null && ttsController.isPlaying()) {
            chapterDuration.appendChapter(String.valueOf(getCurrentChapterId()));
        } else {
            readDuration.appendChapter(String.valueOf(getCurrentChapterId()));
        }

        // The show event is sent on every navigation that lands on an HTML fee page, including
        // repeat visits.
        if (layoutCore.isHtmlFeePageCur()) {
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", String.valueOf(bookProvider.getBookItem().mName));
            map.put("page_key", String.valueOf(bookProvider.getBookItem().mBookID));
            map.put("cli_res_type", "show");
            map.put("block_type", "inset_page");
            map.put("block_name", "章节插页");
            BEvent.showEvent(map, true, null);
        }

        // 章尾页（未限制漂流瓶）或有待处理的章尾事件时，延迟处理漂流瓶事件
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Tail state is read when the runnable runs, one second later, not when the
                // navigation happened, so a further page turn in between changes the outcome.
                boolean isCurrentChapterTailPage = layoutCore.isChapTailPageCur();
                if ((isCurrentChapterTailPage && !Utils.restrainDriftBottle)
                        || isChapterTailShown || isChapterTailPending) {
                    if (bookProvider != null) {
                        BookBrowserFragment.reportChapterEnd(BookBrowserFragment.this, bookProvider.getCurrentIndex(), 1,
                                isCurrentChapterTailPage, null);
                        isChapterTailPending = false;
                        // Remembers whether this run was on a tail page, so the next navigation
                        // handles the drift bottle event once more when leaving it.
                        isChapterTailShown = isCurrentChapterTailPage;
                    }
                }
                // Cleared on every run, so a restraint suppresses at most the next delayed check.
                Utils.restrainDriftBottle = false;
            }
        }, 1000);
        // The info bar is refreshed only in effect mode 0.
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 0) {
            updateInfobar();
        }
        AdViewHolder adNavigationHelper;
        // TTS uses the separate right-hand holder and has its ad prepared first; otherwise the
        // normal holder gets the page change.
        if (ttsController != null && ttsController.isPlaying()) {
            prepareTtsAd();
            adNavigationHelper = adViewRight;
        } else {
            adNavigationHelper = adHelper;
        }
        if (adNavigationHelper != null) {
            // !hasNextChap() is passed as the last-chapter flag, together with the page's start
            // and end percent within the chapter.
            adNavigationHelper.onPageChanged(bookProvider.getChapter(layoutCore.getChapIndexCur()),
                    0, !layoutCore.hasNextChap(), layoutCore.getPageMinPercentInChapter(),
                    layoutCore.getPageMaxPercentInChapter());
        }
        if (mPresenter != null) {
            mPresenter.notifyEvent(6, null);
        }
    }

    private void setupReadMenuType(WindowReadType readType) {
        // Panning is allowed in portrait, or in free mode while an ad is showing.
        boolean isEnablePan = activity.isScreenPortrait() || isFreeModeAndShowingAd();
        readType.setAdjustScreenStatus(
                isEnablePan,
                FeatureAuthorizer.getInstance().isAuthorized("type_all") ? R.drawable.menu_screen_icon_h : R.drawable.menu_screen_icon_h_disable,
                isEnablePan ? APP.getString(R.string.dialog_menu_read_screen_H) : APP.getString(R.string.dialog_menu_read_screen_V)
        );
        // Without "type_all" authorization, effect mode 3 is shown as 1 and every other mode as it
        // is. With authorization, the mode is shown unchanged.
        readType.setPageItemSelector(FeatureAuthorizer.getInstance().isAuthorized("type_all") ? ConfigMgr.getInstance().getReadConfig().mBookEffectMode : ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3 ? 1 : ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
    }

    /**
     * unregisterReceiver throws if the receiver is not registered. The catch keeps teardown going,
     * and finally clears the field whatever the outcome.
     */
    private void unregisterLocalReceiver() {
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Throwable e) {
            LOG.e(e);
        } finally {
            receiver = null;
        }
    }

    /**
     * These static helpers let other classes read and write this fragment's fields. The setters
     * return the value passed so a call can be used inside an expression.
     */
    public static boolean isActivityInBackground(BookBrowserFragment fragment) {
        return fragment.isAutoScrolling;
    }

    public static void callExitReader(BookBrowserFragment fragment) {
        fragment.exitReader();
    }

    public static VideoDrawingCacheEntity setDrawingCacheEntity(BookBrowserFragment fragment, VideoDrawingCacheEntity videoCacheEntity) {
        fragment.videoCacheEntity = videoCacheEntity;
        return videoCacheEntity;
    }

    public static void invokeRefreshState(BookBrowserFragment fragment) {
        fragment.clearBookPagination();
    }

    public static void invokeSetBookMarks(BookBrowserFragment fragment, ArrayList bookmarks) {
        fragment.syncBookMarks(bookmarks);
    }

    /**
     * Acts only when no highlight is selected. A negative id from addHighlight means the note
     * already exists. The feature task is counted and the selection cleared in both cases.
     */
    private void addHighlightNote() {
        if (highLight == null) {
            // The stored color is used when set; otherwise the fixed default is used.
            int currentColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            long ideaId = bookProvider.addHighlight(null, currentColor);
            TaskMgr.getInstance().addFeatureTask(16);//高亮
            if (ideaId < 0) {//判断该笔记是否已存在
                APP.showToast(R.string.add_bookNote_isExist);
            } else {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("color", String.valueOf(currentColor));
                map.put("tg", "pan");
                BEvent.event("ps_color", map);
            }
            clearHighLight();
        }
    }

    /**
     * True only in free mode and only when the current chapter's token expire time is -1.
     */
    private boolean isFreeChapterExpired() {
        if (FreeControl.getInstance().isCurrentFreeMode())
            if (layoutCore.getTokenExpireTime(layoutCore.getChapIndexCur()) == -1) {
                return true;
            }
        return false;
    }

    /**
     * A null message is ignored; only str1 is shown.
     */
    private final void showMessageTip(JNIMessageStrs strs, Rect rect) {
        if (strs == null) {
            return;
        }
        showTip(strs.str1, rect, null);
    }

    /**
     * Does nothing before layoutCore exists, so an early call has no effect and is not remembered.
     */
    private void setKeyTouchEnabled(boolean enabled) {
        if (layoutCore == null) {
            return;
        }
        LOG.E("JTY", "setConfigEnableKeyTouchEvent = " + enabled);
        LOG.I("驻停", "引擎锁定阅读页 = " + !enabled);
        layoutCore.setConfigEnableKeyTouchEvent(enabled);
    }

    private void cancelDelayedMessage() {
        // Removes only pending messages with what 451 from this handler; other messages stay
        // queued.
        getHandler().removeMessages(451);
    }

    public static boolean isAutoScroll(BookBrowserFragment fragment) {
        return fragment.autoScroll;
    }

    public static dict.DictPlugin2 getDictPlugin(BookBrowserFragment fragment) {
        return fragment.dict2Plugin;
    }

    public static boolean drawVideoCache(BookBrowserFragment fragment, Canvas canvas, VideoDrawingCacheEntity videoCacheEntity) {
        return fragment.drawVideoEntity(canvas, videoCacheEntity);
    }

    public static BookMarkHelper getBookMarkManager(BookBrowserFragment fragment) {
        return fragment.bookMarkHelper;
    }

    public static boolean isPageTurning(BookBrowserFragment fragment) {
        return fragment.isFlipping;
    }

    /**
     * BookContext.clearCache gets the item even when it is null. The per-book data and extra
     * caches are cleared only when an item is known.
     */
    private void clearBookCaches() {
        BookItem bookItem = bookProvider == null ? null : bookProvider.getBookItem();
        BookContext.clearCache(bookItem);
        if (bookItem != null) {
            BookDataCache.getInstance().remove(bookItem.mBookID);
            BookExtraCache.getInstance().remove(bookItem.mBookID);
        }
    }

    /**
     * The highlight is cleared first, so the selection disappears even when sharing stops for lack
     * of network.
     */
    private void shareNote(String bookNote, String idText, final int type) {
        clearHighLight();
        // A network type of -1 means no connection here; a toast is shown and nothing is shared.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            APP.showToast(R.string.share_note_network_disconnect_tips);
            return;
        }
        BookItem book = bookProvider.getBookItem();
        MessageReqNote messageReq = new MessageReqNote(getString(R.string.share_note_remark), bookNote, idText, ShareUtil.getPosReading(), ShareUtil.getTypeNote(), "");
        messageReq.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
        messageReq.mBookName = book.mName;
        messageReq.mAuthor = StringUtils.isEmpty(book.mAuthor) ? "" : book.mAuthor;
        messageReq.isHideEdit = false;
        messageReq.mIconPath = PATH.getBookCoverPath(book.mFile);
        messageReq.mBookId = getBookId();
        messageReq.mChapterId = String.valueOf(getCurrentChapterId());
        messageReq.mImageURL = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookProvider.getBookItem().mBookID);
        messageReq.mNoteType = type;
        // Analytics and extra-data failures are swallowed so the share still opens.
        try {
            JSONObject json = new JSONObject();
            json.put("pos", ShareUtil.getPosReading());
            BEvent.event("share", json.toString());
        } catch (Exception e) {
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", String.valueOf(book.mBookID));
            // remark is true only when idText is non-empty.
            json.put("remark", !(StringUtils.isEmpty(idText)));
            messageReq.add(json.toString());
        } catch (Exception e) {
        }
        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_name = getBookName();
        map.page_key = bookId2;
        map.cli_res_type = "line_share";
        Util.clickEvent(map);
        EventMapData map2 = new EventMapData();
        map2.page_type = "reading";
        map2.page_name = getBookName();
        map2.page_key = bookId2;
        map2.cli_res_type = "line_theme";
        map2.cli_res_id = String.valueOf(0);
        map2.cli_res_name = "style-0";
        Util.clickEvent(map2);
        Share.getInstance().onShare(getActivity(), ShareEnum.NOTE, messageReq, new ShareStatus());
    }

    /**
     * 判断章节的token是否过期
     */
    private boolean isChapterFreeExpired(int chapterIndex) {
        // Unlike isFreeChapterExpired, this does not check free mode. It returns false while
        // layoutCore is null.
        return layoutCore != null && layoutCore.getTokenExpireTime(chapterIndex) == -1;
    }

    private final void handleAdClick(JNIMessageStrs strs, int x, int y) {
        String adId = strs.str1;
        // The ad id is recorded and reported only when non-empty.
        if (bookProvider instanceof ChapterFooterLoader && !TextUtils.isEmpty(adId)) {
            ((ChapterFooterLoader) bookProvider).recordAdId(adId);
        }
        if (!TextUtils.isEmpty(adId)) {
            ArrayMap baseParams = DeviceInfor.getBaseParams(getActivity());
            baseParams.put("p1", Account.getInstance().getP1());
            baseParams.put("user", Account.getInstance().getUserName());
            baseParams.put("type", String.valueOf(2));
            baseParams.put("adid", adId);
            // Position id is the book id, "_pos_" and the current index, for example "123_pos_4".
            baseParams.put("posid", bookProvider.getBookItem().mBookID + "_pos_" + bookProvider.getCurrentIndex());
            AdReporter.getInstance().report(getActivity(), 0, baseParams);
        }
        if (bookProvider != null && bookProvider.getBookItem() != null) {
            String bookName = bookProvider.getBookItem().mName;
            String.valueOf(bookProvider.getBookItem().mBookID);
        }
    }

    /**
     * Only the first call reaches the engine. The flag is set even when layoutCore is null, so
     * later calls, whatever their value, are ignored.
     */
    private void enablePreload(boolean value) {
        if (preloadFlag) return;
        preloadFlag = true;
        if (layoutCore != null) {
            layoutCore.setEnablePreload(value);
        }
    }

    private void cancelPendingMessages() {
        cancelDelayedMessage();
    }

    public static boolean setAutoScroll(BookBrowserFragment fragment, boolean autoScroll) {
        fragment.autoScroll = autoScroll;
        return autoScroll;
    }

    public static ChapterStateListener getPresenterContext(BookBrowserFragment fragment) {
        return fragment.bookOpener;
    }

    public static boolean setAutoPaging(BookBrowserFragment fragment, boolean autoPaging) {
        fragment.autoPaging = autoPaging;
        return autoPaging;
    }

    public static BookMarkHelper setBookMarkManager(BookBrowserFragment fragment, BookMarkHelper bookMarkManager) {
        fragment.bookMarkHelper = bookMarkManager;
        return bookMarkManager;
    }

    public static boolean setPageTurning(BookBrowserFragment fragment, boolean flipping) {
        fragment.isFlipping = flipping;
        return flipping;
    }

    private void updateSystemBar() {
        // While the read menu or TWS menu is open, the window flags are left as they are.
        if ((mControl.hasShowMenu() || mControl.hasShowTwsMenu())) {
            return;
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // FORCE_NOT_FULLSCREEN and FULLSCREEN conflict, so the opposite flag is cleared before
            // the other is set.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            systemBarTintManager = SystemBarUtil.getSystemBar(getActivity(), true);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SystemBarUtil.setSystemBarNoFull(getActivity());
        }
    }

    private boolean isDictInstalled() {
        // Needs the plugin object, its plugin.meta file on disk and a positive install check; any
        // one missing gives false.
        return dict2Plugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")
                && dict2Plugin.isInstall(0.0, false);
    }

    private final void onBookMarkClick(int id) {
        // On a patch page, a click goes to the patch handler instead of opening the read menu.
        if (layoutCore != null && layoutCore.isPatchPageCur()) {
            onPatchPageClick();
        } else if (layoutCore != null && layoutCore.mIsAutoScrolling) {
            // a tap while the pages scroll gives the auto-scroll panel (speed, mode, stop)
            showAutoScrollWindow();
        } else {
            showReadMenu();
            BEvent.event("bkmu");
        }
    }

    private void unregisterLocalBroadcast() {
        PluginRely.unregisterReceiverLocalBroadCast(freeAdReceiver);
    }

    public static WindowBase setCurrentWindow(BookBrowserFragment fragment, WindowBase currentWindow) {
        fragment.currentWindow2 = currentWindow;
        return currentWindow;
    }

    public static void loadChapterItems(BookBrowserFragment fragment, ArrayList chapterItems, boolean exist, String chapterTile, int chapterPosition, int chapterIndex) {
        fragment.showNoteDialog(chapterItems, exist, chapterTile, chapterPosition, chapterIndex);
    }

    public static int setPendingSelectPos(BookBrowserFragment fragment, int chapterIndex) {
        fragment.chapterIndex = chapterIndex;
        return chapterIndex;
    }

    public static MotionEvent getLastMotionEvent(BookBrowserFragment mBookBrowserFragment) {
        return mBookBrowserFragment.lastMotionEvent;
    }

    public static void invokeResetView(BookBrowserFragment fragment) {
        fragment.resetView();
    }

    private void showReadEndAd(String bookId) {
        // adReady is reset before the new ad view is added.
        adReady = false;
        if (adProxy == null) {
            // The proxy is created lazily and reused on later calls. When creation yields null, no
            // ad is added.
            adProxy = ProxyFactory.createProxy(AdProxy.class);
        }
        if (adProxy != null) {
            // Old views in adFrameLayout are removed so read-end ads do not stack.
            if (adFrameLayout.getChildCount() > 0) {
                adFrameLayout.removeAllViews();
            }
            adView = addAdView(adProxy, "READ_END", adContainer);
            AdUtil.setExtras(adView, bookId, getBookName(), isBookControllerReady(), isFreeOrTimeFreeBook());
        }

    }

    /**
     * Fetches the circle counts at most once per 12 hours per book. With a last fetch at 0 and now
     * at 13 hours, a request goes out; at 11 hours it does not.
     */
    private void fetchCircleUpdate() {
        final long oldTime = SPHelper.getInstance().getLong("circle_update_time" + bookProvider.getBookItem().mBookID, 0);
        final long now = System.currentTimeMillis();
        if (now - oldTime > 12 * DateUtils.HOUR_IN_MILLIS) {
            HttpChannel channel = new HttpChannel();
            channel.setListener(new HttpListener() {
                @Override
                public void onHttpEvent(HttpTask task, int event, Object obj) {
                    // Only event 5 with non-null data is handled. The timestamp is saved only
                    // then, so failed requests are retried on the next call.
                    if (event == 5) {
                        if (obj != null) {
                            // The timestamp is stored before parsing, so a malformed response
                            // still holds off the next fetch for 12 hours.
                            SPHelper.getInstance().setLong("circle_update_time" + bookProvider.getBookItem().mBookID, now);
                            String jsonData = (String) obj;
                            try {
                                JSONObject jsonObject = new JSONObject(jsonData);
                                int count = jsonObject.optInt("recentCount");
                                SPHelper.getInstance().setInt("circle_recent_count" + bookProvider.getBookItem().mBookID, count);
                                if (bookProvider != null) {
                                    if (bookProvider instanceof ChapterDiscussionBook) {
                                        JSONArray array = jsonObject.optJSONArray("chapterDiscussion");
                                        // The chapter-end text comes from the first discussion
                                        // entry. A missing or empty array clears the stored text
                                        // to null.
                                        if (array != null && array.length() > 0) {
                                            JSONObject json = (JSONObject) array.get(0);
                                            if (json != null) {
                                                String text = json.optString("text");
                                                SPHelper.getInstance().setString("circle_read_chap_end_text", text);
                                            } else {
                                                SPHelper.getInstance().setString("circle_read_chap_end_text", null);
                                            }
                                        } else {
                                            SPHelper.getInstance().setString("circle_read_chap_end_text", null);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
            channel.requestString(URL.appendURLParam(URL.URL_CIRCLE_RECENT_COUNT + "&bid=" + bookProvider.getBookItem().mBookID));
        }
    }

    private final void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }

    public static int setIdeaDialogState(BookBrowserFragment fragment, int ideaBtnState) {
        fragment.ideaDialogState = ideaBtnState;
        return ideaBtnState;
    }

    public static boolean isDrmSingleButton(BookBrowserFragment fragment) {
        return fragment.drmSingleButton;
    }

    public static MotionEvent setLastMotionEvent(BookBrowserFragment browserFragment, MotionEvent event) {
        browserFragment.lastMotionEvent = event;
        return event;
    }

    public static void invokeReleaseResources(BookBrowserFragment fragment) {
        fragment.releaseResources();
    }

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
        radii[4] = entity.getRightBottomCorner();
        radii[5] = entity.getRightBottomCorner();
        radii[6] = entity.getLeftBottomCorner();
        radii[7] = entity.getLeftBottomCorner();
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
        if (bookProvider != null) {
            bookProvider.setLayoutCore(layoutCore);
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
            TextView loadErrorTextView = footerView.findViewById(com.syhzx.wyxiaoshuo.R.id.idea_list_view_foot_fail_txt);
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

    private void clearBookHighLight() {
        // The highlight reference is cleared before the refresh so the redraw no longer shows it.
        highLight = null;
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

    private void enableReadingListener(BookmarkLoader.BookmarkListener listener) {
        // Only chapter footer loaders support a reading listener. Other providers ignore the call.
        if (bookProvider instanceof ChapterFooterLoader) {
            ((ChapterFooterLoader) bookProvider).loadBookmarks(true, listener);
        }
    }

    public static void callApplyTtsConfig(BookBrowserFragment fragment, WindowReadTTS tts, Config_Read read) {
        fragment.applyTtsConfig(tts, read);
    }

    public static AbsWindow setCurrentWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.currentWindow = window;
        return window;
    }

    public static GestureDetector getGestureDetector(BookBrowserFragment fragment) {
        return fragment.gestureDetector;
    }

    private void exitReader() {
        if (null != mPresenter) {
            mPresenter.sendEvent(4, null);
        }
        APP.clearBookStatus();
        // Everything up to the catch is one block, so an exception skips the rest of the saving
        // and the shelf notification. The cleanup and finish below still always run.
        try {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            String bookIdText = String.valueOf(bookProvider.getBookItem().mBookID);
            // For resource type 1 the resource id is reported as bid and the book id as cid.
            // Otherwise the book id is bid and the current chapter index is cid.
            if (bookProvider.getBookItem().mResourceType == 1) {
                map.put("bid", String.valueOf(bookProvider.getBookItem().mResourceId));
                map.put("cid", bookIdText);
            } else {
                map.put("bid", bookIdText);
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
                    ChapterFooterLoader footerLoader = (ChapterFooterLoader) bookProvider;
                    footerLoader.cancel();
                    footerLoader.release();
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
                    String chapterName = getChapterName(bookProvider.getChapterIndex());
                    BookDataManager.getInstance().saveChapterName(bookProvider.getBookItem().mBookID, chapterName);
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
            if (null != catalogLoader) {
                catalogLoader.release();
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
        bookView = contentView.findViewById(com.syhzx.wyxiaoshuo.R.id.bookview);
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
            initChapterGraphKeyword();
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
                    if (BookBrowserFragment.getChapAdPosManager(BookBrowserFragment.this) != null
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
                        BookBrowserFragment.getChapAdPosManager(BookBrowserFragment.this).transact(bundle, null);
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
        ArrayMap<String, String> map = new ArrayMap<>();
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

    private void registerTimeReceiver() {

        // The receiver is created and registered only on the first call; later calls return early.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_TIME_TICK.equals(action)) {
                        getTime(BookBrowserFragment.this).setToNow();
                        // Without an engine instance the static setter on core is used instead of
                        // the per-engine one.
                        if (layoutCore == null) {
                            core.setInformationTimeStatic(getTime(BookBrowserFragment.this).format("%H:%M"));
                        } else {
                            layoutCore.setInformationTimeParam(getTime(BookBrowserFragment.this).format("%H:%M"));
                        }
                        if (getCatalogPresenter(BookBrowserFragment.this) != null) {
                            getCatalogPresenter(BookBrowserFragment.this).onTimeTick();
                        }
                    } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

                        // The power ratio is level / scale, e.g. level 45 with scale 100 gives
                        // 0.45; missing extras default to 0 and 100, giving 0.
                        int level = intent.getIntExtra("level", 0);
                        int scale = intent.getIntExtra("scale", 100);
                        if (layoutCore == null) {
                            core.setInformationPowerStatic(((float) level) / scale);
                        } else {
                            layoutCore.setInformationPowerParam(((float) level) / scale);
                        }
                    }
                }
            };
        } else {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        try {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // battery state right away. ACTION_TIME_TICK is sent once a minute and is only
            // delivered to receivers registered in code.
            getActivity().registerReceiver(receiver, filter);
        } catch (Throwable e) {
            // A registration failure is logged and swallowed; since receiver is already assigned,
            // a later call returns early and does not retry.
            LOG.e(e);
        }

    }

    /**
     * 判断是否跳转页面
     */
    private boolean updateChapterPosition(Bundle bundle) {
        int chapterIndex = bookProvider.toChapterIndex(layoutCore.getChapIndexCur());
        int chapSubPageIndexCur = layoutCore.getChapSubPageIndexCur();

        //如果章节有变化、或者章节内页面有变化
        if (lastChapterIndex != chapterIndex || lastSubPageIndex != chapSubPageIndexCur) {
            //是否往前翻页。如果章节有变化、就看章节是否越来越大，如果只是页面前后变化，就看页面是不是越来越大
            boolean hasMore = false;
            // Within one chapter the direction comes from the page index; across chapters only the
            // chapter index counts, e.g. (3, 5) to (3, 6) is forward and (3, 5) to (2, 9) is
            // backward.
            if (lastChapterIndex == chapterIndex) {
                hasMore = chapSubPageIndexCur > lastSubPageIndex;
            } else {
                hasMore = chapterIndex > lastChapterIndex;
            }
            // checkNextPage receives the previous position, so lastChapterIndex and
            // lastSubPageIndex must be updated only after this call.
            checkNextPage(hasMore, chapterIndex, chapSubPageIndexCur, lastChapterIndex, lastSubPageIndex, bundle);
            //更新数值
            lastChapterIndex = chapterIndex;
            lastSubPageIndex = chapSubPageIndexCur;
            return true;
        }

        return false;
    }

    private void checkAdUser() {
        if (adHelper == null) {
            return;
        }

        // When the signed-in user changes, the ad holder is released, hidden and dropped before
        // initPageInfo runs, so page info is rebuilt with adHelper null.
        if (!adHelper.isSameUser(PluginRely.getUserName())) {
            adHelper.release();
            adHelper.hide(true, false);
            adHelper = null;
            initPageInfo();
        }
    }

    private void onOpenFail(int err, String fileName, String err2) {
        // The result code is 0 when the fragment is paused and 4 otherwise.
        int resultCode = isPaused ? 0 : 4;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("OpenFailCode", err);
        // The message extra and errorMessage take fileName; err2 is only passed to the error
        // display.
        resultIntent.putExtra("OpenFailMessage", fileName);
        setResult(resultCode, resultIntent);
        chapterStatsHolder.errorCode = err;
        chapterStatsHolder.errorMessage = fileName;
        isCurrentPage = true;
        showOpenError(err2);
    }

    private void saveIdea(String content, boolean isFCC, String mInputContent, boolean mIsFromCode, boolean mIsFCC) {
        // 只写入文字没想法不需要保存
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(mInputContent)) {
            // This early return also skips clearHighLight and the window dismissal below; those
            // run only when at least one of the two texts is non-empty.
            return;
        }
        // 内容和状态未改变不需要保存
        if (TextUtils.isEmpty(content) || !content.equals(mInputContent) || mIsFromCode != isFCC) {
            boolean isDeleteMode = TextUtils.isEmpty(content);
            if (!TextUtils.isEmpty(content)) {
                BEvent.event("ps_note01");
            }
            if (highLight == null) {
                highLight = DBAdapter.getInstance().queryHighLightByKeyID(highLightId);
            }
            if (highLight != null && highLight.mIdea != null) {
                highLight.mIdea.noteType = isFCC ? 1 : 2;
                highLight.unique = CloudBookUtils.buildKey3(CloudBookUtils.getBookMd5OrId(bookProvider.getBookItem()),
                        highLight.positionS, highLight.positionE);
                // A chapterId of 0 marks a note whose position was never recorded; the engine
                // chapter index is stored 1-based, e.g. engine index 4 is stored as 5.
                if (highLight.mIdea.chapterId == 0) {
                    highLight.mIdea.chapterId = layoutCore.getHighlightParagraphChapterIndex() + 1;
                    highLight.mIdea.paragraphId = layoutCore.getHighlightParagraphID();
                    highLight.mIdea.paragraphOffset = layoutCore.getHighlightParagraphSrcOff();
                    highLight.mIdea.notesId = highLight.id;
                    // With no chapter name from the engine, the title falls back to the formatted
                    // string with the 1-based current chapter index.
                    highLight.mIdea.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur())
                            ? String.format(APP.getString(R.string.idea_from_chapter),
                            (bookProvider.getCurrentChapterIndex() + 1))
                                    : layoutCore.getChapterNameCur();
                    //新增笔记。
                    ideaManager.add(highLight);
                }
            }
            bookProvider.updateHighLightNote(highLight, content);

            // The note is added again when the new state is FCC and the old one came from code,
            // was FCC, or the content was cleared.
            if ((mIsFromCode || TextUtils.isEmpty(content) || mIsFCC) && isFCC) {
                ideaManager.add(highLight);
            } else {
                //删除内容
                if (TextUtils.isEmpty(content)) {
                    // An emptied note is removed only if it was not FCC before; its public flag is
                    // cleared only when it did not come from code.
                    if (!mIsFCC) {
                        ideaManager.remove(highLight);
                        if (!mIsFromCode) {
                            ideaManager.setPublic(highLight, false);

                        }
                    }
                } else {//内容没被删除
                    // Here content is non-empty, so isDeleteMode is false and the flag passed is
                    // !(mIsFCC || mIsFromCode).
                    if (!isFCC) {
                        ideaManager.update(highLight,
                                !(mIsFCC && !isDeleteMode || mIsFromCode), null);
                    } else {
                        // Reached only when isFCC is set and neither mIsFromCode nor mIsFCC is,
                        // with content non-empty, so the flag passed here is always true and the
                        // note is then made non-public.
                        ideaManager.update(highLight, isDeleteMode == mIsFCC, null);
                        if (!isDeleteMode) {
                            ideaManager.setPublic(highLight, false);

                        }
                    }
                }
            }
        }
        //清除高亮
        clearHighLight();
        // Same window id as the one checked in adjustIdeaDialog.
        mControl.dissmiss(900000002);
    }

    public static void setChapterSubPage(BookBrowserFragment mBookBrowserFragment, int mCurrentSubPage) {
        mBookBrowserFragment.applyChapterSubPage(mCurrentSubPage);
    }

    public static boolean isListLoading(BookBrowserFragment mBookBrowserFragment) {
        return mBookBrowserFragment.listLoading;
    }

    public static void callReportReadingClick(BookBrowserFragment mBookBrowserFragment, String status) {
        mBookBrowserFragment.reportReadingClick(status);
    }

    public static boolean setGalleryTouching(BookBrowserFragment mBookBrowserFragment, boolean isNight) {
        mBookBrowserFragment.galleryTouching = isNight;
        return mBookBrowserFragment.galleryTouching;
    }

    public static void callOpenSendGift(BookBrowserFragment mBookBrowserFragment) {
        mBookBrowserFragment.openSendGift();
    }

    private void refreshAd() {
        // Ads refresh only when isAdEligible holds and either free mode is on or an ad is
        // available.
        boolean isFreeMode = isAdEligible() && (FreeControl.getInstance().isCurrentFreeMode()
                || AdHelper.getInstance().isAdAvailable(ttsController, layoutCore, isAdEligible()));
        if (adView != null && mPresenter != null && isFreeMode) {
            final String chapName = getDisplayTitle();
            final String position = bookProvider.getBookPosition();
            // An empty saved position maps to chapter 0.
            int chapterIndex = StringUtils.isEmpty(position) ? 0 :
                    core.getPositionChapIndex(position);
            // A missing title or the literal "0" skips the ad notification and leaves adShown
            // unchanged.
            if (!TextUtils.isEmpty(chapName) && !"0".equals(chapName)) {
                isAdShown = true;
                notifyChapterIndexToAd(chapterIndex);
            }
        }
    }

    /**
     * 书已打开、引导未显示、未自动滚屏、非滚动翻页效果且为竖屏时返回 true
     */
    private boolean isNormalReadingState() {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            if ((guideUI == null || !guideUI.isShowing()) && !layoutCore.mIsAutoScrolling
                    && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                    && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean setListLoading(BookBrowserFragment mBookBrowserFragment, boolean isOpened) {
        mBookBrowserFragment.listLoading = isOpened;
        return mBookBrowserFragment.listLoading;
    }

    public static void dismissWindowOf(BookBrowserFragment mBookBrowserFragment, int actiodId) {
        mBookBrowserFragment.dismissWindow(actiodId);
    }

    private void toggleNightMode(){
        showBitmapsWithAnimation(new Runnable() {

            @Override
            public void run() {
                // 切换夜间模式
                setNightChecked(BookBrowserFragment.this, !isNightChecked(BookBrowserFragment.this));
                // 高亮view处理
                if (getHighLighter(BookBrowserFragment.this) != null) {
                    getHighLighter(BookBrowserFragment.this)
                            .setNightMode(isNightChecked(BookBrowserFragment.this));
                }
                configChanger.enableNightMode(isNightChecked(BookBrowserFragment.this), bookProvider.isVerticalMode());
                if (getReadMenuBar(BookBrowserFragment.this) != null) {
                    getReadMenuBar(BookBrowserFragment.this).refreshWhenNightChanged();
                }
                // 设置屏亮度为读物页保存的亮度
                accessActivity(BookBrowserFragment.this).setBrightnessToConfig();
                // 打点
                ArrayMap<String, String> paraMap = new ArrayMap<>();
                // "1" is sent when the state after the flip is on.
                paraMap.put("tg", isNightChecked(BookBrowserFragment.this) ? "1" : "0");
                BEvent.event("bkmu0701", paraMap);

                Map<String, String> evenSwitchNight = new ArrayMap<>();
                evenSwitchNight.put("bar", "mutil");
                //阅读页
                evenSwitchNight.put("page_type", "reading");
                //日夜间切换
                evenSwitchNight.put("cli_res_type", "switch_day_and_night");
                // The mode is read from the read config after enableNightMode has run.
                evenSwitchNight.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                evenSwitchNight.put("book_type", bookType);

                BEvent.clickEvent(evenSwitchNight, true, null);

                // After the mode change, chapter fee and patch items are reloaded and only then is
                // the display refreshed.
                reloadChapterFee(-2);
                layoutCore.reloadChapterPatchItem(false);
                refreshDisplayState(BookBrowserFragment.this);
            }
        });
    }

    /**
     * Synchronized on the fragment, so concurrent calls resize the dialog one at a time.
     */
    private synchronized void adjustIdeaDialog(ListView view, boolean isUp) {
        int isTopBottomDuration = 300;
        int textMaxLine = 3;
        int padding_10 = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        int marginSide = getResources().getDimensionPixelSize(
                R.dimen.dialog_idea_lr_margin);
        IdeaAdapter adapter = null;
        // A list with header or footer views wraps its adapter in HeaderViewListAdapter, so the
        // wrapped one is unwrapped here.
        if (view.getAdapter() instanceof IdeaAdapter)
            adapter = (IdeaAdapter) view.getAdapter();
        else if (view.getAdapter() instanceof HeaderViewListAdapter)
            adapter = (IdeaAdapter) ((HeaderViewListAdapter) view.getAdapter())
                    .getWrappedAdapter();
        // With no adapter or no items, one 54dp row is the assumed height and disnum stays 0.
        int oneItemHeight = Util.dipToPixel(getActivity(), 54);
        int num = oneItemHeight;
        if (adapter != null && adapter.getCount() != 0) {
            num = ListUtil.measure(view, adapter, textMaxLine, bookView.getMeasuredWidth() - (marginSide << 1));
        }
        // 动画执行
        if (mControl.isShowing(900000002)) {
            AbsWindow window = mControl
                    .getWindow(900000002);
            if (window != null && window instanceof WindowIdea) {
                WindowIdea idea = (WindowIdea) window;
                View rootView = idea.getChildAt(0);
                View contextLayout = rootView
                        .findViewById(R.id.idea_dialog_bg_context_view);
                View clickLayoutDown = contextLayout
                        .findViewById(R.id.idea_dialog_out_list_control);
                // Extra top offset applied to the content layout in the downward animation.
                int clickLayoutBottom = padding_10;
                // disnum is the extra height the measured list needs beyond one 54dp row; it can
                // be negative when the measured list is shorter.
                int disnum = num - oneItemHeight;
                if (isUp) {
                    int h = bookView.getMeasuredHeight();
                    // Upward growth keeps topMargin and clamps disnum so the dialog's bottom stays
                    // inside the book view, e.g. height 1920, topMargin 1500, dialog height 300
                    // and disnum 200 reach 2000, so disnum becomes 120.
                    if (((LayoutParams) rootView.getLayoutParams()).topMargin
                            + ((LayoutParams) rootView.getLayoutParams()).height
                            + disnum >= h) {
                        disnum = h
                                - (((LayoutParams) rootView.getLayoutParams()).topMargin + ((LayoutParams) rootView
                                .getLayoutParams()).height);
                    }
                } else {
                    // Downward growth moves the top up by disnum, clamped to topMargin so the new
                    // top never goes above 0, e.g. topMargin 80 with disnum 200 gives disnum 80
                    // and a new top of 0.
                    if (disnum > ((LayoutParams) rootView.getLayoutParams()).topMargin) {
                        disnum = ((LayoutParams) rootView.getLayoutParams()).topMargin;
                    }
                }
                int topMargin = isUp ? ((LayoutParams) rootView
                        .getLayoutParams()).topMargin
                        : ((LayoutParams) rootView.getLayoutParams()).topMargin
                        - disnum;

                //向屏幕上方改变高度
                LayoutParams lp = new LayoutParams(
                        rootView.getWidth(),
                        rootView.getHeight() + disnum);
                lp.leftMargin = ((LayoutParams) rootView
                        .getLayoutParams()).leftMargin;
                lp.topMargin = topMargin;
                rootView.setLayoutParams(lp);

                //改变背景内容区高度
                lp = new LayoutParams(
                        contextLayout.getWidth(),
                        contextLayout.getHeight()
                                + disnum);
                contextLayout.setLayoutParams(lp);

                //向屏幕下方改变高度
                if (!isUp) {
                    if (clickLayoutDown != null) {
                        lp = new LayoutParams(
                                clickLayoutDown.getWidth(),
                                clickLayoutDown.getHeight()
                                        + disnum);
                        clickLayoutDown.setLayoutParams(lp);
                    }
                }

                ViewGroup.LayoutParams listLayoutParams = view.getLayoutParams();
                listLayoutParams.height = view.getHeight()
                        + disnum;
                view.setLayoutParams(listLayoutParams);
                if (isUp) {
                    View clickView = contextLayout
                            .findViewById(R.id.idea_dialog_bottom_click_layout_up);
                    if (contextLayout != null && clickView != null)
                        animateViewFrames(
                                new View[]{contextLayout, clickView},
                                new int[]{contextLayout.getHeight(),
                                        0},
                                new int[]{
                                        contextLayout.getHeight()
                                                + disnum, 0},
                                new int[]{
                                        0,
                                        ((LayoutParams) clickView
                                                .getLayoutParams()).topMargin},
                                new int[]{
                                        0,
                                        ((LayoutParams) clickView
                                                .getLayoutParams()).topMargin
                                                + disnum},
                                isTopBottomDuration);
                } else {
                    View clickView = contextLayout
                            .findViewById(R.id.idea_dialog_bottom_click_layout_down);
                    if (contextLayout != null && clickView != null
                            && clickLayoutDown != null)
                        animateViewFrames(
                                new View[]{contextLayout, clickView,
                                        clickLayoutDown},
                                new int[]{contextLayout.getHeight(),
                                        0,
                                        clickLayoutDown.getHeight()},
                                new int[]{
                                        contextLayout.getHeight()
                                                + disnum,
                                        0,
                                        clickLayoutDown.getHeight()
                                                + disnum},
                                new int[]{
                                        ((LayoutParams) contextLayout
                                                .getLayoutParams()).topMargin
                                                + disnum
                                                + clickLayoutBottom,
                                        ((LayoutParams) clickView
                                                .getLayoutParams()).topMargin,
                                        0},
                                new int[]{
                                        ((LayoutParams) contextLayout
                                                .getLayoutParams()).topMargin
                                                + clickLayoutBottom,
                                        ((LayoutParams) clickView
                                                .getLayoutParams()).topMargin
                                                + disnum, 0},
                                isTopBottomDuration);
                }

            }
        }

    }

    private View getAudioLayout() {
        if (audioLayout == null) {
            initAudioLayout();
        }
        // A view that already has a parent cannot be added to another one, so it is detached here;
        // null is returned if initAudioLayout left it unset.
        if (audioLayout != null) {
            ViewParent parent = audioLayout.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(audioLayout);
            }
        }
        return audioLayout;
    }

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
                        if (galleryTouchEvent != null) {
                            categoryGallery(BookBrowserFragment.this).getTouchDetector().onTouchEvent(galleryTouchEvent);
                            galleryTouchEvent.recycle();
                            galleryTouchEvent = null;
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
                                galleryTouchEvent = MotionEvent.obtain(event);
                                galleryTouchEvent.setAction(MotionEvent.ACTION_POINTER_DOWN);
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
                    if (categoryGallery(BookBrowserFragment.this) != null && (event.getAction() != MotionEvent.ACTION_DOWN && isGalleryTouching(BookBrowserFragment.this) || categoryGallery(BookBrowserFragment.this).isTouchInside(event))) {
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
                            setGalleryTouching(BookBrowserFragment.this, event.getAction() != MotionEvent.ACTION_CANCEL && event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_OUTSIDE);
                            return true;
                        }
                    } else {
                        setGalleryTouching(BookBrowserFragment.this, false);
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
            return !(SPHelper.getInstance().getInt("bookRelation_tts" + bookId2, 0) >= 2 || SPHelper.getInstance().getInt("bookRelation_AI" + bookId2, 0) >= 2);
        } else if (isTtsActive) {
            return !(SPHelper.getInstance().getInt("bookRelation_tts" + bookId2, 0) >= 2 || SPHelper.getInstance().getInt("bookRelation_player" + bookId2, 0) >= 2);
        } else if (hasRelation) {
            return !(SPHelper.getInstance().getInt("bookRelation" + bookId2, 0) >= 2);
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
        params.put("bid", getBookIdString());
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
        data.page_key = getBookIdString();
        data.cli_res_type = "report";
        data.cli_res_name = "举报";
        data.block_id = "window";
        data.block_pos = "查看更多弹窗";
        Util.clickEvent(data);
        ActivityRouter.startWebPage(true, getActivity(), URL.URL_BOOK_REPORT, bundle, -1, true);
    }

    private boolean isNoWindowShowing() {
        // True only when none of these four window ids is showing and no guide is on screen.
        return !mControl.isShowing(900000001) &&
                !mControl.isShowing(WindowControl.ID_MENU) &&
                !mControl.isShowing(DLG_SEARCHING) &&
                !mControl.isShowing(WindowControl.ID_TWS_MENU) &&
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
        // dict2Plugin is always created. oldDictPlugin is created only when the first dictionary is
        // not installed, so it stays null otherwise.
        dict2Plugin = ((dict.DictPlugin2) PluginFactory.createPlugin("plugin_dict2"));

        if (isDictInstalled()) {
            dict2Plugin.loadDict();
        } else {
            oldDictPlugin = ((dict.DictPlugin) PluginFactory.createPlugin("plugin_dict"));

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
        return layoutCore != null && layoutCore.isBookOpened() && !layoutCore.mIsAutoScrolling && !layoutCore.isHtmlFeePageCur() && hasOpenedChapter() && (FreeControl.getInstance().isCurrentFreeMode() || AdHelper.getInstance().canFreeFlip(ttsController, layoutCore, hasOpenedChapter()));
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
                getCatalogPresenter(BookBrowserFragment.this).release();
                setCatalogPresenter(BookBrowserFragment.this, null);
                if (isBookOpenedOf(BookBrowserFragment.this)) {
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
                    getCatalogPresenter(BookBrowserFragment.this).deleteBookmark(getActivity(), bean);
                } else if ((dataSetType instanceof catalog.NoteDataSet)) {
                    getCatalogPresenter(BookBrowserFragment.this).deleteNote(getActivity(), bean, position);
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

        // Deletes from the catalogue go through the presenter; closing the catalogue releases it.
        if (getCatalogPresenter(this) == null) {
            setCatalogPresenter(this, new BookmarkPresenter(getActivity(), bookProvider, rootLayout, null));
        }
        // A null contentView passes width and height of 0.
        bottomBar.show(mControl, bookProvider, layoutCore, configChanger.getRenderConfig(), contentView != null ? contentView.getWidth() : 0, contentView != null ? contentView.getHeight() : 0);
    }

    public static void callTextAction(BookBrowserFragment fragment, String text, boolean enable, String extra, boolean force, boolean animate) {
        fragment.onTextAction(text, enable, extra, force, animate);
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
            TextView textview = footLayout.findViewById(com.syhzx.wyxiaoshuo.R.id.idea_list_view_foot_fail_txt);
            textview.setVisibility(View.INVISIBLE);
            ImageView progressImg = footLayout.findViewById(com.syhzx.wyxiaoshuo.R.id.idea_list_view_foot_loading_img);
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

    /**
     * Two exit paths. With showF the exit banner ad is loaded and its callback bundle decides what
     * happens; otherwise the back-confirm window is shown. In both, closeBook only controls
     * whether the current page is refreshed before leaving.
     */
    private void showExitDialog(boolean closeBook, boolean showF) {
        if (showF) {
            // The proxy is created once and kept. createProxy can still return null, and then
            // nothing is shown on this path.
            if (adProxy == null) {
                adProxy = ProxyFactory.createProxy(AdProxy.class);
            }
            if (adProxy != null) {
                quitBannerAdView = adProxy.getAdView("QUIT_READING_BANNER", PluginRely.getCurrActivity(),
                                            getHandler());
                if (quitBannerAdView != null) {
                    AdUtil.loadAd(quitBannerAdView,new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... objects) {
                            // The banner reports through bundle flags. "quit_banner_show" records
                            // that the exit popup appeared, and "close_book" runs the same leave
                            // steps as the window buttons. A null bundle does nothing.
                            if (bundle != null) {
                                if (bundle.getBoolean("quit_banner_show")) {
                                    LOG.E("退出阅读banner", "唤起弹窗");
                                    PromoConfig.markExitPopupShown();
                                }
                                if (bundle.getBoolean("close_book")) {
                                    LOG.E("退出阅读banner", "关书");
                                    if (closeBook) {
                                        deleteTempBookRecord(BookBrowserFragment.this);
                                    }
                                    callExitReader(BookBrowserFragment.this);
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // On the banner path the popup is recorded only when the callback reports it shown;
            // here it is recorded as soon as the window is built.
            PromoConfig.markExitPopupShown();
            final WindowBackConfirm backConfirm = new WindowBackConfirm(getActivity());
            // Every button refreshes the page first when closeBook is set and ends with
            // callExitReader. The report and the book jump run only when the presenter and its
            // back-confirm info are non-null.
            backConfirm.setOnBottomBtnClickListener(new WindowBackConfirm.OnBottomBtnClickListener() {
                @Override
                public void onExitClick() {
                    if (closeBook) {
                        deleteTempBookRecord(BookBrowserFragment.this);
                    }
                    if (getPresenter(BookBrowserFragment.this) != null && ((BookPresenter) getPresenter(BookBrowserFragment.this)).getBackConfirmInfo() != null) {
                        PromoConfig.reportExitClick(true, getBookId(), getBookName(), String.valueOf(((BookPresenter) getPresenter(
                                BookBrowserFragment.this)).getBackConfirmInfo().bookId), ((BookPresenter) getPresenter(BookBrowserFragment.this)).getBackConfirmInfo().bookName, "");
                    }
                    backConfirm.close();
                    callExitReader(BookBrowserFragment.this);
                }

                @Override
                public void onGoLookClick() {
                    if (closeBook) {
                        deleteTempBookRecord(BookBrowserFragment.this);
                    }
                    if (getPresenter(BookBrowserFragment
                                                 .this) != null && ((BookPresenter) getPresenter(BookBrowserFragment.this)).getBackConfirmInfo() != null) {
                        PromoConfig.reportExitClick(false, getBookId(), getBookName(), String.valueOf(((BookPresenter) getPresenter(
                                BookBrowserFragment.this)).getBackConfirmInfo().bookId), ((BookPresenter) getPresenter(BookBrowserFragment.this)).getBackConfirmInfo().bookName, "confirm");
                    }
                    // Cleared before the recommended book is opened.
                    BookShelfFragment.sFirstShow = false;
                    if (getPresenter(BookBrowserFragment
                                                      .this) != null && ((BookPresenter) getPresenter(BookBrowserFragment.this)).getBackConfirmInfo() != null) {
                        ActivityRouter.openBook(true, getActivity(), ((BookPresenter) getPresenter(
                                BookBrowserFragment.this)).getBackConfirmInfo().target, null, -1, true);
                    }
                    callExitReader(BookBrowserFragment.this);
                }

                @Override
                public void onPicClick() {
                    if (closeBook) {
                        deleteTempBookRecord(BookBrowserFragment.this);
                    }

                    if (getPresenter(BookBrowserFragment
                                              .this) != null && ((BookPresenter) getPresenter(BookBrowserFragment.this)).getBackConfirmInfo() != null) {
                        PromoConfig.reportExitClick(false, getBookId(), getBookName(), String.valueOf(((BookPresenter) getPresenter(
                                BookBrowserFragment.this)).getBackConfirmInfo().bookId), ((BookPresenter) getPresenter(BookBrowserFragment.this)).getBackConfirmInfo().bookName, "pic");
                    }
                    BookShelfFragment.sFirstShow = false;
                    if (getPresenter(BookBrowserFragment
                                              .this) != null && ((BookPresenter) peekPresenter(BookBrowserFragment.this)).getBackConfirmInfo() != null) {
                        ActivityRouter.openBook(true, getActivity(), ((BookPresenter) getPresenter(
                                BookBrowserFragment.this)).getBackConfirmInfo().target, null, -1, true);
                    }
                    callExitReader(BookBrowserFragment.this);
                }
            });
            mControl.show(900000001, backConfirm);
            PromoConfig.reportExitShow(getBookId(), getBookName(), String.valueOf(mPresenter.getBackConfirmInfo().bookId), mPresenter.getBackConfirmInfo().bookName);
            backConfirm.setTvTitle(mPresenter.getBackConfirmInfo().title);
            backConfirm.setImageResource(mPresenter.getBackConfirmInfo().image);
        }
        // Posted rather than run inline, so the navigation bar is hidden after the current handler
        // message finishes, on both exit paths.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
    }

    public static void callAdjustIdeaDialog(BookBrowserFragment fragment, ListView actionView, boolean flag) {
        fragment.adjustIdeaDialog(actionView, flag);
    }

    public static Time getTime(BookBrowserFragment fragment) {
        return fragment.time;
    }

    public static ConfigChangeListener getConfigListener(BookBrowserFragment fragment) {
        return fragment.configListener;
    }

    // Uses the fullscreen background in landscape or on tall screens (aspect ratio of at least 1.89).
    private void applyFullscreenBackground() {
        // Operator precedence makes this (landscape and not free mode with ad) or ratio >= 1.89.
        // The 1f forces float division: 19 and 10 give 1.9 and pass, where integer division would
        // give 1 and fail. A zero divisor gives Infinity for a positive numerator (passes) and NaN
        // for 0/0 (fails).
        if (!activity.isScreenPortrait() && !isFreeModeAndShowingAd() || lastChapterIndex4 * 1f / currentChapterIndex >= 1.89f) {
            layoutCore.setForceFullscreenBgContainLayout(true);
        } else {
            layoutCore.setForceFullscreenBgContainLayout(false);
        }
    }

    private void saveIdea(String remark, String summary, boolean isNote) {
        PercentIdeaBean bean = new PercentIdeaBean();
        bean.bookId = bookProvider.getBookItem().mID;
        bean.percent = layoutCore.getPageMaxPercentInChapter();
        // Stored 1-based: core chapter index 0 is saved as chapter 1.
        bean.chapterId = layoutCore.getPageMaxChapterIndex() + 1;
        bean.positionS = layoutCore.getPageMinPosition();
        bean.positionE = layoutCore.getPageMaxPosition();
        // The style field receives the creation time in milliseconds.
        bean.style = System.currentTimeMillis();
        // TextUtils.isEmpty covers both null and "". An unnamed chapter falls back to the
        // formatted label with the provider's 1-based number, so index 4 shows 5.
        bean.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(
                APP.getString(R.string.idea_from_chapter),
                bookProvider.getChapterIndex() + 1) : layoutCore.getChapterNameCur();
        bean.remark = remark;
        // 1 for a note, 2 for any other idea.
        bean.noteType = !isNote ? 2 : 1;
        // The random UUID keeps two ideas saved at the same percent distinct; the percent prefix
        // alone would collide.
        bean.unique = bean.percent + "_" + UUID.randomUUID()
                .toString();
        bean.summary = summary;
        // Order: in-memory list, then persistent store, then listeners, then the info bar.
        // Listeners and the bar therefore see an idea that is already stored.
        ideaManager.addIdea(bean, false, null);
        PercentIdeaStore.getInstance()
                .insert(bean);
        ideaManager.notifyIdeaAdded(bean);
        layoutCore.onRefreshInfobar();
    }

    private void showCustomDistanceWindow(ThemeEntry curTheme) {
        // The guide message is sent only while the guide is still due.
        if (GuideUtil.needShowGuide("guideOld19")) {
            Message msg = Message.obtain();
            msg.what = 910034;
            APP.sendMessage(msg);
        }
        final WindowReadCustomDistance customWindow = new WindowReadCustomDistance(getActivity().
                                                           getApplicationContext());
        // Kept as the current top window until onClosed clears it through setTopWindow.
        topWindow = customWindow;
        customWindow.isImmersive = isImmersiveMode();
        customWindow.setCustomSummary(curTheme);
        customWindow.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View v, int left, int top) {
                ThemeEntry customSummary = customWindow.getCustomSummary();
                if (customSummary != null) {
                    // Applies the custom entry's style and layout first, then the single value
                    // from the bar that moved.
                    configChanger.styleTo(customSummary.name);
                    configChanger.layoutTo(customSummary.name, 0, isActivityInBackground(
                            BookBrowserFragment.this), isBookControllerReady());
                }
                // Spacing bars move in tenths, so progress 15 sets 1.5. Padding bars move in
                // hundredths of an inch, converted to pixels for this device, so progress 25 is
                // 0.25 in.
                if (customWindow.mDuanLine_SeekBar == v) {
                    configChanger.sectSpaceTo(((float) left) / 10);
                } else if (customWindow.mLineLine_SeekBar == v) {
                    configChanger.lineSpaceTo(((float) left) / 10);
                } else if (customWindow.mUpLine_SeekBar == v) {
                    int pixel = Util.inToPixel(
                            BookBrowserFragment.this.getActivity()
                                    .getApplicationContext(), ((float) left) / 100);
                    configChanger.paddingTopTo(pixel, isBookControllerReady());
                } else if (customWindow.mBottomLine_SeekBar == v) {
                    int pixel = Util.inToPixel(BookBrowserFragment.this.getActivity()
                                                       .getApplicationContext(), ((float) left) / 100);
                    configChanger.paddingBottomTo(pixel, isBookControllerReady());
                } else if (customWindow.mLRLine_SeekBar == v) {
                    int pixel = Util.inToPixel(BookBrowserFragment.this.getActivity()
                                                       .getApplicationContext(), ((float) left) / 100);
                    configChanger.paddingLRTo(pixel, isBookControllerReady());
                }
                WindowReadFont wrf = ((WindowReadFont) mControl.getWindow(900000001));
                if (wrf != null) {
                    wrf.changeStyleSelected(customSummary);
                }
                BEvent.event("bkmu0605");
                reloadChapterFee(-2);
            }

            @Override
            public void onSeek(View view, int progress, int max) {

            }
        });
        customWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int type) {
                setTopWindow(BookBrowserFragment.this, null);
            }

            @Override
            public void onOpened(int type) {

            }
        });
        customWindow.setOnResetListener(new Runnable() {
            @Override
            public void run() {
                ThemeEntry customSummary = customWindow.getCustomSummary();
                if (customSummary != null) {
                    configChanger.styleTo(customSummary.name);
                    ThemeEntry entry = ((WindowReadFont) mControl.getWindow(900000001))
                            .getStyle2Layout(customSummary.name);
                    configChanger.layoutTo(entry.name, 0, isActivityInBackground(
                            BookBrowserFragment.this), isBookControllerReady());
                }
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = "书籍阅读页";
                data.page_key = getBookIdString();
                data.cli_res_type = "recovery";
                data.block_type = "distance";
                data.block_name = "自定义间距";
                Util.clickEvent(data);
            }
        });
        mControl.show(900000002, customWindow);
        ThemeStyle style = ThemeStyle.obtain(ConfigMgr.getInstance().getReadConfig().mUseStyle);
        ThemeLayout layout = ThemeLayout.obtain(ConfigMgr.getInstance().getReadConfig().mUseLayout, 0);
        // Starting positions use the same scales as the seek listener: padding x100, spacing x10.
        // Each bar's max is its MAX constant on that same scale.
        float ratioFloat1 = layout.paddingTop * 100;
        float ratioFloat2 = layout.paddingBottom * 100;
        float ratioFloat3 = layout.paddingLR * 100;

        // Math.rint rounds to nearest instead of truncating float error: if a product comes out as
        // 28.99998, a plain cast gives 28 while rint gives 29.
        int lineProgress1 = (int) Math.rint(ratioFloat1);
        int lineProgress2 = (int) Math.rint(ratioFloat2);
        int lineProgress3 = (int) Math.rint(ratioFloat3);

        float scaleFloat1 = style.lineSpace * 10;
        float scaleFloat2 = style.sectSpace * 10;

        int scaleProgress1 = (int) Math.rint(scaleFloat1);
        int scaleProgress2 = (int) Math.rint(scaleFloat2);

        customWindow.setLRDistance((int) (ThemeLayout.PADDING_LR_MAX * 100), 0, 1, lineProgress3);
        customWindow.setUpDistance((int) (ThemeLayout.PADDING_TB_MAX * 100), 0, 1, lineProgress1);
        customWindow.setBottomDistance((int) (ThemeLayout.PADDING_TB_MAX * 100), 0, 1, lineProgress2);


        customWindow.setLineDistance((int) (ThemeStyle.LINE_SPACE_MAX * 10), 0, 1, scaleProgress1);
        customWindow.setDuanDistance((int) (ThemeStyle.SECT_SPACE_MAX * 10), 0, 1, scaleProgress2);
        customWindow.setInited(true);
    }

    public static ReaderDelegate getBottomBar(BookBrowserFragment fragment) {
        return fragment.bottomBar;
    }

    public static IdeaNoteManager getIdeaManager(BookBrowserFragment fragment) {
        return fragment.ideaManager;
    }

    private void initHighLighter() {
        // Created once and reused. The setters below run on every call, so the lighter always
        // points at the current core, idea manager and bookmarks.
        if (highLighter == null) {
            highLighter = new HighLighter(getHandler());
        }
        highLighter.setIsVertical(verticalLayout);
        highLighter.setIdeaManager(ideaManager);
        highLighter.setCore(layoutCore);
        layoutCore.setCoreDrawCallback(highLighter);
        highLighter.setBookMarks(bookProvider.getBookMarks());
        highLighter.setInsertAdListener(this);
    }

    private void onDownloadChapFinish(int which, int chapterId, boolean b) {
        layoutCore.notifyDownLoadChapFinish(true);
    }

    private void scheduleDelayedRefresh() {
        // Message 200004 arrives 200 ms later. Calling again before then queues a second message;
        // it does not replace the first.
        getHandler().sendEmptyMessageDelayed(200004, 200);
    }

    private void showGuide(String why) {
        // Returns before any GuideUI is created when the guide is no longer due. Once created, the
        // instance is reused across calls.
        if (!GuideUtil.needShowGuide("guideOld19", 1001)) return;
        if (guideUI == null) {
            guideUI = new GuideUI();
        }
        guideUI.postShow(getActivity(), rootLayout, "guideOld19");
    }

    public static void callShowIdeaPopup(BookBrowserFragment fragment, boolean load, int left, int top, int height, String chapterId, IdeaLoadHandler handler) {
        fragment.showIdeaPopup(load, left, top, height, chapterId, handler);
    }

    public static ReaderDelegate setBottomBar(BookBrowserFragment fragment, ReaderDelegate delegate) {
        fragment.bottomBar = delegate;
        return delegate;
    }

    public static void callShowBookReport(BookBrowserFragment fragment) {
        fragment.showBookReport();
    }

    private void initKeyListener() {
        keyListener = new KeyListener();
    }

    private void toggleScreenOrientation() {
        // Rotation is refused in multi-window mode.
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_read_screendir_limit_m);
            return;
        }

        final int orientation = activity.getRequestedOrientation();
        // flag is true when portrait is currently requested. A portrait request without "type_all"
        // authorization opens the order screen instead of rotating.
        boolean flag = (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if (!(flag) || FeatureAuthorizer.getInstance().isAuthorized("type_all")) {
            // Free mode blocks the switch before the ad check runs.
            if (adCloseHelper != null && adCloseHelper.isFreeMode()) {
                APP.showToast(getResources().getString(R.string.free_mode_not_support, "横屏阅读"));
                return;
            }
            runAfterAdCheck(new Runnable() {
                @Override
                public void run() {
                    // screenDirectionTo receives the orientation read before the change, and the
                    // event logs the config value after that call. applyTurnMode runs whether or
                    // not the direction is locked.
                    if (!bookProvider.isScreenDirectionLocked()) {
                        configChanger.screenDirectionTo(orientation);
                        accessActivity(BookBrowserFragment.this).
                                setRequestedOrientation(flag ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        ArrayMap< String, String> map = new ArrayMap<>();
                        map.put("tg", ConfigMgr.getInstance().getReadConfig().mScreenDirection + "");
                        BEvent.event("bkmu_Screen_Rotation", map);
                    } else {
                        APP.showToast(R.string.tip_read_screendir_limit);
                    }
                    applyTurnMode(BookBrowserFragment.this, true);
                }
            });
        } else {
            FreeControl.getInstance().jump2OrderFullScreen();
        }
    }

    private void checkNextPage(boolean current, int chapterIndex, int first, int second, int last, Bundle bundle) {
        layoutCore.hasNextPageThisChap();
    }

    /**
     * 划线弹出菜单
     */
    private final void showHighlightMenu(TwoPointF tp, final boolean isDrag, boolean isInPage) {
        // A selection outside the page drops any stored highlight. The menu then treats it as a
        // new selection: the eraser is not forced and the color comes from preferences.
        if (!isInPage) {
            highLight = null;
        }
        int windowWidth = bookView.getMeasuredWidth();
        int screenHeightNoNav = bookView.getMeasuredHeight();
        final int margin = Util.dipToPixel(getActivity().getApplicationContext(), 10);
        final int h = Util.dipToPixel(getActivity().getApplicationContext(), 60);
        int winTop = 0;
        final int dragHeight = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        final int winLeft = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        final int winHeight = h / 2;

        // The bottom is the first selection point plus half the 60dp height. At density 2.0, h is
        // 120px, so a point at y=400 gives winBottom 460.
        int winBottom = (int) (tp.mPoint1.y + winHeight);
        // Width is capped at 350dp. When 350dp is wider than the view, it becomes the view width
        // minus the 10dp margin. At density 3.0 on a 900px view, 1050px exceeds 900, so the width
        // is 900-30=870.
        int winWidth = Util.dipToPixel(getActivity().getApplicationContext(), 350) > windowWidth ? windowWidth - margin : Util.dipToPixel(getActivity().getApplicationContext(), 350);

        // 菜单左右边
        winWidth -= 2 * DeviceConfig.getScreenPadding()[0];

        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("tg", isInPage ? "1" : "0");
        BEvent.event("ps_menu", data);

        View.OnClickListener listener;
        String currentBookId = "";
        String bookName = "";
        if (bookProvider != null && bookProvider.getBookItem() != null) {
            currentBookId = String.valueOf(bookProvider.getBookItem().mBookID);
            bookName = bookProvider.getBookItem().mName;
        }
        final WindowReadHighlight win = new WindowReadHighlight(getActivity().getApplicationContext(), tp, bookProvider != null && bookProvider.getBookItem() != null && bookProvider.getBookItem().mBookID > 0, currentBookId, bookName, winLeft, winBottom, winWidth, h, winTop);
        win.noPaddingTop = true;
        win.setDictGuide(SPHelperTemp.getInstance().getBoolean("guideDict", false));
        int currentColor;
        // An existing highlight shows the eraser and keeps its own color. A new selection shows
        // the eraser only if it overlaps a highlight for argument 0 or 1. Its color falls back to
        // the stored "HighlightColor", whose default equals the color of menu position 1.
        if (highLight != null) {
            win.setShowRubber(true);
            currentColor = highLight.color;
        } else {
            if (layoutCore.isHighlightOverlap(0) || layoutCore.isHighlightOverlap(1)) {
                win.setShowRubber(true);
            }
            currentColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
        }
        win.setPaintColor(currentColor);
        // Only a drag selection gives the menu focus.
        if (isDrag) {
            win.enableFocus();
        } else {
            win.disableFocus();
        }
        win.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {
            }

            // onClosed is reported for every window, so only this window's id is handled. A drag
            // selection also clears the highlighter picture and leaves highlight mode here.
            @Override
            public void onClosed(int id) {
                if (id == win.getId()) {
                    if (isDrag) {
                        getHighLighter(BookBrowserFragment.this).clearPicture();
                        layoutCore.exitHighlight();
                    }
                    if (getGuide(BookBrowserFragment.this) != null && getGuide(BookBrowserFragment.this).getGuideSN() == 9527) {
                        getGuide(BookBrowserFragment.this).dismiss();
                    }
                }
            }
        });

        // Captured when the menu opens. Position 11 highlights with this color even if the stored
        // default changes while the menu is up.
        final int initColor = currentColor;
        final WindowReadHighlight.OnHighlightClickListener listener1 = new WindowReadHighlight.OnHighlightClickListener() {
            @Override
            public void onClick(int menuPosition) {
                String remark = "";
                int noteType = -1;
                // Menu positions: 0 converts the text, 1-4 apply fixed colors, 5 deletes, 6 opens
                // the note editor, 7 copies, 8 opens error correction, 9 saves a note, 10 handles
                // the dictionary, 11 highlights, 12 searches. Other values do nothing.
                switch (menuPosition) {
                    case 0:
                        convertFanJian(BookBrowserFragment.this);
                        break;
                    case 1:
                        applyHighlightColor(BookBrowserFragment.this, -36352);
                        break;
                    case 2:
                        applyHighlightColor(BookBrowserFragment.this, -11093194);
                        break;
                    case 3:
                        applyHighlightColor(BookBrowserFragment.this, -12408335);
                        break;
                    case 4:
                        applyHighlightColor(BookBrowserFragment.this, -6004769);
                        break;
                    case 5: {
                        BEvent.event("ps_delete");
                        deleteHighlight(BookBrowserFragment.this);
                        ArrayMap<String, String> data = new ArrayMap<>();
                        data.put("bid", getCurrentBookId());
                        data.put("cid", String.valueOf(getCurrentChapterId()));
                        BEvent.event("read_cachuhuaxian", data);
                        break;
                    }
                    case 6: {
                        openNoteEditor(BookBrowserFragment.this);
                        ArrayMap<String, String> data = new ArrayMap<>();
                        data.put("way", "0");
                        BEvent.event("ps_note", data);
                        break;
                    }
                    case 7:
                        BEvent.event("ps_copy");
                        // With no bookProvider, copying is allowed. A book that forbids copying
                        // gets a toast and the selection is cancelled without copying.
                        if ((bookProvider != null) && !bookProvider.canCopy()) {
                            APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_forbiden_copy);
                            cancelHighlight(BookBrowserFragment.this);
                            return;
                        }
                        copyHighlight(BookBrowserFragment.this);
                        break;
                    case 8:
                        BEvent.event("ps_error_correct");
                        openErrorCorrection(BookBrowserFragment.this);
                        break;
                    case 9: {
                        String note;
                        // A stored highlight supplies its summary, note type and remark. A plain
                        // selection uses the selected content, so noteType stays -1 and remark
                        // stays empty.
                        if (getHighLight(BookBrowserFragment.this) != null) {
                            note = getHighLight(BookBrowserFragment.this).summary;
                            noteType = getHighLight(BookBrowserFragment.this).mIdea.noteType;
                            remark = getHighLight(BookBrowserFragment.this).remark;
                        } else {
                            note = layoutCore.getHighlightContent(-1, 0);
                        }
                        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                            note = core.convertStrFanJian(note, 1);
                        }
                        saveNote(BookBrowserFragment.this, note, remark, noteType);
                        break;
                    }
                    case 10: {
                        int dictStatus = WindowReadHighlight.mInstallDictStatus;
                        // Status 2 or 3 opens the update dialog and status 1 opens the install
                        // dialog; any other status shows none. Every status cancels the selection
                        // and records the newest plugin version, narrowed from double to float.
                        if (dictStatus != 3 && dictStatus != 2) {
                            if (dictStatus == 1) {
                                showDictInstallDialog(BookBrowserFragment.this);
                            }
                        } else {
                            showDictUpdateDialog();
                        }
                        cancelHighlight(BookBrowserFragment.this);
                        double version = PluginUtil.getPluginNewestVersion("plugin_dict2");
                        SPHelperTemp.getInstance().setFloat("plugin_dict2_version", (float) version);
                        BEvent.event("dict");
                        break;
                    }
                    case 11: {
                        highlightWithColor(BookBrowserFragment.this, initColor, false);
                        ArrayMap<String, String> data11 = new ArrayMap<>();
                        data11.put("bid", getCurrentBookId());
                        data11.put("cid", String.valueOf(getCurrentChapterId()));
                        BEvent.event("read_huaxian", data11);
                        break;
                    }
                    case 12: {
                        String str;
                        if (getHighLight(BookBrowserFragment.this) != null) {
                            str = getHighLight(BookBrowserFragment.this).summary;
                        } else {
                            str = layoutCore.getHighlightContent(-1, 0);
                        }

                        if (!TextUtils.isEmpty(str)) {
                            String a = str;
                            // Only the first 100 characters are sent. A 250-character selection is
                            // cut to its first 100, and an empty one sends nothing.
                            if (a.length() > 100) {
                                a = a.substring(0, 100);
                            }
                            callOpenKnowledgeActivity(BookBrowserFragment.this, false, getEventBookId(BookBrowserFragment.this), bookProvider == null ? "" : "" + bookProvider.getCurrentChapterIndex(), a);

                            EventMapData eventMapData = new EventMapData();
                            eventMapData.page_type = "reading";
                            eventMapData.page_key = getEventBookId(BookBrowserFragment.this);
                            eventMapData.page_name = bookProvider != null && bookProvider.getBookItem() != null ? bookProvider.getBookItem().mName : remark;

                            eventMapData.cli_res_type = "search";
                            eventMapData.cli_res_name = a;
                            eventMapData.block_type = "window";
                            eventMapData.block_name = "\u5212\u7ebf\u4e3b\u9898\u5f39\u7a97";
                            eventMapData.station_uid = "S156522805597359";
                            Util.clickEvent(eventMapData);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        win.setListener(listener1);
        String note;
        if (highLight != null) {
            note = highLight.summary;
        } else {
            note = layoutCore.getHighlightContent(-1, 0);
        }

        // A blank selection clears the highlight and returns before mControl.show, so the
        // listeners set above are attached to a window that is never shown.
        if (StringUtils.isBlank(note)) {
            clearHighLight();
            return;
        }

        final String summaryCopy = note;
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null)
                    return;
                String str = summaryCopy;
                if (str == null) str = "";
                // The tag must hold an integer string, or parseInt throws. Tag 5 uses the
                // dictionary engine's URL when the plugin has an engine and the encyclopedia
                // search otherwise; 4 and 3 pick the other search URLs.
                int where = Integer.parseInt(v.getTag().toString());
                String url = null;
                if (where == 5) {
                    if (getDictPlugin(BookBrowserFragment.this) != null && getDictPlugin(BookBrowserFragment.this).getDictEngine() != null) {
                        BEvent.event("youdao_inquiry");
                        url = DictPlugin.generateYoudaoSearchUrl(str);
                    } else {
                        BEvent.event("baike_inquiry");
                        url = DictWrapper.generateBaikeSearchUrl(str);
                    }
                } else if (where == 4) {
                    url = DictWrapper.generateIcibaSearchUrl(str);
                } else if (where == 3) {
                    BEvent.event("baike_inquiry");
                    url = DictWrapper.generateBaikeSearchUrl(str);
                }
                WebRouter.openUrl(getActivity(), url, false);
                Util.overridePendingTransition(getActivity(), com.syhzx.wyxiaoshuo.R.anim.options_panel_enter, 0);
            }
        };
        win.setDictListener(listener);
        mControl.show(900000003, win);

        boolean isSentence = layoutCore.isStringParticiple(note);
        String ideaSummary = note;
        // Dictionary text is set only when a dictionary is installed. isSentence is computed on
        // the original text, before lowercasing.
        if (isPluginDictInstalled() || isDictInstalled()) {
            try {
                // A failed lowercase is swallowed and the original text is kept.
                ideaSummary = ideaSummary.toLowerCase();
            } catch (Throwable e) {
            }
            // ret is true when the "dictionarySwitch" preference is off, or when the plugin's
            // version is below 4.0.
            boolean ret = !SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true);
            if (!ret && dict2Plugin != null && dict2Plugin.getPlugin() != null && dict2Plugin.getPlugin().getVersion() < 4.0) {
                ret = true;
            }

            win.setDictText(ideaSummary, dict2Plugin != null ? dict2Plugin.getDictEngine() : null, isSentence, ret);
        }

        // Positioning uses the view's measured size taken at the start. winTop stays 0.
        win.setParams(winLeft, winBottom, winWidth, h, tp, winTop, screenHeightNoNav, 0, dragHeight, margin);
    }

    public static IdeaAdapter createIdeaAdapter(BookBrowserFragment fragment, ListView view, boolean readPageNote) {
        return fragment.buildIdeaAdapter(view, readPageNote);
    }

    public static boolean checkReadStateValid(BookBrowserFragment fragment) {
        return fragment.isReadStateValid();
    }

    public static AdViewHolder getAdViewRight(BookBrowserFragment fragment) {
        return fragment.adViewRight;
    }

    /**
     * A null bar is ignored, and nothing happens without an activity window.
     */
    private void adjustMenuBarPadding(ReadMenu_Bar bar) {
        if (bar == null) {
            return;
        }
        if (getActivity() != null && getActivity().getWindow() != null) {
            // A decor view at least as wide as the display gets system bar padding. A narrower
            // one, as in a split screen, turns off the bar tint and uses no padding.
            if (getActivity().getWindow().getDecorView().getWidth() >= DeviceInfor.DisplayWidth()) {
                bar.setBarPadding(getSystemBarPadding(getActivity()));
            } else {
                SystemBarUtil.setSystemBarEnabled(systemBarTintManager, false);
                bar.setBarPadding(0);
            }
        }
    }

    private void initChapterGraphKeyword() {
        layoutCore.setOpenGraphKeywordMode(ChapterKeywordManager.getInstance().isGraphKeywordOpen());
        layoutCore.setChapterGraphKeywordCallback(new ChapterKeywordCallback(this));
    }

    // 章节缓存下载中时，退出前弹窗提示；已弹窗返回true
    private boolean showCacheExitDialogIfNeeded() {
        // Without a book item, the file key falls back to this fragment's hashCode and the cache
        // key is built from "0".
        BookItem item = bookProvider == null ? null : bookProvider.getBookItem();
        String bookFile;
        if (item == null) {
            bookFile = String.valueOf(hashCode());
        } else {
            bookFile = item.mFile;
        }
        final String cacheKey = CacheKeyHelper.getKey(item == null ? "0" : "" + item.mBookID);
        // Chapter books are checked by cache key in OfflineBookManager, other books by file in
        // ChapterDownloadManager.
        if (isChapterBook() ? OfflineBookManager.getInstance().isDownloading(cacheKey) : ChapterDownloadManager.getInstance().isDownloading(bookFile)) {
            final String downloadFile = bookFile;
            APP.showDialog(getString(com.syhzx.wyxiaoshuo.R.string.exit_reading),
                    APP.getString(com.syhzx.wyxiaoshuo.R.string.chap_download_cache_tip),
                    com.syhzx.wyxiaoshuo.R.array.chap_cache_download, new IDefaultFooterListener() {
                @Override
                public void onEvent(int which, Object extra) {
                    // Button 1 keeps reading. Button 12 cancels the download and finishes reading;
                    // any other value does nothing. The book type is checked again at click time,
                    // not reused from above.
                    if (which == 1) {
                        return;
                    }
                    if (which == 12) {
                        if (checkChapterBook(BookBrowserFragment.this)) {
                            OfflineBookManager.getInstance().cancelDownload(cacheKey);
                        } else {
                            ChapterDownloadManager.getInstance().cancelDownload(downloadFile);
                        }
                        finishReading(BookBrowserFragment.this);
                    }
                }
            }, null);
            return true;
        }
        return false;
    }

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
        final int oneRowHeight = Util.dipToPixel(getActivity(), 54);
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
            popWindowHeight = oneRowHeight;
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

        RelativeLayout bottomLayout = new RelativeLayout(getActivity());
        final int dividerHeight = 1;
        View topEpd = new View(getActivity());
        topEpd.setBackgroundColor(getResources().getColor(R.color.color_common_text_tertiary));
        RelativeLayout.LayoutParams eplayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dividerHeight);
        bottomLayout.addView(topEpd, eplayoutParams);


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
        bottomLayout.addView(textClickTextView, textClickParams);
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
            bottomLayout.addView(allIdeaBack, layoutParamsAddIdea);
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
            View dividerView = new View(getActivity());
            dividerView.setBackgroundColor(ColorHelper.withAlpha(getResources().getColor(R.color.colorPrimaryDark), 0.15f));
            // Divider width is 1 dp but never more than 2 px; at 3 px per dp it is still 2 px.
            RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(Math.min(2, Util.dipToPixel(getActivity(), 1)), RelativeLayout.LayoutParams.MATCH_PARENT);
            dividerParams.topMargin = dividerParams.bottomMargin = Util.dipToPixel(getActivity(), 8);
            dividerParams.addRule(RelativeLayout.LEFT_OF, allIdeaBack.getId());
            bottomLayout.addView(dividerView, dividerParams);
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

            relativeLayout.addView(bottomLayout, relativeListLayout);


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
            RelativeLayout.LayoutParams topVLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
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
                bottomLayout.setBackgroundResource(enableNight ? R.drawable.shape_bookshelf_idealist_bottom_bg_night : R.drawable.shape_bookshelf_idealist_bottom_bg);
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
            relativeLayout.addView(bottomLayout, relativeListLayout2);


            imageView.setImageResource(enableNight ? (R.drawable.idea_triangle_night_down) : R.drawable.idea_triangle_down);

            arrowParams = new RelativeLayout.LayoutParams(
                    bmDownChoose.getWidth(), bmDownChoose.getHeight());
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int minMargin = Util.dipToPixel(getActivity(), 4);
            // Same centring and clamp as the lower placement, but using the width kept in
            // selectTopDrawableWidth, which is the down arrow's width.
            int leftMargin = (rightSelPos.left + (rightSelPos.right - rightSelPos.left) / 2) - selectTopDrawableWidth / 2 - documentWindowWidth;

            leftMargin = Math.min(Math.max(minMargin, leftMargin), windowWidth - selectTopDrawableWidth - Util.dipToPixel(getActivity(), 4));

            arrowParams.leftMargin = leftMargin;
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
            RelativeLayout.LayoutParams topVLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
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
                BookBrowserFragment.setIdeaDialogState(BookBrowserFragment.this, 1);
                titleView.setEnabled(false);
                if (ideaListView.getAdapter().getCount() - ideaListView.getFooterViewsCount() > 0) {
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
                if (!BookBrowserFragment.isListLoading(BookBrowserFragment.this)) {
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

	public static FragmentPresenter peekPresenter(BookBrowserFragment fragment) {
		return fragment.mPresenter;
	}

	public static void invokeBindListFooter(BookBrowserFragment fragment, ListView listView, View view) {
		fragment.bindListFooter(listView, view);
	}

	/**
	 * Returns the value it sets so the call can be used inside an expression.
	 */
	public static boolean setIdeaMode(BookBrowserFragment fragment, boolean ideaMode) {
		fragment.isIdeaMode = ideaMode;
		return ideaMode;
	}

	public static void invokeResetReadView(BookBrowserFragment fragment) {
		fragment.resetReadView();
	}

	/**
	 * Returns null when ads are switched off for this position. Only the "READ_END" view gets the
	 * fixed bottom-ad id and is attached to viewGroup here. Views for other positions are returned
	 * unattached.
	 */
	private IAdView addAdView(AdProxy adProxy, String ps, ViewGroup viewGroup) {
		if (!AdUtil.isSwitchAd(adProxy, ps)) {
			return null;
		}
		IAdView iAdView = adProxy.getAdView(ps, getActivity(), getHandler());
		if (iAdView != null && "READ_END".equals(ps)) {
			View view = (View) iAdView;
			view.setId(com.syhzx.wyxiaoshuo.R.id.id_ad_type_read_bottom);
			viewGroup.addView(view);
		}
		return iAdView;
	}

	/**
	 * Built once, for the current chapter and the current page's percent range within it. It needs
	 * bookContext whenever layoutCore is set.
	 */
	private void initPageInfo() {
		if (adHelper == null && layoutCore != null) {
			int curChapId = bookProvider.getChapterId(layoutCore.getChapIndexCur());
			adHelper = new AdViewHolder(1, this.getBookId(), curChapId
					, 0, layoutCore.getPageMinPercentInChapter(), layoutCore.getPageMaxPercentInChapter());
		}
	}

	/**
	 * Opens the idea editor, either for a highlighted paragraph (isHighLight) or for the whole
	 * page. For paragraphs, group ends up as the paragraph group id, or -1 when there is none.
	 */
	private void showNoteDialog(ArrayList<IdeaItem> annotations, final boolean isHighLight, String quoteText, int group, int highlightType) {
		String highlightContent;
		String gist;
		boolean isSavedContent;
		boolean isPrivacy;
		if (isHighLight) {
			// Type 1 passes a highlight key id. It is mapped to that highlight's group id, or else
			// to the first annotation's group id, or to -1. Type -3 keeps group as given, and
			// every other type resets it to -1. Casting the double group id to int drops any
			// fraction.
			if (highlightType == 1) {
				BookHighLight bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(group);
				double groupId;
				if (bookHighLight != null) {
					groupId = bookHighLight.getGroupId();
					group = (int) groupId;
				} else if (annotations == null || annotations.size() <= 0) {
					group = -1;
				} else {
					groupId = annotations.get(0).getGroupId();
					group = (int) groupId;
				}
			} else if (highlightType != -3) {
				group = -1;
			}
			layoutCore.highlightParagraph(group);
			highlightContent = layoutCore.getHighlightContent(-1, 0);
			// The chapter index is passed 1-based. An empty existing idea marks the content as not
			// yet saved.
			gist = ideaManager.getParagraphIdea(layoutCore.getHighlightParagraphChapterIndex() + 1, group);
			isSavedContent = TextUtils.isEmpty(gist);
			isPrivacy = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
			ArrayMap<String, String> arrayMap = new ArrayMap<>();
			arrayMap.put("way", "1");
			BEvent.event("ps_note", arrayMap);
		} else {
			// Page ideas have no paragraph, so group is -1 and there is no prior idea text.
			highlightContent = layoutCore.getPageContent();
			isPrivacy = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
			ArrayMap<String, String> arrayMap = new ArrayMap<>();
			arrayMap.put("way", "1");
			BEvent.event("bkmu_idea", arrayMap);
			gist = "";
			group = -1;
			isSavedContent = true;
		}
		BookContext context = bookProvider;
		// Only books with a positive book id can be marked visible.
		boolean visible = context != null && context.getBook() != null && bookProvider.getBook().mBookID > 0;
		Bundle bundle = DictDialog.buildArgs(highlightContent, quoteText, gist, isPrivacy, visible);
		appendNoteArgs(bundle);
		// Final copies so the listener sees the values from the moment the dialog opened.
		final int paragraphGroup = group;
		final boolean wasPrivate = isPrivacy;
		final boolean lock = isSavedContent;
		(ideaDialog = new DictDialog(getActivity(), new DictDialog.IdeaEditListener() {
			@Override
			public void onSave(String text, String color, boolean visible) {
				BookBrowserFragment.onIdeaSaved(BookBrowserFragment.this, text, color, visible);
				// Empty ideas, of a paragraph or a page, are dropped without saving, and the
				// paragraph is no longer marked.
				if (TextUtils.isEmpty(text)) {
					clearHighLight();
					return;
				}
				if (isHighLight) {
					// Falls back to the built-in default color when no "HighlightColor" preference
					// is stored.
					int highlightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
					BookBrowserFragment fragment = BookBrowserFragment.this;
					BookContext fragmentContext = fragment.bookProvider;
					boolean isEpub = fragmentContext instanceof EpubBookContext;
					int hasRemark = 0;
					long highlightId;
					if (isEpub) {
						fragment.layoutCore.highlightParagraph(paragraphGroup);
						BookBrowserFragment.setCurrentHighlight(fragment,
								((EpubBookContext) fragment.bookProvider).addHighlight(null, highlightColor, false));
						hasRemark = BookBrowserFragment.getCurrentHighlight(fragment) != null
								&& BookBrowserFragment.getCurrentHighlight(fragment).hasRemark ? 1 : 0;
						highlightId = BookBrowserFragment.setHighLightId(fragment, BookBrowserFragment.getCurrentHighlight(fragment) == null
								? -1L : BookBrowserFragment.getCurrentHighlight(fragment).id);
						// -1 means no id was recorded, or no highlight was added. The stored idea
						// is then looked up by a unique key: book id, "_", then the start and end
						// positions joined with no separator. For example, book 100 with positions "a" and "b" gives
						// "100_ab".
						if (highlightId == -1L) {
							// Fall back to the idea stored under the highlight's unique key
							LocalIdeaBean bean = DBAdapter.getInstance()
									.queryHighLightByUnique(fragment.bookProvider.getBook().mBookID,
									fragment.bookProvider.getBook().mBookID + "_"
									+ fragment.layoutCore.getHighlightPosition(true)
									+ fragment.layoutCore.getHighlightPosition(false));
							if (bean != null && BookBrowserFragment.getCurrentHighlight(fragment) != null) {
								highlightId = BookBrowserFragment.getCurrentHighlight(fragment).id = bean.id;
								if (BookBrowserFragment.getCurrentHighlight(fragment) != null) {
									BookBrowserFragment.getCurrentHighlight(fragment).remark = bean.remark;
								}
								DBAdapter.getInstance().updateHighLight(BookBrowserFragment.getCurrentHighlight(fragment));
							}
						}
					} else {
						highlightId = BookBrowserFragment.setHighLightId(fragment, fragmentContext.addIdea(text, highlightColor));
					}
					BookBrowserFragment.markIdeaChanged(BookBrowserFragment.this, true);
					TaskMgr.getInstance().addFeatureTask(16);
					// With a valid id, the highlight is reloaded from the database. The remark
					// flag captured earlier is put back as a non-empty marker, and then the prompt
					// is shown.
					if (highlightId != -1L) {
						BookBrowserFragment.setCurrentHighlight(BookBrowserFragment.this,
								DBAdapter.getInstance().queryHighLightByKeyID(highlightId));
						if (hasRemark != 0 && BookBrowserFragment.getCurrentHighlight(BookBrowserFragment.this) != null) {
							BookBrowserFragment.getCurrentHighlight(BookBrowserFragment.this).remark = "remark";
						}
						BookBrowserFragment.showPrompt(BookBrowserFragment.this, text, visible, color, wasPrivate, lock);
					}
				} else {
					BookBrowserFragment.onPageIdeaSaved(BookBrowserFragment.this, text, color, visible);
				}
			}
		}, bundle)).show();
		mControl.dissmiss(900000002);
		ArrayMap<String, String> arrayMap = new ArrayMap<>();
		arrayMap.put("page_type", "reading");
		arrayMap.put("page_name", "书籍阅读页");
		arrayMap.put("page_key", String.valueOf(bookProvider.getBook().mBookID));
		arrayMap.put("cli_res_type", "take_note");
		arrayMap.put("cli_res_name", "写想法");
		arrayMap.put("block_type", "window");
		arrayMap.put("block_name", "想法弹窗");
		BEvent.clickEvent(arrayMap, true, null);
	}

	/**
	 * Foreground turn: shows the loading dialog and passes no load parameters.
	 */
	private void turnChapter(int bookId, int chapter) {
		turnSerializedChapter(bookId, chapter, false, null);
	}

	/**
	 * The dialog is built only once and reused. The chapterIndexCache and showAiRead values it was
	 * built with are not refreshed on later shows. Returning early while it is showing avoids a
	 * duplicate show and exposure event.
	 */
	private void showReadTypeDialog() {
		if (readTypeDialog != null && readTypeDialog.isShowing()) {
			return;
		}
		if (readTypeDialog == null) {
			readTypeDialog = ZYDialog.newDialog(getActivity())
					.setRootView(new ReadTypeDialogView(getActivity(), new ReadTypeDialogView.TypeListener() {
						@Override
						public void onTypeSelected(int type) {
							// Types 1, 2 and 3 are machine TTS, human narration and AI reading, as
							// the click events record them. Each analytics call is wrapped so that
							// a missing book name cannot block the selection.
							switch (type) {
								case 1:
									BookBrowserFragment.exitEditMode(BookBrowserFragment.this);
									try {
										ArrayMap<String, String> ap = new ArrayMap<>();
										ap.put("page_type", "reading");
										ap.put("page_name", BookBrowserFragment.this.bookProvider.getBook().mName);
										ap.put("page_key", BookBrowserFragment.getEventBookId(BookBrowserFragment.this));
										ap.put("cli_res_type", "tts");
										ap.put("cli_res_name", "机器朗读");
										ap.put("block_type", "window");
										ap.put("block_name", "阅读方式弹窗");
										BEvent.clickEvent(ap, true, null);
									} catch (Throwable throwable) {
									}
									BookBrowserFragment.applyReadType(BookBrowserFragment.this, 3);
									break;
								case 2:
									// When narration cannot start directly, a listen session is
									// tried at the 1-based chapter. Running TTS is stopped only if
									// that session starts.
									if (isVoiceReading) {
										BookBrowserFragment.this.startListening(getCurrentBookId(), 1);
									} else if (ListenManager.getInstance().tryStartListen(BookBrowserFragment.getListenBookId(BookBrowserFragment.this)
											, 1, layoutCore.getPageMaxChapterIndex() + 1)) {
										ttsController.stop(BID.TTSStopBy.notRecord, true);
									}
									try {
										ArrayMap<String, String> ap = new ArrayMap<>();
										ap.put("page_type", "reading");
										ap.put("page_name", BookBrowserFragment.this.bookProvider.getBook().mName);
										ap.put("page_key", BookBrowserFragment.getEventBookId(BookBrowserFragment.this));
										ap.put("cli_res_type", "treader");
										ap.put("cli_res_name", "真人朗读");
										ap.put("block_type", "window");
										ap.put("block_name", "阅读方式弹窗");
										BEvent.clickEvent(ap, true, null);
									} catch (Throwable throwable) {
									}
									BookBrowserFragment.applyReadType(BookBrowserFragment.this, 1);
									break;
								case 3:
									if (isTtsActive) {
										BookBrowserFragment.this.startListening(getCurrentBookId(), 1);
									}
									try {
										ArrayMap<String, String> ap = new ArrayMap<>();
										ap.put("page_type", "reading");
										ap.put("page_name", BookBrowserFragment.this.bookProvider.getBook().mName);
										ap.put("page_key", BookBrowserFragment.getEventBookId(BookBrowserFragment.this));
										ap.put("cli_res_type", "aireader");
										ap.put("cli_res_name", "AI朗读");
										ap.put("block_type", "window");
										ap.put("block_name", "阅读方式弹窗");
										BEvent.clickEvent(ap, true, null);
									} catch (Throwable throwable) {
									}
									BookBrowserFragment.applyReadType(BookBrowserFragment.this, 2);
									break;
							}
							readTypeDialog.dismiss();
						}
					}, chapterIndexCache, showAiRead))
					.setGravity(Gravity.CENTER).setWindowWidth(PluginRely.getDisplayWidth() - Util.dipToPixel2(25) * 2)
					.create();
		}
		readTypeDialog.show();
		try {
			ArrayMap<String, String> ap = new ArrayMap<>();
			ap.put("page_type", "reading");
			ap.put("page_name", bookProvider.getBook().mName);
			ap.put("page_key", bookKey);
			ap.put("cli_res_type", "expose");
			ap.put("block_type", "window");
			ap.put("block_name", "阅读方式弹窗");
			BEvent.showEvent(ap, true, null);
		} catch (Throwable throwable) {
		}
	}

	public static void invokeUpdateScreenState(BookBrowserFragment fragment, boolean state) {
		fragment.updateScreenState(state);
	}

	public static void invokeBindEndFooter(BookBrowserFragment fragment, ListView listView, View view, String key) {
		fragment.bindEndFooter(listView, view, key);
	}

	public static ReadDuration getChapterDuration(BookBrowserFragment fragment) {
		return fragment.chapterDuration;
	}

	/**
	 * With a zero book id, a local recommendation is loaded only in mode 5. In lite mode it is
	 * skipped for books that have an id.
	 */
	private void loadLocalRecommend() {
		if (FreeControl.getInstance().getCurrentMode() != 5 && bookProvider.getBook().mBookID == 0) {
			return;
		}
		if (FreeControl.getInstance().isCurrentLiteMode() && bookProvider.getBook().mBookID != 0) {
			return;
		}
		if (recommendHelper == null) {
			recommendHelper = new CoverImageLoader();
		}
		String keyValue;
		String keyPrefix;
		// Books without an id are keyed by name, others by id. The key is the MD5 of the prefix
		// plus the value, for example "book_id_123".
		if (bookProvider.getBook().mBookID == 0) {
			keyValue = bookProvider.getBook().mName;
			keyPrefix = "book_name_";
		} else {
			keyValue = String.valueOf(bookProvider.getBook().mBookID);
			keyPrefix = "book_id_";
		}
		final String cacheKey = MD5.md5(keyPrefix + keyValue);
		long cacheTime = CachePrefs.getInstance().getLong(cacheKey, 0L);
		int apiVersion = PluginRely.getAPIVersion();
		int cachedVersion = CachePrefs.getInstance().getInt("iReader_version", 0);
		// The cached recommendation is used for one day and only while the app version has not grown
		if (cacheTime != 0L && System.currentTimeMillis() - cacheTime <= DateUtils.DAY_IN_MILLIS && apiVersion <= cachedVersion) {
			final String prefix = keyPrefix;
			final String value = keyValue;
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread. An empty cache file falls back to a fresh search.
					// A parse failure clears the bean so a half-read result is never used.
					String json = FILE.read(CoverImageLoader.getCacheFilePath(cacheKey));
					if (TextUtils.isEmpty(json)) {
						BookBrowserFragment.dispatchSearchResult(BookBrowserFragment.this, prefix, value);
					} else {
						try {
							BookBrowserFragment.this.recommendHelper.recommendBean = JSON.parseObject(json,
									ChapterRec.LocalBookRecommendBean.class);
							BookBrowserFragment.applyLocalRecommend(BookBrowserFragment.this,
									BookBrowserFragment.this.recommendHelper.recommendBean);
							BookBrowserFragment.this.recommendHelper.updateChapter(BookBrowserFragment.this.layoutCore.getChapIndexCur());
						} catch (Exception e) {
							BookBrowserFragment.this.recommendHelper.recommendBean = null;
						}
					}
				}
			});
		} else {
			requestLocalRecommend(keyPrefix, keyValue);
		}
	}

	/**
	 * chapIndex is 0-based, but serialized chapter files and downloads use 1-based numbers. For
	 * example, chapIndex 4 reads or fetches chapter file 5. When affect is true the download runs
	 * without the blocking progress dialog.
	 */
	private void turnSerializedChapter(final int bookId, final int chapIndex, boolean affect, LoadCallbackParams params) {
		int index = chapIndex + 1;
		// A chapter already on disk is opened directly. If the layout is not ready yet, the turn
		// is reported as unavailable instead of opened.
		if (FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, index))) {
			if (!isChapterLoadedOf(this)) {
				onChapterUnavailable();
			} else {
				chapterTrace = "onSerializedEpubJNITurnChap.isExist";
				openSerializedChapter(bookId, index, false);
				jumpToChapter(index);
			}
		} else {
			ChapterLog.getInstance().beginTrace();
			ChapterLog.getInstance().trace("chapFee,onSerializedEpubJNITurnChap,bookId=" + bookId + ",chapter=" + index);
			// Records which chapter is being fetched while the download is in flight.
			pendingPageIndex = index;
			QrDownloadManager.getInstance().downloadChapter(bookId, index, new PageDecorator() {
				@Override
				public void onComplete(ChapterTask task, boolean success, Object obj) {
					BookBrowserFragment.setPendingPageIndex(BookBrowserFragment.this, -1);
					APP.hideProgressDialog();
					boolean exist;
					if (success) {
						// The file is checked again after a successful task. Only a chapter that
						// is really on disk counts as available.
						exist = FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, chapIndex + 1));
						if (exist) {
							if (!BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this)) {
								BookBrowserFragment.invokeReleaseResources(BookBrowserFragment.this);
							} else {
								BookBrowserFragment.storeBookId(BookBrowserFragment.this, "onSerializedEpubJNITurnChap.chapFee");
								BookBrowserFragment.callOpenSerializedChapter(BookBrowserFragment.this, bookId, chapIndex + 1, false);
								BookBrowserFragment.this.jumpToChapter(chapIndex + 1);
							}
						}
					} else {
						exist = success;
					}
					// A failure before any chapter has loaded leaves nothing to show, so the
					// screen is closed. Mid-book, the reader stays on the current page,
					// auto-scroll stops and the layout is told the download failed.
					if (!exist) {
						if (!BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this)) {
							// The failure event is not reported while TTS reading is running.
							if (!BookBrowserFragment.isReadingTts(BookBrowserFragment.this)) {
								String downloadFail = "on onSerializedEpubJNITurnChap -- taskFinish=" + success;
								String detail = !success
										? downloadFail + ", data=" + (obj == null ? "null" : obj.toString())
										: downloadFail;
								BookBrowserFragment.handleChapterEvent(BookBrowserFragment.this, 9, null, detail + "::");
							}
							BookBrowserFragment.this.finish();
						} else {
							APP.showToast(BookBrowserFragment.this.getResources()
									.getString(com.syhzx.wyxiaoshuo.R.string.chapter_accept_fail));
							BookBrowserFragment.this.layoutCore.onStopAutoScroll();
							BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
						}
						if (BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this) != null
								&& BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).isShown()) {
							BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).refreshChapUI();
						}
					}
				}
			}, affect, params);
			// Background turns return here, so no loading dialog appears and no cancel handler is
			// installed.
			if (affect) {
				return;
			}
			showProgressDialog(DialogText.loading, new QrDownloadManager.CancelCallback() {
				@Override
				public void onCancel(Object obj) {
					BookBrowserFragment.setClosed(BookBrowserFragment.this, true);
					super.onCancel(obj);
					BookBrowserFragment.this.layoutCore.onStopAutoScroll();
					BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
					BookBrowserFragment.setPendingPageIndex(BookBrowserFragment.this, -1);
				}
			}, null);
		}
	}

    /**
     * Shows the missing-font tip at most once per calendar day. It does nothing when the array is
     * null, when an annotation, bookmark or catalog popup is open, when the tip was already
     * stamped today, when every entry is empty, or when another window is showing.
     */
    private void showLostFontsTip(String[] arrayLostFonts) {
        if (arrayLostFonts == null) return;
        if (annotationPopup != null || bookmarkPresenter != null || bookMarkHelper != null) {
            return;
        }

        final SPHelperTemp sh = SPHelperTemp.getInstance();
        int intervalDay = sh.getInt("showLostFonts", 0);

        // 避免当天重复提示
        if (Util.isToday(intervalDay)) {
            return;
        }

        boolean hasLackFonts = false;
        for (int i = 0; i < arrayLostFonts.length; i++) {
            if (!TextUtils.isEmpty(arrayLostFonts[i])) {
                hasLackFonts = true;
                break;
            }
        }
        if (!hasLackFonts) {
            return;
        }

        // This check comes before the date is stored, so a tip blocked by another window is tried
        // again later the same day.
        if (mControl.hasShowWindow()) return;

        // The day is stored before the tip is shown, so dismissing it without tapping still uses
        // up today's showing.
        SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
        final WindowGravity w = new WindowGravity(getActivity().getApplicationContext());

        View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.read_fonts_download, null);
        w.setBodyView(view);
        w.setBodyGravity(Gravity.BOTTOM);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip is dismissed first, and the font plugin starts 300 ms later from the
                // handler.
                mControl.dissmiss(900000004);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Plugin.startFont(getActivity(), null, 18);
                    }
                }, 300L);
            }
        });
        w.setButtomBackground(R.drawable.bg_bar_buttom);
        mControl.show(900000004, w);
    }

    public static String getChapterName(BookBrowserFragment fragment) {
        return fragment.currentChapterName;
    }

    public static void callLoadIdeaList(BookBrowserFragment fragment, ListView listView, View view, ListLoadCallback callback) {
        fragment.loadIdeaList(listView, view, callback);
    }

    public static boolean callIsReadyToRead(BookBrowserFragment fragment) {
        return fragment.isReadyToRead();
    }

    public static void callUpdateChapterIndex(BookBrowserFragment fragment, int index) {
        fragment.updateChapterIndex(index);
    }

    /**
     * The dictionary plugin starts directly when a download task exists for its path. Otherwise a
     * dialog asks first: button 1 returns, and button 11 logs the event and starts the plugin.
     */
    private void startDictionary() {
        String dictPath = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
        if (FileDownloadManager.getInstance().getTask(dictPath) != null) {
            Plugin.startPluginDICT(getActivity());
        } else {
            APP.showDialog_custom(getString(R.string.dict_dlg_restmind_title),
                    getString(R.string.dict_dlg_notinstall_message),
                    R.array.alert_btn_tip_install_dict, new IDefaultFooterListener() {

                        @Override
                        public void onEvent(int whichButton, Object obj) {
                            if (whichButton == 1)
                                return;
                            if (whichButton == 11) {
                                BEvent.event("instal_dict");
                                Plugin.startPluginDICT(getActivity());
                            }
                        }
                    }, true, null);
        }
    }

    /**
     * Only one rest reminder (message 451) is pending at a time, because any earlier one is
     * removed first. A value of 0 or less, or playing TTS, leaves none pending. mins is a long, so
     * 30 minutes becomes 1,800,000 ms without int overflow.
     */
    private void scheduleRestMind() {
        if (isMenuShowing) return;
        getHandler().removeMessages(451);
        long mins = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (mins > 0 && !ttsController.isPlaying()) {
            getHandler().sendEmptyMessageDelayed(451, mins * 60 * 1000);
        }
    }

    /**
     * Reuses one Rect, created on first use, instead of allocating on each call.
     */
    private final void setClipRect(int left, int top, int right,
                                   int bottom) {
        if (visibleRect == null) {
            visibleRect = new Rect();
        }
        visibleRect.left = left;
        visibleRect.top = top;
        visibleRect.right = right;
        visibleRect.bottom = bottom;

    }

    /**
     * Opens the settings screen after a 300 ms delay with request code 17. A book id of 0 marks
     * the book as local.
     */
    private void openReaderSetting() {
        BEvent.event("bkmu12");
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSystemStatusBarForApi18();
                Intent intent = new Intent(getActivity(), ActivityReaderSetting.class);
                intent.putExtra("free_type", isFreeModeAndShowingAd());
                intent.putExtra("setting_type", "default");
                intent.putExtra("setting_local_book", bookProvider != null && bookProvider.getBookItem() != null && bookProvider.getBookItem().mBookID == 0);
                startActivityForResult(intent, 17);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
            }
        }, 300L);
    }

    private void dismissWindow(int windowId) {
        mControl.dissmiss(windowId);
        if (menuHelper != null) {
            menuHelper.onWindowDismissed();
        }
    }

    public static void callOpenKnowledgeActivity(BookBrowserFragment fragment, boolean open, String bid, String cid, String name) {
        fragment.openKnowledge(open, bid, cid, name);
    }

    /**
     * Returns the same window so the caller can chain on it.
     */
    public static AbsWindow setPopupWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.popupWindow = window;
        return window;
    }

    public static boolean getDrawing2New(BookBrowserFragment fragment) {
        return fragment.drawing2New;
    }

    public static void callPostDelayedRefresh(BookBrowserFragment fragment, Runnable runnable) {
        fragment.postDelayedRefresh(runnable);
    }

    public static void callScheduleRestMind(BookBrowserFragment fragment) {
        fragment.scheduleRestMind();
    }

    /**
     * Strips the "JsonParam:" marker, then Base64-decodes the rest and parses it as JSON. Returns
     * null when nothing is left after stripping or when decoding yields null. param itself must be
     * non-null. The bytes are read in the platform default charset.
     */
    private com.alibaba.fastjson.JSONObject parseJsonParam(String param) {
        param = param.replace("JsonParam:", "").trim();
        com.alibaba.fastjson.JSONObject jsonObj = null;
        if (!TextUtils.isEmpty(param)) {
            byte[] decode = BASE64.decode(param);
            if (decode != null) {
                String json = new String(decode);
                jsonObj = JSON.parseObject(json);
            }
        }
        return jsonObj;
    }

    /**
     * The rest reminder is rescheduled before the system timeout is read, so a failed settings
     * read, which is only logged, does not skip it.
     */
    private void restoreScreenTimeout() {
        scheduleRestMind();
        try {
            activity.mScreenTimeOut = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            activity.restScreenOn();
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    private final void showSelectionPopup(JNIMessageStrs msg, Rect rectF) {
        bookMarkHelper = new CatalogHelper(getActivity(), rootLayout, bookProvider);
        bookMarkHelper.setListener(new CatalogHelper.Listener() {
            @Override
            public void onShow() {}

            @Override
            public void onDismiss() {
                // Clearing the field on dismiss matters because showLostFontsTip stays silent
                // while bookMarkHelper is non-null.
                setBookMarkHelper(BookBrowserFragment.this, null);
            }
        });
        bookMarkHelper.show(msg.str1);
    }

    private void openSendGift() {
        Bundle bundle = new Bundle();
        // Without a book item the bundle stays empty, but the gift page still opens when an
        // activity is attached.
        if (bookProvider != null && bookProvider.getBookItem() != null && bookProvider.getBookItem() != null) {
            bundle.putString("id", String.valueOf(bookProvider.getBookItem().mBookID));
            bundle.putInt("chapterId", bookProvider.getChapterId());
            bundle.putInt("fromType", 2);
            bundle.putString("name", bookProvider.getBookItem().mName);
            ChapterStatLogger.recordGift(String.valueOf(bookProvider.getBookItem().mBookID), bookProvider.getBookItem().mName);
        }
        if (getActivity() != null)
            ActivityRouter.startPluginFragment(true, getActivity(), ActivityRouter.getPluginUrl("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, 8457, true);
    }

    public static void callRequestChapter(BookBrowserFragment fragment, int position, int requestCommand, boolean isMissedPage) {
        fragment.requestChapter(position, requestCommand, isMissedPage);
    }

    public static AbsWindow setDialogWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.currentWindow = window;
        return window;
    }

    public static ListDialogHelper getListDialogHelper(BookBrowserFragment fragment) {
        return fragment.mListDialogHelper;
    }

    public static void callRefreshReaderUi(BookBrowserFragment fragment) {
        fragment.refreshReaderUi();
    }

    public static AdViewHolder getAdViewHolder(BookBrowserFragment fragment) {
        return fragment.adHelper;
    }

    /**
     * Opens the more-books or chapter-tail page. The first block only logs a stat event, and any
     * failure there is ignored so navigation still happens.
     */
    private void openMoreBooks(boolean bookCover) {
        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", "" + bookProvider.getBookItem().mBookID);
            int idx = core.getPositionChapIndex(layoutCore.getPosition());
            map.put("cid", "" + idx);
            BEvent.event("bkov01", map);
        } catch (Exception e) {
        }

        try {
            String url = URL.appendURLParam(URL.URL_MORE_BOOK_NEW + "&recType=local&bookName="
                    + URLEncoder.encode(bookProvider.getBookItem().mName, "UTF-8"));
            if (recommendHelper != null && recommendHelper.recommendBean != null) {
                if (recommendHelper.recommendBean.getBooks() != null && recommendHelper.recommendBean.getBooks().size() > 0) {
                    List<?> listRecommend = recommendHelper.recommendBean.getBooks();
                    int nSizeRecommend = listRecommend.size();
                    int chapterInterval = recommendHelper.recommendBean.getChapterInterval();
                    // getCurrentChapter is treated as 1-based, so readRealIndex is 0-based.
                    int readRealIndex = bookProvider.getCurrentChapter() - 1;
                    // A recommended book id is added only on the last chapter of each interval.
                    // For example, with interval 5 and current chapter 10, readRealIndex is 9 and
                    // 9 % 5 == 4. recommendIndex is then (9 / 5) % size, so with 3 books the index
                    // is 1.
                    if (chapterInterval > 0 && readRealIndex % chapterInterval == chapterInterval - 1) {
                        int recommendIndex = (readRealIndex / chapterInterval) % nSizeRecommend;
                        url += "&bookId=" + ((ChapterRec.LocalBookRecommendBean.BooksBean) listRecommend.get(recommendIndex)).getId();
                    }

                }
            }
            // The global is reset on every call. It keeps the URL only when isPaused was set, and
            // isPaused is cleared either way.
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            if (isPaused) URL.URL_NAVI_BOOKBROWSER_2_ONLINE = url;
            isPaused = false;
            // Books with a nonzero id open the chapter-tail fragment and clear the global URL
            // again. Local books (id 0) open the URL in the web page instead.
            if (bookProvider != null
                    && bookProvider.getBookItem() != null
                    && bookProvider.getBookItem().mBookID != 0) {

                Bundle bundle = new Bundle();

                bundle.putString("id", String.valueOf(bookProvider.getBookItem().mBookID));
                bundle.putInt("chapterId", bookProvider.getChapterId());
                bundle.putInt("fromType", 2);
                bundle.putString("name", bookProvider.getBookItem().mName);
                // overStatus is 0 only when the context says the book is not over and the item's
                // status is also 0. Otherwise it is 1.
                if (!bookProvider.isBookOver() && bookProvider.getBookItem().mBookOverStatus == 0) {
                    bundle.putInt("overStatus", 0);
                } else {
                    bundle.putInt("overStatus", 1);
                }

                if (getActivity() != null){
                    URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
                    ActivityRouter.startPluginFragment(true, getActivity(), ActivityRouter.getPluginUrl("pluginwebdiff_bookstore2") + "/ChapterTailFragment", bundle, -1, true);
                }
            } else {
                WebRouter.openUrl(url, "");
            }

        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
        }
    }

    /**
     * Each callback does nothing unless the window under DLG_SEARCHING exists and is a
     * WindowReadSearch.
     */
    private void setSearchListener() {
        searcher.setListener(new Searcher.OnSearchListener() {
            @Override
            public void onSearchStart() {
                WindowReadSearch w = findSearchWindow();
                if (w != null)
                    w.onSearchStart();
            }

            @Override
            public void onSearchComplete(boolean success, boolean cancel) {
                // On success the cancel flag goes to onSearchEnd. Otherwise onSearchOK is called.
                WindowReadSearch w = findSearchWindow();
                if (w != null) {
                    if (success) {
                        w.onSearchEnd(cancel);
                    } else {
                        w.onSearchOK();
                    }

                }

            }

            @Override
            public void onSearchChange() {
                WindowReadSearch w = findSearchWindow();
                if (w != null)
                    w.onSearchChange();
            }

            private WindowReadSearch findSearchWindow() {
                AbsWindow w = mControl.getWindow(DLG_SEARCHING);
                if (w instanceof WindowReadSearch)
                    return ((WindowReadSearch) w);
                return null;
            }
        });
    }

    /**
     * The pending screen-off runnable is removed before the screen is turned on, so an already
     * queued runnable cannot switch it off again.
     */
    private final void keepScreenOn() {
        activity.mForceScreenOn = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(activity.mOffScreenRunnable);
        }
        activity.setScreenOn();
    }

    /**
     * The size and position arrays are read in parallel with view, so each must hold at least
     * view.length entries. A pair of 0 and 0 leaves that field untouched. Each view's layout
     * params must be RelativeLayout.LayoutParams, or the cast throws.
     */
    private void animateViewFrames(final View[] view, final int[] fromSizeFields, final int[] toSizeFields,
                                   final int[] fromPositionFields, final int[] toPositionFields, int nDuration) {
        if (view == null)
            return;

        // View.setFrame 为隐藏方法，通过反射调用
        final Method setFrame = Util.getMethod(View.class,
                "setFrame", new Class<?>[]{int.class, int.class, int.class, int.class});

        ValueAnimator va = ValueAnimator.ofFloat(0, 1f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(11)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();
                for (int i = 0; i < view.length; i++) {
                    View v = view[i];

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    if ((fromPositionFields[i] != 0) || (toPositionFields[i] != 0)) {
                        // Positive fractional steps are rounded up. For example, from 0 to 10 at
                        // percent 0.33 gives 3.3, which becomes 4.3 and is cast to 4. Negative
                        // steps are truncated toward zero by the cast.
                        float t = percent * (toPositionFields[i] - fromPositionFields[i]);
                        if (t > 0 && t % 1 != 0) {
                            t += 1;//数值向上取整，确保动画效果
                        }
                        lp.topMargin = (int) (fromPositionFields[i] + t);
                    }
                    if ((fromSizeFields[i] != 0) || (toSizeFields[i] != 0)) {
                        float t = percent * (toSizeFields[i] - fromSizeFields[i]);
                        if (t > 0 && t % 1 != 0) {
                            t += 1;//数值向上取整，确保动画效果
                        }
                        lp.height = (int) (fromSizeFields[i] + t);
                    }
                    // If setFrame could not be found, only the layout params change, and the frame
                    // stays put until the next layout.
                    try {
                        if (setFrame != null)
                            setFrame.invoke(v, v.getLeft(), lp.topMargin, v.getRight(), lp.topMargin + lp.height);
                    } catch (IllegalAccessException e) {
                        LOG.e(e);
                    } catch (InvocationTargetException e) {
                        LOG.e(e);
                    }

                }
            }
        });
        va.setDuration(nDuration).start();
    }

    /**
     * Auto-scroll is suspended while this window is open. The window works on an inverted scale,
     * 101 minus the stored speed. For example, a stored speed of 30 shows as 71, and changeSpeed
     * maps 71 back to 30.
     */
    private void showAutoScrollWindow() {
        layoutCore.onSuspendAutoScroll();

        final WindowAutoScroll w = new WindowAutoScroll(getActivity().getApplicationContext());
        autoScrollWindow = w;
        w.init(100, 1, 101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        // 设置窗口界面回调方法
        w.setListenerAutoScroll(new ListenerAutoScroll() {
            @Override
            public void changeSpeed(int speed, int addOrReduce) {
                speed = 101 - speed;
                configChanger.autoScrollSpeedTo(speed);
                layoutCore.setConfigScrollSpeed(speed);
                // Only the plus and minus steps (1 or -1) are logged as clicks. Other speed
                // changes are applied without a click stat.
                if (addOrReduce == 1 || addOrReduce == -1) {
                    if (bookProvider != null && bookProvider.getBookItem() != null) {
                        StatLogger.logClick("reading", bookProvider.getBookItem().mName, "" + bookProvider.getBookItem().mBookID, addOrReduce == 1 ? "add" : "reduce", addOrReduce == 1 ? "加速" : "减速", "window", "自动翻页弹窗", null);
                    }
                }
            }

            @Override
            public void changeScrollStatus(boolean isStop) {
                // Scrolling is stopped before the window closes, and the read position is saved
                // afterwards from the stopped page.
                layoutCore.onStopAutoScroll();
                w.close();
                try {
                    BEvent.event("bkmu0802");
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", String.valueOf(0));
                    map.put("val", String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                    BEvent.event("bkmu08", map);
                } catch (Exception e) {
                }
                ((BookPresenter) getPresenter(BookBrowserFragment.this)).saveReadPosition(getCurrentPosition());
            }
        });

        w.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                // Scrolling resumes only when the closed window is this one, but the window field
                // is cleared on any close.
                if (w.getId() == windowId) {
                    layoutCore.onResumeAutoScroll();
                }
                setAutoScrollWindow(BookBrowserFragment.this, null);
            }

            @Override
            public void onOpened(int windowId) {
            }

        });
        final SharedPreferences prefs = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());
        w.setAutoScrollListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored mode between 0 and 1. The stat reports "2" for mode 0 and "1"
                // for mode 1.
                int effect = prefs.getInt("AutoScrollMode", 0);
                if (effect == 0) {
                    effect = 1;
                } else {
                    effect = 0;
                }
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("set", effect == 0 ? "2" : "1");
                BEvent.event("autoflipMode", map);
                configChanger.autoScrollEffectTo(effect);
                prefs.edit().putInt("AutoScrollMode", effect).apply();
                layoutCore.setConfigScrollMode(effect);
                // The new mode is set in the core before the scroll effect is reloaded.
                layoutCore.reloadScrollEffect();
                w.setAotoScrollText(effect);
                mControl.dissmiss(w.getId());

            }
        });

        mControl.show(900000001, w);
        // The label is set after show, from the stored mode.
        w.setAotoScrollText(prefs.getInt("AutoScrollMode", 0));

    }

    public static void callRefreshReadMenu(BookBrowserFragment fragment) {
        fragment.refreshReadMenu();
    }

    public static Runnable getOpenImageRunnable(BookBrowserFragment fragment) {
        return fragment.openImageRunnable;
    }

    public static void callSendFeedback(BookBrowserFragment fragment, int status, String result) {
        fragment.sendFeedback(status, result);
    }

    public static boolean callCanShowPopup(BookBrowserFragment fragment) {
        return fragment.canShowPopup();
    }

    public static ReadDuration getReadDuration(BookBrowserFragment fragment) {
        return fragment.readDuration;
    }

    /**
     * Returns false without touching the catalog when there is no core or the chapter list is null
     * or empty. Once addCatalogStart is called, addCatalogOver always follows. Only
     * EBK3ChapterItem entries are added, so other item types are skipped silently.
     */
    private boolean loadCatalog() {
        if (layoutCore == null) {
            return false;
        }
        List<?> list = bookProvider.getChapterList(false);
        if (list == null) return false;
        int nChapSize = list.size();
        if (nChapSize <= 0) return false;

        this.layoutCore.clearCatalogList();
        this.layoutCore.addCatalogStart(bookProvider.getCatalogId(), bookProvider.getCatalogType());

        for (int i = 0; i < nChapSize; i++) {
            ChapterItem chap = (ChapterItem) list.get(i);
            if (chap != null && chap instanceof EBK3ChapterItem) {
                EBK3ChapterItem ebk3Item = (EBK3ChapterItem) chap;
                layoutCore.addCatalogItem(ebk3Item.mName, ebk3Item.mWordCount,
                        ebk3Item.getChapIndex(), ebk3Item.getEditVersion(), ebk3Item.isDeleted());
            }
        }

        this.layoutCore.addCatalogOver();
        return true;
    }

    /**
     * TTS start and exit swap the trackers. While speech plays, the page helper and the listening
     * tracker (getChapterDuration) record, while getReadDuration and the book helper pause. onExit reverses
     * each step, so any tracker added to one side needs its mirror on the other.
     */
    private void initTtsCallback() {
        ttsController.setTtsCallback(new TtsCallback() {
            @Override
            public void onStart() {
                resetReadState(BookBrowserFragment.this);
                if (getBookHelper(BookBrowserFragment.this) != null) {
                    getBookHelper(BookBrowserFragment.this).pauseRecord();
                }
                callInitPageRecord(BookBrowserFragment.this);
                if (getPageHelper(BookBrowserFragment.this) != null) {
                    getPageHelper(BookBrowserFragment.this).resumeRecord();
                }
                String id = String.valueOf(bookProvider.getBookItem().mBookID);
                String.valueOf(bookProvider.getChapterIndex());
                getReadDuration(BookBrowserFragment.this).pause();
                getChapterDuration(BookBrowserFragment.this).setBookId(id).setBookType(bookType);
                getChapterDuration(BookBrowserFragment.this).start();
                // The play state is 0 while speech runs and is set back to -1 in onExit.
                TtsState.setPlayState(0);
            }

            @Override
            public void onExit(TWSManager.ExitCode exitCode) {
                callScheduleRestMind(BookBrowserFragment.this);

                String id = String.valueOf(bookProvider.getBookItem().mBookID);
                String id1 = String.valueOf(bookProvider.getChapterId());
                if (getPageHelper(BookBrowserFragment.this) != null) {
                    getPageHelper(BookBrowserFragment.this).pauseRecord();
                }
                if (getBookHelper(BookBrowserFragment.this) != null) {
                    getBookHelper(BookBrowserFragment.this).resumeRecord();
                }
                getChapterDuration(BookBrowserFragment.this).event(false);
                getReadDuration(BookBrowserFragment.this).setBookId(id).setBookType(bookType).appendChapter(id1);
                getReadDuration(BookBrowserFragment.this).start();

                TtsState.setPlayState(-1);

                // A CHANGE_MODE exit keeps the listen state, so switching voice mode does not
                // reset it. Every other exit resets it to -1.
                if (!(exitCode == TWSManager.ExitCode.CHANGE_MODE)) {
                    TtsState.setListenState(-1);
                }
            }

            @Override
            public void onModeChange(int mode) {
                configChanger.ttsModeTo(mode);

                // The voice checks are refreshed only while this window is showing and is a
                // WindowReadTTS.
                if (mControl.isShowing(WindowControl.ID_TWS_MENU)) {
                    // Reset speaker
                    AbsWindow window = mControl.getWindow(WindowControl.ID_TWS_MENU);
                    if (window != null && window instanceof WindowReadTTS) {
                        ((WindowReadTTS) window).setCheckText(mode, ConfigMgr.getInstance().getReadConfig().mTTSVoiceL,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceO,
                                3);
                    }
                }

                // The voice list window is refreshed and switched to the new mode only when it is
                // showing.
                if (mControl.isShowing(900000012)) {
                    AbsWindow window = mControl.getWindow(900000012);
                    if (window instanceof WindowTTSVoice) {
                        WindowTTSVoice voiceWindow = (WindowTTSVoice) window;
                        voiceWindow.setCheckedTTS(mode, ConfigMgr.getInstance().getReadConfig().mTTSVoiceL,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
                        voiceWindow.changeMode();
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onRequestShow() {
                // Window 1 is dismissed only when window ID_TWS_MENU is not already showing.
                if (!mControl.isShowing(WindowControl.ID_TWS_MENU)) {
                    dismissWindowById(BookBrowserFragment.this, 1);
                }
            }

            @Override
            public void onRequestDismiss() {
                // Window 900000002 is closed only while window ID_TWS_MENU is showing.
                if (mControl.isShowing(WindowControl.ID_TWS_MENU)) {
                    mControl.dissmiss(900000002);
                }
            }

            @Override
            public void onStatusChanged(TTSStatus newStatus) {
                switch (newStatus) {
                    case Play:
                        // The book path is used as the id when present. The numeric book id is the
                        // fallback only when the path is empty.
                        String bid = TextUtils.isEmpty(getEventBookId(BookBrowserFragment.this))
                                ? String.valueOf(bookProvider.getBookItem().mBookID)
                                : getEventBookId(BookBrowserFragment.this);
                        String cid = String.valueOf(getCurrentChapterId());
                        if (getPageHelper(BookBrowserFragment.this) != null) {
                            getPageHelper(BookBrowserFragment.this).resumeRecord();
                        }
                        getChapterDuration(BookBrowserFragment.this).setBookId(bid).appendChapter(cid);
                        getChapterDuration(BookBrowserFragment.this).start();
                        ttsController.setPlaying(false);
                        break;
                    // Pause and Stop are handled alike: both halt the page record and the read
                    // duration that Play restarted.
                    case Pause:
                    case Stop:
                        if (getPageHelper(BookBrowserFragment.this) != null) {
                            getPageHelper(BookBrowserFragment.this).pauseRecord();
                        }
                        getChapterDuration(BookBrowserFragment.this).pause();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private final void stopAutoRead() {
        if (knowledgeFloatView != null) {
            knowledgeFloatView.setEnabled(true);
            knowledgeFloatView.floatButton.setEnabled(true);
        }
        // Re-enabling the float view and clearing the auto-scroll flag reverse what auto reading
        // disabled. Screen-on forcing is dropped too.
        layoutCore.mIsAutoScrolling = false;
        activity.mForceScreenOn = false;
        activity.restScreenOn();
        APP.showToast(R.string.auto_read_quit);
        mControl.dissmiss(900000001);
        activity.offScreenOn();
        // Statistics failures are swallowed so that leaving auto read always finishes.
        try {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("tg", String.valueOf(0));
            // The reported value inverts the speed setting, e.g. a speed of 30 is reported as 71.
            map.put("val", String.valueOf(101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
            BEvent.event("bkmu08", map);
        } catch (Exception e) {
        }
        // The navigation bar is closed 300 ms later, after the menu window is dismissed.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }, 300L);

        setMenuVisible(true);

    }

    private void postCheckShowAudio() {
        LOG.D("READING_postCheckShowAudio", "postCheckShowAudio");
        // Runs at most once: audioChecked is set before posting, so later calls do nothing even if
        // the layout was not ready when the task ran.
        if (!audioChecked && contentView != null && (canTurnPage() || isFreeFlipAvailable())) {
            audioChecked = true;
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The turn mode is applied only once layout is ready. The read state and flag
                    // are updated either way.
                    if (isLayoutReady(BookBrowserFragment.this)) {
                        applyTurnMode(BookBrowserFragment.this, true);
                    }
                    updateReadState(BookBrowserFragment.this, false, false);
                    setReadyFlag(BookBrowserFragment.this, false);
                }
            }, 200L);
        }
    }

    private void initBrightWindow(final WindowReadBright bright) {
        bright.isImmersive = isImmersiveMode();
        bright.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {

            }

            @Override
            public void onClosed(int id) {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
        boolean autobright;
        float bright1;
        // Night and day each keep their own auto flag and brightness level.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {// night and day modes keep separate brightness settings
            autobright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            bright1 = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autobright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            bright1 = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // Stored brightness is a fraction scaled to the window's range, e.g. 0.45 becomes 45.
        // onChangeBright divides by 100 to store it back.
        bright.init(100, 10, (int) (bright1 * 100), 1, autobright);
        // Night is detected by the theme name prefix and copied into the general config.
        boolean isNightMode = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(isNightMode);
        // The read style is recorded only in day mode, so a night theme is never stored as the
        // read style.
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }

        bright.setListenerBright(new ListenerBright() {

            @Override
            public void onSwitchSys(boolean isAuto) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(isAuto);
                } else {
                    configChanger.enableAutoBrightness(isAuto);
                }
                if (isAuto) {
                    accessActivity(BookBrowserFragment.this).setBrightnessToSystem();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", 1 + "");
                    BEvent.event("bkmu0703", map);
                } else {
                    accessActivity(BookBrowserFragment.this).setBrightnessToConfig();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "0");
                    BEvent.event("bkmu0703", map);
                }
            }

            @Override
            public void onSwitchNight(boolean isNight) {
                configChanger.enableNightMode(isNight, bookProvider.isFixedLayout());
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("tg", isNight ? "1" : "0");
                BEvent.event("bkmu0701", map);
            }

            @Override
            public void onChangeBright(float value) {
                // A manual brightness change turns auto brightness off for the current mode only.
                // The switch is then redrawn from the updated config.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.neightBrightnessTo(value / 100);
                    configChanger.enableNeightAutoBrightness(false);
                    bright.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight);

                } else {
                    configChanger.brightnessTo(value / 100);
                    configChanger.enableAutoBrightness(false);
                    bright.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);

                }
                bright.setEnableSysBright(false);
                setAutoScroll(BookBrowserFragment.this, true);
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("val", String.valueOf(value));
                BEvent.event("bkmu0702", map);
                accessActivity(BookBrowserFragment.this).setBrightnessToConfig();

            }

        });

        bright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                // "tg" reports the state being switched to, the inverse of the current setting.
                map.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
                map.put("pos", "2");
                BEvent.event("mu05080101", map);
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);

                // The icon is chosen from the config as read after the toggle.
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes)
                    bright.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                else
                    bright.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#666666");
            }

        });

        bright.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mControl.dissmiss(bright.getId());
                APP.startActivity(new Intent(getActivity(), ActivitySettingProtectEyes.class));
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    public static void showBrightness(BookBrowserFragment f) {
        f.showBrightnessWindow();
    }

    /**
     * Stores the window and returns it so a caller can assign and use it in one expression.
     */
    public static AbsWindow setTopWindow(BookBrowserFragment f, AbsWindow w) {
        return f.topWindow = w;
    }

    /**
     * Cancels the pending delayed message; TTS start calls this before switching trackers.
     */
    public static void resetReadState(BookBrowserFragment f) {
        f.cancelDelayedMessage();
    }

    /**
     * Returns true only when a special book's chapter list is non-empty and the catalog was sent
     * to the layout core. Entries that are null or not SerialEpubChapterItem are skipped, so the
     * catalog can end up empty and still return true.
     */
    private boolean buildCatalog() {//初始化目录数据
        if (layoutCore == null)
            return false;
        if (isSpecialBook()) {
            List<?> list = bookProvider.getChapterList(false);
            if (list != null) {
                int cc = list.size();
                if (cc <= 0)
                    return false;
                // The order clear, start, items, over is needed. catalogReady is set only after
                // addCatalogOver.
                layoutCore.clearCatalogList();
                layoutCore.addCatalogStart(bookProvider.getCatalogId(), bookProvider.getCatalogSize());
                for (int i = 0; i < cc; i++) {
                    ChapterItem chapter = (ChapterItem) list.get(i);
                    if (chapter == null) {
                        continue;
                    }
                    if (!(chapter instanceof SerialEpubChapterItem)) {
                        continue;
                    }
                    SerialEpubChapterItem epubChapter = (SerialEpubChapterItem) chapter;
                    layoutCore.addCatalogItem(
                            epubChapter.mName,
                            epubChapter.mWordCount,
                            epubChapter.getChapIndex(),
                            epubChapter.getEditVersion(),
                            epubChapter.isDeleted()
                              );
                    // A null file list becomes "", which splits into a one-element array holding
                    // "", never a null array.
                    if (epubChapter.mChapFiles == null) {
                        epubChapter.mChapFiles = "";
                    }
                    layoutCore.addCatalogData(
                            epubChapter.getChapIndex(),
                            epubChapter.mLevel,
                            epubChapter.mChapFiles.split(";"),
                            TextUtils.isEmpty(epubChapter.mChapWords) ? null : parseIntArray(epubChapter.mChapWords
                                                                                                           .split(";")),
                            TextUtils.isEmpty(epubChapter.mChapSizes) ? null : parseIntArray(epubChapter.mChapSizes
                                                                                                             .split(";"))
                                             );
                }
                layoutCore.addCatalogOver();
                catalogReady = true;
                return true;
            }
        }
        return false;
    }

    private void initPageRecord() {
        // Created only once per fragment, and only after the layout core exists. The holder takes
        // the chapter id of the current chapter index and the current page's percent range within
        // that chapter.
        if (adViewRight == null && layoutCore != null) {
            int chapidx = bookProvider.getChapterIdByIndex(layoutCore.getChapIndexCur());

            adViewRight = new AdViewHolder(
                    9999,
                    getAdPosition(),
                    chapidx,
                    0,
                    layoutCore.getPageMinPercentInChapter(),
                    layoutCore.getPageMaxPercentInChapter()
            );

        }
    }

    private final void finishWithResult(boolean isSuccess) {
        // Tip 4 is shown on success and tip 1 on failure before the fragment finishes.
        int tip = isSuccess ? 4 : 1;
        showTip(tip);
        finish();
    }

    private void releaseWindowViews() {
        // The common window is detached from its parent before the reference is dropped, so it
        // does not stay in the view tree.
        if (commonWindow != null) {
            ViewGroup parent = (ViewGroup) commonWindow.getParent();
            if (parent != null) {
                parent.removeView(commonWindow);
            }
        }
        commonWindow = null;
        webWindow = null;
        // Clearing the font listener stops font events from reaching this fragment after release.
        EpubFontManager.getInstance().setListener(null);
    }

    /**
     * 亮度调节页面
     */
    private void showBrightnessWindow() {
        final WindowReadBrightNew windowReadBright = new WindowReadBrightNew(getActivity());
        brightnessWindow = windowReadBright;
        windowReadBright.isImmersive = isImmersiveMode();
        windowReadBright.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int wId) {
            }

            @Override
            public void onClosed(int wId) {
                SystemBarUtil.closeNavigationBar(getActivity());

                // The brightness click event is sent at most once per window close. The flag is
                // cleared before sending.
                if (isBrightnessChanged(BookBrowserFragment.this)) {
                    setBrightnessChanged(BookBrowserFragment.this, false);
                    Map<String, String> p = new ArrayMap<String, String>();
                    p.put("bar", "mutil");
                    p.put("page_type", "reading");
                    p.put("cli_res_type", "change_brightness");
                    p.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    p.put("book_type", bookType);
                    BEvent.clickEvent(p, true, null);
                }

                // The window reference is cleared on close so a later show builds a new one.
                setBrightnessWindow(BookBrowserFragment.this, null);

            }
        });
        boolean autoBright;
        float brightValue;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightValue = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightValue = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // The stored brightness is a 0..1 fraction, scaled by 100 for the slider. The int cast
        // truncates, so 0.427 becomes 42.
        windowReadBright.init(100, 10, (int) (brightValue * 100), 1, autoBright, true);
        // Night themes are recognised only by the "theme_bg_yejian" prefix. The general config's
        // night flag is synced to the current theme before the window shows.
        boolean night = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(night);
        // Only a day theme is recorded as the read-style recommendation.
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }
        windowReadBright.setListenerBright(new ListenerBright() {
            @Override
            public void onChangeBright(float value) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    // The slider value goes back to a 0..1 fraction, so 42 becomes 0.42. Moving
                    // the slider turns auto brightness off for the active day or night mode.
                    configChanger.neightBrightnessTo(value / 100f);
                    configChanger.enableNeightAutoBrightness(false);
                } else {
                    // value is a float, so this is float division, the same as value / 100f in the
                    // night branch.
                    configChanger.brightnessTo(value / 100);
                    configChanger.enableAutoBrightness(false);
                }
                setBrightnessChanged(BookBrowserFragment.this, true);
                ArrayMap<String, String> p = new ArrayMap<String, String>();
                p.put("val", String.valueOf(value));
                BEvent.event("bkmu0702", p);
                accessActivity(BookBrowserFragment.this).setBrightnessToConfig();
            }

            @Override
            public void onSwitchNight(boolean isOn) {
                configChanger.enableNightMode(isOn, bookProvider.getNightModeFlag());
                ArrayMap<String, String> p = new ArrayMap<String, String>();
                p.put("tg", isOn ? "1" : "0");
                BEvent.event("bkmu0701", p);
            }

            @Override
            public void onSwitchSys(boolean isOn) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(isOn);
                } else {
                    configChanger.enableAutoBrightness(isOn);
                }
                // When the system brightness is on, the screen follows the system. When it is off,
                // the screen goes back to the stored config value.
                if (isOn) {
                    accessActivity(BookBrowserFragment.this).setBrightnessToSystem();
                    ArrayMap<String, String> p = new ArrayMap<String, String>();
                    p.put("tg", "1");
                    BEvent.event("bkmu0703", p);
                } else {
                    accessActivity(BookBrowserFragment.this).setBrightnessToConfig();
                    ArrayMap<String, String> p = new ArrayMap<String, String>();
                    p.put("tg", "0");
                    BEvent.event("bkmu0703", p);
                }
            }
        });
        mControl.show(900000001, windowReadBright);

    }

    public static void callShowReadProgress(BookBrowserFragment f) {
        f.showReadProgress();
    }

    public static boolean isReadingTts(BookBrowserFragment f) {
        return f.ttsController != null && f.ttsController.isPlaying();
    }

    public static void callShowSearchQuickWindow(BookBrowserFragment f) {
        f.showSearchQuickWindow();
    }

    public static void callInitPageRecord(BookBrowserFragment f) {
        f.initPageRecord();
    }

    private void loadUserHead(final ImageView userHead, String userId) {
        // The default avatar is set first. A guest, or a failed download, therefore still shows an
        // image.
        userHead.setImageResource(com.syhzx.wyxiaoshuo.R.drawable.idea_default_avatar);
        final String path = PATH.getUsrHeadPicPath(userId);
        userHead.setTag(com.syhzx.wyxiaoshuo.R.id.bitmap_str_key, path);
        // Only logged-in users have their avatar downloaded.
        if (!StringUtils.isEmpty(Account.getInstance().getUserName())) { // 登录用户才去下载头像
            VolleyLoader.getInstance().get(userId, path,
                    new ImageListener() {

                        @Override
                        public void onResponse(
                                ImageContainer response,
                                boolean isImmediate) {
                            // A recycled bitmap cannot be drawn, so the default avatar set earlier
                            // stays.
                            if (BitmapUtil.isRecycled(response.mBitmap))
                                return;
                            // The ImageView may have been rebound to another user's path before
                            // this response arrives. Only a response whose cache key matches the
                            // current tag is drawn.
                            if (response.mCacheKey.equals(userHead
                                    .getTag(com.syhzx.wyxiaoshuo.R.id.bitmap_str_key)))
                                userHead.setImageBitmap(response.mBitmap);
                        }

                        @Override
                        public void onErrorResponse(ErrorVolley error) {
                        }
                    }
            );
        }
    }

    private int getBookProgress() {
        // Returns 0 while no book is loaded.
        return bookProvider != null ? bookProvider.getReadProgress() : 0;
    }

    private void setupTwsListener() {
        if (twsManager != null) {
            twsManager.setTwsListener(new TwsListener() {
                @Override
                public void onDiscountInfo(String bottomTip, boolean isShowBuy) {
                    // The window is changed here, and Android views may only be touched on the UI
                    // thread. So the update is posted rather than run in the callback.
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mControl.isShowing(WindowControl.ID_TWS_MENU)) {
                                AbsWindow win = mControl.getWindow(WindowControl.ID_TWS_MENU);
                                // This acts only when the window shown under ID_TWS_MENU is a
                                // WindowReadTTS. Any other window is left alone.
                                if (win != null && win instanceof WindowReadTTS) {
                                    WindowReadTTS windowReadTTS = (WindowReadTTS) win;
                                    windowReadTTS.setDiscountDesc(bottomTip);
                                    windowReadTTS.isShowBuyButton(isShowBuy);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onDismiss() {
                    if (mControl.isShowing(WindowControl.ID_TWS_MENU)) {
                        mControl.dissmiss(WindowControl.ID_TWS_MENU);
                    }
                }

                @Override
                public void onPlayPause() {
                }

                @Override
                public void onPlayStart() {
                    TtsStatus.setPlayState(1);
                    // Reading time is paused while TTS plays. onExit restarts it with the current
                    // book, type and chapter.
                    getReadDuration(BookBrowserFragment.this).pause();
                }

                @Override
                public void onExit(TWSManager.ExitCode exitCode) {

                    // This assumes bookProvider and its book item are set when TTS exits.
                    String bookId = String.valueOf(bookProvider.getBookItem().mBookID);
                    String bookType = BookBrowserFragment.this.bookType;
                    String chapId = String.valueOf(bookProvider.getChapterId());
                    //开始阅读
                    getReadDuration(BookBrowserFragment.this).setBookId(bookId).setBookType(bookType).appendChapter(chapId);
                    getReadDuration(BookBrowserFragment.this).start();
                    TtsStatus.setPlayState(-1);
                    // A CHANGE_MODE exit keeps the play mode so the next mode can take over. Any
                    // other exit clears it to -1.
                    if (exitCode != TWSManager.ExitCode.CHANGE_MODE) {
                        TtsStatus.setPlayMode(-1);
                    }
                }

                @Override
                public void onError() {
                    APP.hideProgressDialog();
                }

                @Override
                public void onReady() {
                    if (!mControl.isShowing(WindowControl.ID_TWS_MENU)) {
                        openTtsWindow(BookBrowserFragment.this, 1);
                    }
                    APP.hideProgressDialog();
                }

                @Override
                public String jumpChapter(int chapIndex, int paraIndex, long offset) {
                    String position = null;
                    LOG.E("TWS", "jump chapter");
                    if (layoutCore != null) {
                        // The TWS chapter index is one higher than the index layoutCore expects.
                        // Chapter 5 from the listener opens layoutCore chapter 4. The paragraph
                        // index and offset are passed through unchanged.
                        position = layoutCore.getTwsParaPosition(chapIndex - 1, offset, paraIndex);
                        if (!StringUtils.isEmpty(position)) {
                            layoutCore.openPosition(position, isBookReady(BookBrowserFragment.this));
                        } else {
                            if (getHandler() != null) {
                                Message m = new Message();
                                m.what = 920039;
                                m.arg1 = chapIndex; //章节号
                                getHandler().sendMessage(m);
                            }

                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applyTurnMode(BookBrowserFragment.this, false);
                                }
                            });
                        }
                    }
                    // Returns null when layoutCore is unset, and the empty or null position when
                    // the lookup fails. Callers must check before using it.
                    return position;
                }

                @Override
                public void onChapterChange(int chapIndex) {
                }

                @Override
                public void onReset() {
                    resetTwsState(BookBrowserFragment.this);
                }
            });
        }
    }

    private final void releaseTxtActivity() {
        activity.release();
    }

    /**
     * 字体设置页面
     */
    private void showFontWindow() {
        // The font window is not shown at all if any of the layout, theme or style lists is empty.
        if (ConfigMgr.getInstance().getLayouts().size() == 0 ||
                ConfigMgr.getInstance().getThemes().size() == 0 ||
                ConfigMgr.getInstance().getStyles().size() == 0)
            return;
        // Tab 0 is for non-EPUB books, tab 1 for reflowable EPUB and tab 2 for fixed-layout EPUB.
        int whichTabShow = 0;
        if (bookProvider.isEpub()) {
            if (bookProvider.isFixedLayout()) {
                whichTabShow = 2;
            } else {
                whichTabShow = 1;
            }
        }
        final WindowReadFont windowReadFont = new WindowReadFont(getActivity(), bookProvider, layoutCore.getLanguageMode(), whichTabShow, isFreeModeAndShowingAd());
        windowReadFont.setSerialBookManager(serialBookManager);
        fontWindow = windowReadFont;
        String family = configChanger.getRenderConfig().getFontFamily();
        if (family != null && !family.equals("")) {
        }
        windowReadFont.isImmersive = isImmersiveMode();
        windowReadFont.setListener(configChanger.getRenderConfig().getFontSize(), new ListenerFont() {

            @Override
            public void onChangeFontSize(int size) {

                configChanger.sizeTo(size);
                ArrayMap<String, String> p = new ArrayMap<String, String>();
                p.put("val", String.valueOf(size));
                BEvent.event("bkmu0501", p);
                // The ad holder is refreshed only when TTS is not playing. It gets the converted
                // chapter index, page 0, whether this is the last chapter, and the current page's
                // percent range.
                if (ttsController == null || !ttsController.isPlaying()) {
                    if (getAdViewHolder(BookBrowserFragment.this) != null) {
                        final int curChapterIndex = bookProvider.toChapterIndex(layoutCore.getChapIndexCur());
                        getAdViewHolder(BookBrowserFragment.this).onPageChanged(curChapterIndex, 0, !layoutCore.hasNextChap(), layoutCore
                                .getPageMinPercentInChapter(), layoutCore.getPageMaxPercentInChapter());
                    }
                }
            }

            @Override
            public boolean changeLanguage(boolean isSimple) {
                // A book that forbids conversion gets a toast and false, and the setting is left
                // unchanged.
                if (bookProvider != null && !bookProvider.canChangeLanguage()) {
                    APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_forbiden_fjc);
                    return false;
                } else {
                    ArrayMap<String, String> p = new ArrayMap<String, String>();
                    p.put("bid", String.valueOf(bookProvider.getBookItem().mBookID));
                    p.put("tg", String.valueOf(isSimple ? 0 : 1));
                    BEvent.event("bkmu060302", p);
                    configChanger.changeLauguage(isSimple);

                    if (getSearcher(BookBrowserFragment.this) != null) {
                        getSearcher(BookBrowserFragment.this).reset();
                    }
                    return true;
                }

            }

            @Override
            public boolean changeHVLayout(boolean isHorizontal) {
                // The layout direction can change only for books whose fixed layout type is 0.
                if (bookProvider != null && bookProvider.getFixedLayoutType() != 0) {
                    APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_forbiden_layout_type_change);
                    return false;
                } else {
                    ArrayMap<String, String> p = new ArrayMap<String, String>();
                    p.put("tg", String.valueOf(isHorizontal ? 0 : 1));
                    BEvent.event("verTyp", p);
                    configChanger.changeHVLayout(isHorizontal);
                    // Paging follows the new direction. State is reset only when switching to
                    // horizontal.
                    setVerticalLayout(BookBrowserFragment.this, !isHorizontal);
                    if (isHorizontal) {
                        resetState(BookBrowserFragment.this);
                    }
                    if (getHighLighter(BookBrowserFragment.this) != null) {
                        getHighLighter(BookBrowserFragment.this).setIsVertical(getVerticalLayout(BookBrowserFragment.this));
                    }

                    // The turn effect is reloaded only in effect mode 3 after a direction change.
                    if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
                        layoutCore.setConfigEffectMode(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
                        layoutCore.reloadTurnEffect();
                    }

                    // Search is reset so results found under the old layout are dropped.
                    if (getSearcher(BookBrowserFragment.this) != null) {
                        getSearcher(BookBrowserFragment.this).reset();
                    }

                    return true;
                }
            }

            @Override
            public void onChangeFont(String fontFamily) {
                configChanger.fontFamilyTo(fontFamily, 0);
                BEvent.event("bkmu0502", fontFamily);
            }

            @Override
            public void tryLoadFont() {
                // The window is dismissed first. The font plugin starts 300 ms later on the
                // handler.
                mControl.dissmiss(900000001);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BEvent.event("more_fonts", 2);
                        Plugin.startFont(getActivity(), null, 18);
                    }
                }, 300);
            }

            @Override
            public void gotoSettings() {
                // The font window is closed before settings open.
                mControl.dissmiss(windowReadFont.getId());
                openSettings(BookBrowserFragment.this);
            }
        });

        windowReadFont.setUserSet(ConfigMgr.getInstance().getReadConfig().mUseTheme, ConfigMgr.getInstance().getReadConfig().mUseLayout,
                ConfigMgr.getInstance().getReadConfig().mUseStyle);
        windowReadFont.setSummaryMap(ConfigMgr.getInstance().getThemes(), ConfigMgr.getInstance().getStyles(), ConfigMgr.getInstance().getLayouts());
        windowReadFont.setListenerStyleItem(new StyleItemListener() {

            @Override
            public void onStyleItemClick(final ThemeEntry entry, int index) {

                // A null entry is ignored.
                if (entry == null) {
                    return;
                }
                switch (index) {
                    case 1: { // 预置背景
                        accessRunAfterAdCheck(BookBrowserFragment.this, new Runnable() {
                            public void run() {
                                // "theme_user" opens the custom background window instead of
                                // applying a theme.
                                if (entry.name.equalsIgnoreCase("theme_user")) {
                                    callShowBackgroundTheme(BookBrowserFragment.this);
                                    EventMapData data = new EventMapData();
                                    data.page_type = "reading";
                                    data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                                    data.page_key = getPageKey();
                                    data.cli_res_type = "background";
                                    Util.clickEvent(data);
                                } else {
                                    configChanger.themeTo(entry.name);
                                    // A night theme is saved as the read night theme and sets the
                                    // night flag. Any other theme is recorded as the day style and
                                    // clears the flag.
                                    if (entry.name.startsWith("theme_bg_yejian")) {
                                        ConfigMgr.getInstance().getReadConfig().changeReadNight(entry.name);
                                        ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                                    } else {
                                        ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                                        ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                                    }
                                    ArrayMap<String, String> p = new ArrayMap<String, String>();
                                    p.put("val", entry.name);
                                    BEvent.event("bkmu0601", p);
                                    // After a theme change, the chapter fee and patch items are
                                    // reloaded and the display state is refreshed.
                                    reloadChapterFee(-2);
                                    layoutCore.reloadChapterPatchItem(false);
                                    refreshDisplayState(BookBrowserFragment.this);
                                }
                            }
                        });
                        break;
                    }
                    case 2: { // 预置样式
                        // "theme_user" opens the custom style window with this entry instead of
                        // applying a style.
                        if (entry.name.equalsIgnoreCase("theme_user")) {
                            showUserStyleWindow(BookBrowserFragment.this, entry);

                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                            data.page_key = getPageKey();
                            data.cli_res_type = "distance";
                            Util.clickEvent(data);
                        } else {
                            configChanger.styleTo(entry.name);
                            // Each style has a paired layout, which is applied right after the
                            // style. This assumes getStyle2Layout finds an entry for every preset
                            // style.
                            final ThemeEntry layoutEntry = windowReadFont.getStyle2Layout(entry.name);
                            configChanger.layoutTo(layoutEntry.name, 0, isActivityInBackground(BookBrowserFragment.this), isBookControllerReady());
                            ArrayMap<String, String> p = new ArrayMap<String, String>();
                            p.put("val", entry.name);
                            BEvent.event("bkmu0604", p);
                            reloadChapterFee(-2);
                        }
                        break;
                    }
                }
            }
        });
        setupReadTypeWindow(windowReadFont);
        windowReadFont.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int wId) {
            }

            @Override
            public void onClosed(int wId) {
                if (isBrightnessChanged(BookBrowserFragment.this)) {
                    setBrightnessChanged(BookBrowserFragment.this, false);
                    Map<String, String> p = new ArrayMap<String, String>();
                    p.put("bar", "mutil");
                    p.put("page_type", "reading");
                    p.put("cli_res_type", "change_brightness");
                    p.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    p.put("book_type", bookType);
                    BEvent.clickEvent(p, true, null);
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                // The guide with SN 19 is dismissed when the font window closes.
                if (getGuide(BookBrowserFragment.this) != null && getGuide(BookBrowserFragment.this).getGuideSN() == 19) {
                    getGuide(BookBrowserFragment.this).dismiss();
                }
                // The reference is cleared on close so the next call builds a new window.
                setFontWindow(BookBrowserFragment.this, null);

            }
        });
        // The font window is shown under the same window id as the brightness window.
        mControl.show(900000001, windowReadFont);
        // The read-type menu is set up only after the window is shown.
        setupReadMenuType(windowReadFont.getWindowReadType());
        showGuide("guideOld19");
    }

    /**
     * Static accessors let code outside the instance reach its private members and fields.
     */
    public static void refreshLayoutOf(BookBrowserFragment fragment, boolean enabled) {
        fragment.refreshLayout(enabled);
    }

    /**
     * Returns the value it stores so a caller can set the flag and test it in one expression.
     */
    public static boolean setAdShowing(BookBrowserFragment fragment, boolean showing) {
        fragment.isAdShowing = showing;
        return showing;
    }

    public static void handlePendingOf(BookBrowserFragment fragment) {
        fragment.handlePending();
    }

    public static boolean isPausedOf(BookBrowserFragment fragment) {
        return fragment.isPaused;
    }

    /**
     * True only when TWS is absent or inactive, auto-scroll is off, effect mode is not 3, screen
     * direction is 0 and lite mode is off. Any one of these makes it false.
     */
    private boolean isSimpleReadMode() {
        return (twsManager == null || !twsManager.isActive)
                && !layoutCore.mIsAutoScrolling
                && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0
                && !FreeControl.getInstance().isCurrentLiteMode();
    }

    /**
     * Maps the entity's left point and right point to the rectangle's left/top and right/bottom
     * corners.
     */
    private RectF toRectF(VideoDrawingCacheEntity entity) {
        return new RectF(entity.getLeftX(), entity.getLeftY(), entity.getRightX(), entity.getRightY());
    }

    private void addVipToast() {
        vipToastView = new VIPBookToastView(getActivity());
        // Fixed 226x40 dp, centred horizontally. It starts GONE and is shown later. contentView
        // must be a ViewGroup or the cast below throws.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Util.dipToPixel(getActivity(), 226), Util.dipToPixel(getActivity(), 40));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        vipToastView.setLayoutParams(layoutParams);
        vipToastView.setVisibility(View.GONE);
        ((ViewGroup) contentView).addView(vipToastView);
    }

    private final void refreshStateDefault() {
        refreshState(-9527);
    }

    /**
     * Builds and shows the progress window. position is read once when the window opens. Every
     * seek or jump in this window therefore saves that opening position as the jump-back target,
     * not a position reached by an earlier seek.
     */
    private void showReadProgress() {
        final boolean showByPage = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        final WindowReadProgress progress = new WindowReadProgress(getActivity().getApplicationContext());
        progress.init(this.layoutCore, showByPage, 0, this.layoutCore.isTwoPage() ? 2 : 1);
        final String position = this.layoutCore.getPosition();


        progress.setListenerChangeSeek(new SeekChangeListener() {

            @Override
            public void onSeekChange(View v, float dragPercent) {
                setFloatViewVisible(false);
                bookProvider.saveJumpBackPosition(position);
                if (showByPage) {
                    // In page mode the slider value is truncated to a page index.
                    bookProvider.seekToPage((int) dragPercent);
                } else {
                    // The slider value is scaled down by 10000 before seeking, so a value of 5000
                    // reaches seekToPercent as 0.5.
                    bookProvider.seekToPercent(dragPercent / 10000);
                }
                BEvent.event("bkmu1002", (int) dragPercent);
            }
        });

        progress.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int currentPosition, int dir, boolean toNextChapter, boolean toPrevChapter) {
                setFloatViewVisible(false);
                bookProvider.saveJumpBackPosition(position);
                // Both branches share the same seek logic. For type 10, the next-chapter flag wins
                // when both flags are set and it uses turnNextChapter. For other types, the
                // previous-chapter flag wins and it uses nextChapter(0, 0).
                if (bookProvider.getBookItem().mType != 10) {
                    if (toPrevChapter) {
                        bookProvider.previousChapter(0, 0);
                    } else if (toNextChapter) {
                        bookProvider.nextChapter(0, 0);
                    } else if (showByPage) {
                        bookProvider.seekToPage(currentPosition + dir);
                    } else {
                        // Outside page mode dir only picks a direction, and a dir of 0 does
                        // nothing.
                        if (dir > 0) {
                            bookProvider.nextChapter(0, 0);
                        } else if (dir < 0) {
                            bookProvider.previousChapter(0, 0);
                        }
                    }
                } else {
                    if (toNextChapter) {
                        bookProvider.turnNextChapter();
                    } else if (toPrevChapter) {
                        bookProvider.previousChapter(0, 0);
                    } else {
                        if (showByPage) {
                            bookProvider.seekToPage(currentPosition + dir);
                        } else {
                            if (dir > 0) {
                                bookProvider.nextChapter(0, 0);
                            } else if (dir < 0) {
                                bookProvider.previousChapter(0, 0);
                            }
                        }
                    }
                }
            }
        });


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFloatViewVisible(false);
                // Every view wired to this listener needs a non-null String tag. Only "Reset",
                // "Pre" and "Next" (any case) act; other tags only hide the float view.
                String tag = (String) v.getTag();
                if (tag.equalsIgnoreCase("Reset")) {
                    // Reset saves no new jump-back position, and it does nothing when none was
                    // saved.
                    String chapterReset = bookProvider.getJumpBackPosition();
                    if (chapterReset != null)
                        bookProvider.jumpToPosition(chapterReset);
                } else if (tag.equalsIgnoreCase("Pre")) {
                    BEvent.event("bkmu1001", String.valueOf(0));
                    bookProvider.saveJumpBackPosition(position);
                    if (!bookProvider.hasPreviousChapter()) {
                        APP.showToast(R.string.read_pre_Chap_frist);
                    } else {
                        bookProvider.turnPreviousChapter();
                    }
                } else if (tag.equalsIgnoreCase("Next")) {
                    bookProvider.saveJumpBackPosition(position);
                    BEvent.event("bkmu1001", String.valueOf(1));
                    if (!bookProvider.hasNextChapter()) {
                        APP.showToast(R.string.read_next_Chap_last);
                    } else {
                        bookProvider.turnNextChapter();
                    }
                }

            }
        };
        progress.setOnClickListener(listener);

        // The page-division callback exists only in page mode. Outside it the field is cleared, so
        // it no longer points at the progress window of an earlier open.
        if (showByPage) {
            dividePageCallback = new JNIDividePageCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onChange(int percent) {
                    progress.onChangeDivideStatus(percent);
                }

                @Override
                public void onEnd() {
                    // Completion and navigation success both report 99, the same value, to the
                    // window.
                    progress.onChangeDivideStatus(99);
                }
            };
        } else {
            dividePageCallback = null;
        }

        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                progress.onChangeDivideStatus(99);
            }
        };

        mControl.show(900000001, progress);
    }

    public boolean isDownloadIdle() {
        return !bookLoaded && shouldCreateBookRecord();
    }

    /**
     * nReqChapID is one-based. -1 reloads the current chapter and -2 passes a null array. Any
     * other value reloads chapter nReqChapID - 1. For example, a current index of 4 with -1 gives
     * array {4} and arg1 5, and 7 gives array {6} and arg1 7.
     */
    public void reloadChapterFee(final int nReqChapID) {
        // The closed check runs only before posting, not when the Runnable runs.
        if (bookProvider.isClosed()) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int chapterID = nReqChapID;
                int[] chapArray;
                if (chapterID == -1) {
                    chapArray = new int[]{bookProvider.getCurrentChapterIndex()};
                    chapterID = 1 + bookProvider.getCurrentChapterIndex();
                } else if (chapterID == -2) {
                    chapArray = null;
                    chapterID = 1 + bookProvider.getCurrentChapterIndex();
                } else {
                    chapArray = new int[]{chapterID - 1};
                }
                BookBrowserFragment.this.layoutCore.reloadFeeHtml(chapArray);
                // The handler can be gone by the time the Runnable runs, so the follow-up message
                // is sent only if it still exists.
                if (getHandler() != null) {
                    Message msg = new Message();
                    msg.what = 920038;
                    msg.arg1 = chapterID;
                    getHandler().sendMessage(msg);
                }
                updateBookState(BookBrowserFragment.this, false, false);
            }
        });
    }

    /**
     * With no network (type -1) no request is made and checkSerialNotify runs instead. Only what
     * == 5 with code 0 and a body updates the state from body.state.
     */
    public void fetchUpdateNotify() {
        if (Device.getNetType() == -1) {
            checkSerialNotify();
            return;
        }
        String url = URL.URL_GET_UPDATE_NOTIFY + "&bookId=" + bookId2;
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object msg, Object... args) {
                String json = String.valueOf(msg);
                if (what == 5) {
                    if (null != json) {
                        try {
                            JSONObject jObject = new JSONObject(json);
                            if (jObject.optInt("code") == 0) {
                                JSONObject bodyJson = jObject.optJSONObject("body");
                                if (bodyJson != null) {
                                    updateNotifyEnabled = bodyJson.optBoolean("state");
                                }
                            }
                        } catch (JSONException e) {
                            LOG.e(e);
                        }
                    }
                }
            }
        }, null);

    }

    /**
     * False when the core or its ad list is null. Null entries are skipped, and the first ad whose
     * type equals 67108864 returns true.
     */
    public boolean hasVideoAdOnPage() {
        if (layoutCore == null) {
            return false;
        }
        JNIAdItem[] adItemArr = layoutCore.getCurtPageAdList();
        if (adItemArr == null) {
            return false;
        }
        for (int i = 0; i < adItemArr.length; i++) {
            JNIAdItem item = adItemArr[i];
            if (item == null) {
                continue;
            }
            if (AdIdSpec.getAdType(adItemArr[i].adId) == 67108864) {
                return true;
            }
        }
        return false;
    }

    public AdViewHolder getSceneHelper() {
        return adHelper;
    }

    /**
     * Every call shows the dialog and reports an "expose" event when a book item exists. Type 12
     * reports "cancel" and returns before the activity check. Type 11 opens settings with request
     * code 36866 and reports "set". Other types do nothing.
     */
    public void showPushPermissionDialog() {
        AlertDialogController alertDialogController = new AlertDialogController();
        String msg = getString(R.string.warn_push_permission);
        alertDialogController.setListenerResult(new IDefaultFooterListener() {

            @Override
            public void onEvent(int type, Object obj) {
                if (type == 12) {
                    if (bookProvider != null && bookProvider.getBookItem() != null) {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("page_type", "reading");
                        map.put("page_name", bookProvider.getBookItem().mName);
                        map.put("page_key", String.valueOf(bookProvider.getBookItem().mBookID));
                        map.put("cli_res_type", "cancel");
                        map.put("block_type", "window");
                        map.put("block_name", "禁用提示弹窗");
                        map.put("block_id", "");
                        map.put("block_pos", "");
                        PluginRely.clickEvent(map, true, null);
                    }
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                boolean ok = type == 11;
                if (ok) {
                    Intent intent = new Intent(getActivity(), ActivityMySetting.class);
                    getActivity().startActivityForResult(intent, 36866);
                    PluginRely.overridePendingTransition();

                    if (bookProvider != null && bookProvider.getBookItem() != null) {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("page_type", "reading");
                        map.put("page_name", bookProvider.getBookItem().mName);
                        map.put("page_key", String.valueOf(bookProvider.getBookItem().mBookID));
                        map.put("cli_res_type", "set");
                        map.put("block_type", "window");
                        map.put("block_name", "禁用提示弹窗");
                        map.put("block_id", "");
                        map.put("block_pos", "");
                        PluginRely.clickEvent(map, true, null);
                    }
                }
            }

        });
        alertDialogController.showDialog(getActivity(), msg, "", getString(R.string.op_no), getString(R.string.op_go_to_settings), true, true);

        if (bookProvider != null && bookProvider.getBookItem() != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", bookProvider.getBookItem().mName);
            map.put("page_key", String.valueOf(bookProvider.getBookItem().mBookID));
            map.put("cli_res_type", "expose");
            map.put("block_type", "window");
            map.put("block_name", "禁用提示弹窗");
            map.put("block_id", "");
            map.put("block_pos", "");
            PluginRely.showEvent(map, true, null);
        }
    }

    /**
     * Asks the server for the opposite of the current flag: set=1 when notify is off, 0 when on.
     * The flag is then taken from the returned body.state, not from the request. An empty bookId2
     * sends nothing.
     */
    public void switchUpdateNotify() {
        if (StringUtils.isEmpty(bookId2)) {
            return;
        }
        String url = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId2 + "&set=" + (!updateNotifyEnabled ? 1 : 0);
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object msg, Object... args) {
                String json = String.valueOf(msg);
                // what == 0 shows the no-network toast. Other values besides 5 are ignored
                // silently.
                if (what == 0) {
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            APP.showToast(R.string.open_book_drm_no_net);
                        }
                    });
                } else if (what == 5 && json != null) {
                    try {
                        JSONObject jObject = new JSONObject(json);
                        if (jObject.optInt("code") == 0) {
                            JSONObject bodyJson = jObject.optJSONObject("body");
                            if (bodyJson != null) {
                                updateNotifyEnabled = bodyJson.optBoolean("state");
                                NotifyReporter.saveNotifyState(BookBrowserFragment.getBookIdOf(BookBrowserFragment.this),
                                        BookBrowserFragment.isUpdateNotifyOn(BookBrowserFragment.this));
                                if (bookProvider != null && bookProvider.getBookItem() != null) {
                                    BookBrowserFragment.reportUpdateNotify(BookBrowserFragment.getBookIdOf(BookBrowserFragment.this),
                                            bookProvider.getBookItem().mName,
                                            BookBrowserFragment.isUpdateNotifyOn(BookBrowserFragment.this));
                                }
                            }
                            // All toasts in this callback go through the application handler
                            // rather than being shown directly.
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    APP.showToast(BookBrowserFragment.isUpdateNotifyOn(BookBrowserFragment.this)
                                            ? R.string.toast_update_notify_on
                                            : R.string.toast_update_notify_off);
                                }
                            });
                        } else {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    APP.showToast(R.string.toast_update_notify_failed);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        LOG.e(e);
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                APP.showToast(R.string.toast_update_notify_failed);
                            }
                        });
                    }
                }
            }
        }, null);
    }

    /**
     * 获取章节尾部视频广告位
     */
    public String getChapterEndVideoKey() {
        //免费阅读
        String adKey = "VIDEO_CHAPTEREND";
        // Free mode always uses the free key. Otherwise, when the free ad is hidden, an empty
        // display title gives "", a title of "0" gives the local-book key, and any other title
        // keeps the default. When the free ad is visible, the default also stands.
        if (FreeControl.getInstance().isCurrentFreeMode()) {
            adKey = "VIDEO_CHAPTEREND_FREE";
        } else {
            if (!isFreeAdVisible()) {
                if (StringUtils.isEmpty(getDisplayTitle())) {
                    adKey = "";
                } else {
                    String vip = getDisplayTitle();
                    if ("0".equals(vip)) {
                        adKey = "LOCALBOOK_CHAPTEREND";
                    }
                }
            }
        }
        return adKey;
    }

    /**
     * For example, volume 2 and chapter 15 give "2#15".
     */
    public String buildPosKey(int volumeID, int chapterID) {
        return volumeID + "#" + chapterID;
    }

    public boolean isDownloading() {
        return bookLoaded;
    }

    public final void setPageIndex(int aPageIndex) {
        bookProvider.setPageIndex(aPageIndex);

    }

    /**
     * A stored highlight's summary takes priority over asking the core for content. Either result
     * goes through core.convertStrFanJian with mode 1 when mLanguage is set.
     */
    public String getHighlightSummary() {
        String ret;

        if (highLight != null) {
            ret = highLight.summary;
        } else {
            ret = layoutCore.getHighlightContent(-1, 0);
        }
        if (ConfigMgr.getInstance().getReadConfig().mLanguage)
            ret = core.convertStrFanJian(ret, 1);
        return ret;
    }

    /**
     * True only when all of these hold: paused, catalog loaded, isAdShown false, no database row
     * for this book ID and file, no ChapterStore entry, no download running, and mBakDBBookOpening
     * false. The database is queried on every call.
     */
    public boolean shouldCreateBookRecord() {

        BookItem bookItem = null;
        if (bookProvider != null && bookProvider.getBookItem() != null) {
            bookItem = DBAdapter.getInstance().queryBookIDWithoutPath(bookProvider.getBookItem().mBookID, bookProvider.getBookItem().mFile);
        }

        boolean bCatalog = (this.isPaused && null != bookProvider && bookProvider.isCatalogLoaded());
        if (bCatalog && !this.isAdShown && bookItem == null) {
            BookItem currentItem = bookProvider == null ? null : bookProvider.getBookItem();
            // Without a book item, the fragment's hash code serves as the ChapterStore key.
            String key = currentItem == null ? String.valueOf(this.hashCode()) : currentItem.mFile;
            boolean bBookRecord = ChapterStore.getInstance().contains(key);
            // A running download returns false before the record check is reached.
            if (DownloadStatus.getInstance().isRunning()) {
                return false;
            }
            if (!bBookRecord && !ConfigMgr.getInstance().mBakDBBookOpening) {
                return true;
            }
        }
        return false;
    }

    /**
     * Special books go through turnSerializedChapter. Others append an existing chapter file, or
     * download it when it is missing and the device is online.
     */
    public final void loadChapter(final int volumeID, final int nChapID,
                                  boolean bCallBack, LoadCallbackParams aLoadCallbackParams) {
        LOG.E("LOG", "CHapID:" + nChapID);
        if (isSpecialBook()) {
            turnSerializedChapter(volumeID, nChapID, bCallBack, aLoadCallbackParams);
        } else {
            String chapPath = PATH.getChapPathName(volumeID, nChapID);
            if (FILE.isExist(chapPath)) {
                ZLError error = new ZLError();
                boolean succ = layoutCore.appendChap(chapPath, bookProvider.getBookItem().mType, error);
                // The core is told the result whether or not the append succeeded.
                layoutCore.notifyDownLoadChapFinish(succ);
                // Error code 205 is never reported. The report points at the ".error" copy of the
                // chapter when one exists.
                if (BookErrorChecker.shouldReport(bookPath) && !succ && error.code != 205) {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("book_id", getBookIdString());
                    map.put("bookPath", bookPath);
                    if (FILE.isExist(chapPath + ".error")) {
                        map.put("chapPath", chapPath + ".error");
                    } else {
                        map.put("chapPath", chapPath);
                    }
                    map.put("scene_reason_code", String.valueOf(error.code));
                    map.put("error_msg", "on onJNIEventDownChapByTTS::" + error.toString());
                    map.put("scene_reason", String.valueOf(4));
                    ReportHelper.report(ReportField.OPEN_BOOK, map);
                }
            } else {
                // Offline, read-aloud stops first. When TWS should be notified and a manager
                // exists, TWS shows the error and stops, and the method returns without the toast.
                if (Device.getNetType() == -1) {
                    ttsController.stop();
                    if (NetworkUtil.shouldNotifyTws()) {
                        if (twsManager != null) {
                            twsManager.showError(1,
                                    "章节获取失败，请检查网络连接",
                                    new TwsErrorCallback(mPresenter));
                            twsManager.stopPlay();
                            return;
                        }
                    }
                    APP.showToast(R.string.chapter_accept_fail);
                } else {
                    // pageIndex is set to the requested chapter ID before the download starts.
                    pageIndex = nChapID;
                    ChapterDownloadManager.getInstance().prepare(volumeID, 1);
                    // Any running download of the same chapter path is cancelled before a new one
                    // starts.
                    ChapterDownloadManager.getInstance().cancel(chapPath);
                    // The returned key becomes the dialog's cancel argument, which
                    // ChapterCancelListener passes back to cancel.
                    String downloadParam = ChapterDownloadManager.getInstance().startDownload(volumeID, nChapID, 0);
                    showProgressDialog(APP.getString(R.string.tip_book_chap_loading),
                            new ChapterCancelListener(), downloadParam);

                }
            }
        }
    }

	public int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		// Returns 0 if the platform has no status_bar_height resource.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

	public ArrayList<View> getTopViews() {
		ArrayList<View> topViews = new ArrayList<>();
		if (readMenuBar != null && readMenuBar.getTopView() != null) {
			topViews.add(readMenuBar.getTopView());
		}
		return topViews;
	}

	public boolean isBookControllerReady() {
		return bookProvider != null && bookProvider.isReady();
	}

	public void notifyLayoutChanged(boolean success, int chapterCount, int pageCount) {
		IreaderApplication.getInstance().runOnUiThread(new LayoutChangeTask(this, chapterCount, pageCount, success));
	}

	public TtsController getTtsManager() {
		return ttsController;
	}

	public boolean isAtBookStart() {
		// True only on the first page of the first chapter with nothing before it, so a leading
		// page still blocks it.
		return layoutCore.getChapIndexCur() <= 0 && layoutCore.getPageIndexCur() <= 0 && !layoutCore.hasPrevPage();
	}

	public boolean isFreeOrTimeFreeBook() {
		return mPresenter != null && mPresenter.bookInfo != null && (mPresenter.bookInfo.isFreeBook() || mPresenter.bookInfo.isTimeFree());
	}

	public boolean isFreeAdVisible() {
		return mPresenter.bookInfo != null
				&& isFreeOrTimeFreeBook()
				&& !FreeControl.getInstance().isFreeAd()
				&& !mPresenter.bookInfo.isAsset();
	}

	public boolean isAdReady() {
		return adReady;
	}

	// shows the auto-scroll tip at most three times
	public void showAutoScrollTipIfNeeded() {
		// Throws NumberFormatException if APP_UPDATE_VERSION is not numeric. With code V, a
		// missing count reads as V, so the tip shows at V, V+1 and V+2; once V+3 is stored it
		// stops.
		int appVersionCode = Integer.parseInt(Device.APP_UPDATE_VERSION);
		int tipCount = SPHelperTemp.getInstance().getInt("AutoScrollNum", appVersionCode);
		if (tipCount >= appVersionCode && tipCount < appVersionCode + 3) {
			SPHelperTemp.getInstance().setInt("AutoScrollNum", tipCount + 1);
			APP.showToast(R.string.tip_auto_scroll);
		}
	}

	public void showSystemStatusBarForApi18() {
		// Only API 18 re-shows the system status bar, and only when the config hides it.
		if (Build.VERSION.SDK_INT == 18) {
			if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
				activity.showSystemStatusBar();
			}
		}
	}

	public boolean isPatchPageCurrent() {
		if (layoutCore != null) {
			return layoutCore.isPatchPageCur();
		}
		return false;
	}

	public void startTwsReading(int chapterIndex, int pageIndex) {
		// Language mode 1 cannot start TWS. It may stop TTS, then always shows a toast and returns
		// without starting.
		if (layoutCore.getLanguageMode() == 1) {
			if (twsManager != null) {
				// The skip flag is used up once, so the next call in this mode goes on to the stop
				// check.
				if (twsManager.skipStopOnce) {
					twsManager.skipStopOnce = false;
				} else {
					// The limit check gets the highest chapter index plus one, i.e. a chapter
					// count.
					if (aiReading || RelationManager.getInstance().isBeyondLimit(relation, 1, layoutCore.getPageMaxChapterIndex() + 1)) {
						clearRelationFlags(3);
						ttsController.stop(BID.TTSStopBy.notRecord, true);
						if (mControl.isShowing(WindowControl.ID_TWS_MENU)) {
							mControl.dissmiss(WindowControl.ID_TWS_MENU);
						}
					}
				}
			}
			if (aiReading) {
				APP.showToast(getString(R.string.tws_not_support_fanti_AI));
			} else {
				APP.showToast(getString(R.string.tws_not_support_fanti));
			}
			return;
		} else {
			// twsManager must be non-null here. An empty or "0" book id is replaced with this
			// book's id before start.
			String bookID = twsManager.getBookId();
			if (TextUtils.isEmpty(bookID) || TextUtils.equals("0", bookID)) {
				twsManager.setBookId(getBookId());
			}
			twsManager.setReadMode(1);
			twsManager.start(chapterIndex, pageIndex);
		}
	}

	public boolean isVersionZero() {
		return "0".equals(getDisplayTitle());
	}

	public void applyTtsState(AudioInfo ttsInfo) {
		// Null input clears both reading flags and leaves the TWS settings untouched.
		if (ttsInfo == null) {
			isTtsActive = false;
			aiReading = false;
			return;
		}
		int bookId = -1;
		try {
			// A non-numeric id keeps bookId at -1, so the real-person voice fields are not set.
			bookId = Integer.parseInt(ttsInfo.id);
		} catch (NumberFormatException e) {
			LOG.e(e);
		}
		isTtsActive = ttsInfo.isRealPerson();
		aiReading = ttsInfo.isAi();
		voiceIndex = ttsInfo.voiceIndex;
		if (twsManager != null) {
			twsManager.setVoiceIndex(voiceIndex);
		}
		// When both flags are set, the real-person voice id below is applied after this one and
		// wins.
		if (aiReading && twsManager != null)
			twsManager.setVoiceId(26);
		if (isTtsActive) {
			if (twsManager != null && bookId > 0) {
				twsManager.setPersonVoiceId(ttsInfo.id);
				twsManager.setPersonVoiceName(ttsInfo.name);
				twsManager.setVoiceId(ttsInfo.voiceId);
			}
		}
		// ID_TWS_MENU is the TTS window
		if (mControl != null && mControl.isShowing(WindowControl.ID_TWS_MENU) && (isTtsActive || aiReading)) {
			AbsWindow ttsWindow = mControl.getWindow(WindowControl.ID_TWS_MENU);
			if (ttsWindow instanceof WindowReadTTS) {
				// The window update is posted to the UI thread, because this method may run on
				// another thread.
				IreaderApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((WindowReadTTS) ttsWindow).showRealPersonVoice();
					}
				});
			}
		}
	}

	public boolean isTtsPlaying() {
		return ttsController != null && ttsController.getStatus() == TTSStatus.Play;
	}

	public void setupTouchListeners() {
		if (bookView != null) {
			bookView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			keyListener = new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return false;
				}
			};
		}
	}

	public void resetBookScroll() {
		if (bookProvider != null) {
			bookProvider.scrollTo(0, 0);
		}
	}

	public boolean isFreeModeAndShowingAd() {
		return FreeControl.getInstance().isFreeModeAndShowAd() && !"0".equals(getDisplayTitle());
	}

	public void closeNavigationBarIfNeeded() {
		if (isNoWindowShowing()) {
			SystemBarUtil.closeNavigationBar(getActivity());
		}
	}

	public boolean isTtsWindowShowing() {
		return mControl != null && mControl.isShowing(WindowControl.ID_TWS_MENU);
	}

	public boolean isTtsBusy() {
		return ttsController != null && ttsController.isBusy();
	}

	public void openWebWindow(String url) {
		// The window is added hidden and registered under key 4. The close button closes it by
		// that same key.
		commonWindow = new CommonWindow(getActivity());
		commonWindow.setSize(3);
		commonWindow.setAnimationListener(windowStateListener);
		commonWindow.setIClickCloseIconListener(new CloseIconListener() {
			@Override
			public void onCloseClick() {
				PopWindowManager.getInstance().close(4, BookBrowserFragment.getCommonWindowOf(BookBrowserFragment.this));
			}
		});
		webWindow = commonWindow.getWebView();
		webWindow.setmIWbViewProgListener(webStateListener);
		webWindow.loadUrl(url);
		PopWindowManager.getInstance().setListener(jsCallbackListener);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		commonWindow.setVisibility(View.GONE);
		getActivity().addContentView(commonWindow, params);
		PopWindowManager.getInstance().register(4, commonWindow);
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key press restarts the screen-on timer, whatever consumes it.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.restScreenOn();
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN && mControl.isShowing(WindowControl.ID_MENU)) {
			// In immersive mode, back closes window ID_MENU and finishes after 100 ms rather
			// than right away.
			if (isImmersiveMode() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				mControl.dissmiss(WindowControl.ID_MENU);
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 100);
				return true;
			}
		}
		// While the guide shows it consumes every key. Back dismisses it, and volume keys are
		// swallowed when TTS claims them.
		if (guideUI != null && guideUI.isShowing()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				guideUI.dismiss();
				return true;
			} else if (ttsController.interceptsVolumeKeys() &&
					(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
				return true;
			}
			if (guideUI != null && guideUI.isShowing()) {
				return true;
			}
		}
		// mControl must be non-null here; it is dereferenced without a check.
		if (mControl.dispathKey(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			gestureEnabled = true;
			density = event.getY();
			pageScale = event.getX();
			activity.restScreenOn();
			touchMoved = false;
			isLongPress = false;
			postLongPressTask();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - pageScale;
			float dy = event.getY() - density;
			// Straight-line distance from the down point, which is held in pageScale (X) and
			// density (Y). For dx=3 and dy=4 it is 5, so with a touchSlop of 8 the touch still
			// counts as a tap and the long-press task keeps running.
			if (Math.sqrt(dx * dx + dy * dy) > touchSlop) {
				cancelLongPressTask();
				touchMoved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			gestureEnabled = false;
			resetTouchState();
			cancelLongPressTask();
			float x = event.getX();
			// One third of the display width. At 1080 px this is 360, so the middle band runs from
			// 360 to 720 px.
			float thirdWidth = PluginRely.getDisplayWidth() * 1.0f / 3.0f;
			// taps outside the middle third, or moved touches
			if (!isLongPress && (x < thirdWidth || x > thirdWidth * 2 || touchMoved)) {
				if (mControl == null || !mControl.hasShowMenu()) {
					postCheckShowAudio();
				}
			}
			if (mControl == null || !mControl.hasShowWindow()) {
				scheduleDelayedRefresh();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			gestureEnabled = false;
			resetTouchState();
			cancelLongPressTask();
			break;
		}
		// Any pending 8000 message is dropped on release so its highlight is cleared instead of
		// firing later.
		if (event.getAction() == MotionEvent.ACTION_UP && getHandler() != null && getHandler().hasMessages(8000)) {
			getHandler().removeMessages(8000);
			clearHighLight();
		}
		return super.dispatchTouchEvent(event);
	}

	public void downloadBookIfNeeded() {
		BookItem book = bookProvider.getBookItem();
		final int bookId = book.mBookID;
		BookTracker.track(bookId + "");
		boolean isDownLoading;
		// Type 24 books are downloaded by chapter and checked under two keys. Other books are
		// checked by file path.
		if (book.mType == 24) {
			isDownLoading = ChapterDownloadManager.getInstance().isDownloading(DownloadKeys.buildKey("" + bookId));
			if (!isDownLoading) {
				isDownLoading = ChapterDownloadManager.getInstance().isDownloading(DownloadKeys.buildAltKey("" + bookId));
			}
		} else {
			isDownLoading = BookDownloadManager.getInstance().isDownloading(book.mFile);
		}
		if (isDownLoading) {
			APP.showToast("正在下载");
		} else if (FeatureAuthorizer.getInstance().isAuthorized("type_download")) {
			downloadRemainingChapters();
		} else {
			FeatureAuthorizer.getInstance().authorize("type_download", new Callback() {
				@Override
				public void onReply(Bundle bundle, Object... objects) {
					// The page is refreshed only when authorization reports param_result true. On
					// denial nothing happens.
					if (bundle != null && bundle.getBoolean("param_result", false)) {
						BookBrowserFragment.refreshPage(BookBrowserFragment.this);
					}
				}
			});
		}
	}

	public void setFloatViewVisible(boolean visible) {
		if (knowledgeFloatView != null) {
			knowledgeFloatView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void refreshReadConfig() {
		if (!bookOpened) {
			return;
		}
		// Reconfigures only when the two ad checks disagree. If they match, the layout stays as it
		// is.
		if (isFreeAdVisible() != isFreeModeAndShowingAd()) {
			ConfigMgr configMgr = ConfigMgr.getInstance();
			configMgr.load(isFreeModeAndShowingAd());
			Config_Read cfg = configMgr.getReadConfig();
			// Effect mode 3 becomes 1 while free mode shows ads. Other modes pass through.
			layoutCore.setConfigEffectMode(isFreeModeAndShowingAd() && cfg.mBookEffectMode == 3 ? 1 : cfg.mBookEffectMode);
			if (bookProvider != null && bookProvider.hasOwnLayout()) {
				verticalLayout = bookProvider.isVerticalLayout();
			} else {
				verticalLayout = cfg.mIsVLayout;
			}
			// Vertical layout is forced off while free mode shows ads.
			layoutCore.setConfigIsVerticalLayout(
					!isFreeModeAndShowingAd() && verticalLayout ? true : false);
			// Rebuilt so it wraps the layout core after the config reload.
			configChanger = new ConfigChanger(layoutCore);
			// isDocumentReady makes the portrait lock and view request run once per fragment, 200
			// ms after this call.
			if (isFreeModeAndShowingAd() && !isDocumentReady && bookOpened) {
				isDocumentReady = true;
				contentView.postDelayed(new Runnable() {
					public void run() {
						BookBrowserFragment.accessActivity(BookBrowserFragment.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						BookBrowserFragment.accessActivity(BookBrowserFragment.this).getAlertDialogController().requestView();
					}
				}, 200);
			}
			setupTouchListeners();
			resumeReading();
		}
	}

	public void setOrientationLocked(boolean status) {
		isOrientationLocked = status;
	}

	@Override
	public void finish() {
		// Any exception on the exit path clears the book status and closes the activity, so back
		// always leaves the reader.
		try {
			// Released before the early returns below, so TTS stops even when the exit is
			// cancelled or deferred.
			if (ttsController != null) {
				ttsController.release();
			}
			// A layout core whose book never opened, with no ad requested, makes finish a no-op
			// and the reader stays open.
			if (layoutCore != null && !layoutCore.isBookOpened() && !adRequested) {
				return;
			}
			if (showCacheExitDialogIfNeeded()) {
				return;
			}
			ReadSessionStore.getInstance().flush();
			boolean isShowRecommAd = false;
			if (isPaused && bookProvider != null) {
				isShowRecommAd = bookProvider.isTempBook();
			}
			BookItem book = bookProvider == null ? null : bookProvider.getBookItem();
			// With no book, the fragment's hash code is the lookup key, so the search check never
			// gets a null path.
			String bookPath = book == null ? hashCode() + "" : book.mFile;
			boolean isFulltextSearching = BookDownloadManager.getInstance().isSearching(bookPath);
			if (isShowRecommAd && !isAdShown) {
				if (FullTextSearch.getInstance().isRunning()) {
					FullTextSearch.getInstance().setRunning(false);
				} else if (!isFulltextSearching) {
					BookItem backupBook = null;
					if (book != null) {
						backupBook = DBAdapter.getInstance().queryBookIDWithoutPath(book.mBookID, book.mFile);
					}
					if (backupBook != null) {
						DBAdapter.getInstance().deleteBook(backupBook.mID);
					} else if ((!ConfigMgr.getInstance().mBakDBBookOpening && !bookLoaded) && !hasVideoAdOnPage()) {
						// The quit prompt is offered only within 90000 ms (90 s) of opening. Every
						// dialog branch returns before the cached items are cleared.
						if (canShowQuitBanner() && System.currentTimeMillis() - bookOpenTime < 90000) {
							if (PluginRely.isDebug()) {
								LOG.E("退出阅读banner", "满足策略要求" + canShowQuitBanner());
								LOG.E("退出阅读banner", "当前开书时间" + (System.currentTimeMillis() - bookOpenTime));
							}
							showExitDialog(true, true);
						} else if (isPromoActive() && System.currentTimeMillis() - bookOpenTime < 90000) {
							showExitDialog(true, false);
						} else {
							showAddShelfDialog();
						}
						return;
					}
				}
			}
			// Reached only when no exit dialog above has returned early.
			if (BookPresenter.cachedItems != null) {
				BookPresenter.cachedItems.clear();
			}
			if (hasVideoAdOnPage()) {
				if (isDownloadIdle()) {
					clearBookCaches();
				}
				exitReader();
			} else {
				if (canShowQuitBanner()) {
					LOG.E("退出阅读banner", "书架有这本书直接弹");
					showExitDialog(false, true);
				} else if (isPromoActive()) {
					showExitDialog(false, false);
				} else {
					exitReader();
				}
			}
		} catch (Exception e) {
			APP.clearBookStatus();
			getActivity().finish();
		}
	}

	public void openIdeaList(ListView listView, TextView titleView, boolean isMainList, int start, int end, int page, String query, boolean scroll, View footerView) {
		ideaListOpened = true;
		IdeaLoadHandler handler = new IdeaLoadHandler(listView, titleView, getResources(), footerView, isMainList);
		loadIdeas(isMainList, start, end, page, query, handler);
		// The callback is set after loading starts. onLoadStart raises the page counter and
		// reloads with the same arguments.
		handler.setCallback(new ListLoadCallback() {
			@Override
			public void onFirstPageLoaded(ListView view, ArrayList<Idea> ideas) {
				BookBrowserFragment.onIdeaListLoaded(BookBrowserFragment.this, view, scroll);
			}

			@Override
			public void onLoadStart() {
				BookBrowserFragment.increaseIdeaPage(BookBrowserFragment.this);
				footerView.findViewById(R.id.idea_list_view_foot_loading_img).setVisibility(View.VISIBLE);
				footerView.findViewById(R.id.idea_list_view_foot_fail_txt).setVisibility(View.INVISIBLE);
				BookBrowserFragment.loadIdeasFor(BookBrowserFragment.this, isMainList, start, end, page, query, handler);
			}
		});
	}

    /**
     * Dispatches UI, download, fee, TTS and layout-engine messages by msg.what. The result is true
     * for every code handled here, so super.handleMessage runs only for codes that reach default;
     * early "return true" exits also skip it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean msgBackValue = true;
        switch (msg.what) {
            case -119:
                APP.hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_page_load_error));
                // A failed page load during a token request ends the request. The reader closes
                // unless it is a special book with a chapter already loaded.
                if (isRequestingToken) {
                    isRequestingToken = false;
                    tokenChapter = -1;
                    // Special books with a loaded chapter stay open, so the user keeps reading
                    // what is already on screen.
                    if (!isSpecialBook() || !isChapterLoaded) {
                        finish();
                    }
                    return true;
                }
                break;
            case -114:
                // msg.obj must be an Integer. A status of 1 sets the catalog status to true; any
                // other value sets it to false.
                bookProvider.getBookItem().mBookOverStatus = (Integer) msg.obj;
                layoutCore.setCatalogStatus(((Integer) msg.obj).intValue() == 1);
                break;
            case 111:
                try {
                    if (isSpecialBook()) {
                        String fileName = (String) msg.obj;
                        if (!StringUtils.isEmpty(fileName) && FILE.isExist(fileName)) {
                            layoutCore.notifyDownLoadChapFinish(true);
                        } else if (!isChapterLoaded) {
                            onOpenFail(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::");
                            finish();
                        } else {
                            layoutCore.onStopAutoScroll();
                            layoutCore.notifyDownLoadChapFinish(false);
                        }
                    } else {
                        int chapID = PATH.getChapIDByChapPathName((String) msg.obj);
                        // Finishes for chapters other than the one awaited in pageIndex are
                        // ignored. This break leaves the switch, so reloadChapterFee(-1) and
                        // hideProgressDialog below are skipped as well.
                        if (chapID != pageIndex) {
                            break;
                        }
                        // pageIndex is cleared before appending, so a repeated finish message for
                        // the same chapter does not append it twice.
                        pageIndex = -1;
                        String chapPath = PATH.getChapPathName(
                                bookProvider.getBookItem().mBookID, chapID);
                        LOG.E("LOG", "append chap:" + chapPath);
                        ZLError error = new ZLError();
                        boolean isSuccess = layoutCore.appendChap(chapPath,
                                bookProvider.getBookItem().mType, error);
                        // The layout engine is told the outcome whether or not appendChap
                        // succeeded, so it never stays waiting for this chapter.
                        layoutCore.notifyDownLoadChapFinish(isSuccess);

                        // A report is sent only when reporting is enabled for this book path, the
                        // append failed, and the error code is not 205.
                        if (BookErrorChecker.shouldReport(bookPath) && !isSuccess && error.code != 205) {
                            ArrayMap<String, String> p = new ArrayMap<>();
                            p.put("book_id", getBookIdString());
                            p.put("bookPath", bookPath);
                            // If a ".error" variant of the chapter file exists, its path is
                            // reported instead of the plain one.
                            if (FILE.isExist(chapPath + ".error")) {
                                chapPath = chapPath + ".error";
                            }
                            p.put("chapPath", chapPath);
                            p.put("scene_reason_code", String.valueOf(error.code));
                            p.put("error_msg", "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::" + error.toString());
                            p.put("scene_reason", String.valueOf(4));
                            ReportHelper.report(ReportField.OPEN_BOOK, p);
                        }
                    }
                    // This runs for both special and normal books. The progress dialog is hidden
                    // even if anything above throws.
                    reloadChapterFee(-1);
                } catch (Exception e) {
                    LOG.e(e);
                }
                hideProgressDialog();
                break;
            case 112:
                // Only a failure of the awaited chapter shows the toast and clears pageIndex.
                // Other chapters post 118, which this switch consumes without action.
                if (PATH.getChapIDByChapPathName((String) msg.obj) == pageIndex) {
                    hideProgressDialog();
                    APP.showToast(getResources().getString(
                            R.string.chapter_accept_fail));
                    pageIndex = -1;
                } else {
                    APP.sendEmptyMessage(118);
                }
                layoutCore.notifyDownLoadChapFinish(false);
                break;
            case 113:
                showCatalogWindow(true);
                hideProgressDialog();
                break;
            case 114:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.refresh_tip_error));
                break;
            case 117:
            // These codes are consumed with no action, so they never reach super.handleMessage.
            case 118:
            case 363:
            case 450:
            case 1000:
            case 8000:
            case 8001:
            case 90039:
            case 90040:
                break;
            case 119:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                break;
            case 121: {
                DOWNLOAD_INFO downInfo = (DOWNLOAD_INFO) msg.getData().getSerializable(
                        "downloadInfo");
                if (tokenProgressChapter > 0) {
                    // Only the token file of the chapter held in tokenProgressChapter counts.
                    // filePathName must end with "<bookId2>/c-<n>.zycp", and the dialog shows only
                    // while tokenProgressChapter > 0.
                    String fileName = bookId2 + "/c-" + tokenProgressChapter
                            + ".zycp";
                    // 如果token的文件大小大于150KB，那么需要显示进度条
                    if (downInfo != null && !TextUtils.isEmpty(downInfo.filePathName)
                            && downInfo.filePathName.endsWith(fileName) && downInfo.fileTotalSize > 150000) {
                        int downloadStatus = downInfo.downloadStatus;
                        if (downloadStatus == 1 || downloadStatus == 4) {
                            // The percent is fileCurrSize / (fileTotalSize / 100) in integer
                            // arithmetic, e.g. 150000 of 300000 bytes gives 150000 / 3000 = 50.
                            // The 150000-byte guard above keeps the divisor at 1500 or more, so it
                            // never divides by zero.
                            APP.showProgressDialog("正在读取图书 "
                                    + downInfo.fileCurrSize / (downInfo.fileTotalSize / 100) + "% ");
                        }
                    }
                }
                if (catalogLoader != null && downInfo != null) {
                    catalogLoader.updateToken(downInfo.filePathName);
                }
                break;
            }
            case 122:
                if (catalogLoader != null) {
                    catalogLoader.onChapterLoaded();
                }
                break;
            case 123:
                String msgStr = FILE.getNameNoPostfix((String) msg.obj);
                APP.showToast(msgStr
                        + getResources().getString(R.string.download_complete));
                break;
            case 124:
                String realFilePath = (String) msg.obj;
                if (catalogLoader != null) {
                    catalogLoader.updateToken(realFilePath);
                }
                break;
            case 141:
                if (loadCatalog()) {
                    onCatalogLoaded();
                    // The catalog is marked updated only when obj is Boolean true.
                    if (msg.obj != null && msg.obj instanceof Boolean) {
                        boolean isForce = (Boolean) msg.obj;
                        if (isForce) {
                            layoutCore.setCatalogUpdated();
                        }
                    }
                    if (twsManager != null) {
                        twsManager.onCatalogUpdated(true);
                    }
                    bookProvider.getBookItem().mChapterCount = bookProvider.getChapterCount();
                }
                break;
            case 250:
                hideProgressDialog();
                APP.showToast(getResources().getString(
                        R.string.chapter_accept_fail));
                pageIndex = -1;
                break;
            case 300:
                layoutCore.onRefreshPage(true);
                break;
            case 309:
                if (highLighter != null && bookProvider != null) {
                    highLighter.setBookMarks(bookProvider.getBookMarks());
                }
                break;
            case 361:
                ChapterDownloadManager.getInstance().download(msg.arg1, msg.arg2, 1);
                break;
            case 362: {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                    return true;
                }
                int chapBookId = bookProvider.getBookItem().mBookID;
                int chapId = (Integer) msg.obj;
                // The returned path is discarded; it is built again in the cancel call below.
                PATH.getChapPathName(chapBookId, chapId);
                // pageIndex records the chapter being awaited. Cases 111, 112 and 250 compare
                // against it and reset it to -1.
                pageIndex = chapId;
                // The book's queued tasks are cleared first, then any running download of this
                // chapter is cancelled, so only the new request remains.
                ChapterDownloadManager.getInstance().clearBookTasks(chapBookId, 1);
                ChapterDownloadManager.getInstance().cancel(PATH.getChapPathName(chapBookId, chapId));
                String downloadKey = ChapterDownloadManager.getInstance().download(chapBookId, chapId, 0);
                // The download key is handed to ChapterLoadCancelListener as the cancel payload,
                // so cancelling the dialog cancels this exact download.
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ChapterLoadCancelListener(),
                        downloadKey);
                break;
            }
            case 405:
                hideProgressDialog();
                if (!isSpecialBook() || !isChapterLoaded) {
                    finish();
                }
                if (twsManager != null && msg.arg1 > 0) {
                    twsManager.setDownloading(msg.arg1, false);
                    twsManager.onBookDownloadFailed(msg.arg1);
                }
                break;
            case 406:
                hideProgressDialog();
                if (isSpecialBook() && isChapterLoaded) {
                    break;
                }
                finish();
                break;
            case 410:
                bookProvider.refreshWidget();
                break;
            case 411:
                if (layoutCore.getLashAdTypeCur() == -1) {
                    layoutCore.reloadChapterPatchItem(false);
                }
                break;
            case 413: {
                if (isFinishing()) {
                    return true;
                }
                if (bookProvider != null && bookProvider.getBookItem() != null) {
                    // Both flags are set before the tokenChapter check, so they stay set even when
                    // that check returns early.
                    isRequestingToken = true;
                    hasRequestedToken = true;
                    int openBookId = bookProvider.getBookItem().mBookID;
                    if (isSpecialBook()) {
                        // tokenChapter is one-based; -1 and 0 mean no chapter is pending, and
                        // nothing is requested.
                        if (tokenChapter < 1) {
                            return true;
                        }
                        APP.showProgressDialog(APP.getString(R.string.loading_order),
                                new ChapterFeeManager.CancelListener() {
                                    @Override
                                    public void onCancel(Object data) {
                                        super.onCancel(data);
                                        if (!BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this)) {
                                            BookBrowserFragment.this.finish();
                                        }
                                    }
                                }, null);
                        ChapFeeLog.getInstance()
                                .log("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + openBookId + ",chapter=" + tokenChapter);
                        // When the token request ends, with or without success, the book is opened
                        // again only if no chapter has loaded yet.
                        ChapterFeeManager.getInstance().requestToken(openBookId, tokenChapter, new PageDecorator() {
                            @Override
                            public void onFinish(BaseTask task, boolean isSuccess, Object data) {
                                APP.hideProgressDialog();
                                if (!BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this)) {
                                    BookBrowserFragment.openBook(BookBrowserFragment.this);
                                }
                            }
                        }, false);
                        break;
                    }
                    // Non-special books reopen through the chapter opener with the book id in the
                    // link.
                    String bookUrl = "iReaderEpub://book?bookid=" + openBookId;
                    bookOpener.openChapter(getActivity(), bookProvider, bookUrl);
                    break;
                }
                // With no book item nothing is requested, and the message is still reported as
                // handled.
                return true;
            }
            case 451: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), Activity_RestMinder.class);
                if (bookProvider != null && bookProvider.getBookItem() != null) {
                    intent.putExtra("bname", bookProvider.getBookItem().mName);
                    intent.putExtra("bid", bookProvider.getBookItem().mBookID);
                }
                startActivity(intent);
                // Any pending reminder is removed before a new one is queued, so at most one is
                // pending.
                getHandler().removeMessages(451);
                long restMindTime = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (restMindTime > 0L) {
                    // The setting is in minutes: 30 gives 30 × 60000 = 1800000 ms. A value of 0 or
                    // less stops the reminder.
                    getHandler().sendEmptyMessageDelayed(451, restMindTime * 60000L);
                }
                break;
            }
            case 600:
                EpubFontManager.getInstance().update(fontSwitchState);
                // If TTS is not playing and the fragment is stopped or the page is disabled, the
                // pending fee flow is dropped and no fee screen opens.
                if (!ttsController.isPlaying() && (isStoped() || !bookView.isEnabled())) {
                    FeeFlowManager.getInstance().clear();
                } else {
                    if (ttsController.isPlaying()) {
                        // Notifications are switched off only for this pause, then restored, so
                        // later pauses behave normally.
                        ttsController.setNotifyEnabled(false);
                        ttsController.pause();
                        ttsController.setNotifyEnabled(true);
                    }
                    Intent intent = new Intent(getActivity(), ActivityFee.class);
                    intent.putExtra("start_from", 1);
                    // The page view stays disabled from here on; nothing in this handler enables
                    // it again.
                    startActivityForResult(intent, 4096);
                    bookView.setEnabled(false);
                    if (catalogLoader != null) {
                        TextView actionView = catalogLoader.actionView;
                        if (actionView != null) {
                            actionView.setEnabled(false);
                        }
                    }
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                }
                APP.hideProgressDialog();
                break;
            case 607: {
                Object obj = msg.obj;
                if (obj instanceof Integer) {
                    // An Integer payload marks a change only for this book's id. Any other
                    // payload, null included, marks it unconditionally.
                    if (((Integer) obj).intValue() == getBookId()) {
                        bookStatusChanged = true;
                    }
                    break;
                }
                bookStatusChanged = true;
                break;
            }
            case 627:
                if (TextUtils.isEmpty(reFeeUrl)) {
                    return true;
                }
                if (Device.getNetType() == -1) {
                    return true;
                }
                if (!isStoped() && bookView.isEnabled()) {
                    Intent intent = new Intent(getActivity(), ActivityReFee.class);
                    intent.putExtra("url", reFeeUrl);
                    // Request code 4097 separates this result from the 4096 fee screen started in
                    // case 600.
                    startActivityForResult(intent, 4097);
                    bookView.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                } else {
                    FeeFlowManager.getInstance().clear();
                }
                APP.hideProgressDialog();
                break;
            case 1141: {
                if (isChapterLoaded) {
                    hideProgressDialog();
                }
                if (isFinishing()) {
                    return true;
                }
                // While the catalog is being refreshed, the whole book is reloaded instead of only
                // the catalog.
                if (isRefreshingCatalog) {
                    hideProgressDialog();
                    reloadBook();
                } else if (isChapterLoaded) {
                    if (reloadCatalog()) {
                        onCatalogLoaded();
                        // This cast requires bookProvider to be a LocalBookController whenever a
                        // chapter is loaded.
                        int overStatus = ((LocalBookController) bookProvider).isBookOver() ? 1 : 0;
                        if (bookProvider.getBookItem() != null) {
                            bookProvider.getBookItem().mBookOverStatus = overStatus;
                        }
                        // Book-over status is 1 or 0 and goes to the layout engine as a boolean.
                        layoutCore.setCatalogStatus(overStatus != 0);
                        layoutCore.setCatalogUpdated();
                    }
                    updateMenuState();
                }
                if (bottomBar != null) {
                    WindowControl control = this.mControl;
                    RenderConfig renderConfig = configChanger.getRenderConfig();
                    // A missing content view is passed as 0 width and 0 height.
                    int contentWidth = contentView != null ? contentView.getWidth() : 0;
                    bottomBar.bindCatalog(control, bookProvider, layoutCore, renderConfig, contentWidth,
                            contentView != null ? contentView.getHeight() : 0);
                }
                if (twsManager != null) {
                    twsManager.onCatalogUpdated(true);
                }
                // The stored chapter count is synced after every catalog update. Cases 141 and
                // 920034 do the same.
                bookProvider.getBookItem().mChapterCount = bookProvider.getChapterCount();
                break;
            }
            case 2000:
                if (msg.obj == null) {
                    return true;
                }
                handleTwoPointSelect((TwoPointF) msg.obj, false, false);
                break;
            case 2001:
                if (msg.arg1 == HighLighter.SelectMode.line.ordinal()) {
                    // -36352 is the colour used when no HighlightColor value is stored.
                    int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    try {
                        bookProvider.addHighlight(null, color);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                    BEvent.event("ps_highlight_line");
                    TaskMgr.getInstance().addFeatureTask(16);
                }
                // The selection is dismissed in every mode; only line mode adds a highlight first.
                dismissSelection();
                break;
            case 2003:
                this.mControl.dissmiss(900000003);
                break;
            case 2006:
                if (isFinishing()) {
                    return true;
                }
                if (layoutCore == null) {
                    return true;
                }
                layoutCore.clearHighlightItems();
                bookProvider.restoreHighlights();
                layoutCore.refreshGraphKeywordHighLight();
                // Highlight state is cleared only once the book is open.
                if (mControl != null && layoutCore.isBookOpened()) {
                    clearHighlightState(true);
                }
                if (ideaManager != null) {
                    ideaManager.refreshIdeas();
                }
                updateMenuState();
                break;
            case 7009:
                onLockStateChanged(msg.arg1 == 1);
                break;
            case 10101:
                openLink((String) msg.obj, false, true);
                break;
            case 10102:
                openLink((String) msg.obj, true, false);
                break;
            case 10110:
                if (layoutCore != null) {
                    layoutCore.reloadChapterPatchItem(false);
                    refreshChapterPatch();
                }
                break;
            case 90001:
                resumeReading();
                break;
            case 90002:
                resetReading();
                break;
            case 90003:
                finishWithResult(false);
                break;
            case 90004:
                try {
                    reloadBook();
                } catch (Throwable e) {
                    LOG.e(e);
                }
                break;
            case 90005:
                finishWithResult(true);
                break;
            case 90006:
                closeAllWindows();
                break;
            case 90007:
                switchAutoScroll(false);
                break;
            case 90008:
                switchAutoScroll(true);
                break;
            case 90009:
                // With no chapter loaded and lastPageIndex above 2, opening is treated as failed
                // instead of loading another chapter.
                if (!isChapterLoaded && lastPageIndex > 2) {
                    onOpenFail(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::");
                    finish();
                    break;
                }
                loadChapter(msg.arg1, msg.arg2, ReadModeHelper.isTwsMode());
                break;
            case 90010:
                downloadChapter(msg.arg1, msg.arg2);
                break;
            case 90011: {
                // the engine: a kept highlight was tapped (arg1 its key, obj its place)
                Rect place = (Rect) msg.obj;
                setClipRect(place.left, place.top, place.right, place.bottom);
                onHighLightClick(msg.arg1);
                break;
            }
            case 90012:
            case 90013:
                keepScreenOn(msg.arg1);
                break;
            case 90014:
                refreshBookmarks();
                break;
            case 90015:
                onBookMarkClick(msg.arg1);
                break;
            case 90016:
                if (!isSpecialBook()) {
                    setBookIdAndReload(msg.arg1);
                }
                break;
            case 90017:
                onPageLoaded();
                break;
            case 90018:
                onPageCleared();
                break;
            case 90019:
                gotoSiblingChapter(-1);
                break;
            case 90020:
                gotoSiblingChapter(1);
                break;
            case 90022:
                stopAutoScroll();
                break;
            case 90023:
                // arg2 == -5 selects the blocked path; every other value counts as a normal page
                // turn.
                if (msg.arg2 == -5) {
                    onPageTurnBlocked(msg.arg1);
                    break;
                }
                onPageTurned(msg.arg1);
                break;
            case 90024: {
                Object obj = msg.obj;
                // The chapter passed on is one-based: the JNI chapter x, or the current chapter
                // index when obj is null, plus one. An index of 0 gives 1.
                int chapIndex = (obj != null ? ((JNIMessageInts) obj).x : layoutCore.getChapIndexCur()) + 1;
                onSelectText(msg.arg1, msg.arg2, chapIndex, selectRect);
                break;
            }
            case 90025:
                onMouseHover((JNIMessageStrs) msg.obj, selectRect);
                break;
            case 90026:
                onPageInfo((JNIMessageStrs) msg.obj);
                break;
            case 90028:
                onSelectTextTouch((JNIMessageStrs) msg.obj, selectRect);
                break;
            case 90029:
                onSelectTextClick((JNIMessageStrs) msg.obj, selectRect);
                break;
            case 90030:
                onSelectTextLongClick((JNIMessageStrs) msg.obj, msg.arg1, selectRect, false);
                break;
            case 90031:
                onSelectTextLongClick((JNIMessageStrs) msg.obj, msg.arg1, selectRect, true);
                break;
            case 90032:
                onImageInfo((JNIMessageStrs) msg.obj, selectRect);
                break;
            case 90034:
                onPageDivide(msg.arg1);
                break;
            case 90035:
                onLayoutFinished();
                break;
            case 90036: {
                Point point = (JNIMessageInts) msg.obj;
                onPageClip(msg.arg1, msg.arg2, point.x, point.y);
                break;
            }
            case 90037:
                try {
                    refreshPageInfo();
                    onLayoutPagination(msg.arg1 == 1);
                    if (readMenuBar != null && readMenuBar.isShown()) {
                        readMenuBar.setResetButtonStatus(!bookProvider.getCurrentPos().equals(bookProvider.getStartPos()));
                    }
                    if (readWidget != null) {
                        readWidget.onPaging();
                    }
                } catch (Throwable e) {
                    LOG.e(e);
                }
                break;
            case 90038:
                onVerticalChapterEnd();
                break;
            case 90041:
                // ignoreNextExit is one-shot: it absorbs a single exit message and is cleared.
                if (ignoreNextExit) {
                    ignoreNextExit = false;
                    break;
                }
                ttsController.stop(BID.TTSStopBy.notRecord, false);
                if (this.mControl.isShowing(WindowControl.ID_TWS_MENU)) {
                    AbsWindow window = this.mControl.getWindow(WindowControl.ID_TWS_MENU);
                    if (window != null && window instanceof WindowReadTTS) {
                        ((WindowReadTTS) window).setTimeout(0L, true);
                    }
                    this.mControl.dissmiss(WindowControl.ID_TWS_MENU);
                }
                break;
            case 90042:
                if (ReadModeHelper.isTwsMode()) {
                    // While AI reading is active, leaving TWS shows the exit toast; otherwise it
                    // exits silently.
                    if (aiReading) {
                        twsManager.exitWithToast(PluginRely.getAppContext().getString(R.string.tws_AI_has_exit), true,
                                true);
                        break;
                    }
                    twsManager.exit();
                    break;
                }
                ttsController.stop(BID.TTSStopBy.back, true);
                break;
            case 90043:
                ttsController.onTextDownloaded();
                break;
            case 90044:
                ttsController.onStopOrPause();
                break;
            case 90045:
                if (ReadModeHelper.isTwsMode()) {
                    twsManager.setReadPosition(getReadPosition());
                    twsManager.switchPlay(false, 1);
                    break;
                }
                ttsController.setNotifyEnabled(false);
                ttsController.pause();
                ttsController.setNotifyEnabled(true);
                break;
            case 90046:
                ttsController.onPlayEnd();
                break;
            case 90047:
                ttsController.onSpeedNotSupported(true);
                break;
            case 90048:
                onTtsChangeChapter((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90049:
                if (guideUI != null && guideUI.isShowing()) {
                    guideUI.dismiss();
                }
                if (ReadModeHelper.isTwsMode()) {
                    // In TWS mode the TTS window is not toggled while a progress dialog is shown.
                    if (activity != null && activity.isDialogProgressShown()) {
                        break;
                    }
                }
                // This message toggles the window: it closes it if showing, otherwise opens it.
                if (this.mControl.isShowing(WindowControl.ID_TWS_MENU)) {
                    this.mControl.dissmiss(WindowControl.ID_TWS_MENU);
                    break;
                }
                showTtsWindow(0);
                break;
            case 90050:
                if (twsManager != null && ReadModeHelper.isTwsMode()) {
                    // TWS chapter numbers are one-based, hence arg2 + 1.
                    twsManager.syncChapter(msg.arg2 + 1, true);
                }
                loadChapter(msg.arg1, msg.arg2, ReadModeHelper.isTwsMode() && !aiReading, new LoadCallbackParams() {
                    @Override
                    public void onComplete() {
                        if (BookBrowserFragment.this.getHandler() != null) {
                            // TWS quits 500 ms after the chapter load completes, and only if the
                            // handler still exists.
                            BookBrowserFragment.this.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (BookBrowserFragment.this.twsManager != null) {
                                        PluginRely.showToast(PluginRely.getAppContext().getString(R.string.tws_AI_has_exit));
                                        BookBrowserFragment.this.twsManager.quit(null, true, true, TWSManager.ExitCode.NORMAL, false);
                                    }
                                }
                            }, 500L);
                        }
                    }
                });
                break;
            case 90052:
                if (galleryManager != null) {
                    galleryManager.onPageReverse(selectRect, 2, msg.arg2, msg.arg1, true);
                }
                break;
            case 90053:
                if (galleryManager != null) {
                    galleryManager.onPageReverse(selectRect, 1, msg.arg2, msg.arg1, false);
                }
                break;
            case 90054:
                if (galleryManager != null) {
                    galleryManager.onPageReverse(selectRect, 2, msg.arg2, msg.arg1, false);
                }
                break;
            case 90055:
                handleAdMessage((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90056:
                ChapFeeLog.getInstance().reset();
                // For special books the logged chapter is arg2 + 1, one-based. All other books log
                // -9527 in place of the chapter. refreshChapter on the next line gets the same
                // value.
                ChapFeeLog.getInstance().log(
                            "chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN,bookId="
                                    + msg.arg1
                                + ",chapter="
                                + (isSpecialBook() ? msg.arg2 + 1 : -9527));
                // The chapter argument must match the one logged just above; both use the same
                // expression.
                refreshChapter(msg.arg1, isSpecialBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90057:
                hideProgressDialog();
                onChapterFeeWrong();
                break;
            case 90058:
                ChapFeeLog.getInstance().reset();
                ChapFeeLog.getInstance().log(
                        "chapFee,MSG_JNI_DRM_TOKEN_EXPIRE,bookId="
                                + msg.arg1
                                + ",chapter="
                                + (isSpecialBook() ? msg.arg2 + 1 : -9527));
                onDrmTokenExpire(msg.arg1, isSpecialBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90059:
                refreshPageInfo();
                // The bottom bar paginates only on ordinary pages: not fee pages, not temporary
                // chapters, not in effect mode 3, and not while auto-scrolling.
                if (bottomBarHelper != null && !layoutCore.isHtmlFeePageCur()
                        && !layoutCore.isTempChapterCur()
                        && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3 && !layoutCore.mIsAutoScrolling) {
                    if (galleryManager != null) {
                        galleryManager.hide();
                    }
                    bottomBarHelper.onPagination(msg.arg1, msg.arg2, density);
                }
                break;
            case 90060:
                if (bottomBarHelper != null && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                        && !layoutCore.mIsAutoScrolling) {
                    bottomBarHelper.onPaginationCur(msg.arg1);
                }
                break;
            case 90062: {
                JNIMessageStrs strs = (JNIMessageStrs) msg.obj;
                if (strs != null) {
                    extraParams.put(strs.str1, strs.str2);
                }
                break;
            }
            case 90064:
                onGraphKeywordClick((JNIMessageStrs) msg.obj, selectRect);
                break;
            case 90065:
                handleAdClick((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90066: {
                ConfigMgr configMgr = ConfigMgr.getInstance();
                configMgr.load(getConfigName());
                RenderConfig renderConfig = configMgr.getReadConfig().buildRenderConfig();
                int viewWidth = currentChapterIndex;
                // The idea-dialog anchor is centred horizontally. With width W = 1080 and bar
                // width 300, left = (1080 - 300) / 2 = 390 and right = 690. If currentChapterIndex
                // is 0 or less, the display width stands for W. The division is integer, so an
                // odd width is truncated.
                float rectLeft = ((viewWidth <= 0 ? DeviceInfor.DisplayWidth(getActivity()) : viewWidth)
                        - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2;
                float rectRight = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + rectLeft;
                int viewHeight = lastChapterIndex4;
                // The bottom edge is lastChapterIndex4 when positive. Otherwise it is the display
                // height, less the status bar height when the system bar is shown.
                float rectBottom = viewHeight <= 0
                        ? DeviceInfor.DisplayHeight(getActivity()) - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar
                        ? Util.getStatusBarHeight() : 0) : viewHeight;
                // The rectangle is exactly one info bar tall, ending at rectBottom.
                float rectTop = rectBottom - renderConfig.getInfoBarHeight();
                Rect rect = new Rect((int) rectLeft, (int) rectTop, (int) rectRight, (int) rectBottom);
                showIdeaDialog(rect, false, layoutCore.getChapIndexCur() + 1, 0, 0);
                break;
            }
            case 90067: {
                // 请求下载serialized epub pub_res
                final int requestBookId = msg.arg1;
                int requestVersion = msg.arg2;
                String requestUrl = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + requestBookId;
                final String resPath = PATH.getSerializedEpubResPathName(requestBookId, 0);
                // Exceptions while creating or starting the resource task are swallowed with no
                // message.
                try {
                    ResDownloadTask fds = new ResDownloadTask(requestBookId, requestUrl, resPath);
                    ResDownloadManager.getInstance().start(fds, new PageDecorator() {
                        @Override
                        public void onFinish(BaseTask task2, boolean isSuccess, Object data) {
                            // The global progress dialog is hidden first on every outcome.
                            APP.hideProgressDialog();
                            String versionLogInfo = "";
                            boolean isSucc;
                            String resNextPath;
                            if (isSuccess) {
                                // If no chapter has loaded and the download produced no file but
                                // the public resource already exists, the book opens directly and
                                // the version rename is skipped.
                                if (!BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this) && !FILE.isExist(resPath)
                                        && PubResChecker.hasPubRes(requestBookId)) {
                                    BookBrowserFragment.openBook(BookBrowserFragment.this);
                                    return;
                                }
                                // The version read from the downloaded file decides its final
                                // name.
                                int newVersion = core.getSerialEpubPubResVersion(resPath);
                                resNextPath = PATH.getSerializedEpubResPathName(requestBookId, newVersion);
                                versionLogInfo = BookBrowserFragment.callBuildRenameLog(BookBrowserFragment.this, resPath,
                                        resNextPath, true);
                                // A failed rename still counts as success when the target file
                                // already exists.
                                isSucc = FILE.rename(resPath, resNextPath);
                                if (!isSucc) { // 文件拷贝失败, 判断下文件是否已存在
                                    isSucc = FILE.isExist(resNextPath);
                                }
                                if (isSucc) {
                                    if (!BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this)) {
                                        BookBrowserFragment.openBook(BookBrowserFragment.this);
                                    } else {
                                        BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(true);
                                    }
                                }
                            } else {
                                resNextPath = "";
                                isSucc = isSuccess;
                            }

                            // On failure before any chapter loads, the open failure is reported
                            // and the reader closes. After that, only the current chapter is
                            // marked failed.
                            if (!isSucc) {
                                if (!BookBrowserFragment.isChapterLoadedOf(BookBrowserFragment.this)) {
                                    StringBuilder errorLog = new StringBuilder();
                                    errorLog.append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=")
                                            .append(isSuccess);
                                    if (!isSuccess) {
                                        errorLog.append(" ; data=").append(data == null ? "null" : data.toString());
                                    } else {
                                        errorLog.append(" ； ").append(Util.testWriteFile())
                                                .append(" ； ").append(versionLogInfo)
                                                .append(" ； ").append(BookBrowserFragment.callBuildRenameLog(
                                                        BookBrowserFragment.this, resPath, resNextPath, false));
                                    }
                                    BookBrowserFragment.accessOnOpenFail(BookBrowserFragment.this, 9, null,
                                            errorLog.append("::").toString());
                                    BookBrowserFragment.this.finish();
                                } else {
                                    BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }
                break;
            }
            case 90069:
                if (bookProvider != null && layoutCore != null) {
                    int chapterIndex = bookProvider.getCurrentChapterIndex();
                    int nextIndex = msg.arg1;
                    // The chapter is changed only when the requested index differs from the
                    // current one.
                    if (chapterIndex != nextIndex) {
                        layoutCore.onGotoChap(nextIndex);
                    }
                }
                if (twsManager != null && ReadModeHelper.isTwsMode()) {
                    twsManager.syncChapter(msg.arg1 + 1, false);
                } else if (ttsController != null) {
                    ttsController.stop(BID.TTSStopBy.notRecord, true);
                }
                break;
            case 90070:
                stopAutoScroll();
                // One page is turned only when the current chapter differs from arg1.
                if (bookProvider.getCurrentChapterIndex() != msg.arg1) {
                    layoutCore.onNextPage(0, 0);
                }
                break;
            case 90071:
                if (msg.obj != null) {
                    if (bookProvider == null) {
                        break;
                    }
                    boolean refreshTws;
                    if (!bookProvider.isFreeBook()) {
                        ReadOrder readOrderParam = (ReadOrder) msg.obj;
                        if (readOrderParam == null) {
                            break;
                        }
                        DownloadInfo downloadInfo = readOrderParam.downloadInfo;
                        if (downloadInfo == null || downloadInfo.bookId != bookProvider.getBookItem().mBookID) {
                            break;
                        }
                        // The readOrders key is the book id's digits followed by the chapter id's
                        // digits, e.g. book 1234 and chapter 5 give "12345". Case 90072 builds its
                        // key the same way, so both cases must keep this format.
                        String bookKey = String.valueOf(readOrderParam.downloadInfo.bookId) + readOrderParam.downloadInfo.chapterId;
                        ReadOrder curReadOrder = BookPresenter.readOrders.get(bookKey);
                        if (curReadOrder != null) {
                            BookPresenter.readOrders.remove(curReadOrder);
                            // A preview value already fetched for this chapter is carried over to
                            // the new order, unless it is empty or the "fee_preview_load_error"
                            // marker that case 90072 stores.
                            if (!TextUtils.isEmpty(curReadOrder.mPreReadValue)
                                    && !"fee_preview_load_error".equals(curReadOrder.mPreReadValue)) {
                                readOrderParam.mPreReadValue = curReadOrder.mPreReadValue;
                            }
                            FeePreInfo feePreInfo = readOrderParam.mFeePreInfo;
                            if (feePreInfo != null && curReadOrder.mFeePreInfo != null) {
                                feePreInfo.mAutoBuySwitch = curReadOrder.mFeePreInfo.mAutoBuySwitch;
                            }
                        }
                        BookPresenter.readOrders.put(String.valueOf(readOrderParam.downloadInfo.bookId)
                                + readOrderParam.downloadInfo.chapterId, readOrderParam);
                        if (readOrderParam.downloadInfo != null) {
                            ChargingInfo chargingInfo = readOrderParam.chargingInfo;
                            if (chargingInfo != null && chargingInfo.price > 0.0F) {
                                // feeUnit is read before it is overwritten on the next line, so
                                // reloadChapterFee(-2) runs only when the previous unit was 0.
                                // Swapping the two lines would change that.
                                if (this.mPresenter.feeUnit == 0) {
                                    reloadChapterFee(-2);
                                }
                                this.mPresenter.feeUnit = readOrderParam.downloadInfo.feeUnit;
                                if (!TextUtils.isEmpty(readOrderParam.mPreReadValue)) {
                                    // success 为 true 表示不需要刷新章节费用信息
                                    boolean success;
                                    // success == true means the stored fee page still matches and
                                    // no reload is needed. A previous order without buttons forces
                                    // a reload. A new order without buttons keeps the old page.
                                    // Any exception while comparing counts as a change.
                                    try {
                                        if (curReadOrder == null || curReadOrder.mFeePreInfo == null
                                                || curReadOrder.mFeePreInfo.mFeeButtons == null) {
                                            success = false;
                                        } else if (readOrderParam.mFeePreInfo == null
                                                || readOrderParam.mFeePreInfo.mFeeButtons == null) {
                                            success = true;
                                        } else {
                                            success = true;
                                            // Amount and price are compared only when the new
                                            // value is non-empty. A new empty value never forces a
                                            // reload.
                                            if (!TextUtils.isEmpty(readOrderParam.mFeePreInfo.mAmount) &&
                                                    !readOrderParam.mFeePreInfo.mAmount.equals(curReadOrder.mFeePreInfo.mAmount)) {
                                                success = false;
                                            }
                                            if (!TextUtils.isEmpty(readOrderParam.mFeePreInfo.mPrice) &&
                                                    !readOrderParam.mFeePreInfo.mPrice.equals(curReadOrder.mFeePreInfo.mPrice)) {
                                                success = false;
                                            }
                                            //Button状态改变
                                            if (readOrderParam.mFeePreInfo.mFeeButtons.length != curReadOrder.mFeePreInfo.mFeeButtons.length) {
                                                success = false;
                                            } else {
                                                // Only the names of the first two buttons are
                                                // compared. A change in any later button alone does
                                                // not trigger a reload.
                                                if (readOrderParam.mFeePreInfo.mFeeButtons.length >= 1 &&
                                                        !readOrderParam.mFeePreInfo.mFeeButtons[0].mName.equals(curReadOrder.mFeePreInfo.mFeeButtons[0].mName)) {
                                                    success = false;
                                                }
                                                if (readOrderParam.mFeePreInfo.mFeeButtons.length >= 2 &&
                                                        !readOrderParam.mFeePreInfo.mFeeButtons[1].mName.equals(curReadOrder.mFeePreInfo.mFeeButtons[1].mName)) {
                                                    success = false;
                                                }
                                            }
                                            //广告发生变化
                                            if ((readOrderParam.mFeePreInfo.mAdInfo != null && curReadOrder.mFeePreInfo.mAdInfo == null) ||
                                                    (readOrderParam.mFeePreInfo.mAdInfo == null && curReadOrder.mFeePreInfo.mAdInfo != null)) {
                                                // The ad block changes when it appears or disappears
                                                // between the two orders.
                                                success = false;
                                            }
                                            // Names are checked both ways, so an empty name on one
                                            // side and a non-empty one on the other counts as
                                            // changed. Both empty counts as equal.
                                            if (readOrderParam.mFeePreInfo.mAdInfo != null && curReadOrder.mFeePreInfo.mAdInfo != null) {
                                                if ((!TextUtils.isEmpty(readOrderParam.mFeePreInfo.mAdInfo.mName) &&
                                                        !readOrderParam.mFeePreInfo.mAdInfo.mName.equals(curReadOrder.mFeePreInfo.mAdInfo.mName)) ||
                                                        (!TextUtils.isEmpty(curReadOrder.mFeePreInfo.mAdInfo.mName) &&
                                                                !curReadOrder.mFeePreInfo.mAdInfo.mName.equals(readOrderParam.mFeePreInfo.mAdInfo.mName))) {
                                                    success = false;
                                                }
                                            }

                                            // The recharge block follows the same rules as the ad
                                            // block: a change in presence, or in mDesc checked in
                                            // both directions, forces a reload.
                                            if ((readOrderParam.mFeePreInfo.mRechargeInfo != null && curReadOrder.mFeePreInfo.mRechargeInfo == null) ||
                                                    (readOrderParam.mFeePreInfo.mRechargeInfo == null && curReadOrder.mFeePreInfo.mRechargeInfo != null)) {
                                                success = false;
                                            }

                                            if (readOrderParam.mFeePreInfo.mRechargeInfo != null && curReadOrder.mFeePreInfo.mRechargeInfo != null) {
                                                if ((!TextUtils.isEmpty(readOrderParam.mFeePreInfo.mRechargeInfo.mDesc) &&
                                                        !readOrderParam.mFeePreInfo.mRechargeInfo.mDesc.equals(curReadOrder.mFeePreInfo.mRechargeInfo.mDesc)) ||
                                                        (!TextUtils.isEmpty(curReadOrder.mFeePreInfo.mRechargeInfo.mDesc) &&
                                                                !curReadOrder.mFeePreInfo.mRechargeInfo.mDesc.equals(readOrderParam.mFeePreInfo.mRechargeInfo.mDesc))) {
                                                    success = false;
                                                }
                                            }
                                        }
                                    } catch (Throwable ex) {
                                        success = false;
                                    }
                                    if (!success) {
                                        reloadChapterFee(readOrderParam.downloadInfo.chapterId);
                                    }
                                    // TWS is notified of the new order only when the fee page did
                                    // not need reloading. Free books always notify, see the else
                                    // branch below.
                                    refreshTws = success;
                                } else {
                                    if (TextUtils.isEmpty(readOrderParam.downloadInfo.chapterPreReadUrl)) {
                                        this.mPresenter.hasPreRead = false;
                                        reloadChapterFee(readOrderParam.downloadInfo.chapterId);
                                    } else {
                                        this.mPresenter.hasPreRead = true;
                                        this.mPresenter.loadPreRead(
                                                String.valueOf(readOrderParam.downloadInfo.bookId), readOrderParam);
                                    }
                                    refreshTws = false;
                                }
                            } else {
                                refreshTws = false;
                            }
                        } else {
                            refreshTws = false;
                        }
                    } else {
                        refreshTws = true;
                    }
                    // The order goes to TWS only in TWS mode or while the TWS manager is already
                    // running.
                    if (refreshTws && twsManager != null && (ReadModeHelper.isTwsMode() || twsManager.isRunning())) {
                        ReadOrder readOrder = (ReadOrder) msg.obj;
                        if (readOrder != null) {
                            // Orders for any book other than getBookId() are dropped here, even
                            // for free books, where the id was not checked earlier.
                            if (readOrder.downloadInfo == null || readOrder.downloadInfo.bookId != getBookId()) {
                                break;
                            }
                            twsManager.onReadOrderUpdated(readOrder);
                        }
                    }
                }
                break;
            case 90072: {
                if (bookProvider != null && !bookProvider.isFreeBook()) {
                    int orderBookId = msg.arg1;
                    // A failure for another book ends the whole case. The TWS notice and menu
                    // refresh below do not run.
                    if (orderBookId != bookProvider.getBookItem().mBookID) {
                        break;
                    }
                    int chapterId = msg.arg2;
                    String bookKey = String.valueOf(orderBookId) + chapterId;
                    ReadOrder curReadOrder = BookPresenter.readOrders.get(bookKey);
                    if (curReadOrder == null) {
                        // The marker placeholder makes reloadChapterFee run only once per key.
                        // Later failures find a non-empty mPreReadValue and skip the reload until
                        // 90071 stores a real order.
                        ReadOrder errorOrder = new ReadOrder();
                        errorOrder.mPreReadValue = "fee_preview_load_error";
                        BookPresenter.readOrders.put(bookKey, errorOrder);
                        reloadChapterFee(chapterId);
                    } else if (TextUtils.isEmpty(curReadOrder.mPreReadValue)) {
                        curReadOrder.mPreReadValue = "fee_preview_load_error";
                        reloadChapterFee(chapterId);
                    }
                }
                if (twsManager != null && bookProvider != null) {
                    // This break also leaves the switch, so the menu refresh below is skipped on a
                    // mismatched book id.
                    if (msg.arg1 != bookProvider.getBookItem().mBookID) {
                        break;
                    }
                    int orderId = msg.arg2;
                    twsManager.onFeeDataFailed(orderId);
                }
                if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
                break;
            }
            case 90073:
                if (adCloseHelper != null) {
                    adCloseHelper.hideLoading();
                }
                break;
            case 90100:
                initMenu();
                initRender(true);
                initWidgets();
                break;
            case 91073:
                try {
                    // obj must be an Integer. Any exception from the cast or the calls is
                    // swallowed.
                    if (msg.obj != null && bookProvider != null && !bookProvider.isFreeBook()) {
                        reloadChapterFee((Integer) msg.obj);
                    } else if (twsManager != null) {
                        twsManager.onChapterReady((Integer) msg.obj);
                    }
                } catch (Exception e) {
                }
                break;
            case 200004:
                onSysPageChanged();
                break;
            case 200005:
                // isDrawing is cleared by 200005 and set by 200006; nothing else in this handler
                // changes it.
                isDrawing = false;
                break;
            case 200006:
                isDrawing = true;
                break;
            case 200203:
                syncPageDraw();
                break;
            case 200301:
                if (layoutCore != null) {
                    layoutCore.onNextPage(0, 0);
                }
                break;
            case 200302:
                if (layoutCore != null) {
                    layoutCore.onPrevPage(0, 0);
                }
                break;
            case 910034:
                // The guide flag is stored before the check, so it is recorded even when that
                // guide is not showing.
                SPHelperTemp.getInstance().setBoolean("guideOld19", true);
                if (guideUI != null && guideUI.getGuideSN() == 19) {
                    guideUI.dismiss();
                }
                break;
            case 920001:
                APP.hideProgressDialog();
                // feeSilent suppresses the chapter-finished notice once and is reset below on
                // every run.
                if (!feeSilent && msg.arg1 == 1) {
                    layoutCore.notifyDownLoadChapFinish(true);
                }
                reloadChapterFee(-1);
                feeSilent = false;
                break;
            case 920002:
                if (isRefreshingCatalog) {
                    APP.showToast(APP.getString(R.string.refresh_tip_error));
                    finish();
                }
                if (twsManager != null) {
                    twsManager.onCatalogUpdated(false);
                }
                break;
            case 920003:
                // There is no break, so 920003 shows the loading dialog unless feeSilent is set,
                // then always goes on into the 920004 handling below.
                if (!feeSilent) {
                    APP.showProgressDialog(DialogTexts.loadingTip, new ChapterFeeManager.CancelListener());
                }
                // 继续按 920004 处理
            case 920004:
                if (!isChapterLoaded) {
                    finish();
                } else {
                    if (readMenuBar != null && readMenuBar.isShown()) {
                        readMenuBar.refreshChapUI();
                    }
                }
                break;
            case 920005: {
                if (!isChapterLoaded) {
                    Object obj = msg.obj;
                    String errorInfo;
                    if (obj == null) {
                        errorInfo = "";
                    } else {
                        errorInfo = String.valueOf(obj);
                    }
                    // The error text is cut to its first 3000 characters before reporting.
                    onOpenFail(9, null,
                            "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::"
                            + (errorInfo.length() > 3000 ? errorInfo.substring(0, 3000) : errorInfo));
                    finish();
                } else {
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                }
                if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
                break;
            }
            case 920006:
                // When both helpers exist, only the ad-close helper refreshes. The chapter patch
                // reloads only when there is no ad-close helper.
                if (adCloseHelper != null && recommendHelper != null) {
                    adCloseHelper.refresh();
                    break;
                }
                if (adCloseHelper == null && recommendHelper != null) {
                    if (layoutCore != null) {
                        layoutCore.reloadChapterPatchItem(false);
                        refreshChapterPatch();
                    }
                }
                break;
            case 920008:
                refreshFeeWindow();
                break;
            case 920017:
                showReadBarGuide();
                break;
            case 920018:
                onLayoutWithoutImage(msg);
                break;
            case 920034:
                if (twsManager != null) {
                    twsManager.onCatalogUpdated(true);
                }
                bookProvider.getBookItem().mChapterCount = bookProvider.getChapterCount();
                break;
            case 920035:
                if (twsManager != null && msg.arg1 > 0) {
                    twsManager.setDownloading(msg.arg1, false);
                    LOG.D("tws", "onBookDownloadFailed  4 ");
                    twsManager.onBookDownloadFailed(msg.arg1);
                }
                break;
            case 920036:
                if (twsManager != null && msg.obj instanceof Integer) {
                    twsManager.onChapterReady((Integer) msg.obj);
                }
                break;
            case 920037:
                if (twsManager != null && msg.arg1 > 0) {
                    twsManager.setDownloading(msg.arg1, false);
                    twsManager.onChapterReady(msg.arg1);
                }
                break;
            case 920038:
                if (twsManager != null) {
                    twsManager.onDownloadProgress(msg.arg1);
                }
                break;
            case 920039:
                if (msg.arg1 > 0 && layoutCore != null) {
                    // arg1 is one-based and must be positive. arg1 3 goes to chapter index 2.
                    layoutCore.onGotoChap(msg.arg1 - 1);
                }
                break;
            case 920041: {
                if (mPresenter != null) {
                    mPresenter.refreshData();
                }
                break;
            }
            case 1694002:
                showCatalogWindow(false);
                break;
            case 1694003:
                addedToShelf = true;
                APP.showToast(String.format(APP.getString(R.string.add_bookshelf_succ_with_book_name),
                        getBookName()));
                if (adCloseHelper != null) {
                    adCloseHelper.refresh();
                }
                break;
            case 1694005:
                // The book is added to the shelf at most once; addedToShelf is set by case
                // 1694003.
                if (!addedToShelf && needAddToShelf()) {
                    addToBookshelf();
                }
                finish();
                break;
            default:
                msgBackValue = false;
                break;
        }
        // msgBackValue is false only in the default branch, so unknown codes fall through to the
        // base fragment and every matched case stops here.
        return msgBackValue || super.handleMessage(msg);
    }

    /**
     * Pushes the read config into the layout core; free-ad mode and the device flags change effect
     * mode, padding, and layout direction.
     */
    public void applyReadConfig() {
        ConfigMgr cfgMgr = ConfigMgr.getInstance();
        cfgMgr.load(isFreeModeAndShowingAd());
        Config_Read cr = cfgMgr.getReadConfig();
        RenderConfig rc = cr.buildRenderConfig();
        // The touch slop is widened by half, e.g. 16px becomes 24px.
        layoutCore.setTouchMinMoveDistance((int) (ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 1.5));
        // In free-ad mode, effect mode 3 is swapped for 1; other modes pass through unchanged.
        layoutCore.setConfigEffectMode(isFreeModeAndShowingAd() ? (cr.mBookEffectMode != 3 ? cr.mBookEffectMode : 1) : cr.mBookEffectMode);
        layoutCore.setConfigEnableFlag(cr.getEnableFlag());
        layoutCore.setConfigBg(rc.getBgColor(), rc.getBgImgPath(), rc.isUseBgImgPath());
        layoutCore.setConfigFontColor(rc.getFontColor());
        // Inner line spacing is half the line spacing, e.g. 0.6 gives 0.3.
        layoutCore.setConfigLineSpaceInnerPer(0.5f * cr.mRead_Style.lineSpace);
        layoutCore.setConfigLineSpacePer(cr.mRead_Style.lineSpace);
        layoutCore.setConfigSectSpaceInnerPer(cr.mRead_Style.sectSpace);
        layoutCore.setConfigSectSpacePer(cr.mRead_Style.sectSpace);
        layoutCore.setConfigScrollMode(cr.mAutoScrollMode);
        layoutCore.setConfigScrollSpeed(cr.mAutoScrollSpeed);
        layoutCore.setConfigFontFamily(cr.mFontFamily);
        // When the English family equals the fixed marker string, the Chinese family is reused for
        // English text.
        layoutCore.setConfigFontEnFamily("\u8ddf\u968f\u4e2d\u6587".equals(cr.mFontEnFamily) ? cr.mFontFamily : cr.mFontEnFamily);
        layoutCore.setConfigDefFontSize(rc.getDefFontSize());
        layoutCore.setConfigFontSize(rc.getFontSize());
        layoutCore.setConfigInfobarFontSize(rc.getInfobarFontSize());
        layoutCore.setConfigActiveImageBorder(3f);
        layoutCore.setConfigMargin(rc.getMarginLeft(), rc.getMarginTop(), rc.getMarginRight(), rc.getMarginBottom());
        // When the host is an ActivityBase, this value is replaced by APP.isScreenPortrait, so
        // forcing portrait in free-ad mode only holds for other hosts.
        boolean isPortrait = isFreeModeAndShowingAd() || activity.isScreenPortrait();
        boolean hasBottomNavBar = false;
        boolean hasTopInfoBar = false;
        boolean hasRightPadding = false;
        boolean hasBottomInfoBar = false;
        FragmentActivity host = getActivity();
        if (host instanceof ActivityBase) {
            hasBottomNavBar = ((ActivityBase) host).phoneHasNav();
            isPortrait = APP.isScreenPortrait;
        }
        if (DeviceConfig.hasCutout &&
                !cr.mEnableShowTopInfobar &&
                !cr.mEnableShowSysBar &&
                !isBookControllerReady()) {
            hasTopInfoBar = isPortrait || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom);
        }
        if (DeviceConfig.hasCutout &&
                !cr.mEnableShowBottomInfobar &&
                !hasBottomNavBar &&
                !isBookControllerReady()) {
            hasBottomInfoBar = isPortrait;
        }
        if (DeviceConfig.hasCutout &&
                !hasBottomNavBar) {
            hasRightPadding = !isPortrait;
        }
        layoutCore.setConfigPadding(
                (DeviceConfig.hasCutout && !isPortrait) ? (int) Math.max(rc.getPaddingLeft(), margins[0] * 1.2) : rc.getPaddingLeft(),
                (hasTopInfoBar ? DeviceConfig.cutoutTop : rc.getPaddingTop()),
                (hasRightPadding ? Math.max(DeviceConfig.cutoutTop * 2 / 3, rc.getPaddingRight()) : rc.getPaddingRight()),
                (hasBottomInfoBar ? DeviceConfig.cutoutTop : rc.getPaddingBottom()));
        layoutCore.setConfigMiddleRidge(Util.dipToPixel(APP.getAppContext(), cr.mMiddleRidgeWidth));
        layoutCore.setConfigLowMemory(DeviceInfor.isLowMemory(getActivity()));
        if (DeviceConfig.hasCutout && Util.isVivoPhone() && isPortrait && !hasBottomNavBar) {
            // On vivo phones in portrait without a navigation bar, the second height adds the 6dp
            // bottom margin.
            layoutCore.setConfigInfobarH(rc.getInfoBarHeight(), rc.getInfoBarHeight() + bottomMarginPx);
        } else {
            layoutCore.setConfigInfobarH(rc.getInfoBarHeight());
        }
        // A book that reports hasOwnVLayout() uses its own vertical setting instead of the reader config.
        if (bookProvider != null && bookProvider.hasOwnVLayout()) {
            verticalLayout = bookProvider.isVLayout();
        } else {
            verticalLayout = cr.mIsVLayout;
        }
        // Vertical layout is always off in free-ad mode, but the highlighter still receives
        // verticalLayout.
        layoutCore.setConfigIsVerticalLayout(!isFreeModeAndShowingAd() && verticalLayout);
        if (highLighter != null) {
            highLighter.setIsVertical(verticalLayout);
            highLighter.setCurrentWidth(currentChapterIndex, lastChapterIndex4);
        }
        configChanger = new ConfigChanger(layoutCore);
        if (configChanger != null) {
            if (adView != null) {
                AdUtil.onThemeChangeAd(adView, 0, false);
            }
        }
        if (adPosManagerPatch != null) {
            AdUtil.onThemeChangeAd(adPosManagerPatch, 0, false);
        }
        // Set after the ad views have been re-themed; later theme changes refresh the recommend
        // holder and proxy.
        configChanger.setOnThemeChangeListener(new ConfigChanger.ThemeChangeListener() {

            @Override
            public void onThemeChange() {
                if (getBookRecommendHolder(BookBrowserFragment.this) != null) {
                    getBookRecommendHolder(BookBrowserFragment.this).onThemeChanged();
                }
                BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
                if (proxy != null) {
                    proxy.onThemeChange();
                }
            }
        });

        // currentChapterIndex and lastChapterIndex4 are used here as pixel width and height; 0 or
        // less (the default is -1) falls back to the display size. E.g. width 1080 and a 200px
        // dimen give left 440 and right 640.
        float left = ((currentChapterIndex <= 0 ? DeviceInfor.DisplayWidth(getActivity()) : currentChapterIndex) - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2f;
        float right = left + APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width);
        float top = 0.0f;
        float bottom = 0.0f;
        if (lastChapterIndex4 <= 0) {
            bottom = DeviceInfor.DisplayHeight(getActivity()) - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getStatusBarHeight() : 0);
        } else {
            bottom = lastChapterIndex4;
        }
        // The idea rect sits on the bottom edge and is one info bar tall.
        top = bottom - rc.getInfoBarHeight();
        layoutCore.setInformationIdeaRectParam(new RectF(left, top, right, bottom));
        // Full serial progress is enabled only for progress mode 0.
        layoutCore.setEnableSerialFullProgress(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 0);
        LOG.D("mBook", (bookProvider == null || bookProvider.getBookItem() == null ? "null" : bookProvider.getBookItem().mBookID) + "|" + getDisplayTitle());
        // Preloading stays on in free mode only when the display title is "0".
        if (FreeControl.getInstance().isCurrentFreeMode() && !"0".equals(getDisplayTitle())) {
            enablePreload(false);
        } else {
            enablePreload(true);
        }
        if ((isFreeModeAndShowingAd() && !"0".equals(getDisplayTitle()))
                || IMenu.isSetReadProgPercent()) {
            layoutCore.setEnableBgDivide(false);
            layoutCore.setEnableAdMode(true);
        }
        if (isFreeModeAndShowingAd() && !isVersionZero()) {
            // This writes into the shared read config, so the change outlives this call.
            ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage = false;
        }
    }

    /**
     * 绑定有声区域是否显示
     */
    public void bindAudioLayout(AudioInfo audioInfo, boolean isInit) {
        // audioInfo.albumId must parse as an integer or Integer.valueOf throws. An id of 0 or less, or
        // an empty name, leaves the layout's visibility untouched.
        if (audioInfo != null && !TextUtils.isEmpty(audioInfo.albumId)) {
            if (Integer.valueOf(audioInfo.albumId) > 0 && !StringUtils.isEmpty(audioInfo.albumName)) {
                if (audioLayout != null) {
                    audioLayout.setData(audioInfo);
                    audioLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url = "plugin://pluginwebdiff_bookstore/ClubDetailFragment?id="
                                    + audioInfo.albumId + "&name=" + audioInfo.albumName + "&reqType=26&tryPlay=" + audioInfo.getTryPlay();
                            ActivityRouter.openPluginPage(getActivity(), url, null, -1, true);
                            ((BookPresenter) getPresenter(BookBrowserFragment.this)).onAudioAction(getDisplayTitle(), getBookName(), audioInfo.albumId, audioInfo.albumName, "bk");
                        }
                    });
                    audioLayout.setOnPlayBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (audioInfo.isPlaying()) {
                                getAudioLayout(BookBrowserFragment.this).pause();
                                ((BookPresenter) getPresenter(BookBrowserFragment.this)).onAudioAction(getDisplayTitle(),
                                        getBookName(), audioInfo.albumId, audioInfo.albumName, "pause");
                            } else {
                                ((BookPresenter) getPresenter(BookBrowserFragment.this)).onAudioAction(getDisplayTitle(),
                                        getBookName(), audioInfo.albumId, audioInfo.albumName, "play");
                                // Only the play path checks the network; pausing works offline.
                                if (Device.getNetType() == -1) {
                                    APP.showToast(R.string.tip_net_error);
                                    return;
                                }
                                // The presenter loads the audio only when the layout's resume() check
                                // returns false.
                                if (!getAudioLayout(BookBrowserFragment.this).resume((BookPresenter) getPresenter(BookBrowserFragment.this))) {
                                    ((BookPresenter) getPresenter(BookBrowserFragment.this)).playAudioAlbum(audioInfo, true);
                                }
                            }
                        }
                    });
                    audioLayout.setVisibility(View.VISIBLE);
                    mPresenter.onAudioShown(getDisplayTitle(), getBookName(), audioInfo.albumId);
                }
            }
        }
    }

    public void buyChapter(int buyType) {
        openFeePage(buyType, false);
    }

    @Override
    public List<String> loadChapterGraphKeyword(int chapterIndex) {
        // Returns null when the keyword feature is off, the book id is not positive, or the
        // chapter index is negative.
        if (!ChapterKeywordManager.getInstance().isEnabled()) {
            return null;
        }
        if (bookProvider != null
                && bookProvider.getBookItem() != null
                && bookProvider.getBookItem().mBookID > 0
                && chapterIndex >= 0) {
            return ChapterKeywordManager.getInstance().getKeywords("" + bookProvider.getBookItem().mBookID, chapterIndex, bookProvider.getChapterCount());
        }
        return null;
    }

    @Override
    public byte[] loadToken(int chapterIndex, int pos) {
        StringBuilder sb = new StringBuilder();
        byte[] data = TokenCodec.N(chapterIndex, pos, sb);
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                storeBookId(BookBrowserFragment.this, sb.toString());
            }
        });
        return data;
    }

    public boolean isFreeOrAdVisible() {
        return isFreeModeAndShowingAd() || isFreeAdVisible();
    }

    /**
     * 跳转到付费界面
     *
     * @param download 下载
     */
    public void openFeePage(int type, boolean download) {
        // Without a network, nothing is opened and no event is sent.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        Intent intent = new Intent(getActivity(), ActivityFee.class);
        intent.putExtra("start_from", 1);

        String feeUrl = "";
        int bookID = layoutCore.getBookProperty().getBookId();

        if (!isSpecialBook()) {
            int curChapterID = core.getPositionChapIndex(layoutCore.getPosition());
            curChapterID = curChapterID + 1;
            String sChapDir = PATH.getChapDir();
            // Bail out when the chapter directory does not exist, before any URL is built.
            if (!new File(sChapDir).exists()) {
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                return;
            }

            //获取未下载的chapter
            for (; bookProvider.getChapterCount() > curChapterID; curChapterID++) {
                String filepath = PATH.getChapPathName(bookID, curChapterID);
                LOG.I("LOG", "bookID:" + bookID + " chapID:" + curChapterID);
                if (layoutCore.isMissingChap(curChapterID) && !new File(filepath).exists()) {
                    break;
                }
            }
            // cid is one past the stop point, e.g. current index 4 with chapter 5 missing gives
            // cid=6; with no missing chapter it is F()+1.
            feeUrl = URL.URL_PACKORDER + "&bid=" + bookID + "&cid=" + (curChapterID + 1)
                    + "&pk=client_bkOrder&pca=ReadMenu&vBuy=" + type;
        } else {
            adLoading = true;
            // Special books order from the chapter after L(); download switches the order key.
            int chapterID = bookProvider.getChapterIndex() + 1;
            String key = "client_bkOrder";
            if (download) {
                key = "client_downchapter";
            }
            feeUrl = URL.URL_PACKORDER + "&bid=" + bookID + "&cid=" + chapterID
                    + "&pk=" + key + "&pca=ReadMenu&vBuy=" + type;
        }
        // The font listener is registered before the fee page opens; request code 4096 must match
        // the result handling.
        EpubFontManager.getInstance().setListener(jsCallbackListener);
        intent.putExtra("feeUrl", feeUrl);
        startActivityForResult(intent, 4096);
        Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
        Map<String, String> params = new ArrayMap<>();
        params.put("page_type", "reading");
        params.put("page_key", bookId2);
        params.put("cli_res_type", "buy");
        BEvent.clickEvent(params, true, null);
    }

    /**
     * 0 when no book is loaded.
     */
    public int getBookId() {
        int bookId = 0;
        if (bookProvider != null && bookProvider.getBookItem() != null) {
            bookId = bookProvider.getBookItem().mBookID;
        }
        return bookId;
    }

    /**
     * "0" when no book is loaded, matching getBookId.
     */
    public String getBookIdString() {
        String bid = "0";
        if (bookProvider != null && bookProvider.getBookItem() != null) {
            bid = String.valueOf(bookProvider.getBookItem().mBookID);
        }
        return bid;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 9:
				resetBookLayout();
				setupTouchListeners();
				initListeners();
				if (backgroundThemeWindow != null) {
					backgroundThemeWindow.resetCurrentTheme();
					WindowReadFont wr = ((WindowReadFont) mControl.getWindow(900000001));
					if (wr != null) {
						wr.changeThemeSelected(backgroundThemeWindow.getCustomSummary());
					}
				}
				resumeReading();
				break;
			case 4096:
				hideProgressDialog();
				if (resultCode == Activity.RESULT_CANCELED) {
					if (twsManager != null) {
						twsManager.onBuyCanceled(getCurrentChapterId());
					}
					layoutCore.onStopAutoScroll();
					if (isFlipping && isPageTurnEnabled) {
						getHandler().sendEmptyMessage(627);
						isFlipping = false;
					}
					ttsController.stop(BID.TTSStopBy.fee, true);

					if (mControl.isShowing(WindowControl.ID_TWS_MENU)) {
						mControl.dissmiss(WindowControl.ID_TWS_MENU);
					}
					// With a retry pending, a cancel clears the retry state and closes the reader
					// unless this is a special book whose chapter is already loaded. The return
					// also skips the page-turn reset and the updateSystemBar/reloadChapterFee
					// tail.
					if (feeRetryPending) {
						feeRetryPending = false;
						feeChapterIndex = -1;
						if (!isSpecialBook() || !isChapterLoaded) {
							finish();
						}
						return;
					}
					if (!isChapterLoaded) {
						finish();
					}
				} else if (resultCode == Activity.RESULT_OK) {
					if (data != null && data.getBooleanExtra("downloadWholeBook", false)) {
						checkAndDownloadChapPack();
					}
					if (feeRetryPending && !isSpecialBook()) {
						PluginRely.mRefreshBookDetail = true;
					}
					// Gets the pending flag and chapter before they are cleared below.
					tryStartOrder(feeRetryPending, feeChapterIndex);

					if (data != null && data.getBooleanExtra("from_login", false)) {
						onLoginReturn(0);
					}
					if (bottomBar != null) {
						QrDownloadManager.getInstance().refresh(getBookKey(), getFeeInfo());
					}
				}
				// Runs for every result code that did not return early: the retry state is cleared
				// and page turning is enabled again.
				feeRetryPending = false;
				feeChapterIndex = -1;
				isPageTurnEnabled = true;
				break;
			case 8451:
				layoutCore.onStopAutoScroll();
				if (Activity.RESULT_OK == resultCode) {
					checkAdUser();
				}
				// On success the retry flag stays set, since only handler message 413 is sent
				// here. On any other result the state is cleared and the reader may close. Both
				// paths return, so the tws buy result and the common tail are skipped.
				if (feeRetryPending) {
					if (Activity.RESULT_OK == resultCode) {
						getHandler().sendEmptyMessage(413);
					} else {
						feeRetryPending = false;
						feeChapterIndex = -1;
						if (!isSpecialBook() || !isChapterLoaded) {
							finish();
						}
					}
					return;
				}
				if (twsManager != null) {
					twsManager.onChapterBuyResult(Activity.RESULT_OK == resultCode);
				}
				break;
			case 8457:
				// Missing JSON fields fall back to 0 or "" through optInt/optString. A malformed
				// extra is swallowed, and then no gift is shown.
				if (Activity.RESULT_OK == resultCode && data != null && data.getStringExtra("gift") != null) {
					try {
						String stringExtra = data.getStringExtra("gift");
						JSONObject object = new JSONObject(stringExtra);
						GiftEvent.GiftInfo giftInfo = new GiftEvent.GiftInfo();
						giftInfo.giftId = object.optInt("gift_id");
						giftInfo.image = object.optString("image");
						giftInfo.userName = object.optString("user_name");
						giftInfo.userNick = object.optString("user_nick");
						giftInfo.commentStyle = object.optInt("comment_style");
						giftInfo.defaultComment = object.optString("default_comment");
						giftInfo.giftName = object.optString("gift_name");
						giftInfo.arc = object.optInt("arc");
						showGift(giftInfo);
					} catch (Exception e) {}
				}
				break;
			case 12289:
				if (ChapterKeywordManager.getInstance().isShowing()) {
					ChapterKeywordManager.getInstance().show(getActivity());
				}
				if (layoutCore != null) {
					layoutCore.exitHighlight();
				}
				if (resultCode == 12290 && knowledgeFloatView != null && data != null) {
					setFloatViewVisible(true);
					if (layoutCore != null) {
						knowledgeFloatView.setTag(layoutCore.getPosition());
					}
					// Defaults to the current chapter id. The value is passed on minus one, so an
					// extra of 5 calls onGotoChap(4).
					final int jumpChapter = data.getIntExtra("intent_key_knowledge_jump_chap", getCurrentChapterId());
					if (layoutCore != null && getHandler() != null) {
						getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Checked again because the field can change during the 200 ms
								// delay.
								if (layoutCore != null) {
									layoutCore.onGotoChap(jumpChapter - 1);
								}
							}
						}, 200);
					}
				}
				break;
			case 28672:
				if (resultCode == Activity.RESULT_OK) {
					if (ideaDialog != null && ideaDialog.isShowing()) {
						if (ideaDialog.pendingRefresh) {
							ideaDialog.refresh();
						}
					}
					checkAdUser();
				}
				break;
			case 36866:
				if (Activity.RESULT_OK == resultCode) {
					onSettingsChanged();
				}
				break;
			// The early returns in this case leave the whole method, so updateSystemBar and
			// reloadChapterFee do not run for them.
			case 37683: {
				// Sync the shelf state of the recommended book that was opened from the chapter end
				if (recommendHelper == null) {
					return;
				}
				ChapterRec.LocalBookRecommendBean recommendBean = recommendHelper.recommendBean;
				if (recommendBean == null || recommendBean.getChapterInterval() <= 0 || recommendHelper.recommendBean.getBooks() == null
						|| recommendHelper.recommendBean.getBooks().size() == 0) {
					return;
				}
				// The static index is consumed before use, so one click is handled at most once
				// even if the lookup finds nothing.
				int bookIndex = LocalBookRecommendHelper.clickedBookIndex;
				LocalBookRecommendHelper.clickedBookIndex = -1;
				if (bookIndex >= 0) {
					ChapterRec.LocalBookRecommendBean.BooksBean bean = LocalBookRecommendHelper.findBook(bookIndex, recommendHelper.recommendBean);
					if (bean != null) {
						boolean inShelf;
						// A book with a related id counts as shelved when either its own id or the
						// related id is in the database.
						if (bean.getRelationBookId() > 0) {
							if (!DBAdapter.getInstance().queryBookIDIsExist(bean.getId())
									&& !DBAdapter.getInstance().queryBookIDIsExist(bean.getRelationBookId())) {
								inShelf = false;
							} else {
								inShelf = true;
							}
						} else {
							inShelf = DBAdapter.getInstance().queryBookIDIsExist(bean.getId());
						}
						// The chapter patch is reloaded only when the shelf state really changed.
						if (bean.isAddShelf() == inShelf) {
							return;
						}
						bean.setAddShelf(inShelf);
						if (layoutCore != null) {
							layoutCore.reloadChapterPatchItem(false);
							refreshChapterPatch();
						}
					}
				}
				break;
			}
			case 17:
			case 18:
				resetBookLayout();
				layoutCore.applyConfigChange();
				closeNavigationBarIfNeeded();
				setupTouchListeners();
				initListeners();
				bookView.requestLayout();
				resumeReading();
				break;
			case 12291:
				PluginRely.hideProgressDialog(getActivity());
				PluginRely.pauseBookClub();
				if (twsManager != null) {
					if (BookPermission.isEnabled() || twsManager.isWaitingPay()) {
						String feeKey = null;
						if (data != null) {
							feeKey = data.getStringExtra("feeKey");
						}
						if (resultCode == Activity.RESULT_CANCELED) {
							twsManager.onPayCanceled(feeKey);
						} else if (resultCode == Activity.RESULT_OK) {
							twsManager.onPaySuccess(feeKey);
						}
					}
					twsManager.resetPayState();
					twsManager.resume();
				}
				break;
			case 12292:
				if (twsManager != null) {
					twsManager.refresh();
				}
				break;
			default:
				break;
		}

		// Checked for every request code, not only the ones handled above. posid joins the book id
		// and chapter position, e.g. book 123 at position 4 gives "123_pos_4".
		if (resultCode == 8449) {
			ArrayMap baseParams = DeviceInfor.getBaseParams(getActivity());
			baseParams.put("p1", Account.getInstance().getUserParam());
			baseParams.put("user", Account.getInstance().getUserName());
			baseParams.put("type", String.valueOf(1));
			baseParams.put("adid", adId);
			baseParams.put("posid", bookProvider.getBook().mBookID + "_pos_" + bookProvider.getChapterPosition());
			EventReporter.getInstance().report(getActivity(), 4, baseParams);
		}
		// Common tail for every request that did not return early.
		updateSystemBar();
		reloadChapterFee(-2);
	}

	@Override
	public boolean onBackPress() {
		finish();
		return true;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		if (!activity.isInMultiWindow()) {
			refreshOrientation();
		} else {
			// Only one popup is dismissed: the annotation popup is closed only when the bookmark
			// popup is not showing.
			if (bookmarkPresenter != null && bookmarkPresenter.isShowing()) {
				bookmarkPresenter.dismiss();
			} else {
				if (annotationPopup != null && annotationPopup.isShowing()) {
					annotationPopup.dismiss();
				}
			}
		}
		setupTouchListeners();

		getHandler().sendEmptyMessageDelayed(910038, 100);

		// The read view is reset before the layout is reloaded, half a second after the
		// configuration change.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				BookBrowserFragment.invokeResetReadView(BookBrowserFragment.this);
				BookBrowserFragment.reloadLayout(BookBrowserFragment.this);
			}
		}, 500);

		if (bookmarkPresenter != null) {
			bookmarkPresenter.updateState(0);
		}
		clearHighLight();
		if (readWidget != null) {
			readWidget.onConfigurationChanged(newConfig);
		}
		// Posted on the application handler, not the fragment handler.
		IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				BookBrowserFragment.this.closeNavigationBarIfNeeded();
			}
		}, 200);

		if (APP.isInMultiWindowMode && bottomBar != null) {
			bottomBar.onConfigurationChanged(newConfig);
		}

		reloadChapterFee(-1);

		// The parent handler runs only after all reader-specific handling above.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Per-view state is reset each time the view is created, even when the book context is
		// kept.
		chapterIndex = -1;
		activity = (Activity_BookBrowser_TXT) getActivity();
		fromShelf = false;
		isAdShown = false;
		hasComments = false;
		lastPageIndex = 0;
		// Clears the reader cache before anything is read for this book.
		ReaderCacheManager.getInstance().clear();

		// Arguments are read only while no book context exists; a context that is kept skips all
		// of this.
		if (bookProvider == null) {
			Bundle arg = getArguments();
			bookPath = arg.getString(Activity_BookBrowser_TXT.ARG_BOOK_PATH);
			bookId2 = arg.getString(Activity_BookBrowser_TXT.ARG_BOOK_ID, "");
			int startChapter = arg.getInt(Activity_BookBrowser_TXT.ARG_CHAPTER_INDEX, -1);
			boolean restore = arg.getBoolean(Activity_BookBrowser_TXT.ARG_SKIP_RESTORE, false);
			boolean hide = arg.getBoolean(Activity_BookBrowser_TXT.ARG_HIDE_SHELF, false);
			fromShelf = arg.getBoolean(Activity_BookBrowser_TXT.ARG_FROM_SHELF, false);
			curPageIndex = arg.getInt(Activity_BookBrowser_TXT.ARG_PAGE_INDEX, 0);
			groupName = arg.getString(Activity_BookBrowser_TXT.ARG_GROUP_NAME, "");
			// A null or empty path closes the activity. The restore flag is cleared first so it
			// does not carry over to the next open.
			if (bookPath == null || "".equals(bookPath)) {
				Activity_BookBrowser_TXT.FLAG_RESTORE_POSITION = false;
				showTip(5);
				getActivity().finish();
				return null;
			}
			bookProvider = BookContext.obtain(bookPath);
			if (bookProvider instanceof ChapterFooterLoader) {
				// the chapter-end items (reward video, coin reward, recommendation) read the reader
				((ChapterFooterLoader) bookProvider).setWindowControl(this);
			}
			if (bookProvider != null) {
				bookProvider.setFromShelf(fromShelf);
				// The id from the book, and the shelf open stat, are used only when no id was
				// passed in.
				if (bookProvider.getBook() != null && TextUtils.isEmpty(bookId2)) {
					bookId2 = String.valueOf(bookProvider.getBook().mBookID);
					ShelfStatManager.getInstance().onBookOpen(bookProvider.getBook().mBookID);
				}
			}
			// An explicit start chapter overrides the saved position only when restoring is
			// allowed and the static restore flag is set.
			if (bookProvider != null && startChapter >= 0 && !restore && Activity_BookBrowser_TXT.FLAG_RESTORE_POSITION) {
				// The second argument is 1 only for chapter 0 of a book opened with a group name;
				// otherwise 0.
				String pos = core.createPosition(startChapter, !TextUtils.isEmpty(groupName) && startChapter == 0 ? 1 : 0, false);
				if (pos != null) {
					bookProvider.setPosition(pos);
				}
				chapterEnd = true;
			}
			if (bookProvider != null && hide) {
				bookProvider.getBook().mShelfHide = true;
			}
			// The static flag is one-shot: it is cleared whether or not it was used.
			Activity_BookBrowser_TXT.FLAG_RESTORE_POSITION = false;
		}
		if (!TextUtils.isEmpty(bookId2) ) {
			// bookId2 must hold a decimal integer here, since Integer.valueOf throws on anything
			// else.
			mPresenter.bookInfo = BookInfoManager.getInstance().getBookInfo(Integer.valueOf(bookId2));
		}
		applyOrientation();

		contentView = View.inflate(getActivity(), com.syhzx.wyxiaoshuo.R.layout.browser_txt, null);
		mainContainer = contentView.findViewById(com.syhzx.wyxiaoshuo.R.id.ll_main_container);
		rootLayout = contentView.findViewById(com.syhzx.wyxiaoshuo.R.id.brower_txt_id);

		insertPageAdContainer = contentView.findViewById(com.syhzx.wyxiaoshuo.R.id.book_container);
		adFrameLayout = contentView.findViewById(com.syhzx.wyxiaoshuo.R.id.ad_container);
		knowledgeFloatView = contentView.findViewById(com.syhzx.wyxiaoshuo.R.id.float_knowledge);
		knowledgeFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignores repeated taps that come in quick succession.
				if (Util.inQuickClick()) {
					return;
				}
				BookBrowserFragment fragment = BookBrowserFragment.this;
				BookBrowserFragment.callOpenKnowledgeActivity(fragment, true,
						BookBrowserFragment.getEventBookId(fragment), "", "");
			}
		});
		knowledgeFloatView.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookBrowserFragment.this.setFloatViewVisible(false);
			}
		});

		insertPageAdContainer.setFragment(this);
		adFrameLayout.setFragment(this);

		ConfigMgr.getInstance().mBakDBBookOpening = false;
		ReadStateManager.getInstance().reset("");

		// Both failure checks close the reader and return no view before any reader objects are
		// created.
		if (bookProvider == null) {
			APP.showToast(com.syhzx.wyxiaoshuo.R.string.tip_openbook_fail);
			showTip(4);
			finish();
			return null;
		}

		if (isBookInvalid()) {
			finish();
			return null;
		}

		FileDownloadManager.getInstance().removeRecommedDb(bookPath, bookProvider.getBook().mType, getRecommendKey());
		String mPosition = bookProvider.getPosition();
		// An empty saved position starts at chapter 0.
		int curChapIndex = StringUtils.isEmpty(mPosition) ? 0 : core.getPositionChapIndex(mPosition);
		bookType = ReadPermissionChecker.getPermissionType(bookProvider.getBook().mType);
		mPresenter.initBook(bookProvider.getBook(), curChapIndex, bookType);
		hasNewChapter = bookProvider.getBook().mNewChapCount > 0;

		layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isFirstLoad = false;
		bookOpener = new ChapterStateListener();
		bookOpener.bindBookContext(bookProvider);

		ttsController = new TtsController(APP.getAppContext(), layoutCore, bookProvider);
		initTtsCallback();

		twsManager = new TWSManager(getBookKey(), mPresenter);
		twsManager.init(getArguments());
		setupTwsListener();
		ReadHistoryManager.getInstance().recordOpen(bookProvider.getBook().mID);
		int sdkInt = Build.VERSION.SDK_INT;
		// Hides the navigation bar (SYSTEM_UI_FLAG_HIDE_NAVIGATION) for one device brand on API
		// levels 14 to 22.
		if (sdkInt < Build.VERSION_CODES.M && sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !TextUtils.isEmpty(Build.BRAND) && "Meizu".equalsIgnoreCase(Build.BRAND)) {
			rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		// Static window state is reset so a new book does not reuse the tab and scroll offsets of
		// the last one.
		WindowUIChapList.gTabIndex = WindowUIChapList.CHAPTER_INDEX;
		WindowUIChapList.gMarkLastIndex = 0;
		WindowUIChapList.gMarkLastOffset = 0;
		WindowUIChapList.gNotesLastIndex = 0;
		WindowUIChapList.gNotesLastOffset = 0;
		WindowReadFont.gLastItemIndex = 0;

		GlobalObserver.getInstance().registerEpubFontSwitchObserver(this);
		configListener = new ConfigChangeListener(this);
		ideaManager = new IdeaNoteManager(bookProvider.getBook());
		// The book context gets only a weak reference; this fragment's field keeps the manager
		// alive.
		bookProvider.registerIdeaManager(new WeakReference<>(ideaManager));

		IntentFilter actionFilter = new IntentFilter("action_delete_idea");
		ActionManager.registerBroadcastReceiver(actionReceiver, actionFilter);

		readDuration = ReadDuration.create().setReadType("read");
		chapterDuration = ReadDuration.create().setReadType("TTS");

		initAudioLayout();

		audioChecked = false;
		AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
		if (proxy != null) {
			proxy.updateShowRewardVideoInterval(1);
		}
		registerConnectivityReceiver();
		registerFreeAdReceiver();
		addVipToast();
		// Touch slop is read once per created view, from the current context.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		showReadEndAd(getDisplayTitle());
		initAdPosManagers();

		return contentView;
	}

    @Override
    public void onDestroy() {
        // super runs first, so everything below runs after the base fragment has torn down.
        super.onDestroy();
        ProxyFactory.removeProxy(BookBrowserProxy.class);

        ChapterKeywordManager.getInstance().release();

        EpubFontManager.getInstance().setCallback(null);
        ReaderCache.getInstance().clear();

        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);

        unregisterLocalBroadcast();

        if (highLighter != null) {
            highLighter.recycle();
        }

        // TTS and TWS are stopped early, but released and destroyed only after the layout core is
        // closed.
        if (ttsController != null) {
            ttsController.stop(BID.TTSStopBy.notRecord, true);
        }

        if (twsManager != null) {
            twsManager.stop(null, true, false);
        }
        // Unregistering can throw if the receiver was never registered. The error is logged and
        // the field is cleared either way.
        try {
            getActivity().unregisterReceiver(networkReceiver);
        } catch (Throwable e) {
            LOG.e(e);
        } finally {
            networkReceiver = null;
        }
        if (layoutCore != null) {
            layoutCore.close();
        }
        if (mControl != null) {
            mControl.clear();
        }

        releaseResources();
        // activity must be non-null here.
        activity.setBrightnessToSystem();
        if (ttsController != null) {
            ttsController.release();
            ttsController.destroy();
            ttsController.setListener(null);
        }
        if (null != twsManager) {
            twsManager.destroy();
        }
        if (ideaManager != null) {
            ideaManager.release(currentChapter);
        }
        // A null ideaManager makes later idea-count callbacks return "0".
        ideaManager = null;
        configListener = null;
        if (bookProvider != null) {
            bookProvider.setListener(null);
        }

        // A failure to unregister here is ignored.
        try {
            ActionManager.unregisterBroadcastReceiver(actionReceiver);
        } catch (Exception e) {
        }
        ReadRecordManager.getInstance().release();
        if (adView != null) {
            adView.onDestroy();
        }
        if (adCloseHelper != null) {
            adCloseHelper.destroy();
        }
        if (adPosManager != null) {
            adPosManager.onDestroy();
        }
        if (pageAdPosManager != null) {
            pageAdPosManager.onDestroy();
        }

        if (quitBannerAdView != null) {
            quitBannerAdView.onDestroy();
        }
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            adProxy.updateShowRewardVideoInterval(2);
        }

        if (dict2Plugin != null) {
            dict2Plugin.release();
        }

        if (audioLayout != null) {
            audioLayout.destroy();
        }
    }

    @Override
    public void onDrawPageAdItem(PageView pageView, JNIAdItem jniAdItem) {
        // && binds tighter than ||, so this returns on null or on any type other than between-page
        // or page-end.
        if (jniAdItem == null || jniAdItem.adType != JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value && jniAdItem.adType != JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value) {
            return;
        }
        if (jniAdItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
            View adView = null;
            boolean isVideoAd = false;
            int adType = AdIdSpec.getAdType((jniAdItem.adId));
            // 按广告类型选择对应的广告位管理器
            if (adType == 50331648) {
                adView = AdUtil.getAdView(pageAdPosManager, getActivity(), jniAdItem.adId, null);
                isVideoAd = AdUtil.isVideoAd(pageAdPosManager, getActivity(), jniAdItem.adId);
            } else if (adType == 33554432) {
                // The ad gets the chapter after the provider's index. Provider index 4 sends
                // chapter_index 5 and the name of chapter 5.
                int chapterIndex = bookProvider.getChapterIndex() + 1;
                String chapterName = getChapterName(chapterIndex);
                LOG.E("JTY", "章节名称：" + chapterName);
                Bundle bundle = new Bundle();
                bundle.putInt("chapter_index", chapterIndex);
                bundle.putString("chapter_name", chapterName);
                adView = AdUtil.getAdView(adPosManager, getActivity(), jniAdItem.adId, bundle);
                isVideoAd = AdUtil.isVideoAd(adPosManager, getActivity(), jniAdItem.adId);
            } else if (adType == 67108864) {
                adView = AdUtil.getAdView(adPosManagerPatch, getActivity(), jniAdItem.adId, null);
                isVideoAd = AdUtil.isVideoAd(adPosManagerPatch, getActivity(), jniAdItem.adId);
            } else {
                adView = AdUtil.getAdView(adPosManager, getActivity(), jniAdItem.adId, null);
                isVideoAd = AdUtil.isVideoAd(adPosManager, getActivity(), jniAdItem.adId);
            }

            // With no view for this id, nothing is added and the video bitmap callback is not set.
            if (adView == null) {
                return;
            }

            // 真实书本模式下给广告留出书侧宽度
            if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && null != configChanger) {
                if (null != adView.getLayoutParams()) {
                    FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(adView.getLayoutParams());
                    layoutParams1.rightMargin = configChanger.getBookSideWidth();
                    adView.setLayoutParams(layoutParams1);
                } else {
                    FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams1.rightMargin = configChanger.getBookSideWidth();
                    adView.setLayoutParams(layoutParams1);
                }
            } else if (adView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
                if (lp.rightMargin != 0) {
                    lp.rightMargin = 0;
                }
                adView.setLayoutParams(lp);
            }
            pageView.addView(adView);
            if (isVideoAd && ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 1) {
                pageView.setAdPageVideoBitmapCallback(videoBitmapCallback);
            }
        } else if (jniAdItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value) {
            View v = getAudioLayout();
            if (v == null) {
                return;
            }
            // The cast assumes the audio layout always carries FrameLayout.LayoutParams. A 20dp
            // inset is always added, plus the book-side width in real-book mode.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && null != configChanger) {
                lp.rightMargin = configChanger.getBookSideWidth() + Util.dipToPixel2(20);
                v.setLayoutParams(lp);
                pageView.addView(v);
            } else {
                lp.rightMargin = Util.dipToPixel2(20);
                v.setLayoutParams(lp);
                pageView.addView(v);
            }
        }
    }

    @Override
    public void onEpubFontSwitchRefresh(boolean show) {
        if (layoutCore != null) {
            if (bookProvider instanceof LocalBookController && bookProvider.isPlugin()) {
                layoutCore.setIsMainTextUseSystemFont(show);
            } else {
                layoutCore.setIsMainTextUseSystemFont(show);
            }
        }
        EventMapData data = new EventMapData();
        data.page_type = "font";
        data.cli_res_type = "font_change";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("type", show ? "open" : "close");
        data.ext = map;
        Util.clickEvent(data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In reader mode 3 without permission, every key is refused and super is not reached.
        if (ReaderModeHolder.getInstance().getMode() == 3 && !ReadModeHelper.isAllowed()) {
            return false;
        }
        // Open overlays get the key first, in this order. The first one that consumes it ends
        // handling.
        if (galleryManager != null && galleryManager.onKeyDown(keyCode, event)) {
            return true;
        }
        if (annotationPopup != null && annotationPopup.onKeyDown(keyCode, event)) {
            return true;
        }
        if (bookmarkPresenter != null && bookmarkPresenter.onKeyDown(keyCode, event)) {
            return true;
        }
        if (null != bookMarkHelper && bookMarkHelper.isShowing()) {
            if (bookMarkHelper.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        // Any key, not only BACK, steps the web window back while it has history.
        if (webWindow != null && webWindow.canGoBack()) {
            webWindow.goBack();
            return true;
        }

        if (commonWindow != null && commonWindow.isShown()) {
            EpubFontManager.getInstance().handleWindowEvent(KeyEvent.KEYCODE_BACK, commonWindow);
            return true;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && catalogLoader != null && catalogLoader.isShowing()) {
            catalogLoader.close();
            return true;
        }

        // 音量键翻页需要先获得授权
        if (!isTtsBusy() && !mControl.hasShowWindow()) {
            if ((ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                if (!FeatureAuthorizer.getInstance().isAuthorized("type_flip")) {
                    FeatureAuthorizer.getInstance().authorize("type_flip", null);
                    return true;
                }
            }
        }

        if (keyListener != null) {
            // The listener is called with a null view, so it must not rely on that argument.
            boolean isConsume = keyListener.onKey(null, keyCode, event);
            if (isConsume) {
                postCheckShowAudio();
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // onPause clears this flag again.
                    backPressed = true;
                }
                return isConsume;
            }
        }

        // 物理搜索键，且当前没有任何窗口显示
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && !mControl.hasShowWindow()) {
            showReadSearch();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (bookmarkPresenter != null && bookmarkPresenter.onKeyUp(keyCode, event)) {
            return true;
        }

        if (keyListener != null) {
            boolean isConsume = keyListener.onKey(null, keyCode, event);
            if (isConsume) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // The ad-showing flag is cleared 500 ms after a consumed volume key is
                    // released.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setAdShowing(BookBrowserFragment.this, false);
                        }
                    }, 500L);
                }
                return isConsume;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public JNIHtmlItem onLoadFeeHtml(int chapIndex) {
        // With fee pages switched off, only the chapter being read can still get fee HTML. The
        // isPlugin check below must stay ahead of the cast, because every non-plugin provider is
        // treated as a LocalBookController.
        if (!feeEnabled && bookProvider.getReadChapterIndex() != chapIndex)
            return null;
        if (!isSpecialBook()) {
            return null;
        }
        if (isFeeBlocked()) {
            return null;
        }
        if (bookProvider.isPlugin()) {
            return null;
        }
        if (!((LocalBookController) bookProvider).isFeeChapter(chapIndex)) {
            return null;
        }
        if (ReadRecordManager.isFreeRead(bookProvider.getBook().mBookID)) {
            return null;
        }

        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            return null;
        }

        // Both the requested chapter and the chapter being read are passed, because pages for a
        // neighbouring chapter can be laid out before the reader reaches it.
        return mPresenter.loadFeeHtml(String.valueOf(bookProvider.getBook().mBookID), chapIndex, bookProvider.getReadChapterIndex());
    }

    @Override
    public String onLoadInformationIdeaCountEvent(int section, float startRatio, int chapIndex, float endRatio) {
        int outLine = 0;
        // If the range runs into another chapter, it is counted to the end of the section. The
        // section index goes in one-based, so section 4 is queried as 5.
        if (section != chapIndex) {
            endRatio = 1f;
        }
        // After onDestroy ideaManager is null. The exception is caught, so the count comes back as
        // "0" instead of failing the native call.
        try {
            outLine = ideaManager.getIdeaCount(section + 1, startRatio, endRatio);
        } catch (Exception e) {
            LOG.e(e);
        }
        return outLine + "";
    }

    @Override
    public JNIAdItem onLoadPageAdItem(int chapIndex, int nextChapIndex, int pageInChapter, int pageCount, RectF pageRect,
                                      RectF adRect, int adType, boolean isLastPage) {
        // 章末广告只在满足条件的章节最后位置生成
        if (JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value == adType && canShowPageEndAd()
                && nextChapIndex == -1 && pageInChapter == 0) {
            JNIAdItem item = new JNIAdItem();
            item.adType = adType;
            return item;
        }
        return null;
    }

    @Override
    public JNIAdItem[] onLoadPagePatchAdItem(final int chapter, final int chapterIndex, int pageInChapter, int pageCount,
                                             boolean isFirstPage, boolean isLastPage) {
        // adAllowed is worked out on the calling thread and captured, so the posted notification
        // uses the value from layout time. If there is no handler, the notification is dropped.
        recordPatchAdPage(chapterIndex, pageInChapter);
        final boolean adAllowed = AdChapterChecker.getInstance().shouldShow(ttsController, layoutCore, isFeeBlocked());
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AdUtil.notifyChapIndex2Ad(BookBrowserFragment.getAdView(BookBrowserFragment.this), chapterIndex,
                            BookBrowserFragment.accessCheckChapter(BookBrowserFragment.this, chapter), adAllowed);
                }
            });
        }
        // 先取插页广告位的广告，没有时再取信息流广告位的广告
        if (adPosManagerPatch != null) {
            Bundle bundle = adPosManagerPatch.needShowAd(buildPatchAdParams(chapter, chapterIndex, pageInChapter, pageCount,
                    isFirstPage, isLastPage));
            List<Integer> adIds;
            if (bundle != null) {
                adIds = bundle.getIntegerArrayList("param_ad_id");
            } else {
                adIds = null;
            }
            if (adIds != null && adIds.size() > 0) {
                JNIAdItem[] items = new JNIAdItem[adIds.size()];
                for (int i = 0; i < adIds.size(); i++) {
                    LifecycleAdItem item = new LifecycleAdItem();
                    item.adId = adIds.get(i);
                    // Every item is typed between-page, so onDrawPageAdItem picks the manager
                    // again from AdIdSpec.getAdType of the id.
                    item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                    items[i] = item;
                    item.setLifecycleListener(lifecycleListener);
                }
                return items;
            }
        }
        if (adPosManager != null) {
            String adTag = getAdPosTag();
            List<Integer> list = AdUtil.adPosNeedShowAd(adPosManager, chapterIndex, adTag, pageInChapter, pageCount,
                    isFirstPage, isLastPage, checkChapter(chapter), adAllowed);
            if (list != null && list.size() > 0) {
                JNIAdItem[] items = new JNIAdItem[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    LifecycleAdItem item = new LifecycleAdItem();
                    item.adId = list.get(i).intValue();
                    item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                    items[i] = item;
                    item.setLifecycleListener(lifecycleListener);
                }
                return items;
            }
        }
        return null;
    }

    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindow) {
        super.onMultiWindowModeChanged(inMultiWindow);
        // Open popups are dismissed before the multi-window change is passed on.
        if (bookmarkPresenter != null && bookmarkPresenter.isShowing()) {
            bookmarkPresenter.dismiss();
        }
        if (annotationPopup != null && annotationPopup.isShowing()) {
            annotationPopup.dismiss();
        }
        onMultiWindowChanged();
        if (readWidget != null) {
            readWidget.onCustomMultiWindowChanged(inMultiWindow);
        }
        if (ideaDialog != null && ideaDialog.isShowing()) {
            ideaDialog.onMultiWindowModeChanged(inMultiWindow);
        }
    }

    @Override
    public void onPageEventChange(int eventType, int startPage, int changeValue, int oldPageIndex, int effect) {
        // 页面显示时通知当前页的广告曝光
        if (eventType == JNIEventCallback.EventType.EventTypeShow.value && oldPageIndex == -1
                && layoutCore.getCurtPageAdList() != null && layoutCore.getCurtPageAdList().length > 0) {
            JNIAdItem[] lists = layoutCore.getCurtPageAdList();
            for (JNIAdItem item : lists) {
                item.onShow();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing marks the menu as showing and forgets a pending volume-key flag.
        isMenuShowing = true;
        backPressed = false;
        pauseReading();

        if (layoutCore != null) {
            layoutCore.onSuspendAutoScroll();
            layoutCore.exitHighlight();
        }
        if (mControl != null) {
            mControl.dissmiss(900000003);
        }
        if (bookProvider != null) {
            // Saves the position with both offsets at 0.
            bookProvider.savePosition(0.0F, 0.0F);
        }

        unregisterLocalReceiver();
        cancelPendingMessages();
        if (ttsController != null && ttsController.isStatus(TTSStatus.Play)) {
            BEvent.event("bkmu1304");
        }

        // The duration is paused before its event is sent with false. readDuration must already be
        // set here.
        readDuration.pause();

        if (ideaDialog != null && ideaDialog.isShowing()) {
            ideaDialog.onHostPause();
        }

        ChapterKeywordManager.getInstance().pause();
        readDuration.event(false);

        // The ad helper pause and presenter state 3 are skipped while TTS is active. The three ad
        // position managers are paused in every case.
        if (ttsController == null || !ttsController.isActive()) {
            if (adHelper != null) {
                adHelper.pause();
            }
            if (mPresenter != null) {
                mPresenter.notifyState(3, null);
            }
        }
        AdUtil.notifyAdPause(pageAdPosManager);
        AdUtil.notifyAdPause(adPosManager);
        AdUtil.notifyAdPause(adPosManagerPatch);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A finishing host leaves onResume before isPaused or any settings are touched.
        if (isFinishing()) {
            return;
        }
        isPaused = false;
        isMenuShowing = false;
        applyScreenSettings();
        applyOrientation();
        if (checkNeedExit()) {
            return;
        }
        // A pending reopen always turns off needSave, even when reading continues. If the reopen
        // is not continuing, the book is closed and the fragment finished. The reopen state is
        // cleared only after that, so this whole block runs again on every resume until that path
        // is taken.
        if (ReopenState.getInstance().isPending()) {
            needSave = false;
            if (!ReopenState.getInstance().isContinue()) {
                BookContext.closeBook(bookProvider.getBookItem());
                finish();
                ReopenState.getInstance().clear();
                return;
            }
        }
        // The fee branch runs only when a purchase flow has finished. The shelf-exit check below
        // is an else-if, so it is skipped on any resume that handles a finished fee.
        if (ChapterFeeManager.getInstance().isFeeFinished()) {
            needRefresh = true;
            if (ChapterFeeManager.getInstance().isAutoBuy() && bookProvider.getBookItem() != null) {
                bookProvider.getBookItem().mAutoOrder = 1;
            }
            // wholeBook and feeFile are read before the manager is cleared or reset below. The
            // later whole-book branch uses these saved values.
            boolean wholeBook = ChapterFeeManager.getInstance().isWholeBook();
            String feeFile = ChapterFeeManager.getInstance().getFilePath();
            // A pending chapter fee clears the manager and refreshes by chapter value. The trace
            // record and the refresh call pass the same chapter value, so keep them in step.
            if (pendingChapterFee) {
                ChapterFeeManager.getInstance().clear();
                FeeTracer.getInstance().begin();
                FeeTracer.getInstance().record("chapFee,onResume,bookId=" + bookProvider.getBookItem().mBookID
                        + ",chapter=-9527");
                refreshChapter(bookProvider.getBookItem().mBookID, -9527);
            } else {
                // A whole-book purchase marks the item with download status 3 and copies the
                // download URL. For resource type 1, that only happens when the purchased file is
                // this book's file.
                if (wholeBook && (bookProvider.getBookItem().mResourceType != 1
                        || bookProvider.getBookItem().mFile.equals(feeFile))) {
                    bookProvider.getBookItem().mDownStatus = 3;
                    bookProvider.getBookItem().mDownUrl = ChapterFeeManager.getInstance().getDownloadUrl();
                }
                ChapterFeeManager.getInstance().reset();
            }
            // If the purchased file is another file of a type-1 book, the reader stays open and
            // only refreshes. Otherwise the fragment finishes, unless a chapter fee was pending.
            if (wholeBook) {
                if (bookProvider.getBookItem().mResourceType == 1 && !bookProvider.getBookItem().mFile.equals(feeFile)) {
                    if (uiHelper != null) {
                        uiHelper.refresh();
                    }
                } else if (!pendingChapterFee) {
                    finish();
                    return;
                }
            }
            // pendingChapterFee is reset only in this branch, so it survives resumes where no fee
            // has finished.
            pendingChapterFee = false;
        } else if (BookShelfController.getInstance().isNeedExit()) {
            needSave = false;
            BookShelfController.getInstance().setNeedExit(false);
            finish();
            return;
        }
        if (ReaderRefreshFlag.getInstance().isChanged()) {
            needRefresh = true;
            ReaderRefreshFlag.getInstance().setChanged(false);
        }
        updateConfig();
        updateTheme();
        updateStatusBar();
        updateLayout();
        bookView.setEnabled(true);
        invalidateView();
        activity.setBrightnessToConfig();
        if (uiHelper != null) {
            uiHelper.refresh();
        }
        if (uiHelper != null && uiHelper.textView != null) {
            uiHelper.textView.setEnabled(true);
        }
        // Auto scroll resumes only while the control is not showing window 900000001.
        if (layoutCore != null && mControl != null && !mControl.isShowing(900000001)) {
            layoutCore.onResumeAutoScroll();
        }
        // The bottom bar is re-laid out only if the book view is still shifted vertically and no
        // 910038 message is queued.
        if (Build.VERSION.SDK_INT >= 14 && bottomBarHelper != null && !getHandler().hasMessages(910038)) {
            if (bookView != null && bookView.getTranslationY() != 0.0F) {
                bottomBarHelper.update(1);
            }
        }
        // Reading-time tracking restarts only while TTS is not playing. A non-empty bookId2 takes
        // precedence over the numeric book id.
        if (ttsController == null || !ttsController.isPlaying()) {
            String bookId = TextUtils.isEmpty(bookId2) ? String.valueOf(bookProvider.getBookItem().mBookID) : bookId2;
            readDuration.setBookId(bookId).setBookType(bookType).setBookSrc(bookProvider.getBookItem().mBookSrc);
            readDuration.start();
        }
        // A chapter change is handled once per resume, and lastIndex goes back to -1 afterwards.
        if (chapterChanged) {
            handleChapterChanged();
            chapterChanged = false;
            lastIndex = -1;
        }
        refreshReadState();
        if (ideaDialog != null && ideaDialog.isShowing()) {
            ideaDialog.refresh();
        }
        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }
        // The static flag is cleared before posting. A second resume within the one-second delay
        // therefore queues no second reload. The chapter index is read when the runnable runs, not
        // when it is posted.
        if (BookPresenter.needReloadChapter) {
            BookPresenter.needReloadChapter = false;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadChapter(bookProvider.getChapterIndex());
                }
            }, 1000L);
        }
        ResumeNotifier.getInstance().onResume();
        // Any exception from the patch reload and refresh is dropped, so the ad and touch setup
        // below still runs.
        if (!isTrialMode()) {
            try {
                layoutCore.reloadChapterPatchItem(false);
                refreshChapterPatch();
                refreshPage();
            } catch (Exception e) {
            }
        }
        // The close helper reloads only when it is waiting and the current chapter is a temporary
        // one. Its waiting flag is cleared first.
        if (adCloseHelper != null && layoutCore != null) {
            boolean waiting = adCloseHelper.isWaiting();
            boolean tempChapterCur = layoutCore.isTempChapterCur();
            if (waiting && tempChapterCur) {
                adCloseHelper.setWaiting(false);
                adCloseHelper.reload();
            }
        }
        if (ttsController == null || !ttsController.isPlaying()) {
            if (adHelper != null) {
                adHelper.onResume();
            }
        }
        // between-page ads of the current page: the last id of each kind wins
        int videoAdId = 0;
        int pageAdId = 0;
        if (layoutCore.getCurtPageAdList() != null && layoutCore.getCurtPageAdList().length > 0) {
            JNIAdItem[] curtPageAdList = layoutCore.getCurtPageAdList();
            for (JNIAdItem item : curtPageAdList) {
                if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                    // A between-page ad whose AdIdSpec type is 50331648 goes to the video manager,
                    // and every other one to the page managers. An id stays 0 when no such item
                    // exists on the page.
                    if (AdIdSpec.getAdType(item.adId) == 50331648) {
                        videoAdId = item.adId;
                    } else {
                        pageAdId = item.adId;
                    }
                }
            }
        }
        LOG.E("RDA", "onResume");
        // All three position managers are notified on every resume, and their replies all go to
        // handleAdReply. The page and extra managers receive the same id.
        AdUtil.notifyAdResume(pageAdPosManager, videoAdId, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... os) {
                logEventOf(BookBrowserFragment.this, bundle, os);
            }
        });
        AdUtil.notifyAdResume(adPosManager, pageAdId, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... os) {
                logEventOf(BookBrowserFragment.this, bundle, os);
            }
        });
        AdUtil.notifyAdResume(adPosManagerPatch, pageAdId, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... os) {
                logEventOf(BookBrowserFragment.this, bundle, os);
            }
        });
        setKeyTouchEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any Throwable from window or book setup finishes the host activity instead of leaving a
        // half-built reader.
        try {
            initWindow();
            initBook();
        } catch (Throwable e) {
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /** The host's window follows the reading settings: keys, status bar and screen-on time. */
    private void initWindow() {
        initKeyListener();
        applyScreenSettings();
        restoreScreenTimeout();
    }

    /**
     * The page engine is made once and the book opened in it at the first start; later starts show
     * the open book again (bindBookProvider).
     */
    private void initBook() {
        if (bookProvider == null) {
            return; // onCreateView closed the reader: there is no book
        }
        boolean wasOpened = bookProvider.isOpened();
        initBookView();
        initHighLighter();
        applyReadConfig();
        bookProvider.setListener(this);
        bindBookProvider();
        if (!wasOpened) {
            if (bookProvider.isLoadFailed()) {
                onOpenFail(9, bookPath, "on initBook");
                finish();
                return;
            }
            onBookOpenSuccess(0);
            onBookOpened();
            initReadPopup();
        }
    }

    /** The book is shown: with its bookmarks and highlights. */
    private void onBookOpened() {
        highLighter.setBookMarks(bookProvider.getBookMarks());
        bookProvider.restoreHighlights();
    }

    private void showBookContent() {
        bookView.setVisibility(View.VISIBLE);
        invalidateView();
    }

    /** the engine lays pages out in the book view's size */
    private void updateBookSize() {
        if (bookView != null && bookView.getWidth() > 0 && bookView.getHeight() > 0) {
            layoutCore.onSurfaceChange(bookView.getWidth(), bookView.getHeight());
        }
    }

    /** what onDestroy leaves: popups, helpers, the host's screen-on, and the book (its position is kept) */
    private void releaseResources() {
        releaseBookmarkPresenter();
        releaseBookMarkHelper();
        releaseWindowViews();
        releaseTxtActivity();
        if (bookProvider != null) {
            bookProvider.release();
        }
    }

    private void pauseReading() {
        isPaused = true;
        isReadingPaused = true;
    }

    private void applyScreenSettings() {
        updateSystemBar();
        activity.setBrightnessToConfig();
    }

    /** the orientation of the reading settings, unless the screen is shared */
    private void applyOrientation() {
        if (!activity.isInMultiWindow()) {
            activity.setRequestedOrientation(getScreenDirection() == 1
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** The book's file is gone or the book was closed: the reader closes. */
    private boolean checkNeedExit() {
        if (bookProvider == null || bookProvider.isClosed() || !FILE.isExist(bookPath)) {
            finish();
            return true;
        }
        return false;
    }

    /** the chapter changed while the reader was away: the info bar shows the new one */
    private void handleChapterChanged() {
        updateInfobar();
    }

    private void refreshReadState() {
        updateInfobar();
    }

    private void updateConfig() {
        refreshReadConfig();
    }

    private void updateTheme() {
        RenderConfig rc = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
        layoutCore.setConfigBg(rc.getBgColor(), rc.getBgImgPath(), rc.isUseBgImgPath());
        layoutCore.setConfigFontColor(rc.getFontColor());
    }

    private void updateStatusBar() {
        updateSystemBar();
    }

    private void updateLayout() {
        applyFullscreenBackground();
        refreshBookView();
    }

    private void invalidateView() {
        bookView.invalidate();
        layoutCore.onRefreshPage(false);
    }

    private void refreshPage() {
        layoutCore.onRefreshPage(false);
    }

    /** the chapter footers follow the chapter shown */
    private void refreshChapterPatch() {
        if (bookProvider instanceof ChapterFooterLoader) {
            ((ChapterFooterLoader) bookProvider).refreshCaches();
        }
    }

    /** lays the chapter out again (after a purchase) */
    private void reloadChapter(int chapIndex) {
        if (layoutCore.getChapIndexCur() == chapIndex) {
            layoutCore.onRefreshPage(true);
        }
    }

    /** Trial reading is granted by the book server; there is none here. */
    private boolean isTrialMode() {
        return false;
    }

    /** chapter-end reward videos come from the ad service, which never has one */
    public boolean isRewardVideoEnabled() {
        return false;
    }

    private String getBookKey() {
        return getBookIdString();
    }

    private String getRecommendKey() {
        return getBookIdString();
    }

    /** the book's id as the reader's events and keys carry it (not a path) */
    public static String getEventBookId(BookBrowserFragment fragment) {
        return fragment.bookId2;
    }

    /**
     * This returns "" rather than null when no book item is loaded.
     */
    public String getBookName() {
        if (bookProvider != null && bookProvider.getBookItem() != null) {
            return bookProvider.getBookItem().mName;
        }
        return "";
    }

    public ArrayList<View> getBottomViews() {
        ArrayList<View> bottoms = new ArrayList<>();
        if (readMenuBar != null && readMenuBar.getBottomView() != null) {
            bottoms.add(readMenuBar.getBottomView());
        }
        if (currentWindow2 != null && currentWindow2.getBottomView() != null) {
            bottoms.add(currentWindow2.getBottomView());
        }
        if (autoScrollWindow != null && autoScrollWindow.getBottomView() != null) {
            bottoms.add(autoScrollWindow.getBottomView());
        }
        if (bottomWindow != null && bottomWindow.getBottomView() != null) {
            bottoms.add(bottomWindow.getBottomView());
        }
        if (backgroundThemeWindow != null && backgroundThemeWindow.getBottomView() != null) {
            bottoms.add(backgroundThemeWindow.getBottomView());
        }
        if (topWindow != null && topWindow.getBottomView() != null) {
            bottoms.add(topWindow.getBottomView());
        }
        if (brightnessWindow != null && brightnessWindow.getBottomView() != null) {
            bottoms.add(brightnessWindow.getBottomView());
        }
        // This returns null rather than an empty list when no window has a bottom view, so callers
        // must check for null. The order of the list follows the checks above.
        return bottoms.size() > 0 ? bottoms : null;
    }

    public void notifyPresenter(boolean isCache) {
        if (mPresenter != null) {
            mPresenter.notifyCache(isCache);
        }
    }

    public PageLayerManager.PageLayerProvider getPageLayerProvider() {
        if (bottomBar != null)
            return bottomBar.getPageLayerProvider();
        return null;
    }

    @Override
    public void setActiveAdImageRect(RectF rectF) {
        LOG.E("activeAdImageRect: ", "activeAdImageRect");
        if (rectF != null) {
            // The rect is copied, so later changes to the caller's object do not move the active
            // ad area.
            activeAdImageRect = new RectF(rectF);
        } else {
            activeAdImageRect = null;
        }

    }

    /**
     * deleteDialogShown is set before the dialog is built, so the dialog is shown at most once per
     * fragment. It also needs the per-book preference flag set and a local, non-online book.
     */
    public void showChapterDeleteDialog() {
        if (deleteDialogShown) {
            return;
        }

        if (!(PreferenceStore.getInstance().getBoolean("chapter_content_delete_dialog" + getBookId(), false))) {
            return;
        }

        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            if (bookProvider instanceof LocalBookController && !bookProvider.isOnline()) {
                deleteDialogShown = true;
                AlertDialogController apc = ((ActivityBase) getActivity()).getAlertDialogController();
                ViewGroup dialogView = (ViewGroup) View.inflate(getActivity(),
                        R.layout.delete_content_check, null);
                Util.applyAlertDialogCenterMargin(dialogView);
                ((TextView) dialogView.findViewById(R.id.delete_content_show))
                        .setText(R.string.read_chap_error_delete_content);
                final CheckBox cb = dialogView.findViewById(R.id.delete_source_checkbox);
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the checkbox and its container record "unshow" only at the moment
                        // the box becomes checked.
                        if (cb.isChecked()) {
                            callReportReadingClick(BookBrowserFragment.this,"unshow");
                        }
                    }
                });
                dialogView.findViewById(R.id.checkbox_container).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The state is read before the toggle, so unchecked here means it
                                // is about to become checked.
                                if (!cb.isChecked()) {
                                    callReportReadingClick(BookBrowserFragment.this,"unshow");
                                }
                                cb.setChecked(!cb.isChecked());
                            }
                        });
                apc.setListenerResult(new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object data) {
                        // Button 1 leaves without recording anything.
                        if (which == 1)
                        {
                            return;
                        }
                        if (which == 11)//删除源文件
                        {
                            finish();//先关闭所有阅读器相关界面中

                            // Only files ending in ".zycp" in the book's serialized directory are
                            // deleted.
                            File file = new File(PATH.getSerializedEpubBookDir(getBookId()));
                            if (file.isDirectory()) {
                                File[] files = file.listFiles(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String filename) {
                                        if (!TextUtils.isEmpty(filename) && filename.endsWith(".zycp")) {
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                                for (File ff : files) {
                                    ff.delete();
                                    if (file.isFile()) {
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                }

                            }
                            // Removing the preference stops the dialog from appearing again for
                            // this book. On cancel it is removed only when the box is checked.
                            PreferenceStore.getInstance().remove("chapter_content_delete_dialog" + getBookId());
                            callReportReadingClick(BookBrowserFragment.this,"confirm");
                            return;
                        }
                        if (cb.isChecked()) {
                            PreferenceStore.getInstance().remove("chapter_content_delete_dialog" + getBookId());
                        }

                        callReportReadingClick(BookBrowserFragment.this,"cancel");
                    }
                });
                apc.showDialogSingle(getActivity(),
                        dialogView, APP.getString(R.string.ask_tital), APP.getString(R.string.btn_cancel), "",
                        APP.getString(R.string.btn_ok), false, true);
            }
        }
    }

    public PageDecorator getPageDecorator() {
        if (bottomBar != null) {
            return bottomBar.getPageDecorator();
        }
        return null;
    }

    public void adjustBottomViewOffset(View footView) {
        if (footView == null || footView.findViewById(android.R.id.content) == null)
            return;
        if (currentWindow != null && currentWindow.getBottomView() != null && bottomViewAdjusted) {
            // The gap is measured once, on the first call while bottomViewOffset is 0. Later calls
            // move the bottom view to keep that gap. For example, window bottom 1920 and view
            // bottom 1800 give a gap of 120. If the window bottom later becomes 2000, the target
            // is 1880, so the view moves by 80.
            if (bottomViewOffset == 0) {
                bottomViewOffset = currentWindow.getBottom() - currentWindow.getBottomView().getBottom();
            }
            int bottomTop = currentWindow.getBottomView().getBottom();
            int windowBottom = currentWindow.getBottom() - bottomViewOffset;
            int offset = windowBottom - bottomTop;
            currentWindow.getBottomView().offsetTopAndBottom(offset);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // In landscape, the started activity is told to skip its exit animation.
        boolean horizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        intent.putExtra("disable_exit_anim", horizontal);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        boolean horizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        intent.putExtra("disable_exit_anim", horizontal);
        super.startActivityForResult(intent, requestCode);
        // Only the for-result path sends this reading-duration event.
        readDuration.event(false);
    }

    public String getChapterName(int chap) {
        String name = "";
        // A chapter outside the range, or an item that is not a ChapterItem, yields "".
        if (chap >= 0 && chap < layoutCore.getCatalogCount()) {
            Object obj = layoutCore.getCatalogItemByPositon(chap);
            if (obj != null && obj instanceof ChapterItem) {
                name = ((ChapterItem) obj).getName();
            }
        }

        return name;
    }

    public void showTtsUpdateDialog() {
        APP.showDialog_custom(
                getString(R.string.ask_tital),
                getString(R.string.dict_dlg_has_update_message),
                R.array.alert_btn_tip_update_tts,
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int whichButton, Object data) {
                        // Button 1 is ignored, and button 11 opens the dictionary plugin.
                        if (whichButton == 1)
                        {
                            return;
                        }

                        if (whichButton == 11)//立即更新
                        {
                            Plugin.startPluginDICT(getActivity());
                        }
                    }
                }, true,
                null);
    }

	public void showReadMenu() {
		// Nothing opens until a book is open, no guide is showing, and the page has no video ad.
		if (layoutCore == null || !layoutCore.isBookOpened()) {
			return;
		}
		if (guideUI != null && guideUI.isShowing())
			return;
		if (hasVideoAdOnPage()) {
			return;
		}

		// The idea-menu guide is checked 200 ms later, independently of the menu opening below. It
		// needs a non-zero book id, a page that supports ideas, and a guide not yet shown.
		rootLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 有数据
				if (bookProvider == null || bookProvider.getBook() == null) {
					return;
				}
				if (bookProvider.getBook().mBookID == 0) {
					return;
				}
				if (!layoutCore.isCurtPageSupportWriteIdea()) {
					return;
				}
				if (!GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001)) {
					return;
				}
				// 判空
				if (getGuide(BookBrowserFragment.this) == null) {
					setGuideUI(BookBrowserFragment.this, new GuideUI());
				}
				getGuide(BookBrowserFragment.this).postShow(getActivity(), getMenuContainer(BookBrowserFragment.this),
						"guide_idea_menu_bottom");
			}
		}, 200);

		refreshPageTitle();
		// 判断当前菜单状态，是否可以打开，或关闭
		if (mControl.canCloseMenu()) {
			mControl.dissmiss(WindowControl.ID_MENU);
			return;
		} else if (!mControl.canOpenMenu()) {
			if (mControl.isShowing(WindowControl.ID_TWS_MENU)) {
				mControl.dissmiss(WindowControl.ID_TWS_MENU);
			} else {
				return;
			}
		}

		SystemBarUtil.openNavigationBarForShowMenu(getActivity());
		final boolean immersiveMode = isImmersiveMode();
		// The open/close check is repeated inside this runnable because it runs 100 ms later in
		// immersive mode, 0 ms otherwise, and the menu state can change in that gap. The immersive
		// flag is read once before posting, so the menu gets the mode as it was at call time.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 判断当前菜单状态，是否可以打开，或关闭
				if (mControl.canCloseMenu()) {
					mControl.dissmiss(WindowControl.ID_MENU);
					return;
				} else if (!mControl.canOpenMenu()) {
					if (mControl.isShowing(WindowControl.ID_TWS_MENU)) {
						mControl.dissmiss(WindowControl.ID_TWS_MENU);
					} else {
						return;
					}
				}
				boolean isVideoPayByAd = bookProvider instanceof ChapterFooterLoader
						&& ((ChapterFooterLoader) bookProvider).isGiftEnabled();
				// 保留旧菜单的进度值
				int maxUnit;
				int minUnit;
				int curProgress;
				if (getReadMenuBar(BookBrowserFragment.this) != null) {
					maxUnit = getReadMenuBar(BookBrowserFragment.this).mMaxValue;
					minUnit = getReadMenuBar(BookBrowserFragment.this).mMinValue;
					curProgress = getReadMenuBar(BookBrowserFragment.this).mCurProgress;
				} else {
					maxUnit = 0;
					minUnit = 0;
					curProgress = 0;
				}
				setReadMenu(BookBrowserFragment.this, new ReadMenu_Bar(BookBrowserFragment.this.getActivity(),
						bookProvider.getBook().mBookID, layoutCore.isCurtPageSupportWriteIdea(), isVideoPayByAd));
				getReadMenuBar(BookBrowserFragment.this).setProgress(maxUnit, minUnit, curProgress);
				getReadMenuBar(BookBrowserFragment.this).setListenRead(isTtsActive);
				getReadMenuBar(BookBrowserFragment.this).setIsAIRead(aiReading);
				getReadMenuBar(BookBrowserFragment.this).isImmersive = immersiveMode;
				getReadMenuBar(BookBrowserFragment.this)
						.setAddBkVisible(!isAddedToShelf(BookBrowserFragment.this) && shouldCreateBookRecord());
				// Night mode is considered on when the theme name starts with "theme_bg_yejian".
				setNightChecked(BookBrowserFragment.this,
						ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian"));
				getReadMenuBar(BookBrowserFragment.this).setNightCheck(isNightChecked(BookBrowserFragment.this));
				getReadMenuBar(BookBrowserFragment.this).setListenerBright(new ListenerBright() {
					@Override
					public void onSwitchSys(boolean check) {
						configChanger.enableAutoBrightness(check);
						// The stored config flag is read back after the change, so the brightness
						// follows what was actually saved rather than the switch value. "tg"
						// records 1 for auto brightness and 0 for manual.
						if (ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness) {
							accessActivity(BookBrowserFragment.this).setBrightnessToSystem();
							// 事件监听
							ArrayMap<String, String> pairs = new ArrayMap<String, String>();
							pairs.put("tg", "1");
							BEvent.event("bkmu0703", pairs);
						} else {
							accessActivity(BookBrowserFragment.this).setBrightnessToConfig();
							ArrayMap<String, String> pairs = new ArrayMap<String, String>();
							pairs.put("tg", "0");
							BEvent.event("bkmu0703", pairs);
						}
					}

					@Override
					public void onSwitchNight(boolean check) {
						configChanger.enableNightMode(check, bookProvider.isFree());

						// 事件监听
						ArrayMap<String, String> pairs = new ArrayMap<String, String>();
						pairs.put("tg", check ? "1" : "0");
						BEvent.event("bkmu0701", pairs);
					}

					@Override
					public void onChangeBright(float value) {
					}
				});

				getReadMenuBar(BookBrowserFragment.this).setMenuOpenCloseListener(new ReadMenu_Bar.MenuOpenCloseListener() {

					@Override
					public void menuOpen(int duration) {
						if (isTtsStarted(BookBrowserFragment.this)) {
							setTtsStarted(BookBrowserFragment.this, false);
						}
						EventMapData data = new EventMapData();
						data.page_type = "reading";
						data.page_key = getEventBookId(BookBrowserFragment.this);
						data.cli_res_type = "expose";
						data.block_type = "button";
						data.block_name = "朗读按钮";
						Map<String, String> ext = new HashMap<>();
						ext.put("read_listen", isTtsActive ? "1" : "0");
						data.ext = ext;
						Util.showEvent(data);
					}

					@Override
					public void menuClose(int duration) {
					}

				});

				accessSetupMenuBar(BookBrowserFragment.this, getReadMenuBar(BookBrowserFragment.this));

				LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
				// When the system bar is normally hidden, it is shown while the menu is open. The
				// menu is then padded by the menu head height, or through applyMenuPadding in
				// multi-window mode.
				if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
					SystemBarUtil.setSystemBarEnabled(accessActivity(BookBrowserFragment.this), true);
					accessActivity(BookBrowserFragment.this).showSystemStatusBar();

					if (!APP.isInMultiWindowMode) {
						getReadMenuBar(BookBrowserFragment.this).setBarPadding(IMenu.MENU_HEAD_HEI);
					} else {
						applyMenuPadding(BookBrowserFragment.this, getReadMenuBar(BookBrowserFragment.this));
					}
				}

				getReadMenuBar(BookBrowserFragment.this).setMenus(IMenu.initReadMenu());

				// The page content is captured when the menu is built. The idea dialog later uses
				// this text, not the page shown at click time.
				final String pageContent = layoutCore.getPageContent();

				getReadMenuBar(BookBrowserFragment.this).setIdeaOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ideas cannot be written on a fee page; a toast is shown instead.
						if (layoutCore.isHtmlFeePageCur()) {
							APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_pre_read_idea);
							return;
						}

						String content = pageContent;
						boolean changeOnlyMe = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
						Bundle bundle = DictDialog.buildArgs(content, "", changeOnlyMe,
								bookProvider != null && bookProvider.getBook() != null && bookProvider.getBook().mBookID > 0);
						setDialogArguments(BookBrowserFragment.this, bundle);
						setIdeaDialog(BookBrowserFragment.this, new DictDialog(getActivity(), new DictDialog.IdeaEditListener() {

							@Override
							public void onIdeaEdited(String content, String market, boolean onlyForMe) {
								mControl.dissmiss(900000002);
								storeIdea(BookBrowserFragment.this, content, market, onlyForMe);
								// The idea is stored even when its content is empty. It is only
								// published when there is content.
								if (TextUtils.isEmpty(content))
									return;
								publishIdea(BookBrowserFragment.this, content, market, onlyForMe);
							}

						}, bundle));
						getIdeaDialog(BookBrowserFragment.this).show();

						ArrayMap<String, String> pairs = new ArrayMap<String, String>();
						pairs.put("way", "0");
						BEvent.event("bkmu_idea", pairs);

						// After the idea dialog opens, the read menu is closed if it can be.
						if (mControl.canCloseMenu()) {
							mControl.dissmiss(WindowControl.ID_MENU);
						}
					}
				});

				getReadMenuBar(BookBrowserFragment.this).setListenerWindowStatus(new ListenerWindowStatus() {

					@Override
					public void onOpened(int arg0) {

					}

					@Override
					public void onClosed(int arg0) {

						// This undoes the system bar change made when the menu opened, only when
						// the bar is configured hidden.
						if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
							SystemBarUtil.setSystemBarEnabled(accessActivity(BookBrowserFragment.this), false);

							accessActivity(BookBrowserFragment.this).hideSystemStatusBar();
						}

						// 文本选中菜单显示时，不关掉虚拟键
						if (!mControl.isShowing(900000001) && getActivity() != null && !getActivity().isFinishing()) {
							SystemBarUtil.closeNavigationBar(getActivity());
						}
					}

				});

				getReadMenuBar(BookBrowserFragment.this).setListenerMenuBar(new ListenerMenuBar() {

					@Override
					public void onMenuBar(final int id, int item, int position, int action) {
						switch (item) {
							case 1:
								BEvent.event("bkmu01");
								mControl.dissmiss(id);
								// The fragment finishes 100 ms after the menu is dismissed.
								getHandler().postDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								}, 100);

								break;
							case 2:
								BEvent.event("bkmu02");
								openBookSearch(BookBrowserFragment.this);
								break;
							case 3:
								// Bookmarks cannot be added on fee, patch-only, temporary or patch
								// pages; a toast is shown instead.
								if (layoutCore.isHtmlFeePageCur() || layoutCore.isOnlyContainChapterPatchCur() || layoutCore.isTempChapterCur()
										|| layoutCore.isPatchPageCur()) {
									APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_pre_read_book_mark);
								} else {
									BEvent.event("bkmu03");
									TaskMgr.getInstance().addFeatureTask(7);
									if (bookProvider.addMarkNoPosition(null, 0.0F, 0.0F)) {
										APP.showToast(getResources().getString(com.syhzx.wyxiaoshuo.R.string.toast_read_add_mark_fail));
									} else if (bookProvider.addMarkAtPosition(null, 0.0F, 0.0F)) {
										if (getHighLighter(BookBrowserFragment.this) != null) {
											getHighLighter(BookBrowserFragment.this).setBookMarks(bookProvider.getBookMarks());
										}
										// The page is redrawn after a bookmark change unless
										// effect mode is 3 on a single-page layout.
										if (layoutCore.getcurrentEffectMode() != 3 || layoutCore.isTwoPage()) {
											layoutCore.onRefreshPage(false);
										}
									} else {
										APP.showToast(getResources().getString(com.syhzx.wyxiaoshuo.R.string.toast_read_add_mark_fail));
									}
									SystemBarUtil.closeNavigationBar(getActivity());
								}
								break;
							case 4: {
								BEvent.event("func_more");
								// On screens with density at most 1.5, the popup text width is 170
								// dp; otherwise it is 150 dp. The value is converted to pixels.
								int menuTextSize = Util.dipToPixel(APP.getAppContext(), getResources().getDisplayMetrics().density <= 1.5 ? 170 : 150);

								MenuPopupHelper helper = new MenuPopupHelper(bookProvider);
								// This flag is true only for a non-free book with mBookOverStatus
								// 0 and a non-zero book id.
								helper.show(BookBrowserFragment.this.getActivity(), mControl, this, bookProvider != null && !bookProvider.isFree()
												&& bookProvider.getBook().mBookOverStatus == 0 && bookProvider.getBook().mBookID != 0,
										isNotifyOpen(BookBrowserFragment.this), true, true, action, menuTextSize,
										getHighLighter(BookBrowserFragment.this).currPageIsHasBookMark(),
										true, bookProvider.getBook().mBookID != 0,
										bookProvider.getBook().mBookID != 0);
							}
							break;
							case 6:
								mControl.dissmiss(id);
								((BookPresenter) getPresenter(BookBrowserFragment.this)).handleReadMenuAction();
								break;
							case 18: {
								// 添加书籍
								setAddedToShelf(BookBrowserFragment.this, true);
								APP.showToast(APP.getString(com.syhzx.wyxiaoshuo.R.string.toast_add_bookshelf_success));
								ArrayMap<String, String> map = new ArrayMap<>();
								map.put("page_type", "reading");
								map.put("page_key", String.valueOf(bookProvider.getBook().mBookID));
								map.put("cli_res_type", "fn_join_bookshelf");
								PluginRely.clickEvent(map, true, null);
								if (getBookRecommendHolder(BookBrowserFragment.this) != null) {
									getBookRecommendHolder(BookBrowserFragment.this).refreshShelfState();
								}
							}
							break;
							case 47:
								onAIListenClick();
								break;
							case 21: {
								// Login comes first. Non-free-VIP users without notification
								// permission get the permission dialog, and the toggle is not
								// performed.
								if (!PluginRely.isLoginSuccess()) {
									PluginRely.login(BookBrowserFragment.this.getActivity());
									return;
								}
								if (!LoginState.isFreeVip() && !isNotifyOpen(BookBrowserFragment.this)) {
									showPushPermissionDialog();
									return;
								}
								switchUpdateNotify();
							}
							break;
							case 22:
								showChangeSource(BookBrowserFragment.this);
								break;
							case 38:
								mControl.dissmiss(id);
								openAudioBook(BookBrowserFragment.this);
								break;
							case 39: {
								mControl.dissmiss(id);
								FreeControl.getInstance().jump2Order();
								// This map is raw, so page_key is stored as the numeric book id
								// rather than as a string.
								ArrayMap map = new ArrayMap<>();
								map.put("page_type", "reading");
								if (bookProvider != null && bookProvider.getBook() != null) {
									map.put("page_name", bookProvider.getBook().mName);
									map.put("page_key", bookProvider.getBook().mBookID);
								}
								map.put("cli_res_type", "open_vip");
								BEvent.clickEvent(map, true, null);
							}
							break;
							case 8:
								// The per-book "circle_recent_count" counter is reset to 0 before
								// the circle opens. It is only reset for positive book ids.
								if (bookProvider != null && bookProvider.getBook() != null && bookProvider.getBook().mBookID > 0) {
									SPHelper.getInstance().setInt("circle_recent_count" + bookProvider.getBook().mBookID, 0);
								}
								openBookCircle(BookBrowserFragment.this);
								break;
							case 9: {
								// 语音播放
								if (!FeatureAuthorizer.getInstance().isAuthorized("type_tts")) {
									// Authorization replies asynchronously. The menu is dismissed
									// and a refresh requested only when the reply bundle is
									// non-null and "param_result" is true. A denial leaves the
									// menu open.
									FeatureAuthorizer.getInstance().authorize("type_tts", new Callback() {
										@Override
										public void onReply(Bundle bundle, Object... args) {
											if (bundle != null && bundle.getBoolean("param_result", false)) {
												mControl.dissmiss(id);
												onRefreshRequested(BookBrowserFragment.this);
											}
										}
									});
								} else {
									mControl.dissmiss(id);
									onRefreshRequested(BookBrowserFragment.this);
								}
							}
							break;
							case 10:
								BEvent.event("check_issues");
								dismissWindowOf(BookBrowserFragment.this, id);
								break;
							case 11:
								SystemBarUtil.closeNavigationBar(getActivity());
								break;
							case 12: {
								ArrayMap<String, String> map = new ArrayMap<>();
								map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
								map.put("bid", String.valueOf(bookProvider.getBook().mBookID));
								// The chapter index is sent 1-based, so index 0 is reported as
								// "1".
								map.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
								map.put("type", "book");
								BEvent.event("bkReward", map);
								String url = URL.URL_BOOK_REWARD + bookProvider.getBook().mBookID + "&pk=client_reReward&type=book";
								WebRouter.open(getActivity(), url, false, false);
							}
							break;
							case 14: {
								// 关闭想法绘制
								SPHelper.getInstance().setIdeaSwitch(false);
								refreshDisplayState(BookBrowserFragment.this);
								ArrayMap<String, String> pairs = new ArrayMap<String, String>();
								pairs.put("tg", "0");
								BEvent.event("bkmu_hide", pairs);
							}
							break;
							case 15: {
								// 开启想法绘制
								SPHelper.getInstance().setIdeaSwitch(true);
								// Ideas are loaded for the pending page index plus 1.
								getIdeaManager(BookBrowserFragment.this).loadIdeas(getPendingPageIndex(BookBrowserFragment.this) + 1,
										getConfigListener(BookBrowserFragment.this));
								refreshDisplayState(BookBrowserFragment.this);
								ArrayMap<String, String> pairs = new ArrayMap<String, String>();
								pairs.put("tg", "1");
								BEvent.event("bkmu_hide", pairs);
							}
							break;
							case 16: {
								// 删除当前页的书签
								BEvent.event("bkmu03");
								TaskMgr.getInstance().addFeatureTask(7);
								// Marks on the current page are first copied into a separate list,
								// so the highlighter's list is not modified while it is being
								// iterated. If the delete succeeds, those marks are removed from
								// the highlighter. If it fails, the highlighter reloads the full
								// list from bookContext. With no marks on the page, nothing is
								// deleted, but the navigation bar is still closed.
								ArrayList<BookMark> marks = new ArrayList<>();
								for (BookMark mark : getHighLighter(BookBrowserFragment.this).getBookMarks()) {
									if (layoutCore.isPositionInCurPage(mark.mPositon)) {
										marks.add(mark);
									}
								}
								if (marks.size() > 0) {
									if (bookProvider.deleteBookMarks(marks)) {
										getHighLighter(BookBrowserFragment.this).getBookMarks().removeAll(marks);
										invokeSetBookMarks(BookBrowserFragment.this, marks);
									} else {
										getHighLighter(BookBrowserFragment.this).setBookMarks(bookProvider.getBookMarks());
									}
									if (layoutCore.getcurrentEffectMode() != 3 || layoutCore.isTwoPage()) {
										layoutCore.onRefreshPage(false);
									}
								}
								SystemBarUtil.closeNavigationBar(getActivity());
							}
							break;
							case 42:
								ChapterKeywordManager.getInstance().switchGraphKeywordMode(getActivity());
								layoutCore.setOpenGraphKeywordMode(ChapterKeywordManager.getInstance().isGraphKeywordModeOpen());
								refreshDisplayState(BookBrowserFragment.this);
								break;
							case 43:
								if (!TextUtils.isEmpty(getEventBookId(BookBrowserFragment.this))) {
									Bundle bundle = new Bundle();
									bundle.putString("bookid", String.valueOf(getEventBookId(BookBrowserFragment.this)));
									PluginRouter.startPluginPage(getActivity(),
											"plugin://pluginwebdiff_bookdetail/BookDetailFragment", bundle, -1, true);
								}
								break;
							case 44:
								Util.checkLoginOrExecute(getActivity(), new Runnable() {
									@Override
									public void run() {
										PluginRouter.startPluginPage(getActivity(),
												"plugin://pluginwebdiff_social/DriftBottleListFragment", null, -1, true);
									}
								});
								break;
							default:
								break;
						}
					}
				});

				getReadMenuBar(BookBrowserFragment.this).setIWindowMenu(new IWindowMenu() {
					@Override
					public void onClickItem(MenuItem menuItem, View v) {
						if (menuItem == null)
							return;
						switch (menuItem.mId) {
							case 1:
								BEvent.event("bkmu12");
								showReadProgressPanel(BookBrowserFragment.this);
								break;
							case 3:
								if (bookProvider != null && bookProvider.getBook() != null) {
									StatHelper.report("reading", bookProvider.getBook().mName, getEventBookId(BookBrowserFragment.this),
											"light", "亮度", "button_bar", "底部按钮栏", null);
								}
								showBrightnessPanel(BookBrowserFragment.this);

								break;
							case 9:
								showTtsPanel(BookBrowserFragment.this);
								break;
							case 14:
								openAIReadPanel(BookBrowserFragment.this);
								break;
							case 5:
								SystemBarUtil.closeNavigationBar(getActivity());
								getHandler().postDelayed(new Runnable() {
									@Override
									public void run() {
										// 打开目录
										BEvent.event("bkmu_catalog");
										showCatalog(BookBrowserFragment.this, false);
									}
								}, 200);
								break;
							case 6:
								showSettingPanel(BookBrowserFragment.this);
								break;
							case 7:
								showThemePanel(BookBrowserFragment.this);
								break;
							default:
								break;

						}
					}

					@Override
					public void onLongClickItem(MenuItem menuItem, View v) {

					}

				});

				getReadMenuBar(BookBrowserFragment.this).setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {

					@Override
					public void onViewShow(int id, View view) {
						if (id == 4) {
							// The catalog red dot shows when there are unread items, or when
							// bookmarks exist and graph keywords are present and have finished
							// loading.
							int count = MenuPopupHelper.countUnread(getBookMarkCount());
							if ((count > 0) || (getBookMarkCount() > 0 && ChapterKeywordManager.getInstance().hasGraphKeywords()
									&& !ChapterKeywordManager.getInstance().isGraphKeywordLoading())) {
								view.setVisibility(View.VISIBLE);
							} else {
								view.setVisibility(View.GONE);
							}
						} else if (id == 9) {
							// 语音插件有更新时显示红点
							String fileTargetPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
							FileDownload task = FileDownloadManager.getInstance().getTask(fileTargetPath);
							float old = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0F);
							PluginUpdate update = new PluginUpdater("plugin_tts");
							double last = PluginUtil.getPluginNewestVersion("plugin_tts");
							if (task != null && old < last && update.hasUpdate(last)) {
								view.setVisibility(View.VISIBLE);
							} else {
								view.setVisibility(View.GONE);
							}
						}
					}

				});
				getReadMenuBar(BookBrowserFragment.this).setAudioShowClickListener(new PlayTrendsView.IEventListener() {
					@Override
					public void onFirstVisible() {
						// The play button exposure is reported once, guarded by the
						// chapter-fee-shown flag, which is set right after the event.
						if (!isPlayButtonExposed(BookBrowserFragment.this)) {
							Map<String, String> map = new ArrayMap<>();
							map.put("page_type", "reading");
							map.put("page_key", getBookIdForEvent());
							map.put("cli_res_type", "expose");
							map.put("block_type", "fn_play");
							BEvent.showEvent(map, true, null);
							setPlayButtonExposed(BookBrowserFragment.this, true);
						}
					}

					@Override
					public void onClick() {
						Map<String, String> map = new ArrayMap<>();
						map.put("page_type", "reading");
						map.put("page_key", getBookIdForEvent());
						map.put("cli_res_type", "fn_play");
						BEvent.clickEvent(map, true, null);
					}
				});
				mControl.show(WindowControl.ID_MENU, getReadMenuBar(BookBrowserFragment.this));

				if (bookProvider.getBook().mResourceType == 1) {
					getReadMenuBar(BookBrowserFragment.this).isMagazine(true);
				} else {
					getReadMenuBar(BookBrowserFragment.this).isMagazine(false);
				}
				// a local book has nothing to order
				if (bookProvider.getBook().mBookID == 0) {
					getReadMenuBar(BookBrowserFragment.this).GonePackOrder();
				}

				// The gift guide is checked 200 ms after the menu is shown. It is skipped on
				// video-ad pages, without a book, for book id 0, once "guide_send_gift" is set,
				// when gifts are disabled, or when an existing menu does not show the gift. If the
				// menu is null, that last test does not stop it.
				getMenuContainer(BookBrowserFragment.this).postDelayed(new Runnable() {
					@Override
					public void run() {
						if (hasVideoAdOnPage()) {
							return;
						}
						// 有数据
						if (bookProvider == null || bookProvider.getBook() == null) {
							return;
						}
						if (bookProvider.getBook().mBookID == 0) {
							return;
						}
						if (SPHelperTemp.getInstance().getBoolean("guide_send_gift", false)) {
							return;
						}
						boolean giftEnabled = (bookProvider instanceof ChapterFooterLoader)
								&& ((ChapterFooterLoader) bookProvider).isGiftEnabled();
						if (!giftEnabled) {
							return;
						}
						if (getReadMenuBar(BookBrowserFragment.this) != null && !getReadMenuBar(BookBrowserFragment.this).isGiftShown()) {
							return;
						}
						// 判空
						if (getGuide(BookBrowserFragment.this) == null) {
							setGuideUI(BookBrowserFragment.this, new GuideUI());
						}
						getGuide(BookBrowserFragment.this).postShow(getActivity(), getMenuContainer(BookBrowserFragment.this),
								"guide_send_gift");
					}
				}, 200);

				if (isFreeModeAndShowingAd()) {
					getReadMenuBar(BookBrowserFragment.this).showFreeAdButton();
				} else {
					getReadMenuBar(BookBrowserFragment.this).hideFreeAdButton();
				}
			}
		}, immersiveMode ? 100 : 0);
	}

    public String getDisplayTitle() {

        String title = getBookIdString();
        // A book id of "0" falls back to bookId2.
        if ("0".equals(title)) {
            title = bookId2;
        }
        return title;
    }

    public int getCurrentChapterId() {
        int ret = -1;
        Object obj = layoutCore.getCatalogItemCur();
        if (obj != null && obj instanceof ChapterItem) {
            ChapterItem chapterItem = (ChapterItem) obj;
            // Catalog ids are 0-based and this returns them 1-based, e.g. getId() 0 gives 1. A
            // result of -1 means the current catalog item is not a ChapterItem.
            ret = chapterItem.getId() + 1;
        }
        return ret;
    }

    public String getCurrentChapterName() {
        String chapterName = "";
        Object obj = layoutCore.getCatalogItemCur();
        if (obj != null && obj instanceof ChapterItem) {
            ChapterItem chapterItem = (ChapterItem) obj;
            chapterName = chapterItem.getName();
        }
        return chapterName;
    }

    public void refreshBookView() {
        bookView.requestLayout();
    }

    public void reloadChapterAndNotifyAd(final Runnable runnable) {

        // The page index is synced from the provider before either posted task runs.
        setPageIndex(bookProvider.getPageIndex());
        // The patch item reload waits 300 ms, so it runs after the ad notification posted below.
        // Both tasks do nothing once the fragment has no activity.
        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    layoutCore.reloadChapterPatchItem(false);
                }
            }
        }, 300L);

        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    try {
                        int index = 0;
                        int chapIndex = core.getPositionChapIndex(bookProvider.getPosition());
                        // A negative chapter index for the current position is reported to the ad
                        // as chapter 0.
                        if (chapIndex >= 0) {
                            index = chapIndex;
                        }

                        AdUtil.notifyChapIndex2Ad(getAdView(BookBrowserFragment.this), index, canShowDialog(BookBrowserFragment.this), AdHelper.getInstance().buildAdParams(ttsController, layoutCore, isLocalBook()));
                        refreshBookView();
                        // The caller's runnable is queued only after the ad update and relayout
                        // request. Any exception in this block is swallowed, and the runnable is
                        // then skipped.
                        runAfterLayout(BookBrowserFragment.this, runnable);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public boolean enableGesture() {
        // Gesture handling is turned off for this fragment.
        return false;
    }

    @Override
    public JNIHtmlItem onLoadPageAdHtml(int unuse, int chapIndexPos, RectF pageRect, RectF adRect, int readUserIcon, boolean inSession) {
        return null;
    }

    @Override
    public JNIHtmlItem onLoadPagePatchHtml(int bookid, int chapterid, boolean blow, boolean insert) {
        return null;
    }

    private final void showInfoMessage(JNIMessageStrs msgId, Rect rect) {
        if (msgId != null) {
            showTip(msgId.str1, rect, null);
        }
    }

    private void showTip(String msg, boolean needPortraitTip, boolean longTime) {
    }

    @Override
    public void onNightChanged() {
    }

    @Deprecated
    public String getBookFilePath() {
        return null;
    }

    private void handleAdAction(int adState, int action, boolean retAd, Bundle data) {
    }

    private void setPageFlipEnabled(boolean enabled) {
        isPageTurnEnabled = enabled;
    }

    private boolean isPageFlipEnabled() {
        return isPageTurnEnabled;
    }

    private void clearSelectionState() {
        if (layoutCore != null) {
            layoutCore.exitHighlight();
        }
        if (mControl != null) {
            mControl.dissmiss(900000001);
        }
    }

    @Deprecated
    private void updateToolbar(boolean fade, boolean force) {
    }

    private void setMenuVisible(boolean b) {

    }

    @Deprecated
    private void releaseBookResources() {
    }

    @Deprecated
    private void resetReaderState() {
    }

    private void hideMenuPanel() {
    }

    /** Copy of a two-finger POINTER_DOWN, replayed to the mark panel when it takes the gesture. */
    public MotionEvent markTouchEvent;


    /** The panel over the page that two-finger touches go to while it is up. */
    public static BookMarkHelper categoryMark(BookBrowserFragment fragment) {
        return fragment.bookMarkHelper;
    }

    public static MotionEvent getMarkTouchEvent(BookBrowserFragment fragment) {
        return fragment.markTouchEvent;
    }

    public static MotionEvent setMarkTouchEvent(BookBrowserFragment fragment, MotionEvent event) {
        fragment.markTouchEvent = event;
        return event;
    }

    public static GalleryManager categoryGallery(BookBrowserFragment fragment) {
        return fragment.galleryManager;
    }

    /** A gallery gesture is going on (the flag setGalleryTouching keeps). */
    public static boolean isGalleryTouching(BookBrowserFragment fragment) {
        return fragment.galleryTouching;
    }

    /** The info bar (time, battery, progress) is drawn again. */
    private void refreshReadStatus() {
        if (layoutCore != null) {
            layoutCore.onRefreshInfobar();
        }
    }

    /** A chapter has been laid out. */
    private boolean hasOpenedChapter() {
        return isChapterLoaded;
    }

    /** The presenter the catalogue deletes bookmarks and notes through while it is open. */
    public static BookmarkPresenter getCatalogPresenter(BookBrowserFragment fragment) {
        return fragment.bookmarkPresenter;
    }

    public static BookmarkPresenter setCatalogPresenter(BookBrowserFragment fragment, BookmarkPresenter presenter) {
        fragment.bookmarkPresenter = presenter;
        return presenter;
    }

    /** The book has opened (its DRM step is behind it). */
    public static boolean isBookOpenedOf(BookBrowserFragment fragment) {
        return fragment.bookOpened;
    }

    /** After a jump from the catalogue: the read menu goes and the info bar shows the new place. */
    public static void refreshAfterJump(BookBrowserFragment fragment) {
        if (fragment.mControl.isShowing(WindowControl.ID_MENU)) {
            fragment.mControl.dissmiss(WindowControl.ID_MENU);
        }
        fragment.refreshReadStatus();
    }

    /** A text from the engine or a page: shown as a tip when enabled. */
    private void onTextAction(String text, boolean enable, String extra, boolean force, boolean animate) {
        if (enable && !TextUtils.isEmpty(text)) {
            APP.showToast(text);
        }
    }

    /** Page touches are swallowed while the menu animates or a guide is up. */
    private boolean shouldBlockTouch() {
        return menuAnimating || (guideUI != null && guideUI.isShowing());
    }

    /**
     * Leaving a book that was only opened for a look (a temporary book, not added to the shelf):
     * its shelf record goes.
     */
    public static void deleteTempBookRecord(BookBrowserFragment fragment) {
        BookContext book = fragment.bookProvider;
        if (book != null && book.isTempBook() && book.getBookItem() != null) {
            DBAdapter.getInstance().deleteBook(book.getBookItem().mFile);
        }
    }

    private void showIdeaPopup(boolean byHighLight, int keyId, int chapterIndex, int ideaType, String tag, IdeaLoadHandler handler) {
        loadIdeas(byHighLight, keyId, chapterIndex, ideaType, tag, handler);
    }

    public static int setPendingPageIndex(BookBrowserFragment fragment, int index) {
        fragment.pendingPageIndex = index;
        return index;
    }

    /** The pen of the highlight menu: the selection is highlighted in the stored colour. */
    public static void convertFanJian(BookBrowserFragment fragment) {
        fragment.saveHighlight(SPHelper.getInstance().getInt("HighlightColor", -36352), false);
    }

    /** The selection is highlighted in this colour, which becomes the stored one. */
    public static void applyHighlightColor(BookBrowserFragment fragment, int color) {
        fragment.saveHighlightOn(color);
    }

    public static void deleteHighlight(BookBrowserFragment fragment) {
        fragment.deleteHighLight();
    }

    public String getCurrentBookId() {
        return getBookIdString();
    }

    public static void openNoteEditor(BookBrowserFragment fragment) {
        fragment.showNoteDialog();
    }

    public static void cancelHighlight(BookBrowserFragment fragment) {
        fragment.clearHighLight();
    }

    public static void copyHighlight(BookBrowserFragment fragment) {
        fragment.copyHighlightContent();
    }

    public static void openErrorCorrection(BookBrowserFragment fragment) {
        fragment.showErrorReportDialog();
    }

    public static BookHighLight getHighLight(BookBrowserFragment fragment) {
        return fragment.highLight;
    }

    public static void saveNote(BookBrowserFragment fragment, String note, String remark, int noteType) {
        callShareNote(fragment, note, remark, noteType);
    }

    public static void showDictInstallDialog(BookBrowserFragment fragment) {
        fragment.startDictionary();
    }

    private void showDictUpdateDialog() {
        showTtsUpdateDialog();
    }

    public static void highlightWithColor(BookBrowserFragment fragment, int color, boolean zoom) {
        callSaveHighlight(fragment, color, zoom);
    }

    /** Drops the selection: no highlight is current and highlight mode ends. */
    private void clearHighLight() {
        highLight = null;
        clearHighlightState(true);
    }

    /** The idea adapter of the list (behind its header/footer wrapper), or a new one not set on it. */
    private IdeaAdapter buildIdeaAdapter(ListView listView, boolean enabled) {
        if (listView.getAdapter() instanceof IdeaAdapter) {
            return (IdeaAdapter) listView.getAdapter();
        }
        if (listView.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() instanceof IdeaAdapter) {
            return (IdeaAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        }
        return new IdeaAdapter(null, false, enabled);
    }

    private boolean isReadStateValid() {
        return isNormalReadingState();
    }

    private int getSystemBarPadding(Activity activity) {
        return getStatusBarHeight(activity);
    }

    /** An online chapter book (type 24). */
    private boolean isChapterBook() {
        return isSpecialBook();
    }

    public static boolean checkChapterBook(BookBrowserFragment fragment) {
        return fragment.isChapterBook();
    }

    public static void finishReading(BookBrowserFragment fragment) {
        fragment.finish();
    }

    /** The idea entry of a patch page (a chapter-end page of the reader's own): it takes no ideas. */
    private void handlePatchPage() {
        APP.showToast(R.string.idea_patch_page_tip);
    }

    /** Loads the (next) ideas of the list; paging waits until this load reports. */
    private void initListLoading(ListView listView, TextView titleView, boolean isMainList, int start, int end, int page,
                                 String query, boolean scroll, View footerView) {
        listLoading = true;
        openIdeaList(listView, titleView, isMainList, start, end, page, query, scroll, footerView);
    }

    /** Nothing reads the flag: the value is handed back. */
    public static boolean setSwitchingBook(BookBrowserFragment fragment, boolean switching) {
        return switching;
    }

    /** The page view is measured and drawn again (before the layout is reloaded). */
    private void resetReadView() {
        if (bookView != null) {
            bookView.requestLayout();
            bookView.invalidate();
        }
    }

    private void appendNoteArgs(Bundle bundle) {
        putBookInfoExtra(bundle);
    }

    public static void onIdeaSaved(BookBrowserFragment fragment, String text, String color, boolean visible) {
        callSetKeywords(fragment, text, color, visible);
    }

    public static boolean markIdeaChanged(BookBrowserFragment fragment, boolean changed) {
        fragment.isNoteChanged = changed;
        return changed;
    }

    /** Saves the idea written in the editor (text, public) against what it was (old text, private before, empty before). */
    public static void showPrompt(BookBrowserFragment fragment, String text, boolean visible, String oldText, boolean oldPrivate,
                                  boolean wasEmpty) {
        fragment.saveIdea(text, visible, oldText, !oldPrivate, wasEmpty);
    }

    public static void onPageIdeaSaved(BookBrowserFragment fragment, String note, String selectText, boolean isShare) {
        callSaveIdea(fragment, note, selectText, isShare);
    }

    /** Selection and highlight mode end (before read-aloud starts). */
    public static void exitEditMode(BookBrowserFragment fragment) {
        fragment.clearHighLight();
    }

    /**
     * The read mode chosen in the read-type dialog: 3 machine read-aloud, which starts here; 1
     * narration and 2 AI reading, which the dialog started. The choice is kept.
     */
    public static int applyReadType(BookBrowserFragment fragment, int mode) {
        fragment.pendingReadType = mode;
        if (mode == 3) {
            fragment.startTts();
        }
        return mode;
    }

    /** Narration (type 1) of the book from the chapter on the page. */
    private void startListening(String bookId, int type) {
        ListenManager.getInstance().tryStartListen(bookId, type, layoutCore.getPageMaxChapterIndex() + 1);
    }

    /** The book a listen session is asked for. */
    public static String getListenBookId(BookBrowserFragment fragment) {
        return fragment.getBookIdString();
    }

    /** Keeps the screen on, or gives it back its timeout. */
    private void updateScreenState(boolean keepOn) {
        if (keepOn) {
            keepScreenOn();
        } else {
            restoreScreenTimeout();
        }
    }

    private void bindEndFooter(ListView listView, View footerView, String tip) {
        showFooterLoadFail(listView, footerView, tip);
    }

    private void bindListFooter(ListView listView, View footerView) {
        bindListFooter(listView, footerView, null);
    }

    private void loadIdeaList(ListView listView, View footerView, ListLoadCallback callback) {
        bindListFooter(listView, footerView, callback);
    }

    public static void dispatchSearchResult(BookBrowserFragment fragment, String prefix, String value) {
        fragment.requestLocalRecommend(prefix, value);
    }

    public static void applyLocalRecommend(BookBrowserFragment fragment, ChapterRec.LocalBookRecommendBean bean) {
        accessShowLocalBookRecommend(fragment, bean);
    }

    private void requestLocalRecommend(String prefix, String value) {
        requestRecommendBooks(prefix, value);
    }

    /** The engine is told the chapter it asked for can't be had now. */
    private void onChapterUnavailable() {
        layoutCore.notifyDownLoadChapFinish(false);
    }

    /** Hands the downloaded chapter file (1-based) of a serialized book to the engine. */
    private void openSerializedChapter(int bookId, int chapter, boolean preload) {
        ZLError error = new ZLError();
        boolean success = layoutCore.appendChap(PATH.getSerializedEpubChapPathName(bookId, chapter), bookProvider.getBook().mType, error);
        layoutCore.notifyDownLoadChapFinish(success);
    }

    public static void callOpenSerializedChapter(BookBrowserFragment fragment, int bookId, int chapter, boolean preload) {
        fragment.openSerializedChapter(bookId, chapter, preload);
    }

    /** Goes to the 1-based chapter. */
    private void jumpToChapter(int chapter) {
        layoutCore.onGotoChap(chapter - 1);
    }

    public static void handleChapterEvent(BookBrowserFragment fragment, int code, String message, String extra) {
        accessOnOpenFail(fragment, code, message, extra);
    }


    private boolean isReadyToRead() {
        return isNormalReadingState();
    }

    /** The chapter being read (1-based, as currentChapter keeps it). */
    private void updateChapterIndex(int index) {
        currentChapter = index;
    }

    public static BookMarkHelper setBookMarkHelper(BookBrowserFragment fragment, BookMarkHelper helper) {
        fragment.bookMarkHelper = helper;
        return helper;
    }

    private void refreshReaderUi() {
        if (layoutCore != null) {
            layoutCore.onRefreshPage(false);
        }
    }

    /** The read menu shows the chapter progress again. */
    private void refreshReadMenu() {
        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }
    }

    public String getCurrentPosition() {
        return layoutCore.getPosition();
    }

    private boolean canShowPopup() {
        return isNoWindowShowing();
    }

    private void postDelayedRefresh(Runnable runnable) {
        postRefreshTask(runnable);
    }

    public static int getPendingPageIndex(BookBrowserFragment fragment) {
        return fragment.pendingPageIndex;
    }

    public static boolean setLongPressReached(BookBrowserFragment fragment, boolean reached) {
        fragment.isLongPress = reached;
        return reached;
    }

    /** A book whose chapters come from the server rather than from a local file. */
    public static boolean isOnlineBook(BookBrowserFragment fragment) {
        return fragment.bookProvider != null && !fragment.bookProvider.isLocal();
    }

    /** Drops the transient text selection (highlight window and picture) without a page refresh. */
    public static void resetState(BookBrowserFragment fragment) {
        fragment.clearHighlightState(false);
    }

    public static boolean setNeedShowMenu(BookBrowserFragment fragment, boolean need) {
        fragment.needShowMenu = need;
        return need;
    }

    public static boolean setFlipping(BookBrowserFragment fragment, boolean flipping) {
        fragment.isFlipping = flipping;
        return flipping;
    }

    /** The web window closed itself (state 4): it leaves the view tree and the bars go back. */
    public static void onCommonWindowClose(BookBrowserFragment fragment) {
        fragment.releaseWindowViews();
        fragment.closeNavigationBarIfNeeded();
    }

    /** An idea or highlight of the book changed elsewhere: the page is drawn again with it. */
    public static void onIdeaUpdated(BookBrowserFragment fragment) {
        fragment.invalidateView();
    }

    /** Marks the reader as closing (an open was given up) before it finishes. */
    public static boolean setClosed(BookBrowserFragment fragment, boolean closing) {
        fragment.mIsClosed = closing;
        return closing;
    }

    public static void dismissWindowById(BookBrowserFragment fragment, int windowId) {
        fragment.dismissWindow(windowId);
    }

    private void scheduleRefreshPage() {
        scheduleDelayedRefresh();
    }

    private boolean isSerialBook() {
        return bookProvider instanceof SerialBookProvider;
    }

    /** The catalog can be handed to the engine once the provider has loaded it. */
    private boolean canUpdateCatalog() {
        return layoutCore != null && bookProvider.isCatalogLoaded();
    }

    private boolean canApplyStartPosition() {
        return core.getPositionChapIndex(startPosition) >= 0;
    }

    /** What reading needs once the book is open: the chapter preloader. */
    private void initReadState() {
        if (chapterPreloader == null) {
            chapterPreloader = new ChapterPreloader(bookProvider);
        }
    }

    /** The first chapter shown since the fragment opened the book: a chapter is loaded from now on. */
    private void onFirstChapterOpened(int chapIndex) {
        isChapterLoaded = true;
        currentChapterIndex = chapIndex;
    }

    private void refreshChapterState() {
        refreshChapterState(layoutCore.getChapIndexCur());
    }

    /** The chapter shown (0-based) and its name. */
    private void refreshChapterState(int chapIndex) {
        chapterIndex = chapIndex;
        currentChapterName = layoutCore.getChapterNameCur();
    }

    /** Retries of a chapter are counted per chapter (countChapterRetry). */
    private void onChapterIdChanged(int chapId) {
        String key = String.valueOf(chapId);
        if (!key.equals(chapterKey)) {
            chapterKey = key;
            retryCount = 0;
        }
    }

    private void initPageViews() {
        refreshBookView();
    }

    /** The book type for the business widget. */
    private int getReadWidgetType() {
        return bookProvider.getBookItem().mType;
    }

    /** A new book starts with no gallery open. */
    private void initGalleryState() {
        galleryManager.hide();
    }

    private void checkBookUpdate() {
        fetchUpdateNotify();
    }

    private void initReadViews() {
        initDictPlugin();
    }

    private void initAdViews() {
        loadBottomAd();
    }

    private void updateBookmarkState(boolean added, boolean refresh) {
        bookmarkAdded = added;
        if (refresh) {
            invalidateView();
        }
    }

    private void requestBookInfo(String bookKey) {
        loadLocalRecommend();
    }

    private void requestChapterComments(String bookKey) {
        fetchCircleUpdate();
    }

    /** The open is done: a progress dialog left from a retried open goes away. */
    private void onOpenFinished() {
        hideProgressDialog();
    }

    /** The book locks its screen direction, or free mode shows its ads in portrait. */
    private boolean isForcePortrait() {
        return bookProvider.isScreenDirectionLocked() || isFreeMode();
    }

    private void initReadTimer() {
        registerTimeReceiver();
    }

    private String getReportKey() {
        return "book_id";
    }

    private String getReportValue() {
        return getBookIdString();
    }

    /** The book is free: the server's book info says so, else the book itself (a local book). */
    private boolean isFree() {
        if (mPresenter != null && mPresenter.bookInfo != null) {
            return mPresenter.bookInfo.isFreeBook();
        }
        return bookProvider != null && bookProvider.isFreeBook();
    }

    /** Lite mode reads without ads. */
    private boolean isAdFreeMode() {
        return FreeControl.getInstance().isCurrentLiteMode();
    }

    /** Free mode reads free with ads. */
    private boolean isFreeMode() {
        return FreeControl.getInstance().isCurrentFreeMode();
    }

    /** The reading position is kept (as the book's read position) before the read menu jumps away. */
    private void savePositionMark(boolean refresh) {
        if (mPresenter != null && layoutCore != null) {
            mPresenter.saveReadPosition(layoutCore.getPosition());
        }
        if (refresh) {
            refreshPage();
        }
    }

    /** After a jump from the read menu its progress and reset button follow the new place. */
    public static void afterJump(BookBrowserFragment fragment) {
        if (fragment.readMenuBar != null) {
            updateReadMenu(fragment, fragment.readMenuBar);
        }
    }

    /** The reset button is offered once a jump left a way back; the progress shows the place. */
    public static void updateReadMenu(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        bar.setResetButtonStatus(fragment.bookProvider.getResetPosition() != null);
        bar.initWindowReadProgress(fragment.layoutCore, ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage,
                0, fragment.layoutCore.isTwoPage() ? 2 : 1);
    }

    /** The chapter the read menu moved to is laid out: the page and the menu follow it. */
    public static void navigateChapter(BookBrowserFragment fragment, boolean relayout, boolean animate) {
        fragment.layoutCore.onRefreshPage(relayout);
        afterJump(fragment);
    }

    /** Page division finished: the progress now counts the pages. */
    public static void handleDividePageEnd(BookBrowserFragment fragment) {
        afterJump(fragment);
    }

    public static AbsWindow setTtsWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.ttsWindow = window;
        return window;
    }

    /** The reader is on screen (resumed and not paused). */
    private boolean isPageVisible() {
        return isResumed() && !isPaused;
    }

    /** After listening or auto scroll the page is drawn again and the bars hide. */
    private void restoreReadState() {
        refreshPage();
        closeNavigationBarIfNeeded();
    }

    private void resetReadState() {
        cancelDelayedMessage();
    }

    /** A reply of the ad SDK (ads never fill here): recorded to LOG. */
    private void logEvent(Bundle bundle, Object[] params) {
        LOG.D("RDA", "ad reply " + bundle + " " + java.util.Arrays.toString(params));
    }

    /** Lays the book out again (after a layout setting changed). */
    private void refreshLayout() {
        layoutCore.onRefreshPage(true);
    }

    /** The buttons of the listen window (WindowReadTTS). */
    public class TtsTwsListener implements tws.TwsListener {
        private final Config_Read mConfig;
        private final WindowReadTTS mWindow;

        public TtsTwsListener(BookBrowserFragment fragment, Config_Read config, WindowReadTTS window) {
            mConfig = config;
            mWindow = window;
        }

        /** The machine voice is the TTS plugin: starting it installs or updates it when needed. */
        @Override
        public void onDownloadMachineVoice() {
            startTts();
        }

        @Override
        public void onMachineVoiceClick() {
            if (TtsModeHelper.isTwsMode()) {
                enterTtsMode(mWindow, mConfig);
            }
        }

        /** 0 machine reading, 1 human narration, 2 AI reading. */
        @Override
        public void onReadModeChange(int mode) {
            if (mode == 0) {
                enterTtsMode(mWindow, mConfig);
            } else if (mode == 1) {
                startListening(getBookIdString(), 1);
            } else {
                startTwsReading(getCurrentChapterId(), 1);
            }
        }

        @Override
        public void onExit() {
            if (TtsModeHelper.isTwsMode()) {
                twsManager.exit(null, true, TWSManager.ExitCode.NORMAL);
            } else {
                ttsController.stop(BID.TTSStopBy.notRecord, true);
            }
            mControl.dissmiss(WindowControl.ID_TWS_MENU);
        }

        /** The listen timer steps through off, 15, 30 and 60 minutes. */
        @Override
        public void onTimeoutClick() {
            long[] steps = {0L, 15 * 60000L, 30 * 60000L, 60 * 60000L};
            TtsModeHelper.refreshTimeout();
            int next = 1;
            for (int i = steps.length - 1; i > 0; i--) {
                if (TtsModeHelper.timeout > steps[i - 1]) {
                    next = (i + 1) % steps.length;
                    break;
                }
            }
            TtsModeHelper.setTimer(steps[next]);
            mWindow.setTimeout(TtsModeHelper.timeout, true);
        }

        @Override
        public void onMoreVoice() {
            WindowTTSVoice voiceWindow = new WindowTTSVoice(getActivity());
            voiceWindow.setCheckedTTS(mConfig.mTTSMode, mConfig.mTTSVoiceL, mConfig.mTTSVoiceO);
            voiceWindow.changeMode();
            voiceWindow.setTtsController(ttsController);
            mControl.show(900000012, voiceWindow);
        }

        @Override
        public void back() {
            mControl.dissmiss(WindowControl.ID_TWS_MENU);
        }

        /** The narrated edition of the book. */
        @Override
        public void onDownloadTingBook() {
            startListening(getBookIdString(), 1);
        }

        /** Buying goes through the order page (billing answers unpaid here). */
        @Override
        public void onBuyTingBook() {
            FreeControl.getInstance().jump2OrderFullScreen();
        }

        @Override
        public void onSpeedChange(int speed) {
            mConfig.mTTSSpeed = speed;
            if (TtsModeHelper.isTtsMode()) {
                ttsController.setSpeed(speed);
            }
        }

        @Override
        public void onPlayViewClick() {
            if (TtsModeHelper.isTwsMode()) {
                twsManager.switchPlay(!twsManager.isReading, 0);
            } else if (ttsController.isStatus(TTSStatus.Play)) {
                ttsController.pause();
            } else {
                ttsController.resume();
            }
        }
    }

    public static boolean isReadingPaused(BookBrowserFragment f) {
        return f.isReadingPaused;
    }

    /** listening starts at once: paused speech goes on, otherwise speech starts on this page */
    public static void startListenDirect(BookBrowserFragment f) {
        f.isReadingPaused = false;
        if (f.ttsController != null && f.ttsController.isInStatus(TTSStatus.Pause)) {
            f.ttsController.resume();
        } else {
            f.startTts();
        }
    }

    /** the listen window (machine, human or AI reading) */
    public static void showListenWindow(BookBrowserFragment f) {
        f.showTtsWindow(0);
    }

    /** showSysBar: the status bar is shown while reading; refresh: the page is drawn again */
    private void applyDisplayState(boolean showSysBar, boolean refresh) {
        ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar = showSysBar;
        updateSystemBar();
        if (refresh) {
            refreshDisplayState(this);
        }
    }

    /** the search is over: its highlights go and the page is drawn again */
    private void resetView() {
        if (layoutCore != null) {
            layoutCore.exitSearchHighlight();
            layoutCore.onRefreshPage(false);
        }
    }

    /** the day/night switch: night mode follows it */
    private void handleSwitch(boolean night) {
        if (night != nightChecked) {
            toggleNightMode();
        }
    }

    /** the read menu's bar gets its progress seek bar and its idea entrance */
    private void setupMenuBar(ReadMenu_Bar bar) {
        initReadProgressBar(bar);
        updateIdeaEntrance(bar);
    }

    private void initReadMenu(ReadMenu_Bar bar) {
        initReadProgressBar(bar);
    }

    /** the top info bar is drawn on paged (not scrolled) pages of an open book */
    private boolean canShowTopInfobar() {
        return layoutCore != null && layoutCore.isBookOpened()
                && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3;
    }

    /** the page key of the analytics events: the book id */
    private String getPageKey() {
        return bookId2 == null ? "" : bookId2;
    }

    private void refreshReadingState() {
        refreshReadState();
    }

    private void resetReadingState() {
        resetReadState(this);
    }

    /** opens the chapter (1-based, as fee and DRM replies give it); force: a chapter shown is opened again */
    private void applyChapterPosition(int bookId, int chapter, boolean force) {
        if (layoutCore == null) {
            return;
        }
        int index = Math.max(chapter - 1, 0);
        if (force || layoutCore.getChapIndexCur() != index) {
            layoutCore.onGotoChap(index);
        }
    }

    public static void applyPosition(BookBrowserFragment f, int bookId, int chapter, boolean force) {
        f.applyChapterPosition(bookId, chapter, force);
    }

    private void updateReadingView() {
        invalidateView();
    }

    /** new arguments for the reader (the book asked for again from outside) */
    private void applyBundle(Bundle bundle) {
        if (bundle != null && getArguments() != null) {
            getArguments().putAll(bundle);
        }
    }

    /** the fee page's "batch order": the book server's order page from the next chapter (or the given one) */
    private void batchOrderReset(int chapter) {
        if (bookProvider == null || bookProvider.getBookItem() == null || getActivity() == null) {
            return;
        }
        int from = chapter > 0 ? chapter : bookProvider.getChapterIndex() + 1;
        WebRouter.open(getActivity(), URL.appendURLParam(URL.URL_BASE + "/zyfee/batch?bid="
                + bookProvider.getBookItem().mBookID + "&cid=" + from), false);
    }

    /** ad pages can stand between the pages: paged, not scrolled, reading */
    private boolean isAdPageMode() {
        return ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3;
    }

    /** the page turn speech asks for at a page's edge */
    private void autoTurnPage(boolean forward) {
        if (forward) {
            turnToNextPage();
        } else if (layoutCore != null) {
            layoutCore.onPrevPage(100, 100);
        }
    }

    /** the read menu and the listen menu close */
    private void dismissReadMenus() {
        if (mControl != null) {
            mControl.dissmiss(WindowControl.ID_MENU);
            mControl.dissmiss(WindowControl.ID_TWS_MENU);
        }
    }

    /** the popups over the page close */
    private void dismissReadPopups() {
        dismissBookmarkPresenter();
        if (annotationPopup != null && annotationPopup.isShowing()) {
            annotationPopup.dismiss();
        }
        if (bookMarkHelper != null && bookMarkHelper.isShowing()) {
            bookMarkHelper.dismiss();
        }
    }

    private boolean isFreeBook() {
        return bookProvider != null && bookProvider.isFreeBook();
    }

    /** VIP books are marked so by the book server (absent here): none is */
    private boolean isVipBook() {
        return false;
    }

    /** a note was saved: a public one would go to the idea server too (none here) */
    private void setKeywords(String selectText, String note, boolean isOpen) {
        if (isOpen && !TextUtils.isEmpty(note)) {
            LOG.I("idea", "public idea on \"" + selectText + "\": " + note);
        }
    }

    /** a page event goes to the presenter (6 = page turned) */
    private void handlePageEvent(int event) {
        if (mPresenter != null) {
            mPresenter.notifyEvent(event, null);
        }
    }

    private void applyThemeEntry(ThemeEntry entry) {
        if (entry != null && configChanger != null) {
            configChanger.themeTo(entry.name);
        }
    }

    private void refreshReadView() {
        invalidateView();
    }

    /** a tap on the menu area of a chapter-end page: its items are fetched again, then the menu opens */
    private void onPatchPageClick() {
        layoutCore.reloadChapterPatchItem(false);
        showReadMenu();
    }

    /** the book is laid out again from the start */
    private void clearBookPagination() {
        if (layoutCore != null) {
            layoutCore.onRefreshPage(true);
        }
    }

    private void initListeners() {
        initTouchListener();
        initKeyListener();
    }

    /** highlights are drawn again (the page is drawn from the engine) */
    private void refreshHighlight(boolean redraw) {
        if (layoutCore != null) {
            layoutCore.onRefreshPage(false);
        }
        if (redraw && bookView != null) {
            bookView.postInvalidate();
        }
    }

    /** the chapter shown is the book's last */
    private boolean isLastChapter() {
        return bookProvider != null && bookProvider.getChapterCount() > 0
                && bookProvider.getChapterIndex() >= bookProvider.getChapterCount() - 1;
    }

    /** the book was read to its end: the end was reached, or the last page of the last chapter is shown */
    private boolean isReadOver() {
        return bookProvider != null && (bookProvider.isReadEnd()
                || (isLastChapter() && layoutCore != null && layoutCore.isChapTailPageCur()));
    }

    private void clearPopup() {
        releaseBookmarkPresenter();
    }

    private void applyTtsConfig(WindowReadTTS window, Config_Read config) {
        enterTtsMode(window, config);
    }

    private void hideReadMenu() {
        if (mControl != null && mControl.isShowing(WindowControl.ID_MENU)) {
            mControl.dissmiss(WindowControl.ID_MENU);
        }
    }

    /** ads may show in this book: a store book outside lite mode */
    private boolean isAdEligible() {
        return canShowAd && bookProvider != null && bookProvider.getBookItem() != null
                && bookProvider.getBookItem().mBookID != 0 && !FreeControl.getInstance().isCurrentLiteMode();
    }

    private void applyChapterSubPage(int page) {
        if (bookProvider != null) {
            bookProvider.jumpToPage(page);
        }
    }

    /** before a DRM purchase: the chapter pack of a special book is downloaded once it is bought */
    public static boolean setAdLoading(BookBrowserFragment f, boolean loading) {
        f.adLoading = loading;
        return loading;
    }

    /** before the fee page opens: the order is tried again when it returns */
    public static boolean setFeeRetryPending(BookBrowserFragment f, boolean pending) {
        f.feeRetryPending = pending;
        return pending;
    }

    /** the chapter's state (10 = offline, nothing downloaded; 2 = loading cancelled) */
    public static void updateChapterState(BookBrowserFragment f, int state) {
        f.pageState = state;
    }

    public static CacheManagerImpl peekCacheManager(BookBrowserFragment f) {
        return f.bottomBarHelper;
    }

    /** the note is an excerpt (no idea written on it) rather than an idea */
    public static boolean isExcerpt(BookBrowserFragment f) {
        return f.highLight == null || TextUtils.isEmpty(f.highLight.remark);
    }

    /** a chapter-end page was reached (index, type 1 = page turn, on its last page) */
    public static void reportChapterEnd(BookBrowserFragment f, int index, int type, boolean tailPage, Object extra) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", f.getBookIdString());
        map.put("cid", String.valueOf(index + 1));
        map.put("type", String.valueOf(type));
        map.put("tail", tailPage ? "1" : "0");
        BEvent.event("chapter_end", map);
    }

    /** Nothing reads the flag: the value is handed back. */
    public static boolean setWaitingSurface(BookBrowserFragment f, boolean waiting) {
        return waiting;
    }

    public static int getSurfaceWidth(BookBrowserFragment f) {
        return f.cachedSurfaceWidth;
    }

    public static int getSurfaceHeight(BookBrowserFragment f) {
        return f.cachedSurfaceHeight;
    }

    public static int setSurfaceWidth(BookBrowserFragment f, int width) {
        f.cachedSurfaceWidth = width;
        return width;
    }

    public static int setSurfaceHeight(BookBrowserFragment f, int height) {
        f.cachedSurfaceHeight = height;
        return height;
    }

    /** the page got a new size: what points at places on the old page (selection, popups) goes */
    public static void onSurfaceSizeChanged(BookBrowserFragment f) {
        f.dismissReadPopups();
        f.clearHighLight();
    }

    /** Nothing reads the flag: the value is handed back. */
    public static boolean setSurfaceChanged(BookBrowserFragment f, boolean changed) {
        return changed;
    }

    /** the position of the chapter ad manager, when there is one */
    public static String getAdPosId(BookBrowserFragment f) {
        return f.adPosManager != null ? "AD_POS_PAGE_PATCH" : null;
    }

    /** night mode is kept in nightChecked */
    public static boolean setNightChecked(BookBrowserFragment f, boolean night) {
        f.nightChecked = night;
        return night;
    }

    public static boolean isNightChecked(BookBrowserFragment f) {
        return f.nightChecked;
    }

    /** the page is drawn again with the current settings (after day/night or idea display changes) */
    public static void refreshDisplayState(BookBrowserFragment f) {
        if (f.layoutCore != null) {
            f.layoutCore.onRefreshPage(false);
        }
        if (f.bookView != null) {
            f.bookView.postInvalidate();
        }
    }

    /** speech is on: the ad holder of the listening screen is made for the page */
    private void prepareTtsAd() {
        initPageRecord();
    }

    /** The error-report list shown by showErrorReportDialog. */
    public ListDialogHelper mListDialogHelper;

    public static boolean setOpenCanceled(BookBrowserFragment fragment, boolean canceled) {
        fragment.mOpenCanceled = canceled;
        return canceled;
    }

    public static ChapterStateListener getChapterStateListener(BookBrowserFragment fragment) {
        return fragment.bookOpener;
    }

    /**
     * Tells the user why reading stops: 1 the book failed to open, 5 no book was given, 6 an
     * online chapter needs the network, 7 the DRM time could not be checked, 8 the chapter could
     * not be opened. 4 (a finished or already explained close) has no text of its own.
     */
    private void showTip(int code) {
        int text;
        switch (code) {
            case 1:
            case 5:
                text = R.string.tip_openbook_fail;
                break;
            case 6:
                text = R.string.refresh_tip_error;
                break;
            case 7:
                text = R.string.tip_openbook_fail_drm_no_timestamp;
                break;
            case 8:
                text = R.string.chapter_accept_fail;
                break;
            default:
                return;
        }
        APP.showToast(text);
    }

    /** The local recommendation (read from the cache off the main thread) goes to the chapter ends. */
    private void showLocalBookRecommend(final ChapterRec.LocalBookRecommendBean bean) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recommendHelper == null) {
                    recommendHelper = new CoverImageLoader();
                }
                recommendHelper.recommendBean = bean;
                if (layoutCore != null) {
                    layoutCore.reloadChapterPatchItem(false);
                }
            }
        });
    }

    /** The page effect changed: the read menu shows the progress again. */
    public static void refreshReadMenu(BookBrowserFragment fragment, boolean animate) {
        fragment.refreshReadMenu();
    }

    /** The read-type panel's screen item turns the screen between portrait and landscape. */
    public static void showScreenSetting(BookBrowserFragment fragment) {
        resetPaging(fragment);
    }

    public static void openMoreSetting(BookBrowserFragment fragment) {
        fragment.openReaderSetting();
    }

    /** Sends an error report of the book (type: the chosen list item) with the text concerned. */
    public static void applyMessage(BookBrowserFragment fragment, int type, String text) {
        fragment.sendFeedback(type, text);
    }

    /** The selection the report was about is cleared and the page drawn without it. */
    public static void resetHighlight(BookBrowserFragment fragment) {
        fragment.clearHighlightState(true);
    }

    private void applyReadState(int state) {
        readState = state;
    }

    /** Before auto scroll starts: the menu closes and speech stops. */
    private void prepareAutoScroll() {
        mControl.dissmiss(WindowControl.ID_MENU);
        if (ttsController != null && ttsController.isPlaying()) {
            ttsController.stop(BID.TTSStopBy.notRecord, true);
        }
    }

    /** A recommendation lookup (key prefix and value) to make. */
    private void handleStringResult(String prefix, String value) {
        requestLocalRecommend(prefix, value);
    }

    private void handleDrmResult(DrmResultInfo info) {
        handleDrmError(info);
    }

    /** A server message for the user: shown when it has text. */
    private void onCodeMessage(int code, String message) {
        LOG.D("BookBrowser", "message " + code + ": " + message);
        if (!TextUtils.isEmpty(message)) {
            APP.showToast(message);
        }
    }

    public static GuideUI setGuideUI(BookBrowserFragment fragment, GuideUI guide) {
        return setGuide(fragment, guide);
    }

    public static boolean setDrmTimeSynced(BookBrowserFragment fragment, boolean synced) {
        fragment.drmTimeSynced = synced;
        return synced;
    }

    /** The book-level read record: the reading page's ad holder (getPageHelper is the listening one). */
    public static AdViewHolder getBookHelper(BookBrowserFragment fragment) {
        return fragment.adHelper;
    }

    /** key=value for a query string; encode: the value is URL-encoded. */
    private String buildQuery(String key, String value, boolean encode) {
        String text = value == null ? "" : value;
        if (encode) {
            try {
                text = URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LOG.e(e);
            }
        }
        return key + "=" + text;
    }

    private boolean isInTtsMode() {
        return isTtsPlaying();
    }

    private boolean isInAutoScroll() {
        return layoutCore != null && layoutCore.mIsAutoScrolling;
    }

    /** The reader is closing or gone: late results are not shown any more. */
    public static boolean isFragmentDestroyed(BookBrowserFragment fragment) {
        return fragment.mIsClosed || fragment.getActivity() == null || fragment.isRemoving();
    }

    private void updateBottomAd() {
        loadBottomAd();
    }

    /** Back to the book's saved reading position. */
    private void restoreReadPosition() {
        if (bookProvider != null && layoutCore != null && bookProvider.getPosition() != null) {
            layoutCore.onGotoPosition(bookProvider.getPosition());
        }
    }

    /** A finished book has its whole catalog. */
    private void checkBookStatus() {
        if (bookProvider != null && layoutCore != null) {
            layoutCore.setCatalogStatus(bookProvider.isBookOver());
        }
    }

    private void refreshAdLayout() {
        refreshAd();
    }

    public static void updateMenuState(BookBrowserFragment fragment, boolean refresh) {
        if (refresh) {
            fragment.refreshReadMenu();
        }
    }

    /** Handles the DRM server's answer to a chapter-token request (the DRM stand-in always refuses). */
    public class ChapterTokenCallback implements TokenManager.TokenCallback {
        private final int mChapId;
        private final int mBookId;

        public ChapterTokenCallback(BookBrowserFragment fragment, int chapId, int bookId) {
            mChapId = chapId;
            mBookId = bookId;
        }

        @Override
        public void onTokenResult(TokenCodec request, boolean success, byte[] token) {
            hideProgressDialog();
            if (success) {
                // the token is there now: the chapter is laid out again with it
                layoutCore.onRefreshPage(true);
                return;
            }
            ReadErrorReporter.getInstance().log("chapFee,tokenRefused,bookId=" + mBookId + ",chapter=" + mChapId);
            showTip(8);
            Message errMsg = new Message();
            errMsg.what = 405;
            errMsg.arg1 = mChapId;
            getHandler().sendMessage(errMsg);
        }
    }

    /** The engine finished a layout off the main thread; the result is taken on the main thread. */
    public class LayoutChangeTask implements Runnable {
        private final int mChapterCount;
        private final int mPageCount;
        private final boolean mSuccess;

        public LayoutChangeTask(BookBrowserFragment fragment, int chapterCount, int pageCount, boolean success) {
            mChapterCount = chapterCount;
            mPageCount = pageCount;
            mSuccess = success;
        }

        @Override
        public void run() {
            if (layoutCore == null || getActivity() == null) {
                return;
            }
            if (mSuccess) {
                onLayoutFinished();
            } else {
                LOG.E("BookBrowser", "layout failed: " + mChapterCount + " chapters, " + mPageCount + " pages");
            }
        }
    }

    /** The idea list's adapter (the list may wrap it with its header and footer). */
    public class ReadListAdapter extends IdeaAdapter {
        public ReadListAdapter(ArrayList<Idea> ideas, boolean isMultiSelect, boolean isPrivateMode) {
            super(ideas, isMultiSelect, isPrivateMode);
        }
    }

    /** The like button of an idea row: likes or unlikes it and shows the change floating up. */
    public static class BindClickListener implements View.OnClickListener {
        private final IdeaAdapter mAdapter;
        private final ImageView mLikeButton;
        private final Idea mIdea;
        private final TextView mLikeCountText;
        private final TextView mCountAnimText;

        public BindClickListener(IdeaAdapter adapter, ImageView likeButton, Idea idea, TextView likeCountText,
                                 TextView countAnimText, int position) {
            mAdapter = adapter;
            mLikeButton = likeButton;
            mIdea = idea;
            mLikeCountText = likeCountText;
            mCountAnimText = countAnimText;
        }

        @Override
        public void onClick(View v) {
            mIdea.liked = !mIdea.liked;
            mIdea.likeNum = Math.max(0, mIdea.likeNum + (mIdea.liked ? 1 : -1));
            mLikeButton.setSelected(mIdea.liked);
            mLikeCountText.setText(String.valueOf(mIdea.likeNum));
            mCountAnimText.setText(mIdea.liked ? "+1" : "-1");
            mCountAnimText.setVisibility(View.VISIBLE);
            mCountAnimText.setAlpha(1f);
            mCountAnimText.setTranslationY(0f);
            mCountAnimText.animate().translationY(-mCountAnimText.getHeight()).alpha(0f).setDuration(600)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mCountAnimText.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /** the engine's tip (rect: where it points on the page) */
    private void showTip(String msg, Rect rect, Object extra) {
        if (!TextUtils.isEmpty(msg)) {
            APP.showToast(msg);
        }
    }

    /** lays the chapter out again: the given one, or (force) the one shown */
    private void reloadChapter(int chapIndex, boolean force) {
        if (force && layoutCore != null) {
            layoutCore.onRefreshPage(true);
        } else {
            reloadChapter(chapIndex);
        }
    }

    /** The epub font switch state that a fee message hands on to EpubFontManager. */
    public boolean fontSwitchState;

    /** The page-level read record: the ad page tracker that initPageRecord makes. */
    public static AdViewHolder getPageHelper(BookBrowserFragment fragment) {
        return fragment.adViewRight;
    }

    /** Pages may be turned: the book is open, turning is on and no window covers the page. */
    private boolean canTurnPage() {
        return isPageTurnEnabled && layoutCore != null && layoutCore.isBookOpened()
                && (mControl == null || !mControl.hasShowWindow());
    }

    public static boolean isLayoutReady(BookBrowserFragment fragment) {
        return fragment.isLayoutReady;
    }

    public static void setReadyFlag(BookBrowserFragment fragment, boolean ready) {
        fragment.isLayoutReady = ready;
    }

    /** After a tap: the read menu's chapter area follows the page; redraw: the page is drawn again. */
    public static void updateReadState(BookBrowserFragment fragment, boolean relayout, boolean redraw) {
        fragment.updateMenuState();
        if (redraw && fragment.layoutCore != null) {
            fragment.layoutCore.onRefreshPage(relayout);
        }
    }

    /** After the fee pages were reloaded: the same as updateReadState. */
    public static void updateBookState(BookBrowserFragment fragment, boolean relayout, boolean redraw) {
        updateReadState(fragment, relayout, redraw);
    }

    /** The ad position of the page record: the book. */
    private int getAdPosition() {
        return getBookId();
    }

    public static boolean isBrightnessChanged(BookBrowserFragment fragment) {
        return fragment.brightnessChanged;
    }

    public static void setBrightnessChanged(BookBrowserFragment fragment, boolean changed) {
        fragment.brightnessChanged = changed;
    }

    public static void setBrightnessWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.brightnessWindow = window;
    }

    public static void setFontWindow(BookBrowserFragment fragment, WindowBase window) {
        fragment.fontWindow = window;
    }

    public static void openTtsWindow(BookBrowserFragment fragment, int tg) {
        fragment.showTtsWindow(tg);
    }

    /** Whether the book is open, for a position that online listening jumps to. */
    public static boolean isBookReady(BookBrowserFragment fragment) {
        return fragment.bookOpened;
    }

    /** Online listening was reset: its voice choice (real person, AI) is gone. */
    public static void resetTwsState(BookBrowserFragment fragment) {
        fragment.isTtsActive = false;
        fragment.aiReading = false;
    }

    public static void openSettings(BookBrowserFragment fragment) {
        fragment.openReaderSetting();
    }

    public static void showUserStyleWindow(BookBrowserFragment fragment, ThemeEntry entry) {
        fragment.showCustomDistanceWindow(entry);
    }

    private void refreshLayout(boolean relayout) {
        if (layoutCore != null) {
            layoutCore.onRefreshPage(relayout);
        }
    }

    private void handlePending() {
        runPendingMenuRefresh();
    }

    /** The chapter (-9527: the current one) is asked for again. */
    private void refreshState(int chapter) {
        refreshChapter(getBookId(), chapter);
    }

    /** Offline: the update notice state comes from what was saved. */
    private void checkSerialNotify() {
        loadSerialNotifyState();
    }

    public static String getBookIdOf(BookBrowserFragment fragment) {
        return fragment.bookId2;
    }

    public static boolean isUpdateNotifyOn(BookBrowserFragment fragment) {
        return fragment.updateNotifyEnabled;
    }

    /** Analytics of the update notice switch (to the log). */
    public static void reportUpdateNotify(String bookId, String bookName, boolean on) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", bookId);
        map.put("name", bookName);
        map.put("tg", on ? "1" : "0");
        BEvent.event("update_notify", map);
    }

    /** A gesture ended: the remembered motion events are dropped. */
    private void resetTouchState() {
        lastMotionEvent = null;
    }

    /** Reading goes on after a pause or a new configuration: the page is laid out and drawn again. */
    private void resumeReading() {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            layoutCore.onRefreshPage(true);
        }
    }

    /** The first page of ideas is in: the list shows, from its top when asked. */
    public static void onIdeaListLoaded(BookBrowserFragment fragment, ListView listView, boolean scroll) {
        listView.setVisibility(View.VISIBLE);
        if (scroll) {
            listView.setSelection(0);
        }
    }

    /** The next idea page is asked for; loadIdeas itself moves ideaDialogState on to it. */
    public static void increaseIdeaPage(BookBrowserFragment fragment) {
        LOG.D("BookBrowser", "idea page " + fragment.ideaDialogState);
    }

    public static void loadIdeasFor(BookBrowserFragment fragment, boolean byHighLight, int keyId, int chapterIndex,
                                    int ideaType, String tag, IdeaLoadHandler handler) {
        fragment.loadIdeas(byHighLight, keyId, chapterIndex, ideaType, tag, handler);
    }

    public static void refreshPage(BookBrowserFragment fragment) {
        fragment.refreshPage();
    }

    /** The catalog was fed to the engine: the menu's chapter area follows. */
    private void onCatalogLoaded() {
        catalogReady = true;
        updateMenuState();
    }

    private boolean reloadCatalog() {
        return loadCatalog();
    }

    /** The book is opened again from its file. */
    private void reloadBook() {
        openBookPath(bookPath);
    }

    public static void openBook(BookBrowserFragment fragment) {
        fragment.reloadBook();
    }

    private void handleTwoPointSelect(TwoPointF points, boolean isDrag, boolean isInPage) {
        showHighlightMenu(points, isDrag, isInPage);
    }

    private void dismissSelection() {
        clearSelectionState();
    }

    /** The page lock changed: a locked page does not turn. */
    private void onLockStateChanged(boolean locked) {
        setPageFlipEnabled(!locked);
    }

    /** A link of the book: an external one opens in the browser, others in the reader's web window. */
    private void openLink(String url, boolean external, boolean inReader) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (external || !inReader) {
            APP.openURLByBrowser(url);
        } else {
            openWebWindow(url);
        }
    }

    private void resetReading() {
        resetReaderState();
    }

    private void closeAllWindows() {
        if (mControl != null) {
            mControl.clear();
        }
    }

    /** Auto scroll on (the menu closes, speech stops) or off. */
    private void switchAutoScroll(boolean on) {
        if (layoutCore == null) {
            return;
        }
        if (on) {
            prepareAutoScroll();
            layoutCore.onTryStartAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    /** A chapter is fetched ahead, in the background. */
    private void downloadChapter(int bookId, int chapId) {
        ChapterDownloadManager.getInstance().download(bookId, chapId, 1);
    }

    /** on != 0 keeps the screen on; 0 lets it go off after the usual time again. */
    private void keepScreenOn(int on) {
        if (on != 0) {
            keepScreenOn();
        } else if (activity != null) {
            activity.mForceScreenOn = false;
            activity.restScreenOn();
        }
    }

    private void refreshBookmarks() {
        if (highLighter != null && bookProvider != null) {
            highLighter.setBookMarks(bookProvider.getBookMarks());
        }
        refreshDisplayState(this);
    }

    /** The page is drawn: a loading dialog over it goes. */
    private void onPageLoaded() {
        hideProgressDialog();
    }

    /** The page was emptied: its highlights go with it. */
    private void onPageCleared() {
        if (layoutCore != null) {
            layoutCore.clearHighlightItems();
        }
    }

    /** To the previous (-1) or next (1) chapter, when there is one. */
    private void gotoSiblingChapter(int dir) {
        if (layoutCore == null) {
            return;
        }
        int target = layoutCore.getChapIndexCur() + dir;
        if (target >= 0 && (dir < 0 || layoutCore.hasNextChap())) {
            layoutCore.onGotoChap(target);
        }
    }

    /** The page could not turn: at the start of the book the user is told so. */
    private void onPageTurnBlocked(int direction) {
        if (isAtBookStart()) {
            showAlreadyFirstPage();
        }
    }

    /** The page turned; reachEnd != 0 when it reached the end. */
    private void onPageTurned(int reachEnd) {
        handleNavigationSuccess(reachEnd != 0);
    }

    private void onSelectText(int groupId, int keyType, int chapIndex, Rect rect) {
        drawHighLight(groupId, keyType, chapIndex, rect);
    }

    private void onMouseHover(JNIMessageStrs strs, Rect rect) {
        showMessageTip(strs, rect);
    }

    private void onPageInfo(JNIMessageStrs strs) {
        handleMessageStrs(strs);
    }

    private void onSelectTextTouch(JNIMessageStrs strs, Rect rect) {
        onMessageStrs(strs, rect);
    }

    private void onSelectTextClick(JNIMessageStrs strs, Rect rect) {
        showReadingPopup(strs, rect);
    }

    private void onSelectTextLongClick(JNIMessageStrs strs, int bitmapWidth, Rect rect, boolean interactiveArea) {
        showImagePopup(strs, bitmapWidth, rect, interactiveArea);
    }

    private void onImageInfo(JNIMessageStrs strs, Rect rect) {
        showInfoMessage(strs, rect);
    }

    private void onGraphKeywordClick(JNIMessageStrs strs, Rect rect) {
        showSelectionPopup(strs, rect);
    }

    private void onPageDivide(int percent) {
        notifyPageDivided(percent);
    }

    /** A part of the page was drawn again: the view shows it. */
    private void onPageClip(int left, int top, int x, int y) {
        if (bookView != null) {
            bookView.postInvalidate();
        }
    }

    private void refreshPageInfo() {
        updateInfobar();
    }

    /** Pagination of the book began (started) or went on. */
    private void onLayoutPagination(boolean started) {
        if (started) {
            onDividePageStart();
        }
    }

    /** A vertically laid out chapter was read to its end: the next chapter follows. */
    private void onVerticalChapterEnd() {
        gotoSiblingChapter(1);
    }

    /** Where reading is, for online listening to start from. */
    private String getReadPosition() {
        return getCurrentPosition();
    }

    private void onTtsChangeChapter(JNIMessageStrs strs, int arg1, int arg2) {
        dispatchSpeechMessage(strs, arg1, arg2);
    }

    /** The chapter's fee data was wrong: its fee page is made again. */
    private void onChapterFeeWrong() {
        reloadChapterFee(-1);
    }

    /** The chapter's DRM token expired: the chapter is asked for again, with a new token. */
    private void onDrmTokenExpire(int bookId, int chapter) {
        refreshChapter(bookId, chapter);
    }

    /** Which reading config ConfigMgr loads: the one of the ad-funded free mode or the usual one. */
    private boolean getConfigName() {
        return isFreeModeAndShowingAd();
    }

    public static String callBuildRenameLog(BookBrowserFragment fragment, String resPath, String resNextPath, boolean beforeRename) {
        return fragment.buildRenameLog(resPath, resNextPath, beforeRename);
    }

    private void initMenu() {
        if (readMenuBar != null) {
            setupMenuBar(readMenuBar);
        }
    }

    private void initRender(boolean redraw) {
        initHighLighter();
        if (redraw) {
            refreshDisplayState(this);
        }
    }

    private void initWidgets() {
        initAdViews();
    }

    /** The delayed refresh after a touch: the page is drawn again. */
    private void onSysPageChanged() {
        if (layoutCore != null) {
            layoutCore.onRefreshPage(false);
        }
    }

    private void syncPageDraw() {
        if (bookView != null) {
            bookView.postInvalidate();
        }
    }

    private void refreshFeeWindow() {
        reloadChapterFee(-1);
    }

    private void showReadBarGuide() {
        showGuide("guideReadBar");
    }

    /** A page was laid out without its images (they were not there): it is drawn as it is. */
    private void onLayoutWithoutImage(Message msg) {
        LOG.D("BookBrowser", "layout without image, chapter " + msg.arg1);
        refreshDisplayState(this);
    }

    /** The book is not on the shelf yet. */
    private boolean needAddToShelf() {
        BookItem book = bookProvider == null ? null : bookProvider.getBookItem();
        return book != null && !TextUtils.isEmpty(book.mFile) && DBAdapter.getInstance().queryBook(book.mFile) == null;
    }

    private void addToBookshelf() {
        BookItem book = bookProvider == null ? null : bookProvider.getBookItem();
        if (book != null) {
            DBAdapter.getInstance().insertBook(book);
            addedToShelf = true;
        }
    }

    /** The read menu's chapter area follows the page. */
    private void updateMenuState() {
        refreshReadMenu();
    }

    /** the read menu's play button was reported shown (once per reader) */
    public boolean playButtonExposed;

    /** the reading settings changed outside the reader (background, settings page): the pages follow them */
    private void resetBookLayout() {
        if (layoutCore == null) {
            return;
        }
        applyReadConfig();
        layoutCore.applyConfigChange();
    }

    /** the user signed in on the fee page: the book's details and the account's ad state are read again */
    private void onLoginReturn(int from) {
        if (mPresenter != null) {
            mPresenter.refreshData();
        }
        checkAdUser();
    }

    /** the fee of the chapter being read, from the orders the server sent; null without one */
    private FeePreInfo getFeeInfo() {
        if (bookProvider == null || bookProvider.getBookItem() == null) {
            return null;
        }
        ReadOrder order = BookPresenter.readOrders.get(String.valueOf(bookProvider.getBookItem().mBookID) + getCurrentChapterId());
        return order == null ? null : order.mFeePreInfo;
    }

    /** the gift page sent a gift: the reader says who sent what */
    private void showGift(GiftEvent.GiftInfo gift) {
        String sender = TextUtils.isEmpty(gift.userNick) ? gift.userName : gift.userNick;
        APP.showToast(getString(R.string.gift_sent, sender == null ? "" : sender, gift.giftName));
    }

    /** the settings page changed settings: the pages, the screen and its orientation follow them */
    private void onSettingsChanged() {
        resetBookLayout();
        applyScreenSettings();
        applyOrientation();
    }

    /** the screen turned: the pages are laid out again (the padding follows the orientation) */
    private void refreshOrientation() {
        if (layoutCore != null) {
            applyReadConfig();
        }
    }

    /** a book with nothing to pay for (not sold in the store) has no fee wall and no chapter ads */
    private boolean isFeeBlocked() {
        return bookProvider == null || bookProvider.isFreeBook();
    }

    /** the chapter-end ad slot is laid out only with an ad place to fill it */
    private boolean canShowPageEndAd() {
        return canShowAd && adPosManager != null && !isFeeBlocked();
    }

    private void recordPatchAdPage(int chapterIndex, int pageInChapter) {
        LOG.D("ReaderAd", "patch ads asked for chapter " + chapterIndex + " page " + pageInChapter);
    }

    public static boolean accessCheckChapter(BookBrowserFragment fragment, int chapter) {
        return fragment.checkChapter(chapter);
    }

    /** the chapter is free to read (no fee chapter of a sold book) */
    private boolean checkChapter(int chapter) {
        return !(bookProvider instanceof LocalBookController) || bookProvider.isPlugin()
                || !((LocalBookController) bookProvider).isFeeChapter(chapter);
    }

    /** what the patch-ad place is told of the page being laid out */
    private Bundle buildPatchAdParams(int chapter, int chapterIndex, int pageInChapter, int pageCount,
                                      boolean isFirstPage, boolean isLastPage) {
        Bundle bundle = new Bundle();
        bundle.putString("book_id", getBookIdString());
        bundle.putInt("chapter", chapter);
        bundle.putInt("chap_index", chapterIndex);
        bundle.putInt("page", pageInChapter);
        bundle.putInt("page_count", pageCount);
        bundle.putBoolean("first_page", isFirstPage);
        bundle.putBoolean("last_page", isLastPage);
        bundle.putBoolean("chapter_free", checkChapter(chapter));
        bundle.putString("ad_pos", getAdPosTag());
        return bundle;
    }

    /** the ad place of ads between pages */
    private String getAdPosTag() {
        return adInsertPageKey;
    }

    /** the view that guides over the reader hang on */
    public static View getMenuContainer(BookBrowserFragment fragment) {
        return fragment.rootLayout;
    }

    /** the chapter shown in the title (info bar) follows the page */
    private void refreshPageTitle() {
        updateInfobar();
    }

    /** the book is on the shelf already, so the menu offers no "add to shelf" */
    public static boolean isAddedToShelf(BookBrowserFragment fragment) {
        return fragment.addedToShelf;
    }

    public static boolean isTtsStarted(BookBrowserFragment fragment) {
        return fragment.isTtsStarted;
    }

    public static void setTtsStarted(BookBrowserFragment fragment, boolean started) {
        fragment.isTtsStarted = started;
    }

    /** The idea editor is handed its arguments itself. */
    public static void setDialogArguments(BookBrowserFragment fragment, Bundle args) {
    }

    /** keeps the idea written on the page (content) about the page's text (market), public or not */
    public static void storeIdea(BookBrowserFragment fragment, String content, String market, boolean isPublic) {
        fragment.saveIdea(content, market, isPublic);
    }

    /** a public idea goes to the idea server, which is not here; it stays kept on the device */
    public static void publishIdea(BookBrowserFragment fragment, String content, String market, boolean isPublic) {
        if (isPublic) {
            LOG.I("Idea", "no idea server to publish the idea of book " + fragment.getBookIdString());
        }
    }

    public static void openBookSearch(BookBrowserFragment fragment) {
        fragment.showReadSearch();
    }

    public static boolean isNotifyOpen(BookBrowserFragment fragment) {
        return fragment.updateNotifyEnabled;
    }

    /** the menu's "add to shelf": the book goes on the shelf */
    public static void setAddedToShelf(BookBrowserFragment fragment, boolean onShelf) {
        if (onShelf && fragment.needAddToShelf()) {
            fragment.addToBookshelf();
        }
        fragment.addedToShelf = onShelf;
    }

    /** the books recommended at the chapter ends */
    public static CoverImageLoader getBookRecommendHolder(BookBrowserFragment fragment) {
        return fragment.recommendHelper;
    }

    /** the menu's AI listening: the listen window, where the AI voice is chosen */
    private void onAIListenClick() {
        mControl.dissmiss(WindowControl.ID_MENU);
        showListenWindow(this);
    }

    public static void openAIReadPanel(BookBrowserFragment fragment) {
        fragment.onAIListenClick();
    }

    /** other sources of the book: a page of the book store plugin */
    public static void showChangeSource(BookBrowserFragment fragment) {
        ActivityRouter.openPluginPage(fragment.getActivity(), "plugin://pluginwebdiff_bookstore/ChangeSourceFragment?bid="
                + getEventBookId(fragment), null, -1, true);
    }

    /** the book's audiobook: its album page of the book store plugin */
    public static void openAudioBook(BookBrowserFragment fragment) {
        ActivityRouter.openPluginPage(fragment.getActivity(), "plugin://pluginwebdiff_bookstore/ClubDetailFragment?bid="
                + getEventBookId(fragment) + "&reqType=26", null, -1, true);
    }

    public static void openBookCircle(BookBrowserFragment fragment) {
        fragment.openBookBbs();
    }

    /** reading aloud was allowed: it starts */
    public static void onRefreshRequested(BookBrowserFragment fragment) {
        callStartTts(fragment);
    }

    public static void showReadProgressPanel(BookBrowserFragment fragment) {
        fragment.showReadProgress();
    }

    /** the menu's brightness item */
    public static void showBrightnessPanel(BookBrowserFragment fragment) {
        showBrightness(fragment);
    }

    public static void showTtsPanel(BookBrowserFragment fragment) {
        fragment.showTtsPopup();
    }

    /** the menu's contents item: the catalog (showPrevious: the tab shown last) */
    public static void showCatalog(BookBrowserFragment fragment, boolean showPrevious) {
        fragment.showCatalogWindow(showPrevious);
    }

    /** the menu's settings item: the text settings (size, theme, spacing; more settings from there) */
    public static void showSettingPanel(BookBrowserFragment fragment) {
        fragment.showFontWindow();
    }

    public static void showThemePanel(BookBrowserFragment fragment) {
        fragment.showBackgroundTheme();
    }

    private int getBookMarkCount() {
        ArrayList<BookMark> marks = bookProvider == null ? null : bookProvider.getBookMarks();
        return marks == null ? 0 : marks.size();
    }

    public static boolean isPlayButtonExposed(BookBrowserFragment fragment) {
        return fragment.playButtonExposed;
    }

    public static void setPlayButtonExposed(BookBrowserFragment fragment, boolean shown) {
        fragment.playButtonExposed = shown;
    }

    /** the book id that events carry */
    private String getBookIdForEvent() {
        return TextUtils.isEmpty(bookId2) ? getBookIdString() : bookId2;
    }

    /** a dialog may open over the reader: it is in front and no window covers it */
    public static boolean canShowDialog(BookBrowserFragment fragment) {
        return fragment.getActivity() != null && !fragment.getActivity().isFinishing()
                && (fragment.mControl == null || !fragment.mControl.hasShowWindow());
    }

    /** a book of the device, not of the store */
    private boolean isLocalBook() {
        return bookProvider != null && bookProvider.isLocal();
    }

    public static void runAfterLayout(BookBrowserFragment fragment, Runnable runnable) {
        callPostDelayedRefresh(fragment, runnable);
    }

    public static boolean isAdShownState(BookBrowserFragment fragment) {
        return accessIsAdShown2(fragment);
    }

    /** an idea of the idea list was edited: the ideas count as changed and the info bar shows their number again */
    public static void onIdeaNoteChanged(BookBrowserFragment fragment, String remark, String summary, boolean isPublic) {
        markIdeaChanged(fragment, true);
        if (fragment.layoutCore != null) {
            fragment.layoutCore.onRefreshInfobar();
        }
    }

    public static void setReadMenu(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        setReadMenuBar(fragment, bar);
    }

    public static void applyMenuPadding(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.adjustMenuBarPadding(bar);
    }
}
