/*
 * DictWrapper calls exactly one of these once per lookup, and never the View overload.
 */
package com.torbedor.iReader.dict;

import android.view.View;

/** Result of a dictionary lookup: an entry (null when the word has none), a ready view, or a failure. */
public interface TranslateWordListener {
    void TranslateOk(DictParaphrasisInfo info);

    void TranslateOk(View view);

    void TranslateError();
}
