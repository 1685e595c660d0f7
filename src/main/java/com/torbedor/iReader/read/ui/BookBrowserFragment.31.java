package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import be.BookPresenter;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.DrawableCover;

import fa.IdeaNoteEditDialog;
import fa.IdeaNoteManager;
import ga.Idea;
import ha.PercentIdeaStore;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jc.CatalogLoader;
import jc.ReaderEventListener;

import od.BitmapUtil;
import od.StringUtils;
import qc.AdHelper;
import app.reader.chapter.BookContext;
import ue.UserProfileManager;
import ac.TtsController;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    public static class ChapterKeywordCallback implements JNIChapterGraphKeywordCallback {

        /**
         * Held weakly so the layout core's callback doesn't keep the fragment alive.
         */
        public WeakReference<BookBrowserFragment> mBookBrowserFragmentRef;

        public ChapterKeywordCallback(BookBrowserFragment browserFragment) {
            this.mBookBrowserFragmentRef = new WeakReference<>(browserFragment);
        }

        @Override
        public List<String> loadChapterGraphKeyword(int chapId) {

            // Returns null once the fragment has been collected.
            BookBrowserFragment browserFragment = mBookBrowserFragmentRef.get();

            if (browserFragment != null) {
                return browserFragment.loadChapterGraphKeyword(chapId);
            }

            return null;
        }
    }


    public static class ConfigChangeListener implements IdeaNoteManager.ConfigChangeObserver {

        public WeakReference<BookBrowserFragment> mWeakReference;


        public ConfigChangeListener(BookBrowserFragment bookBrowserFragment) {
            this.mWeakReference = new WeakReference<>(bookBrowserFragment);
        }

        @Override
        public void onConfigChange(boolean isOnline, ArrayList<Integer> chapterIndexList) {

            // The fragment is held weakly so this observer doesn't keep it alive. A cleared
            // reference or a missing layout core makes the change a no-op.
            if (mWeakReference == null || mWeakReference.get() == null || mWeakReference.get().layoutCore == null) {
                return;
            }

            // Layout is re-applied only when the changed chapters include the pending page index.
            if (chapterIndexList.contains(getPendingPageIndex(mWeakReference.get()))) {
                mWeakReference.get().layoutCore.applyConfigChange();
            }
        }
    }


    public BookView bookView;    // 书籍主视图
    public LayoutCore layoutCore; // 书籍内核

    public BookContext bookProvider;

    public TtsController ttsController;

    public BroadcastReceiver receiver;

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


        public IdeaAdapter(ArrayList<Idea> its, boolean isMultiSelect, boolean bPrivInfo) {
            this.ideas = its;
            this.isMultiSelect = isMultiSelect;
            isPrivateMode = bPrivInfo;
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
                        // changed, or isPrivate() differs from the chosen isPublic value.
                        if (TextUtils.isEmpty(remark) || !remark.equals(idea.getRemark()) || idea.isPrivate() != isPublic) {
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

                setPageController(BookBrowserFragment.this, dialog);
                getPageController(BookBrowserFragment.this).show();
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
    }

    public String getDisplayTitle() {

        String title = getBookId();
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

    public CatalogLoader pageListener;

    public boolean autoScrolling;

    public BookHighLight highLight;
    public Rect visibleRect;

    public String bookId;
    public String bookId2;

    public boolean isFirstLoad;
    public boolean isChapterLoaded;

    public float fontScale;

    public boolean isDrmChecked;

    public boolean chapterChanged;

    public int pageIndex;

    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public boolean isAdLoaded = false;
    public boolean isAdShown;

    public JNINavigationCallback navigationCallback;
    public boolean isPaused;

    public boolean isAutoFlip; // 是否处于自动翻页状态

    public boolean needRelayout;

    public boolean isExiting;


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
    }

    private boolean isPageFlipEnabled() {
        return true;
    }


    private void clearSelectionState() {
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

}
