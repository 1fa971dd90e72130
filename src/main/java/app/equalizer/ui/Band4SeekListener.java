/*
 * Maps drags on MBC band 4's slider to a post gain, which is shown in bandValues[4] and sent to
 * EqService band 4. Touch start highlights the band, turns on custom mode and keeps the MBC switch
 * disabled. Touch end dims the band, saves the preset store and enables the switch again.
 */
package app.equalizer.ui;

import android.os.Build;
import android.widget.SeekBar;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.service.EqService;

import app.equalizer.sound.engine.dynamics.EqPresetStore;

import java.util.Locale;

public class Band4SeekListener implements SeekBar.OnSeekBarChangeListener {

    public final EqualizerScreen screen;
    public final EqService service;

    public Band4SeekListener(EqualizerScreen screen, EqService service) {
        this.screen = screen;
        this.service = service;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code is ignored, so only user drags change the gain.
        if (!fromUser) {
            return;
        }
        float gain = (progress / 2.0f) - 15.0f;
        // Progress runs in half-dB steps from -15 dB. Example: progress 50 gives 25 - 15 = 10 and
        // shows "10.0 dB"; Locale.ENGLISH keeps the dot as the decimal separator.
        this.screen.bandValues[4].setText(String.format(Locale.ENGLISH, "%.1f dB", gain));
        // Without a service, only the label changes.
        if (this.service != null) {
            this.service.setMbcBandPostGain(4, gain);
        }
        this.screen.vibrateFeedback();
        // Only the midpoint (e.g. 30 of 60) gives the host an extra pulse.
        if (this.screen.host == null || progress != seekBar.getMax() / 2) {
            return;
        }
        // The pulse is 10 ms on API 29 (Q) and up, and 40 ms before.
        this.screen.host.vibrate(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 10L : 40L);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.screen.bandLabels[4].setTextColor(this.screen.whiteColor);
        this.screen.bandValues[4].setTextColor(this.screen.whiteColor);
        EqualizerScreen.refreshCount = this.screen.scrollView.getScrollY();
        EqPresetStore presetStore = EqualizerScreen.presetStore;
        presetStore.setCustomEnabled(true);
        // The switch is disabled before setChecked(true). GainSwitchListener does its work only
        // while the switch is enabled, so if it hears this change it skips that work.
        if (!this.screen.mbcSwitch.isChecked()) {
            this.screen.mbcSwitch.setEnabled(false);
            this.screen.mbcSwitch.setChecked(true);
            this.screen.mbcSwitch.setText(R.string.mbc_gain_custom);
            EqualizerScreen.scheduleRefresh(this.screen, EqualizerScreen.refreshCount);
            presetStore.apply();
        } else {
            this.screen.mbcSwitch.setEnabled(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.screen.bandLabels[4].setTextColor(this.screen.grayColor);
        this.screen.bandValues[4].setTextColor(this.screen.grayColor);
        EqPresetStore presetStore = EqualizerScreen.presetStore;
        presetStore.setCustomEnabled(true);
        // The store is saved once per drag, on release, and the switch is enabled again only after
        // the save.
        presetStore.save(this.screen.context);
        this.screen.mbcSwitch.setEnabled(true);
    }
}
