/*
 * Turns treble knob gestures into service updates and haptic feedback for its
 * TrebleKnobController. A touch switches both the service and the activity to the custom preset,
 * and each change is applied live. Releasing the knob saves owner.level, and a single tap resyncs
 * the knob from the service.
 */
package app.solremex;

import android.os.Build;

import app.knob.OnBtKnobChangeListener;

import io.github.zennozo.btbooster.btknob.BtKnob;

public class TrebleKnobListener implements OnBtKnobChangeListener {
    public final TrebleKnobController owner;

    @Override
    public void onStartTrackingTouch(BtKnob knob) {
        TrebleKnobController.knobTouched = true;

        if (owner.service != null) {
            owner.service.get().setCustomPresetMode(true);
        }

        if (owner.activity != null) {
            owner.activity.get().selectCustomPreset();
        }
    }

    @Override
    public void onStopTrackingTouch(BtKnob knob) {
        TrebleKnobController.knobTouched = false;

        if (owner.service != null) {
            // Persists the level that onProgressChanged kept in owner.level during the drag.
            owner.service.get().setTrebleKnob(owner.level);
        }
    }

    public TrebleKnobListener(TrebleKnobController owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(int level) {
        // Acts only on a new level while a touch is in progress; any change outside a touch is
        // ignored.
        if (owner.level != level && TrebleKnobController.knobTouched) {
            owner.level = level;

            owner.updateVisualizer(level);
            owner.setServiceTrebleLevel(level);

            if (owner.service != null && owner.service.get().isVibrationEnabled()) {
                // Pulse of 40 on API 28 and lower and 10 on API 29 and up; exactly one of the two
                // fires.
                if (Build.VERSION.SDK_INT <= 28) {
                    owner.activity.get().vibrate(40);
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    owner.activity.get().vibrate(10);
                }
            }

            // An extra pulse marks the ends, levels 0 and 100, and it does not depend on the
            // vibration setting.
            if (level == 0 || level == 100) {
                if (Build.VERSION.SDK_INT <= 28) {
                    owner.activity.get().vibrate(50);
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    owner.activity.get().vibrate(20);
                }
            }
        }
    }

    @Override
    public void onSingleTap(BtKnob knob) {
        owner.syncFromService();
    }
}
