// Stand-in for florent37's ViewAnimator AnimationBuilder: one step of a chain over some views.
// Property calls (alpha, scale, translation...) made together form a segment; duration,
// startDelay and interpolator apply to the current segment. A property call after a timing call
// opens a new segment that runs after the previous one, so
// translationY(0, h).duration(0).translationY(h, 0).duration(340).startDelay(300)
// first jumps, then waits 300 ms and slides back.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {

    private static final long DEFAULT_DURATION = 300;

    private static class Segment {
        final List<Animator> animators = new ArrayList<>();
        long duration = DEFAULT_DURATION;
        long delay;
        TimeInterpolator interpolator;
        boolean timed;
    }

    private final ViewAnimator owner;
    private final View[] views;
    private final List<Segment> segments = new ArrayList<>();

    AnimationBuilder(ViewAnimator owner, View... views) {
        this.owner = owner;
        this.views = views;
    }

    private Segment current() {
        if (segments.isEmpty()) {
            segments.add(new Segment());
        }
        return segments.get(segments.size() - 1);
    }

    private AnimationBuilder property(Property<View, Float> property, float... values) {
        Segment segment = current();
        // A property call that follows duration, startDelay or interpolator opens a new segment
        // that plays after the previous one. In ViewAnimator, all property calls of a step play
        // together under a single duration.
        if (segment.timed && !segment.animators.isEmpty()) {
            segment = new Segment();
            segments.add(segment);
        }
        for (View view : views) {
            segment.animators.add(ObjectAnimator.ofFloat(view, property, values));
        }
        return this;
    }

    private Segment timing() {
        Segment segment = current();
        segment.timed = true;
        return segment;
    }

    public AnimationBuilder alpha(float... values) {
        return property(View.ALPHA, values);
    }

    public AnimationBuilder scale(float... values) {
        property(View.SCALE_X, values);
        for (View view : views) {
            current().animators.add(ObjectAnimator.ofFloat(view, View.SCALE_Y, values));
        }
        return this;
    }

    public AnimationBuilder scaleX(float... values) {
        return property(View.SCALE_X, values);
    }

    public AnimationBuilder translationX(float... values) {
        return property(View.TRANSLATION_X, values);
    }

    public AnimationBuilder translationY(float... values) {
        return property(View.TRANSLATION_Y, values);
    }

    /** Shakes the views sideways with a fading amplitude. */
    public AnimationBuilder shake() {
        return property(View.TRANSLATION_X, 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
    }

    /** Fades the views from their current alpha to 0. */
    public AnimationBuilder fadeOut() {
        return property(View.ALPHA, 0f);
    }

    public AnimationBuilder duration(long ms) {
        timing().duration = ms;
        return this;
    }

    public AnimationBuilder startDelay(long ms) {
        timing().delay = ms;
        return this;
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        timing().interpolator = interpolator;
        return this;
    }

    public AnimationBuilder accelerate() {
        return interpolator(new AccelerateInterpolator());
    }

    public AnimationBuilder descelerate() {
        return interpolator(new DecelerateInterpolator());
    }

    public AnimationBuilder thenAnimate(View... views) {
        return owner.addStep(views);
    }

    public AnimationBuilder onStart(AnimationListener.Start listener) {
        owner.startListener = listener;
        return this;
    }

    public AnimationBuilder onStop(AnimationListener.Stop listener) {
        owner.stopListener = listener;
        return this;
    }

    public ViewAnimator start() {
        return owner.start();
    }

    /** The step as one animator: its segments one after another. */
    Animator build() {
        List<Animator> parts = new ArrayList<>();
        for (Segment segment : segments) {
            Animator part;
            if (segment.animators.isEmpty()) {
                part = ValueAnimator.ofFloat(0f, 1f); // a pause of the given length
            } else {
                AnimatorSet together = new AnimatorSet();
                together.playTogether(segment.animators);
                part = together;
            }
            part.setDuration(segment.duration);
            part.setStartDelay(segment.delay);
            if (segment.interpolator != null) {
                part.setInterpolator(segment.interpolator);
            }
            parts.add(part);
        }
        if (parts.isEmpty()) {
            parts.add(ValueAnimator.ofFloat(0f, 1f).setDuration(0));
        }
        AnimatorSet step = new AnimatorSet();
        step.playSequentially(parts);
        return step;
    }
}
