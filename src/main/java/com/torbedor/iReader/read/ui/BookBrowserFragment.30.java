package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.iReader.voice.entity.Relation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import presenter.BookPresenter;
import reader.MenuPopupHelper;
import reader.ReaderEventListener;
import pluginupdate.PluginUpdate;
import pluginupdate.PluginUpdater;
import app.reader.chapter.BookContext;
import app.reader.chapter.ChapterFooterLoader;
import tts.TtsController;
import voice.RelationHost;
import idea.DictDialog;
import feature.FeatureAuthorizer;
import keyword.ChapterKeywordManager;
import router.PluginRouter;
import web.WebRouter;
import stat.StatHelper;
import login.LoginState;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements
		GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener,
		JNIChapterGraphKeywordCallback {
	public boolean reflowing;
	public LayoutCore mJNICore;
	public ConfigChanger configChanger;
	public HighLighter highLighter;
	public Searcher searcher;
	public TtsController mTTSController;
	public JNINavigationCallback mCB;
	public boolean isTtsActive;
	public boolean aiReading;
	public FrameLayout rootLayout;
	public boolean isFirstOpen;
	public boolean isFirstLoad;
	public int pendingPageIndex;
	public long lastBookId;
	public boolean mSkipHideSysBar;
	public String bookId;
	public String tempBookId;
	public AbsWindow currentWindow;
	public String bookPath;
	public BookContext bookContext;
	public boolean hasReportedReadStartEvent;
	public GuideUI guideUI;
	public boolean hasRelation;
	public boolean isPageTurning;
	public String adPosReadStart = "ad_read_start";
	public String adPosInsertPage = "ad_insert_page_new";
	public int lastChapterIndex = -1;
	public Time mTime = new Time();
	public boolean isLoadingChapter = false;
	public boolean autorun = false;
	/**
	 * The relation is forwarded before hasRelation is set.
	 */
	public RelationHost.OnRelationListener relationListener = new RelationHost.OnRelationListener() {
		@Override
		public void onRelation(Relation relation) {
			onVoiceRelation(BookBrowserFragment.this, relation);
			hasRelation = true;
		}
	};

	public void showReadMenu() {
		// Nothing opens until a book is open, no guide is showing, and the page has no video ad.
		if (mJNICore == null || !mJNICore.isBookOpened()) {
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
				if (bookContext == null || bookContext.getBook() == null) {
					return;
				}
				if (bookContext.getBook().mBookID == 0) {
					return;
				}
				if (!mJNICore.isCurtPageSupportWriteIdea()) {
					return;
				}
				if (!GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001)) {
					return;
				}
				// 判空
				if (getGuideUI(BookBrowserFragment.this) == null) {
					setGuideUI(BookBrowserFragment.this, new GuideUI());
				}
				getGuideUI(BookBrowserFragment.this).postShow(getActivity(), getMenuContainer(BookBrowserFragment.this),
						"guide_idea_menu_bottom");
			}
		}, 200);

		refreshPageTitle();
		// 判断当前菜单状态，是否可以打开，或关闭
		if (mControl.canCloseMenu()) {
			mControl.dissmiss(900000000);
			return;
		} else if (!mControl.canOpenMenu()) {
			if (mControl.isShowing(900000004)) {
				mControl.dissmiss(900000004);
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
					mControl.dissmiss(900000000);
					return;
				} else if (!mControl.canOpenMenu()) {
					if (mControl.isShowing(900000004)) {
						mControl.dissmiss(900000004);
					} else {
						return;
					}
				}
				boolean isVideoPayByAd = bookContext instanceof ChapterFooterLoader
						&& ((ChapterFooterLoader) bookContext).isGiftEnabled();
				// 保留旧菜单的进度值
				int maxUnit;
				int minUnit;
				int curProgress;
				if (getReadMenu(BookBrowserFragment.this) != null) {
					maxUnit = getReadMenu(BookBrowserFragment.this).mMaxValue;
					minUnit = getReadMenu(BookBrowserFragment.this).mMinValue;
					curProgress = getReadMenu(BookBrowserFragment.this).mCurProgress;
				} else {
					maxUnit = 0;
					minUnit = 0;
					curProgress = 0;
				}
				setReadMenu(BookBrowserFragment.this, new ReadMenu_Bar(BookBrowserFragment.this.getActivity(),
						bookContext.getBook().mBookID, mJNICore.isCurtPageSupportWriteIdea(), isVideoPayByAd));
				getReadMenu(BookBrowserFragment.this).setProgress(maxUnit, minUnit, curProgress);
				getReadMenu(BookBrowserFragment.this).setListenRead(isTtsActive);
				getReadMenu(BookBrowserFragment.this).setIsAIRead(aiReading);
				getReadMenu(BookBrowserFragment.this).isImmersive = immersiveMode;
				getReadMenu(BookBrowserFragment.this)
						.setAddBkVisible(!isNightFlag(BookBrowserFragment.this) && shouldCreateBookRecord());
				// Night mode is considered on when the theme name starts with "theme_bg_yejian".
				setDrmChecked(BookBrowserFragment.this,
						ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian"));
				getReadMenu(BookBrowserFragment.this).setNightCheck(isDrmCheckedStatic(BookBrowserFragment.this));
				getReadMenu(BookBrowserFragment.this).setListenerBright(new ListenerBright() {
					@Override
					public void onSwitchSys(boolean check) {
						configChanger.enableAutoBrightness(check);
						// The stored config flag is read back after the change, so the brightness
						// follows what was actually saved rather than the switch value. "tg"
						// records 1 for auto brightness and 0 for manual.
						if (ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness) {
							getTextActivity(BookBrowserFragment.this).setBrightnessToSystem();
							// 事件监听
							ArrayMap<String, String> pairs = new ArrayMap<String, String>();
							pairs.put("tg", "1");
							BEvent.event("bkmu0703", pairs);
						} else {
							getTextActivity(BookBrowserFragment.this).setBrightnessToConfig();
							ArrayMap<String, String> pairs = new ArrayMap<String, String>();
							pairs.put("tg", "0");
							BEvent.event("bkmu0703", pairs);
						}
					}

					@Override
					public void onSwitchNight(boolean check) {
						configChanger.enableNightMode(check, bookContext.isFree());

						// 事件监听
						ArrayMap<String, String> pairs = new ArrayMap<String, String>();
						pairs.put("tg", check ? "1" : "0");
						BEvent.event("bkmu0701", pairs);
					}

					@Override
					public void onChangeBright(float value) {
					}
				});

				getReadMenu(BookBrowserFragment.this).setMenuOpenCloseListener(new ReadMenu_Bar.MenuOpenCloseListener() {

					@Override
					public void menuOpen(int duration) {
						if (isTtsStarted(BookBrowserFragment.this)) {
							setTtsStarted(BookBrowserFragment.this, false);
						}
						EventMapData data = new EventMapData();
						data.page_type = "reading";
						data.page_key = getBookPath(BookBrowserFragment.this);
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

				bindReadMenu(BookBrowserFragment.this, getReadMenu(BookBrowserFragment.this));

				LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
				// When the system bar is normally hidden, it is shown while the menu is open. The
				// menu is then padded by the menu head height, or through applyMenuPadding in
				// multi-window mode.
				if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
					SystemBarUtil.setSystemBarEnabled(getHostActivity(BookBrowserFragment.this), true);
					getTextActivity(BookBrowserFragment.this).showSystemStatusBar();

					if (!APP.isInMultiWindowMode) {
						getReadMenu(BookBrowserFragment.this).setBarPadding(IMenu.MENU_HEAD_HEI);
					} else {
						applyMenuPadding(BookBrowserFragment.this, getReadMenu(BookBrowserFragment.this));
					}
				}

				getReadMenu(BookBrowserFragment.this).setMenus(IMenu.initReadMenu());

				// The page content is captured when the menu is built. The idea dialog later uses
				// this text, not the page shown at click time.
				final String pageContent = mJNICore.getPageContent();

				getReadMenu(BookBrowserFragment.this).setIdeaOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ideas cannot be written on a fee page; a toast is shown instead.
						if (mJNICore.isHtmlFeePageCur()) {
							APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_pre_read_idea);
							return;
						}

						String content = pageContent;
						boolean changeOnlyMe = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
						Bundle bundle = DictDialog.buildArgs(content, "", changeOnlyMe,
								bookContext != null && bookContext.getBook() != null && bookContext.getBook().mBookID > 0);
						setIdeaBundle(BookBrowserFragment.this, bundle);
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
							mControl.dissmiss(900000000);
						}
					}
				});

				getReadMenu(BookBrowserFragment.this).setListenerWindowStatus(new ListenerWindowStatus() {

					@Override
					public void onOpened(int arg0) {

					}

					@Override
					public void onClosed(int arg0) {

						// This undoes the system bar change made when the menu opened, only when
						// the bar is configured hidden.
						if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
							SystemBarUtil.setSystemBarEnabled(getHostActivity(BookBrowserFragment.this), false);

							getTextActivity(BookBrowserFragment.this).hideSystemStatusBar();
						}

						// 文本选中菜单显示时，不关掉虚拟键
						if (!mControl.isShowing(900000001) && getActivity() != null && !getActivity().isFinishing()) {
							SystemBarUtil.closeNavigationBar(getActivity());
						}
					}

				});

				getReadMenu(BookBrowserFragment.this).setListenerMenuBar(new ListenerMenuBar() {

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
								if (mJNICore.isHtmlFeePageCur() || mJNICore.isOnlyContainChapterPatchCur() || mJNICore.isTempChapterCur()
										|| mJNICore.isPatchPageCur()) {
									APP.showToast(com.syhzx.wyxiaoshuo.R.string.book_pre_read_book_mark);
								} else {
									BEvent.event("bkmu03");
									TaskMgr.getInstance().addFeatureTask(7);
									if (bookContext.addMarkNoPosition(null, 0.0F, 0.0F)) {
										APP.showToast(getResources().getString(com.syhzx.wyxiaoshuo.R.string.toast_read_add_mark_fail));
									} else if (bookContext.addMarkAtPosition(null, 0.0F, 0.0F)) {
										if (getHighLighter(BookBrowserFragment.this) != null) {
											getHighLighter(BookBrowserFragment.this).setBookMarks(bookContext.getBookMarks());
										}
										// The page is redrawn after a bookmark change unless
										// effect mode is 3 on a single-page layout.
										if (mJNICore.getcurrentEffectMode() != 3 || mJNICore.isTwoPage()) {
											mJNICore.onRefreshPage(false);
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

								MenuPopupHelper helper = new MenuPopupHelper(bookContext);
								// This flag is true only for a non-free book with mBookOverStatus
								// 0 and a non-zero book id.
								helper.show(BookBrowserFragment.this.getActivity(), mControl, this, bookContext != null && !bookContext.isFree()
												&& bookContext.getBook().mBookOverStatus == 0 && bookContext.getBook().mBookID != 0,
										isNotifyOpen(BookBrowserFragment.this), true, true, action, menuTextSize,
										getHighLighter(BookBrowserFragment.this).currPageIsHasBookMark(),
										true, bookContext.getBook().mBookID != 0,
										bookContext.getBook().mBookID != 0);
							}
							break;
							case 6:
								mControl.dissmiss(id);
								((BookPresenter) getBookPresenter(BookBrowserFragment.this)).handleReadMenuAction();
								break;
							case 18: {
								// 添加书籍
								setBookInfoShown(BookBrowserFragment.this, true);
								APP.showToast(APP.getString(com.syhzx.wyxiaoshuo.R.string.toast_add_bookshelf_success));
								ArrayMap<String, String> map = new ArrayMap<>();
								map.put("page_type", "reading");
								map.put("page_key", String.valueOf(bookContext.getBook().mBookID));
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
								toggleUpdateNotify();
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
								if (bookContext != null && bookContext.getBook() != null) {
									map.put("page_name", bookContext.getBook().mName);
									map.put("page_key", bookContext.getBook().mBookID);
								}
								map.put("cli_res_type", "open_vip");
								BEvent.clickEvent(map, true, null);
							}
							break;
							case 8:
								// The per-book "circle_recent_count" counter is reset to 0 before
								// the circle opens. It is only reset for positive book ids.
								if (bookContext != null && bookContext.getBook() != null && bookContext.getBook().mBookID > 0) {
									SPHelper.getInstance().setInt("circle_recent_count" + bookContext.getBook().mBookID, 0);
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
									FeatureAuthorizer.getInstance().requestAuthorization("type_tts", new Callback() {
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
								setTextSize(BookBrowserFragment.this, id);
								break;
							case 11:
								SystemBarUtil.closeNavigationBar(getActivity());
								break;
							case 12: {
								ArrayMap<String, String> map = new ArrayMap<>();
								map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
								map.put("bid", String.valueOf(bookContext.getBook().mBookID));
								// The chapter index is sent 1-based, so index 0 is reported as
								// "1".
								map.put("cid", String.valueOf(mJNICore.getChapIndexCur() + 1));
								map.put("type", "book");
								BEvent.event("bkReward", map);
								String url = URL.URL_BOOK_REWARD + bookContext.getBook().mBookID + "&pk=client_reReward&type=book";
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
									if (mJNICore.isPositionInCurPage(mark.mPositon)) {
										marks.add(mark);
									}
								}
								if (marks.size() > 0) {
									if (bookContext.deleteBookMarks(marks)) {
										getHighLighter(BookBrowserFragment.this).getBookMarks().removeAll(marks);
										invokeSetBookMarks(BookBrowserFragment.this, marks);
									} else {
										getHighLighter(BookBrowserFragment.this).setBookMarks(bookContext.getBookMarks());
									}
									if (mJNICore.getcurrentEffectMode() != 3 || mJNICore.isTwoPage()) {
										mJNICore.onRefreshPage(false);
									}
								}
								SystemBarUtil.closeNavigationBar(getActivity());
							}
							break;
							case 42:
								ChapterKeywordManager.getInstance().switchGraphKeywordMode(getActivity());
								mJNICore.setOpenGraphKeywordMode(ChapterKeywordManager.getInstance().isGraphKeywordModeOpen());
								refreshDisplayState(BookBrowserFragment.this);
								break;
							case 43:
								if (!TextUtils.isEmpty(getBookPath(BookBrowserFragment.this))) {
									Bundle bundle = new Bundle();
									bundle.putString("bookid", String.valueOf(getBookPath(BookBrowserFragment.this)));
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

				getReadMenu(BookBrowserFragment.this).setIWindowMenu(new IWindowMenu() {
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
								if (bookContext != null && bookContext.getBook() != null) {
									StatHelper.report("reading", bookContext.getBook().mName, getBookPath(BookBrowserFragment.this),
											"light", "亮度", "button_bar", "底部按钮栏", null);
								}
								invokeHidePanel(BookBrowserFragment.this);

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
										setBookVisible(BookBrowserFragment.this, false);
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

				getReadMenu(BookBrowserFragment.this).setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {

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
				getReadMenu(BookBrowserFragment.this).setAudioShowClickListener(new PlayTrendsView.IEventListener() {
					@Override
					public void onFirstVisible() {
						// The play button exposure is reported once, guarded by the
						// chapter-fee-shown flag, which is set right after the event.
						if (!isChapterFeeShown(BookBrowserFragment.this)) {
							Map<String, String> map = new ArrayMap<>();
							map.put("page_type", "reading");
							map.put("page_key", getBookIdForEvent());
							map.put("cli_res_type", "expose");
							map.put("block_type", "fn_play");
							BEvent.showEvent(map, true, null);
							setChapterFeeShown(BookBrowserFragment.this, true);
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
				mControl.show(900000000, getReadMenu(BookBrowserFragment.this));

				if (bookContext.getBook().mResourceType == 1) {
					getReadMenu(BookBrowserFragment.this).isMagazine(true);
				} else {
					getReadMenu(BookBrowserFragment.this).isMagazine(false);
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
						if (bookContext == null || bookContext.getBook() == null) {
							return;
						}
						if (bookContext.getBook().mBookID == 0) {
							return;
						}
						if (SPHelperTemp.getInstance().getBoolean("guide_send_gift", false)) {
							return;
						}
						boolean giftEnabled = (bookContext instanceof ChapterFooterLoader)
								&& ((ChapterFooterLoader) bookContext).isGiftEnabled();
						if (!giftEnabled) {
							return;
						}
						if (getReadMenu(BookBrowserFragment.this) != null && !getReadMenu(BookBrowserFragment.this).isGiftShown()) {
							return;
						}
						// 判空
						if (getGuideUI(BookBrowserFragment.this) == null) {
							setGuideUI(BookBrowserFragment.this, new GuideUI());
						}
						getGuideUI(BookBrowserFragment.this).postShow(getActivity(), getMenuContainer(BookBrowserFragment.this),
								"guide_send_gift");
					}
				}, 200);

				if (isFreeModeAndShowingAd()) {
					getReadMenu(BookBrowserFragment.this).showFreeAdButton();
				} else {
					getReadMenu(BookBrowserFragment.this).hideFreeAdButton();
				}
			}
		}, immersiveMode ? 100 : 0);
	}
}
