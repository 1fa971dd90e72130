/*
 * Turns user drags on the virtualizer slider into the EqService virtualizer strength and shows it
 * as a percentage. The label and value stay highlighted while the slider is touched.
 */
package app.equalizer.ui;

import android.widget.SeekBar;

import java.util.Locale;

public class VirtualizerSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final EffectsFragment owner;

    public VirtualizerSeekListener(EffectsFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            EffectsFragment fragment = this.owner;
            // virtualizerProgress caches the last value sent. A repeated progress therefore makes
            // no service call, text update or vibration.
            if (fragment.virtualizerProgress != progress) {
                fragment.virtualizerProgress = progress;
                fragment.host.getService().setVirtualizerStrength(progress);
                // EffectsFragment sets the slider's range to 0 to 1000, so dividing by 10 gives a
                // percent. Example: 1000 shows "100%", and 45 shows "  4%".
                this.owner.virtualizerValue.setText(String.format(Locale.US, "%3d%%", progress / 10));
                EffectsFragment.vibrateFeedback(this.owner);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        EffectsFragment fragment = this.owner;
        fragment.virtualizerLabel.setTextColor(fragment.activeColor);
        fragment.virtualizerValue.setTextColor(fragment.activeColor);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        EffectsFragment fragment = this.owner;
        fragment.virtualizerLabel.setTextColor(fragment.inactiveColor);
        fragment.virtualizerValue.setTextColor(fragment.inactiveColor);
    }
}
