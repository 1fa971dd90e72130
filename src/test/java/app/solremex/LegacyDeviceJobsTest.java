/*
 * Runs the app with Build.VERSION.SDK_INT forced to 27, so the code under test takes its below-28
 * path: the single effect slider and the platform Equalizer. A shadow Equalizer reports a fixed
 * -1500..1500 millibel level range and a band count held in a static field, which a test can
 * change before launching. The @Before hook sets the SDK level and the @After hook puts both
 * statics back, because Robolectric keeps static state between tests in one process. Each test
 * launches the whole app through AppHost and then drives buttons, touch events or the preset
 * spinner.
 */
package app.solremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.TextView;

import io.github.zennozo.btbooster.AppHost;
import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.function.CustomSeekBar;
import io.github.zennozo.btbooster.home.MainActivity;
import io.github.zennozo.btbooster.service.EqService;

import app.equalizer.EqPresets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/** Below API 28 (the code's own branch): the single effect slider and the device Equalizer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyDeviceJobsTest.DeviceEqualizer.class)
public class LegacyDeviceJobsTest {
    /** A device Equalizer with a -15..+15 dB range and a chosen band count. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Read on every PARAM_NUM_BANDS query. It is static so a test can set it before
         * AppHost.launch creates the Equalizer, and restore() sets it back to 5.
         */
        static short bands = 5;

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The requested parameter id is the first int of the request buffer, read in native
            // byte order. duplicate() leaves the caller's buffer position and order unchanged.
            int param = parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            // The band count is answered as a single 2-byte short, so the 4-byte array is wrapped
            // with length 2.
            if (param == Equalizer.PARAM_NUM_BANDS) return Optional.of(ByteBuffer.wrap(value.putShort(bands).array(), 0, 2));
            // The range answer packs the minimum and then the maximum as two shorts: -1500 and
            // 1500 millibels, which is -15..+15 dB.
            if (param == Equalizer.PARAM_LEVEL_RANGE) return Optional.of(ByteBuffer.wrap(value.putShort((short) -1500).putShort((short) 1500).array()));
            // Any other parameter gets ShadowEqualizer's default answer.
            return super.getDefaultParameter(parameter);
        }
    }

    @Before
    public void api27() {
        // SDK_INT is a static final field, so it is written through reflection; the app's own
        // version checks then see 27.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
    }

    @After
    public void restore() {
        // Puts back the level the rest of the suite runs at, so later tests do not inherit API 27.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        DeviceEqualizer.bands = 5;
    }

    @Test
    public void effectSliderCyclesItsModesAndMinMaxSetTheEffect() {
        MainActivity activity = AppHost.launch().get();
        EffectSliderController slider = activity.effectController;
        TextView title = activity.findViewById(R.id.virtualizer_text_title);
        String[] titles = {"LOUDNESS", "VOLUME", "BASS BOOST", "VIRTUALIZER"};
        // The first click after launch shows VIRTUALIZER with mode 1. Each further click moves one
        // title along, and after four clicks the slider is back at mode 1, so the cycle has four
        // modes.
        activity.onLoudnessButtonClick(null);
        assertEquals(1, slider.mode);
        assertEquals("VIRTUALIZER", title.getText().toString());
        for (String expected : titles) {
            activity.onLoudnessButtonClick(null);
            assertEquals(expected, title.getText().toString());
        }
        // The mode the slider lands on is also held statically in EqService.seekBarMode.
        assertEquals(1, EqService.seekBarMode);

        // Max sets the virtualizer strength to 1000, and the label shows it as "100%".
        activity.onMaxVirtualizerClick(null);
        assertEquals(1000, AppHost.service.virtualizerStrength);
        TextView value = activity.findViewById(R.id.virtualizer_text_number);
        assertEquals("100%", value.getText().toString());
        assertTrue(value.getTextSize() > 0);
        activity.onMinVirtualizerClick(null);
        assertEquals(0, AppHost.service.virtualizerStrength);

        // A grab moves nothing until the finger moves, also after a cancelled gesture.
        CustomSeekBar bar = slider.seekBar;
        activity.onMaxVirtualizerClick(null);
        // A tap without ACTION_MOVE must leave the progress at the maximum set just before,
        // whatever point the finger touched.
        AppHost.touch(bar, 60, 10, 60, 10);
        assertEquals(1000, bar.getProgress());
        // DOWN followed by CANCEL leaves a gesture unfinished. The tap after it must still not
        // move the bar, so the grab state must not carry over from a cancelled gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 100, 10, 0));
        AppHost.touch(bar, 60, 10, 60, 10);
        assertEquals(1000, bar.getProgress());
    }

    @Test
    public void presetsReachTheDeviceEqualizer() {
        MainActivity activity = AppHost.launch().get();
        assertTrue(EqService.useLegacyEqualizer);
        // Selecting spinner position 3 and then idling lets the selection listener run on the main
        // looper and push that preset to the device Equalizer.
        activity.presetController.presetSpinner.setSelection(3);
        AppHost.idle();
        int[] levels = EqPresets.getInstance().presetGains4;
        for (short band = 0; band < 5; band++) {
            // Each 0..100 preset level maps linearly onto the -1500..1500 range, using integer
            // division: 50 gives -1500 + 3000*50/100 = 0, and 100 gives 1500.
            assertEquals(-1500 + 3000 * levels[band] / 100, AppHost.service.equalizer.getBandLevel(band));
        }
    }

    @Test
    public void moreThanTenBandsIsUnsupportedAndCloseEndsTheApp() {
        // Set before launch so the service sees 11 bands when it probes the Equalizer.
        DeviceEqualizer.bands = 11;
        MainActivity activity = AppHost.launch().get();
        // With more than ten bands the legacy equalizer is switched off and the unsupported dialog
        // is shown instead.
        assertFalse(EqService.useLegacyEqualizer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.unsupported_description),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's positive button (button1) must reach System.exit, which endsTheApp
        // intercepts. idle() runs any work posted by the click.
        assertTrue(AppHost.endsTheApp(() -> {
            dialog.findViewById(android.R.id.button1).performClick();
            AppHost.idle();
        }));
    }
}
