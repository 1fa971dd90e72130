/*
 * Handles the power switch: it locks the switch against further input, sets the shared
 * LcdSurfaceView capture flag to the new state and, when a service is bound, asks that service to
 * change power.
 */
package app.equalizer;

import android.widget.CompoundButton;

import io.github.zennozo.btbooster.graphics.LcdSurfaceView;
import io.github.zennozo.btbooster.home.MainActivity;
import io.github.zennozo.btbooster.service.EqService;

public final class EqToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public EqToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.powerSwitch.setEnabled(false);
        activity.powerSwitch.setClickable(false);
        LcdSurfaceView.captureEnabled = isChecked;
        EqService eqService = activity.eqService;
        // With no bound service the switch still ends up locked and the flag still changes.
        if (eqService != null) {
            eqService.setPowerState(isChecked, true);
        }
    }
}
