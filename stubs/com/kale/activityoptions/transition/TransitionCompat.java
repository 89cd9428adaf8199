// Stand-in for kale's TransitionCompat: shared-view transitions between activities.
// startTransition (in the new activity's onCreate) binds the listeners added before it to that
// activity, calls onInitAnimationViews for each shared view, and once laid out moves and scales
// each view from where it was in the previous activity to its own place. finishAfterTransition
// plays the same move backwards and then finishes the activity. Without transition extras
// startTransition does nothing and finishAfterTransition just finishes.
package com.kale.activityoptions.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.kale.activityoptions.ActivityOptionsCompatICS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TransitionCompat {

    public interface ViewAnimationListener {
        void onInitAnimationViews(View view, int id);

        void onViewAnimationStart(View view, Animator animator);

        void onViewAnimationUpdate(View view, ValueAnimator animator, float progress);

        void onViewAnimationEnd(View view, Animator animator);

        void onViewAnimationCancel(View view, Animator animator);
    }

    private static long duration = 300;
    private static TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private static final List<ViewAnimationListener> unbound = new ArrayList<>();
    private static final Map<Activity, Transition> transitions = new WeakHashMap<>();

    private static class Transition {
        final List<ViewAnimationListener> listeners = new ArrayList<>(unbound);
        final long duration = TransitionCompat.duration;
        final TimeInterpolator interpolator = TransitionCompat.interpolator;
        int[] ids;
        int[] bounds;
    }

    public static void setAnimDuration(long ms) {
        duration = ms;
    }

    public static void setTimeInterpolator(TimeInterpolator timeInterpolator) {
        interpolator = timeInterpolator;
    }

    public static void addViewAnimListener(ViewAnimationListener listener) {
        unbound.add(listener);
    }

    /**
     * This stub never uses layoutResId, so the activity must already have its content set for
     * findViewById to find the shared views; kale's startTransition sets that layout as the
     * activity's content itself.
     */
    public static void startTransition(Activity activity, int layoutResId) {
        final Transition transition = new Transition();
        unbound.clear();
        transition.ids = activity.getIntent().getIntArrayExtra(ActivityOptionsCompatICS.KEY_IDS);
        transition.bounds = activity.getIntent().getIntArrayExtra(ActivityOptionsCompatICS.KEY_BOUNDS);
        transitions.put(activity, transition);
        if (transition.ids == null || transition.bounds == null) {
            return;
        }
        for (int i = 0; i < transition.ids.length; i++) {
            final View view = activity.findViewById(transition.ids[i]);
            if (view == null) {
                continue;
            }
            final int index = i;
            init(transition, view, transition.ids[i]);
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    run(transition, view, index, true, null);
                    return true;
                }
            });
        }
    }

    public static void finishAfterTransition(final Activity activity) {
        Transition transition = transitions.remove(activity);
        View view = null;
        int index = -1;
        if (transition != null && transition.ids != null && transition.bounds != null) {
            for (int i = 0; i < transition.ids.length && view == null; i++) {
                view = activity.findViewById(transition.ids[i]);
                index = i;
            }
        }
        if (view == null) {
            activity.finish();
            return;
        }
        init(transition, view, transition.ids[index]);
        run(transition, view, index, false, new Runnable() {
            @Override
            public void run() {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    private static void init(Transition transition, View view, int id) {
        for (ViewAnimationListener listener : transition.listeners) {
            listener.onInitAnimationViews(view, id);
        }
    }

    /** Moves the view between its own place and the recorded one (entering: recorded -> own). */
    private static void run(final Transition transition, final View view, int index, final boolean enter,
                            final Runnable then) {
        int[] own = new int[2];
        view.getLocationOnScreen(own);
        float ownX = own[0] - view.getTranslationX();
        float ownY = own[1] - view.getTranslationY();
        int[] b = transition.bounds;
        // Both scaled about the view's centre, so the centres are what moves.
        final float dx = b[index * 4] + b[index * 4 + 2] / 2f - (ownX + view.getWidth() / 2f);
        final float dy = b[index * 4 + 1] + b[index * 4 + 3] / 2f - (ownY + view.getHeight() / 2f);
        final float sx = view.getWidth() > 0 ? b[index * 4 + 2] / (float) view.getWidth() : 1f;
        final float sy = view.getHeight() > 0 ? b[index * 4 + 3] / (float) view.getHeight() : 1f;
        place(view, dx, dy, sx, sy, enter ? 1f : 0f);
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(transition.duration);
        animator.setInterpolator(transition.interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                place(view, dx, dy, sx, sy, enter ? 1f - f : f);
                for (ViewAnimationListener listener : transition.listeners) {
                    listener.onViewAnimationUpdate(view, animation, f);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (ViewAnimationListener listener : transition.listeners) {
                    listener.onViewAnimationStart(view, animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                for (ViewAnimationListener listener : transition.listeners) {
                    listener.onViewAnimationCancel(view, animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (ViewAnimationListener listener : transition.listeners) {
                    listener.onViewAnimationEnd(view, animation);
                }
                if (then != null) {
                    then.run();
                }
            }
        });
        animator.start();
    }

    /** Puts the view between its own place (away = 0) and the recorded one (away = 1). */
    private static void place(View view, float dx, float dy, float sx, float sy, float away) {
        view.setTranslationX(dx * away);
        view.setTranslationY(dy * away);
        view.setScaleX(1f + (sx - 1f) * away);
        view.setScaleY(1f + (sy - 1f) * away);
    }
}
