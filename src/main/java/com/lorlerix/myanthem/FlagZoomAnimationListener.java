package com.lorlerix.myanthem;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

/**
 * Finishes a zoom-out with the same cleanup on end and on cancel. An interrupted animation
 * therefore never leaves the expanded flag visible.
 */
class FlagZoomAnimationListener extends AnimatorListenerAdapter {
    final FlagZoomClickListener owner;
    private final View label;
    private final ImageView imageView;

    FlagZoomAnimationListener(FlagZoomClickListener owner, View label, ImageView imageView) {
        this.owner = owner;
        this.label = label;
        this.imageView = imageView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Restore the country flag label and the thumbnail to their
        // original visibility values.
        label.setAlpha(1f);
        imageView.setVisibility(View.GONE);

        // Set the original animation to null
        owner.fragment.zoomAnimator = null;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Restore the country flag label and the thumbnail to their
        // original visibility values.
        label.setAlpha(1f);
        imageView.setVisibility(View.GONE);

        // Set the original animation to null
        owner.fragment.zoomAnimator = null;
    }
}
