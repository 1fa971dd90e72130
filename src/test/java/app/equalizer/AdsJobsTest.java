/*
 * Robolectric tests of three ad paths, each starting from AppHost.launch: the banner placed in
 * bannerContainer, the interstitial on a theme change once the service's counter reaches its
 * limit, and the app-open ad when the process returns to the foreground. The tests read activity,
 * service and manager fields directly and run AppHost.idle so posted work finishes before the
 * asserts.
 */
package app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAd;

import io.github.zennozo.btbooster.AppHost;
import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.home.AppOpenManager;
import io.github.zennozo.btbooster.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The banner, the interstitial after the fifth theme change, and the app-open ad (stand-in SDK). */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {
    @Test
    public void bannerIsSetUpAfterTheServiceBinds() {
        MainActivity activity = AppHost.launch().get();
        AdView banner = (AdView) activity.bannerContainer.getChildAt(0);
        assertEquals(activity.getString(R.string.banner_ad_id), banner.adUnitId);
        // The banner's height must equal what createAdSize computes for this screen.
        assertEquals(activity.createAdSize().getHeight(), banner.adSize.getHeight());
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void fifthThemeChangeShowsTheInterstitialThenRecreates() {
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        assertTrue(activity.interstitialAd != null);
        // With the counter at 4, the theme change below is the fifth, after which the counter must
        // be back at 0.
        AppHost.service.adCounter = 4;
        activity.mainMenu.menu.performIdentifierAction(R.id.theme_lcd, 0);
        AppHost.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("theme");
        ((GridView) dialog.getDialog().findViewById(R.id.gridview)).performItemClick(null, 7, 7);
        AppHost.idle();

        assertEquals(0, AppHost.service.prefs.getInt("interstitialAdCounter", -1));
        assertNull(activity.interstitialAd);
        assertTrue(activity.adPending);
        // The controller now holds a different activity object, which shows the screen was
        // recreated.
        assertNotSame(activity, controller.get());
    }

    /**
     * Records the activity it is asked to show on instead of showing anything, so the test can
     * check where it went.
     */
    static class ShownAd extends AppOpenAd {
        Activity shownOn;

        @Override
        public void show(Activity activity) {
            shownOn = activity;
        }
    }

    @Test
    public void appOpenAdLoadsThenShowsWhenTheAppComesToTheForeground() {
        MainActivity activity = AppHost.launch().get();
        // AppOpenManager is found among the application's activity lifecycle callbacks by reading
        // that private list through reflection.
        List<Object> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        AppOpenManager manager = null;
        for (Object callback : callbacks) if (callback instanceof AppOpenManager) manager = (AppOpenManager) callback;
        assertTrue(manager.isAdAvailable());

        ShownAd ad = new ShownAd();
        // The loaded ad is replaced by the recording one, so a later show can be observed.
        manager.appOpenAd = ad;
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // A stop then a start of the process lifecycle plays a return to the foreground, which
        // must show the ad on the current activity.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertSame(activity, ad.shownOn);
    }
}
