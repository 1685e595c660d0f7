// Stand-in for the native layout/render engine: the engine asks the app for a chapter's keywords.
package com.torbedor.iReader.JNI.ui;

import java.util.List;

public interface JNIChapterGraphKeywordCallback {
    List<String> loadChapterGraphKeyword(int chapIndex);
}
