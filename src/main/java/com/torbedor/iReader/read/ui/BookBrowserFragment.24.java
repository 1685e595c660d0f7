package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.voice.entity.Relation;

import audio.AudioInfo;
import auth.FeatureAuthorizer;
import app.reader.chapter.BookContext;
import bookdownload.BookDownloadManager;
import bookdownload.FullTextSearch;
import chapterdownload.ChapterDownloadManager;
import db.ReadSessionStore;
import delegate.ReaderDelegate;
import downloadkey.DownloadKeys;
import event.ReaderEventListener;
import idea.Idea;
import popwindow.CloseIconListener;
import popwindow.PopWindowManager;
import presenter.BookPresenter;
import relation.RelationManager;
import tracking.BookTracker;
import tts.TtsController;

import java.util.ArrayList;

/**
 * Reading screen fragment. It receives layout-core, token and chapter-keyword callbacks and EPUB
 * font switch notices, and routes touch and key input to the reader windows.
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver,
		JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {
	public LayoutCore layoutCore;
	public ConfigChanger configChanger;
	public TtsController ttsController;
	public boolean isOrientationLocked;
	public TWSManager twsManager;
	public CommonWindow commonWindow;
	public WindowWebView webWindow;
	public ReadMenu_Bar readMenuBar;
	public View.OnKeyListener keyListener;
	public boolean adReady;
	public JNINavigationCallback navigationCallback;
	public VIPBookToastView vipToastView;
	public BookView bookView;
	public Relation relation;
	public KnowledgeFloatView knowledgeFloatView;
	public boolean isTtsActive;
	public boolean aiReading;
	public int lastChapterIndex4Value;
	public ReaderDelegate readerDelegate;
	public long bookOpenTime;
	public boolean bookOpened;
	public boolean isFirstLoad;
	public boolean isPaused;
	public boolean isAdShown;
	public int chapterIndexCache;
	public boolean guideShown;
	public boolean adLoading;
	public float density;
	public BookHighLight bookHighLight;
	public float pageScale;
	public int touchSlop;
	public boolean fontChanged;
	public boolean gestureEnabled;
	public boolean brightnessChanged;
	public DelayedPageRefreshTask pageRefreshTask;
	public boolean adRequested;
	public Activity_BookBrowser_TXT activity;
	public View contentView;
	public boolean bookLoaded;
	public BookContext bookProvider;
	public boolean autoScrolling;
	public boolean drawing2;
	public GuideUI guideUI;
	public String adReadStartKey = "ad_read_start";
	public String adInsertPageKey = "ad_insert_page_new";
	public int pendingIndex = -1;
	public boolean ideaListOpened = false;
	public int[] margins = {0, 0, 0, 0};
	public boolean isDocumentReady = false;
	public RelationManager.OnRelationListener relationListener = new RelationManager.OnRelationListener() {
		@Override
		public void onRelation(Relation relation) {
			BookBrowserFragment.setRelation(BookBrowserFragment.this, relation);
			BookBrowserFragment.this.hasRelation = true;
		}
	};

	public interface ListLoadCallback {
		void onLoadStart();

		void onFirstPageLoaded(ListView listView, ArrayList<Idea> ideas);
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
		ArrayList<View> topWQyViews = new ArrayList<>();
		if (readMenuBar != null && readMenuBar.getTopView() != null) {
			topWQyViews.add(readMenuBar.getTopView());
		}
		return topWQyViews;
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
		return mPresenter != null && ((BookPresenter) mPresenter).bookInfo != null && (((BookPresenter) mPresenter).bookInfo.isFreeBook() || ((BookPresenter) mPresenter).bookInfo.isTimeFree());
	}

	public boolean isFreeAdVisible() {
		return ((BookPresenter) mPresenter).bookInfo != null
				&& isFreeOrTimeFreeBook()
				&& !FreeControl.getInstance().isFreeAd()
				&& !((BookPresenter) mPresenter).bookInfo.isAsset();
	}

	public boolean isMenuShowing() {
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
						if (mControl.isShowing(900000004)) {
							mControl.dissmiss(900000004);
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
		lastChapterIndex4Value = ttsInfo.voiceIndex;
		if (twsManager != null) {
			twsManager.setVoiceIndex(lastChapterIndex4Value);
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
		// 900000004 is the TTS window
		if (mControl != null && mControl.isShowing(900000004) && (isTtsActive || aiReading)) {
			AbsWindow ttsWindow = mControl.getWindow(900000004);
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
		return mControl != null && mControl.isShowing(900000004);
	}

	public boolean isTtsBusy() {
		return ttsController != null && ttsController.isBusy();
	}

	public void openWebWindow(String url) {
		// The window is added hidden and registered under key 4. The close button closes it by
		// that same key.
		commonWindow = new CommonWindow(getActivity());
		commonWindow.setSize(3);
		commonWindow.setAnimationListener(animationListener);
		commonWindow.setIClickCloseIconListener(new CloseIconListener() {
			@Override
			public void onCloseClick() {
				PopWindowManager.getInstance().close(4, BookBrowserFragment.getCommonWindow(BookBrowserFragment.this));
			}
		});
		webWindow = commonWindow.getWebView();
		webWindow.setmIWbViewProgListener(webProgressListener);
		webWindow.loadUrl(url);
		PopWindowManager.getInstance().setListener(fontListener);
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
		if (event.getAction() == KeyEvent.ACTION_DOWN && mControl.isShowing(900000000)) {
			// In immersive mode, back closes window 900000000 and finishes after 100 ms rather
			// than right away.
			if (isImmersiveMode() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				mControl.dissmiss(900000000);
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
			fontChanged = false;
			brightnessChanged = false;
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
				fontChanged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			gestureEnabled = false;
			resetTouchState();
			cancelLongPressTask();
			float x = event.getX();
			// One third of the display width. At 1080 px this is 360, so the middle band runs from
			// 360 to 720 px.
			float scaleFactor = PluginRely.getDisplayWidth() * 1.0f / 3.0f;
			// taps outside the middle third, or moved touches
			if (!brightnessChanged && (x < scaleFactor || x > scaleFactor * 2 || fontChanged)) {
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
				drawing2 = bookProvider.isVerticalLayout();
			} else {
				drawing2 = cfg.mIsVLayout;
			}
			// Vertical layout is forced off while free mode shows ads.
			layoutCore.setConfigIsVerticalLayout(
					!isFreeModeAndShowingAd() && drawing2 ? true : false);
			// Rebuilt so it wraps the layout core after the config reload.
			configChanger = new ConfigChanger(layoutCore);
			// isDocumentReady makes the portrait lock and view request run once per fragment, 200
			// ms after this call.
			if (isFreeModeAndShowingAd() && !isDocumentReady && bookOpened) {
				isDocumentReady = true;
				contentView.postDelayed(new Runnable() {
					public void run() {
						BookBrowserFragment.getTextActivity(BookBrowserFragment.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						BookBrowserFragment.getTextActivity(BookBrowserFragment.this).getAlertDialogController().requestView();
					}
				}, 200);
			}
			setupTouchListeners();
			resumeReading();
		}
	}

	public void setNeedsRefresh(boolean status) {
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
			if (maybeShowCacheDialog()) {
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
						if (shouldShowQuitBanner() && System.currentTimeMillis() - bookOpenTime < 90000) {
							if (PluginRely.isDebug()) {
								LOG.E("退出阅读banner", "满足策略要求" + shouldShowQuitBanner());
								LOG.E("退出阅读banner", "当前开书时间" + (System.currentTimeMillis() - bookOpenTime));
							}
							showExitDialog(true, true);
						} else if (canShowPromo() && System.currentTimeMillis() - bookOpenTime < 90000) {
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
				if (shouldShowQuitBanner()) {
					LOG.E("退出阅读banner", "书架有这本书直接弹");
					showExitDialog(false, true);
				} else if (canShowPromo()) {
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
		handler.setLoadCallback(new ListLoadCallback() {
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
}
