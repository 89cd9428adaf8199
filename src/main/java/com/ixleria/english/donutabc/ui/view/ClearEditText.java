/*
 * Adds a tap-to-clear icon to an EditText by placing a drawable in the right compound-drawable
 * slot. init picks and sizes the icon, hides it and installs a TextWatcher. The watcher and
 * onFocusChanged both set the icon's visibility from focus plus non-empty text. onTouchEvent
 * treats a finger lifted over the icon's area as a clear, and the listener is told only after
 * setText("") has emptied the box.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: while it has focus and text, a clear icon shows at its right end; a tap on
 * the icon empties the box and tells the ClearEditTextLisenler.
 */
public class ClearEditText extends EditText {
    private Drawable clearDrawable;
    private ClearEditTextLisenler lisenler;

    public interface ClearEditTextLisenler {
        void onCleared();
    }

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Slot 2 of getCompoundDrawables is the right drawable, so one set in layout XML becomes
        // the icon; otherwise the platform clear icon is used.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // The icon is a square 1.4 times the text size, e.g. 20 px text gives 28 px. Bounds must
        // be set because setCompoundDrawables uses them as they are.
        int size = (int) (getTextSize() * 1.4f);
        clearDrawable.setBounds(0, 0, size, size);
        // Starts hidden, because the box may have neither focus nor text yet.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the text after the change, so emptying the box hides the icon.
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setClearEditTextLisenler(ClearEditTextLisenler lisenler) {
        this.lisenler = lisenler;
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only slot 2 changes; the left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus always hides the icon; gaining it shows the icon only if there is text.
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot 2 is non-null only while the icon shows. The x must lie inside the right padding
        // but outside the plain padding, e.g. width 300, total right padding 40, padding 8 gives x
        // between 260 and 292.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
            if (lisenler != null) {
                lisenler.onCleared();
            }
            // Returning true consumes the lift without calling super, so the EditText does not
            // also act on this touch.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
