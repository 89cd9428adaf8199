// Stand-in for aphidmobile's FlipView FlipViewController, with this app's extra members: a view
// showing one page of an adapter at a time. A horizontal drag (by finger, or simulated with
// setValue / toNextPage / filpEnded) turns the page: leftwards = next page, rightwards = previous.
// The page turns edge-on, the next page turns in, and the handler given to setHandler is told:
//   101 flipped forward to the next page, 100 flipped back to the previous page,
//   102 no previous page (already at the first), 103 no next page (already at the last),
//   2 the drag was too short and the page stayed (callers replay the current page).
// A drag turns the page when it covers a quarter of the view's width or 80 dp, whichever is less.
package com.aphidmobile.flip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {

    public static final int MSG_PAGE_STAYED = 2;
    public static final int MSG_FLIPPED_BACK = 100;
    public static final int MSG_FLIPPED_FORWARD = 101;
    public static final int MSG_IS_FIRST = 102;
    public static final int MSG_IS_LAST = 103;

    private static final long HALF_FLIP_MS = 200;

    private Adapter adapter;
    private Handler handler;
    private boolean flipByTouch = true;
    private int index;
    private View page;
    private boolean dragging;
    private boolean animating;
    private float startX;
    private float lastX;
    private float downX;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage();
        }

        @Override
        public void onInvalidated() {
            showPage();
        }
    };

    public FlipViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        index = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showPage();
    }

    /** Kept for the caller; pages are views here, not bitmap textures. */
    public void setAnimationBitmapFormat(Bitmap.Config config) {
    }

    public void setFlipByTouchEnabled(boolean enabled) {
        flipByTouch = enabled;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Starts a simulated drag as if the page were touched at (x, y). */
    public void setValue(int x, int y) {
        beginDrag(x);
    }

    /** Moves the simulated drag to x. */
    public void toNextPage(int x) {
        moveDrag(x);
    }

    /** Releases the simulated drag. */
    public void filpEnded() {
        endDrag();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void showPage() {
        if (index >= count()) {
            index = Math.max(0, count() - 1);
        }
        View old = page;
        if (old != null) {
            removeView(old);
        }
        page = count() == 0 ? null : adapter.getView(index, old, this);
        if (page != null) {
            page.setRotationY(0);
            if (page.getParent() == null) {
                addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private void beginDrag(float x) {
        if (animating || page == null) {
            return;
        }
        dragging = true;
        startX = lastX = x;
    }

    private void moveDrag(float x) {
        if (!dragging) {
            return;
        }
        lastX = x;
        float width = Math.max(getWidth(), 1);
        page.setRotationY(Math.max(-90f, Math.min(90f, (x - startX) / width * 180f)));
    }

    private void endDrag() {
        if (!dragging) {
            return;
        }
        dragging = false;
        float dx = lastX - startX;
        float threshold = Math.min(getWidth() / 4f, 80 * getResources().getDisplayMetrics().density);
        boolean forward = dx < 0;
        int target = forward ? index + 1 : index - 1;
        if (Math.abs(dx) < threshold) {
            turnBack(MSG_PAGE_STAYED);
        } else if (target < 0) {
            turnBack(MSG_IS_FIRST);
        } else if (target >= count()) {
            turnBack(MSG_IS_LAST);
        } else {
            flipTo(target, forward);
        }
    }

    private void turnBack(final int message) {
        animating = true;
        page.animate().rotationY(0).setDuration(HALF_FLIP_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                page.animate().setListener(null);
                animating = false;
                send(message);
            }
        }).start();
    }

    private void flipTo(final int target, final boolean forward) {
        animating = true;
        page.animate().rotationY(forward ? -90 : 90).setDuration(HALF_FLIP_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                page.animate().setListener(null);
                index = target;
                showPage();
                if (page == null) {
                    animating = false;
                    return;
                }
                page.setRotationY(forward ? 90 : -90);
                page.animate().rotationY(0).setDuration(HALF_FLIP_MS).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        page.animate().setListener(null);
                        animating = false;
                        send(forward ? MSG_FLIPPED_FORWARD : MSG_FLIPPED_BACK);
                    }
                }).start();
            }
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!flipByTouch) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!flipByTouch) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    beginDrag(downX);
                }
                moveDrag(ev.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }
}
