package io.github.zennozo.btbooster.home;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;

import c.o.g_2;
import c.o.j;
import c.o.s;

import d.b.b.a.a.m;
import d.b.b.a.a.u.a;
import d.b.b.a.e.a.et2;
import d.b.b.a.e.a.gt2;
import d.b.b.a.e.a.i1;
import d.b.b.a.e.a.j1;
import d.b.b.a.e.a.js2;
import d.b.b.a.e.a.ks2;
import d.b.b.a.e.a.rs2;
import d.b.b.a.e.a.sm2;
import d.b.b.a.e.a.t;
import d.b.b.a.e.a.yc;
import d.b.b.a.e.a.zs2;

import java.util.Date;

/**
 * Tracks the foreground activity through lifecycle callbacks so onStart can show the ad over it.
 */
public class AppOpenManager implements j, Application.ActivityLifecycleCallbacks {
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294";

    public a appOpenAd;
    public a.a_2 loadCallback;
    public Activity currentActivity;

    public void loadAd() {
        // A loaded ad is kept, so repeated calls make no duplicate requests.
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new a.a_2() {
            @Override
            public void a(m loadAdError) {}

            @Override
            public void b(Object ad) {}
        };
        i1 request = new i1();
        request.d.add("YOUR_TEST_DEVICE_ID");
        j1 request2 = new j1(request);
        a.a_2 callBack = loadCallback;
        d.b.b.a.a.x.a.e(null, "Context cannot be null.");
        d.b.b.a.a.x.a.e(AD_UNIT_ID,  "adUnitId cannot be null.");
        yc adapterFactory = new yc();
        js2 force = js2.a;
        try {
            if (false) {
                throw new RemoteException();
            }
            ks2 config = ks2.d();
            et2 provider = gt2.j.b;
            t adLoader = (t) new zs2(provider, null, config, AD_UNIT_ID, adapterFactory).d(null, false);
            rs2 option = new rs2(1);
            if (adLoader != null) {
                adLoader.O1(option);
                adLoader.e1(new sm2(callBack, AD_UNIT_ID));
                adLoader.V(force.a(null, request2));
            }
        } catch (RemoteException e) {
            d.b.b.a.a.x.a.e3("#007 Could not call remote method.", e);
        }
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && new Date().getTime() - 0 < 14400000;
    }

    @s(g_2.a.ON_START)
    public void onStart() {
        // While an ad is showing, or none is ready, a load is requested instead of a show.
        if (isShowingAd || !isAdAvailable()) {
            loadAd();
        } else {
            // currentActivity is whatever started or resumed last, and becomes null after any
            // activity is destroyed.
            appOpenAd.a(currentActivity);
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) { currentActivity = activity; }
    @Override public void onActivityResumed(Activity activity) { currentActivity = activity; }
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    /**
     * Nulled on any activity's destruction, not only the tracked one.
     */
    @Override public void onActivityDestroyed(Activity activity) { currentActivity = null; }

    public static boolean isShowingAd = false;
}
