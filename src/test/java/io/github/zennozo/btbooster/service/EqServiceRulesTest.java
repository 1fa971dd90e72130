/*
 * Checks EqService's value rules on a service started without an activity. Each test resets the
 * process statics first, because loudness, knobs and the store's switch live in static fields
 * shared between tests. Values go in through the service's own methods and are read back from its
 * fields, its LoudnessEnhancer or the dynamics preset store.
 */
package io.github.zennozo.btbooster.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.equalizer.sound.engine.dynamics.EqPresetStore;

import io.github.zennozo.btbooster.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service's rules: dB mapping, settings clamping, loudness rounding, the MBC store. */
@RunWith(RobolectricTestRunner.class)
public class EqServiceRulesTest {
    @Test
    public void toGainDbMapsLevelsLinearlyAndClamps() {
        AppHost.resetProcess();
        // Levels 0..100 map to -15..+15 dB: 50 gives 0, and 70 gives -15 + 30*0.7 = 6. Values
        // outside the range clamp to the ends, so 120 gives 15 and -10 gives -15.
        float[] gains = AppHost.startService().toGainDb(new int[]{0, 50, 70, 100, 120, -10});
        assertArrayEquals(new float[]{-15f, 0f, 6f, 15f, 15f, -15f}, gains, 0.0001f);
    }

    @Test
    public void loadSettingsClampsStrengthsAndKnobs() {
        // The settings are written before the service starts, so it reads them while being
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_btbooster_setting", 0).edit()
                .putInt("BassBoostState", 1500).putInt("btKnobBassState", -3)
                .putInt("btKnobMiddleState", 150).putInt("btKnobTrebleState", 40).commit();
        AppHost.resetProcess();
        EqService service = AppHost.startService();
        // The strength 1500 is clamped to 1000, and each knob to 0..100: -3 becomes 0, 150 becomes
        // 100, and 40 is kept.
        assertEquals(1000, service.bassBoostStrength);
        assertEquals(0, EqService.bassKnob);
        assertEquals(100, EqService.middleKnob);
        assertEquals(40, EqService.trebleKnob);
    }

    @Test
    public void loudnessAbove1000mBIsRoundedDownToWholeDecibels() {
        AppHost.resetProcess();
        EqService service = AppHost.startService();
        // The enhancer is set up first so that gains have somewhere to go.
        service.setupLoudnessEnhancer(true);
        // 1234 mB is above 1000, so it reaches the enhancer as 1200, rounded down to whole
        // decibels, while the static keeps the exact 1234.
        service.setLoudnessGain(1234);
        assertEquals(1200, (int) service.loudnessEnhancer.getTargetGain());
        assertEquals(1234, EqService.loudnessGain);
        // At or below 1000 the gain passes through unchanged: 987.
        service.setLoudnessGain(987);
        assertEquals(987, (int) service.loudnessEnhancer.getTargetGain());
        // 1800 is capped at 1500, both in the static and on the enhancer.
        service.setLoudnessGain(1800);
        assertEquals(1500, EqService.loudnessGain);
        assertEquals(1500, (int) service.loudnessEnhancer.getTargetGain());
        // A negative gain is ignored, and the previous 1500 stays.
        service.setLoudnessGain(-5);
        assertEquals(1500, EqService.loudnessGain);
    }

    @Test
    public void customPostGainsSurviveSaveAndLoad() {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.resetProcess();
        AppHost.startService();
        EqPresetStore store = EqService.dynamicsPresetStore;
        // Applies the store and turns custom mode on, then sets band 3's post gain to 4.5 through
        // the context.
        store.apply();
        store.setCustomEnabled(true);
        store.setPostGain(context, 3, 4.5f, true);

        // Clears the in-memory gains and the switch before starting a new service, so the values
        // can only come back from what was saved.
        EqPresetStore.postGains = new float[10];
        EqPresetStore.postGainSwitch.set(false);
        AppHost.startService();
        // After the restart the switch is on again and band 3 reads 4.5.
        assertTrue(EqPresetStore.postGainSwitch.get());
        assertEquals(4.5f, store.getPostGain(3), 0.0001f);
        // With custom mode off, band 3 reads 0.
        store.setCustomEnabled(false);
        assertEquals(0f, store.getPostGain(3), 0.0001f);
    }
}
