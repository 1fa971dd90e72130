/*
 * Click handler that makes the middle knob reread its state from the service, reaching the knob
 * controller through the activity given at construction.
 */
package app.equalizer;

import android.view.View;

import io.github.zennozo.btbooster.home.MainActivity;

public class ResetMiddleClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ResetMiddleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Resyncs only the middle knob; the bass and treble knobs keep their shown values.
        activity.middleKnobController.syncFromService();
    }
}
