/*
 * Plain JUnit tests of the shared EqPresets instance: getTriBands must return the very same array
 * objects, checked by identity, and scaleBands spreads three knob levels over ten bands.
 */
package app.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The preset tables' rules: tri-band fall-back and the two band groupings of scaleBands. */
public class EqPresetsTest {
    private final EqPresets presets = EqPresets.getInstance();

    @Test
    public void triBandsFallBackToPresetZeroOutOfRange() {
        // Indexes -1 and 20 both fall outside 0 to 19 and get triBands1, while 19 still gets
        // triBands20.
        assertSame(presets.triBands1, presets.getTriBands(-1));
        assertSame(presets.triBands1, presets.getTriBands(20));
        assertSame(presets.triBands20, presets.getTriBands(19));
    }

    @Test
    public void scaleBandsGroupsBandsByPresetAndTruncates() {
        // Preset 0: bands 0-1, 2-7 and 8-9, all factors 1
        assertArrayEquals(new int[]{70, 70, 40, 40, 40, 40, 40, 40, 90, 90}, presets.scaleBands(0, 70, 40, 90));
        // Preset 6: bands 0-3, 4-5 and 6-9; 0.833 * 60 truncates to 49
        assertArrayEquals(new int[]{60, 60, 49, 49, 60, 60, 49, 49, 60, 60}, presets.scaleBands(6, 60, 60, 60));
        // Out of range: preset 0's factors with the 0-3, 4-5, 6-9 grouping
        assertArrayEquals(new int[]{10, 10, 10, 10, 20, 20, 30, 30, 30, 30}, presets.scaleBands(25, 10, 20, 30));
    }
}
