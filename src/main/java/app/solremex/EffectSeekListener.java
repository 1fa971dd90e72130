/*
 * Applies seek-bar moves to the effect that the owner's mode selects: 0 calls
 * setBassBoostStrength, 1 setVirtualizerStrength, 2 setLoudnessGain, and 3 sets the music stream
 * volume. Each branch skips a progress equal to the stored level, and any change while tracking is
 * off. It then stores the new level, pushes it to the service or AudioManager, refreshes the label
 * and gives a short pulse if vibration is enabled. The start and stop touch callbacks toggle the
 * owner's tracking flag, which the Max and Zero runnables also set around their own setProgress
 * calls.
 */
package app.solremex;

import android.media.AudioManager;
import android.os.Build;
import android.widget.SeekBar;

public class EffectSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final EffectSliderController owner;

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (owner.mode == 0) {
            // The equality check also makes the setProgress call in refreshControls a no-op here,
            // because refreshControls stores the level first.
            if (owner.bassLevel == progress || !owner.tracking) {
                return;
            }

            owner.bassLevel = progress;

            // The level has already been stored even when a reference is null; only the push, the
            // label and the pulse are skipped.
            if (owner.service != null && owner.activity != null) {
                owner.service.get().setBassBoostStrength(progress);

                owner.updateValueLabel(progress);

                if (owner.service.get().isVibrationEnabled()) {
                    // Pulse of 40 on API 28 and lower and 10 on API 29 and up.
                    if (Build.VERSION.SDK_INT <= 28) {
                        owner.activity.get().vibrate(40);
                    }
                    if (Build.VERSION.SDK_INT >= 29) {
                        owner.activity.get().vibrate(10);
                    }
                }
            }
        } else if (owner.mode == 1) {
            if (owner.virtualizerLevel == progress || !owner.tracking) {
                return;
            }

            owner.virtualizerLevel = progress;
            int value = progress / 10;

            if (owner.service != null && owner.activity != null) {
                owner.service.get().setVirtualizerStrength(progress);
                owner.updateValueLabel(progress);

                if (owner.service.get().isVibrationEnabled()) {
                    if (Build.VERSION.SDK_INT <= 28) {
                        owner.activity.get().vibrate(40);
                    }
                    if (Build.VERSION.SDK_INT >= 29) {
                        owner.activity.get().vibrate(10);
                    }
                }
            }
        } else if (owner.mode == 2) {
            if (owner.loudnessLevel == progress || !owner.tracking) {
                return;
            }

            owner.loudnessLevel = progress;

            if (owner.service != null && owner.activity != null) {
                owner.service.get().setLoudnessGain(progress);

                owner.updateValueLabel(progress);

                if (owner.service.get().isVibrationEnabled()) {
                    if (Build.VERSION.SDK_INT <= 28) {
                        owner.activity.get().vibrate(40);
                    }
                    if (Build.VERSION.SDK_INT >= 29) {
                        owner.activity.get().vibrate(10);
                    }
                }
            }
        } else if (owner.mode == 3) {
            if (owner.volumeLevel == progress || !owner.tracking) {
                return;
            }

            owner.volumeLevel = progress;
            // Converts 0–1000 progress to a stream index using integer math. For example,
            // maxVolume 15 and progress 500 give 15*500/1000 = 7.
            int volume = owner.maxVolume * progress / 1000;
            // The volume goes straight to AudioManager with flags 0, so it changes even without a
            // live service; only the vibration needs one.
            owner.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            owner.updateValueLabel(progress);

            if (owner.service != null && owner.activity != null) {
                if (owner.service.get().isVibrationEnabled()) {
                    if (Build.VERSION.SDK_INT <= 28) {
                        owner.activity.get().vibrate(40);
                    }
                    if (Build.VERSION.SDK_INT >= 29) {
                        owner.activity.get().vibrate(10);
                    }
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        owner.tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        owner.tracking = false;
    }

    public EffectSeekListener(EffectSliderController owner) {
        this.owner = owner;
    }
}
