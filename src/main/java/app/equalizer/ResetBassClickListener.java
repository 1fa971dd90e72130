/*
 * Click handler that makes the bass knob reread its state from the service, reaching the knob
 * controller through the activity given at construction.
 */
package app.equalizer;

import android.view.View;

import io.github.zennozo.btbooster.home.MainActivity;

public class ResetBassClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ResetBassClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Resyncs only the bass knob; the middle and treble knobs keep their shown values.
        activity.bassKnobController.syncFromService();
    }
}
