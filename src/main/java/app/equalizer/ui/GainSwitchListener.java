/*
 * Handles a checked change for the MBC gain mode by mirroring the state into mbcSwitch. While that
 * switch is enabled, it also updates the switch text, the preset store's custom flag and every MBC
 * band of the service's DynamicsProcessing, then refreshes the band display. The whole handler
 * runs while holding screen.lock.
 */
package app.equalizer.ui;

import android.media.audiofx.DynamicsProcessing;
import android.widget.CompoundButton;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.service.EqService;

import app.equalizer.EqualizerCallback;

public final class GainSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final EqualizerScreen screen;

    public GainSwitchListener(EqualizerScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        EqualizerScreen screen = this.screen;
        screen.lock.lock();
        // jumpDrawablesToCurrentState skips the toggle animation, so the switch shows the new
        // state at once.
        screen.mbcSwitch.setChecked(checked);
        screen.mbcSwitch.jumpDrawablesToCurrentState();
        EqualizerScreen.refreshCount = screen.scrollView.getScrollY();
        // The band listeners disable mbcSwitch during a drag, so a change made then only flips the
        // switch and stores the scroll offset.
        if (screen.mbcSwitch.isEnabled()) {
            screen.mbcSwitch.setText(
                    checked ? R.string.mbc_gain_custom : R.string.mbc_gain_default);
            EqualizerCallback callback = screen.host;
            if (callback != null && callback.getService() != null) {
                EqualizerScreen.presetStore.setCustomEnabled(checked);
                EqService service = screen.host.getService();
                // The service monitor and then service.lock are held, in that order, while the
                // effect's bands are rebuilt.
                synchronized (service) {
                    synchronized (service.lock) {
                        if (service.dynamicsProcessing != null) {
                            // Re-applies post gain and cutoff frequency to every MBC band
                            try {
                                // Cloned before updateFrequencies(), so cutoffs use the earlier frequencies:
                                // 1000 Hz becomes 1420 Hz.
                                float[] mbcPresetBase = EqService.presetRepository.getFrequencies().clone();
                                EqService.presetRepository.updateFrequencies();
                                DynamicsProcessing.Mbc mbc = service.dynamicsProcessing.getMbcByChannelIndex(0);
                                // Ten bands, indices 0 to 9, are read from channel 0, and the
                                // whole Mbc is copied to all channels after each band change.
                                for (int i = 0; i < 10; i++) {
                                    DynamicsProcessing.MbcBand band = mbc.getBand(i);
                                    band.setPostGain(EqService.dynamicsPresetStore.getPostGain(i));
                                    band.setCutoffFrequency(mbcPresetBase[i] * 1.42f);
                                    service.dynamicsProcessing.setMbcAllChannelsTo(mbc);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                screen.refreshBandDisplay();
                if (checked) {
                    screen.vibrateFeedback();
                }
            }
        }
        screen.lock.unlock();
    }
}
