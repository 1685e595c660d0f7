package com.torbedor.iReader.bookshelf.ui.polyeye;

public class PolyEyeTool {

    /** Whether the shelf has shown its "poly eye" entries in this run of the app. */
    public static boolean hasShownPolyEyes;

    /** A new start shows them again. */
    public static void resetShowPolyEyes() {
        hasShownPolyEyes = false;
    }
}
