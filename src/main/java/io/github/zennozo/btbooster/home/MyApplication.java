package io.github.zennozo.btbooster.home;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

public class MyApplication extends Application {
    public static boolean           inForeground;
    public static int initCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The app-open ad follows the activities and is shown when the app comes to the foreground
        AppOpenManager appOpenManager = new AppOpenManager(this);
        registerActivityLifecycleCallbacks(appOpenManager);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appOpenManager);
    }
}
