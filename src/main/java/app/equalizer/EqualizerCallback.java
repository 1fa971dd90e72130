/*
 * Callback contract through which the service drives the equalizer screen: power, haptics, band
 * levels and tap positions, enabled state, closing.
 */
package app.equalizer;

import io.github.zennozo.btbooster.service.EqService;

public interface EqualizerCallback {
    void switchOff();

    void vibrate(long millis);

    void setTapPositions(int[] levels);

    void setCustomLevels(int[] customs);

    void setEnabled(boolean enabled);

    void vibrateTick();

    void close();

    EqService getService();

    void switchOn();
}
