/*
 * Draws a bar chart from an array of percentages, one bar per entry. onDraw splits the inner width
 * into equal slots and keeps one text line free above and below. Each slot gets a grey track and a
 * coloured bar whose height follows the clamped percentage, with the percentage above the bar and
 * a "Level n" label below it.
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
 * 学习进度图: one bar per level (Level 1 to 6), as high as the percentage of the level's units
 * completed, with the percentage above and the level name below it.
 */
public class LearnProgressChatView extends View {
    /**
     * Bar colours, reused by index modulo their count when there are more than six values.
     */
    private static final int[] COLORS = {
            Color.rgb(255, 111, 97), Color.rgb(255, 170, 50), Color.rgb(250, 210, 50),
            Color.rgb(110, 200, 90), Color.rgb(70, 170, 230), Color.rgb(150, 110, 220)};
    /**
     * Six zeros until setProgress; the array's length decides how many bars are drawn.
     */
    private int[] progress = new int[6];
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public LearnProgressChatView(Context context) {
        super(context);
        init();
    }

    public LearnProgressChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint.setColor(Color.rgb(235, 235, 235));
        textPaint.setColor(Color.rgb(90, 90, 90));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 sp turned into pixels by scaledDensity, so the labels follow the user's font size.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** @param progress the percentage (0 to 100) completed of each level, level 1 first */
    public void setProgress(int[] progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = progress.length;
        if (count == 0) {
            return;
        }
        // One text line is 1.4 times the text size; it sets both the space above and below the
        // tracks and the label offsets.
        float textHeight = textPaint.getTextSize() * 1.4f;
        float top = getPaddingTop() + textHeight;
        float bottom = getHeight() - getPaddingBottom() - textHeight;
        // E.g. an inner width of 600 with 6 values gives 100 px slots, 50 px bars centred in them
        // and 12.5 px corners.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float barWidth = slot / 2;
        float radius = barWidth / 4;
        for (int i = 0; i < count; i++) {
            // Clamped so values outside 0..100 never draw past the track.
            int percent = Math.max(0, Math.min(100, progress[i]));
            float cx = getPaddingLeft() + slot * i + slot / 2;
            rect.set(cx - barWidth / 2, top, cx + barWidth / 2, bottom);
            canvas.drawRoundRect(rect, radius, radius, trackPaint);
            // E.g. a track from 40 to 240 at 25% gives barTop 240 − 200 × 0.25 = 190.
            float barTop = bottom - (bottom - top) * percent / 100f;
            rect.set(cx - barWidth / 2, barTop, cx + barWidth / 2, bottom);
            barPaint.setColor(COLORS[i % COLORS.length]);
            // At 0% the bar has no height, so only the track shows.
            if (percent > 0) {
                canvas.drawRoundRect(rect, radius, radius, barPaint);
            }
            // The percentage sits 0.3 of a line above the bar top, so it rises with the bar.
            canvas.drawText(percent + "%", cx, barTop - textHeight * 0.3f, textPaint);
            canvas.drawText("Level " + (i + 1), cx, bottom + textHeight * 0.9f, textPaint);
        }
    }
}
