package app.equalizer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Dismissal drops the held interstitial and recreates the activity with adPending set. Shown and
 * failed-to-show only clear adPending.
 */
public class AdRetryCallback extends FullScreenContentCallback {
    public final AdLoadListener owner;
    public AdRetryCallback(AdLoadListener owner) { this.owner = owner; }
    @Override
    public void onAdDismissedFullScreenContent() {
        owner.activity.adPending = true;
        owner.activity.interstitialAd = null;
        owner.activity.recreate();
    }
    @Override
    public void onAdShowedFullScreenContent() {
        owner.activity.adPending = false;
    }
    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        owner.activity.adPending = false;
    }
}
