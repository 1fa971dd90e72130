package app.equalizer;

import androidx.lifecycle.Observer;

import io.github.zennozo.btbooster.graphics.LcdSurfaceView;
import io.github.zennozo.btbooster.graphics.VisualizerFragment;
import io.github.zennozo.btbooster.home.MainActivity;

public class TitleObserver implements Observer<Object> {
    public final MainActivity activity;

    public TitleObserver(MainActivity activity) { this.activity = activity; }

    @Override
    public void onChanged(Object data) {
        String title = (String) data;
        // Only the fragment is checked. lcdSurfaceView and presetTitle are static, so the text is
        // shared by all views.
        if (activity.visualizerFragment != null) {
            LcdSurfaceView lcdView = VisualizerFragment.lcdSurfaceView;
            // A non-String value fails the cast, and a null title throws here. Uppercasing uses
            // the default locale.
            LcdSurfaceView.presetTitle = title.toUpperCase();
            lcdView.sampleBuffer.requestRedraw();
        }
    }
}
