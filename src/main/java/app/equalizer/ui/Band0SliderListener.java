package app.equalizer.ui;

import android.os.Build;
import android.widget.SeekBar;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.service.EqService;

import java.util.Locale;

/**
 * Band 0 slider; each progress step is 0.5 dB above -15 dB.
 */
public class Band0SliderListener implements SeekBar.OnSeekBarChangeListener {

    private final EqualizerScreen fragment;
    private final EqService service;

    public Band0SliderListener(EqualizerScreen fragment, EqService service) {
        this.fragment = fragment;
        this.service = service;
    }

    @Override
    public void onProgressChanged(SeekBar seekBarMbc0, int value, boolean fromUser) {
        if (fromUser) {
            // Example: progress 0 is -15.0 dB, 30 is 0.0 dB and 60 is +15.0 dB.
            float gain0 = ((float) value / 2) - 15f;
            fragment.bandValues[0].setText(String.format(Locale.ENGLISH, "%.1f dB", gain0));
            if (service != null) {
                service.setMbcBandPostGain(0, gain0);
            }
            fragment.vibrateFeedback();
            // Only an exact midpoint gives an extra pulse: 10 ms on Android 10 and later, 40 ms
            // before.
            if (fragment.host != null && value == (seekBarMbc0.getMax() / 2)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    fragment.host.vibrate(10);
                } else {
                    fragment.host.vibrate(40);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBarMbc0) {
        fragment.bandLabels[0].setTextColor(fragment.whiteColor);
        fragment.bandValues[0].setTextColor(fragment.whiteColor);
        EqualizerScreen.refreshCount = fragment.scrollView.getScrollY();

        EqualizerScreen.presetStore.setCustomEnabled(true);

        // If the switch is off, touching this band turns it on as custom and starts the custom
        // gains from the defaults. The switch remains disabled until release.
        if (!fragment.mbcSwitch.isChecked()) {
            fragment.mbcSwitch.setEnabled(false);
            fragment.mbcSwitch.setChecked(true);
            fragment.mbcSwitch.setText(R.string.mbc_gain_custom);
            EqualizerScreen.scheduleRefresh(fragment, EqualizerScreen.refreshCount);
            EqualizerScreen.presetStore.apply();
        } else {
            fragment.mbcSwitch.setEnabled(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBarMbc0) {
        fragment.bandLabels[0].setTextColor(fragment.grayColor);
        fragment.bandValues[0].setTextColor(fragment.grayColor);
        // Custom is set again so save stores the dragged value.
        EqualizerScreen.presetStore.setCustomEnabled(true);
        EqualizerScreen.presetStore.save(fragment.context);
        fragment.mbcSwitch.setEnabled(true);
    }
}
