// Stand-in for handmark's Android-PullToRefresh PullToRefreshBase: a vertical LinearLayout holding
// the refreshable view. Dragging that view past its start (at the top, PULL_FROM_START) or its end
// (at the bottom, PULL_FROM_END) by more than a threshold and letting go calls the refresh
// listener; the view stays pulled until onRefreshComplete. Children declared in XML go into the
// refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes exist in this stub, each allowing a single direction; the library's Mode also
     * has DISABLED, BOTH and MANUAL_REFRESH_ONLY, so a pull from both ends cannot be set here.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END;

        boolean allowsStart() {
            return this == PULL_FROM_START;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    private final float threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private float offset;

    /**
     * This stub has only the constructor that takes an AttributeSet, whereas the library also has
     * constructors taking just a Context or a Context and a Mode.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 64 * getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup && child != refreshableView) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        offset = 0;
        refreshableView.animate().translationY(0).setDuration(200).start();
    }

    /** Starts a drag when the move goes the way the mode allows from where the view is. */
    private boolean checkDrag(float dy) {
        if (!dragging && !refreshing && Math.abs(dy) > touchSlop) {
            dragging = (dy > 0 && mode.allowsStart() && isReadyForPullStart())
                    || (dy < 0 && mode.allowsEnd() && isReadyForPullEnd());
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkDrag(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(ev.getY() - downY)) {
                    offset = (ev.getY() - downY) / 2; // resistance: the view follows at half speed
                    refreshableView.setTranslationY(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (Math.abs(offset) >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        // No header or footer loading view appears during a refresh in this stub;
                        // only the refreshable view stays offset by the threshold, whereas the
                        // library reveals a loading layout with an indicator and label.
                        refreshing = true;
                        refreshableView.setTranslationY(Math.signum(offset) * threshold);
                        if (listener != null) {
                            listener.onRefresh(this);
                        }
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
