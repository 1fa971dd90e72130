/*
 * Holds the final EqService reference given at construction; as a
 * BigContentReceiver.ToggleListener it declares no methods of its own.
 */
package app.equalizer.sound.engine.handlers;

import io.github.zennozo.btbooster.service.BigContentReceiver;
import io.github.zennozo.btbooster.service.EqService;

/** Hands the service it was built with to BigContentReceiver. */
public class ToggleHandler implements BigContentReceiver.ToggleListener {
    public final EqService service;

    public ToggleHandler(EqService service) {
        this.service = service;
    }
}
