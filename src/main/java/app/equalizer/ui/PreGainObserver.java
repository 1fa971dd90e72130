package app.equalizer.ui;

import c.o.r;

import java.util.Locale;

public class PreGainObserver implements r {

    private final GainFragment fragment;

    public PreGainObserver(GainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(Object o) {
        Float value = (Float) o;
        // Skips updates while either view is absent.
        if (fragment.dpGainValue == null || fragment.dpGainSlider == null) return;
        // Inverse of the slider mapping: -3.5 dB gives progress 23.
        int progress = (int) ((value + 15f) * 2);
        fragment.dpGainValue.setText(String.format(Locale.ENGLISH, "%.1f dB", value));
        fragment.dpGainSlider.setProgress(progress);
    }
}
