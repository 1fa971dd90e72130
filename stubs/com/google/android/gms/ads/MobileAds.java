// Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static boolean appMuted;
    public static float appVolume = 1f;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls the listener at once, unlike the SDK, which calls it asynchronously.
        if (listener != null) listener.onInitializationComplete(new InitializationStatus() { });
    }

    public static void setAppMuted(boolean muted) { appMuted = muted; }

    public static void setAppVolume(float volume) { appVolume = volume; }
}
