package com.torbedor.iReader.read.ui;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import access.ReadPermissionChecker;
import ad.AdDataManager;
import app.reader.chapter.BookContext;
import bookinfo.BookInfoManager;
import cache.ReaderCacheManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import db.ReadHistoryManager;
import delegate.ReaderDelegate;
import download.QrDownloadManager;
import gift.GiftEvent;
import idea.DictDialog;
import idea.IdeaNoteManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import keyword.ChapterKeywordManager;
import org.json.JSONObject;

import permission.BookPermission;
import presenter.BookPresenter;
import reader.BookmarkPresenter;
import reader.CatalogLoader;
import reader.ChapterStateListener;
import reader.PageStateHolder;
import reader.ReaderEventListener;
import readstate.ReadBookInfo;
import readstate.ReadStateManager;
import recommend.LocalBookRecommendHelper;
import report.EventReporter;
import shelf.ShelfStatManager;
import tts.TtsController;
import util.StringUtils;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

	public LayoutCore layoutCore;
	public ReadDuration readDuration;
	public boolean isFlipping;
	public ReadDuration chapterDuration;
	public HighLighter highLighter;
	public Searcher searcher;
	public AdProxy adProxy;
	public TtsController ttsController;
	public IAdView adView;
	public TWSManager twsManager;
	public boolean canShowAd;
	public CatalogLoader catalogLoader;
	public int curPageIndex;
	public ChapterStateListener bookOpener;
	public String bookPath;
	public InsertPageAdContainerFrameLayout insertPageAdContainer;
	public boolean hasNewChapter;
	public AdFrameLayout adFrameLayout;
	public CountDownTimer countDownTimer;
	public LinearLayout mainContainer;
	public View.OnKeyListener keyListener;
	public JNIDividePageCallback dividePageCallback;
	public LocalBookRecommendHelper recommendHelper;
	public JNINavigationCallback navigationCallback;
	public IdeaNoteManager ideaManager;
	public BroadcastReceiver broadcastReceiver;
	public DictDialog dictDialog;
	public BookView bookView;
	public KnowledgeFloatView knowledgeFloatView;
	public BookmarkPresenter bookmarkPresenter;
	public ConfigChangeListener configListener;
	public PageStateHolder annotationPopup;
	public int lastOffset;
	public FrameLayout rootLayout;
	public ReaderDelegate bottomBar;
	public int chapterIndex;
	public boolean isFirstLoad;
	public boolean fromShelf;
	public Paint paint;
	public boolean isAdShown;
	public int scrollState;
	public String groupName;
	public float lastTouchX;
	public boolean adRequested;
	public boolean isAdShowing;
	public boolean hasComments;
	public long highLightId;
	public LayoutInflater layoutInflater;
	public int touchSlop;
	public boolean audioChecked;
	public boolean bookmarkAdded;
	public int lastPageIndex;
	public String adId;
	public WindowCustomBackgroundTheme backgroundThemeWindow;
	public Activity_BookBrowser_TXT activity;
	public String title;
	public View contentView;
	public String bookId2;
	public boolean isChapterLoaded;
	public BookContext bookProvider;
	public IReadWidget readWidget;
	public GuideUI guideUI;
	public boolean isLayoutReady;
	public AdDataManager adDataManager;
	public String adReadStartKey = "ad_read_start";
	public String adInsertPageKey = "ad_insert_page_new";
	public int currentChapterIndex = -1;
	public int lastChapterIndex = -1;
	public Time time = new Time();
	public boolean autoScroll = false;
	public MotionEvent downEvent = null;
	public boolean isFirstShow = true;
	public ReadBookInfo chapterStatsHolder = new ReadBookInfo();
	public boolean isPageTurnEnabled = true;
	public String bookType = "";
	public boolean feeRetryPending = false;
	public int feeChapterIndex = -1;
	public int[] margins = {0, 0, 0, 0};
	public int bottomMarginPx = Util.dipToPixel2(6);
	public boolean chapterEnd = false;
	public boolean pageTurnedForward = false;

	/**
	 * Reapplies the layout config when the ideas of the current chapter change.
	 */
	public static class ConfigChangeListener implements IdeaNoteManager.ChangeListener {
		/**
		 * The listener holds the fragment only weakly, so registering it does not keep a closed
		 * reader alive; every use must re-check get() for null.
		 */
		public WeakReference<BookBrowserFragment> fragmentRef;

		public ConfigChangeListener(BookBrowserFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onChanged(boolean changed, ArrayList<Integer> list) {
			// Layout is reapplied only when the changed chapter list contains the chapter now
			// shown; changes in other chapters are ignored.
			WeakReference<BookBrowserFragment> ref = fragmentRef;
			if (ref != null && ref.get() != null && fragmentRef.get().layoutCore != null
					&& list.contains(BookBrowserFragment.getChapterIndex(fragmentRef.get()))) {
				fragmentRef.get().layoutCore.applyConfigChange();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Never reassigned, so the buy result passed below is true only for RESULT_OK (-1) and
		// false for every other result code.
		boolean arg = false;
		switch (requestCode) {
			case 9:
				resetBookLayout();
				setupTouchListeners();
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
				if (resultCode == 0) {
					if (twsManager != null) {
						twsManager.onBuyCanceled(getCurrentChapterId());
					}
					layoutCore.onStopAutoScroll();
					if (isFlipping && isPageTurnEnabled) {
						getHandler().sendEmptyMessage(627);
						isFlipping = false;
					}
					ttsController.stop(BID.TTSStopBy.fee, true);

					if (mControl.isShowing(900000004)) {
						mControl.dissmiss(900000004);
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
				} else if (resultCode == -1) {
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
						QrDownloadManager.getInstance().refresh(getCurrentBookKey(), getFeeInfo());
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
				if (-1 == resultCode) {
					checkAdUser();
				}
				// On success the retry flag stays set, since only handler message 413 is sent
				// here. On any other result the state is cleared and the reader may close. Both
				// paths return, so the tws buy result and the common tail are skipped.
				if (feeRetryPending) {
					if (-1 == resultCode) {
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
					twsManager.onChapterBuyResult(-1 == resultCode ? true : arg);
				}
				break;
			case 8457:
				// Missing JSON fields fall back to 0 or "" through optInt/optString. A malformed
				// extra is swallowed, and then no gift is shown.
				if (-1 == resultCode && data != null && data.getStringExtra("gift") != null) {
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
				if (resultCode == -1) {
					Dialog dialog = dictDialog;
					if (dialog != null && dialog.isShowing()) {
						DictDialog shownDialog = dictDialog;
						if (shownDialog.pendingRefresh) {
							shownDialog.refresh();
						}
					}
					checkAdUser();
				}
				break;
			case 36866:
				if (-1 == resultCode) {
					onSettingsChanged();
				}
				break;
			// The early returns in this case leave the whole method, so updateSystemBar and
			// reloadChapterFee do not run for them.
			case 37683: {
				// Sync the shelf state of the recommended book that was opened from the chapter end
				LocalBookRecommendHelper helper = recommendHelper;
				if (helper == null) {
					return;
				}
				ChapterRec.LocalBookRecommendBean recommendBean = helper.recommendBean;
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
						if (resultCode == 0) {
							twsManager.onPayCanceled(feeKey);
						} else if (resultCode == -1) {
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
				BookBrowserFragment.resetReadView(BookBrowserFragment.this);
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
			mPresenter.exitEditMode = BookInfoManager.getInstance().getBookInfo(Integer.valueOf(bookId2));
		}
		activity.setRequestedOrientation(0);

		contentView = View.inflate(getActivity(), com.syhzx.wyxiaoshuo.R.layout.browser_txt, null);
		mainContainer = (LinearLayout) contentView.findViewById(com.syhzx.wyxiaoshuo.R.id.ll_main_container);
		rootLayout = (FrameLayout) contentView.findViewById(com.syhzx.wyxiaoshuo.R.id.brower_txt_id);

		insertPageAdContainer = (InsertPageAdContainerFrameLayout) contentView.findViewById(com.syhzx.wyxiaoshuo.R.id.book_container);
		adFrameLayout = (AdFrameLayout) contentView.findViewById(com.syhzx.wyxiaoshuo.R.id.ad_container);
		knowledgeFloatView = (KnowledgeFloatView) contentView.findViewById(com.syhzx.wyxiaoshuo.R.id.float_knowledge);
		knowledgeFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignores repeated taps that come in quick succession.
				if (Util.inQuickClick()) {
					return;
				}
				BookBrowserFragment fragment = BookBrowserFragment.this;
				BookBrowserFragment.showNotice(fragment, true,
						BookBrowserFragment.getBookPath(fragment), "", "");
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
		if (isBookInvalid()) {
			finish();
			return null;
		}

		if (bookProvider == null) {
			APP.showToast(com.syhzx.wyxiaoshuo.R.string.tip_openbook_fail);
			showTip(4);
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

		twsManager = new TWSManager(getCurrentBookKey(), mPresenter);
		twsManager.init(getArguments());
		setupTwsListener();
		ReadHistoryManager.getInstance().recordOpen(bookProvider.getBook().mID);
		int sdkInt = Build.VERSION.SDK_INT;
		// Hides the navigation bar (SYSTEM_UI_FLAG_HIDE_NAVIGATION) for one device brand on API
		// levels 14 to 22.
		if (sdkInt < Build.VERSION_CODES.M && sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !TextUtils.isEmpty(Build.BRAND) && "Meizu".equalsIgnoreCase(Build.BRAND)) {
			rootLayout.setSystemUiVisibility(0x00000002);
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
}
