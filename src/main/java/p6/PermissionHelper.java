/*
 * Checks for Android runtime permissions and asks for them. requestPermission is the main path: it
 * runs the granted callback at once when nothing needs asking. Otherwise it keeps the callbacks
 * and rationale in static fields, marks a request under way and asks the front activity with
 * REQUEST_CODE. The screen must hand the answer to onRequestPermissionsResult, which clears the
 * flag and then runs granted or denied, or shows the rationale dialog whose buttons run goSettings
 * or cancel. Only one request is tracked at a time, and resetPermissionState forgets it.
 */
package p6;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.content.pm.PackageManager;
import android.os.Build;
import java.util.ArrayList;
import java.util.List;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

public class PermissionHelper {

    /** Asked for at start-up: reading the user's book files. */
    public static String[] startupPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The permissions not granted yet; null before Android 6, which grants at install. */
    public static String[] filterDenied(String[] permissions) {
        // Null means there is nothing to ask, while an empty array means every permission is
        // already held.
        if (permissions == null || !canRequest()) {
            return null;
        }
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Reached only on Android 6 or later, where Context.checkSelfPermission exists.
            if (APP.getAppContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    /** Runtime permissions exist from Android 6 on. */
    public static boolean canRequest() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void onDenied() {
        LOG.I("PermissionHelper", "start-up permissions denied");
    }

    public interface PermissionListener {
        void onRequested(boolean isGrant);
    }

    /**
     * Marks answers that belong to requestPermission; hasStoragePermission asks with REQUEST_CODE
     * + 1, which onRequestPermissionsResult does not take.
     */
    private static final int REQUEST_CODE = 905;
    /**
     * True from the request until its answer arrives; while it is true, any new request is
     * dropped.
     */
    private static boolean sRequesting;
    private static String sRationale;
    private static Runnable sGranted;
    private static Runnable sDenied;
    private static Runnable sGoSettings;
    private static Runnable sCancel;

    public static boolean needsRuntimePermission() {
        return canRequest();
    }

    /**
     * Call this only when needsRuntimePermission is true, since checkSelfPermission on Context is
     * an Android 6 API.
     */
    public static boolean lacksPermission(String permission) {
        return APP.getAppContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    /** Forgets a request that is under way. */
    public static void resetPermissionState() {
        // After this, a late answer is ignored, because onRequestPermissionsResult checks
        // sRequesting.
        sRequesting = false;
        sGranted = sDenied = sGoSettings = sCancel = null;
    }

    /**
     * Runs granted when the permission is held, else asks for it from the screen in front
     * (pos: where it is asked, for the statistics). A refusal runs denied when given, else shows
     * the rationale with "settings" (goSettings) and "cancel" (cancel).
     */
    public static void requestPermission(String pos, String permission, String rationale, Runnable granted,
                                         Runnable denied, Runnable goSettings, Runnable cancel) {
        // Below Android 6, or when the permission is held, granted runs on the calling thread and
        // no state changes; granted must not be null on this path.
        if (!needsRuntimePermission() || !lacksPermission(permission)) {
            granted.run();
            return;
        }
        Activity activity = APP.getCurrActivity();
        // With no screen, or with a request already open, this returns without running any
        // callback, so the caller hears nothing.
        if (activity == null || sRequesting) {
            return;
        }
        // The state is stored before requestPermissions so that the answer finds these callbacks.
        sRequesting = true;
        sRationale = rationale;
        sGranted = granted;
        sDenied = denied;
        sGoSettings = goSettings;
        sCancel = cancel;
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    /** The answer to requestPermission, handed on by the screen. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        // Answers with other request codes, including hasStoragePermission's, and answers after a
        // reset are ignored.
        if (requestCode != REQUEST_CODE || !sRequesting) {
            return;
        }
        // The flag is cleared first so that a callback may start a new request.
        sRequesting = false;
        // An empty result array, as from an interrupted request, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            run(sGranted);
        } else if (sDenied != null) {
            run(sDenied);
        } else {
            // Copied now so the dialog buttons run this request's callbacks even if a later
            // request replaces the static fields.
            final Runnable goSettings = sGoSettings;
            final Runnable cancel = sCancel;
            // The dialog is not cancelable, so it closes only through one of its two buttons.
            new AlertDialog.Builder(activity).setMessage(sRationale).setCancelable(false)
                    .setPositiveButton(R.string.permission_go_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            run(goSettings);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            run(cancel);
                        }
                    }).show();
        }
    }

    /**
     * Every callback is optional, so a null one is skipped.
     */
    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public static void openAppSettings(Activity activity, String packageName) {
        // Opens the system details page of the given package, where the user can grant permissions
        // by hand.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)));
    }

    /** Whether storage may be read; asks for it when not. */
    public static boolean hasStoragePermission(Activity activity) {
        if (!needsRuntimePermission() || !lacksPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return true;
        }
        // Asks without waiting: it returns false now, and the answer comes back under REQUEST_CODE
        // + 1.
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE + 1);
        return false;
    }
}
