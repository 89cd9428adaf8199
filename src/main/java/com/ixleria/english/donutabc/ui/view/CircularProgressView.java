/*
 * Draws a 270° stroked arc in a centred square and spins it by advancing startAngle with a
 * repeating ValueAnimator. Each update redraws the view. Hiding or detaching the view cancels the
 * animator but keeps startAngle, so the next startAnimation continues from the same point.
 */
package com.ixleria.english.donutabc.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 加载圈: an arc that spins round while something loads; startAnimation() starts it, and it
 * stops when the view is hidden or leaves the window.
 */
public class CircularProgressView extends View {
    /**
     * The length of the arc in degrees, which leaves a 90° gap.
     */
    private static final float SWEEP = 270;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    /**
     * In drawArc angles, 0 points to 3 o'clock and angles grow clockwise, so -90 starts the arc at
     * the top.
     */
    private float startAngle = -90;

    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(255, 150, 40));
    }

    /** Starts spinning (one turn a second) from where the arc is. */
    public void startAnimation() {
        // Cancels any running animator so two cannot update the angle at once.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        final float from = startAngle;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: stopped at startAngle 80, a restart runs 80 to 440 each second. The
                // angle grows across restarts, which drawArc accepts.
                startAngle = from + (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Making the view visible again does not restart the spin; startAnimation must be called
        // again.
        if (visibility != VISIBLE) {
            stopAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled so the infinite animator does not keep invalidating a detached view.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc is inset by half the stroke so the stroke stays inside the view. Example: a
        // 100×60 view with an 8 px stroke gives size 60, left 20, top 0 and bounds (24, 4, 76,
        // 56).
        float half = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(bounds, startAngle, SWEEP, false, paint);
    }
}
