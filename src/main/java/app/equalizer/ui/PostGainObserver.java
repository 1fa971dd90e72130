package app.equalizer.ui;

import c.o.r;

import java.util.Locale;

public class PostGainObserver implements r {

    private final GainFragment fragment;

    public PostGainObserver(GainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(Object o) {
        Float value = (Float) o;
        // Nothing is updated unless both the label and the slider exist.
        if (fragment.limiterGainValue == null || fragment.limiterGainSlider == null) return;
        // Same mapping as the slider: +2.0 dB gives progress 34.
        int progress = (int) ((value + 15f) * 2);
        fragment.limiterGainValue.setText(String.format(Locale.ENGLISH, "%.1f dB", value));
        fragment.limiterGainSlider.setProgress(progress);
    }
}
