// Stand-in for kale's ViewAnimationListenerAdapter: an empty TransitionCompat.ViewAnimationListener.
package com.kale.activityoptions.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.kale.activityoptions.transition.TransitionCompat;

public class ViewAnimationListenerAdapter implements TransitionCompat.ViewAnimationListener {

    @Override
    public void onInitAnimationViews(View view, int id) {
    }

    @Override
    public void onViewAnimationStart(View view, Animator animator) {
    }

    @Override
    public void onViewAnimationUpdate(View view, ValueAnimator animator, float progress) {
    }

    @Override
    public void onViewAnimationEnd(View view, Animator animator) {
    }

    @Override
    public void onViewAnimationCancel(View view, Animator animator) {
    }
}
