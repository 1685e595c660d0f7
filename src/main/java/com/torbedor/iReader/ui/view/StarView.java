package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** Five stars; as many are filled as the score is worth on a five-star scale. */
public class StarView extends View {

    private static final int STARS = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private float mFilled;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScore(float fullScore, float score) {
        mFilled = fullScore <= 0 ? 0 : Math.max(0, Math.min(STARS, score * STARS / fullScore));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getHeight(), getWidth() / (float) STARS);
        for (int i = 0; i < STARS; i++) {
            star(i * size + size / 2, getHeight() / 2f, size / 2);
            mPaint.setStyle(i < Math.round(mFilled) ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(0xFFF5A623);
            canvas.drawPath(mStar, mPaint);
        }
    }

    private void star(float cx, float cy, float r) {
        mStar.reset();
        for (int k = 0; k < 10; k++) {
            double a = Math.PI / 5 * k - Math.PI / 2;
            float rr = k % 2 == 0 ? r : r * 0.4f;
            float x = cx + (float) (rr * Math.cos(a));
            float y = cy + (float) (rr * Math.sin(a));
            if (k == 0) mStar.moveTo(x, y); else mStar.lineTo(x, y);
        }
        mStar.close();
    }
}
