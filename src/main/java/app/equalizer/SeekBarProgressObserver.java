package app.equalizer;

import io.github.zennozo.btbooster.home.MainActivity;

public class SeekBarProgressObserver implements c.o.r {
    public final MainActivity activity;

    public SeekBarProgressObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object o) {
        if (activity.effectSliderController != null) {
            // Only in mode 3 and while the user is not dragging, so an incoming level does not
            // override the drag.
            if (activity.effectSliderController.mode == 3 && !activity.effectSliderController.tracking) {
                int level = (int) o;
                activity.effectSliderController.seekBar.setClickable(false);
                // The integer division happens first: with maxVolume 15 each step is 66, so level
                // 14 gives 924. Levels at or above the maximum are pinned to 1000.
                if (level < activity.effectSliderController.maxVolume)
                    activity.effectSliderController.volumeLevel = (1000 / activity.effectSliderController.maxVolume) * level;
                else
                    activity.effectSliderController.volumeLevel = 1000;
                activity.effectSliderController.seekBar.setProgress(activity.effectSliderController.volumeLevel);
                activity.effectSliderController.updateValueLabel(activity.effectSliderController.volumeLevel);
                activity.effectSliderController.seekBar.setClickable(true);
            }
        }
    }
}
