/*
 * Hashes text with MD5 and renders the 16-byte digest as 32 lower-case hex characters.
 */
package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** Lower-case hex MD5 of the text's UTF-8 bytes ("" for null). */
    public static String getMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Masking turns a signed byte into 0-255 and %02x pads it, so byte -1 gives "ff"
                // and byte 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Becomes an unchecked exception, so callers have nothing to catch.
            throw new IllegalStateException(e);
        }
    }

    /** getMD5 under the name the reader calls. */
    public static String md5(String text) {
        return getMD5(text);
    }
}
