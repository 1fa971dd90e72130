/*
 * Brings the app up in the same order as a real start, then acts as the user. launch() wipes the
 * static state an earlier test left in the shared Robolectric process, runs the androidx startup
 * provider, and creates and starts EqService. It then answers bindService with that service's
 * binder, takes MainActivity through onResume and drains the main looper. The started service
 * stays in the static field service so tests can inspect it. drag and touch feed the app's own
 * listeners, and endsTheApp turns a System.exit call into a boolean result.
 */
package io.github.zennozo.btbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.lifecycle.ViewModelProvider;
import androidx.startup.InitializationProvider;

import app.equalizer.BaseActivity;
import app.equalizer.PresetSpinnerController;
import app.equalizer.sound.engine.dynamics.EqPresetStore;
import app.solremex.BassKnobController;

import io.github.zennozo.btbooster.graphics.LcdSurfaceView;
import io.github.zennozo.btbooster.home.MainActivity;
import io.github.zennozo.btbooster.home.MyApplication;
import io.github.zennozo.btbooster.service.EqService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

/** Hosts the app as the start does, and acts as the user on it. */
public final class AppHost {
    /**
     * Set by startService and replaced on every call. Tests read the running service through it
     * after launch.
     */
    public static EqService service;

    /** Static state lives as long as the process, which Robolectric shares between tests. */
    public static void resetProcess() {
        // Each value is the one a fresh process would start with. A field left out here lets one
        // test's value leak into the next.
        EqService.callback = null;
        EqService.powerStateApplied = false;
        EqService.started = false;
        EqService.switchBusy = false;
        EqService.loudnessGain = 0;
        EqService.pagerPosition = 1;
        EqService.audioSessionId = 0;
        EqService.useLegacyEqualizer = false;
        MyApplication.initCount = 0;
        BaseActivity.receiverRegistered = false;
        PresetSpinnerController.handleSelection = true;
        BassKnobController.lastLevel = 0;
        LcdSurfaceView.captureEnabled = false;
        LcdSurfaceView.graphMode = 0;
        LcdSurfaceView.layoutMode = 0;
        MainActivity.focusGained.set(true);
        EqPresetStore.postGainSwitch = new AtomicBoolean(false);
        // androidx keeps the first Application it was given for every later AndroidViewModel
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    /** Creates and starts EqService, as Android does for a started service. */
    public static EqService startService() {
        // startCommand(0, 1) passes flags 0 and start id 1, as for the first start of a service.
        service = Robolectric.buildService(EqService.class).create().startCommand(0, 1).get();
        return service;
    }

    /** The whole start: provider, service, bound MainActivity through onResume, main looper idle. */
    public static ActivityController<MainActivity> launch() {
        resetProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Runs the androidx startup initializers before the service and the activity, as the
        // manifest's provider does at process start.
        Robolectric.setupContentProvider(InitializationProvider.class);
        startService();
        // bindService for EqService is answered with the binder of this same instance, so the
        // activity talks to the object tests read through service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EqService.class), service.onBind(new Intent()));
        // setup() takes the activity through create, start, postCreate, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains work posted during resume so the test starts from a settled screen.
        idle();
        return controller;
    }

    public static void idle() {
        // Runs every task now due on the main looper, including tasks those tasks post without
        // delay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user drag of the seek bar to progress. */
    public static void drag(SeekBar bar, int progress) {
        // The app's own listener is taken from the shadow and called in the order a real drag
        // produces: start tracking, a change with fromUser true, stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    /** A touch from (x0, y0) to (x1, y1) in the view's coordinates; the same point makes a tap. */
    public static void touch(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // ACTION_MOVE is sent only when the end point differs. Equal points give just DOWN then
        // UP, which is a tap; the event times are 0, 10 and 20 ms.
        if (x0 != x1 || y0 != y1) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /** Runs the action and tells whether it ended the process (System.exit is stopped here). */
    @SuppressWarnings("removal")
    public static boolean endsTheApp(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turns an exit into a SecurityException that names the status, instead of ending
                // the JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (RuntimeException e) {
            // The exception may arrive wrapped in another one, so the whole cause chain is
            // searched. Any other RuntimeException is rethrown unchanged.
            for (Throwable t = e; t != null; t = t.getCause()) if (t instanceof SecurityException) return true;
            throw e;
        } finally {
            // The previous manager is put back however the action ended.
            System.setSecurityManager(previous);
        }
    }
}
