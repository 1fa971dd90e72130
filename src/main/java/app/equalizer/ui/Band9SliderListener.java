/*
 * Maps user moves of the MBC band 9 slider to a post-gain in dB, writes it to the band's value
 * label, passes it to the service for band index 9 and vibrates. Touch start and end bracket the
 * drag: the first highlights the texts, stores the scroll offset, sets the preset store to custom
 * and locks the switch, and the second grays the texts, saves the store and unlocks the switch.
 */
package app.equalizer.ui;

import android.os.Build;
import android.widget.SeekBar;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.service.EqService;

import java.util.Locale;

public class Band9SliderListener implements SeekBar.OnSeekBarChangeListener {

    private final EqualizerScreen fragment;
    private final EqService service;

    public Band9SliderListener(EqualizerScreen fragment, EqService service) {
        this.fragment = fragment;
        this.service = service;
    }

    @Override
    public void onProgressChanged(SeekBar seekBarMbc9, int value, boolean fromUser) {
        if (fromUser) {
            // The gain is progress / 2 - 15: progress 24 gives -3.0 dB and 40 gives +5.0 dB.
            float gain9 = ((float) value / 2) - 15f;
            fragment.bandValues[9].setText(String.format(Locale.ENGLISH, "%.1f dB", gain9));
            // Without a service the gain is only displayed, and nothing reaches the audio path.
            if (service != null) {
                service.setMbcBandPostGain(9, gain9);
            }
            fragment.vibrateFeedback();
            // Only an exact midpoint gives an extra pulse: 10 ms on Android 10 and later, 40 ms
            // before.
            if (fragment.host != null && value == (seekBarMbc9.getMax() / 2)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    fragment.host.vibrate(10);
                } else {
                    fragment.host.vibrate(40);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBarMbc9) {
        fragment.bandLabels[9].setTextColor(fragment.whiteColor);
        fragment.bandValues[9].setTextColor(fragment.whiteColor);
        // refreshCount is a static field on EqualizerScreen, so every slider listener writes the
        // same shared value.
        EqualizerScreen.refreshCount = fragment.scrollView.getScrollY();

        EqualizerScreen.presetStore.setCustomEnabled(true);

        // A drag while the switch is off enables it as custom from the default gains. Either way
        // the switch is disabled until release.
        if (!fragment.mbcSwitch.isChecked()) {
            fragment.mbcSwitch.setEnabled(false);
            fragment.mbcSwitch.setChecked(true);
            fragment.mbcSwitch.setText(R.string.mbc_gain_custom);
            EqualizerScreen.scheduleRefresh(fragment, EqualizerScreen.refreshCount);
            // The preset store is applied only when this drag switched it on, not when the switch
            // was already checked.
            EqualizerScreen.presetStore.apply();
        } else {
            fragment.mbcSwitch.setEnabled(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBarMbc9) {
        fragment.bandLabels[9].setTextColor(fragment.grayColor);
        fragment.bandValues[9].setTextColor(fragment.grayColor);
        // Custom is set again so save writes the final value.
        EqualizerScreen.presetStore.setCustomEnabled(true);
        // save needs the fragment's context, which must still be set when the drag ends.
        EqualizerScreen.presetStore.save(fragment.context);
        fragment.mbcSwitch.setEnabled(true);
    }
}
