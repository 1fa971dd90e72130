/*
 * A user move on the loudness SeekBar stores the new strength in EqualizerScreen, forwards it to
 * the service's loudness gain, refreshes the percent label and vibrates. Touch start turns the
 * label and value white and schedules a screen refresh from the current scroll position; touch end
 * greys them again.
 */
package app.equalizer.ui;

import android.widget.SeekBar;

import io.github.zennozo.btbooster.service.EqService;

import java.util.Locale;

/**
 * Loudness slider listener; strength is passed through unchanged and shown as a percentage of
 * 1500.
 */
public class LoudnessSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final EqualizerScreen fragment;
    private final EqService service;

    public LoudnessSeekListener(EqualizerScreen fragment, EqService service) {
        this.fragment = fragment;
        this.service = service;
    }

    @Override
    public void onProgressChanged(SeekBar seekBarLoudness, int strength, boolean fromUser) {
        // Repeated progress values are skipped.
        if (fromUser && fragment.loudnessProgress != strength) {
            fragment.loudnessProgress = strength;
            if (service != null) {
                service.setLoudnessGain(strength);
                // The label updates only when the service exists; 750 shows " 50%".
                fragment.loudnessValue.setText(String.format(
                        Locale.US, "%3d%%", (int) (fragment.loudnessProgress / 1500f * 100)));
            }
            // Vibration runs even when there is no service and the label stays unchanged.
            fragment.vibrateFeedback();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBarLoudness) {
        fragment.loudnessLabel.setTextColor(fragment.whiteColor);
        fragment.loudnessValue.setTextColor(fragment.whiteColor);
        // The scroll offset is saved before the refresh is scheduled with it.
        EqualizerScreen.refreshCount = fragment.scrollView.getScrollY();
        EqualizerScreen.scheduleRefresh(fragment, EqualizerScreen.refreshCount);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBarLoudness) {
        // Both texts go back to grey whether or not the progress changed during the touch.
        fragment.loudnessLabel.setTextColor(fragment.grayColor);
        fragment.loudnessValue.setTextColor(fragment.grayColor);
    }
}
