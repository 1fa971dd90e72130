package io.github.zennozo.btbooster.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.github.zennozo.btbooster.R;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The LCD's frame hand-over between capture and drawing, and its index rules. */
@RunWith(RobolectricTestRunner.class)
public class LcdRulesTest {
    private static LcdSurfaceView view() {
        return new LcdSurfaceView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.blue), null);
    }

    @Test
    public void capturedFramesAreHandedOverWithoutTouchingTheDrawnOne() throws Exception {
        LcdSurfaceView view = view();
        LcdSurfaceView.SampleBuffer buffer = view.sampleBuffer;
        LcdSurfaceView.AudioFrame drawn = buffer.acquire();
        view.pushCaptureData(new byte[]{1, 2}, 8000, 1);
        view.pushCaptureData(new byte[]{3, 4}, 8000, 1);
        assertSame(drawn, buffer.frames[buffer.index]);
        assertFalse(LcdSurfaceView.AudioFrame.isValid(drawn));

        LcdSurfaceView.AudioFrame next = buffer.awaitFrame(0);
        assertArrayEquals(new byte[]{3, 4}, next.data);
        assertTrue(LcdSurfaceView.AudioFrame.isValid(next));
        assertFalse(buffer.hasNewFrame);
        assertSame(next, buffer.acquire());

        buffer.released = true;
        buffer.requestRedraw();
        assertNull(buffer.awaitFrame(-1));
    }

    @Test
    public void indexesAreClampedAndGridFrequenciesFound() {
        assertEquals(0, LcdSurfaceView.clampIndex(10, -1));
        assertEquals(9, LcdSurfaceView.clampIndex(10, 11));
        assertEquals(5, LcdSurfaceView.clampIndex(10, 5));
        LcdSurfaceView view = view();
        assertEquals(2, view.findFrequencyIndex(30));
        assertEquals(29, view.findFrequencyIndex(30000));
        assertEquals(-1, view.findFrequencyIndex(35));
    }
}
