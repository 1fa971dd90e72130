/*
 * Runs the visualizer path of a launched app. With RECORD_AUDIO granted, the fragment creates a
 * platform Visualizer and its captured FFT lands in the LCD's SampleBuffer. Without the
 * permission, the graph button asks for it and a denial shows an explanation dialog. The graph and
 * display buttons step the LCD's static graphMode and layoutMode, which AppHost.launch resets
 * before each test, and the display mode is also saved.
 */
package io.github.zennozo.btbooster.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.widget.TextView;

import io.github.zennozo.btbooster.AppHost;
import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVisualizer;

/** The visualizer: capture into the LCD, the permission request and denial, the mode buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VisualizerJobsTest.DeviceVisualizer.class)
public class VisualizerJobsTest {
    /** A device's capture size range, which Robolectric's host does not give. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        /**
         * Answers the static range query with 128..1024. The 1024-byte FFT array below matches the
         * upper bound.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }
    }

    @Test
    public void grantedMicrophoneCapturesIntoTheLcdBuffer() {
        // Granted before launch so the fragment creates its Visualizer during start-up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = AppHost.launch().get();
        Visualizer visualizer = activity.visualizerFragment.visualizer;
        assertNotNull(visualizer);
        byte[] fft = new byte[1024];
        // One nonzero byte lets the copy be told apart from an empty array.
        fft[10] = 42;
        ShadowVisualizer shadow = Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            // Visualizer reports its sampling rate in milliHertz, so this is 44.1 kHz; the frame
            // must carry the value unchanged.
            @Override public int getSamplingRate() { return 44100000; }
            // Copies out.length bytes from the 1024-byte array, so a larger request would overrun
            // it.
            @Override public int getFft(byte[] out) { System.arraycopy(fft, 0, out, 0, out.length); return 0; }
        });
        LcdSurfaceView.SampleBuffer buffer = VisualizerFragment.lcdSurfaceView.sampleBuffer;
        // Cleared by hand so the assertion below proves that this capture set it.
        buffer.hasNewFrame = false;
        // Delivers the source's FFT to the fragment's capture listener, which pushes it into the
        // LCD buffer.
        shadow.triggerDataCapture();

        assertTrue(buffer.hasNewFrame);
        LcdSurfaceView.AudioFrame frame = buffer.acquire();
        assertArrayEquals(fft, frame.data);
        assertEquals(44100000, frame.samplingRate);
        assertEquals(0, frame.dataType);
    }

    @Test
    public void withoutTheMicrophoneThePermissionIsAskedAndDenialExplained() {
        MainActivity activity = AppHost.launch().get();
        // With no permission granted, no Visualizer is made at launch.
        assertNull(activity.visualizerFragment.visualizer);
        // Without the permission, the graph button requests RECORD_AUDIO.
        activity.onClickGraphButton(null);
        AppHost.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        // Answers the request with a denial under the same request code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.microphone_permission_denied),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void graphAndDisplayButtonsCycleTheLcdModes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = AppHost.launch().get();
        activity.onClickGraphButton(null);
        AppHost.idle();
        // With the permission, each graph press steps graphMode by one: 0, then 1, then 2.
        assertEquals(1, LcdSurfaceView.graphMode);
        activity.onClickGraphButton(null);
        AppHost.idle();
        assertEquals(2, LcdSurfaceView.graphMode);

        // A display press moves layoutMode from 0 to 1 and saves it as "dispMode".
        activity.onDispButtonClick(null);
        AppHost.idle();
        assertEquals(1, LcdSurfaceView.layoutMode);
        assertEquals(1, activity.viewModel.prefs.getInt("dispMode", 0));
    }
}
