/*
 * Static post-gain tables are shared by every caller, while a lazily created singleton holds
 * per-band dynamics arrays that start neutral. getPostGain reads the custom table while
 * postGainSwitch is set, otherwise the default table for the running API level. apply seeds the
 * custom table from that default, so turning custom on starts from the gains already in force.
 * setPostGain edits the custom table under the instance lock and can persist it, with the switch,
 * as Gson JSON in private SharedPreferences.
 */
package app.equalizer.sound.engine.dynamics;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DynamicsProcessing multiband (MBC) settings for the ten bands: the post gains in dB, a default
 * table per API level and a custom table chosen by postGainSwitch, and neutral per-band dynamics.
 */
public class EqPresetStore {
    /**
     * Volatile so the unlocked first check in getInstance sees an assignment made by another
     * thread.
     */
    public static volatile EqPresetStore instance;

    /**
     * defaultPostGains picks defaultPostGainsQ on SDK 29 or later and defaultPostGainsP below;
     * both start here as ten zeros.
     */
    public static float[] defaultPostGainsP = new float[10];
    public static float[] defaultPostGainsQ = new float[10];
    /** The custom table, in dB. */
    public static float[] postGains = new float[10];
    /** True while the custom table is in force. */
    public static AtomicBoolean postGainSwitch = new AtomicBoolean(false);

    /**
     * Guards the writes in prepare, apply and setPostGain; the getters and save read the arrays
     * without it.
     */
    public final Object lock = new Object();
    public float[] attackTimes, releaseTimes, ratios, thresholds, kneeWidths, noiseGateThresholds, expanderRatios, preGains;

    /**
     * Double-checked lazy creation: only the first caller takes the class lock, and prepare fills
     * the dynamics arrays before that caller gets the instance.
     */
    public static EqPresetStore getInstance() {
        if (instance == null) {
            synchronized (EqPresetStore.class) {
                if (instance == null) {
                    instance = new EqPresetStore();
                    instance.prepare();
                }
            }
        }
        return instance;
    }

    /** Fills the per-band dynamics with neutral values: no compression, expansion or gating. */
    public void prepare() {
        synchronized (lock) {
            attackTimes = filled(3f);
            releaseTimes = filled(80f);
            ratios = filled(1f);
            thresholds = filled(0f);
            kneeWidths = filled(0f);
            noiseGateThresholds = filled(-90f);
            expanderRatios = filled(1f);
            preGains = filled(0f);
        }
    }

    private static float[] filled(float value) {
        float[] table = new float[10];
        Arrays.fill(table, value);
        return table;
    }

    private static float[] defaultPostGains() {
        return Build.VERSION.SDK_INT >= 29 ? defaultPostGainsQ : defaultPostGainsP;
    }

    public void setCustomEnabled(boolean enabled) {
        postGainSwitch.set(enabled);
    }

    /** Starts the custom table from the default gains, which the effect and the screen hold now. */
    public void apply() {
        synchronized (lock) {
            // Cloned so later setPostGain calls change the custom copy and never the default
            // table; defaults of ten 0 dB give a custom table of ten 0s.
            postGains = defaultPostGains().clone();
        }
    }

    /** Band i's gain in force: the custom table while the switch is on, else the default table. */
    public float getPostGain(int band) {
        // Reads the static tables without the lock; a band outside 0 to 9 throws
        // ArrayIndexOutOfBoundsException.
        return postGainSwitch.get() ? postGains[band] : defaultPostGains()[band];
    }

    public void setPostGain(Context context, int band, float gainDb, boolean save) {
        synchronized (lock) {
            postGains[band] = gainDb;
        }
        // The save runs after the lock is released and writes the whole custom table, not just
        // this band.
        if (save) save(context);
    }

    public void save(Context context) {
        Gson json = new Gson();
        // Both values are stored as JSON strings, the table as a float array and the switch as an
        // AtomicBoolean; PostGainType and SwitchFlagType describe these two types for Gson, and
        // apply writes in the background.
        context.getSharedPreferences("pref_mbc_dp10_setting", Context.MODE_PRIVATE).edit()
                .putString("mbc_dp10_custom_post_gain", json.toJson(postGains))
                .putString("mbc_dp10_custom_post_gain_switch_flag", json.toJson(postGainSwitch))
                .apply();
    }

    public float getAttackTime(int band) { return attackTimes[band]; }

    public float getReleaseTime(int band) { return releaseTimes[band]; }

    public float getRatio(int band) { return ratios[band]; }

    public float getThreshold(int band) { return thresholds[band]; }

    public float getKneeWidth(int band) { return kneeWidths[band]; }

    public float getNoiseGateThreshold(int band) { return noiseGateThresholds[band]; }

    public float getExpanderRatio(int band) { return expanderRatios[band]; }

    public float getPreGain(int band) { return preGains[band]; }
}
