/*
 * Sets the music stream volume from user moves of the 0..1000 volume slider, updates the
 * percentage label and vibrates. Touch start highlights the volume texts, stores the scroll offset
 * and schedules a refresh, and touch end grays them.
 */
package app.equalizer.ui;

import android.media.AudioManager;
import android.widget.SeekBar;

import java.util.Locale;

public class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final EqualizerScreen fragment;

    public VolumeSeekListener(EqualizerScreen fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBarVolume, int progress, boolean fromUser) {
        // A move whose progress equals the stored volumeProgress changes nothing, so an unchanged
        // value does not call setStreamVolume again.
        if (fromUser && fragment.volumeProgress != progress) {
            fragment.volumeProgress = progress;
            // Flag 0 asks for no system volume UI. The index uses integer division: progress 500
            // with maxVolume 15 gives 7500 / 1000 = 7.
            fragment.audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    ((fragment.volumeProgress * fragment.maxVolume) / 1000), 0);
            // %3d pads to three characters, so progress 500 shows " 50%" and 1000 shows "100%".
            fragment.volumeValue.setText(String.format(
                    Locale.US, "%3d%%", (fragment.volumeProgress / 10)));
            fragment.vibrateFeedback();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBarVolume) {
        fragment.volumeLabel.setTextColor(fragment.whiteColor);
        fragment.volumeValue.setTextColor(fragment.whiteColor);
        EqualizerScreen.refreshCount = fragment.scrollView.getScrollY();
        EqualizerScreen.scheduleRefresh(fragment, EqualizerScreen.refreshCount);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBarVolume) {
        fragment.volumeLabel.setTextColor(fragment.grayColor);
        fragment.volumeValue.setTextColor(fragment.grayColor);
    }
}
