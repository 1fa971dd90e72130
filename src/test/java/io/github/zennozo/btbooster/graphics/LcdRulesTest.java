/*
 * Tests LcdSurfaceView on its own, built on a themed context without an activity. The first test
 * follows SampleBuffer's hand-over between a capture side that pushes frames and a draw side that
 * acquires one. Pushes never touch the frame being drawn, only the newest push is handed on, and a
 * released buffer stops waiting. The second test holds the view's monitor from the test thread to
 * show that surfaceChanged waits for a frame in progress. The rest check index clamping, the
 * frequency grid lookup and that every theme's colours reach the inflated LCD.
 */
package io.github.zennozo.btbooster.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;

import androidx.appcompat.view.ContextThemeWrapper;

import app.equalizer.EqViewModel;

import io.github.zennozo.btbooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** The LCD's frame hand-over between capture and drawing, its layout lock and its index rules. */
@RunWith(RobolectricTestRunner.class)
public class LcdRulesTest {
    private static LcdSurfaceView view() {
        // Themed with R.style.blue; no attribute set is passed.
        return new LcdSurfaceView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.blue), null);
    }

    @Test
    public void capturedFramesAreHandedOverWithoutTouchingTheDrawnOne() throws Exception {
        LcdSurfaceView view = view();
        LcdSurfaceView.SampleBuffer buffer = view.sampleBuffer;
        // Takes the frame the drawing side holds; both pushes after this must land in other slots.
        LcdSurfaceView.AudioFrame drawn = buffer.acquire();
        view.pushCaptureData(new byte[]{1, 2}, 8000, 1);
        view.pushCaptureData(new byte[]{3, 4}, 8000, 1);
        // After two pushes the slot at index is still the drawn frame, and it was never filled, so
        // isValid stays false.
        assertSame(drawn, buffer.frames[buffer.index]);
        assertFalse(LcdSurfaceView.AudioFrame.isValid(drawn));

        // awaitFrame(0) returns at once with the newest push, {3, 4}; the older {1, 2} was
        // replaced. Taking it clears hasNewFrame.
        LcdSurfaceView.AudioFrame next = buffer.awaitFrame(0);
        assertArrayEquals(new byte[]{3, 4}, next.data);
        assertTrue(LcdSurfaceView.AudioFrame.isValid(next));
        assertFalse(buffer.hasNewFrame);
        // acquire then hands back the same frame that awaitFrame returned.
        assertSame(next, buffer.acquire());

        buffer.released = true;
        buffer.requestRedraw();
        // Once released is set and requestRedraw wakes the waiter, awaitFrame returns null instead
        // of a frame.
        assertNull(buffer.awaitFrame(-1));
    }

    @Test
    public void aNewSurfaceSizeWaitsForTheFrameInProgress() throws Exception {
        LcdSurfaceView view = view();
        // A dynamic proxy implements SurfaceHolder with every method returning null, which is
        // enough for the surface callbacks here.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
                SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> null);
        view.surfaceCreated(holder);
        // surfaceChanged runs on a second thread so the test thread can hold the view's lock at
        // the same time.
        Thread resize = new Thread(() -> view.surfaceChanged(holder, 0, 0, 0));
        // A frame holds the view's lock while it draws, as drawFullMode and drawGraphMode do.
        synchronized (view) {
            resize.start();
            resize.join(1000);
            // After a one-second wait with the lock held, the resize thread must still be blocked.
            assertTrue(resize.isAlive());
        }
        // Once the lock is released surfaceChanged must finish; this join has no timeout.
        resize.join();
        // Pairs the earlier surfaceCreated with surfaceDestroyed before the test ends.
        view.surfaceDestroyed(holder);
    }

    @Test
    public void indexesAreClampedAndGridFrequenciesFound() {
        // clampIndex(size, i) keeps i within 0..size-1: -1 becomes 0, 11 becomes 9, and 5 stays 5.
        assertEquals(0, LcdSurfaceView.clampIndex(10, -1));
        assertEquals(9, LcdSurfaceView.clampIndex(10, 11));
        assertEquals(5, LcdSurfaceView.clampIndex(10, 5));
        LcdSurfaceView view = view();
        // findFrequencyIndex gives the position of an exact grid value: 30 is at 2 and 30000 at
        // 29. 35 is not on the grid, so the result is -1.
        assertEquals(2, view.findFrequencyIndex(30));
        assertEquals(29, view.findFrequencyIndex(30000));
        assertEquals(-1, view.findFrequencyIndex(35));
    }

    @Test
    public void eachThemeGivesTheLcdItsColours() {
        Application app = RuntimeEnvironment.getApplication();
        EqViewModel model = new EqViewModel(app);
        int[] themes = {R.style.grey, R.style.green, R.style.blue, R.style.amber, R.style.dark_grey, R.style.light_green,
                R.style.dark_blue, R.style.teal, R.style.yellow, R.style.midori, R.style.brown, R.style.white, R.style.red, R.style.pink};
        // The styles are listed in the same order as the view model's id lists, so index i pairs a
        // style with its panel, background and foreground ids.
        for (int i = 0; i < themes.length; i++) {
            assertNotEquals(0, (int) model.panelIds.get(i));
            LcdSurfaceView lcd = LayoutInflater.from(new ContextThemeWrapper(app, themes[i]))
                    .inflate(R.layout.fragment_visualizer, null).findViewById(R.id.surfaceView_lcd);
            // The LCD inflated under each style must take that theme's background and foreground
            // as its surface and text colours.
            assertEquals(app.getColor(model.bgColorIds.get(i)), lcd.surfaceColor);
            assertEquals(app.getColor(model.fgColorIds.get(i)), lcd.textColor);
        }
        // Every knob image id must be set.
        for (int id : model.knobIds) assertNotEquals(0, id);
    }
}
