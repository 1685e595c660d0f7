package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import share.QQShareHandler;
import share.ShareHandler;

/**
 * Share dispatcher. NOTE with a card type opens the share card, NONE (and NOTE without one) the
 * target picker; a platform target goes to its handler, which reports to the ShareStatus of the
 * share in progress.
 */
public class Share {

    private static final Share sInstance = new Share();

    private ShareStatus mStatus;
    private ShareHandler mHandler;

    public static Share getInstance() {
        return sInstance;
    }

    public void onShare(Activity activity, ShareEnum shareEnum, MessageReq req, ShareStatus status) {
        onShare(activity, shareEnum, req, status, null);
    }

    public void onShare(Activity activity, ShareEnum shareEnum, MessageReq req, ShareStatus status, Handler handler) {
        if (status != null) {
            status.handler = handler;
            mStatus = status;
        }
        if (shareEnum == ShareEnum.NOTE && req instanceof MessageReqNote && ((MessageReqNote) req).mShareType != null) {
            MessageReqNote note = (MessageReqNote) req;
            new UIShareCard(activity, 0, null, UIShareCard.buildBundle(note.mTitle, note.mBookName,
                    String.valueOf(note.mBookId), note.mChapterId, note.mSummary, note.mContent, note.mAuthor,
                    note.mBookUrl, note.mImageURL, note.mIconPath, 0, note.mNoteType), note.mShareType).show();
        } else if (shareEnum == ShareEnum.NONE || shareEnum == ShareEnum.NOTE) {
            UIShare picker = new UIShare(activity);
            picker.setShareData(null, req);
            picker.show();
        } else {
            req.mEnum = shareEnum;
            mHandler = new QQShareHandler(activity, req);
            mHandler.authorize();
        }
    }

    /** Forwards a platform app's result (the host activity's onActivityResult) to the handler. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHandler instanceof QQShareHandler) {
            ((QQShareHandler) mHandler).onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Reports the result and ends the share in progress. */
    public void onShareStatus(MessageReq req, int type, String msg) {
        ShareStatus status = mStatus;
        recycle();
        if (status != null) {
            status.onShareStatus(req, type, msg);
        }
    }

    public void recycle() {
        mHandler = null;
        mStatus = null;
    }
}
