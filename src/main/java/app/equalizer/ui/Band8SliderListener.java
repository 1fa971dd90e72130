/*
 * Turns drags on the slider for MBC band 8 into a post-gain in dB, which is shown, sent to the
 * service and confirmed by vibration. A drag start highlights the band's texts, records the scroll
 * offset in the static refreshCount, marks the shared preset store as custom and disables the
 * switch. A drag end grays the texts, saves the store and enables the switch again.
 */
package app.equalizer.ui;

import android.os.Build;
import android.widget.SeekBar;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.service.EqService;

import java.util.Locale;

public class Band8SliderListener implements SeekBar.OnSeekBarChangeListener {

    private final EqualizerScreen fragment;
    private final EqService service;

    public Band8SliderListener(EqualizerScreen fragment, EqService service) {
        this.fragment = fragment;
        this.service = service;
    }

    @Override
    public void onProgressChanged(SeekBar seekBarMbc8, int value, boolean fromUser) {
        if (fromUser) {
            // Each progress step is half a dB up from -15 dB: progress 0 gives -15.0, 30 gives 0.0
            // and 31 gives 0.5.
            float gain8 = ((float) value / 2) - 15f;
            fragment.bandValues[8].setText(String.format(Locale.ENGLISH, "%.1f dB", gain8));
            // With no service bound, only the label changes and the vibration still plays.
            if (service != null) {
                service.setMbcBandPostGain(8, gain8);
            }
            fragment.vibrateFeedback();
            // An extra pulse comes only on an exact midpoint: 10 ms on Android 10 and later, 40 ms
            // before.
            if (fragment.host != null && value == (seekBarMbc8.getMax() / 2)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    fragment.host.vibrate(10);
                } else {
                    fragment.host.vibrate(40);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBarMbc8) {
        fragment.bandLabels[8].setTextColor(fragment.whiteColor);
        fragment.bandValues[8].setTextColor(fragment.whiteColor);
        // The offset is taken before the switch is changed below, so scheduleRefresh receives the
        // position from the moment the drag began.
        EqualizerScreen.refreshCount = fragment.scrollView.getScrollY();

        EqualizerScreen.presetStore.setCustomEnabled(true);

        // Dragging with the switch off turns it on as custom from the default gains. The switch
        // stays disabled until the drag ends.
        if (!fragment.mbcSwitch.isChecked()) {
            fragment.mbcSwitch.setEnabled(false);
            fragment.mbcSwitch.setChecked(true);
            fragment.mbcSwitch.setText(R.string.mbc_gain_custom);
            EqualizerScreen.scheduleRefresh(fragment, EqualizerScreen.refreshCount);
            // apply runs after the switch is checked and custom is set, so it sees the custom
            // state.
            EqualizerScreen.presetStore.apply();
        } else {
            fragment.mbcSwitch.setEnabled(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBarMbc8) {
        fragment.bandLabels[8].setTextColor(fragment.grayColor);
        fragment.bandValues[8].setTextColor(fragment.grayColor);
        // Custom is set again so save persists the dragged value.
        EqualizerScreen.presetStore.setCustomEnabled(true);
        // Saving happens once per drag, on release, and not on every progress step.
        EqualizerScreen.presetStore.save(fragment.context);
        fragment.mbcSwitch.setEnabled(true);
    }
}
