/*
 * Shows the music stream volume index on the 0..1000 volume slider and as a percentage label, and
 * keeps the scaled value in volumeProgress.
 */
package app.equalizer.ui;

import androidx.lifecycle.Observer;

import java.util.Locale;

public class VolumeObserver implements Observer<Object> {

    private final EqualizerScreen fragment;

    public VolumeObserver(EqualizerScreen fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        // With maxVolume 15, each step is 1000 / 15 = 66, so volume 7 gives 462 (46%). Only a
        // volume at or above the max gives 1000.
        Integer volume = (Integer) o;
        // Scale the stream volume to the 0..1000 slider range
        fragment.volumeProgress = (volume < fragment.maxVolume)
                ? ((1000 / fragment.maxVolume) * volume)
                : 1000;
        fragment.volumeSlider.setProgress(fragment.volumeProgress);
        fragment.volumeValue.setText(String.format(
                Locale.US, "%3d%%", (fragment.volumeProgress / 10)));
    }
}
