package app.equalizer;

/**
 * Only b() stores an ad and attaches the retry callback. a() leaves interstitialAd null and
 * adPending true.
 */
public class AdLoadListener extends d.b.b.a.a.a0.b_2 {
    public final BaseActivity activity;
    public AdLoadListener(BaseActivity activity) { this.activity = activity; }
    @Override
    public void a(d.b.b.a.a.m m1) {
        activity.adPending = true;
        activity.interstitialAd = null;
    }
    @Override
    public void b(Object ad) {
        // b() must receive this ad type, or the cast throws ClassCastException.
        d.b.b.a.a.a0.a interstitialAd = (d.b.b.a.a.a0.a) ad;
        activity.interstitialAd = interstitialAd;
        activity.adPending = false;
        interstitialAd.b(new AdRetryCallback(this));
    }
}
