/*
 * Shows a bottom dialog that previews a reading excerpt, private note or book review as share
 * cards, then hands the chosen card to UIShare for sending. The constructor reads the Bundle,
 * builds the card pages and then starts the cover download. The download result is written to the
 * cover image, the blurred background and the QR code of every card. Ideas get four swipeable
 * templates that stay in step with a tab bar. Reviews get a single template, and show() sends it
 * straight to UIShare without showing this dialog. A private note (idea type 2) is sent for a
 * server check first, and the dialog opens only once the reply is handled.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import startup.StartupHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.View.box.NightShadowImageView;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DashTextView;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.StarView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.net.HttpChannel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import http.HttpListener;
import http.HttpTask;

import od.BitmapUtil;
import util.QRCodeUtil;
import util.StringUtils;

import drawable.ShareBgDrawable;

import share.ShareCallback;

public class UIShareCard extends Dialog implements ShareTabView.OnTabClickListener
{
    /**
     * 分享内容类型
     *
     */
    public enum ShareContentType {
        SHARE_TYPE_IDEA,            //想法
        SHARE_TYPE_COMMENT,         //书评
    }

    /**
     * Bundle keys that buildBundle writes and readArgs and fillPage read back; the same Bundle is
     * also passed whole to ShareUtil.getReqFromBundle.
     */
    public static final String KEY_TITLE         = "Title";
    public static final String KEY_BOOK_NAME     = "BookName";
    public static final String KEY_BOOK_ID       = "BookId";
    public static final String KEY_DIGEST        = "Digest";
    public static final String KEY_IDEA          = "Idea";
    public static final String KEY_IDEA_TYPE     = "IdeaType";
    public static final String KEY_AUTHOR        = "Author";
    public static final String KEY_BOOK_URL      = "BookUrl";
    public static final String KEY_IMAGE_URL     = "ImageUrl";
    public static final String KEY_IMAGE_PATH    = "ImagePath";
    public static final String KEY_VOTE_NUM      = "VoteNum";
    public static final String KEY_CHAPTER_ID    = "ChapterId";

    public static final int SHARE_FLAG_ONE = 1;
    /**
     * Set once in the constructor; initView turns a null value into SHARE_TYPE_IDEA, so every
     * later check sees IDEA or COMMENT.
     */
    private ShareContentType contentType;

    private LinearLayout btnLayout;
    /**
     * Target path of the share image, taken from the request built in buildShareRequest;
     * refreshCover saves the rendered share page there only when called with isSaveShare true.
     */
    private String shareImageUrl;
    private FrameLayout rootLayout;

    /** 一个页面的内容 */
    private SharePageView sharePage;

    /**
     * Filled on the first createQrBitmap call and reused for every page and for the share page
     * afterwards.
     */
    private Bitmap qrBitmap;
    Activity activity;

    private TextView cancelView;
    private TextView shareView;

    /** 各页面布局 */
    private ViewPager viewPager;

    /** 书签页面 */
    private ShareTabView tabView;

    /** 页面布局ADAPTER */
    private ShareAdapter adapter;

    /**
     * Night mode read once in initView; pages built later keep this value even if the reader
     * setting changes while the dialog is open.
     */
    private boolean enableNight;

    /**
     * Preview pages, built once by createPages: four for ideas, one for a review. Adapter position
     * i maps to the page at index i.
     */
    private List<View> pageViews;

    // 窗口动画
    private int windowAnim;
    // 窗口的Gravity
    private int gravity;

    private int sourceType;
    private ShareCallback callback;

    private String bookId;
    private String idea;
    private String imagePath;
    private int ideaType;
    private String digest;
    private String bookName;
    private String imageUrl;
    private String author;
    /**
     * Raw text of a private note held back until the server check passes; only set when ideaType
     * is 2.
     */
    private String checkContent;

    /**
     * Parsed rich text of idea; setIdeaView prefers it over the plain string when it is non-null.
     */
    private CharSequence ideaSpanned;
    /**
     * Reset to true and then cleared by refreshCover when no cover bitmap is found at imagePath
     * and the default cover is used.
     */
    private boolean hasCover = true;
    /**
     * True only for a private note (idea type 2); it makes show() run checkNote first and skips
     * the one-time private tip.
     */
    private boolean isPrivate = false;
    /**
     * Kept after readArgs because fillPage reads the vote count from it and buildShareRequest and
     * the share click handler read it again later.
     */
    private Bundle args;

    /**
     * True while the note check request is in flight; the share button only shows a toast during
     * that time.
     */
    private boolean noteChecking = false;
    /**
     * Set when checkNote starts and cleared only on failure, so the second show() call from
     * handleCheckResult skips a new check.
     */
    private boolean noteRequested = false;

    /**
     * Builds the QR bitmap once and caches it in qrBitmap. Later calls return that bitmap whatever
     * url, cache path or flag they pass, so every page shows the same code. If generation throws, the
     * error is logged and null is returned, so callers must accept a null bitmap. The code is 50dp
     * square.
     */
    private Bitmap createQrBitmap(String url, String cachePath, int flag)
    {
        if (qrBitmap == null)
        {
            try
            {
                int size = Util.dipToPixel(getContext(), 50);
                // The code uses a light background colour and a dark text colour, with the lowest
                // error correction level, which keeps the modules large enough to read at 50dp.
                qrBitmap = QRCodeUtil.createQRCode(url, size, size, getContext().getResources()
                        .getColor(R.color.fcfcfc), getContext().getResources().getColor(R.color.item_h1_text_color), null, cachePath, ErrorCorrectionLevel.L);
            }
            catch (Throwable e)
            {
                LOG.e(e);
            }
        }

        return qrBitmap;
    }

    public UIShareCard(Activity activity, int sourceType, ShareCallback callback, Bundle args, ShareContentType type)
    {
        // The constructor fixes the slide animation and bottom gravity that show() applies to the
        // window, then builds the whole view tree at once. That is why initView can use args and
        // contentType, which are stored just before it.
        super(activity, R.style.DialogYesDimEnabled);
        this.activity = activity;
        this.windowAnim = R.style.Animation_menuAnim;
        this.gravity = Gravity.BOTTOM;
        this.sourceType = sourceType;
        this.callback = callback;
        this.args = args;
        this.contentType = type;
        initView(activity);
    }

    /**
     * Joins non-empty key/value pairs into key=value form separated by '&', URL-encoding only the
     * values with the platform default charset. Entries with an empty key or value are dropped, so
     * {bid:"12", cid:""} gives "bid=12". An empty or all-empty map gives "".
     */
    public static String buildQuery(Map<String, String> param)
    {
        StringBuilder sb = new StringBuilder(10);
        sb.setLength(0);
        for (Entry<String, String> entry : param.entrySet())
        {
            if (entry == null)
                continue;
            String k = entry.getKey();
            String v = entry.getValue();

            if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v))
                continue;
            sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
        }
        String query = sb.toString();
        if (query.length() < 1)
            return "";
        // Each pair is appended with a trailing '&', so the last character is removed here; the
        // length check above keeps this from running on an empty string.
        return query.substring(0, query.length() - 1);
    }
    private void initView(Context context)
    {
        FrameLayout rootV = (FrameLayout) LayoutInflater.from(activity).inflate(
                R.layout.share_card, null);
        setContentView(rootV);
        rootLayout = rootV;
        btnLayout = (LinearLayout) rootV.findViewById(R.id.share_btn_layout);
        tabView = (ShareTabView) rootV.findViewById(R.id.share_book_tabhost);
        cancelView = (TextView) rootV.findViewById(R.id.tv_cancel);
        shareView = (TextView) rootV.findViewById(R.id.tv_share);
        viewPager = (ViewPager) rootV.findViewById(R.id.share_book_viewpager);
        // With a limit of four pages on each side, all four templates stay attached. The guide in
        // show() and setQrCode rely on pages other than the current one keeping their views.
        viewPager.setOffscreenPageLimit(4);
        enableNight = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        // The drop shadow is shown only in day mode.
        rootV.findViewById(R.id.view_shadow).setVisibility((enableNight ? View.GONE : View.VISIBLE));
        if (null == contentType) {
            contentType = ShareContentType.SHARE_TYPE_IDEA;
        } else if (ShareContentType.SHARE_TYPE_COMMENT == contentType) {
            // A review never shows the card dialog itself, because show() goes straight to
            // UIShare, so the root is hidden from the start.
            rootLayout.setVisibility(View.GONE);
        }
        // The order matters here: readArgs must fill the text fields before createPages calls
        // fillPage on each page, or every card would render empty.
        readArgs();

        initListeners();

        adapter = new ShareAdapter(createPages());
        viewPager.setAdapter(adapter);
    }

    /**
     * Puts "" in place of null or empty strings so readers of the Bundle get non-null values. The
     * chapter id is the exception and is stored as passed, even if null. loadCover and
     * fillAllPages call hashCode on the image URL, so they depend on this.
     */
    public static Bundle buildBundle(String title, String bookName, String bookId, String cid, String idea,
                                     String digest, String author, String bookUrl, String coverUrl, String coverPath, int voteNum, int ideaType)
    {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, StringUtils.isEmptyNull(title) ? "" : title);
        args.putString(KEY_BOOK_NAME, StringUtils.isEmptyNull(bookName) ? "" : bookName);
        args.putString(KEY_BOOK_ID, StringUtils.isEmptyNull(bookId) ? "" : bookId);
        args.putString(KEY_CHAPTER_ID, cid);
        args.putString(KEY_IDEA, StringUtils.isEmptyNull(idea) ? "" : idea);
        args.putString(KEY_DIGEST, StringUtils.isEmptyNull(digest) ? "" : digest);
        args.putString(KEY_AUTHOR, StringUtils.isEmptyNull(author) ? "" : author);
        args.putString(KEY_BOOK_URL, StringUtils.isEmptyNull(bookUrl) ? "" : bookUrl);
        args.putString(KEY_IMAGE_URL, StringUtils.isEmptyNull(coverUrl) ? "" : coverUrl);
        args.putString(KEY_IMAGE_PATH, StringUtils.isEmptyNull(coverPath) ? "" : coverPath);
        args.putInt(KEY_VOTE_NUM, voteNum);
        args.putInt(KEY_IDEA_TYPE, ideaType);
        return args;
    }

    private void initListeners()
    {
        tabView.setOnTabClickListener(this);
        cancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "cancel_share";
                data.block_type = "window";
                data.block_name = "划线主题弹窗";
                Util.clickEvent(data);

                // Cancel closes the card and also releases the shared Share instance.
                dismiss();
                Share.getInstance().recycle();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "card_share";
                data.block_type = "window";
                data.block_name = "划线主题弹窗";
                Util.clickEvent(data);
                // A share while the private note check is still in flight would send a card
                // without its note text, so it is blocked with a toast.
                if (noteChecking) {
                    APP.showToast(R.string.share_note_is_checking);
                } else {
                    // UIShare gets a null preview view here; only show() in review mode passes an
                    // existing page. buildShareRequest renders a fresh off-screen card for the
                    // current template.
                    UIShare shareUI = new UIShare(activity);
                    MessageReqNote shareReq = buildShareRequest();
                    shareUI.setShareData(null, shareReq);
                    shareUI.show();

                    shareUI.setOnShareListener(new UIShare.OnShareListener() {
                        @Override
                        public void onShare(int type) {

                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = bookName;
                            data.page_key = bookId;
                            data.cli_res_type = "share";
                            data.block_type = "window";
                            data.block_name = "分享弹窗";
                            ArrayMap<String, String> ext = new ArrayMap<String, String>();
                            ext.put("share_type", ShareUtil.getShareType(type));
                            data.ext = ext;
                            Util.clickEvent(data);

                            // The card dialog closes once a share target is picked; cancelling the
                            // share sheet leaves it open.
                            dismiss();

                        }

                        @Override
                        public void onCancel() {

                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = bookName;
                            data.page_key = bookId;
                            data.cli_res_type = "cancel_share";
                            data.block_type = "window";
                            data.block_name = "分享弹窗";
                            Util.clickEvent(data);

                        }
                    });
                    ArrayMap<String, String> param = new ArrayMap<>();
                    String cid = args.getString(KEY_CHAPTER_ID);
                    param.put("bid", TextUtils.isEmpty(bookId) ? "" : bookId);
                    param.put("cid", TextUtils.isEmpty(cid) ? "" : cid);

                    if (contentType != null && contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                        param.put("type", "pic");
                    } else {
                        // For ideas the statistics type shows whether a note is visible: an empty
                        // idea means a plain excerpt. A private note counts as an excerpt until
                        // its check passes.
                        param.put("type", TextUtils.isEmpty(idea) ? "shuzhai" : "xiangfa");
                    }

                    // The template id is the pager position, 0 to 3 for ideas; a review has only
                    // position 0.
                    param.put("tpl_id",String.valueOf(viewPager.getCurrentItem()));
                    BEvent.event("cpl_share", param);
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int index)
            {

                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "line_theme";
                data.cli_res_id =String.valueOf(index);
                data.cli_res_name = "style-" + index;
                Util.clickEvent(data);


                // Keeps the tab bar in step with swipes; onTabClick handles the other direction.
                tabView.selectTab(index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }
        });
    }
    /**
     * Only template 2 and the review card use a blurred cover background, so other indexes do
     * nothing. The bitmap comes from VolleyLoader by the path given, with the bundled default
     * cover as fallback. The caller passes imagePath, so this reads the downloaded file. The blur
     * work runs on the calling thread and only the setter is posted to the UI thread.
     */
    private void loadBlurCover(final ShareBgDrawable v, final String coverURL, final int pageIndex)
    {
        if (pageIndex == 2 || contentType == ShareContentType.SHARE_TYPE_COMMENT)
        {
            Bitmap bmp = VolleyLoader.getInstance().get(coverURL, 0, 0);
            if (bmp == null)
                bmp = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.share_book_default_cover_icon);
            final Bitmap blurred = ImageBlur.blur(bmp, 30, 40, 5);
            IreaderApplication.getInstance().runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    // The null checks cover a blur that returned nothing.
                    if (v != null && blurred != null)
                    {
                        v.setBlurBitmap(blurred);
                    }
                }
            });
        }
    }

    /**
     * 获取二维码
     */
    private void setQrCode(ImageView iv, int index, boolean needSmallPadding)
    {
        StringBuilder linkStr = new StringBuilder(URL.URL_SHARE_BASE);
        // The book path and share parameters are added only for a real book id; an empty id or "0"
        // leaves the bare share base URL in the code.
        if (!TextUtils.isEmpty(bookId) && !bookId.equals("0"))
        {
            linkStr.append("/share/");
            linkStr.append(bookId);
            linkStr.append("?shareUsr=");
            linkStr.append(Account.getInstance().getUserName());
            linkStr.append("&isCode=1&logCa=share_show");
            linkStr.append("&p2="+ Device.P2);
        }
        String link = linkStr.toString();
        // The cache file name comes from the link's hash, so the same link maps to the same path.
        // createQrBitmap still returns its first bitmap whatever path is given.
        String cachePath = PATH.getCacheDir() + link.hashCode() + "_dr";
        int padding = Util.dipToPixel(getContext(), 1);
        // Padding is 1dp on every side except the right, which is one pixel less.
        iv.setPadding(padding, padding, padding - 1, padding);
        int color = getContext().getResources().getColor(R.color.fcfcfc);
        iv.setBackgroundColor(color);
        iv.setImageBitmap(createQrBitmap(link, cachePath, index));
    }

    /**
     * 发起审核笔记请求
     */
    private void checkNote() {
        // noteRequested is set before the request goes out, so a show() call made while waiting
        // does not start a second check.
        noteChecking = true;
        noteRequested = true;
        String url = URL.appendURLParam(URL.URL_SHARE_NOTE_CHECK);
        ArrayMap<String, String> pms = new ArrayMap<String, String>();
        pms.put("content", checkContent);
        StartupHelper.appendCommonParams(pms);
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object t, Object... obj) {
                // noteChecking is cleared for any event, but only event 0 (failure) and event 5
                // (response string) change the dialog; other events leave it waiting.
                noteChecking = false;
                switch (event) {
                    case 0:
                        onNoteRequestFailed();
                        break;
                    case 5:
                        if (t != null && (t instanceof String)) {
                            JSONObject json = JSON.parseObject((String)t);
                            if (json != null) {
                                // The reply must be JSON with code 0. Its body is an int that
                                // handleCheckResult treats as a pass only when it equals 1. A
                                // non-string reply, unparsable JSON or a non-zero code counts as
                                // failure.
                                int code = json.getIntValue("code");
                                if (code != 0) {
                                    onNoteRequestFailed();
                                } else {
                                    int result = json.getIntValue("body");
                                    handleCheckResult(result);
                                }
                            } else {
                                onNoteRequestFailed();
                            }
                        } else {
                            onNoteRequestFailed();
                        }
                        break;
                }
            }
        };

        try {
            // The content and common parameters are sent as a form-encoded POST body built by
            // buildQuery.
            PluginRely.postUrlString(false, url, listener, null, buildQuery(pms));
        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
            onNoteRequestFailed();
        }
    }

    private void onUserActivity()
    {
        // Input that reaches this dialog is reported to the host activity's onUserInteraction,
        // which it would otherwise not see while the dialog holds focus.
        activity.onUserInteraction();
    }

    private void onNoteRequestFailed() {
        // Clearing noteRequested lets a later show() retry the check. The progress dialog from
        // show() is closed and the card is dismissed if it had opened.
        noteRequested = false;
        APP.hideProgressDialog();
        PluginRely.showToast(R.string.share_note_check_fail);
        if (isShowing()) {
            dismiss();
        }
    }

    private void handleCheckResult(final int result) {
        // The HTTP callback may arrive off the UI thread, so page updates and show() are posted to
        // it.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean pass = result == 1;
                // A failed check clears the note, so the card falls back to an excerpt.
                // ideaSpanned is rebuilt only when there is text to parse.
                idea = pass ? checkContent : "";
                if (!StringUtils.isEmptyNull(idea)) {
                    ideaSpanned = ZyEditorHelper.fromHtml(idea);
                }
                fillAllPages(false);
                adapter.notifyDataSetChanged();
                if (!pass) {
                    APP.showToast(R.string.share_note_check_not_pass);
                }
                // This second show() skips checkNote because noteRequested is still true. It hides
                // the progress dialog and opens the card.
                show();
            }
        });
    }

    private void readArgs() {
        bookId = args.getString(KEY_BOOK_ID);
        idea = args.getString(KEY_IDEA);
        imagePath = args.getString(KEY_IMAGE_PATH);
        digest = args.getString(KEY_DIGEST);
        bookName = args.getString(KEY_BOOK_NAME);
        imageUrl = args.getString(KEY_IMAGE_URL);
        author = args.getString(KEY_AUTHOR);
        ideaType = args.getInt(KEY_IDEA_TYPE);
        // For ideas the note text is never shown directly: a private note (type 2) is moved into
        // checkContent for the server check, and other types have their note dropped.
        if (ShareContentType.SHARE_TYPE_IDEA == contentType) {
            if (2 == ideaType) {
                checkContent = idea;
                isPrivate = true;
            }
            idea = "";
        } else if (ShareContentType.SHARE_TYPE_COMMENT == contentType) {
            // Review text may hold markup, so it is parsed into styled text here, once, for
            // setIdeaView.
            if (!StringUtils.isEmptyNull(idea)) {
                ideaSpanned = ZyEditorHelper.fromHtml(idea);
            }
        }
    }

    private void setBookInfo(SharePageView sp, String name, String author) {
        if (null != sp) {
            ((TextView)sp.findViewById(R.id.id_book_name)).setText(name);
            ((TextView)sp.findViewById(R.id.id_book_author)).setText(author);
        }
    }

    private void setDigestText(SharePageView sp, String digest) {
        if (null != sp) {
            if (!TextUtils.isEmpty(digest)) {
                sp.digestView.setVisibility(View.VISIBLE);
                sp.digestView.setText(digest);
            } else {
                sp.digestView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the UI thread. It loads the cover from imagePath, falling back to the default cover
     * and setting hasCover false. isShare true updates only sharePage. isShare false also updates
     * every preview page and its blur. isSaveShare true then renders sharePage to a bitmap and
     * saves it to shareImageUrl.
     */
    private void refreshCover(final boolean isSaveShare, final boolean isShare)
    {
        IreaderApplication.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap coverB = null;
                hasCover = true;
                coverB = VolleyLoader.getInstance().get(imagePath, 0, 0);

                if (coverB == null)
                {
                    hasCover = false;
                    coverB = VolleyLoader.getInstance().get(getContext(),
                            R.drawable.img_book_cover_default);
                }
                if (!isShare)
                {
                    int total = pageViews.size();
                    for (int i = 0; i < total; ++i)
                    {
                        ((MultiShapeView) pageViews.get(i).findViewById(R.id.id_book))
                                .setImageBitmap(coverB);
                        loadBlurCover(((SharePageView) pageViews.get(i)).getBackground(), imagePath, i);
                    }
                }

				/* 分享页 */
                if (sharePage != null)
                {
                    ((MultiShapeView) sharePage.findViewById(R.id.id_book)).setImageBitmap(coverB);
                    // The share page's blur follows the template selected in the pager, so only
                    // template 2 or a review gets a blurred background here.
                    loadBlurCover(sharePage.getBackground(), imagePath, viewPager.getCurrentItem());


                    if (isSaveShare&&!TextUtils.isEmpty(shareImageUrl)) {
                        Bitmap shareImage = BitmapUtil.getViewBitmap(sharePage);
                        //保存分享图
                        BitmapUtil.saveBitmap(shareImage, shareImageUrl);
                    }
                }

            }
        });
    }
    /**
     * 获取并设置想法
     */
    private void setIdeaView(SharePageView sp, int pageIndex) {
        if (null != sp) {
            DashTextView tv = (DashTextView) sp.findViewById(R.id.id_book_idea);
            if (StringUtils.isEmptyNull(idea)) {
                sp.ideaLayout.setVisibility(View.GONE);
            } else {
                if (null == ideaSpanned) {
                    tv.setText(idea);
                } else {
                    tv.setText(SpannableStringBuilder.valueOf(ideaSpanned));
                }
                // Template 3 adds 6.6dp of space under the note text.
                if (3 == pageIndex) {
                    tv.setPadding(0,0,0, Util.dipToPixel(getContext(), 6.6f));
                }
                sp.ideaLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void fillPage(SharePageView sp, boolean isNight, int index) {
        if (null == sp) return;
        // Reviews show a star score in place of the user row. Ideas show the account's nickname,
        // or its user name, or a fixed fallback, plus a suffix that depends on whether a note is
        // present, and the current time from DRMHelper.
        if (ShareContentType.SHARE_TYPE_COMMENT == contentType) {
            int score = args.getInt(KEY_VOTE_NUM);
            setScore(sp, score);
        } else {
            String name = TextUtils.isEmpty(Account.getInstance().getNickName()) ?
                    (TextUtils.isEmpty(Account.getInstance().getUserName()) ? "我" : Account.getInstance().getUserName())
                    :Account.getInstance().getNickName();
            name += TextUtils.isEmpty(idea) ? "的摘录" : "的读书手札";
            setUserInfo(sp, Account.getInstance().getAvatarUrl(), name, Util.getDateStr(new Date(DRMHelper.getCurrentTime())));
        }
        setIdeaView(sp, index);
        // This call runs after setScore and setUserInfo, so digest visibility is finally decided
        // by whether digest is empty.
        setDigestText(sp, digest);
        setBookInfo(sp, bookName, author);
        setupQrView(sp, index);
    }

    /**
     * Called after a note check to redraw every page with the new idea. imagePath gets the same
     * default as in loadCover, so it relies on imageUrl being non-null, as buildBundle ensures.
     */
    private void fillAllPages(boolean isShared)
    {
        if (TextUtils.isEmpty(imagePath))
        {
            imagePath = PATH.getCacheDir() + imageUrl.hashCode();
        }

        for (int i = 0; i < pageViews.size(); ++i)
        {
            SharePageView sp = (SharePageView) pageViews.get(i);
            fillPage(sp, enableNight, i);
        }
    }

    private void setupQrView(SharePageView rootV, int index) {
        if (null != rootV) {
            boolean isNight = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
            // Day mode and template 3 are the only case where needSmallPadding is true.
            boolean needSmallPadding = !isNight && 3 == index;
            ImageView qrCodeView = (ImageView) rootV.findViewById(R.id.id_iv_qr_code);
            setQrCode(qrCodeView, index, needSmallPadding);
        }
    }

    /**
     * 创建viewpager页面
     */
    public List<View> createPages()
    {
        // Pages are built only once; later calls return the same list. A review uses a single page
        // drawn with template 2, so it gets the blurred cover background.
        int total = 4;
        if (null == pageViews)
        {
            pageViews = new ArrayList<View>();
            if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                total = 1;
            }
            for (int i = 0; i < total; ++i)
            {
                SharePageView rootV = new SharePageView(activity);
                int index = i;
                if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                    index = 2;
                }
                rootV.init(false, contentType == ShareContentType.SHARE_TYPE_COMMENT, enableNight, index);
                if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                    // The review layout drops the scroll area's padding.
                    rootV.findViewById(R.id.share_book_scroll_layout).setPadding(0,0,0,0);
                }
                fillPage(rootV, enableNight, index);
                pageViews.add(rootV);
            }
            // The cover loads only after all pages exist, because refreshCover loops over
            // pageViews.
            loadCover();
        }

        return pageViews;
    }

    /**
     * Each call renders a new off-screen SharePageView in day mode (night false), using the
     * current template, or template 2 for reviews. The cover is set later on the UI thread through
     * refreshCover(false, true), which touches only this page. The returned request gives the
     * image path stored in shareImageUrl.
     */
    public MessageReqNote buildShareRequest()
    {
        sharePage = new SharePageView(getContext());
        int index;
        if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            index = 2;
        } else {
            index = viewPager.getCurrentItem();
        }
        sharePage.init(true, contentType == ShareContentType.SHARE_TYPE_COMMENT, false, index);
        fillPage(sharePage, false, index);
        refreshCover(false, true);
        MessageReqNote reqNote = ShareUtil.getReqFromBundle(sharePage, args);
        shareImageUrl = reqNote.mImageURL;
        return reqNote;
    }

    private void loadCover() {
        // With no pages there is nothing to show a cover on, so nothing is downloaded.
        if (null == pageViews || 1 > pageViews.size()) return;

        if (TextUtils.isEmpty(imagePath)) {
            imagePath = PATH.getCacheDir() + imageUrl.hashCode();
        }

        // An existing file at imagePath is used directly. If none exists, the cover is downloaded
        // there from imageUrl, or from the cover download URL for bookId when imageUrl is empty.
        if (!FILE.isExist(imagePath)) {
            String coverUrl = imageUrl;
            if (StringUtils.isEmpty(coverUrl) && !StringUtils.isEmpty(bookId)) {
                coverUrl = URL.URL_COVER_DOWNLOAD + bookId;

                coverUrl = URL.appendURLParam(coverUrl);
            }
            HttpChannel hc = new HttpChannel();
            hc.setOnHttpEventListener(new HttpListener() {
                @Override
                public void onHttpEvent(HttpTask task, int what, Object v) {
                    switch (what) {
                        // Events 0 and 7 both redraw the covers with saving on. When the download
                        // fails, refreshCover falls back to the default cover.
                        case 0:
                            refreshCover(true, false);
                            break;
                        case 7:
                            refreshCover(true, false);
                            break;
                        default:
                            break;
                    }
                }
            });
            hc.download(coverUrl, imagePath);
        } else {
            refreshCover(false, false);
        }
    }

    @Override
    public void onTabClick(int position)
    {
        // The pager is moved one page at a time toward the tapped tab, so every page in between is
        // selected. Example: current page 0 and tab 3 give 3 steps, setting items 1, 2 and 3 in
        // turn; tab 1 from page 3 steps back twice.
        int current = viewPager.getCurrentItem() % 4;
        int steps = position - current > 0 ? position - current : current - position;
        for (int j = 0; j < steps; j++)
        {
            viewPager.setCurrentItem(viewPager.getCurrentItem()
                    + (position - current > 0 ? 1 : -1));
        }

    }

    private void setScore(SharePageView rootV, int score)
    {
        if (null != rootV) {
            // This hides the user row and forces the digest visible. fillPage then calls
            // setDigestText, which hides the digest again when it is empty.
            rootV.userInfoLayout.setVisibility(View.GONE);
            rootV.digestView.setVisibility(View.VISIBLE);
            StarView starV = (StarView) rootV.findViewById(R.id.id_share_comment);
            float fullScore = 5;
            // The score is shown against a full score of 5.
            starV.setScore(fullScore, score);
        }
    }

    private void setUserInfo(SharePageView rootV, String avatarUrl, String username, String time) {
        if (null != rootV) {
            // This hides the digest and shows the user row; setDigestText, called after it, can
            // turn the digest back on.
            rootV.digestView.setVisibility(View.GONE);
            rootV.userInfoLayout.setVisibility(View.VISIBLE);
            MultiShapeView avatarView = (MultiShapeView) rootV.findViewById(R.id.id_user_cover);
            Util.setCover(avatarView, avatarUrl);
            TextView userNameV = (TextView) rootV.findViewById(R.id.id_user_name);
            userNameV.setText(username);
            TextView timeV = (TextView) rootV.findViewById(R.id.id_share_time);
            timeV.setText(time);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        onUserActivity();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        onUserActivity();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev)
    {
        onUserActivity();
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show()
    {
        // A review skips this dialog's window completely: it builds the share request and opens
        // UIShare with the single preview page. super.show() is never called, and nothing happens
        // if no page was built.
        if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            if (null == pageViews || 1 > pageViews.size()) return;

            UIShare shareUI = new UIShare(activity);
            MessageReqNote shareReq = buildShareRequest();
            shareUI.setShareData(pageViews.get(0), shareReq);
            shareUI.show();
        } else {
            if (!isShowing())
            {
                // The first display fills the screen from the bottom gravity set in the
                // constructor.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = gravity;
                getWindow().setAttributes(params);
                // 全屏显示
                if (windowAnim != 0)
                    getWindow().setWindowAnimations(windowAnim);
                // The guide and tip are posted 250ms later so the pager and card layout have been
                // measured; each step checks isShowing again in case the dialog closed in between.
                int delayTime = 250; // ms
                if (contentType == ShareContentType.SHARE_TYPE_IDEA) {
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isShowing()) return;
                            // The guide overlay is shown only once per install, tracked by a
                            // stored flag. Touching anywhere removes it, and onTouch returns false
                            // so the touch still reaches the views below.
                            boolean guideShown = SPHelperTemp.getInstance().getBoolean("guideNew13", false);
                            if (!guideShown) {
                                final FrameLayout guideLayout = new FrameLayout(activity);
                                ImageView gifView = new NightShadowImageView(activity);
                                gifView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                gifView.setImageResource(R.drawable.guide_idea_share_center);
                                guideLayout.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (guideLayout.getParent() != null) {
                                            BookSHUtil.removeFromParent(guideLayout);
                                        }
                                        return false;
                                    }
                                });

                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(APP.getAppContext(), 64));
                                View view = pageViews.get(viewPager.getCurrentItem()).findViewById(R.id.share_book_scroll_layout);
                                // If the gap between the card's bottom and the buttons is under
                                // 10dp, the 64dp guide is centred on screen. Otherwise it is
                                // centred vertically on the card. Example: pager top 100, card top
                                // 20, card height 400 and a 64px guide give a top margin of 100 +
                                // 20 + 200 - 32 = 288.
                                if (btnLayout.getTop() - viewPager.getTop() - view.getBottom() < Util.dipToPixel2(APP.getAppContext(), 10)) {
                                    params.gravity = Gravity.CENTER;
                                } else {
                                    params.topMargin = viewPager.getTop() + view.getTop() + view.getHeight() / 2 - params.height / 2;
                                    params.gravity = Gravity.CENTER_HORIZONTAL;
                                }

                                guideLayout.addView(gifView, params);
                                rootLayout.addView(guideLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                SPHelperTemp.getInstance().setBoolean("guideNew13", true);
                            }

                            if (!isShowing()) return;
                            // Cards that are not private show a one-time tip, tracked by its own
                            // stored flag.
                            if (!isPrivate) {
                                if (!SPHelperTemp.getInstance().getBoolean("privateNoe", false)) {
                                    APP.showToast(R.string.share_note_private);
                                    SPHelperTemp.getInstance().setBoolean("privateNoe", true);
                                }
                            }
                        }
                    }, delayTime);
                }
            }
            // Both cancel and dismiss close the navigation bar again when the host is the TXT
            // reader, so it does not stay visible after the card closes.
            setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (null != activity && activity instanceof Activity_BookBrowser_TXT) {
                        SystemBarUtil.closeNavigationBar(activity);
                    }
                }
            });
            setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (null != activity && activity instanceof Activity_BookBrowser_TXT) {
                        SystemBarUtil.closeNavigationBar(activity);
                    }
                }
            });
            // The first show() of a private note only sends the check and shows a progress dialog;
            // the card opens from handleCheckResult. A failed check clears noteRequested, so
            // calling show() again retries.
            if (isPrivate && !TextUtils.isEmpty(checkContent)) {
                if (!noteRequested) {
                    checkNote();
                    APP.showProgressDialog("");
                    return;
                }
                APP.hideProgressDialog();
            }
            APP.hideProgressDialog();
            super.show();
        }
    }
}
