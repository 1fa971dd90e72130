// Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner that shows a plain grey "AD" placeholder once loaded. */
public class AdView extends FrameLayout {
    public String adUnitId;
    public AdSize adSize;
    public boolean paused, destroyed;

    public AdView(Context context) { super(context); }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    /**
     * Nothing is fetched and no listener is told; the SDK loads asynchronously and throws if the
     * size or unit ID is unset.
     */
    public void loadAd(AdRequest request) {
        TextView placeholder = new TextView(getContext());
        placeholder.setText("AD");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        removeAllViews();
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT,
                adSize == null ? LayoutParams.WRAP_CONTENT : adSize.getHeightInPixels(getContext())));
    }

    public void pause() { paused = true; }

    public void resume() { paused = false; }

    public void destroy() { destroyed = true; }
}
