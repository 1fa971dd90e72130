/*
 * Handles two notification broadcast actions by acting on the service held by the static
 * toggleListener, which is cast to ToggleHandler. The on/off action flips the power state while
 * holding the service's lock, with EqService.switchBusy as a guard checked once without the lock
 * and again inside it. During the switch this receiver component is disabled through
 * PackageManager and then re-enabled, and the toggle itself goes through EqService.callback when
 * one is set, or straight to setPowerState otherwise.
 */
package io.github.zennozo.btbooster.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.equalizer.sound.engine.handlers.ToggleHandler;

import java.util.Objects;

public class BigContentReceiver extends BroadcastReceiver {

    /**
     * Static and shared with whatever code assigns it; while it is null, both actions leave the
     * service untouched.
     */
    public static ToggleListener toggleListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are dropped here, because a switch on a null string would
        // throw.
        if (intent.getAction() == null) return;
        switch (intent.getAction()) {
            case "io.github.sampledev.btbooster.close": {
                ToggleListener listener = toggleListener;
                if (listener != null) Objects.requireNonNull((ToggleHandler) listener);
                break;
            }
            case "io.github.sampledev.btbooster.onOffSwitch": {
                // This is a quick exit taken without the lock; the flag is read again inside the
                // synchronized block because another broadcast could set it between the two reads.
                if (EqService.switchBusy) break;
                ToggleListener listener = toggleListener;
                if (listener == null) break;
                ToggleHandler handler = (ToggleHandler) listener;
                synchronized (handler.service.lock) {
                    if (!EqService.switchBusy) {
                        EqService.switchBusy = true;
                        PackageManager packageManager = handler.service.getPackageManager();
                        ComponentName name = new ComponentName(handler.service, BigContentReceiver.class);
                        // Keep this receiver disabled while the state is being switched
                        handler.service.getApplicationContext().getPackageManager().getComponentEnabledSetting(name);
                        packageManager.setComponentEnabledSetting(name,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        // With a callback present the toggle goes through it; otherwise the
                        // service is given the opposite of switchOn directly.
                        if (EqService.callback != null) {
                            // For example, with switchOn true the callback gets switchOff, and
                            // with no callback setPowerState(false, true) is called instead.
                            if (EqService.switchOn) {
                                EqService.callback.switchOff();
                            } else {
                                EqService.callback.switchOn();
                            }
                        } else {
                            handler.service.setPowerState(!EqService.switchOn, true);
                        }
                        handler.service.getApplicationContext().getPackageManager().getComponentEnabledSetting(name);
                        // This runs after the toggle call returns and turns the receiver back on
                        // so that later broadcasts reach it again.
                        packageManager.setComponentEnabledSetting(name,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        // Cleared while the lock is still held, which lets the next on/off
                        // broadcast switch again.
                        EqService.switchBusy = false;
                    }
                }
                break;
            }
        }
    }

    public interface ToggleListener {
    }
}
