package com.torbedor.iReader.ui.view.widget.editor;

import android.text.Html;

/** Notes are kept as HTML. */
public class ZyEditorHelper {

    public static CharSequence fromHtml(String html) {
        return Html.fromHtml(html);
    }
}
