// Stand-in for the Google Play services AdMob banner view; shows a plain grey "Ad" placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a grey 50dp "Ad" label at once here; AdMob's loadAd fetches a real ad over the
     * network.
     */
    public void loadAd(AdRequest request) {
        int heightPx = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
        setHeight(heightPx);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setText("Ad");
    }

    public void pause() {
        // Nothing to pause in the placeholder.
    }

    public void resume() {
        // Nothing to resume in the placeholder.
    }

    public void destroy() {
        setText("");
    }
}
