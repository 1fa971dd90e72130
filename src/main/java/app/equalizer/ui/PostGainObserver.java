/*
 * Shows a Float gain in dB on the limiter gain label and moves the limiter slider to match. It
 * skips the update while either view is null.
 */
package app.equalizer.ui;

import androidx.lifecycle.Observer;

import java.util.Locale;

public class PostGainObserver implements Observer<Object> {

    private final EqualizerScreen fragment;

    public PostGainObserver(EqualizerScreen fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        Float value = (Float) o;
        if (fragment.limiterGainValue == null || fragment.limiterGainSlider == null) return;
        // Inverse of the slider mapping: -3.5 dB gives progress 23. The int cast drops fractions,
        // so 1.2 dB gives 32.
        int progress = (int) ((value + 15f) * 2);
        fragment.limiterGainValue.setText(String.format(Locale.ENGLISH, "%.1f dB", value));
        fragment.limiterGainSlider.setProgress(progress);
    }
}
