package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.FILE;

import od.BitmapUtil;

/** Share constants and request builders. */
public class ShareUtil {

    public static final String TYPE_BOOK = "book";
    public static final String TYPE_NOTE = "note";
    public static final String POS_READING = "reading";

    public static String getTypeBook() {
        return TYPE_BOOK;
    }

    public static String getTypeNote() {
        return TYPE_NOTE;
    }

    public static String getPosReading() {
        return POS_READING;
    }

    /** Share title with one %s for the book name. */
    public static String getDefault() {
        return APP.getString(R.string.share_book_default_title);
    }

    public static String getDefaultShareURL() {
        return URL.URL_SHARE_BASE;
    }

    /** The default cover on the server, for targets that need an address. */
    public static String getDefualtCoverStore() {
        return URL.URL_SHARE_BASE + "/cover/default.png";
    }

    /** The default cover as a file (written from the app's drawable on first use). */
    public static String getDefaultCoverPath() {
        String path = PATH.getCacheDir() + "share_cover_default.png";
        if (!FILE.isExist(path)) {
            BitmapUtil.saveBitmap(VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.cover_default_new), path);
        }
        return path;
    }

    /** Name of a picker choice (the ShareEnum ordinal) for events. */
    public static String getShareType(int type) {
        return type >= 0 && type < ShareEnum.values().length ? ShareEnum.values()[type].name().toLowerCase() : "";
    }

    /** The note request of a card: its texts come from the card's args, its picture is the page saved as a file. */
    public static MessageReqNote getReqFromBundle(SharePageView page, Bundle args) {
        // A private note's text stays out of the request; it shows on the picture only if it passed the check.
        String idea = args.getInt(UIShareCard.KEY_IDEA_TYPE) == 2 ? "" : args.getString(UIShareCard.KEY_IDEA);
        MessageReqNote req = new MessageReqNote(args.getString(UIShareCard.KEY_TITLE), args.getString(UIShareCard.KEY_DIGEST),
                idea, POS_READING, TYPE_NOTE, null);
        req.mBookName = args.getString(UIShareCard.KEY_BOOK_NAME);
        req.mAuthor = args.getString(UIShareCard.KEY_AUTHOR);
        req.mBookUrl = args.getString(UIShareCard.KEY_BOOK_URL);
        req.mChapterId = args.getString(UIShareCard.KEY_CHAPTER_ID);
        req.mNoteType = args.getInt(UIShareCard.KEY_IDEA_TYPE);
        try {
            req.mBookId = Integer.parseInt(args.getString(UIShareCard.KEY_BOOK_ID));
        } catch (NumberFormatException e) {
            req.mBookId = 0;
        }
        req.isHideEdit = true;
        String path = PATH.getCacheDir() + "share_card.png";
        Bitmap card = BitmapUtil.getViewBitmap(page);
        BitmapUtil.saveBitmap(card, path);
        BitmapUtil.recycleBitmap(card);
        req.mImageURL = path;
        return req;
    }
}
