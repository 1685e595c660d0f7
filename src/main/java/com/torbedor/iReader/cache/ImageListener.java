/*
 * Callback pair for an image request: a success with the image and whether it came at once, or a
 * failure with its cause.
 */
package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

/** Hears the result of an image request, on the main thread. */
public interface ImageListener {
    /** isImmediate: the image came from the cache at once */
    void onResponse(ImageContainer response, boolean isImmediate);

    void onErrorResponse(ErrorVolley error);
}
