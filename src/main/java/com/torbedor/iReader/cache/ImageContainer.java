/*
 * Pairs a loaded bitmap with its cache key, so a listener can tell which request an answer belongs
 * to.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/** An image loaded for a request, with the cache path it was asked for. */
public class ImageContainer {
    public Bitmap mBitmap;
    public String mCacheKey;

    public ImageContainer(Bitmap bitmap, String cacheKey) {
        mBitmap = bitmap;
        mCacheKey = cacheKey;
    }
}
