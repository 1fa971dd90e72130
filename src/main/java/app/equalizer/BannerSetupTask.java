/*
 * Builds a fresh banner AdView for the activity, makes it the only child of bannerContainer, sizes
 * it with the activity's createAdSize and starts loading one ad request.
 */
package app.equalizer;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import io.github.zennozo.btbooster.R;

public class BannerSetupTask implements Runnable {
    public final BaseActivity activity;
    public BannerSetupTask(BaseActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        activity.adView = new AdView(activity);
        activity.adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        activity.adView.setAdUnitId(activity.getString(R.string.banner_ad_id));
        activity.adView.removeAllViews();
        activity.bannerContainer.removeView(activity.adView);
        activity.bannerContainer.removeAllViews();
        activity.bannerContainer.addView(activity.adView);
        // The size is computed after the view is added, because createAdSize reads the container
        // width and falls back to the screen width while it is still 0.
        AdSize adSize = activity.createAdSize();
        activity.adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        activity.adView.loadAd(adRequest);
    }
}
