package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decodes images from files and resources. */
public class VolleyLoader {
    private static final VolleyLoader sInstance = new VolleyLoader();

    public static VolleyLoader getInstance() {
        return sInstance;
    }

    /** The image file scaled to width x height (0, 0 = its own size); null when absent or unreadable. */
    public Bitmap get(String path, int width, int height) {
        Bitmap bitmap = null;
        if (path != null && new File(path).isFile()) {
            try (InputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
        }
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The drawable resource as a bitmap (null if it is not a bitmap). */
    public Bitmap get(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
