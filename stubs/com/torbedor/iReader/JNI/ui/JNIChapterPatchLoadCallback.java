// Stand-in for the native layout/render engine: the engine asks the app for the items shown after a chapter's text.
package com.torbedor.iReader.JNI.ui;

import java.util.List;

public interface JNIChapterPatchLoadCallback {
    JNIAdItem[] loadChapterFooterAdItem(int chapIndex);

    List<JNIChapterPatchItem> loadChapterFooter(int chapIndex);
}
