/*
 * The constructor fills a ten-entry frequency table, and getFrequencies hands out that same array
 * rather than a copy, so callers share it.
 */
package app.equalizer.sound.engine.dynamics;

/** The centre frequencies of the ten bands, an octave apart from 31.25 Hz to 16 kHz. */
public class PresetRepository {
    public static volatile PresetRepository instance;

    public final float[] frequencies = new float[10];

    public PresetRepository() {
        updateFrequencies();
    }

    public synchronized void updateFrequencies() {
        for (int i = 0; i < frequencies.length; i++) {
            // Doubling by bit shift: band 0 is 31.25, band 3 is 250 and band 9 is 31.25 * 512 =
            // 16000.
            frequencies[i] = 31.25f * (1 << i);
        }
    }

    public float[] getFrequencies() {
        return frequencies;
    }
}
