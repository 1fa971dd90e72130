/*
 * Subclassing TypeToken captures float[] as a runtime type that Gson can be handed when parsing.
 */
package app.equalizer.sound.engine.dynamics;

import com.google.gson.reflect.TypeToken;

/** The Gson type of the saved custom post-gain table. */
public class PostGainType extends TypeToken<float[]> {
    public PostGainType(EqPresetStore store) {
    }
}
