/*
 * Holds the final EqService reference given at construction; as a
 * NotificationReceiver.CloseListener it declares no methods of its own.
 */
package app.equalizer.sound.engine.handlers;

import io.github.zennozo.btbooster.service.NotificationReceiver;
import io.github.zennozo.btbooster.service.EqService;

/** Hands the service it was built with to NotificationReceiver. */
public class CloseHandler implements NotificationReceiver.CloseListener {
    public final EqService service;

    public CloseHandler(EqService service) {
        this.service = service;
    }
}
