/*
 * Runs the main equalizer screen. onCreate picks a theme from the view model and then chooses a
 * layout by API level. It starts the Mobile Ads SDK and paints gradient shaders onto the labels.
 * It then adds the visualizer fragment and observes the view model's service state, bound flag and
 * volume. onStart registers a session-status broadcast receiver, starts EqService if needed and
 * binds to it. onStop undoes this and dismantles the knob, effect and menu controllers. The knob
 * and preset methods take the activity lock and then each controller's lock before pushing levels
 * to the service. Static fields on EqService carry the pager position, audio session id and slider
 * mode.
 */
package io.github.zennozo.btbooster.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.solremex.BassKnobController;
import app.solremex.EffectSliderController;
import app.solremex.MaxSliderRunnable;
import app.solremex.MiddleKnobController;
import app.solremex.TrebleKnobController;
import app.solremex.ZeroSliderRunnable;

import app.equalizer.AdLoadListener;
import app.equalizer.BaseActivity;
import app.equalizer.EqServiceObserver;
import app.equalizer.EqViewModel;
import app.equalizer.PresetSpinnerController;
import app.equalizer.ResetAllClickListener;
import app.equalizer.ResetMiddleClickListener;
import app.equalizer.ResetTrebleClickListener;
import app.equalizer.ResetBassClickListener;
import app.equalizer.SeekBarProgressObserver;
import app.equalizer.ServiceBoundObserver;

import app.ui.menu.MainMenu;
import app.ui.menu.ThemeDialog;

