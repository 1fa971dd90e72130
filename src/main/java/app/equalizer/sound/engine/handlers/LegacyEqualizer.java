/*
 * Maps percentage levels linearly onto the equalizer's millibel range and writes them through the
 * service one band at a time.
 */
package app.equalizer.sound.engine.handlers;

import io.github.zennozo.btbooster.service.EqService;

/** Sets the device Equalizer below API 28 from 0–100 levels, spread over its millibel range. */
public class LegacyEqualizer {
    public static void applyLevels(EqService service, int[] levels) {
        // Only as many bands as both sides have are set, so extra entries in levels are ignored.
        int bands = Math.min(levels.length, service.bandCount);
        for (int band = 0; band < bands; band++) {
            // Multiplying before dividing keeps precision: with a range of -1500 to 1500, level 60
            // gives -1500 + 3000 * 60 / 100 = 300.
            int mB = EqService.minBandLevel + (EqService.maxBandLevel - EqService.minBandLevel) * levels[band] / 100;
            service.setBandLevel(band, mB);
        }
    }

    public static void applyCustomLevels(EqService service) {
        applyLevels(service, EqService.bandLevels);
    }
}
