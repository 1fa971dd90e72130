/*
 * Base for the app's screens: it holds the bound EqService, a receiver for session-status
 * broadcasts, a view model and the ad state that the banner and interstitial helpers read and
 * write. On API 30 and up, onCreate recreates the activity on every other creation. createAdSize
 * turns the banner container width into an adaptive AdSize. The pause, resume and destroy hooks
 * pass the lifecycle on to the banner AdView.
 */
package app.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import io.github.zennozo.btbooster.home.MyApplication;
import io.github.zennozo.btbooster.service.EqService;

public abstract class BaseActivity extends AppCompatActivity implements EqualizerCallback {
    /**
     * Static, so one flag is shared by every instance of every subclass.
     */
    public static boolean receiverRegistered = false;

    public EqService eqService;
    public SessionStatusReceiver sessionReceiver;
    public EqViewModel viewModel;

    public AdView adView;
    public FrameLayout bannerContainer;
    public InterstitialAd interstitialAd;
    /**
     * AdLoadListener sets this on a failed load and AdRetryCallback on dismissal; it is cleared on
     * load, on show and on a failed show.
     */
    public boolean adPending;

    public abstract void onSessionStatus(int status);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The shared count rises on each creation and an odd result calls recreate; the new
            // instance's onCreate makes the count even and goes on, so from 0 the first creation
            // restarts exactly once.
            if (++MyApplication.initCount % 2 != 0) recreate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public AdSize createAdSize() {
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float density = dm.density;
        int width = bannerContainer.getWidth();
        if (width == 0) width = dm.widthPixels;
        // Width in dp, truncated: a 1080 px container at density 2.75 gives (int) 392.7 = 392.
        int adWidth = (int)(width / density);
        Resources resources = (getApplicationContext() != null ? getApplicationContext() : this).getResources();
        DisplayMetrics screenMetrics;
        Configuration configuration;
        int screenHeight;
        if (resources != null && (screenMetrics = resources.getDisplayMetrics()) != null
                && (configuration = resources.getConfiguration()) != null) {
            int orientation = configuration.orientation;
            // Display height in dp, rounded, e.g. 2340 px / 2.75 gives 851.
            screenHeight = Math.round((orientation == orientation ? screenMetrics.heightPixels : screenMetrics.widthPixels)
                    / screenMetrics.density);
        } else {
            // -1 marks missing resources or metrics and selects AdSize.INVALID.
            screenHeight = -1;
        }
        AdSize adSize;
        if (screenHeight == -1) {
            adSize = AdSize.INVALID;
        } else {
            // Adaptive banner height: at most 15% of the screen height and 90dp, at least 50dp
            int maxHeight = Math.min(90, Math.round(screenHeight * 0.15F));
            int height;
            if (adWidth > 655) {
                height = Math.round(adWidth / 728.0F * 90.0F);
            } else if (adWidth > 632) {
                height = 81;
            } else if (adWidth > 526) {
                height = Math.round(adWidth / 468.0F * 60.0F);
            } else if (adWidth > 432) {
                height = 68;
            } else {
                height = Math.round(adWidth / 320.0F * 50.0F);
            }
            // For width 392 the last branch gives round(61.25) = 61, and an 851 dp height caps it
            // at min(90, 128) = 90, so the size is 392x61. The 50 floor is applied last and wins
            // over the cap, so a 300 dp screen, with a cap of 45, still gets 50.
            height = Math.max(Math.min(height, maxHeight), 50);
            adSize = new AdSize(adWidth, height);
        }
        return adSize;
    }

    @Override
    public void onDestroy() {
        if (bannerContainer != null && adView != null) {
            bannerContainer.removeView(adView);
            bannerContainer.removeAllViews();
        }
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes, so it only
        // runs while the activity is in the foreground.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public class SessionStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            if (action.equals("io.github.zennozo.btbooster.ACTION_UPDATE_BOUND")) {
                intent.getBooleanExtra("io.github.zennozo.btbooster.KEY_UPDATE_BOUND", false);
            } else if (action.equals("io.github.zennozo.btbooster.action_session_status")) {
                // A missing extra arrives as -1.
                int status = intent.getIntExtra("io.github.zennozo.btbooster.extra_session_status", -1);
                onSessionStatus(status);
            }
        }
    }
}