import app.equalizer.ui.GainPagerAdapter;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.graphics.VisualizerFragment;
import io.github.zennozo.btbooster.service.EqService;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends BaseActivity {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Shared flag that starts true and is set true each time the window regains focus. Nothing in
     * this class sets it false.
     */
    public static final AtomicBoolean focusGained = new AtomicBoolean(true);
    /**
     * Guards the level, preset, session and visualizer operations. Each method takes this lock
     * first and then each knob controller's own lock in turn, one at a time, in the order bass,
     * middle, treble.
     */
    public final Object lock = new Object();
    public SwitchCompat powerSwitch;
    public MainMenu mainMenu;
    public PresetSpinnerController presetController;
    public BassKnobController bassKnobController;
    public MiddleKnobController middleKnobController;
    public TrebleKnobController trebleKnobController;
    public EffectSliderController effectController;
    /**
     * vibrate and vibrateTick do nothing while this is null.
     */
    public Vibrator vibrator;
    public ViewPager2 seekBarPager;
    public GainPagerAdapter gainPagerAdapter;
    public View snackBarLayout, mainContainer;
    public AppCompatTextView bassText, middleText, trebleText, sliderModeText, logoText;
    public TextView graphModeText;
    /**
     * Kept so that onStop and onDestroy can dismiss a popup that is still showing.
     */
    public MenuPopupHelper menuPopup;
    /**
     * lcdFragment is the fragment this class creates or looks up by tag. visualizerFragment is set
     * in onAttachFragment when a VisualizerFragment attaches, and the button handlers use that
     * one.
     */
    public VisualizerFragment lcdFragment, visualizerFragment;
    public ImageButton zeroButton, maxButton;
    /** No purchase exists, so this stays false and the ads stay in force. */
    public boolean adFree;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The view model is fetched before anything else because its themeNumber decides the
        // style, and the style has to be applied before the layout is inflated.
        viewModel = new ViewModelProvider(this).get(EqViewModel.class);

        // Values 1 to 13 each map to a named style. 0 and any unlisted number, for example 14 or
        // -1, fall through to grey.
        switch (viewModel.themeNumber){
            case 0:
            default:{
                setTheme(R.style.grey);
                break;
            }
            case 1:{
                setTheme(R.style.green);
                break;
            }
            case 2:{
                setTheme(R.style.blue);
                break;
            }
            case 3:{
                setTheme(R.style.amber);
                break;
            }
            case 4:{
                setTheme(R.style.dark_grey);
                break;
            }
            case 5:{
                setTheme(R.style.light_green);
                break;
            }
            case 6:{
                setTheme(R.style.dark_blue);
                break;
            }
            case 7:{
                setTheme(R.style.teal);
                break;
            }
            case 8:{
                setTheme(R.style.yellow);
                break;
            }
            case 9:{
                setTheme(R.style.midori);
                break;
            }
            case 10:{
                setTheme(R.style.brown);
                break;
            }
            case 11:{
                setTheme(R.style.white);
                break;
            }
            case 12:{
                setTheme(R.style.red);
                break;
            }
            case 13:{
                setTheme(R.style.pink);
                break;
            }
        }
        //security
        WebView.setWebContentsDebuggingEnabled(false);

        // The framework only gets the bundle nested under the admob_app_id key, which
        // onSaveInstanceState fills with an empty Bundle. On recreation super.onCreate therefore
        // gets an empty bundle rather than the full saved state. On first launch it gets null.
        Bundle adMobBundle = savedInstanceState != null ? savedInstanceState.getBundle(getString(R.string.admob_app_id)) : null;
        super.onCreate(adMobBundle);

        // API 28 and above use the dp-mode layout. Only the older layout's views are touched by
        // the two SDK_INT < 28 branches below (sliderModeText and logoText).
        if(Build.VERSION.SDK_INT >= 28) {
            setContentView(R.layout.activity_dp_mode_main);
        }else{
            setContentView(R.layout.activity_main);
        }

        OnInitializationCompleteListener initListener = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        };
        MobileAds.initialize(this, initListener);
        // Muting and the volume need the initialization above, so they must stay after it.
        MobileAds.setAppMuted(true);
        MobileAds.setAppVolume(0f);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The interstitial is requested at once. AdLoadListener, given this activity, receives the
        // load result.
        InterstitialAd.load(this,getString(R.string.interstitial_id), adRequest, new AdLoadListener(this));

        //画面回転固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // The banner container is resized to the pixel height of the ad size from createAdSize, so
        // the layout reserves that space before any banner is shown.
        bannerContainer = findViewById(R.id.ad_view_container);
        int adViewHeight = createAdSize().getHeightInPixels(getApplicationContext());
        ViewGroup.LayoutParams layoutParams = bannerContainer.getLayoutParams();
        layoutParams.height = adViewHeight;
        bannerContainer.setLayoutParams(layoutParams);

        snackBarLayout = findViewById(R.id.snackBar_layout);
        mainContainer = findViewById(R.id.main_container);

        seekBarPager = findViewById(R.id.seekBar_pager);
        powerSwitch = findViewById(R.id.OffOn_switch);
        ImageButton menuButton = findViewById(R.id.setting_button);
        ImageButton playerButton = findViewById(R.id.play_button);
        zeroButton = findViewById(R.id.imgBtn_volume_mute);
        maxButton = findViewById(R.id.imgBtn_volume_max);
        CustomSpinner presetSpinner = findViewById(R.id.presets_spinner);
        bassText = findViewById(R.id.txt_bass);
        middleText = findViewById(R.id.txt_middle);
        trebleText = findViewById(R.id.txt_treble);
        sliderModeText = findViewById(R.id.txt_slider_mode);
        graphModeText = findViewById(R.id.txt_graph_mode);
        // All gradients run from amber_400 to grey_800 over positions 0 and 1, and MIRROR tiling
        // repeats them back and forth beyond that span.
        int[] colors = new int[]{
                androidx.core.content.ContextCompat.getColor(getApplicationContext(),R.color.amber_400),
                androidx.core.content.ContextCompat.getColor(getApplicationContext(),R.color.grey_800)
        };
        float[] position = new float[]{0.0f,1.0f};
        // FontMetrics.top is negative (distance above the baseline), so each gradient end below is
        // a negative y. For example, top = -40 gives -40 + (-40 / 2.0 * 1.5) = -70 for the knob
        // labels. The slider and graph labels divide by 1.1, so -40 gives about -94.5.
        float bass = bassText.getPaint().getFontMetrics().top;
        float middle = middleText.getPaint().getFontMetrics().top;
        float treble = trebleText.getPaint().getFontMetrics().top;
        LinearGradient shaderSlider;
        if(Build.VERSION.SDK_INT < 28) {
            float slider = sliderModeText.getPaint().getFontMetrics().top;
            shaderSlider = new LinearGradient(0.0f, 0.0f, 0.0f, (float) (slider + slider / 1.1 * 1.5), colors, position, Shader.TileMode.MIRROR);
            sliderModeText.getPaint().setShader(shaderSlider);
        }
        float graph = graphModeText.getPaint().getFontMetrics().top;
        LinearGradient shaderBass = new LinearGradient(0.0f,0.0f,0.0f,(float)(bass + bass / 2.0 * 1.5),colors,position, Shader.TileMode.MIRROR);
        LinearGradient shaderMiddle = new LinearGradient(0.0f,0.0f,0.0f,(float)(middle + middle / 2.0 * 1.5),colors,position, Shader.TileMode.MIRROR);
        LinearGradient shaderTreble = new LinearGradient(0.0f,0.0f,0.0f,(float)(treble + treble / 2.0 * 1.5),colors,position, Shader.TileMode.MIRROR);
        LinearGradient shaderGraph = new LinearGradient(0.0f,0.0f,0.0f,(float)(graph + graph / 1.1 * 1.5),colors,position, Shader.TileMode.MIRROR);
        bassText.getPaint().setShader(shaderBass);
        middleText.getPaint().setShader(shaderMiddle);
        trebleText.getPaint().setShader(shaderTreble);
        graphModeText.getPaint().setShader(shaderGraph);

        // Only the pre-28 layout has the logo text. There, tapping the logo is wired to reset all
        // levels.
        if(Build.VERSION.SDK_INT < 28) {
            logoText = findViewById(R.id.txt_logo);
            float logo = logoText.getPaint().getFontMetrics().top;
            LinearGradient shaderLogo = new LinearGradient(0.0f, 0.0f, 0.0f, (float) (logo + logo / 2.0 * 1.5), colors, position, Shader.TileMode.MIRROR);
            logoText.getPaint().setShader(shaderLogo);
            logoText.setOnClickListener(new ResetAllClickListener(this));
        }

        // Tapping a band label resets that single band through its listener.
        bassText.setOnClickListener(new ResetBassClickListener(this));
        middleText.setOnClickListener(new ResetMiddleClickListener(this));
        trebleText.setOnClickListener(new ResetTrebleClickListener(this));

        //GraphFragment
        if(savedInstanceState == null && lcdFragment == null){
            // First launch with no fragment yet: a new visualizer is placed in the LCD container
            // under the tag that later lookups use.
            lcdFragment =  new VisualizerFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_lcdDisplay, lcdFragment,"visualizerFragmentTag").commit();
        }else{
            // On recreation the fragment is looked up by tag. It is re-added if it exists but is
            // detached, or created anew if the lookup finds nothing.
            if(savedInstanceState != null){
                lcdFragment = (VisualizerFragment) getSupportFragmentManager().findFragmentByTag("visualizerFragmentTag");
            }
            if(lcdFragment != null && !lcdFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_lcdDisplay, lcdFragment,"visualizerFragmentTag").commit();
            }else if(lcdFragment == null){
                lcdFragment = new VisualizerFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_lcdDisplay, lcdFragment,"visualizerFragmentTag").commit();
            }
        }

        Log.d("DEBUGS",TAG + ":setObservers");
        // Observers are bound to this activity's lifecycle, so they stop receiving updates once it
        // is destroyed.
        viewModel.serviceState.observe(this,new EqServiceObserver(this));
        // serviceBound gets an initial false before it is observed, so ServiceBoundObserver starts
        // from the unbound state.
        if(viewModel.serviceBound == null){
            viewModel.serviceBound = new MutableLiveData<>();
            viewModel.serviceBound.setValue(Boolean.FALSE);
        }
        viewModel.serviceBound.observe(this,new ServiceBoundObserver(this));
        viewModel.volumeLive.observe(this,new SeekBarProgressObserver(this));
        // The main container starts hidden. Nothing in this class makes it visible again.
        mainContainer.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Marked as in the foreground on start; onStop clears the flag.
        MyApplication.inForeground = true;

        sessionReceiver = new SessionStatusReceiver();

        // The receiver listens only for the app's session-status action. It is paired with
        // unregisterSessionReceiver, which onStop and close call.
        IntentFilter filter = new IntentFilter();
        filter.addAction("io.github.zennozo.btbooster.action_session_status");
        registerReceiver(sessionReceiver,filter);

        // The flag marks the receiver as registered. unregisterSessionReceiver checks it, so calls
        // from both onStop and close unregister only once.
        receiverRegistered = true;

        // The service is started only when EqService.started is false. API 26 and above use
        // startForegroundService for this.
        if(!EqService.started){
            Intent startIntent = new Intent(getApplicationContext(),EqService.class);
            if(Build.VERSION.SDK_INT >= 26){
                startForegroundService(startIntent);
            }else{
                startService(startIntent);
            }
        }
        // Binding happens on every start, whether the service was just started or already running.
        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(new Intent(getApplicationContext(),EqService.class),viewModel.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop sets inForeground to false, so onStart and onResume both set it back.
        MyApplication.inForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The notification toggle is refreshed only while a service reference is held.
        if(eqService != null){
            eqService.updateNotificationToggle();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onStop() {
        // onStop detaches the listeners and clears each controller's references to this activity
        // and the service. It then drops the knob, effect and menu controllers. setCustomLevels,
        // setTapPositions, selectCustomPreset and the effect buttons dereference these controllers
        // without null checks, so they must be rebuilt before any of those run again.
        // presetController is cleared but kept.
        super.onStop();
        // Teardown order: flag, receiver and pager callback, service binding, then the switch
        // listener, so no checked-change callback fires while the controllers are being
        // dismantled.
        MyApplication.inForeground = false;
        unregisterSessionReceiver();
        unbindFromService();
        powerSwitch.setOnCheckedChangeListener(null);
        if(presetController != null){
            if(presetController.presetSpinner != null){
                presetController.presetSpinner.setSpinnerEventsListener(null);
                presetController.presetSpinner.setOnItemSelectedListener(null);
            }
            if(presetController.activityRef != null){
                presetController.activityRef.clear();
            }
            if(presetController.serviceRef != null){
                presetController.serviceRef.clear();
            }
        }
        if(bassKnobController != null){
            if(bassKnobController.bassKnob != null){
                bassKnobController.bassKnob.setKnobEnabled(false);
                bassKnobController.bassKnob.setOnBtKnobChangeListener(null);
            }
            if(bassKnobController.activity != null){
                bassKnobController.activity.clear();
            }
            if(bassKnobController.service != null){
                bassKnobController.service.clear();
            }
            bassKnobController = null;
        }
        if(middleKnobController != null){
            if(middleKnobController.middleKnob != null){
                middleKnobController.middleKnob.setKnobEnabled(false);
                middleKnobController.middleKnob.setOnBtKnobChangeListener(null);
            }
            if(middleKnobController.activity != null){
                middleKnobController.activity.clear();
            }
            if(middleKnobController.service != null){
                middleKnobController.service.clear();
            }
            middleKnobController = null;
        }
        if(trebleKnobController != null){
            if(trebleKnobController.trebleKnob != null){
                trebleKnobController.trebleKnob.setKnobEnabled(false);
                trebleKnobController.trebleKnob.setOnBtKnobChangeListener(null);
            }
            if(trebleKnobController.activity != null){
                trebleKnobController.activity.clear();
            }
            if(trebleKnobController.service != null){
                trebleKnobController.service.clear();
            }
            trebleKnobController = null;
        }
        // The effect controller also drops its seek bar reference. Unlike the knobs, its seekBar
        // is dereferenced without a null check.
        if(effectController != null){
            effectController.seekBar.setEnabled(false);
            effectController.seekBar.setOnSeekBarChangeListener(null);
            effectController.seekBar = null;
            if(effectController.activity != null){
                effectController.activity.clear();
            }
            if(effectController.service != null){
                effectController.service.clear();
            }
            effectController = null;
        }
        if(mainMenu != null){
            if(mainMenu.activityRef != null){
                mainMenu.activityRef.clear();
            }
            if(mainMenu.serviceRef != null){
                mainMenu.serviceRef.clear();
            }
            mainMenu = null;
        }
        // An open menu popup is dismissed so it does not outlive the stopped activity.
        if(menuPopup != null){
            menuPopup.dismiss();
            menuPopup = null;
        }
    }

    @SuppressLint("DefaultLocale")
    public final void unregisterSessionReceiver(){
        // Also detaches the pager's page callback, so EqService.pagerPosition stops updating after
        // this call.
        if(pageChangeListener != null && seekBarPager != null){
            seekBarPager.unregisterOnPageChangeCallback(pageChangeListener);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, hence the flag check and reset.
        if(receiverRegistered){
            unregisterReceiver(sessionReceiver);
            receiverRegistered = false;
            sessionReceiver = null;
        }
    }

    /**
     * Mirrors the selected pager page into the static EqService.pagerPosition, where the service
     * can read it.
     */
    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback(){
        @Override
        public void onPageSelected(int position) {
            EqService.pagerPosition = position;
        }
    };

    public final void unbindFromService(){
        // The static service callback is cleared only when a service reference is held.
        if(eqService != null){
            EqService.callback = null;
        }
        // Unbinding is gated on the serviceState LiveData being non-null, not on an actual bound
        // state.
        if(viewModel.serviceState != null) {
            unbindService(viewModel.serviceConnection);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarantees a LiveData exists so that observers see false after destruction.
        if(viewModel.serviceBound == null){
            viewModel.serviceBound = new MutableLiveData<Boolean>();
        }
        viewModel.serviceBound.setValue(false);

        if(menuPopup != null){
            menuPopup.dismiss();
            menuPopup = null;
            mainMenu = null;
        }

        // Pager and adapter references are dropped at destruction.
        seekBarPager = null;
        gainPagerAdapter = null;
    }

    @Override
    public void switchOff(){
        powerSwitch.setChecked(false);
    }

    @Override
    public void setEnabled(boolean enabled){
        // Both flags are set together so the switch can neither toggle nor take clicks while
        // disabled.
        powerSwitch.setEnabled(enabled);
        powerSwitch.setClickable(enabled);
    }

    @Override
    public void switchOn(){
        powerSwitch.setChecked(true);
    }

    @Override
    public void vibrateTick(){
        // Needs both a bound service and a vibrator, and the service's vibration setting must be
        // on.
        if(eqService != null && vibrator != null) {
            if(eqService.isVibrationEnabled()){
                // The two conditions split the API range with no overlap: 28 or below vibrates for
                // 40 ms, 29 or above for 10 ms.
                if (Build.VERSION.SDK_INT <= 28) {
                    vibrate(40);
                }
                if(Build.VERSION.SDK_INT >= 29){
                    vibrate(10);
                }
            }
        }
    }

    /**
     * グラフボタンのクリック
     * @param view v
     */
    public void onClickGraphButton(View view) {
        // Restarts the visualizer only once one has attached through onAttachFragment.
        synchronized (lock){
            if (visualizerFragment != null) {
                visualizerFragment.restartVisualizer();
            }
        }
    }

    /**
     * ビジュアライザーの表示モードを順に切り替え
     * @param view v
     */
    public void onDispButtonClick(View view) {
        synchronized (lock){
            VisualizerFragment f = visualizerFragment;
            // Reads the current mode from the fragment's view model. A null mode leaves it
            // unchanged.
            Integer mode = f.viewModel.displayModeLive.getValue();

            // Cycles 0 → 1 → 2 → 3 → 0. Any value of 3 or more, for example 5, resets to 0.
            if(mode != null){
                if(mode >= 3){
                    f.viewModel.setDisplayMode(0);
                }else{
                    f.viewModel.setDisplayMode(mode + 1);
                }
            }
        }
    }

    @Override
    public void setCustomLevels(int[] levels) {
        synchronized (lock){
            // levels must hold at least three entries, in the order bass, middle, treble. A
            // shorter array throws ArrayIndexOutOfBoundsException.
            int bass = levels[0];
            int middle = levels[1];
            int treble = levels[2];

            // Each band stores its level, moves the knob and sends the level to the service under
            // the controller's own lock. Bass stores into the static BassKnobController.lastLevel,
            // while middle and treble store into instance fields.
            synchronized (bassKnobController.lock){
                BassKnobController.lastLevel = bass;
                bassKnobController.bassKnob.setState(bass);
                bassKnobController.setServiceBassLevel(bass);
            }
            synchronized (middleKnobController.lock){
                middleKnobController.level = middle;
                middleKnobController.middleKnob.setState(middle);
                middleKnobController.setServiceMiddleLevel(middle);
            }
            synchronized (trebleKnobController.lock){
                trebleKnobController.level = treble;
                trebleKnobController.trebleKnob.setState(treble);
                trebleKnobController.setServiceTrebleLevel(treble);
            }
        }
    }

    public void selectCustomPreset(){
        synchronized (lock) {
            presetController.syncPreset();
            if (eqService != null) {
                int bass;
                // Each level is read under its own controller lock, matching the locks
                // setCustomLevels writes under.
                synchronized (bassKnobController.lock){
                    bass = BassKnobController.lastLevel;
                }
                int middle;
                synchronized (middleKnobController.lock){
                    middle = middleKnobController.level;
                }
                int treble;
                synchronized (trebleKnobController.lock){
                    treble = trebleKnobController.level;
                }
                int[] knobValues = new int[]{
                        bass,
                        middle,
                        treble
                };
                // The array uses the same bass, middle, treble order that setCustomLevels reads,
                // so values round-trip between the two.
                eqService.setKnobValues(knobValues);
            }
        }
    }

    /**
     * サービスを停止してアプリを終了する。
     */
    @Override
    public void close() {
        // Same teardown as onStop for the receiver and binding, then the service is stopped if it
        // is running.
        unregisterSessionReceiver();
        unbindFromService();
        if(EqService.started) {
            stopService(new Intent(getApplicationContext(), EqService.class));
        }
        finishAndRemoveTask();
        // finishAndRemoveTask removes the task, and System.exit then ends the whole process.
        System.exit(0);
    }

    /**
     * テーマ選択ダイアログを表示
     */
    public void onDisplayClick(View view) {
        // The dialog gets the shared view model, so a theme choice is written to the same
        // themeNumber that onCreate reads.
        new ThemeDialog(viewModel).show(getSupportFragmentManager(),"theme");
    }

    /**
     * セッションIDを+8して更新
     * @param view v
     */
    public void onAddSession(View view) {
        synchronized (lock) {
            if (eqService != null) {
                // Shifts the static session id by 8, for example 16 → 24, then re-applies the
                // current power state so the service acts on the new id.
                EqService.audioSessionId += 8;
                eqService.setPowerState(EqService.switchOn,true);
            }
        }
    }
    /**
     * セッションIDを-8して更新
     * @param view v
     */
    public void onSubSession(View view) {
        synchronized (lock) {
            if (eqService != null) {
                // Mirror of onAddSession: for example 24 → 16, then the power state is re-applied.
                EqService.audioSessionId -= 8;
                eqService.setPowerState(EqService.switchOn,true);
            }
        }
    }

    /**
     * メニュー
     */
    @SuppressLint({"RestrictedApi", "SourceLockedOrientationActivity"})
    public void onMenuButtonClick(View view) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this,R.style.CustomMenuStyle);
        if(mainMenu != null){
            // The orientation is locked while the popup shows. onWindowFocusChanged unlocks it
            // when focus returns.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            menuPopup = new MenuPopupHelper(wrapper,mainMenu.menu,view,false,R.attr.popupMenuStyle,0);
            menuPopup.setForceShowIcon(true);
            // A false result from tryShow() raises IllegalStateException.
            if(!menuPopup.tryShow()){
                throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
            }
        }
    }

    /**
     * 音楽プレーヤーを起動
     */
    public void onPlayerButtonClick(View v){
        // Opens the system's music app category in a new task. If nothing handles it, a toast is
        // shown instead.
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,Intent.CATEGORY_APP_MUSIC);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this, R.string.notFoundMusicApp, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the empty bundle that onCreate later reads back and passes to super.onCreate.
        Bundle bundle = new Bundle();
        outState.putBundle(getString(R.string.admob_app_id), bundle);
    }

    /**
     * エフェクトスライダーを最小値へ
     */
    public void onMinVirtualizerClick(View view){
        // Ignored while the user is dragging the slider. The change runs on the UI thread of the
        // activity the controller references.
        if(!effectController.tracking) {
            if (effectController.activity != null) {
                effectController.activity.get().runOnUiThread(new ZeroSliderRunnable(effectController));
            }
        }
    }

    /**
     * エフェクトスライダーを最大値へ
     */
    public void onMaxVirtualizerClick(View view){
        if(!effectController.tracking) {
            if (effectController.activity != null) {
                effectController.activity.get().runOnUiThread(new MaxSliderRunnable(effectController));
            }
        }
    }

    /**
     * loudness
     */
    public void onLoudnessButtonClick(View view){
        if(!effectController.tracking) {
            if (effectController.service != null && effectController.activity != null) {
                // Uses the same 40 ms / 10 ms API split as vibrateTick, but reaches the service
                // and activity through the controller's weak references.
                if(effectController.service.get().isVibrationEnabled()){
                    if(Build.VERSION.SDK_INT <= 28){
                        effectController.activity.get().vibrate(40);
                    }
                    if(Build.VERSION.SDK_INT >= 29){
                        effectController.activity.get().vibrate(10);
                    }
                }
            }
            // Cycles the slider mode 0 → 1 → 2 → 3 → 0 under the controller lock. Each step copies
            // the mode into the static EqService.seekBarMode and refreshes the controls. A mode
            // outside 0 to 3 is left unchanged.
            synchronized (effectController.lock){
                if(effectController.mode == 0){
                    effectController.mode = 1;
                    EqService.seekBarMode = effectController.mode;
                    effectController.refreshControls();
                }else if(effectController.mode == 1){
                    effectController.mode = 2;
                    EqService.seekBarMode = effectController.mode;
                    effectController.refreshControls();
                }else if(effectController.mode == 2){
                    effectController.mode = 3;
                    EqService.seekBarMode = effectController.mode;
                    effectController.refreshControls();
                }else if(effectController.mode == 3){
                    effectController.mode = 0;
                    EqService.seekBarMode = effectController.mode;
                    effectController.refreshControls();
                }
            }
        }
    }

    /**
     * 画面がアクティブなウィンドウとなったとき
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // Regaining focus releases the orientation lock set in onCreate and by the menu, and
            // re-arms restartVisualizer.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // Losing focus leaves the flag as it was. Only gaining focus sets it.
            focusGained.set(true);
        }
    }

    /**
     * 画面がマルチウィンドウに切り替わった時
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // Only delegates to the superclass.
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    /**
     * トップの再開アクティビティが変わった時
     */
    @Override
    public void onTopResumedActivityChanged(boolean topResumedActivity) {
        // Only delegates to the superclass.
        super.onTopResumedActivityChanged(topResumedActivity);
    }

    /**
     * メモリ不足時に呼び出される
     */
    @Override
    public void onLowMemory() {
        // Only delegates to the superclass.
        super.onLowMemory();
    }

    @Override
    public void setTapPositions(int[] levels){
        synchronized (lock) {
            // Each read takes its element from a fresh copy of levels, so the values equal
            // levels[0], levels[1] and levels[2]. At least three entries are needed.
            int bass = levels.clone()[0];
            int middle = levels.clone()[1];
            int treble = levels.clone()[2];

            // Only the single-tap target of each knob is set. Stored levels and the service are
            // left untouched.
            synchronized (bassKnobController.lock){
                bassKnobController.bassKnob.setSingleTapPosition(bass);
            }
            synchronized (middleKnobController.lock){
                middleKnobController.middleKnob.setSingleTapPosition(middle);
            }
            synchronized (trebleKnobController.lock){
                trebleKnobController.trebleKnob.setSingleTapPosition(treble);
            }
        }
    }

    @Override
    public EqService getService(){
        // May return null; the methods in this class null-check eqService before using it.
        return eqService;
    }

    @Override
    public void onAttachFragment(Fragment f){
        // Any attaching VisualizerFragment becomes the one the button handlers and onSessionStatus
        // use.
        if(f instanceof VisualizerFragment){
            visualizerFragment = (VisualizerFragment)f;
        }
    }

    @Override
    public void onSessionStatus(int status){
        // status is not used. The surface is redrawn through the static lcdSurfaceView whenever a
        // visualizerFragment has been recorded.
        if (this.visualizerFragment != null) {
            VisualizerFragment.lcdSurfaceView.sampleBuffer.requestRedraw();
        }
    }


    @Override
    public void vibrate(long millis) {
        // Does nothing without a vibrator. createOneShot rejects durations
        // of zero or less, and any exception here is swallowed.
        if(vibrator != null) {
            try {
                // API 26 and above use a one-shot effect at the default amplitude. Older versions
                // use the millisecond overload.
                if (Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(millis);
                }
            } catch (Exception e) {
            }
        }
    }
}
