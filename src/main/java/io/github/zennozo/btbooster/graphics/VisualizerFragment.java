/*
 * Draws live audio on a shared LcdSurfaceView, fed by an Android Visualizer on audio session 0
 * (the global output mix) while the fragment is started and RECORD_AUDIO is granted. onAttach
 * seeds the activity-scoped EqViewModel with the music volume, and the observers set in
 * onViewCreated copy graph mode, display mode and volumes into LcdSurfaceView's static fields.
 * onStart registers a VolumeObserver and starts or releases the visualizer depending on the
 * permission, and onStop undoes both. restartVisualizer, gated by MainActivity.focusGained, either
 * steps to the next graph mode or asks for the permission, and each visualizer method takes the
 * fragment's monitor and then lock.
 */
package io.github.zennozo.btbooster.graphics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.equalizer.EqViewModel;
import app.equalizer.EqualizerCallback;
import app.volume.VolumeObserver;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.home.MainActivity;

public class VisualizerFragment extends Fragment {

    /**
     * Request code sent with requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MICROPHONE_PERMISSION = 235;

    /**
     * Set in onAttach and nulled in onDetach, which is why the settings button checks it before
     * use.
     */
    public Context                  context;
    /**
     * Null while nothing is captured. startVisualizer creates it, while releaseVisualizer, or an
     * IllegalStateException in applyCaptureMode, sets it back to null.
     */
    public Visualizer               visualizer;
    /**
     * The host activity itself; the cast in onAttach throws if the host does not implement
     * EqualizerCallback.
     */
    public EqualizerCallback        listener;
    public VolumeObserver           volumeObserver;
    public EqViewModel              viewModel;
    /**
     * Static, so it holds the view from the most recently created fragment view; the capture
     * callbacks and volume observers all write to it.
     */
    public static LcdSurfaceView    lcdSurfaceView;
    /**
     * Second monitor, always taken inside the fragment's own monitor, in the same order in every
     * method, so the two cannot be taken in opposite orders.
     */
    public final Object             lock = new Object();

