/*
 * Clears the fragment's zoomAnimator when the animation it listens to ends or is cancelled, so a
 * later zoom finds no running animator to cancel.
 */
package com.lorlerix.myanthem;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimatorEndListener extends AnimatorListenerAdapter {
    final CountryDetailFragment fragment;

    AnimatorEndListener(CountryDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        fragment.zoomAnimator = null;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.zoomAnimator = null;
    }
}
