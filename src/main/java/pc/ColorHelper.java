/*
 * Replaces the alpha byte of an ARGB colour int.
 */
package pc;

/** Colour arithmetic. */
public class ColorHelper {

    /** The colour with its alpha replaced: alpha 0..1, so 0.15 gives 0x26. */
    public static int withAlpha(int color, float alpha) {
        // Alpha is clamped first, so 1.5 gives 255 and -1 gives 0; the mask keeps the RGB bits.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return (color & 0x00FFFFFF) | (a << 24);
    }
}
