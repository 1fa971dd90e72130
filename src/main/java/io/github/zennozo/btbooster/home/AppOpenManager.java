/*
 * Loads an app-open ad and shows it when the whole process comes to the foreground. As
 * activity-lifecycle callbacks it keeps currentActivity pointing at the started or resumed
 * activity, and as a process lifecycle observer it reacts to ON_START by showing a held ad or
 * fetching one. A loaded ad counts as usable for 14400000 ms, that is four hours, after loadTime.
 */
package io.github.zennozo.btbooster.home;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294";

    public AppOpenAd appOpenAd;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public Activity currentActivity;
    public final Application application;
    /**
     * Wall-clock milliseconds at which the held ad finished loading.
     */
    public long loadTime;

    public AppOpenManager(Application application) {
        this.application = application;
    }

    public void loadAd() {
        // A usable ad is kept, so a repeated ON_START does not fetch again.
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {}

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = new Date().getTime();
            }
        };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(application, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        // Example: an ad loaded at t is shown at t plus three hours but reloaded at t plus four
        // hours; a null ad is never available.
        return appOpenAd != null && new Date().getTime() - loadTime < 14400000;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (isShowingAd || !isAdAvailable()) {
            loadAd();
        } else {
            // Shown over whichever activity last started or resumed.
            appOpenAd.show(currentActivity);
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) { currentActivity = activity; }
    @Override public void onActivityResumed(Activity activity) { currentActivity = activity; }
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) { currentActivity = null; }

    /**
     * Static flag read by onStart: while it is true, ON_START loads instead of showing.
     */
    public static boolean isShowingAd = false;
}
