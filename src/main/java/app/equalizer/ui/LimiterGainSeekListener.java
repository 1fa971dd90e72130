/*
 * Maps user moves of the limiter gain slider to a post-gain in dB, publishes it through the
 * service's live value and writes it into the limiter of the DynamicsProcessing effect on all
 * channels. It then vibrates, with an extra pulse at the midpoint. Touch start highlights the
 * limiter texts, stores the scroll offset and schedules a refresh, and touch end grays them.
 */
package app.equalizer.ui;

import android.media.audiofx.DynamicsProcessing;
import android.os.Build;
import android.widget.SeekBar;

import io.github.zennozo.btbooster.service.EqService;

public class LimiterGainSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final EqualizerScreen fragment;
    private final EqService service;

    public LimiterGainSeekListener(EqualizerScreen fragment, EqService service) {
        this.fragment = fragment;
        this.service = service;
    }

    @Override
    public void onProgressChanged(SeekBar seekBarLimiterGain,
                                  int progress,
                                  boolean fromUser) {
        if (fromUser) {
            // Progress 0 gives -15 dB, 30 gives 0 dB and 33 gives +1.5 dB.
            float postGain = (float) progress / 2 - 15f;
            if (service != null) {
                synchronized (service) {
                    synchronized (service.lock) {
                        synchronized (service) {
                            synchronized (service.lock) {
                                // The live value is set before the effect is touched, so it
                                // changes even when there is no effect or the effect call fails.
                                service.postGainLive.setValue(postGain);
                            }
                        }
                        if (service.dynamicsProcessing != null) {
                            try {
                                // The limiter of channel 0 serves as the template: only its
                                // post-gain is changed, and its other settings are copied to every
                                // channel.
                                DynamicsProcessing.Limiter limiter = service.dynamicsProcessing.getLimiterByChannelIndex(0);
                                limiter.setPostGain(postGain);
                                service.dynamicsProcessing.setLimiterAllChannelsTo(limiter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            fragment.vibrateFeedback();
            // As with the other gain sliders, the exact midpoint adds a longer pulse on top of
            // vibrateFeedback.
            if (fragment.host != null && progress == seekBarLimiterGain.getMax() / 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    fragment.host.vibrate(10);
                } else {
                    fragment.host.vibrate(40);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBarLimiterGain) {
        fragment.limiterGainLabel.setTextColor(fragment.whiteColor);
        fragment.limiterGainValue.setTextColor(fragment.whiteColor);
        EqualizerScreen.refreshCount = fragment.scrollView.getScrollY();
        // The offset is recorded first, so scheduleRefresh is passed the position at the moment
        // the drag began.
        EqualizerScreen.scheduleRefresh(fragment, EqualizerScreen.refreshCount);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBarLimiterGain) {
        fragment.limiterGainLabel.setTextColor(fragment.grayColor);
        fragment.limiterGainValue.setTextColor(fragment.grayColor);
    }
}