    /**
     * Routes captures by LcdSurfaceView.graphMode: modes 0 and 2 draw FFT data with kind 0, and
     * mode 1 draws the waveform with kind 1. A capture of a kind the current mode does not draw is
     * dropped.
     */
    public final Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            if (LcdSurfaceView.graphMode == 0 || LcdSurfaceView.graphMode == 2)
                lcdSurfaceView.pushCaptureData(fft, samplingRate, 0);
        }

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveForm, int samplingRate) {
            if (LcdSurfaceView.graphMode == 1)
                lcdSurfaceView.pushCaptureData(waveForm, samplingRate, 1);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context  = context;
        this.listener = (EqualizerCallback) context;
        // Built from the activity, so every fragment of that activity shares this one EqViewModel.
        this.viewModel = new ViewModelProvider(requireActivity()).get(EqViewModel.class);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int maximumVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // maxVolumeLive carries the stream maximum and volumeLive the current music volume; the
            // observers in onViewCreated copy them into LcdSurfaceView.
            viewModel.maxVolumeLive.setValue(maximumVolume);
            viewModel.volumeLive.setValue(currentVolume);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }
    @Override public void onDetach() { super.onDetach(); this.context = null; }
    @Override public void onDestroyView() { super.onDestroyView(); }
    @Override public void onPause() { super.onPause(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visualizer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        lcdSurfaceView = view.findViewById(R.id.surfaceView_lcd);
        CardView lcdCard = view.findViewById(R.id.cardView_lcd);

        // Observers live as long as the view lifecycle owner and copy LiveData values into
        // LcdSurfaceView's static fields.
        viewModel.graphModeLive.observe(getViewLifecycleOwner(), graphMode -> LcdSurfaceView.graphMode = graphMode);
        // These observers are the only path in the shown code from the ViewModel to
        // LcdSurfaceView, so the view sees graph or volume changes only while this fragment's view
        // is alive.
        viewModel.displayModeLive.observe(getViewLifecycleOwner(), displayMode -> LcdSurfaceView.layoutMode = displayMode);
        viewModel.maxVolumeLive.observe(getViewLifecycleOwner(), maxVolume -> {
            LcdSurfaceView.volumeMax = maxVolume;
        });
        viewModel.volumeLive.observe(getViewLifecycleOwner(), currentVolume -> {
            LcdSurfaceView.volumeLevel = currentVolume;
            // A volume change also asks for a redraw, which still happens when no visualizer is
            // supplying data.
            lcdSurfaceView.sampleBuffer.requestRedraw();
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new observer is made for each start, and its Handler binds to the looper of the
        // calling thread.
        volumeObserver = new VolumeObserver(this, context, new Handler());
        // Watches all of Settings.System, descendants included; onStop unregisters it.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Read again because the observer is unregistered while stopped, so a change made in
            // that time was never seen.
            viewModel.volumeLive.setValue(currentVolume);
        }

        synchronized (this) {
            synchronized (lock) {
                // With the permission, startVisualizer creates a visualizer when none exists;
                // without it, any one still held is released.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    startVisualizer();
                else releaseVisualizer();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The surface is redrawn once the fragment becomes visible, even before any capture data
        // arrives.
        lcdSurfaceView.sampleBuffer.requestRedraw();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MICROPHONE_PERMISSION) {
            // Only a single result of PERMISSION_GRANTED starts capture; an empty result (an
            // interrupted request) falls into the denial dialog.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVisualizer();
            } else {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.Theme_MyApp_Dialog_Alert);
                builder.setTitle(R.string.microphone_permission_title);
                builder.setMessage(R.string.microphone_permission_denied);

                AlertDialog.Builder alert = builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Open this app's system settings page so the permission can be granted there
                        if (context != null) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The "package:" URI picks this app's page under
                            // ACTION_APPLICATION_DETAILS_SETTINGS.
                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The settings page leaves no history entry and no recents entry, so
                            // leaving it returns straight here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            context.startActivity(intent);
                        }
                    }
                });
                // Cancel only dismisses the dialog.
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                alert.setNegativeButton(R.string.dialog_cancel, cancelListener);
                alert.setCancelable(true);
                alert.show();
            }
        }
        // Runs for every request code and result, reopening the gate that restartVisualizer
        // closed.
        MainActivity.focusGained.set(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        context.getContentResolver().unregisterContentObserver(volumeObserver);
        releaseVisualizer();
    }

    public final synchronized void requestRecordPermission() {
        synchronized (lock) {
            Activity activity = requireActivity();
            // The rationale check exists only from API 23; below that the permission is requested
            // directly. The result comes back to onRequestPermissionsResult with code 235.
            if (Build.VERSION.SDK_INT >= 23
                    && activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                // Shown when the system reports that the user denied the permission before; only
                // the OK button goes on to the request.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.Theme_MyApp_Dialog_Alert);
                builder.setTitle(R.string.microphone_permission_title);
                builder.setMessage(R.string.microphone_access_required);

                AlertDialog.Builder alert = builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MICROPHONE_PERMISSION);
                    }
                });
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                alert.setNegativeButton(R.string.dialog_cancel, cancelListener);
                alert.setCancelable(true);
                alert.show();
            } else requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MICROPHONE_PERMISSION);
        }
    }

    public final synchronized void startVisualizer() {
        synchronized (lock) {
            if (this.visualizer == null) {
                try {
                    // A RuntimeException here, such as a missing permission or an engine that
                    // cannot create the effect, leaves the field null so a later call can try
                    // again.
                    this.visualizer = new Visualizer(0);
                    applyCaptureMode();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    this.visualizer = null;
                }
            } else {
                // An existing visualizer means this call cycles the mode. For example, 0 becomes
                // 1, 1 becomes 2 and 2 becomes 0, while a mode never set stays as it is.
                this.visualizer.setDataCaptureListener(null, 0, false, false);
                // Step to the next graph mode, wrapping back to 0 after 2
                Integer mode = viewModel.graphModeLive.getValue();
                if (mode != null) {
                    if (mode >= 2) viewModel.setGraphMode(0);
                    else viewModel.setGraphMode(mode + 1);
                }

                // Re-enables capture with the settings chosen for LcdSurfaceView.graphMode.
                applyCaptureMode();
            }

            // Reopens the restartVisualizer gate whether or not the creation succeeded.
            MainActivity.focusGained.set(true);
        }
    }

    public synchronized void restartVisualizer() {
        synchronized (lock) {
            // focusGained is a one-shot gate: it is cleared first, so further calls do
            // nothing until startVisualizer or onRequestPermissionsResult sets it again.
            if (MainActivity.focusGained.get()) {
                MainActivity.focusGained.set(false);

                // The host gets a tick before the start or permission request.
                if (listener != null) listener.vibrateTick();
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    startVisualizer();
                else requestRecordPermission();
            }
        }
    }

    public final synchronized void releaseVisualizer() {
        synchronized (lock) {
            if (this.visualizer != null) {
                try {
                    this.visualizer.setEnabled(false);
                    this.visualizer.setDataCaptureListener(null, 0, false, false);
                    // Disabled and detached before release, so no callback reaches captureListener
                    // during teardown.
                    this.visualizer.release();
                    this.visualizer = null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final synchronized void applyCaptureMode() {
        synchronized (lock) {
            boolean captureFourierWave, captureWaveForm;
            // Modes 0 and 2 capture FFT and mode 1 captures the waveform, and any other value
            // captures nothing.
            if (LcdSurfaceView.graphMode == 0 || LcdSurfaceView.graphMode == 2) {
                captureFourierWave = true;
                captureWaveForm = false;
            } else if (LcdSurfaceView.graphMode == 1) {
                captureFourierWave = false;
                captureWaveForm = true;
            } else {
                captureFourierWave = false;
                captureWaveForm = false;
            }

            if (visualizer != null) {
                try {
                    // The Visualizer accepts setCaptureSize only while disabled, so it is switched
                    // off before any reconfiguration.
                    visualizer.setEnabled(false);
                    if (!captureFourierWave && !captureWaveForm)
                        visualizer.setDataCaptureListener(null, 0, false, false);
                    else {
                        int maxRates = Visualizer.getMaxCaptureRate();
                        // Index 1 of the range is the largest capture size, giving the most
                        // samples per callback.
                        int samples  = Visualizer.getCaptureSizeRange()[1];
                        visualizer.setCaptureSize(samples);
                        // Mode 0 is the library's normalized scaling, which keeps capture values
                        // independent of playback volume.
                        visualizer.setScalingMode(0);
                        // Arguments go listener, rate, waveform flag and then FFT flag, and
                        // getMaxCaptureRate gives the fastest rate the device allows.
                        visualizer.setDataCaptureListener(captureListener, maxRates, captureWaveForm, captureFourierWave);
                        // Only re-enabled when a listener is attached; with neither kind chosen it
                        // stays off.
                        visualizer.setEnabled(true);
                    }
                } catch (IllegalStateException e) {
                    // The visualizer is dropped, so the next startVisualizer creates a new one.
                    this.visualizer = null;
                }
            }
        }
    }
}
