package app.equalizer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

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

/**
 * Acts only on a true Boolean; a false value does nothing, and a null value would throw when
 * unboxed.
 */
public class ServiceBoundObserver implements c.o.r {

    public final MainActivity activity;

    public ServiceBoundObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object o) {
        if ((Boolean) o) {
            // Before API 28 with 11 or more bands, a dialog that cannot be dismissed is shown and
            // none of the controls below are set up.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P) && (activity.eqService.bandCount >= 11)) {
                d.b.b.b.o.b_2 dialogBuilder = new d.b.b.b.o.b_2(activity, R.style.Theme_MyApp_Dialog_Alert);
                dialogBuilder.f(R.string.unsupported_title);
                dialogBuilder.d(R.string.unsupported_description);
                c.b.c.g_2.a dialog = dialogBuilder.e(R.string.close, new RestartDialogListener(activity));
                dialog.a_4.k = false;
                dialog.c();
            } else {
                // EqualizerController Initialization
                if (!EqService.unusedFlag) {
                    // The callback is disabled before the stored power state is re-applied, and
                    // both happen under the service lock.
                    synchronized (activity.eqService.lock) {
                        if (EqService.callback != null)
                            EqService.callback.setEnabled(false);
                        activity.eqService.setPowerState(EqService.switchOn, true);
                    }
                    // This is a static flag, so the block above runs once per process, not once
                    // per bind.
                    EqService.unusedFlag = true;
                }

                // Knob Controllers Initialization
                activity.bassKnobController = new BassKnobController(activity, activity.viewModel, activity.eqService);
                activity.middleKnobController = new MiddleKnobController(activity, activity.viewModel, activity.eqService);
                activity.trebleKnobController = new TrebleKnobController(activity, activity.viewModel, activity.eqService);
                // Gain Control Initialization
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    //Bands Selector Initialization
                    activity.bandPager.setSaveEnabled(false);
                    // The adapter is created only on the first bind; later binds reuse it.
                    if (activity.gainPagerAdapter == null) {
                        activity.gainPagerAdapter = new GainPagerAdapter(activity.w(), activity.e_3);
                        activity.bandPager.setAdapter(activity.gainPagerAdapter);
                    }
                    activity.bandPager.d(EqService.initialized, false);
                    activity.bandPager.b(activity.pageChangeCallback);
                    TabLayout tabSelector = activity.findViewById(R.id.tab_seekBar_layout);

                    // Link the tabs with the pager (TabLayoutMediator attach steps)
                    ViewPager2 pager;
                    d.b.b.b.a0.e_2 mediator = new d.b.b.b.a0.e_2(tabSelector, pager = activity.bandPager, DefaultListener.INSTANCE);
                    if (mediator.d) {
                        throw new IllegalStateException("TabLayoutMediator is already attached");
                    }
                    // Requires the adapter set above; the check also stores it in the mediator for
                    // the observer registration below.
                    if ((mediator.c_4 = pager.getAdapter()) == null) {
                        throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
                    }
                    // Marked only after both checks pass, so a failed check leaves the mediator
                    // unattached.
                    mediator.d = true;
                    d.b.b.b.a0.e_2.c_2 pageCallback = mediator.e = new d.b.b.b.a0.e_2.c_2(mediator.a_4);
                    mediator.b.b(pageCallback);
                    d.b.b.b.a0.e_2.d_2 tabListener = new d.b.b.b.a0.e_2.d_2(mediator.b, true);
                    mediator.f = tabListener;
                    TabLayout mediatorTabs = mediator.a_4;
                    // The contains check keeps a repeated bind from adding the same tab listener
                    // twice.
                    if (!mediatorTabs.J.contains(tabListener)) {
                        mediatorTabs.J.add(tabListener);
                    }
                    d.b.b.b.a0.e_2.a adapterObserver = (d.b.b.b.a0.e_2.a) (mediator.g = mediator.new a());
                    mediator.c_4.a_4.registerObserver(adapterObserver);
                    mediator.a();
                    mediator.a_4.l(mediator.b.getCurrentItem(), 0.0F, true, true);

                } else {
                    activity.effectSliderController = new EffectSliderController(activity, activity.viewModel, activity.eqService);
                }
                activity.presetSpinnerController = new PresetSpinnerController(activity, activity.eqService, activity.viewModel, activity.visualizerFragment);

                // Preset Name Observer
                Log.d("DEBUGS", MainActivity.TAG + ":setObserversAfterServiceConnection");
                activity.eqService.presetNameLive.e(activity, new TitleObserver(activity));
                activity.vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                // Menu Handler Initialization
                activity.mainMenu = new MainMenu(activity, activity.viewModel, activity.eqService);
                boolean enabled;
                // Service Enable State Acquisition
                synchronized (activity.eqService.lock) {
                    // Read under the same lock that guards the power-state change above, so the
                    // value is not caught mid-update.
                    enabled = EqService.switchOn;
                }
                // Power Button Initialization
                activity.powerSwitch.setEnabled(false);
                // The checked state is set before EqToggleListener is attached, so showing the
                // initial state does not trigger a toggle.
                activity.powerSwitch.setChecked(enabled);
                // Skips the switch animation so the restored state appears at once.
                activity.powerSwitch.jumpDrawablesToCurrentState();
                // Visualizer Pane Initialization
                if (activity.visualizerFragment != null) {
                    LcdSurfaceView.visualizerEnabled = enabled;
                }
                // Power Button Click Listener
                activity.powerSwitch.setOnCheckedChangeListener(new EqToggleListener(activity));
                // The switch becomes usable only once its listener is in place.
                activity.powerSwitch.setEnabled(true);
                activity.powerSwitch.setClickable(true);
                // Notification Icon Setup
                activity.eqService.updateNotificationToggle();
                // App Initialization Complete, Layout Already Displayed
                activity.mainLayout.setVisibility(View.VISIBLE);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.bannerContainer = activity.findViewById(R.id.ad_view_container);

                // Runs BannerSetupTask later on the view's message queue, after this method has
                // returned.
                activity.bannerContainer.post(new BannerSetupTask(activity));

                // The orientation is released only after a full setup; the unsupported-device path
                // leaves it as it was.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }
}
