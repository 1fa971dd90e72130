package app.equalizer;

/**
 * c() drops the held interstitial and recreates the activity with adPending set. a() and b() only
 * clear adPending.
 */
public class AdRetryCallback extends d.b.b.a.a.l {
    public final AdLoadListener owner;
    public AdRetryCallback(AdLoadListener owner) { this.owner = owner; }
    @Override
    public void c() {
        owner.activity.adPending = true;
        owner.activity.interstitialAd = null;
        owner.activity.recreate();
    }
    @Override
    public void a() {
        owner.activity.adPending = false;
    }
    @Override
    public void b(d.b.b.a.a.a error) {
        owner.activity.adPending = false;
    }
}
