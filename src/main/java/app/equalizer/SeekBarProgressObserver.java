/*
 * Mirrors an observed volume level on the effect slider, only in mode 3 and only while the user is
 * not dragging it. It scales the level from 0..maxVolume onto the slider's 0..1000 range and
 * refreshes the value label.
 */
package app.equalizer;

import androidx.lifecycle.Observer;

import io.github.zennozo.btbooster.home.MainActivity;

public class SeekBarProgressObserver implements Observer<Object> {
    public final MainActivity activity;

    public SeekBarProgressObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        if (activity.effectController != null) {
            if (activity.effectController.mode == 3 && !activity.effectController.tracking) {
                // Unboxing assumes an Integer; any other value type throws ClassCastException.
                int level = (int) o;
                // The slider is made non-clickable while its progress is set in code and restored
                // right after.
                activity.effectController.seekBar.setClickable(false);
                // Integer division: with maxVolume 15 the step is 1000/15 = 66, so level 14 gives
                // 924. Any level at or above maxVolume is pinned to 1000 instead of 990.
                if (level < activity.effectController.maxVolume)
                    activity.effectController.volumeLevel = (1000 / activity.effectController.maxVolume) * level;
                else
                    activity.effectController.volumeLevel = 1000;
                activity.effectController.seekBar.setProgress(activity.effectController.volumeLevel);
                activity.effectController.updateValueLabel(activity.effectController.volumeLevel);
                activity.effectController.seekBar.setClickable(true);
            }
        }
    }
}
