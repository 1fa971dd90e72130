/*
 * Builds and keeps in step the preset spinner on the main screen. The constructor fills an adapter
 * with the preset names and a final "Custom" entry, selects the current preset without animation,
 * and only then attaches the listeners. syncPreset later moves the spinner to "Custom" while
 * muting the selection listener through the static handleSelection flag. applyTitleGradient paints
 * the spinner title text with a vertical amber-to-grey gradient. The activity and service are held
 * through weak references.
 */
package app.equalizer;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.graphics.VisualizerFragment;
import io.github.zennozo.btbooster.home.CustomSpinner;
import io.github.zennozo.btbooster.home.MainActivity;
import io.github.zennozo.btbooster.service.EqService;

import java.lang.ref.WeakReference;

public class PresetSpinnerController {
    public final WeakReference<MainActivity> activityRef;
    public final WeakReference<EqService> serviceRef;
    public final CustomSpinner presetSpinner;
    /**
     * Serializes syncPreset calls on this controller.
     */
    public final Object lock = new Object();
    /**
     * Shared with PresetSelectionListener. Setting it to false makes the next onItemSelected skip
     * its work, and the listener sets it back to true.
     */
    public static volatile boolean handleSelection = true;

    public PresetSpinnerController(final MainActivity base,
                                   final EqService service,
                                   final EqViewModel holder,
                                   final VisualizerFragment visualizer) {
        activityRef = new WeakReference<>(base);
        serviceRef = new WeakReference<>(service);
        presetSpinner = activityRef.get().findViewById(R.id.presets_spinner);
        // Without the legacy flag and below API 28, the spinner gets no adapter, selection or
        // listeners here.
        if (EqService.useLegacyEqualizer || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
            int currentPreset = serviceRef.get().getPresetNumber();
            // Presets Spinner Initialization
            ArrayAdapter<CharSequence> presetAdapter =
                    new ArrayAdapter<>(activityRef.get().getApplicationContext(), R.layout.custom_spinner_item);

            for (short i = 0; i < serviceRef.get().getPresetCount(); i++) {
                EqService svc = serviceRef.get();
                String label;
                if (EqService.useLegacyEqualizer || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
                    EqPresets presets = svc.presetLibrary;
                    // A missing library still adds an empty label, so that each adapter position
                    // matches its preset index.
                    label = (presets != null) ? presets.getPresetName(i) : "";
                } else {
                    Equalizer eq = svc.equalizer;
                    label = (eq != null) ? eq.getPresetName(i) : "";
                }
                presetAdapter.add(label);
            }

            // Placed last, so its position equals the preset count, which both syncPreset and the
            // selection listener rely on.
            presetAdapter.add("Custom");
            presetAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);

            presetSpinner.setAdapter(presetAdapter);
            //noinspection ConstantConditions
            if (serviceRef.get().isCustomPresetMode()) {
                // Custom mode selects the trailing "Custom" entry, at index getPresetCount().
                // Otherwise the service's current preset number is selected.
                presetSpinner.setSelection((int) serviceRef.get().getPresetCount(), false);
            } else {
                presetSpinner.setSelection(currentPreset, false);
            }
            applyTitleGradient();

            presetSpinner.setSpinnerEventsListener(new SpinnerEventsListener(this));
            // Attached after the initial setSelection calls above.
            presetSpinner.setOnItemSelectedListener(new PresetSelectionListener(this));
        }
    }

    public void syncPreset() {
        synchronized (lock) {
            // If the spinner already shows "Custom", nothing changes and the flag stays as it is.
            int newPreset = presetSpinner.getSelectedItemPosition();
            if ((serviceRef != null)) {
                short pNum = serviceRef.get().getPresetCount();
                if (newPreset != pNum) {
                    // Cleared before setSelection, so the resulting onItemSelected only resets the
                    // flag and does not reapply a preset.
                    handleSelection = false;
                    presetSpinner.setSelection(pNum, false);
                    applyTitleGradient();
                }
            }
        }
    }

    public final void applyTitleGradient() {
        if (activityRef != null) {
            TextView title = activityRef.get().findViewById(R.id.txt_preset_item);
            // The title text is reset to the fixed "pset" string on every call before the shader
            // is set.
            title.setText(R.string.pset);
            int[] titleGradCol = {
                    ContextCompat.getColor(activityRef.get().getApplicationContext(), R.color.amber_400),
                    ContextCompat.getColor(activityRef.get().getApplicationContext(), R.color.grey_800)};
            float[] titleGradPos = {0f, 1f};
            // top is the ascent above the baseline and is negative. The end y is 1.75 × top, so
            // top = -40 gives -40/2 × 1.5 + -40 = -70. Amber starts at the baseline, grey is
            // reached 70 px above it, and MIRROR reflects the gradient beyond that.
            double obs = title.getPaint().getFontMetrics().top;
            LinearGradient titleGradient = new LinearGradient(0, 0, 0, (float) (obs / 2d * 1.5 + obs), titleGradCol, titleGradPos,
                    Shader.TileMode.MIRROR);
            // The shader stays on this TextView's paint, so later text drawn with it keeps the
            // gradient.
            title.getPaint().setShader(titleGradient);
        }
    }
}
