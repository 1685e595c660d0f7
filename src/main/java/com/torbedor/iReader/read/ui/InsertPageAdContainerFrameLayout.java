/*
 * A frame layout subclass that only passes its XML attributes through to AdFrameLayout and adds no
 * behaviour of its own.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.util.AttributeSet;

/** The reader's book container, which would also hold an ad inserted between pages (none fill here). */
public class InsertPageAdContainerFrameLayout extends AdFrameLayout {

    public InsertPageAdContainerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
