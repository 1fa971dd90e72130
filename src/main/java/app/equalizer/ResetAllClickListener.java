/*
 * On click, resyncs the bass, middle and treble knob controllers from the service, in that order.
 * The three controllers are the fields that ServiceBoundObserver assigns.
 */
package app.equalizer;

import android.view.View;

import io.github.zennozo.btbooster.home.MainActivity;

public class ResetAllClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ResetAllClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.bassKnobController.syncFromService();
        activity.middleKnobController.syncFromService();
        activity.trebleKnobController.syncFromService();
    }
}
