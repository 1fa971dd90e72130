/*
 * Binds the middle knob to band 1 of the equalizer service and keeps the knob, the service and the
 * LCD visualizer in step. The constructor seeds the knob from the service on the UI thread and
 * then attaches a MiddleKnobListener, which sends user turns through setServiceMiddleLevel and
 * updateVisualizer. syncFromService reloads band 1 from the service into all three. The current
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

public class MiddleKnobController {
    public final BtKnob middleKnob;
    public final WeakReference<MainActivity> activity;
    public final WeakReference<EqService> service;
    public final Object lock = new Object();

    public volatile static boolean knobTouched;
    /**
     * Last level applied or read for band 1; the listener skips any change equal to it and saves
     * it on release.
     */
    public volatile int level;

    public MiddleKnobController(
            final MainActivity activity,
            final EqViewModel viewModel,
            final EqService service)
    {
        this.activity = new WeakReference<>(activity);
        this.service = new WeakReference<>(service);

        middleKnob = this.activity.get().findViewById(R.id.middle_knob);

        (this.activity.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (MiddleKnobController.this.service != null) {
                    // Works on a copy of the band levels, where index 1 is the middle band, as in
                    // syncFromService.
                    int[] levels = MiddleKnobController.this.service.get().getBandLevels().clone();

                    int single = levels[1];
                    synchronized (lock) {
                        // The single-tap position is the service's band level, the same value that
                        // syncFromService restores on a tap.
                        middleKnob.setSingleTapPosition(single);
                    }

                    // In custom preset mode the knob shows the saved static EqService.middleKnob
                    // instead of band 1.
                    if (MiddleKnobController.this.service.get().isCustomPresetMode()) {
                        level = EqService.middleKnob;
                        middleKnob.setState(level);
                    }
                    else {
                        level = levels[1];
                        middleKnob.setState(level);
                    }

                    updateVisualizer(level);
                }

                // The knob is disabled while its listener is attached and then enabled again.
                middleKnob.setKnobEnabled(false);
                middleKnob.setOnBtKnobChangeListener(new MiddleKnobListener(MiddleKnobController.this));
                middleKnob.setKnobEnabled(true);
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

                    level = levels[1];

                    updateVisualizer(levels[1]);

                    middleKnob.setState(levels[1]);

                    // Records the level in the service, then setServiceMiddleLevel writes the
                    // static and reapplies the preset. Taking lock again there is allowed because
                    // Java monitors are reentrant.
                    service.get().setMiddleKnob(levels[1]);
                    setServiceMiddleLevel(levels[1]);
                }
            }
        }
    }

    /**
     * Stores level in the static EqService.middleKnob and reapplies the current preset number.
     * Locks are taken in the same order as the other knob controllers: this controller's lock,
     * then the service object, then the service's lock field.
     */
    public void setServiceMiddleLevel(final int level) {
        synchronized (lock) {
            if (service != null) {
                EqService sRef = service.get();

                synchronized (sRef) {
                    synchronized (sRef.lock) {
                        EqService.middleKnob = level;
                        sRef.applyPreset(sRef.getPresetNumber());
                    }
                }
            }
        }
    }

    /**
     * Posts to the UI thread, sets the static middle level on LcdSurfaceView and requests a
     * redraw. Skipped if the activity is gone or has no visualizer fragment.
     */
    public final void updateVisualizer(final int value) {
        if(activity.get() != null) {
            activity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.get().visualizerFragment != null) {
                        LcdSurfaceView lcdView = VisualizerFragment.lcdSurfaceView;
                        LcdSurfaceView.middleLevel = value;
                        lcdView.sampleBuffer.requestRedraw();
                    }
                }
            });
        }
    }
}
