/*
 * Shows a Float gain in dB on the pre-gain label and moves the pre-gain slider to match. It does
 * nothing while either view is null.
 */
package app.equalizer.ui;

import androidx.lifecycle.Observer;

import java.util.Locale;

public class PreGainObserver implements Observer<Object> {

    private final EqualizerScreen fragment;

    public PreGainObserver(EqualizerScreen fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        Float value = (Float) o;
        if (fragment.dpGainValue == null || fragment.dpGainSlider == null) return;
        // Undoes progress / 2 - 15: 2.5 dB gives 35. The cast truncates, so 2.7 dB gives 35 as
        // well.
        int progress = (int) ((value + 15f) * 2);
        fragment.dpGainValue.setText(String.format(Locale.ENGLISH, "%.1f dB", value));
        fragment.dpGainSlider.setProgress(progress);
    }
}
