/*
 * Binds the bass knob to band 0 of the equalizer service and keeps the knob, the service and the
 * LCD visualizer in step. The constructor seeds the knob from the service on the UI thread and
 * then attaches a BassKnobListener, which sends user turns through setServiceBassLevel and
 * updateVisualizer. syncFromService reads band 0 from the service and pushes it to all three. The
 * activity and service are held weakly, and the current level lives in the static lastLevel, which
 * the listener shares.
 */
package app.solremex;

import android.os.Build;

import app.equalizer.EqViewModel;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.btknob.BtKnob;
import io.github.zennozo.btbooster.graphics.LcdSurfaceView;
import io.github.zennozo.btbooster.graphics.VisualizerFragment;
import io.github.zennozo.btbooster.home.MainActivity;
import io.github.zennozo.btbooster.service.EqService;

import java.lang.ref.WeakReference;

public class BassKnobController {

    public final BtKnob bassKnob;
    public final WeakReference<MainActivity> activity;
    public final WeakReference<EqService> service;
    /**
     * Last level applied or read for band 0. It is static, so every instance and the listener
     * share one value, and the listener skips any change equal to it.
     */
    public volatile static int lastLevel = 0;
    /**
     * True only between the listener's start and stop of a touch; onProgressChanged ignores
     * changes while it is false.
     */
    public volatile static boolean knobTouched;
    public final Object lock = new Object();

    public BassKnobController(final MainActivity activity, final EqViewModel viewModel, final EqService service) {
        this.activity = new WeakReference<>(activity);
        this.service = new WeakReference<>(service);

        bassKnob = this.activity.get().findViewById(R.id.bass_boost_knob);

        (this.activity.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (BassKnobController.this.service != null) {
                    // Works on a copy of the band levels, where index 0 is the bass band, as in
                    // syncFromService.
                    int[] levels = BassKnobController.this.service.get().getBandLevels().clone();

                    int single = levels[0];

                    synchronized (lock) {
                        // The single-tap position is the service's band level, the same value that
                        // syncFromService restores on a tap.
                        bassKnob.setSingleTapPosition(single);
                    }

                    int currentLevel;
                    // In custom preset mode the knob shows the saved static EqService.bassKnob
                    // instead of band 0.
                    if (BassKnobController.this.service.get().isCustomPresetMode()) {
                        currentLevel = EqService.bassKnob;
                        lastLevel = currentLevel;
                        bassKnob.setState(currentLevel);
                    } else {
                        currentLevel = levels[0];
                        lastLevel = currentLevel;
                        bassKnob.setState(currentLevel);
                    }

                    updateVisualizer(currentLevel);
                }

                // The knob is disabled while its listener is attached and then enabled again.
                bassKnob.setKnobEnabled(false);
                bassKnob.setOnBtKnobChangeListener(new BassKnobListener(BassKnobController.this));
                bassKnob.setKnobEnabled(true);
            }
        });
    }

    public void syncFromService() {
        synchronized (lock) {

            // Runs only while the service is still referenced and either the legacy equalizer is
            // in use or the device runs API 28 (P) or later.
            if (service.get() != null && (EqService.useLegacyEqualizer || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {

                int[] levels = service.get().getBandLevels().clone();

                lastLevel = levels[0];

                updateVisualizer(levels[0]);

                bassKnob.setState(levels[0]);

                // Records the level in the service, then setServiceBassLevel writes the static and
                // reapplies the preset. Taking lock again there is allowed because Java monitors
                // are reentrant.
                service.get().setBassKnob(levels[0]);

                setServiceBassLevel(levels[0]);
            }
        }
    }

    /**
     * Stores level in the static EqService.bassKnob and reapplies the current preset number so the
     * level takes effect. Locks are taken in a fixed order: this controller's lock, then the
     * service object, then the service's lock field.
     */
    public void setServiceBassLevel(final int level) {
        synchronized (lock) {
            if (service != null) {
                EqService serviceRef = service.get();

                synchronized (serviceRef) {
                    synchronized (serviceRef.lock) {
                        EqService.bassKnob = level;
                        serviceRef.applyPreset(serviceRef.getPresetNumber());
                    }
                }
            }
        }
    }

    /**
     * Posts to the UI thread, sets the static bass level on LcdSurfaceView and asks the view held
     * by VisualizerFragment to redraw. Does nothing once the activity has been collected or while
     * it has no visualizer fragment.
     */
    public final void updateVisualizer(final int level) {
        if (activity.get() != null) {
            activity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.get().visualizerFragment != null) {
                        LcdSurfaceView lcdView = VisualizerFragment.lcdSurfaceView;
                        LcdSurfaceView.bassLevel = level;
                        lcdView.sampleBuffer.requestRedraw();
                    }
                }
            });
        }
    }
}
