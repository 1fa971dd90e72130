/*
 * Keeps a cached music volume: the constructor seeds it, and onChange compares the live value
 * against it and updates the cache before pushing the new value to the view model.
 */
package app.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import io.github.zennozo.btbooster.graphics.VisualizerFragment;

/**
 * Forwards the music-stream volume to the visualizer's volume LiveData. It forwards only when the
 * volume differs from the last value seen.
 */
public class VolumeObserver extends ContentObserver {
    public final VisualizerFragment visualizer;
    public final Context context;
    public int lastVolume;

    public VolumeObserver(VisualizerFragment visualizer, Context context, Handler handler) {
        super(handler);
        this.visualizer = visualizer;
        this.context = context;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Seeding means the first change callback does not forward a volume that was already
        // current; without an AudioManager the cache starts at 0.
        if (am != null) lastVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) return;
        int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (current != lastVolume) {
            lastVolume = current;
            // LiveData.setValue must run on the main thread, so this observer relies on being
            // registered with a main-thread handler.
            visualizer.viewModel.volumeLive.setValue(current);
        }
    }
}
