/*
 * Turns user drags on the bass boost slider into the EqService bass boost strength and shows it as
 * a percentage. The label and value stay highlighted while the slider is touched.
 */
package app.equalizer.ui;

import android.widget.SeekBar;

import java.util.Locale;

public class BassBoostSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final EffectsFragment owner;

    public BassBoostSeekListener(EffectsFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            EffectsFragment fragment = this.owner;
            // bassBoostProgress caches the last value sent. A repeated progress therefore makes no
            // service call, text update or vibration.
            if (fragment.bassBoostProgress != progress) {
                fragment.bassBoostProgress = progress;
                fragment.host.getService().setBassBoostStrength(progress);
                // EffectsFragment sets the slider's range to 0 to 1000, so dividing by 10 gives a
                // percent. Example: 735 shows " 73%", padded to three digits.
                this.owner.bassBoostValue.setText(String.format(Locale.US, "%3d%%", progress / 10));
                EffectsFragment.vibrateFeedback(this.owner);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        EffectsFragment fragment = this.owner;
        fragment.bassBoostLabel.setTextColor(fragment.activeColor);
        fragment.bassBoostValue.setTextColor(fragment.activeColor);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        EffectsFragment fragment = this.owner;
        fragment.bassBoostLabel.setTextColor(fragment.inactiveColor);
        fragment.bassBoostValue.setTextColor(fragment.inactiveColor);
    }
}
