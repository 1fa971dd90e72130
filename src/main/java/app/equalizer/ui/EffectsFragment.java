/*
 * Hosts the bass boost and virtualizer sliders. onAttach takes the host callback and the two text
 * colors, and onViewCreated reads both strengths from the host's EqService, shows them and then
 * attaches the two listeners. The listeners write back into bassBoostProgress and
 * virtualizerProgress and call vibrateFeedback, so these public fields are state shared with them.
 */
package app.equalizer.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.service.EqService;

import app.equalizer.EqualizerCallback;

import java.util.Locale;

public class EffectsFragment extends Fragment {

    public TextView bassBoostLabel;
    public TextView virtualizerLabel;
    public TextView bassBoostValue;
    public TextView virtualizerValue;
    public SeekBar bassBoostSlider;
    public SeekBar virtualizerSlider;

    public int bassBoostProgress;
    public int virtualizerProgress;

    public int activeColor;
    public int inactiveColor;
    public EqualizerCallback host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return inflater.inflate(R.layout.fragment_first, parent, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context must implement EqualizerCallback, or this cast throws
        // ClassCastException.
        this.host = (EqualizerCallback) context;
        this.activeColor = context.getResources().getColor(R.color.colorWhite4);
        this.inactiveColor = context.getResources().getColor(R.color.colorGRAY4);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        this.bassBoostLabel = view.findViewById(R.id.tv_bass_boost);
        this.virtualizerLabel = view.findViewById(R.id.tv_virtualizer);
        this.bassBoostValue = view.findViewById(R.id.tv_bass_boost_data);
        this.virtualizerValue = view.findViewById(R.id.tv_virtualizer_data);
        this.bassBoostSlider = view.findViewById(R.id.slider_bass_boost);
        this.virtualizerSlider = view.findViewById(R.id.slider_virtualizer);
        // Both sliders stay disabled while their values are loaded and their listeners set, and
        // are enabled only at the end.
        this.bassBoostSlider.setEnabled(false);
        this.virtualizerSlider.setEnabled(false);
        // The range is 0 to 1000, and the listeners divide it by 10 to show a percent.
        this.bassBoostSlider.setMax(1000);
        EqService bassBoostService = this.host.getService();
        int bassBoostVal;
        // The strength is read while holding the service's lock object.
        synchronized (bassBoostService.lock) {
            bassBoostVal = bassBoostService.bassBoostStrength;
        }
        // Seeding the cache with the loaded value means a later drag that lands on the same value
        // sends nothing.
        this.bassBoostProgress = bassBoostVal;
        this.bassBoostSlider.setProgress(bassBoostVal);
        // Example: strength 500 shows " 50%".
        this.bassBoostValue.setText(String.format(Locale.US, "%3d%%", bassBoostVal / 10));
        this.virtualizerSlider.setMax(1000);
        EqService virtService = this.host.getService();
        int virtVal;
        synchronized (virtService.lock) {
            virtVal = virtService.virtualizerStrength;
        }
        this.virtualizerProgress = virtVal;
        this.virtualizerSlider.setProgress(virtVal);
        this.virtualizerValue.setText(String.format(Locale.US, "%3d%%", virtVal / 10));
        this.bassBoostSlider.setOnSeekBarChangeListener(new BassBoostSeekListener(this));
        this.virtualizerSlider.setOnSeekBarChangeListener(new VirtualizerSeekListener(this));
        this.bassBoostSlider.setEnabled(true);
        this.virtualizerSlider.setEnabled(true);
    }

    /**
     * Vibrates the host only when vibration is on: 10 ms on API 29 (Q) and up, 40 ms before.
     */
    public static void vibrateFeedback(EffectsFragment fragment) {
        // The vibration setting is asked from the service on each call, so a change takes effect
        // on the next drag step.
        if (fragment.host.getService().isVibrationEnabled()) {
            fragment.host.vibrate(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 10L : 40L);
        }
    }
}
