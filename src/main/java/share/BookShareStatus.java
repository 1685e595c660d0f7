/*
 * Builds a book share request from a BookItem and hands it to the Share singleton, with this
 * object as the status callback. shareBook filters the book by type and picks a cover image path.
 * It wraps the name, title, label, book URL and cover in a MessageReqBook and logs a "share" event
 * with the book or resource id. It then starts the share with no target platform chosen. Status
 * callbacks go to the superclass unchanged, and onShareDone does nothing.
 */
package share;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.MessageReq;
import com.torbedor.iReader.Platform.Share.MessageReqBook;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import k8.BookDownloadUtil;
import n6.BookUrlUtil;
import od.BitmapUtil;
import util.StringUtils;

import org.json.JSONObject;

public class BookShareStatus extends ShareStatus {

    /**
     * A null book returns at once. Each rejecting check stops the share after at most a toast.
     * Exceptions thrown while building or sending the request are swallowed, so the caller gets no
     * error signal.
     */
    public void shareBook(BookItem shareBook, Activity activity, String lable) {
        if (shareBook == null) {
            return;
        }
        // These inherited fields are set before the type check, so they hold this book even when
        // the share is then refused.
        shareName = shareBook.mName;
        shareBookId = shareBook.mBookID;
        boolean isShareBook = false;

        // Types 8, 9, 10, 24, 26, 27 and 28 pass with isShareBook false. Type 5 passes only with a
        // nonzero book id. Any other type shows the local-book tip and stops.
        switch (shareBook.mType) {
            case 10:
            case 9:
            case 28:
            case 27:
            case 26:
            case 24:
            case 8:
                break;
            case 5:
                if (shareBookId == 0) {
                    APP.showToast(R.string.share_local_book_tips);
                    return;
                }
                // isShareBook only decides below whether the cover from mReadPosition may be used:
                // hasDownloadSize must accept the total size and mDownStatus must be 0.
                if (BookDownloadUtil.hasDownloadSize(shareBook.mDownTotalSize) && shareBook.mDownStatus == 0) {
                    isShareBook = true;
                }
                break;
            default:
                APP.showToast(R.string.share_local_book_tips);
                return;
        }

        String bookName = PATH.getBookNameNoQuotation(shareBook.mName);

        String shareTitle = String.format(ShareUtil.getDefault(), bookName);

        String coverPath = shareBook.mCoverPath;
        // A book with an id falls back to the cover derived from mFile unless it was flagged above
        // and the derived file exists; e.g. a type-8 book always falls back, since isShareBook
        // stays false.
        if (shareBook.mBookID != 0) {
            coverPath = BookDownloadUtil.getCoverPath(shareBook.mReadPosition);
            if (!isShareBook || !FILE.isExist(coverPath)) {
                coverPath = PATH.getBookCoverPath(shareBook.mFile);
            }
        } else {

            if (!StringUtils.isEmpty(coverPath) && coverPath.endsWith(".bmp")) {
                coverPath = ShareUtil.getDefaultCoverPath();
            }
            // A cover over 500 * 1024 = 512000 bytes is reloaded at the default cover drawable's
            // width and height. It is saved in the cache dir under the MD5 of its path, so the
            // same large cover always maps to the same cache file.
            if (FILE.isExist(coverPath) && FILE.getSize(coverPath) > 500 * 1024) {

                String MD5Path = PATH.getCacheDir() + MD5.getMD5(coverPath);
                Bitmap def = VolleyLoader.getInstance().get(activity, R.drawable.cover_default_new);

                Bitmap temp = VolleyLoader.getInstance().get(coverPath, def.getWidth(), def.getHeight());
                BitmapUtil.saveBitmap(temp, MD5Path);
                coverPath = MD5Path;
            }
        }

        try {
            MessageReqBook req = new MessageReqBook(bookName, shareTitle, shareTitle, lable, ShareUtil.getTypeBook(), BookUrlUtil.getBookUrl(shareBook.mBookID), coverPath, shareBook.mFile);
            req.mAuthor = shareBook.mAuthor;
            req.mBookName = shareBook.mName;
            req.mBookId = shareBook.mBookID;
            JSONObject json = new JSONObject();
            json.put("id", String.valueOf(shareBook.mBookID));
            // The first extra entry carries the platform book id as JSON.
            req.add(json.toString());
            json = new JSONObject();
            json.put("pos", lable);
            // For type 5 the resource fields are refreshed from the catalog row found by mID. A
            // missing row or a query error leaves them as they were, and the cursor is closed
            // either way.
            if (shareBook.mType == 5) {
                Cursor cursor = null;
                try {
                    cursor = DBAdapter.getInstance().queryCatalogItemById(shareBook.mID);
                    if (cursor.moveToFirst()) {
                        shareBook.mResourceType = cursor.getInt(cursor.getColumnIndex("resource_type"));
                        shareBook.mResourceName = cursor.getString(cursor.getColumnIndex("resource_name"));
                        shareBook.mResourceId = cursor.getInt(cursor.getColumnIndex("resource_id"));
                        shareBook.mResourceVersion = cursor.getInt(cursor.getColumnIndex("resource_version"));
                    }
                } catch (Exception e) {
                } finally {
                    Util.close(cursor);
                }
            }

            // The analytics id is the resource id when mResourceType is 1, else the book id.
            if (shareBook.mResourceType == 1) {
                json.put("id", String.valueOf(shareBook.mResourceId));
            } else {
                json.put("id", String.valueOf(shareBook.mBookID));
            }
            BEvent.event("share", json.toString());
            // If the request has neither a local nor a network image, the default cover path is
            // sent instead.
            boolean hasImage = req.isLocal() || req.isNet();
            if (!hasImage) {
                req.mImageURL = ShareUtil.getDefaultCoverPath();
            }
            // ShareEnum.NONE leaves the target open; results come back through this object and the
            // inherited handler.
            Share.getInstance().onShare(activity, ShareEnum.NONE, req, this, handler);

        } catch (Exception e) {
        }
    }

    @Override
    public void onShareStatus(MessageReq req, int type, String msg) {
        super.onShareStatus(req, type, msg);
    }

    public void onShareDone(MessageReq req, int type, String msg) {
    }

}
