package io.github.zennozo.btbooster.home;

import android.app.Application;

public class MyApplication extends Application {
    public static boolean           isInitialized;
    public static int initCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
