/*
 * Renders a QR code as a bitmap with ZXing, with an optional cache file. createQRCode tries the
 * cache file first. Only when the file is missing or can't be loaded does it encode the content,
 * paint one pixel per matrix cell and save the result back.
 */
package util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.FILE;

import java.util.EnumMap;
import java.util.Map;

import od.BitmapUtil;

/** QR codes as bitmaps. */
public class QRCodeUtil {

    /**
     * A width x height QR code of content, fg on bg (logo: none is drawn; the callers pass null).
     * With a cachePath, the bitmap is read from that file when it exists, else saved there.
     */
    public static Bitmap createQRCode(String content, int width, int height, int bgColor, int fgColor, Bitmap logo,
                                      String cachePath, ErrorCorrectionLevel level) throws WriterException {
        if (cachePath != null && FILE.isExist(cachePath)) {
            // A cached bitmap is returned as it is, so this call's size, colours and level are not
            // applied to it.
            Bitmap cached = VolleyLoader.getInstance().get(cachePath, 0, 0);
            if (cached != null) return cached;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // UTF-8 lets non-ASCII content be encoded; margin 0 lets the code fill the whole bitmap
        // without a quiet zone.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.MARGIN, 0);
        // The writer scales the matrix to width x height; a WriterException from it goes up to the
        // caller.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: pixel (x, y) lands at y * width + x, e.g. x 5, y 2 in a
                // 100-wide code lands at 205.
                pixels[y * width + x] = matrix.get(x, y) ? fgColor : bgColor;
            }
        }
        // ARGB_8888 keeps the colours' alpha, so fgColor and bgColor need one, e.g. 0xFF000000 for
        // opaque black.
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (cachePath != null) {
            BitmapUtil.saveBitmap(bitmap, cachePath);
        }
        return bitmap;
    }
}
