package com.torbedor.iReader.ui.extension.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Two balls circling each other side to side: the one in front grows to the largest radius, the
 * one behind shrinks to the smallest. Sizes are in dp.
 */
public class BallProgressBar extends View {

    private static final int FRONT_COLOR = 0xffe8554d;
    private static final int BACK_COLOR = 0xff4a90e2;

    private float mMaxRadius = 8f;
    private float mMinRadius = 4f;
    private int mDistance = 12;
    private float mPhase;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Runs from startBallAnimation to stopBallAnimation. */
    public ValueAnimator mAnimator;

    public BallProgressBar(Context context) {
        super(context);
    }

    public void setMaxRadius(float maxRadius) {
        mMaxRadius = maxRadius;
    }

    public void setMinRadius(float minRadius) {
        mMinRadius = minRadius;
    }

    /** Half the distance the balls travel. */
    public void setmDistance(int distance) {
        mDistance = distance;
    }

    public void startBallAnimation() {
        stopBallAnimation();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopBallAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        double angle = 2 * Math.PI * mPhase;
        float offset = (float) (mDistance * density * Math.cos(angle));
        float depth = (float) Math.sin(angle);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float mid = (mMaxRadius + mMinRadius) / 2 * density;
        float grow = (mMaxRadius - mMinRadius) / 2 * density;
        // The smaller ball is behind, so it is drawn first.
        if (depth < 0) {
            drawBall(canvas, cx + offset, cy, mid + grow * depth, FRONT_COLOR);
            drawBall(canvas, cx - offset, cy, mid - grow * depth, BACK_COLOR);
        } else {
            drawBall(canvas, cx - offset, cy, mid - grow * depth, BACK_COLOR);
            drawBall(canvas, cx + offset, cy, mid + grow * depth, FRONT_COLOR);
        }
    }

    private void drawBall(Canvas canvas, float x, float y, float radius, int color) {
        mPaint.setColor(color);
        canvas.drawCircle(x, y, radius, mPaint);
    }
}
