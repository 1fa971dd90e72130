/*
 * Reacts to the service-bound flag: false does nothing, and true builds the main screen around the
 * bound EqService. Below API 28 with 11 or more bands it only shows a non-cancelable dialog.
 * Otherwise it applies the saved power state once, creates the knob controllers, then the band
 * pager (API 28+) or the effect slider, the preset spinner and the preset-name observer. It then
 * sets up the menu and power switch, refreshes the notification, reveals the layout, posts the
 * banner setup and releases the orientation lock.
 */
package app.equalizer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.equalizer.ui.GainPagerAdapter;
import app.solremex.BassKnobController;
import app.solremex.EffectSliderController;
import app.solremex.MiddleKnobController;
import app.solremex.TrebleKnobController;
import app.ui.menu.MainMenu;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.graphics.LcdSurfaceView;
import io.github.zennozo.btbooster.home.MainActivity;
import io.github.zennozo.btbooster.service.EqService;

public class ServiceBoundObserver implements Observer<Object> {

    public final MainActivity activity;

    public ServiceBoundObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        // A null value would throw on unboxing, and false skips all setup.
        if ((Boolean) o) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P) && (activity.eqService.bandCount >= 11)) {
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity, R.style.Theme_MyApp_Dialog_Alert);
                dialogBuilder.setTitle(R.string.unsupported_title);
                dialogBuilder.setMessage(R.string.unsupported_description);
                // Non-cancelable, so the only way out is the button handled by
                // RestartDialogListener. None of the screen setup below runs in this case.
                AlertDialog.Builder dialog = dialogBuilder.setPositiveButton(R.string.close, new RestartDialogListener(activity));
                dialog.setCancelable(false);
                dialog.show();
            } else {
                // EqualizerController Initialization
                if (!EqService.powerStateApplied) {
                    // The callback is disabled and the power state applied under the service lock.
                    // The static powerStateApplied flag makes later binds skip this while it stays
                    // true.
                    synchronized (activity.eqService.lock) {
                        if (EqService.callback != null)
                            EqService.callback.setEnabled(false);
                        activity.eqService.setPowerState(EqService.switchOn, true);
                    }
                    EqService.powerStateApplied = true;
                }

                // Knob Controllers Initialization
                activity.bassKnobController = new BassKnobController(activity, activity.viewModel, activity.eqService);
                activity.middleKnobController = new MiddleKnobController(activity, activity.viewModel, activity.eqService);
                activity.trebleKnobController = new TrebleKnobController(activity, activity.viewModel, activity.eqService);
                // Gain Control Initialization
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    //Bands Selector Initialization
                    activity.seekBarPager.setSaveEnabled(false);
                    // The adapter and the tab link are made only on the first bind; later binds
                    // reuse them.
                    if (activity.gainPagerAdapter == null) {
                        activity.gainPagerAdapter = new GainPagerAdapter(activity.getSupportFragmentManager(), activity.getLifecycle());
                        activity.seekBarPager.setAdapter(activity.gainPagerAdapter);
                        TabLayout tabSelector = activity.findViewById(R.id.tab_seekBar_layout);

                        // Link the tabs with the pager; the adapter set above is required
                        new TabLayoutMediator(tabSelector, activity.seekBarPager, DefaultListener.INSTANCE).attach();
                    }
                    // false jumps straight to the saved page without a scroll animation.
                    activity.seekBarPager.setCurrentItem(EqService.pagerPosition, false);
                    // onStop unregisters this callback, so each bind registers it again.
                    activity.seekBarPager.registerOnPageChangeCallback(activity.pageChangeListener);

                } else {
                    // Below API 28 the effect slider replaces the pager; SeekBarProgressObserver
                    // checks this field for null before using it.
                    activity.effectController = new EffectSliderController(activity, activity.viewModel, activity.eqService);
                }
                // Rebuilt on each bind; its constructor fills the spinner and attaches the
                // selection listeners.
                activity.presetController = new PresetSpinnerController(activity, activity.eqService, activity.viewModel, activity.visualizerFragment);

                // Preset Name Observer
                Log.d("DEBUGS", MainActivity.TAG + ":setObserversAfterServiceConnection");
                // The observer of an earlier bind is dropped first, so one observer stays.
                activity.eqService.presetNameLive.removeObservers(activity);
                activity.eqService.presetNameLive.observe(activity, new TitleObserver(activity));
                activity.vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                // Menu Handler Initialization
                activity.mainMenu = new MainMenu(activity, activity.viewModel, activity.eqService);
                boolean enabled;
                // Service Enable State Acquisition
                synchronized (activity.eqService.lock) {
                    // switchOn is read under the same lock that guards the power change above.
                    enabled = EqService.switchOn;
                }
                // Power Button Initialization
                activity.powerSwitch.setEnabled(false);
                activity.powerSwitch.setChecked(enabled);
                // Skips the toggle animation so the switch appears in its final position at once.
                activity.powerSwitch.jumpDrawablesToCurrentState();
                // Visualizer Pane Initialization
                if (activity.visualizerFragment != null) {
                    // Visualizer capture follows the power state, but only when a visualizer
                    // fragment exists.
                    LcdSurfaceView.captureEnabled = enabled;
                }
                // Power Button Click Listener
                activity.powerSwitch.setOnCheckedChangeListener(new EqToggleListener(activity));
                activity.powerSwitch.setEnabled(true);
                activity.powerSwitch.setClickable(true);
                // Notification Icon Setup
                activity.eqService.updateNotificationToggle();
                // App Initialization Complete, Layout Already Displayed
                activity.mainContainer.setVisibility(View.VISIBLE);
                try {
                    // Blocks the calling thread for 100 ms before the banner container is looked
                    // up. An interrupt only prints the stack trace, and setup continues.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.bannerContainer = activity.findViewById(R.id.ad_view_container);

                // post defers the banner setup until the container's message queue runs it, after
                // the visibility change above.
                activity.bannerContainer.post(new BannerSetupTask(activity));

                // Clears any fixed orientation now that the screen is fully set up.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }
}
