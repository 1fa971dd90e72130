/*
 * Maps user moves of the pre-gain slider to an input gain in dB, stores it in the service and,
 * when a DynamicsProcessing effect exists, applies it to every channel. It then vibrates, with an
 * extra pulse at the slider's midpoint. Touch start highlights the pre-gain texts, records the
 * scroll offset and schedules a refresh, and touch end grays the texts.
 */
package app.equalizer.ui;

import android.os.Build;
import android.widget.SeekBar;

import io.github.zennozo.btbooster.service.EqService;

public class InputGainSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final EqualizerScreen fragment;
    private final EqService service;

    public InputGainSeekListener(EqualizerScreen fragment, EqService service) {
        this.fragment = fragment;
        this.service = service;
    }

    @Override
    public void onProgressChanged(SeekBar seekBarDpGain,
                                  int progress,
                                  boolean fromUser) {
        if (fromUser) {
            // Same half-dB mapping as the band sliders: progress 0 is -15 dB and 36 is +3 dB.
            float inputGain = (float) progress / 2 - 15f;
            if (service != null) {
                // Both the service object and its lock are held, so the stored gain and the
                // effect's gain change together for any other code that takes the same locks.
                synchronized (service) {
                    synchronized (service.lock) {
                        service.setInputGain(inputGain);
                        if (service.dynamicsProcessing != null) {
                            // A failure in the effect call is printed and ignored, and the gain
                            // already stored in the service is kept.
                            try {
                                service.dynamicsProcessing.setInputGainAllChannelsTo(inputGain);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            fragment.vibrateFeedback();
            // When the slider's max is 60, the midpoint 30 is exactly 0 dB.
            if (fragment.host != null && progress == seekBarDpGain.getMax() / 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    fragment.host.vibrate(10);
                } else {
                    fragment.host.vibrate(40);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBarDpGain) {
        fragment.dpGainLabel.setTextColor(fragment.whiteColor);
        fragment.dpGainValue.setTextColor(fragment.whiteColor);
        EqualizerScreen.refreshCount = fragment.scrollView.getScrollY();
        // Unlike the band sliders, this slider schedules a refresh on every drag start.
        EqualizerScreen.scheduleRefresh(fragment, EqualizerScreen.refreshCount);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBarDpGain) {
        fragment.dpGainLabel.setTextColor(fragment.grayColor);
        fragment.dpGainValue.setTextColor(fragment.grayColor);
    }
}
