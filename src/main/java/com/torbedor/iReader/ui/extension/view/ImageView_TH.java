package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image of a menu entry. */
public class ImageView_TH extends ImageView {

    public ImageView_TH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
