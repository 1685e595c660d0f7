/*
 * Makes a cheap blurred copy of a bitmap by shrinking it and averaging neighbouring pixels.
 */
package com.torbedor.iReader.widget;

import android.graphics.Bitmap;

/** Blur for card backgrounds. */
public class ImageBlur {

    /**
     * Scales src down to width x height and box-blurs it (radius in pixels, rows then columns).
     * The small result is meant to be stretched back up. Null in, null out.
     */
    public static Bitmap blur(Bitmap src, int width, int height, int radius) {
        if (src == null) return null;
        // Copied as a mutable ARGB_8888 bitmap so setPixels can write back and each pixel is one
        // packed int.
        Bitmap out = Bitmap.createScaledBitmap(src, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] px = new int[width * height];
        out.getPixels(px, 0, width, 0, 0, width, height);
        // Rows first (step 1, stride width), then columns (step width, stride 1); the two
        // one-dimensional boxes together give a square blur.
        boxBlur(px, width, height, radius, 1, width);
        boxBlur(px, height, width, radius, width, 1);
        out.setPixels(px, 0, width, 0, 0, width, height);
        return out;
    }

    /** Blurs each of the lines lines of len pixels; step: distance between pixels of a line, stride: between lines. */
    private static void boxBlur(int[] px, int len, int lines, int radius, int step, int stride) {
        // Each line is copied first because averages are written into px while the line is walked;
        // without the copy later pixels would average already blurred ones.
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int base = l * stride;
            for (int i = 0; i < len; i++) {
                line[i] = px[base + i * step];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends and n counts the pixels in it: with radius 2,
                // pixel 0 averages pixels 0 to 2, so n is 3.
                for (int j = Math.max(0, i - radius); j <= Math.min(len - 1, i + radius); j++, n++) {
                    int c = line[j];
                    // The unsigned shift keeps alpha from turning negative.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                px[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
