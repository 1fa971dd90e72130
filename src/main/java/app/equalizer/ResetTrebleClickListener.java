/*
 * Click handler that makes the treble knob reread its state from the service, reaching the knob
 * controller through the activity given at construction.
 */
package app.equalizer;

import android.view.View;

import io.github.zennozo.btbooster.home.MainActivity;

public class ResetTrebleClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ResetTrebleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Resyncs only the treble knob; the bass and middle knobs keep their shown values.
        activity.trebleKnobController.syncFromService();
    }
}
