// Stand-in for the native layout/render engine: the view the engine draws the current page on.
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

public class MainView extends View {
    private final LayoutCore mCore;

    public MainView(Context context, LayoutCore core) {
        super(context);
        mCore = core;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCore.onSurfaceChange(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCore.drawPage(canvas);
    }
}
