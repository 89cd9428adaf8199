/*
 * Keeps its text on one line and shrinks the size until the text fits. It starts from the layout
 * size and steps down 1 px at a time, measuring with a copy of the view's paint, never going below
 * a third of that size. It refits whenever the text or the width changes.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 自动调整字号: a one-line TextView whose text size shrinks (down to a third of the size set in
 * the layout) until the whole text fits its width.
 */
public class AutoAjustSizeTextView extends TextView {
    /**
     * The layout's text size in pixels, taken once in init; every refit starts from it.
     */
    private float maxTextSize;
    private final Paint testPaint = new Paint();

    public AutoAjustSizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoAjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    private void refitText(String text, int width) {
        // Before layout the width is 0, so nothing is done; onSizeChanged refits once a width is
        // known.
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return;
        }
        // Example: a max of 30 px gives a min of 10 px. The text is 400 px wide at 30 px and 300
        // px are available, so the size drops 1 px at a time until it fits. At the floor, the text
        // may still be too wide.
        float minTextSize = maxTextSize / 3;
        float size = maxTextSize;
        // Measuring happens on a copy, so the view's own paint changes only through setTextSize.
        testPaint.set(getPaint());
        testPaint.setTextSize(size);
        while (size > minTextSize && testPaint.measureText(text) > available) {
            size -= 1;
            testPaint.setTextSize(size);
        }
        // Skips setTextSize when the size is unchanged, because each call triggers a new layout.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // TextView's constructor can set text before init runs, while maxTextSize is still 0 and
        // testPaint is not yet created; this check skips that case.
        if (maxTextSize > 0) {
            refitText(text.toString(), getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a change of width affects the fit.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
