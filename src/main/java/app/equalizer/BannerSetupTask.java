package app.equalizer;

import android.view.View;

import io.github.zennozo.btbooster.R;

public class BannerSetupTask implements Runnable {
    public final BaseActivity activity;
    public BannerSetupTask(BaseActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        // Each run builds a fresh ad view. The container is emptied before adding it, so only this
        // view remains.
        activity.adView = new d.b.b.a.a.i(activity);
        activity.adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        activity.adView.setAdUnitId(activity.getString(R.string.banner_ad_id));
        activity.adView.removeAllViews();
        activity.bannerContainer.removeView(activity.adView);
        activity.bannerContainer.removeAllViews();
        activity.bannerContainer.addView(activity.adView);
        // The size is taken after the view is added, because createAdSize reads the container
        // width. It falls back to screen width while the width is still 0.
        d.b.b.a.a.g_2 adSize = activity.createAdSize();
        activity.adView.setAdSize(adSize);
        d.b.b.a.a.f_2.a builder = new d.b.b.a.a.f_2.a();
        d.b.b.a.a.f_2 adRequest = new d.b.b.a.a.f_2(builder);
        activity.adView.a(adRequest);
    }
}
