/*
 * Drives the main menu and the player button of a launched MainActivity and checks what each item
 * leaves behind: saved preferences, dialog fragments, started intents and toasts. Menu items are
 * fired directly through performIdentifierAction on the menu object, so the popup only needs to be
 * on screen where a test opens it itself. Dialog fragments are looked up by tag after the main
 * looper has run. Started activities are read from the Robolectric shadow's queue in the order
 * they were started.
 */
package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import io.github.zennozo.btbooster.AppHost;
import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The menu items and the player button. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    /**
     * Fires a menu item and idles so the fragment transaction commits, then looks the fragment up
     * by tag. It returns null if nothing was shown under that tag, and the cast fails if the
     * fragment is not a DialogFragment.
     */
    private static DialogFragment choose(MainActivity activity, int item, String tag) {
        activity.mainMenu.menu.performIdentifierAction(item, 0);
        AppHost.idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void vibrationItemTogglesAndPersists() {
        MainActivity activity = AppHost.launch().get();
        // Clicking the settings button must show the popup menu.
        activity.findViewById(R.id.setting_button).performClick();
        assertTrue(activity.menuPopup.isShowing());
        // One call turns vibration on, and three places must agree: the service flag, the item's
        // check mark and the "VibrationState" preference.
        activity.mainMenu.menu.performIdentifierAction(R.id.vibration, 0);
        assertTrue(AppHost.service.isVibrationEnabled());
        assertTrue(activity.mainMenu.menu.findItem(R.id.vibration).isChecked());
        assertTrue(AppHost.service.prefs.getBoolean("VibrationState", false));
        // A second call turns it back off. Reading with a default of true proves that false was
        // actually written.
        activity.mainMenu.menu.performIdentifierAction(R.id.vibration, 0);
        assertEquals(false, AppHost.service.prefs.getBoolean("VibrationState", true));
    }

    @Test
    public void themeDialogSavesTheThemeAndRecreates() {
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        DialogFragment dialog = choose(activity, R.id.theme_lcd, "theme");
        ((GridView) dialog.getDialog().findViewById(R.id.gridview)).performItemClick(null, 5, 5);
        AppHost.idle();

        // Choosing a theme saves "themeNumber", adds one to the service's adCounter and recreates
        // the activity. The controller then holds a new instance whose view model reads theme 5.
        assertEquals(5, activity.viewModel.prefs.getInt("themeNumber", -1));
        assertEquals(1, AppHost.service.adCounter);
        assertNotSame(activity, controller.get());
        assertEquals(5, controller.get().viewModel.themeNumber);
    }

    @Test
    public void knobDialogSavesAndSetsTheKnobImage() {
        MainActivity activity = AppHost.launch().get();
        DialogFragment dialog = choose(activity, R.id.theme_knob, "knob");
        ((GridView) dialog.getDialog().findViewById(R.id.knob_select_gridview)).performItemClick(null, 2, 2);
        AppHost.idle();

        assertEquals(2, activity.viewModel.prefs.getInt("knobNumber", -1));
        assertEquals(2, activity.bassKnobController.bassKnob.knobNumber);
        assertEquals(2, activity.middleKnobController.middleKnob.knobNumber);
        assertEquals(2, activity.trebleKnobController.trebleKnob.knobNumber);
    }

    @Test
    public void aboutShowsTheVersionAndPrivacyTheAssetPage() {
        MainActivity activity = AppHost.launch().get();
        DialogFragment about = choose(activity, R.id.about, "aboutDialog");
        String message = ((TextView) about.getDialog().findViewById(android.R.id.message)).getText().toString();
        // The About message starts with the version followed by a line break; the message is
        // passed as the failure text.
        assertTrue(message, message.startsWith("Version 1.0\n"));

        DialogFragment policy = choose(activity, R.id.privacy, "policyDialog");
        // The policy dialog's custom frame holds a WebView as its first child. The page text is
        // read back from the data last passed to loadDataWithBaseURL.
        WebView web = (WebView) ((FrameLayout) policy.getDialog().findViewById(R.id.custom)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("microphone permission feeds only the visualizer"));
    }

    @Test
    public void shareRateAndAppLinksStartTheirIntents() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = AppHost.launch().get();
        activity.mainMenu.menu.performIdentifierAction(R.id.share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Share goes out as a chooser that wraps the real intent, and that intent's text ends with
        // the app's package id.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=io.github.zennozo.btbooster"));

        // Only a browser is installed: the market links fall back to the web
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes startActivity fail for intents that no installed activity
        // resolves. Registering a browser for http VIEW intents leaves the web address as the only
        // link that resolves.
        ComponentName browser = new ComponentName("web.browser", "web.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        activity.mainMenu.menu.performIdentifierAction(R.id.rate, 0);
        // The rate item still ends in the http store page, so when the first intent finds no
        // handler the app must retry with the web address.
        assertEquals("http://play.google.com/store/apps/details?id=io.github.zennozo.btbooster",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The two other-app items follow the same fallback, each ending in its own id.
        activity.mainMenu.menu.performIdentifierAction(R.id.app_glycov, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=com.example.glycov"));
        activity.mainMenu.menu.performIdentifierAction(R.id.app_glycox, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=com.example.glycox"));
    }

    @Test
    public void playerButtonOpensTheMusicAppOrToasts() {
        MainActivity activity = AppHost.launch().get();
        // Without activity checking every intent starts. The player intent carries a selector in
        // the APP_MUSIC category.
        activity.findViewById(R.id.play_button).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertTrue(player.getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));

        // With checking on, no music app resolves, and the click must show the not-found toast
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.play_button).performClick();
        assertEquals(activity.getString(R.string.notFoundMusicApp), ShadowToast.getTextOfLatestToast());
    }
}
