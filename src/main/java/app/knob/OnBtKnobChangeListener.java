/*
 * BtKnob makes these calls during a touch: start and stop bracket a drag with progress reports
 * between them, or a single tap arrives instead.
 */
package app.knob;

import io.github.zennozo.btbooster.btknob.BtKnob;

public interface OnBtKnobChangeListener {
    void onStartTrackingTouch(BtKnob knob);

    void onStopTrackingTouch(BtKnob knob);

    /** A level from 0 to 100, reported while the knob is dragged. */
    void onProgressChanged(int level);

    /** A touch that ended without a drag. */
    void onSingleTap(BtKnob knob);
}
