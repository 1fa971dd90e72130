/*
 * Handles a pick in the preset spinner. When selection handling is on, both references are set and
 * the legacy-or-API-28 condition holds, it maps the position to a library preset or to the
 * trailing "Custom" entry. It then updates EqService's static preset state, pushes levels to the
 * callback, applies the preset and saves it to preferences. Afterwards it may vibrate and repaints
 * the title. The shared handleSelection flag lets syncPreset change the selection once without
 * this work running.
 */
package app.equalizer;

import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import io.github.zennozo.btbooster.service.EqService;

public class PresetSelectionListener implements AdapterView.OnItemSelectedListener {

    public final PresetSpinnerController owner;

    public PresetSelectionListener(PresetSpinnerController owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // False means syncPreset just moved the spinner itself, so this one event applies nothing;
        // the flag is reset to true at the end of the method.
        if (PresetSpinnerController.handleSelection) {
            if ((owner.serviceRef != null) && (owner.activityRef != null)) {
                EqService svc = owner.serviceRef.get();
                if (EqService.useLegacyEqualizer || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
                    // Positions 0 to count-1 are library presets, and the controller adds "Custom"
                    // at position count. With 10 presets, position 10 takes the else branch.
                    boolean isIdx = (position >= 0) && (position < svc.getPresetCount());
                    if (isIdx) {
                        EqService.hqPreset = position;
                        EqService.customPresetMode = false;
                        svc.presetNameLive.postValue(svc.presetLibrary.getPresetName(position));
                        // A library preset feeds the same band array to both the custom levels and
                        // the tap positions.
                        int[] bands = svc.presetLibrary.getTriBands(position);
                        if (EqService.callback != null) {
                            EqService.callback.setCustomLevels(bands);
                            EqService.callback.setTapPositions(bands);
                        }
                    } else {
                        EqService.customPresetMode = true;
                        svc.presetNameLive.postValue(svc.getPresetName(EqService.hqCustomPreset));
                        // hqPreset takes the stored custom preset number, so applyPreset below
                        // applies the custom slot.
                        EqService.hqPreset = EqService.hqCustomPreset;
                        // In custom mode the levels come from the current bass, middle and treble
                        // knob values, while the tap positions come from the custom preset's
                        // bands.
                        int[] customLevels = {EqService.bassKnob, EqService.middleKnob, EqService.trebleKnob};
                        int[] bands = svc.presetLibrary.getTriBands(EqService.hqPreset);
                        if (EqService.callback != null) {
                            EqService.callback.setCustomLevels(customLevels);
                            EqService.callback.setTapPositions(bands);
                        }
                    }
                    // Runs for both branches, after the static state above has been updated.
                    svc.applyPreset((int) EqService.hqPreset);
                    // The three keys are saved together so that preset number, custom slot and
                    // mode are restored consistently; apply() writes asynchronously.
                    SharedPreferences.Editor editor = svc.prefs.edit();
                    editor.putInt("hqPresetNumber", EqService.hqPreset);
                    editor.putInt("hqCustomPresetNumber", EqService.hqCustomPreset);
                    editor.putBoolean("customPresetMode", EqService.customPresetMode);
                    editor.apply();
                }
                // Haptic feedback is 10 ms on API 29 and later, and 30 ms on older versions.
                if (owner.serviceRef.get().isVibrationEnabled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        owner.activityRef.get().vibrate(10L);
                    } else {
                        owner.activityRef.get().vibrate(30L);
                    }
                }
            }
            owner.applyTitleGradient();
        }
        // Reset after every event, so a false flag suppresses exactly one selection.
        PresetSpinnerController.handleSelection = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
