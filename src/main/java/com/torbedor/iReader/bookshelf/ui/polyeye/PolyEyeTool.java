/*
 * The only method has an empty body, so calling it changes nothing.
 */
package com.torbedor.iReader.bookshelf.ui.polyeye;

public class PolyEyeTool {

    /** A new start shows the shelf's "poly eye" entries again (the shelf here shows none). */
    public static void resetShowPolyEyes() {
    }
}
