/*
 * Robolectric tests that drag the sliders on the effects and gain pages and check the values
 * reaching the service's audio effects, the AudioManager music stream and the text labels. A last
 * test sends a music volume change the other way, to the LCD and the volume slider.
 */
package app.equalizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.DynamicsProcessing;
import android.provider.Settings;

import io.github.zennozo.btbooster.AppHost;
import io.github.zennozo.btbooster.graphics.LcdSurfaceView;
import io.github.zennozo.btbooster.home.MainActivity;
import io.github.zennozo.btbooster.service.EqService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The effects page, the gain page and the music volume. */
@RunWith(RobolectricTestRunner.class)
public class PagesJobsTest {
    @Test
    public void effectSlidersSetStrengthsAndPercentLabels() {
        MainActivity activity = AppHost.launch().get();
        // The pager moves to page 0 without animation and is idled so the effects fragment exists
        // before its sliders are read.
        activity.seekBarPager.setCurrentItem(0, false);
        AppHost.idle();
        EffectsFragment page = activity.gainPagerAdapter.effectsFragment;

        AppHost.drag(page.bassBoostSlider, 455);
        assertEquals(455, AppHost.service.bassBoostStrength);
        // 455 must show as " 45%": the percentage is truncated and padded to three places.
        assertEquals(" 45%", page.bassBoostValue.getText().toString());
        AppHost.drag(page.virtualizerSlider, 1000);
        assertEquals(1000, AppHost.service.virtualizerStrength);
        assertEquals("100%", page.virtualizerValue.getText().toString());
    }

    @Test
    public void bandSliderSetsCustomPostGainAndTheSwitchTogglesDefaults() {
        MainActivity activity = AppHost.launch().get();
        EqualizerScreen page = activity.gainPagerAdapter.gainFragment;
        EqService service = AppHost.service;
        // The custom post-gain switch starts off.
        assertFalse(page.mbcSwitch.isChecked());

        // Progress 40 gives 5.0 dB, and the 0 dB default later shows as 30, so ten steps make 5 dB
        // on this slider.
        AppHost.drag(page.bandSliders[2], 40);
        DynamicsProcessing.MbcBand band = service.dynamicsProcessing.getMbcBandByChannelIndex(0, 2);
        assertEquals(5f, band.getPostGain(), 0.001f);
        // Moving a band slider must turn the custom switch on by itself.
        assertTrue(page.mbcSwitch.isChecked());
        assertEquals("5.0 dB", page.bandValues[2].getText().toString());
        String saved = service.getSharedPreferences("pref_mbc_dp10_setting", 0).getString("mbc_dp10_custom_post_gain", "");
        // The saved JSON must contain 5.0; passing it as the message shows the whole string when
        // it does not.
        assertTrue(saved, saved.contains("5.0"));

        // Switching off brings back the 0 dB default and slider position 30; switching on again
        // must restore 5 dB, so the custom table survives the toggle.
        page.mbcSwitch.setChecked(false);
        AppHost.idle();
        assertEquals(0f, service.dynamicsProcessing.getMbcBandByChannelIndex(0, 2).getPostGain(), 0.001f);
        assertEquals(30, page.bandSliders[2].getProgress());
        page.mbcSwitch.setChecked(true);
        AppHost.idle();
        assertEquals(5f, service.dynamicsProcessing.getMbcBandByChannelIndex(0, 2).getPostGain(), 0.001f);
    }

    @Test
    public void gainLoudnessAndVolumeSlidersReachTheEffectAndAudioManager() {
        MainActivity activity = AppHost.launch().get();
        EqualizerScreen page = activity.gainPagerAdapter.gainFragment;
        EqService service = AppHost.service;

        AppHost.drag(page.dpGainSlider, 36);
        // Progress 36 on the input gain reads as 3.0 dB, and progress 24 on the limiter below
        // gives a post gain of -3 dB.
        assertEquals(3f, service.dynamicsProcessing.getInputGainByChannelIndex(0), 0.001f);
        assertEquals("3.0 dB", page.dpGainValue.getText().toString());
        AppHost.drag(page.limiterGainSlider, 24);
        assertEquals(-3f, service.dynamicsProcessing.getLimiterByChannelIndex(0).getPostGain(), 0.001f);
        AppHost.drag(page.loudnessSlider, 750);
        // Loudness strength passes straight through as the target gain: 750 gives 750 and a label
        // of " 50%".
        assertEquals(750, (int) service.loudnessEnhancer.getTargetGain());
        assertEquals(" 50%", page.loudnessValue.getText().toString());
        AppHost.drag(page.volumeSlider, 500);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume slider runs 0 to 1000 and is scaled to the stream maximum with integer
        // division.
        assertEquals(500 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 1000, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void musicVolumeChangeReachesTheLcdAndTheVolumeSlider() {
        MainActivity activity = AppHost.launch().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        // The content change on Settings.System is sent by hand, and idling lets it reach the LCD
        // and the slider.
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        AppHost.idle();

        assertEquals(max - 1, LcdSurfaceView.volumeLevel);
        EqualizerScreen page = activity.gainPagerAdapter.gainFragment;
        // Division comes first: with a maximum of 15, 1000 / 15 = 66, so the slider shows 66 * 14
        // = 924.
        assertEquals(1000 / max * (max - 1), page.volumeSlider.getProgress());
    }
}
