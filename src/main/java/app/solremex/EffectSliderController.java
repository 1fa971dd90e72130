/*
 * Drives one shared slider, with its title and value labels, that edits one of four effects. The
 * effect is chosen by mode, which is copied once from EqService.seekBarMode. The constructor finds
 * the views on the UI thread, sets a custom font and text size, calls refreshControls to load the
 * current value and then installs an EffectSeekListener. refreshControls sets the title, range and
 * Max/Zero buttons for each mode and stores the current value before moving the bar, and
 * updateValueLabel renders a level as a percentage. The level fields, tracking and textSize are
 * shared with the listener, the Max/Zero runnables and TextSizeSyncListener.
 */
package app.solremex;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.util.TypedValue;
import android.widget.TextView;

import app.equalizer.EqViewModel;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.function.CustomSeekBar;
import io.github.zennozo.btbooster.home.MainActivity;
import io.github.zennozo.btbooster.service.EqService;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class EffectSliderController {
    /**
     * Last value applied for each mode, in seek-bar units; the listener compares against these to
     * skip repeats.
     */
    public int bassLevel, loudnessLevel, volumeLevel, virtualizerLevel;
    public CustomSeekBar seekBar;
    public TextView valueText, titleText;
    public AudioManager audioManager;
    public int mode;
    public final WeakReference<MainActivity> activity;
    public final WeakReference<EqService> service;
    /**
     * Highest STREAM_MUSIC index, read once in the constructor and used to scale the volume in
     * both directions.
     */
    public int maxVolume;
    /**
     * True while the user drags the bar or a Max/Zero runnable moves it; the listener applies
     * changes only then.
     */
    public boolean tracking;
    /**
     * Pixel size applied to both labels. It is set from the title on the UI thread and set again
     * after layout by TextSizeSyncListener.
     */
    public float textSize;
    public final Object lock = new Object();

    /**
     * Reloads the slider for the current mode; an unknown mode returns before the label is
     * updated.
     */
    public final void refreshControls() {
        int progress = 0;

        if(mode == 0) {
            titleText.setText(R.string.bassBoost);
            // Max is enabled only for modes 0 and 1; modes 2 and 3 offer only Zero.
            activity.get().maxButton.setEnabled(true);
            activity.get().zeroButton.setEnabled(true);

            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            seekBar.setEnabled(true);
            seekBar.setMax(1000);

            EqService serviceRef = service.get();
            // Reads the strength under the service's lock and stores it in bassLevel before
            // setProgress, so the listener sees no change.
            synchronized(serviceRef.lock) {
                progress = serviceRef.bassBoostStrength;
            }
            bassLevel = progress;
            seekBar.setProgress(progress);
        }
        else if(mode == 1) {
            titleText.setText(R.string.virtualizer);
            activity.get().maxButton.setEnabled(true);
            activity.get().zeroButton.setEnabled(true);

            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            seekBar.setEnabled(true);
            seekBar.setMax(1000);

            EqService serviceRef = service.get();
            synchronized(serviceRef.lock) {
                progress = serviceRef.virtualizerStrength;
            }
            virtualizerLevel=progress;
            seekBar.setProgress(progress);
        }
        else if(mode == 2) {
            titleText.setText(R.string.loudness);
            activity.get().maxButton.setEnabled(false);
            activity.get().zeroButton.setEnabled(true);

            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Loudness uses a wider 0–1500 range, and its label scales by 1500 instead of 10.
            seekBar.setMax(1500);

            synchronized(service.get().lock) {
                // loudnessGain is a static on EqService, read here under this service instance's
                // lock.
                progress = EqService.loudnessGain;
            }
            loudnessLevel = progress;
            seekBar.setProgress(progress);

        }
        else if(mode == 3) {
            titleText.setText(R.string.volume);
            activity.get().maxButton.setEnabled(false);
            activity.get().zeroButton.setEnabled(true);

            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            seekBar.setMax(1000);

            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Maps the stream index to 0–1000, rounding the step down first. For example,
            // maxVolume 15 gives a step of 1000/15 = 66, so index 7 shows 462; any index at or
            // above maxVolume is pinned to 1000.
            progress = vol < maxVolume ? (1000 / maxVolume) * vol : 1000;
            volumeLevel = progress;
            seekBar.setProgress(progress);
        }
        else {
            return;
        }

        updateValueLabel(progress);
    }

    public EffectSliderController(
            final MainActivity activity,
            final EqViewModel viewModel,
            final EqService service)
    {
        this.activity = new WeakReference<>(activity);
        this.service = new WeakReference<>(service);

        // The mode is copied once from the service's static and read from this field from then on.
        mode = EqService.seekBarMode;

        // AudioManager and the volume ceiling are read on the calling thread, before the views
        // exist.
        audioManager = (AudioManager) (this.activity.get()).getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        (this.activity.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar = (CustomSeekBar) EffectSliderController.this.activity.get().findViewById(R.id.seekbar_virtualizer);

                valueText = (TextView) EffectSliderController.this.activity.get().findViewById(R.id.virtualizer_text_number);
                titleText = (TextView) EffectSliderController.this.activity.get().findViewById(R.id.virtualizer_text_title);

                Typeface custom_font = Typeface.createFromAsset(EffectSliderController.this.activity.get().getAssets(), "fonts/subwt.ttf");
                valueText.setTypeface(custom_font);
                titleText.setTypeface(custom_font);
                titleText.setText(R.string.virtualizer);

                // Starts from the layout's size, so refreshControls below keeps the labels readable
                textSize = titleText.getTextSize();
                TextView view = titleText;
                // After layout this one-shot listener copies the title's laid-out size to both
                // labels.
                view.getViewTreeObserver().addOnGlobalLayoutListener(
                        new TextSizeSyncListener(EffectSliderController.this, view)
                );

                // refreshControls runs before the listener is set, so loading the stored value is
                // never taken for a user change.
                refreshControls();

                // The bar is disabled while its listener is attached and then enabled again.
                seekBar.setEnabled(false);
                seekBar.setOnSeekBarChangeListener(
                        new EffectSeekListener(EffectSliderController.this)
                );
                seekBar.setEnabled(true);
            }
        });
    }

    /**
     * Formats the label on the UI thread as a percentage padded to three characters. Modes 0, 1
     * and 3 divide by 10, so 555 shows " 55%"; mode 2 scales by 1500, so 750 shows " 50%".
     */
    public final void updateValueLabel(final int level) {
        if(activity != null) {
            activity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mode == 0) {
                        valueText.setText(
                                String.format(Locale.US, "%3d%%", level / 10)
                        );
                    } else if (mode == 1) {
                        valueText.setText(
                                String.format(Locale.US, "%3d%%", level / 10)
                        );
                    } else if (mode == 2) {
                        valueText.setText(
                                String.format(Locale.US, "%3d%%", (int) ((float) level / 1500f * 100f))
                        );
                    } else if (mode == 3) {
                        valueText.setText(
                                String.format(Locale.US, "%3d%%", level / 10)
                        );
                    }
                }
            });
        }
    }
}
