/*
 * Spinner events listener that keeps a reference to its PresetSpinnerController and declares no
 * methods of its own; the controller registers it on the preset spinner.
 */
package app.equalizer;

import io.github.zennozo.btbooster.home.CustomSpinner;

public class SpinnerEventsListener implements CustomSpinner.SpinnerEventsListener {
    public final PresetSpinnerController owner;

    public SpinnerEventsListener(PresetSpinnerController owner) {
        this.owner = owner;
    }
}
