/*
 * Binds the treble knob to band 2 of the equalizer service and keeps the knob, the service and the
 * LCD visualizer in step. The constructor seeds the knob from the service on the UI thread and
 * then attaches a TrebleKnobListener, which sends user turns through setServiceTrebleLevel and
 * updateVisualizer. syncFromService reloads band 2 from the service into all three. The current
 * level is kept in the volatile instance field level, which the listener shares, while knobTouched
 * is static.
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

public class TrebleKnobController {
    public final BtKnob trebleKnob;
    public final WeakReference<MainActivity> activity;
    public final WeakReference<EqService> service;
    public final Object lock = new Object();

    public volatile static boolean knobTouched;
    /**
     * Last level applied or read for band 2; the listener skips any change equal to it and saves
     * it on release.
     */
    public volatile int level;

    public TrebleKnobController(
            final MainActivity activity,
            final EqViewModel viewModel,
            final EqService service)
    {
        this.activity = new WeakReference<>(activity);
        this.service = new WeakReference<>(service);

        trebleKnob = this.activity.get().findViewById(R.id.treble_knob);

        (this.activity.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (TrebleKnobController.this.service != null) {
                    // Works on a copy of the band levels, where index 2 is the treble band, as in
                    // syncFromService.
                    int[] levels = TrebleKnobController.this.service.get().getBandLevels().clone();

                    int single = levels[2];
                    synchronized (lock) {
                        // The single-tap position is the service's band level, the same value that
                        // syncFromService restores on a tap.
                        trebleKnob.setSingleTapPosition(single);
                    }

                    // In custom preset mode the knob shows the saved static EqService.trebleKnob
                    // instead of band 2.
                    if (TrebleKnobController.this.service.get().isCustomPresetMode()) {
                        level = EqService.trebleKnob;
                        trebleKnob.setState(level);
                    }
                    else {
                        level = levels[2];
                        trebleKnob.setState(level);
                    }

                    updateVisualizer(level);
                }

                // The knob is disabled while its listener is attached and then enabled again.
                trebleKnob.setKnobEnabled(false);
                trebleKnob.setOnBtKnobChangeListener(new TrebleKnobListener(TrebleKnobController.this));
                trebleKnob.setKnobEnabled(true);
            }
        });
    }

    public void syncFromService() {
        synchronized (lock) {

            if (service.get() != null) {

                // Only with the legacy equalizer or on API 28 (P) and later; otherwise a tap
                // changes nothing.
                if (EqService.useLegacyEqualizer || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    int[] levels = service.get().getBandLevels().clone();

                    level = levels[2];

                    updateVisualizer(levels[2]);

                    trebleKnob.setState(levels[2]);

                    // Records the level in the service, then setServiceTrebleLevel writes the
                    // static and reapplies the preset. Taking lock again there is allowed because
                    // Java monitors are reentrant.
                    service.get().setTrebleKnob(levels[2]);
                    setServiceTrebleLevel(levels[2]);
                }
            }
        }
    }

    /**
     * Stores level in the static EqService.trebleKnob and reapplies the current preset number.
     * Locks are taken in the same order as the other knob controllers: this controller's lock,
     * then the service object, then the service's lock field.
     */
    public void setServiceTrebleLevel(final int level) {
        synchronized (lock) {
            if (service != null) {
                EqService sRef = service.get();

                synchronized (sRef) {
                    synchronized (sRef.lock) {
                        EqService.trebleKnob = level;
                        sRef.applyPreset(sRef.getPresetNumber());
                    }
                }
            }
        }
    }

    /**
     * Posts to the UI thread, sets the static treble level on LcdSurfaceView and requests a
     * redraw. Skipped if the activity is gone or has no visualizer fragment.
     */
    public final void updateVisualizer(final int value) {
        if(activity.get() != null) {
            activity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.get().visualizerFragment != null) {
                        LcdSurfaceView lcdView = VisualizerFragment.lcdSurfaceView;
                        LcdSurfaceView.trebleLevel = value;
                        lcdView.sampleBuffer.requestRedraw();
                    }
                }
            });
        }
    }
}
