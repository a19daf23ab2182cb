/*
 * Shrinks an expanded flag image back to the bounds and scale passed in when it is tapped. It
 * cancels any running zoom, animates X, Y and both scales together, and attaches a listener that
 * restores the label and hides the image. The set is stored in the fragment's zoomAnimator so a
 * later tap can cancel it.
 */
package com.lorlerix.myanthem;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

class FlagZoomClickListener implements View.OnClickListener {
    final CountryDetailFragment fragment;
    private final ImageView imageView;
    private final Rect bounds;
    private final float scale;
    private final View label;

    FlagZoomClickListener(CountryDetailFragment fragment,
                          ImageView imageView,
                          Rect bounds,
                          float scale,
                          View label) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.bounds = bounds;
        this.scale = scale;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        // Cancelling fires the old animator's cancel listener, which nulls zoomAnimator, so two
        // animations never drive the same view at once.
        if (fragment.zoomAnimator != null) {
            fragment.zoomAnimator.cancel();
        }

        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator
                .ofFloat(imageView, View.X, bounds.left))
                .with(ObjectAnimator
                        .ofFloat(imageView,
                                View.Y,
                                bounds.top))
                .with(ObjectAnimator
                        .ofFloat(imageView,
                                View.SCALE_X,
                                scale))
                .with(ObjectAnimator
                        .ofFloat(imageView,
                                View.SCALE_Y,
                                scale));
        set.setDuration(fragment.animationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new FlagZoomAnimationListener(this, label, imageView));
        set.start();
        // Stored after start so that a tap during the shrink can cancel it;
        // FlagZoomAnimationListener clears it again when the set ends.
        fragment.zoomAnimator = set;
    }
}
