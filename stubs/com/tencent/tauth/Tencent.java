// Stand-in for the Tencent QQ open SDK's entry point (com.tencent.tauth), which no registry serves.
// A share is a request to the QQ app: without the app installed it fails at once with an error;
// with it, a request that lacks what its req_type needs fails too, and a complete one is sent to the
// app. The app's answer comes back through the host's onActivityResult to onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** Request code of the share activity. */
    public static final int REQUEST_SHARE = 10100;
    public static final int ERROR_NOT_INSTALLED = -6;
    public static final int ERROR_BAD_REQUEST = -5;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "shareToQQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "shareToQzone", params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "publishToQzone", params, listener);
    }

    private void send(Activity activity, String action, Bundle params, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed"));
            return;
        }
        String missing = missing(params);
        if (missing != null) {
            listener.onError(new UiError(ERROR_BAD_REQUEST, "share request without " + missing));
            return;
        }
        Intent intent = new Intent(QQ_PACKAGE + "." + action).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appid", appId);
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    /** What each req_type must carry: 1 (link) a target, 5 (picture) an image, 3 (publish) images. */
    private static String missing(Bundle params) {
        switch (params.getInt("req_type")) {
            case 1:
                return params.getString("targetUrl") == null ? "targetUrl" : null;
            case 5:
                return params.getString("imageLocalUrl") == null && params.getString("imageUrl") == null ? "image" : null;
            case 3:
                return params.getStringArrayList("imageUrl") == null ? "imageUrl" : null;
            default:
                return "req_type";
        }
    }

    /** The QQ app's answer to a share: OK = done (its extras), CANCELED = left, else an error. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "QQ share failed"));
        }
        return true;
    }
}
