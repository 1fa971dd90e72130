/*
 * Launches the full app on a 360x720 dp xhdpi screen, through the same AppHost start the other
 * tests use. start() prints the power switch, the selected preset, the LCD title and the pager
 * page, then draws the decor view into a bitmap and writes it as a PNG. The second test seeds the
 * settings file before launch and checks that the main screen comes up showing it.
 */
package io.github.zennozo.btbooster.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import io.github.zennozo.btbooster.AppHost;
import io.github.zennozo.btbooster.graphics.LcdSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): Robolectric hosts the app the way a phone does, then this prints what the
 * screen shows and writes the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartTest {
    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.launch().get();

        System.out.println("power switch: " + (activity.powerSwitch.isChecked() ? "ON" : "OFF")
                + (activity.powerSwitch.isEnabled() ? " (enabled)" : " (disabled)"));
        System.out.println("preset: " + activity.presetController.presetSpinner.getSelectedItem());
        System.out.println("LCD title: " + LcdSurfaceView.presetTitle);
        System.out.println("pager page: " + activity.seekBarPager.getCurrentItem());

        View root = activity.getWindow().getDecorView();
        // Relies on launch having laid the window out; a zero width or height would make
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // target does not exist.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }

    /** Job 1: the main screen comes up bound to the service and shows the saved state. */
    @Test
    public void mainScreenComesUpBoundWithTheSavedState() {
        // Written with commit before launch, so the service and the view model read these values
        // while starting.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_btbooster_setting", 0).edit()
                .putBoolean("switchState", false).putInt("hqPresetNumber", 3).commit();
        MainActivity activity = AppHost.launch().get();

        // The switch is enabled once bound, yet shows the saved off state.
        assertTrue(activity.powerSwitch.isEnabled());
        assertFalse(activity.powerSwitch.isChecked());
        // 21 entries, with "Custom" last at index 20. Saved preset 3 is selected as "Dance" and
        // shown in upper case on the LCD.
        assertEquals(21, activity.presetController.presetSpinner.getCount());
        assertEquals("Custom", activity.presetController.presetSpinner.getItemAtPosition(20));
        assertEquals("Dance", activity.presetController.presetSpinner.getSelectedItem());
        assertEquals("DANCE", LcdSurfaceView.presetTitle);
        assertEquals(View.VISIBLE, activity.mainContainer.getVisibility());
    }
}
