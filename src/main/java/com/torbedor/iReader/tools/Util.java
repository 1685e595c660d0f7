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

public class Util {
    private static final int QUICK_CLICK_MS = 500;
    private static long sLastClickTime = Long.MIN_VALUE / 2;

    /** True for a click within 500 ms of the last accepted one: the caller drops it. */
    public static boolean inQuickClick() {
        long now = SystemClock.uptimeMillis();
        if (now - sLastClickTime < QUICK_CLICK_MS) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static int dipToPixel(Resources res, int dip) {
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
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Height of the bar under the content (navigation bar): the real display height less the usable one. */
    public static int getBottomStatusHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return real.heightPixels - usable.heightPixels;
    }

    /** The field of that name in the class or its nearest superclass, made accessible; null when none. */
    public static Field getFieldInClass(Class<?> clazz, String name) {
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
                field.set(obj, value);
            } catch (Throwable e) {
                // not declared here, or not settable
            }
        }
    }

    /** The name with the characters a file name may not hold replaced by '_'. */
    public static String getLegalFileName(String name) {
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /** Whether the text is an HTML page. */
    public static boolean isHtmlSource(String text) {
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
        final String path = url.startsWith("http") ? PATH.getCacheDir() + MD5.getMD5(url) : url;
        if (FILE.isExist(path)) {
            view.setImageBitmap(VolleyLoader.getInstance().get(path, 0, 0));
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpTask task, int event, Object obj) {
                if (event == 7) {
                    view.setImageBitmap(VolleyLoader.getInstance().get(path, 0, 0));
                }
            }
        });
        channel.download(url, path);
    }

    /** The day as yyyy-MM-dd. */
    public static String getDateStr(Date date) {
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
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
