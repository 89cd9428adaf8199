/*
 * Puts a small rounded label over a target view by re-parenting the target. The constructor
 * removes the target and puts a new FrameLayout at the same index with the same layout params. It
 * adds the target first and the badge second, so the badge draws on top. The badge is white
 * centred text on a rounded rectangle of badgeColor, hidden until show(). The position and margin
 * setters rebuild the badge's FrameLayout params.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: a small round label over a corner of a target view. The target is put into a FrameLayout
 * (taking its place and layout params in its parent) that also holds the badge; show()/hide()
 * switch the badge on and off.
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Top right is the default position.
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    private int horizontalMargin;
    private int verticalMargin;
    private int badgeColor = Color.RED;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // 4 dp of horizontal padding; at density 2 this is 8 px.
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        // GONE, so it takes no room until show().
        setVisibility(GONE);
        applyBackground();
        // The target must already be inside a ViewGroup, or this line fails.
        ViewGroup parent = (ViewGroup) target.getParent();
        // The index keeps the container at the target's old place among its siblings.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        // The container takes the target's own params, so the parent lays it out as it laid out
        // the target.
        parent.addView(container, index, params);
        // Inside the container the target keeps wrap_content, but any other size becomes
        // match_parent. Example: a fixed 100 px width goes to the container, and the target fills
        // those 100 px.
        container.addView(target, new FrameLayout.LayoutParams(params.width == ViewGroup.LayoutParams.WRAP_CONTENT
                ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                params.height == ViewGroup.LayoutParams.WRAP_CONTENT
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so it is drawn over it.
        container.addView(this);
        applyPosition();
    }

    public void setBadgeBackgroundColor(int color) {
        badgeColor = color;
        applyBackground();
    }

    /** Distances (pixels) of the badge from the target's edges. */
    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
        applyPosition();
    }

    /** One of the POSITION_ constants. */
    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void applyBackground() {
        // An 8 dp radius; the eight values are the x and y radius of each of the four corners.
        float r = 8 * getResources().getDisplayMetrics().density;
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null));
        drawable.getPaint().setColor(badgeColor);
        setBackgroundDrawable(drawable);
    }

    private void applyPosition() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Any value that is not a constant falls to the default, top right, the same as
        // POSITION_TOP_RIGHT.
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // Only the margins toward the gravity edges move the badge. Example: top right with (6, 4)
        // puts it 6 px from the right and 4 px from the top.
        lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        setLayoutParams(lp);
    }
}
