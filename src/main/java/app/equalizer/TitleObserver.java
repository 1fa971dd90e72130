package app.equalizer;

import io.github.zennozo.btbooster.graphics.LcdSurfaceView;
import io.github.zennozo.btbooster.graphics.VisualizerFragment;
import io.github.zennozo.btbooster.home.MainActivity;

public class TitleObserver implements c.o.r {
    public final MainActivity activity;

    public TitleObserver(MainActivity activity) { this.activity = activity; }

    @Override
    public void a(Object data) {
        String title = (String) data;
        // Only the fragment is checked. lcdView and displayText are static, so the text is shared
        // by all views.
        if (activity.visualizerFragment != null) {
            LcdSurfaceView lcdView = VisualizerFragment.lcdView;
            // A non-String value fails the cast, and a null title throws here. Uppercasing uses
            // the default locale.
            LcdSurfaceView.displayText = title.toUpperCase();
            lcdView.renderer.redraw();
        }
    }
}
