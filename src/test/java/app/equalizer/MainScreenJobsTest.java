/*
 * Robolectric tests that drive the main screen through AppHost and check the state left in
 * EqService: its static fields, its DynamicsProcessing pre-EQ gains, its saved preferences and the
 * toggle text of the posted notification. Each test launches a fresh activity with a bound
 * service, acts through real views, spinners, broadcasts or notification actions, and runs
 * AppHost.idle so posted work finishes before the asserts.
 */
package app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.DynamicsProcessing;
import android.widget.Button;
import android.widget.FrameLayout;

import io.github.zennozo.btbooster.AppHost;
import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.graphics.LcdSurfaceView;
import io.github.zennozo.btbooster.graphics.VisualizerFragment;
import io.github.zennozo.btbooster.home.MainActivity;
import io.github.zennozo.btbooster.service.EqService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The power switch, presets, knobs, session buttons and session broadcast on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Reads the pre-EQ gains of channel 0 only, band by band, for comparison with toGainDb of a
     * preset table.
     */
    private static float[] preEqGains(EqService service) {
        float[] gains = new float[10];
        for (int i = 0; i < 10; i++) gains[i] = service.dynamicsProcessing.getPreEqBandByChannelIndex(0, i).getGain();
        return gains;
    }

    private static String notificationToggleText(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1123581321);
        // The notification keeps only a RemoteViews description, so it is inflated into a
        // throwaway FrameLayout to read the on/off button's text.
        return ((Button) notification.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.ntf_image_button_onOff)).getText().toString();
    }

    @Test
    public void powerSwitchBuildsTheEffectChainAndReleasesIt() {
        Context context = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the off state and preset 1 are written before the activity
        // and service read them at launch.
        context.getSharedPreferences("pref_btbooster_setting", 0).edit().putBoolean("switchState", false).putInt("hqPresetNumber", 1).commit();
        MainActivity activity = AppHost.launch().get();
        EqService service = AppHost.service;
        // With switchState false the service starts without building the effect chain.
        assertNull(service.dynamicsProcessing);
        assertEquals("OFF", notificationToggleText(context));

        activity.powerSwitch.performClick();
        AppHost.idle();
        assertTrue(EqService.switchOn);
        assertNotNull(service.bassBoost);
        assertNotNull(service.virtualizer);
        assertNotNull(service.loudnessEnhancer);
        // hqPresetNumber 1 pairs with presetGains2, as hqPreset 3 pairs with presetGains4 below.
        float[] expected = service.toGainDb(EqPresets.getInstance().presetGains2);
        // Only bands 9 and 4 are sampled; the 0.001 tolerance allows for float conversion.
        assertEquals(expected[9], preEqGains(service)[9], 0.001f);
        assertEquals(expected[4], preEqGains(service)[4], 0.001f);
        assertTrue(context.getSharedPreferences("pref_btbooster_setting", 0).getBoolean("switchState", false));
        assertEquals("ON", notificationToggleText(context));
        assertTrue(activity.powerSwitch.isEnabled());

        activity.powerSwitch.performClick();
        AppHost.idle();
        assertFalse(EqService.switchOn);
        // Turning off releases the effects and drops the references, so they read null rather than
        // merely disabled.
        assertNull(service.dynamicsProcessing);
        assertNull(service.bassBoost);
        assertEquals("OFF", notificationToggleText(context));
    }

    @Test
    public void presetChoiceAppliesItsGainsAndIsSaved() {
        MainActivity activity = AppHost.launch().get();
        // Position 3 must become hqPreset 3, be saved, apply presetGains4 to all ten bands and put
        // the DANCE title on the LCD.
        activity.presetController.presetSpinner.setSelection(3);
        AppHost.idle();

        assertEquals(3, EqService.hqPreset);
        float[] expected = AppHost.service.toGainDb(EqPresets.getInstance().presetGains4);
        for (int i = 0; i < 10; i++) assertEquals(expected[i], preEqGains(AppHost.service)[i], 0.001f);
        assertEquals(3, AppHost.service.prefs.getInt("hqPresetNumber", -1));
        assertEquals("DANCE", LcdSurfaceView.presetTitle);
    }

    @Test
    public void knobDragSelectsCustomAndTapsRestoreThePreset() {
        MainActivity activity = AppHost.launch().get();
        // A drag from the centre to the right edge turns the bass knob to 90°, level 83
        AppHost.touch(activity.bassKnobController.bassKnob, 40, 40, 75, 40);

        // After a knob drag the spinner must sit at position 20 with customPresetMode on.
        assertEquals(20, activity.presetController.presetSpinner.getSelectedItemPosition());
        assertTrue(EqService.customPresetMode);
        assertEquals(83, EqService.bassKnob);
        // The expected bands come from scaleBands with preset 0 and the current middle and treble
        // knobs.
        int[] levels = EqPresets.getInstance().scaleBands(0, 83, EqService.middleKnob, EqService.trebleKnob);
        for (int i = 0; i < 10; i++) assertEquals(levels[i], EqService.bandLevels[i]);
        assertEquals(83, LcdSurfaceView.bassLevel);

        // The static is zeroed before the service restarts, so reading 83 afterwards means the
        // level was brought back from saved state.
        EqService.bassKnob = 0;
        AppHost.startService();
        assertEquals(83, EqService.bassKnob);
        assertTrue(EqService.customPresetMode);

        // Clicking the bass label must put 60 both in the service and on the knob view.
        activity.findViewById(R.id.txt_bass).performClick();
        assertEquals(60, EqService.bassKnob);
        assertEquals(60, activity.bassKnobController.bassKnob.level);

        // From the centre to the left edge is -90°: (-90 + 135) * 100 / 270 = 16.7, which rounds
        // to 17.
        AppHost.touch(activity.trebleKnobController.trebleKnob, 40, 40, 5, 40);
        assertEquals(17, EqService.trebleKnob);
        // A touch with no movement stays under the slop, so it is a single tap, which must set the
        // treble knob to 60.
        AppHost.touch(activity.trebleKnobController.trebleKnob, 40, 40, 40, 40);
        assertEquals(60, EqService.trebleKnob);
    }

    @Test
    public void sessionButtonsMoveTheSessionByEightAndReapplyThePower() {
        MainActivity activity = AppHost.launch().get();
        DynamicsProcessing before = AppHost.service.dynamicsProcessing;
        // Each step moves audioSessionId by 8 from 0, and the power is reapplied, so a new
        // DynamicsProcessing replaces the old one.
        activity.onAddSession(null);
        assertEquals(8, EqService.audioSessionId);
        assertNotSame(before, AppHost.service.dynamicsProcessing);
        assertNotNull(AppHost.service.dynamicsProcessing);
        activity.onSubSession(null);
        assertEquals(0, EqService.audioSessionId);
    }

    @Test
    public void sessionStatusBroadcastClearsTheLcd() {
        MainActivity activity = AppHost.launch().get();
        // hasNewFrame is cleared first so only the broadcast can set it again.
        VisualizerFragment.lcdSurfaceView.sampleBuffer.hasNewFrame = false;
        activity.sendBroadcast(new Intent("io.github.zennozo.btbooster.action_session_status")
                .putExtra("io.github.zennozo.btbooster.extra_session_status", 1));
        AppHost.idle();
        assertTrue(VisualizerFragment.lcdSurfaceView.sampleBuffer.hasNewFrame);
    }

    @Test
    public void notificationSwitchTogglesThroughTheScreenOrTheService() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = AppHost.launch().get();
        // The explicit class sends the toggle straight to BigContentReceiver.
        Intent onOff = new Intent("io.github.sampledev.btbooster.onOffSwitch").setClass(context, io.github.zennozo.btbooster.service.BigContentReceiver.class);
        context.sendBroadcast(onOff);
        AppHost.idle();
        // While the screen is running, the toggle must turn the switch off, uncheck the power
        // switch and show OFF.
        assertFalse(EqService.switchOn);
        assertFalse(activity.powerSwitch.isChecked());
        assertEquals("OFF", notificationToggleText(context));

        // After onStop the service callback is null, so the next toggle is handled without the
        // screen and must rebuild the chain.
        activity.onStop();
        assertNull(EqService.callback);
        context.sendBroadcast(onOff);
        AppHost.idle();
        assertTrue(EqService.switchOn);
        assertNotNull(AppHost.service.dynamicsProcessing);
    }

    @Test
    public void exitFromTheNotificationReleasesSavesAndStopsTheService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.launch().get().onStop();
        EqService service = AppHost.service;
        // A marked strength that must reach the BassBoostState preference, showing the exit path
        // saves before stopping.
        service.bassBoostStrength = 321;
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1123581321);
        // The second notification action is the exit; send fires its PendingIntent.
        notification.actions[1].actionIntent.send();
        AppHost.idle();

        assertNull(service.dynamicsProcessing);
        assertEquals(321, service.prefs.getInt("BassBoostState", 0));
        // isStoppedBySelf shows the service stopped itself rather than being stopped from outside.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(EqService.started);
    }

    @Test
    public void exitFromTheNotificationEndsTheScreen() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = AppHost.launch().get();
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1123581321);
        // endsTheApp runs the exit action; send's checked CanceledException is rethrown unchecked
        // because the lambda cannot declare it.
        assertTrue(AppHost.endsTheApp(() -> {
            try {
                notification.actions[1].actionIntent.send();
            } catch (android.app.PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
            AppHost.idle();
        }));
        assertNull(AppHost.service.dynamicsProcessing);
        assertTrue(AppHost.service.prefs.contains("BassBoostState"));
        // With a screen running, the exit also finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
