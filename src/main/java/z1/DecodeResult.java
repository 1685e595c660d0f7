/*
 * Immutable pair of the decoded text and its barcode format; the constructor sets both once, and
 * the getters only read them.
 */
package z1;

import com.google.zxing.BarcodeFormat;

/**
 * What the decode thread found in a preview frame: the text and the barcode format.
 */
public class DecodeResult {
    private final String text;
    private final BarcodeFormat format;

    public DecodeResult(String text, BarcodeFormat format) {
        this.text = text;
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public BarcodeFormat getFormat() {
        return format;
    }
}
