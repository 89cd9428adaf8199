/*
 * Draws a ring fitted to the view's shorter side: a pale full rim, and over it an arc of progress
 * degrees starting at 12 o'clock and running clockwise, both stroked 5 dp wide.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度圈: a ring whose arc grows clockwise from the top; the progress is in degrees, 0 to 360
 * (a full ring).
 */
public class ProgressWheel extends View {
    private int progress = 0;
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 5 dp turned into pixels, shared by the rim and the bar.
        float width = 5 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.argb(90, 255, 255, 255));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.rgb(255, 120, 60));
    }

    /** @param progress degrees of the ring to fill, 0 to 360 */
    public void setProgress(int progress) {
        // Degrees, not percent: half the ring is 180.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the stroke stays inside the square, e.g. a 100
        // px view at 10 px stroke gives an oval from 5 to 95.
        float half = barPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        // The full rim is drawn first so the bar paints over it.
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // −90 degrees is 12 o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
