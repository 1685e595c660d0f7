/*
 * A shared set of static helpers for the reader. They cover unit conversion, reflection lookups,
 * turning keys and touches into the engine's codes, building query strings and URLs, and logging
 * analytics. They also load covers, handle dates and number display, and compare ideas. The only
 * mutable state is the last accepted click time used by inQuickClick. The eye-protection and key
 * helpers read and write the shared read config from ConfigMgr.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.View;
import com.torbedor.iReader.app.APP;
import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import java.lang.reflect.Field;
import android.database.Cursor;
import android.text.TextUtils;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.net.HttpChannel;
import http.HttpListener;
import http.HttpTask;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.view.KeyEvent;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class Util {
    private static final int QUICK_CLICK_MS = 500;
    /**
     * Starting at half of Long.MIN_VALUE keeps now - sLastClickTime from overflowing; starting at
     * Long.MIN_VALUE itself, the subtraction would wrap negative and drop the very first click.
     */
    private static long sLastClickTime = Long.MIN_VALUE / 2;

    /** True for a click within 500 ms of the last accepted one: the caller drops it. */
    public static boolean inQuickClick() {
        long now = SystemClock.uptimeMillis();
        // A dropped click doesn't update the stamp: with clicks at 1000, 1300 and 1600, the middle
        // one is dropped and the last is 600 ms after 1000, so it is accepted.
        if (now - sLastClickTime < QUICK_CLICK_MS) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static int dipToPixel(Resources res, int dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
        // + 0.5, which is 5.
        return (int) (dip * res.getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPixel(Context context, int dip) {
        return dipToPixel(context.getResources(), dip);
    }

    public static int dipToPixel2(int dip) {
        return dipToPixel(APP.getResources(), dip);
    }

    public static int dipToPixel2(Context context, int dip) {
        return dipToPixel(context.getResources(), dip);
    }

    /** Names a view for accessibility and UI tests. */
    public static void setContentDesc(View view, String desc) {
        if (view != null) {
            view.setContentDescription(desc);
        }
    }

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.contains("Flyme");
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // Looks the platform dimension up by name; 0 comes back when the system doesn't define it.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Height of the bar under the content (navigation bar): the real display height less the usable one. */
    public static int getBottomStatusHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // The real metrics include the system bars and the usable metrics don't: 2340 real against
        // 2200 usable gives 140.
        return real.heightPixels - usable.heightPixels;
    }

    /** The field of that name in the class or its nearest superclass, made accessible; null when none. */
    public static Field getFieldInClass(Class<?> clazz, String name) {
        // Walks from the class up its superclasses, so a field declared in a subclass hides one of
        // the same name higher up.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable e) {
                // not declared here
            }
        }
        return null;
    }

    /** Sets the nearest field of that name; a failure is ignored. */
    public static void setField(Object obj, String name, Object value) {
        try {
            Field field = getFieldInClass(obj.getClass(), name);
            if (field != null) {
                // Only that nearest field is set; same-named fields further up the chain keep
                // their values.
                field.set(obj, value);
            }
        } catch (Throwable e) {
            // left as it was
        }
    }

    /** Sets the field of that name in every class along the chain that declares one; failures are ignored. */
    public static void setFieldAllClass(Object obj, String name, Object value) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                // Each class is tried on its own, so a failure in one class doesn't stop the
                // same-named field being set in the others.
                field.set(obj, value);
            } catch (Throwable e) {
                // not declared here, or not settable
            }
        }
    }

    /** The name with the characters a file name may not hold replaced by '_'. */
    public static String getLegalFileName(String name) {
        // Replaces each of \ / : * ? " < > | with '_': "a/b:c" gives "a_b_c"; null gives "".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /** Whether the text is an HTML page. */
    public static boolean isHtmlSource(String text) {
        // Trimming and lower-casing let leading whitespace and "<!DOCTYPE HTML" still match.
        String head = text == null ? "" : text.trim().toLowerCase();
        return head.startsWith("<!doctype html") || head.startsWith("<html");
    }

    public static int dipToPixel(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Click analytics: recorded to the log only. */
    public static void clickEvent(EventMapData data) {
        LOG.I("clickEvent", String.valueOf(data));
    }

    public static void clickEvent(EventMapData data, boolean realTime) {
        // realTime is not used; the call is logged the same way as the one-argument form.
        clickEvent(data);
    }

    /** Expose analytics: recorded to the log only. */
    public static void showEvent(EventMapData data, boolean realTime) {
        LOG.I("showEvent", String.valueOf(data));
    }

    /** Shows the image at url (a file, or an address fetched once into the cache) in the view. */
    public static void setCover(final MultiShapeView view, final String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // A remote address is cached under the MD5 of its URL in the cache folder, so the same URL
        // always maps to the same file; a local path is used as it is.
        final String path = url.startsWith("http") ? PATH.getCacheDir() + MD5.getMD5(url) : url;
        if (FILE.isExist(path)) {
            // A cached or local file is shown at once, with no download.
            view.setImageBitmap(VolleyLoader.getInstance().get(path, 0, 0));
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpTask task, int event, Object obj) {
                // The view is only set on event 7; other listener events leave it unchanged.
                if (event == 7) {
                    view.setImageBitmap(VolleyLoader.getInstance().get(path, 0, 0));
                }
            }
        });
        channel.download(url, path);
    }

    /** The day as yyyy-MM-dd. */
    public static String getDateStr(Date date) {
        // A new formatter per call, because SimpleDateFormat keeps state and can't be shared
        // across threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    public static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /** the whole stream as UTF-8 text; the stream is closed */
    public static String readString(java.io.InputStream in) throws java.io.IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoding once at the end means a multi-byte UTF-8 character split across two
            // 4096-byte reads is still decoded correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The engine's key codes: page back, page forward, or a key it does not handle. */
    public static final int JNI_KEY_NONE = 0;
    public static final int JNI_KEY_PREV = 1;
    public static final int JNI_KEY_NEXT = 2;

    /**
     * The key as the engine knows it: volume up, page up and up/left go back a page; their
     * opposites go forward. The volume keys page only while the reading settings let them.
     */
    public static int getJNIKeyEventCode(KeyEvent event) {
        // Read on every key so a change to the volume-key setting applies at once.
        boolean volumePages = ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!volumePages) {
                    return JNI_KEY_NONE;
                }
                // Up pages back and down pages forward, only when the setting is on; otherwise
                // both volume keys return JNI_KEY_NONE.
                return event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? JNI_KEY_PREV : JNI_KEY_NEXT;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return JNI_KEY_PREV;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return JNI_KEY_NEXT;
            default:
                return JNI_KEY_NONE;
        }
    }

    /** 0 for a key going down, 1 for a key coming up, as the engine takes them. */
    public static int getJNIKeyEventAction(KeyEvent event) {
        // Every action other than ACTION_UP, including ACTION_MULTIPLE, is sent as 0.
        return event.getAction() == KeyEvent.ACTION_UP ? 1 : 0;
    }

    /** A declared method of the class or of a superclass, made accessible; null when there is none. */
    public static Method getMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // The parameter types must match the declaration exactly; the first class in the
                // chain that declares it wins.
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (Exception e) {
                // try the superclass
            }
        }
        return null;
    }

    /** key=value pairs joined by '&' in key order, the values URL-encoded (UTF-8). */
    public static String getSortedParamStr(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap orders keys naturally, so the same parameters always give the same string
        // whatever the map's order: {b:"x y", a:"1"} gives "a=1&b=x+y".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as an empty value: "k=".
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                // UTF-8 is always there
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }

    /** Inches to pixels on this screen. */
    public static int inToPixel(Context context, float inches) {
        // Uses the screen's physical horizontal density: 0.5 inch at an xdpi of 400 gives 200 px.
        return (int) (inches * context.getResources().getDisplayMetrics().xdpi + 0.5f);
    }

    /** Today as yyyyMMdd. */
    public static int getCurrDate() {
        // Locale.US keeps the digits ASCII so parseInt can read them on any device language.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }

    /** Whether a yyyyMMdd date (getCurrDate) is today. */
    public static boolean isToday(int date) {
        return date == getCurrDate();
    }

    /** A count for display: as it is below 10000, else in units of 10000 ("1.2万"). */
    public static String getFormatNum(int num) {
        // Counts below 10000, negatives included, come back as plain digits.
        if (num < 10000) {
            return String.valueOf(num);
        }
        // One decimal place, rounded: 12345 gives "1.2万" and 15000 gives "1.5万"; Locale.US keeps
        // '.' as the decimal point.
        return String.format(Locale.US, "%.1f万", num / 10000f);
    }

    /** Turns the app's own eye protection (a warm page filter) on or off and saves it. */
    public static void changeProtectEyesMIUILocal(boolean on) {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        // Changes the shared read config object, so readers of mProtectEyes see the new value
        // before the save finishes.
        config.mProtectEyes = on;
        config.save();
    }

    /** Whether a file can be written where books are kept, for error reports: "write ok" or why not. */
    public static String testWriteFile() {
        // Probes with a hidden one-byte file that is deleted at once; the text returned tells a
        // failed write apart from a failed delete.
        java.io.File file = new java.io.File(PATH.getBookDir(), ".write_test");
        try {
            file.getParentFile().mkdirs();
            java.io.FileOutputStream out = new java.io.FileOutputStream(file);
            out.write(1);
            out.close();
            return file.delete() ? "write ok" : "write ok, delete failed";
        } catch (java.io.IOException e) {
            return "write failed: " + e.getMessage();
        }
    }

    public static boolean isVivoPhone() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The touch action as the engine takes it: 0 down, 1 up, 2 move, 3 cancel. */
    public static int getJNIMotionEventAction(android.view.MotionEvent event) {
        // Pointer down/up for extra fingers and moves all become 2, so the engine only sees 0, 1,
        // 2 or 3.
        switch (event.getActionMasked()) {
            case android.view.MotionEvent.ACTION_DOWN:
                return 0;
            case android.view.MotionEvent.ACTION_UP:
                return 1;
            case android.view.MotionEvent.ACTION_CANCEL:
                return 3;
            default:
                return 2;
        }
    }

    /** Runs the task when a user is signed in; else opens the sign-in (which is refused here). */
    public static void checkLoginOrExecute(Activity activity, Runnable task) {
        // The task only runs with a signed-in user; otherwise the sign-in flow starts and the task
        // is not kept to run later.
        if (com.torbedor.iReader.plugin.PluginRely.isLoginSuccess()) {
            task.run();
        } else {
            com.torbedor.iReader.plugin.PluginRely.login(activity);
        }
    }

    /** Keeps a dialog's content 20dp off the dialog's left and right edges. */
    public static void applyAlertDialogCenterMargin(android.view.ViewGroup content) {
        int margin = dipToPixel2(20);
        // Only the left and right padding change; the top and bottom padding are kept.
        content.setPadding(margin, content.getPaddingTop(), margin, content.getPaddingBottom());
    }

    /** Expose analytics: recorded to the log only. */
    public static void showEvent(EventMapData data) {
        // Logged the same as the two-argument form with realTime false.
        showEvent(data, false);
    }

    /** key=value pairs joined by '&', each value URL-encoded in the charset (UTF-8 when empty). */
    public static String getUrledParamStr(Map<String, String> params, String charset)
            throws java.io.UnsupportedEncodingException {
        // An empty or null charset falls back to UTF-8.
        String enc = TextUtils.isEmpty(charset) ? "UTF-8" : charset;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keeps the map's own iteration order, unlike getSortedParamStr, and String.valueOf
            // turns a null value into the text "null".
            sb.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), enc));
        }
        return sb.toString();
    }

    /** the two arrays one after the other; either may be null (both null: null) */
    public static <T> T[] concat(T[] first, T[] second) {
        if (first == null) {
            // When one array is null the other is returned as the same object, not a copy.
            return second;
        }
        if (second == null) {
            return first;
        }
        // copyOf keeps the first array's element type, and the second array is placed after it.
        T[] all = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /** the SD card cannot be used: a toast says so and true comes back */
    public static boolean toastSdcard() {
        // Only a mounted external storage counts as usable; any other state shows the toast.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            return false;
        }
        com.torbedor.iReader.app.APP.showToast(com.syhzx.wyxiaoshuo.R.string.tip_sdcard_unavailable);
        return true;
    }

    /** url with the parameters ("a=1&b=2") added */
    public static String pinUrlParam(String url, String params) {
        if (url == null || params == null || params.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + params;
    }

    /** The ideas of newer that older does not hold (the same idea: the same unique key, else the same id). */
    public static java.util.ArrayList<ideadata.Idea> getDifferent(java.util.ArrayList<ideadata.Idea> older,
                                                                  java.util.ArrayList<ideadata.Idea> newer) {
        java.util.ArrayList<ideadata.Idea> diff = new java.util.ArrayList<>();
        // A null newer gives an empty list and a null older gives all of newer, so the result is
        // never null.
        if (newer == null) {
            return diff;
        }
        for (ideadata.Idea idea : newer) {
            boolean held = false;
            if (older != null) {
                // Compares each new idea against every old one, so the cost grows with the product
                // of the two sizes.
                for (ideadata.Idea old : older) {
                    if (isSameIdea(old, idea)) {
                        held = true;
                        break;
                    }
                }
            }
            if (!held) {
                diff.add(idea);
            }
        }
        return diff;
    }

    private static boolean isSameIdea(ideadata.Idea a, ideadata.Idea b) {
        if (a == b) {
            return true;
        }
        // When either idea has a unique key, only the keys are compared: an idea with key "u1" and
        // one with no key but the same id are treated as different.
        if (!TextUtils.isEmpty(a.getUnique()) || !TextUtils.isEmpty(b.getUnique())) {
            return TextUtils.equals(a.getUnique(), b.getUnique());
        }
        return TextUtils.equals(a.getId(), b.getId());
    }
}
