/*
 * Computes a file's MD5 as lowercase hex, reading the file in 8 KB chunks.
 */
package yb;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMd5Helper {

    /** Hex MD5 of the file's content; null when it can't be read. */
    public String getMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end, which ends the loop, so the digest covers the whole file
            // without holding it in memory.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two hex digits per byte turn the 16-byte digest into a 32-character string.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as a missing file, gives null; try-with-resources still closes the
            // stream.
            return null;
        }
    }
}
