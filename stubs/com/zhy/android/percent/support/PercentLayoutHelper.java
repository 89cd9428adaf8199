// Part of the stand-in for zhy's percent-support layouts: reads the percent attributes of a child
// and sizes it from its parent. Attributes are found by name in the AttributeSet, in any
// namespace, with or without the "wyf_" infix: layout_wyf_widthPercent, layout_wyf_heightPercent,
// layout_wyf_marginPercent, layout_wyf_margin{Left,Top,Right,Bottom,Start,End}Percent,
// layout_wyf_textSizePercent. Values are like "50%" (of the parent's width for widths and
// horizontal margins, of its height otherwise), "50%w"/"50%h" (of the parent's width/height) or
// "50%sw"/"50%sh" (of the screen's width/height).
package com.zhy.android.percent.support;

import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class PercentLayoutHelper {

    interface PercentParams {
        Info getPercentInfo();
    }

    /** One percent value: a fraction of a base ('w','h' parent width/height, 'W','H' screen). */
    static final class Value {
        final float fraction;
        final char base;

        Value(float fraction, char base) {
            this.fraction = fraction;
            this.base = base;
        }
    }

    static final class Info {
        Value width, height, left, top, right, bottom, textSize;

        boolean isEmpty() {
            return width == null && height == null && left == null && top == null && right == null
                    && bottom == null && textSize == null;
        }
    }

    private PercentLayoutHelper() {
    }

    /** The percent attributes of a child, or null when it has none. */
    static Info read(AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        Info info = new Info();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name == null || !name.startsWith("layout_") || !name.endsWith("Percent")) {
                continue;
            }
            String key = name.substring("layout_".length(), name.length() - "Percent".length());
            if (key.startsWith("wyf_")) {
                key = key.substring(4);
            }
            String text = attrs.getAttributeValue(i);
            switch (key) {
                case "width": info.width = parse(text, 'w'); break;
                case "height": info.height = parse(text, 'h'); break;
                case "margin":
                    info.left = info.right = parse(text, 'w');
                    info.top = info.bottom = parse(text, 'h');
                    break;
                case "marginLeft": case "marginStart": info.left = parse(text, 'w'); break;
                case "marginRight": case "marginEnd": info.right = parse(text, 'w'); break;
                case "marginTop": info.top = parse(text, 'h'); break;
                case "marginBottom": info.bottom = parse(text, 'h'); break;
                case "textSize": info.textSize = parse(text, 'h'); break;
                default: break;
            }
        }
        return info.isEmpty() ? null : info;
    }

    private static Value parse(String text, char defaultBase) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        int percent = text.indexOf('%');
        if (percent <= 0) {
            return null;
        }
        try {
            float fraction = Float.parseFloat(text.substring(0, percent)) / 100f;
            String suffix = text.substring(percent + 1).toLowerCase();
            char base = suffix.equals("w") ? 'w' : suffix.equals("h") ? 'h'
                    : suffix.equals("sw") ? 'W' : suffix.equals("sh") ? 'H' : defaultBase;
            return new Value(fraction, base);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Sets the percent sizes of the parent's children from the parent's measure specs. */
    static void adjustChildren(ViewGroup parent, int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec) - parent.getPaddingLeft() - parent.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightSpec) - parent.getPaddingTop() - parent.getPaddingBottom();
        DisplayMetrics screen = parent.getResources().getDisplayMetrics();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (!(lp instanceof PercentParams) || ((PercentParams) lp).getPercentInfo() == null) {
                continue;
            }
            Info info = ((PercentParams) lp).getPercentInfo();
            int[] bases = {width, height, screen.widthPixels, screen.heightPixels};
            lp.width = size(info.width, bases, lp.width);
            lp.height = size(info.height, bases, lp.height);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = size(info.left, bases, mlp.leftMargin);
                mlp.topMargin = size(info.top, bases, mlp.topMargin);
                mlp.rightMargin = size(info.right, bases, mlp.rightMargin);
                mlp.bottomMargin = size(info.bottom, bases, mlp.bottomMargin);
            }
            if (info.textSize != null && child instanceof TextView) {
                int px = size(info.textSize, bases, 0);
                if (px > 0) {
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
                }
            }
        }
    }

    /** The value against its base, or the current one when the base is not known (0). */
    private static int size(Value value, int[] bases, int current) {
        if (value == null) {
            return current;
        }
        int base = bases["whWH".indexOf(value.base)];
        return base > 0 ? Math.round(base * value.fraction) : current;
    }
}
