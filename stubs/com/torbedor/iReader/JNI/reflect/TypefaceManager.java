// Stand-in for the native layout engine's font registry: it keeps the paths of the fonts added.
package com.torbedor.iReader.JNI.reflect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TypefaceManager {

    private static final TypefaceManager sInstance = new TypefaceManager();
    private final List<String> mFontPaths = new CopyOnWriteArrayList<>();

    public static TypefaceManager getInstance() {
        return sInstance;
    }

    public void addNewFont(String path) {
        if (!mFontPaths.contains(path)) {
            mFontPaths.add(path);
        }
    }

    /** Turns the engine's font names into plain names: trimmed, without a font file's extension. */
    public void fixZYFontName(String[] fonts) {
        if (fonts == null) {
            return;
        }
        for (int i = 0; i < fonts.length; i++) {
            if (fonts[i] != null) {
                fonts[i] = fonts[i].trim().replaceAll("(?i)\\.(ttf|otf|ttc)$", "");
            }
        }
    }
}
