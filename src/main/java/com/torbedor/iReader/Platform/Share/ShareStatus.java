package com.torbedor.iReader.Platform.Share;

import android.os.Handler;
import android.text.TextUtils;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.APP;

/** Receives the result of a share and tells the user. */
public class ShareStatus {

    public static final int STATUS_SUCCESS = 0;

    public String shareName;
    public int shareBookId;
    public Handler handler;

    public void onShareStatus(MessageReq req, int type, String msg) {
        if (type == STATUS_SUCCESS) {
            APP.showToast(R.string.share_success);
        } else if (TextUtils.isEmpty(msg)) {
            APP.showToast(R.string.share_failed);
        } else {
            APP.showToast(msg);
        }
    }
}
