package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.net.HttpChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import http.HttpListener;
import http.HttpTask;

/** Decodes images from files and resources, and downloads images to their cache files. */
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
                // decodeStream gives null for data that is not an image, so an unreadable cache
                // file counts as absent.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
        }
        // Scaling needs both sizes positive; e.g. width 100 with height 0 returns the bitmap at
        // its own size.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Aspect ratio is not kept: a 200x100 image asked at 50x50 is squeezed to a square.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The drawable resource as a bitmap (null if it is not a bitmap). */
    public Bitmap get(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * The image kept at cachePath; when it is not there yet and url is a web address, it is
     * downloaded to cachePath first. The listener (none: only the download) hears on the main thread,
     * with cachePath as the cache key.
     */
    public void get(String url, final String cachePath, final ImageListener listener) {
        Bitmap cached = get(cachePath, 0, 0);
        if (cached != null) {
            if (listener != null) {
                // On a cache hit the listener runs on the calling thread, before get returns, with
                // isImmediate true.
                listener.onResponse(new ImageContainer(cached, cachePath), true);
            }
            return;
        }
        // A null cachePath also ends here, since there is nowhere to download to.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://")) || cachePath == null) {
            if (listener != null) {
                listener.onErrorResponse(new ErrorVolley("no image for " + url));
            }
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpTask task, int event, Object obj) {
                // Only event 7 leads to decoding the downloaded file; on any other event the
                // bitmap is null and a listener gets onErrorResponse with obj's text.
                Bitmap bitmap = event == 7 ? get(cachePath, 0, 0) : null;
                if (listener == null) {
                    return;
                }
                if (bitmap != null) {
                    listener.onResponse(new ImageContainer(bitmap, cachePath), false);
                } else {
                    listener.onErrorResponse(new ErrorVolley(String.valueOf(obj)));
                }
            }
        });
        // The listener is attached before the download starts, so it is in place for every event.
        channel.download(url, cachePath);
    }
}
