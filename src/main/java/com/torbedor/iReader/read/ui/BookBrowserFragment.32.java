package com.torbedor.iReader.read.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import presenter.BookPresenter;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import ideanote.IdeaNoteManager;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

import reader.ReaderEventListener;
import binder.IdeaTextBinder;

/**
 * Reader fragment that feeds key and touch input to layoutCore and receives callbacks from the
 * layout core, the EPUB font switch observer and the reader.
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {
    public LayoutCore  	layoutCore;
    public JNINavigationCallback navigationCallback;
    public boolean layoutFlag;
    public boolean pageFlag;
    public boolean touchFlag;
    public int pageState;
    public float scaleFactor;
    public boolean menuFlag;
    public boolean refreshFlag;
    public Rect displayRect;
    public float offsetFactor;
    public BookHighLight bookHighLight;
    public DelayedPageRefreshTask pageRefreshTask;
    public int readState;
    public Activity_BookBrowser_TXT txtActivity;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public MotionEvent lastMotionEvent = null;
    public String pendingText = "";

    public static class IdeaViewHolder {

        public ViewGroup itemRoot;
        public AnimateCircleImageView avatarView;
        public ImageView permissionIcon;
        public ImageView authorIcon;
        public ImageView vipIcon;
        public ImageView likeButton;
        public TextView nicknameText;
        public TextView levelText;
        public TextView likeCountText;
        public TextView contentText;
        public View divider;
        public TextView countAnimText;
        public String avatarPath;

        public IdeaViewHolder() {}
    }

    public interface ListLoadCallback {///list加载回调
        void onLoadStart();

        void onFirstPageLoaded(ListView listView,ArrayList<ideadata.Idea> ideas);
    }

    public View contentView;
    public BookView bookView;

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
        public IdeaLoadHandler(ListView listView, TextView statusText, Resources resources, View footer, boolean isMainList0) {
            listViewRef = new WeakReference<>(listView);
            statusTextRef = new WeakReference<>(statusText);
            resourcesRef = new WeakReference<>(resources);
            footerRef = new WeakReference<>(footer);
            isMainList = isMainList0;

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
                IdeaAdapter listAdapter = createListAdapter(BookBrowserFragment.this,listViewRef.get(), isMainList);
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
                    dispatchListClick(BookBrowserFragment.this, listViewRef.get(), footerRef.get());

                if (isEnd) {
                    setNightModeOn(BookBrowserFragment.this, true);
                    listViewRef.get().setOnScrollListener(null);
                    // The 15-item threshold matches the divider rule in getView. For example, a
                    // finished list of 20 keeps its footer showing the end text, while a finished
                    // list of 14 drops the footer.
                    if (listAdapter.getCount() >= 15) {
                        handleListItem(BookBrowserFragment.this, listViewRef.get(), footerRef.get(), APP.getResources().getString(R.string.idea_loading_end));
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
                    setNightModeOn(BookBrowserFragment.this, false);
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
                setNightModeOn(BookBrowserFragment.this, true);
                if (listViewRef.get().getFooterViewsCount() > 0) {
                    openListMenu(BookBrowserFragment.this,listViewRef.get(), footerRef.get(), callback);
                }
                // A failure on page 2 or later leaves the status text as it was. Only the first
                // page reports an error, and only when the list is still empty.
                if (pageIndex <= 1) {
                    if (listViewRef.get().getAdapter().getCount() > 0) {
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
     * getView expects ideas to be non-null and position to be within its size.
     */
    public class IdeaAdapter extends BaseAdapter {

        public ArrayList<ideadata.Idea> ideas;
        public ItemClickListener clickListener = new ItemClickListener();
        public boolean isPrivateMode;

        public boolean isMultiSelect;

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

        public class ItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) { 
            }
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

    public class DelayedPageRefreshTask implements Runnable {

        @Override
        public void run() {
            updateBookType(BookBrowserFragment.this, true);
        }

    }

    /**
     * The object must be a String, since the cast throws otherwise. The steps run in order: cancel
     * the download, stop auto scroll, then report the chapter download as not finished.
     */
    public class ChapterCancelListener implements APP.DialogCancelListener {
        @Override
        public void onCancel(Object object) {
            download.ChapterDownloadManager.getInstance().cancel((String) object);
            BookBrowserFragment.this.layoutCore.onStopAutoScroll();
            BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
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

    public class KeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // volume keys are left alone while a window is shown
            if (mControl.hasShowWindow()) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    return false;
                }
            }
            // The key event is converted to the core's codes. The core's return value alone
            // decides whether the key is consumed.
            int cEvent = Util.getJNIKeyEventCode(event);
            int cAction = Util.getJNIKeyEventAction(event);

            return layoutCore.onKey(cEvent, cAction);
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

            if (getGuideUI(BookBrowserFragment.this) != null && getGuideUI(BookBrowserFragment.this).isShowing()) {
                getGuideUI(BookBrowserFragment.this).dismiss();
                return true;
            }

            int cAction = Util.getJNIMotionEventAction(ev);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int x1 = x, y1 = y;
            // x1/y1 are the touch point shifted by the book view's offset
            if (Build.VERSION.SDK_INT >= 14) {
                x1 += computeViewOffset(BookBrowserFragment.this, bookView, true);
                y1 += computeViewOffset(BookBrowserFragment.this, bookView, false);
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
}
