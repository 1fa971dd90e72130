/*
 * Subclassing TypeToken captures AtomicBoolean as a runtime type for Gson, matching how
 * EqPresetStore.save writes the switch.
 */
package app.equalizer.sound.engine.dynamics;

import com.google.gson.reflect.TypeToken;

import java.util.concurrent.atomic.AtomicBoolean;

/** The Gson type of the saved custom post-gain switch. */
public class SwitchFlagType extends TypeToken<AtomicBoolean> {
    public SwitchFlagType(EqPresetStore store) {
    }
}
