/*
 * Shows and edits equalizer gains: ten band sliders, input and limiter post gains, a loudness
 * slider, a music volume slider and a switch for default or custom band gains. onAttach takes the
 * host activity as an EqualizerCallback and the activity-scoped EqViewModel. onCreate then reads
 * the music stream maximum through the context stored there. onViewCreated binds the views, seeds
 * slider positions from EqService and AudioManager, observes LiveData and attaches one listener
 * per control. refreshMbcSwitch and refreshBandDisplay redraw the values from EqPresetStore and
 * post a ScrollRunnable to the scroll view.
 */
package app.equalizer.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import app.equalizer.EqualizerCallback;
import app.equalizer.EqViewModel;
import app.equalizer.sound.engine.dynamics.EqPresetStore;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.service.EqService;

import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class EqualizerScreen extends Fragment {
    /**
     * Set in onAttach by casting the context; attaching to a context that is not an
     * EqualizerCallback throws ClassCastException.
     */
    public EqualizerCallback host;
    public Context context;
    public EqViewModel viewModel;

    /**
     * Index i in bandValues, bandLabels and bandSliders refers to the same band, 0 to 9; all three
     * arrays are filled in onViewCreated.
     */
    public final TextView[] bandValues = new TextView[10];
    public final TextView[] bandLabels = new TextView[10];
    public final SeekBar[] bandSliders = new SeekBar[10];
    public TextView dpGainLabel, dpGainValue, limiterGainLabel, limiterGainValue, loudnessLabel, loudnessValue, volumeLabel, volumeValue;
    public NestedScrollView scrollView;
    public SeekBar dpGainSlider, limiterGainSlider, loudnessSlider, volumeSlider;
    public SwitchCompat mbcSwitch;
    public AudioManager audioManager;
    /**
     * Static, so every EqualizerScreen reads the same EqPresetStore instance.
     */
    public static final EqPresetStore presetStore = EqPresetStore.getInstance();
    /**
     * Static and volatile, so it is shared by all instances; refreshBandDisplay passes its current
     * value to each ScrollRunnable it schedules.
     */
    public static volatile int refreshCount = 0;
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * maxVolume comes from onCreate; loudnessProgress (0 to 1500) and volumeProgress (0 to 1000)
     * hold the slider positions that refreshBandDisplay turns into percentage text.
     */
    public int maxVolume, whiteColor, grayColor, loudnessProgress, volumeProgress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        host = (EqualizerCallback) context;
        // Scoped to the activity, so fragments of the same activity get the same EqViewModel.
        viewModel = new ViewModelProvider(requireActivity()).get(EqViewModel.class);
        whiteColor = context.getResources().getColor(R.color.colorWhite4);
        grayColor = context.getResources().getColor(R.color.colorGRAY4);
    }

    /**
     * Dereferences scrollView, so it only works after onViewCreated; the runnable is queued on the
     * view and runs later, not during this call.
     */
    public static void scheduleRefresh(EqualizerScreen fragment, int currentCount) {
        fragment.scrollView.post(new ScrollRunnable(fragment, currentCount));
    }

    /**
     * Has no effect when vibration is off; otherwise pulses 10 ms from API 29 up, 40 ms below.
     */
    public final void vibrateFeedback() {
        if (host.getService().isVibrationEnabled()) {
            if (Build.VERSION.SDK_INT >= 29) host.vibrate(10);
            else host.vibrate(40);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the context saved in onAttach, which the fragment lifecycle calls before onCreate.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_second, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        scrollView = view.findViewById(R.id.nestedScrollView_fragment2);
        scrollView.setFocusable(false);
        scrollView.setNestedScrollingEnabled(false);
        bandLabels[0] = view.findViewById(R.id.tv_gain_freq0);
        bandLabels[1] = view.findViewById(R.id.tv_gain_freq1);
        bandLabels[2] = view.findViewById(R.id.tv_gain_freq2);
        bandLabels[3] = view.findViewById(R.id.tv_gain_freq3);
        bandLabels[4] = view.findViewById(R.id.tv_gain_freq4);
        bandLabels[5] = view.findViewById(R.id.tv_gain_freq5);
        bandLabels[6] = view.findViewById(R.id.tv_gain_freq6);
        bandLabels[7] = view.findViewById(R.id.tv_gain_freq7);
        bandLabels[8] = view.findViewById(R.id.tv_gain_freq8);
        bandLabels[9] = view.findViewById(R.id.tv_gain_freq9);

        bandValues[0] = view.findViewById(R.id.tv_gain_freq0_data);
        bandValues[1] = view.findViewById(R.id.tv_gain_freq1_data);
        bandValues[2] = view.findViewById(R.id.tv_gain_freq2_data);
        bandValues[3] = view.findViewById(R.id.tv_gain_freq3_data);
        bandValues[4] = view.findViewById(R.id.tv_gain_freq4_data);
        bandValues[5] = view.findViewById(R.id.tv_gain_freq5_data);
        bandValues[6] = view.findViewById(R.id.tv_gain_freq6_data);
        bandValues[7] = view.findViewById(R.id.tv_gain_freq7_data);
        bandValues[8] = view.findViewById(R.id.tv_gain_freq8_data);
        bandValues[9] = view.findViewById(R.id.tv_gain_freq9_data);

        bandSliders[0] = view.findViewById(R.id.slider_gain_freq0);
        bandSliders[1] = view.findViewById(R.id.slider_gain_freq1);
        bandSliders[2] = view.findViewById(R.id.slider_gain_freq2);
        bandSliders[3] = view.findViewById(R.id.slider_gain_freq3);
        bandSliders[4] = view.findViewById(R.id.slider_gain_freq4);
        bandSliders[5] = view.findViewById(R.id.slider_gain_freq5);
        bandSliders[6] = view.findViewById(R.id.slider_gain_freq6);
        bandSliders[7] = view.findViewById(R.id.slider_gain_freq7);
        bandSliders[8] = view.findViewById(R.id.slider_gain_freq8);
        bandSliders[9] = view.findViewById(R.id.slider_gain_freq9);

        // -15..+15 dB in 0.5 dB steps
        for (SeekBar slider : bandSliders) slider.setMax(60);

        dpGainLabel = view.findViewById(R.id.tv_dp_gain);
        dpGainValue = view.findViewById(R.id.tv_dp_gain_data);
        limiterGainLabel = view.findViewById(R.id.tv_limiter_post_gain);
        limiterGainValue = view.findViewById(R.id.tv_limiter_post_gain_data);
        loudnessLabel = view.findViewById(R.id.tv_loudness);
        loudnessValue = view.findViewById(R.id.tv_loudness_data);
        volumeLabel = view.findViewById(R.id.tv_volume);
        volumeValue = view.findViewById(R.id.tv_volume_data);
        dpGainSlider = view.findViewById(R.id.slider_dp_gain);
        limiterGainSlider = view.findViewById(R.id.slider_limiter_post_gain);
        loudnessSlider = view.findViewById(R.id.slider_loudness);
        volumeSlider = view.findViewById(R.id.slider_volume);

        loudnessSlider.setMax(1500);
        // loudnessGain is a static field of EqService, read while holding the service's lock
        // object.
        synchronized (host.getService().lock) {
            loudnessProgress = EqService.loudnessGain;
        }
        // Progress is set before the listener is attached, so this initial value is not reported
        // to LoudnessSeekListener.
        loudnessSlider.setProgress(loudnessProgress);

        // music stream volume mapped onto 0..1000
        volumeSlider.setMax(1000);
        int v = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Integer division runs first: with maxVolume 15 and volume 7, 1000 / 15 = 66 and 66 * 7 =
        // 462; a volume at or above the maximum maps straight to 1000.
        volumeProgress = v < maxVolume ? 1000 / maxVolume * v : 1000;
        volumeSlider.setProgress(volumeProgress);
        mbcSwitch = view.findViewById(R.id.sw_mbc_gain_default);
        EqService service = host.getService();

        LiveData inputGain;
        // The LiveData references are taken under the service monitor, and also its lock for post
        // gain, then observed outside it; observers tied to getViewLifecycleOwner are dropped when
        // the view is destroyed.
        synchronized (service) {
            inputGain = service.inputGainLive;
        }
        inputGain.observe(getViewLifecycleOwner(), new PreGainObserver(this));
        LiveData postGain;
        synchronized (service) {
            synchronized (service.lock) {
                postGain = service.postGainLive;
            }
        }
        postGain.observe(getViewLifecycleOwner(), new PostGainObserver(this));
        viewModel.volumeLive.observe(getViewLifecycleOwner(), new VolumeObserver(this));
        service = host.getService();
        // Also runs refreshBandDisplay, so band texts, slider positions and percentages are drawn
        // before the seek listeners below are attached.
        refreshMbcSwitch();
        service = host.getService();

        volumeSlider.setEnabled(false);
        volumeSlider.setOnSeekBarChangeListener(new VolumeSeekListener(this));
        volumeSlider.setEnabled(true);
        loudnessSlider.setEnabled(false);
        loudnessSlider.setOnSeekBarChangeListener(new LoudnessSeekListener(this, service));
        loudnessSlider.setEnabled(true);
        // Each listener gets this fragment and the EqService instance captured above.
        dpGainSlider.setOnSeekBarChangeListener(new InputGainSeekListener(this, service));
        limiterGainSlider.setOnSeekBarChangeListener(new LimiterGainSeekListener(this, service));
        bandSliders[0].setOnSeekBarChangeListener(new Band0SliderListener(this, service));
        bandSliders[1].setOnSeekBarChangeListener(new Band1SeekListener(this, service));
        bandSliders[2].setOnSeekBarChangeListener(new Band2SeekListener(this, service));
        bandSliders[3].setOnSeekBarChangeListener(new Band3SeekListener(this, service));
        bandSliders[4].setOnSeekBarChangeListener(new Band4SeekListener(this, service));
        bandSliders[5].setOnSeekBarChangeListener(new Band5SeekListener(this, service));
        bandSliders[6].setOnSeekBarChangeListener(new Band6SeekListener(this, service));
        bandSliders[7].setOnSeekBarChangeListener(new Band7SeekListener(this, service));
        bandSliders[8].setOnSeekBarChangeListener(new Band8SliderListener(this, service));
        bandSliders[9].setOnSeekBarChangeListener(new Band9SliderListener(this, service));
    }

    /**
     * Redraws the band values first, then sets the switch text and checked state from
     * EqPresetStore.postGainSwitch, read under both the store's monitor and its lock.
     */
    public final void refreshMbcSwitch() {
        refreshBandDisplay();
        boolean custom;
        synchronized (presetStore) {
            synchronized (presetStore.lock) {
                custom = EqPresetStore.postGainSwitch.get();
            }
        }
        mbcSwitch.setText(custom ? R.string.mbc_gain_custom : R.string.mbc_gain_default);
        mbcSwitch.setChecked(custom);
        mbcSwitch.setEnabled(false);
        // The checked state is applied before this new listener is set, so the new listener is not
        // told about the setChecked above.
        mbcSwitch.setOnCheckedChangeListener(new GainSwitchListener(this));
        mbcSwitch.setEnabled(true);
    }

    /**
     * Reads each band's post gain from the preset store and writes both its text and its slider
     * position; needs the views bound in onViewCreated.
     */
    public final void refreshBandDisplay() {
        for (int i = 0; i < bandValues.length; ++i) {
            float g = presetStore.getPostGain(i);
            bandValues[i].setText(String.format(Locale.ENGLISH, "%.1f dB", g));
            // Maps -15..+15 dB onto 0..60: -15 gives 0, 0 gives 30, and 2.3 gives 34.6, truncated
            // to 34.
            bandSliders[i].setProgress((int) ((g + 15) * 2));
        }
        // loudnessProgress 750 gives 750 / 1500 * 100 = 50, shown as " 50%" because %3d pads to
        // three characters.
        loudnessValue.setText(String.format(Locale.US, "%3d%%", (int) (loudnessProgress / 1500.0F * 100.0F)));
        // volumeProgress 462 gives 46, shown as " 46%".
        volumeValue.setText(String.format(Locale.US, "%3d%%", volumeProgress / 10));
        scheduleRefresh(this, refreshCount);
    }
}
