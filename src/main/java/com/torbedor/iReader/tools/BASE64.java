/*
 * Decodes Base64 text with the platform codec and turns malformed input into null instead of an
 * exception.
 */
package com.torbedor.iReader.tools;

import android.util.Base64;

/** Base64 of the engine's "JsonParam:" messages. */
public class BASE64 {

    /** The bytes the text encodes, or null when it is not Base64. */
    public static byte[] decode(String text) {
        try {
            // DEFAULT accepts the standard alphabet and ignores line breaks.
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
