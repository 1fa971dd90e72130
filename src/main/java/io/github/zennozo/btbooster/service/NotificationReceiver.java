/*
 * Reacts to a notification broadcast whose extra names the close-app event by shutting down the
 * service reached through the static closeListener, which is cast to CloseHandler. The service is
 * marked as not started, its effects are released and its settings saved, and then either the
 * foreground screen's callback is asked to close or the service stops its foreground state and
 * itself.
 */
package io.github.zennozo.btbooster.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.equalizer.EqualizerCallback;
import app.equalizer.sound.engine.handlers.CloseHandler;

import io.github.zennozo.btbooster.home.MyApplication;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Static; while it is null, close events are dropped without touching the service.
     */
    public static CloseListener closeListener;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String event = intent.getStringExtra("io.github.sampledev.btbooster.notificationEvent");
        // A missing or different event value is ignored; the null check comes first so equals is
        // never called on null.
        if (event != null && event.equals("io.github.sampledev.btbooster.closeApp")) {
            CloseListener listener = closeListener;
            if (listener != null) {
                CloseHandler handler = (CloseHandler) listener;
                if (event.equals("io.github.sampledev.btbooster.closeApp")) {
                    // Cleared first, before the effects are released and the settings saved.
                    EqService.started = false;
                    handler.service.releaseAllEffects();
                    // The shutting-down flag is set only while the settings are saved.
                    handler.service.setShuttingDown(true);
                    handler.service.saveSettings();
                    handler.service.setShuttingDown(false);
                    // Let the visible screen close itself, otherwise stop the service directly
                    if (EqService.callback != null && MyApplication.inForeground) {
                        EqualizerCallback controller = EqService.callback;
                        if (controller != null) {
                            controller.close();
                        }
                    } else {
                        // Passing true also removes the notification before the service stops
                        // itself.
                        handler.service.stopForeground(true);
                        handler.service.stopSelf();
                    }
                }
            }
        }
    }

    public interface CloseListener {
    }
}
