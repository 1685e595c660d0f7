package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import browser.BookPresenter;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;

import app.reader.chapter.BookContext;
import bookcontext.EpubBookContext;

import bookinfo.ReadBookInfo;

import chapterload.LoadCallbackParams;

import chapterlog.ChapterLog;

import dialogtext.DialogText;

import download.QrDownloadManager;

import downloadcallback.ChapterTask;
import downloadcallback.PageDecorator;

import ideaitem.IdeaItem;

import ideanote.DictDialog;
import ideanote.IdeaNoteManager;

import listen.ListenManager;

import pagestate.ReadPageState;

import prefs.CachePrefs;

import readad.AdViewHolder;

import readerevent.CatalogLoader;
import readerevent.ReaderEventListener;

import recommend.CoverImageLoader;

import tts.TtsController;

import worker.BackgroundExecutor;

import java.util.ArrayList;

/**
 * Reading screen for one open book. It receives layout-engine events and token loading from the
 * JNI side, catalog events and EPUB font switches. Most state is held in public fields so helper
 * classes can reach it directly.
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter>
	implements GlobalObserver.EpubFontSwitchObserver,
	JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

	public LayoutCore layoutCore;
	public GalleryManager galleryManager;
	public ReadDuration chapterDuration;
	public int pendingReadType;
	public AdViewHolder adHelper;
	public TtsController ttsController;
	public IAdView adView;
	public TWSManager twsManager;
	public boolean isBookOpened;
	public CatalogLoader pageListener;
	public CoverImageLoader recommendHelper;
	public JNINavigationCallback navigationCallback;
	public IdeaNoteManager ideaManager;
	public DictDialog bookTheme;
	public BookView bookView;
	public boolean isVoiceReading;
	public boolean isTtsActive;
	public int chapterIndexCache;
	public boolean isViewVisible;
	public boolean isViewPaused;
	public boolean isViewStopped;
	public float touchRatio;
	public boolean isMenuOpened;
	public BookHighLight currentHighlight;
	public float touchStartRatio;
	public int lastPageIndex;
	public boolean isIdeaMode;
	public boolean isMenuBarCreated;
	public WindowBase menuWindow;
	public int turnPageMode;
	public WindowCustomBackgroundTheme customThemeWindow;
	public Activity_BookBrowser_TXT browserActivity;
	public Dialog readTypeDialog;
	public String bookTitle;
	public String bookKey;
	public boolean isLayoutReady;
	public BookContext bookContext;
	public boolean isBookFinished;
	public GuideUI guideUI;
	public boolean showAiRead;
	public String chapterTrace;
	public ReadPageState pageState;
	public String adInsertPageKey = "ad_insert_page_new";
	public int currentChapterIndex = -1;
	public Time readTime = new Time();
	public MotionEvent downEvent = null;
	public MotionEvent downEvent2 = null;
	public MotionEvent lastMotionEvent = null;
	public ReadBookInfo readBookInfo = new ReadBookInfo();
	public boolean adInserted = false;
	public boolean isHighlightChanged = false;
	public boolean isNoteChanged = false;
	public int pendingChapterIndex = -1;
	public boolean isChapterSwitched = false;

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
			int curChapId = bookContext.getChapterId(layoutCore.getChapIndexCur());
			adHelper = new AdViewHolder(1, this.getBookId(), curChapId
					, 0, layoutCore.getPageMinPercentInChapter(), layoutCore.getPageMaxPercentInChapter());
		}
	}

	/**
	 * Opens the idea editor, either for a highlighted paragraph (isHighLight) or for the whole
	 * page. For paragraphs, brief ends up as the paragraph group id, or -1 when there is none.
	 */
	private void showNoteDialog(ArrayList<IdeaItem> annotations, final boolean isHighLight, String quoteText, int brief, int highlightType) {
		String highlightContent;
		String gist;
		boolean isSavedContent;
		boolean isPrivacy;
		if (isHighLight) {
			// Type 1 passes a highlight key id. It is mapped to that highlight's group id, or else
			// to the first annotation's group id, or to -1. Type -3 keeps brief as given, and
			// every other type resets it to -1. Casting the double group id to int drops any
			// fraction.
			if (highlightType == 1) {
				BookHighLight bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(brief);
				double groupId;
				if (bookHighLight != null) {
					groupId = bookHighLight.getGroupId();
					brief = (int) groupId;
				} else if (annotations == null || annotations.size() <= 0) {
					brief = -1;
				} else {
					groupId = annotations.get(0).getGroupId();
					brief = (int) groupId;
				}
			} else if (highlightType != -3) {
				brief = -1;
			}
			layoutCore.highlightParagraph(brief);
			highlightContent = layoutCore.getHighlightContent(-1, 0);
			// The chapter index is passed 1-based. An empty existing idea marks the content as not
			// yet saved.
			gist = ideaManager.getParagraphIdea(layoutCore.getHighlightParagraphChapterIndex() + 1, brief);
			isSavedContent = TextUtils.isEmpty(gist);
			isPrivacy = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
			ArrayMap<String, String> arrayMap = new ArrayMap<>();
			arrayMap.put("way", "1");
			BEvent.event("ps_note", arrayMap);
		} else {
			// Page ideas have no paragraph, so brief is -1 and there is no prior idea text.
			highlightContent = layoutCore.getPageContent();
			isPrivacy = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
			ArrayMap<String, String> arrayMap = new ArrayMap<>();
			arrayMap.put("way", "1");
			BEvent.event("bkmu_idea", arrayMap);
			gist = "";
			brief = -1;
			isSavedContent = true;
		}
		BookContext context = bookContext;
		// Only books with a positive book id can be marked visible.
		boolean visible = context != null && context.getBook() != null && bookContext.getBook().mBookID > 0;
		Bundle bundle = DictDialog.buildArgs(highlightContent, quoteText, gist, isPrivacy, visible);
		appendNoteArgs(bundle);
		// Final copies so the listener sees the values from the moment the dialog opened.
		final int remark2 = brief;
		final boolean gist2 = isPrivacy;
		final boolean lock = isSavedContent;
		(bookTheme = new DictDialog(getActivity(), new DictDialog.IdeaEditListener() {
			@Override
			public void onSave(String text, String color, boolean visible) {
				BookBrowserFragment.onIdeaSaved(BookBrowserFragment.this, text, color, visible);
				if (isHighLight) {
					// Falls back to the built-in default color when no "HighlightColor" preference
					// is stored.
					int highlightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
					BookBrowserFragment fragment = BookBrowserFragment.this;
					BookContext fragmentContext = fragment.bookContext;
					boolean isEpub = fragmentContext instanceof EpubBookContext;
					int hasRemark = 0;
					long highlightId;
					if (isEpub) {
						fragment.layoutCore.highlightParagraph(remark2);
						BookBrowserFragment.setCurrentHighlight(fragment,
								((EpubBookContext) fragment.bookContext).addHighlight(null, highlightColor, false));
						hasRemark = BookBrowserFragment.getCurrentHighlight(fragment) != null
								&& BookBrowserFragment.getCurrentHighlight(fragment).hasRemark ? 1 : 0;
						highlightId = BookBrowserFragment.setTimestamp(fragment, BookBrowserFragment.getCurrentHighlight(fragment).id);
						// -1 means no id was recorded. The stored idea is then looked up by a
						// unique key: book id, "_", then the start and end positions joined with
						// no separator. For example, book 100 with positions "a" and "b" gives
						// "100_ab".
						if (highlightId == -1L) {
							// Fall back to the idea stored under the highlight's unique key
							LocalIdeaBean bean = DBAdapter.getInstance()
									.queryHighLightByUnique(fragment.bookContext.getBook().mBookID,
									fragment.bookContext.getBook().mBookID + "_"
									+ fragment.layoutCore.getHighlightPosition(true)
									+ fragment.layoutCore.getHighlightPosition(false));
							if (bean != null) {
								highlightId = BookBrowserFragment.getCurrentHighlight(fragment).id = bean.id;
								if (BookBrowserFragment.getCurrentHighlight(fragment) != null) {
									BookBrowserFragment.getCurrentHighlight(fragment).remark = bean.remark;
								}
								DBAdapter.getInstance().updateHighLight(BookBrowserFragment.getCurrentHighlight(fragment));
							}
						}
					} else {
						highlightId = BookBrowserFragment.setTimestamp(fragment, fragmentContext.addIdea(text, highlightColor));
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
						BookBrowserFragment.showPrompt(BookBrowserFragment.this, text, visible, color, gist2, lock);
					}
				} else {
					// Empty page ideas are dropped without saving.
					if (TextUtils.isEmpty(text)) {
						return;
					}
					BookBrowserFragment.onPageIdeaSaved(BookBrowserFragment.this, text, color, visible);
				}
			}
		}, bundle)).show();
		mControl.dissmiss(900000002);
		ArrayMap<String, String> arrayMap = new ArrayMap<>();
		arrayMap.put("page_type", "reading");
		arrayMap.put("page_name", "书籍阅读页");
		arrayMap.put("page_key", String.valueOf(bookContext.getBook().mBookID));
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
										ap.put("page_name", BookBrowserFragment.this.bookContext.getBook().mName);
										ap.put("page_key", BookBrowserFragment.getBookPath(BookBrowserFragment.this));
										ap.put("cli_res_type", "tts");
										ap.put("cli_res_name", "机器朗读");
										ap.put("block_type", "window");
										ap.put("block_name", "阅读方式弹窗");
										BEvent.clickEvent(ap, true, null);
									} catch (Throwable throwable) {
									}
									BookBrowserFragment.showSortDialog(BookBrowserFragment.this, 3);
									break;
								case 2:
									// When narration cannot start directly, a listen session is
									// tried at the 1-based chapter. Running TTS is stopped only if
									// that session starts.
									if (isVoiceReading) {
										BookBrowserFragment.this.startListening(getCurrentBookId(), 1);
									} else if (ListenManager.getInstance().tryStartListen(BookBrowserFragment.getClearSearchView(BookBrowserFragment.this)
											, 1, layoutCore.getPageMaxChapterIndex() + 1)) {
										ttsController.stop(BID.TTSStopBy.notRecord, true);
									}
									try {
										ArrayMap<String, String> ap = new ArrayMap<>();
										ap.put("page_type", "reading");
										ap.put("page_name", BookBrowserFragment.this.bookContext.getBook().mName);
										ap.put("page_key", BookBrowserFragment.getBookPath(BookBrowserFragment.this));
										ap.put("cli_res_type", "treader");
										ap.put("cli_res_name", "真人朗读");
										ap.put("block_type", "window");
										ap.put("block_name", "阅读方式弹窗");
										BEvent.clickEvent(ap, true, null);
									} catch (Throwable throwable) {
									}
									BookBrowserFragment.showSortDialog(BookBrowserFragment.this, 1);
									break;
								case 3:
									if (isTtsActive) {
										BookBrowserFragment.this.startListening(getCurrentBookId(), 1);
									}
									try {
										ArrayMap<String, String> ap = new ArrayMap<>();
										ap.put("page_type", "reading");
										ap.put("page_name", BookBrowserFragment.this.bookContext.getBook().mName);
										ap.put("page_key", BookBrowserFragment.getBookPath(BookBrowserFragment.this));
										ap.put("cli_res_type", "aireader");
										ap.put("cli_res_name", "AI朗读");
										ap.put("block_type", "window");
										ap.put("block_name", "阅读方式弹窗");
										BEvent.clickEvent(ap, true, null);
									} catch (Throwable throwable) {
									}
									BookBrowserFragment.showSortDialog(BookBrowserFragment.this, 2);
									break;
							}
							BookBrowserFragment.peekProgressDialog(BookBrowserFragment.this).dismiss();
							BookBrowserFragment.setProgressDialog(BookBrowserFragment.this, null);
						}
					}, chapterIndexCache, showAiRead))
					.setGravity(Gravity.CENTER).setWindowWidth(PluginRely.getDisplayWidth() - Util.dipToPixel2(25) * 2)
					.create();
		}
		readTypeDialog.show();
		try {
			ArrayMap<String, String> ap = new ArrayMap<>();
			ap.put("page_type", "reading");
			ap.put("page_name", bookContext.getBook().mName);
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

	public static FragmentPresenter obtainPresenter(BookBrowserFragment fragment) {
		return fragment.mPresenter;
	}

	public static ReadDuration getChapterDuration(BookBrowserFragment fragment) {
		return fragment.chapterDuration;
	}

	/**
	 * With a zero book id, a local recommendation is loaded only in mode 5. In lite mode it is
	 * skipped for books that have an id.
	 */
	private void loadLocalRecommend() {
		if (FreeControl.getInstance().getCurrentMode() != 5 && bookContext.getBook().mBookID == 0) {
			return;
		}
		if (FreeControl.getInstance().isCurrentLiteMode() && bookContext.getBook().mBookID != 0) {
			return;
		}
		if (recommendHelper == null) {
			recommendHelper = new CoverImageLoader();
		}
		String keyValue;
		String keyPrefix;
		// Books without an id are keyed by name, others by id. The key is the MD5 of the prefix
		// plus the value, for example "book_id_123".
		if (bookContext.getBook().mBookID == 0) {
			keyValue = bookContext.getBook().mName;
			keyPrefix = "book_name_";
		} else {
			keyValue = String.valueOf(bookContext.getBook().mBookID);
			keyPrefix = "book_id_";
		}
		final String cacheKey = MD5.md5(keyPrefix + keyValue);
		long cacheTime = CachePrefs.getInstance().getLong(cacheKey, 0L);
		int apiVersion = PluginRely.getAPIVersion();
		int cachedVersion = CachePrefs.getInstance().getInt("iReader_version", 0);
		// The cached recommendation is used for one day and only while the app version has not grown
		if (cacheTime != 0L && System.currentTimeMillis() - cacheTime <= 86400000L && apiVersion <= cachedVersion) {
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
			if (!isLayoutReady) {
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
			pendingChapterIndex = index;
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
							if (!BookBrowserFragment.isChapterLoaded(BookBrowserFragment.this)) {
								BookBrowserFragment.invokeReleaseResources(BookBrowserFragment.this);
							} else {
								BookBrowserFragment.storeBookId(BookBrowserFragment.this, "onSerializedEpubJNITurnChap.chapFee");
								BookBrowserFragment.loadGroupBooks(BookBrowserFragment.this, bookId, chapIndex + 1, false);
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
						if (!BookBrowserFragment.isChapterLoaded(BookBrowserFragment.this)) {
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
						if (BookBrowserFragment.getReadMenu(BookBrowserFragment.this) != null
								&& BookBrowserFragment.getReadMenu(BookBrowserFragment.this).isShown()) {
							BookBrowserFragment.getReadMenu(BookBrowserFragment.this).refreshChapUI();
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
					BookBrowserFragment.setChapterFlag(BookBrowserFragment.this, true);
					super.onCancel(obj);
					BookBrowserFragment.this.layoutCore.onStopAutoScroll();
					BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
					BookBrowserFragment.setPendingPageIndex(BookBrowserFragment.this, -1);
				}
			}, null);
		}
	}
}
