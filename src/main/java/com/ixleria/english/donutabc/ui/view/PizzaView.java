/*
 * Draws a pie fitted to the view's shorter side: setData stores the step count and completed
 * steps, and onDraw splits 360 degrees into equal slices from 12 o'clock clockwise. The first
 * progress slices are filled with donePaint and the rest pale, and each slice is outlined in white
 * when there are two or more.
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
 * 单元进度饼: a pie cut into one slice per step of a unit; the completed steps are filled from
 * the top, clockwise, the others stay pale.
 */
public class PizzaView extends View {
    private int total = 0;
    private int progress = 0;
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public PizzaView(Context context) {
        super(context);
        init();
    }

    public PizzaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        donePaint.setColor(Color.rgb(255, 190, 40));
        restPaint.setColor(Color.argb(160, 255, 255, 255));
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * @param total    number of steps (slices)
     * @param progress completed steps
     */
    public void setData(int total, int progress) {
        this.total = total;
        // Capped at total so no more slices are filled than exist; zero or a negative value fills
        // none.
        this.progress = Math.min(progress, total);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One stroke width is taken off the shorter side, half on each edge, so the outline is not
        // clipped; the square is then centred.
        float size = Math.min(getWidth(), getHeight()) - linePaint.getStrokeWidth();
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        // With no steps only a plain pale disc is drawn.
        if (total <= 0) {
            canvas.drawOval(bounds, restPaint);
            return;
        }
        // E.g. total 8 gives 45 degree slices; slice 2 starts at −90 + 90 = 0, i.e. 3 o'clock.
        float sweep = 360f / total;
        for (int i = 0; i < total; i++) {
            float start = -90 + i * sweep;
            // useCenter true makes each arc a wedge to the centre.
            canvas.drawArc(bounds, start, sweep, true, i < progress ? donePaint : restPaint);
            // A single slice is the whole disc, so no divider lines are drawn.
            if (total > 1) {
                canvas.drawArc(bounds, start, sweep, true, linePaint);
            }
        }
    }
}
