package app.equalizer;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Only onAdLoaded stores an ad and attaches the retry callback. onAdFailedToLoad leaves
 * interstitialAd null and adPending true.
 */
public class AdLoadListener extends InterstitialAdLoadCallback {
    public final BaseActivity activity;
    public AdLoadListener(BaseActivity activity) { this.activity = activity; }
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        activity.adPending = true;
        activity.interstitialAd = null;
    }
    @Override
    public void onAdLoaded(InterstitialAd ad) {
        activity.interstitialAd = ad;
        activity.adPending = false;
        ad.setFullScreenContentCallback(new AdRetryCallback(this));
    }
}
