/*
 * Runs a foreground, bound Android service that owns the app's audio effects on audio session 0
 * and the settings that drive them. Settings are kept in SharedPreferences and mirrored in many
 * static fields. onCreate picks an effect path by API level: DynamicsProcessing on API 28 and
 * later, otherwise a device Equalizer whose band count decides between device presets and the
 * bundled preset library. It then loads settings and posts an ongoing notification. setPowerState
 * tears down every effect, rebuilds it, and reapplies the strength, preset and loudness values;
 * most methods serialize on the shared lock object.
 */
package io.github.zennozo.btbooster.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import app.equalizer.EqPresets;
import app.equalizer.EqualizerCallback;
import app.equalizer.sound.engine.dynamics.EqPresetStore;
import app.equalizer.sound.engine.dynamics.PostGainType;
import app.equalizer.sound.engine.dynamics.PresetRepository;
import app.equalizer.sound.engine.dynamics.SwitchFlagType;
import app.equalizer.sound.engine.handlers.CloseHandler;
import app.equalizer.sound.engine.handlers.LegacyEqualizer;
import app.equalizer.sound.engine.handlers.ToggleHandler;

import io.github.zennozo.btbooster.R;
import io.github.zennozo.btbooster.home.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * In-process clients reach the instance through LocalBinder. Fields marked static are shared by
 * every instance in the process and keep their values after the service is destroyed, so code that
 * reads them must not assume onCreate has just run.
 */
public class EqService extends Service {
    static {
        // Runs once, when the class is first initialized. If "native-lib" cannot be found, class
        // initialization fails with UnsatisfiedLinkError before any instance exists. pagerPosition
        // starts at 1 here, not at the int default of 0.
        System.loadLibrary("native-lib");
        pagerPosition = 1;
    }

    // DynamicsProcessing 밴드 수
    private static final short MAX_BAND_LIMIT = 10;

    /**
     * Holds four rows of five factors, each between 0 and 1.
     */
    public static final float[][] bandGainTable = {
            {0.86f, 1, 0.4f, 0.86f, 1},
            {0f, 0.55f, 1, 0.55f, 0f},
            {0.5f, 0.3f, 0.5f, 1, 0.86f},
            {1, 0.7f, 0.6f, 1, 0.75f}
    };

    /**
     * Process-wide counter that starts at 0; AtomicInteger lets threads take increments without
     * extra locking.
     */
    public static final AtomicInteger nextId = new AtomicInteger(0);

    // 사용자 설정값 저장
    public void saveSettings() {
        // Writes every setting through one editor. apply() updates the in-memory preferences at
        // once and writes to disk in the background. Which preset keys are written depends on the
        // active effect path, and loadSettings reads the keys the same way.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("switchState", switchOn);
        editor.putInt("BassBoostState", bassBoostStrength);
        editor.putInt("VirtualizerState", virtualizerStrength);
        editor.putBoolean("VibrationState", vibrationEnabled);
        editor.putInt("interstitialAdCounter", adCounter);
        editor.putInt("btKnobBassState", bassKnob);
        editor.putInt("btKnobMiddleState", middleKnob);
        editor.putInt("btKnobTrebleState", trebleKnob);
        editor.putInt("initialSeekBarMode", seekBarMode);
        // The hq preset keys serve both the DynamicsProcessing path (API 28+) and the legacy
        // library path. The std keys are written only on the device-Equalizer path below API 28.
        // Only API 28+ also saves the dynamics store.
        if (Build.VERSION.SDK_INT >= 28) {
            dynamicsPresetStore.save(getApplicationContext());
            editor.putInt("hqPresetNumber", hqPreset);
            editor.putInt("hqCustomPresetNumber", hqCustomPreset);
        } else {
            if (!EqService.useLegacyEqualizer) {
                editor.putInt("stdPresetNumber", stdPreset);
                editor.putInt("stdCustomPresetNumber", stdCustomPreset);
            } else {
                editor.putInt("hqPresetNumber", hqPreset);
                editor.putInt("hqCustomPresetNumber", hqCustomPreset);
            }
        }
        editor.putBoolean("customPresetMode", customPresetMode);
        editor.putInt("audio_session_id", audioSessionId);
        // Tracking mode is always written as false.
        editor.putBoolean("session_tracking_mode", false);
        editor.apply();
    }

    // 사용자 설정값 복원 (강도/노브 값은 범위 내로 보정)
    public final void loadSettings() {
        // Reads each value with a default and clamps it. Bass boost is kept in 0..1000 and each
        // knob in 0..100. For example, a stored knob value of 150 becomes 100 and -5 becomes 0.
        // The virtualizer strength and seekBarMode are taken as stored. A missing switch state
        // defaults to true, so a first run starts with the effects switched on.
        switchOn = prefs.getBoolean("switchState", true);

        int sdkInt = Build.VERSION.SDK_INT;
        int b = prefs.getInt("BassBoostState", 0);
        if (b <= 0) {
            bassBoostStrength = 0;
        } else {
            bassBoostStrength = Math.min(b, 1000);
        }

        virtualizerStrength = prefs.getInt("VirtualizerState", 700);
        vibrationEnabled = prefs.getBoolean("VibrationState", false);

        adCounter = prefs.getInt("interstitialAdCounter", 0);
        int bassKnobValue = prefs.getInt("btKnobBassState", 60);
        if(bassKnobValue <=0) {
            bassKnob = 0;
        } else {
            bassKnob = Math.min(bassKnobValue, 100);
        }

        int middleKnobValue = prefs.getInt("btKnobMiddleState", 50);
        if(middleKnobValue <= 0) {
            middleKnob = 0;
        } else {
            middleKnob = Math.min(middleKnobValue, 100);
        }
        int trebleKnobValue = prefs.getInt("btKnobTrebleState", 60);
        if(trebleKnobValue <= 0) {
            trebleKnob = 0;
        } else {
            trebleKnob = Math.min(trebleKnobValue, 100);
        }

        seekBarMode = prefs.getInt("initialSeekBarMode", 0);
        customPresetMode = prefs.getBoolean("customPresetMode", false);

        // presetNameLive는 현재 설정된 프리셋 종류에 따라서 초기화해야 함
        if (sdkInt >= 28) {
            // MBC post gain 설정 복원 (저장값이 없으면 기본 테이블 사용)
            EqPresetStore store = dynamicsPresetStore;
            Context context = getApplicationContext();
            // The store object and its lock field are both held while the static post-gain state
            // is replaced, so the replacement cannot interleave with other code that synchronizes
            // on either of them.
            synchronized (store) {
                synchronized (store.lock) {
                    SharedPreferences dpPrefs = context.getSharedPreferences("pref_mbc_dp10_setting", 0);
                    Gson json = new Gson();
                    store.prepare();
                    String postGainJson = dpPrefs.getString("mbc_dp10_custom_post_gain", "");
                    // An empty string or "[]" counts as no saved value. In that case the defaults
                    // are chosen by API level: the P table on exactly 28, the Q table on 29 and
                    // later. Cloning keeps later edits to postGains from changing the default
                    // tables.
                    if (postGainJson != null && !postGainJson.isEmpty() && !postGainJson.equals("[]")) {
                        EqPresetStore.postGains = ((float[]) json.fromJson(postGainJson, new PostGainType(store).getType())).clone();
                    } else if (sdkInt == 28) {
                        EqPresetStore.postGains = EqPresetStore.defaultPostGainsP.clone();
                    } else if (sdkInt >= 29) {
                        EqPresetStore.postGains = EqPresetStore.defaultPostGainsQ.clone();
                    }

                    String switchFlagJson = dpPrefs.getString("mbc_dp10_custom_post_gain_switch_flag", "");
                    if (switchFlagJson != null && !switchFlagJson.isEmpty() && !switchFlagJson.equals("[]")) {
                        // A saved flag replaces the static AtomicBoolean object itself. Otherwise
                        // the existing object is set to false in place, so it must already be
                        // non-null.
                        EqPresetStore.postGainSwitch = (AtomicBoolean) json.fromJson(switchFlagJson, new SwitchFlagType(store).getType());
                    } else {
                        EqPresetStore.postGainSwitch.set(false);
                    }
                }
            }

            // In custom mode the name shown gets the "(C)" suffix from getPresetName. Otherwise it
            // is the plain library name for the same index.
            hqPreset = prefs.getInt("hqPresetNumber", 0);
            hqCustomPreset = prefs.getInt("hqCustomPresetNumber", 0);
            if (!customPresetMode) {
                presetNameLive.postValue(presetLibrary.getPresetName(hqPreset));
            } else {
                presetNameLive.postValue(getPresetName(hqPreset));
            }
        } else {
            // This branch uses the device's own presets. The index is checked against presetNames,
            // so a stored index past the end leaves presetNameLive unchanged. Custom mode on this
            // path always shows "Custom".
            if (!EqService.useLegacyEqualizer) {    // 기기 Equalizer 밴드가 10개 초과
                stdPreset = prefs.getInt("stdPresetNumber", 0);
                stdCustomPreset = prefs.getInt("stdCustomPresetNumber", 0);

                if (!customPresetMode) {
                    if (stdPreset < presetNames.size()) {
                        presetNameLive.postValue(presetNames.get(stdPreset));
                    }
                } else {
                    presetNameLive.postValue("Custom");
                }
            } else {
                hqPreset = prefs.getInt("hqPresetNumber", 0);
                hqCustomPreset = prefs.getInt("hqCustomPresetNumber", 0);

                if (!customPresetMode) {
                    presetNameLive.postValue(presetLibrary.getPresetName(hqPreset));
                } else {
                    presetNameLive.postValue(getPresetName(hqPreset));
                }
            }
        }

        // Resets the session id to 0 after every load, whatever value was saved.
        EqService.audioSessionId = 0;
    }

    // 이펙트 재구성 중 소음 방지를 위한 뮤트 기능
    public void setMuted(boolean muted) {
        // On API 23+ the music stream is muted through adjustStreamVolume; flag 0 shows no volume
        // UI. Older levels use setStreamMute. Callers pair true and false around a rebuild.
        AudioManager amanager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if(Build.VERSION.SDK_INT >= 23) {
            amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            amanager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
        }
    }

    public synchronized void setPowerState(boolean state, boolean isMuteNeed) {
        // Call order is: take stateLock, record and persist switchOn under lock, rebuild or
        // release the effects, refresh the notification, unlock, pause 50 ms, then re-enable the
        // callback. The method is also synchronized on the instance, so the locks are taken in
        // this order: instance monitor, stateLock, lock.
        stateLock.lock();
        synchronized (lock) {
            switchOn = state;
            prefs.edit().putBoolean("switchState", switchOn).apply();
        }

        if (state) {    // on
            {
                // Exactly one of the two vibrations fires: 50 ms up to API 28, 20 ms from API 29.
                // vibrateFor still does nothing when vibration is disabled.
                if (Build.VERSION.SDK_INT <= 28) {
                    vibrateFor(50L);
                }

                if (Build.VERSION.SDK_INT >= 29) {
                    vibrateFor(20L);
                }

                // Muting only happens when the caller asks for it. The matching unmute comes after
                // every effect has been rebuilt and set.
                if (isMuteNeed) setMuted(true);          // 스피커 뮤트

                // The setup methods create an effect only when its field is null. Releasing
                // everything first is what makes each setup below build a fresh instance.
                releaseAllEffects();

                // 이펙트마다 create->release->create 수행
                setupReverb(false);
                // Each effect is built, released and built again; the second instance is the one
                // kept in the field. The reverb is always built disabled, whatever the requested
                // state is.
                releaseReverb();
                setupReverb(false);

                // This split matches releaseAllEffects. DynamicsProcessing replaces the Equalizer
                // on API 28 and later.
                if (Build.VERSION.SDK_INT >= 28) {
                    setupDynamicsProcessing(state);
                    releaseDynamicsProcessing();
                    setupDynamicsProcessing(state);
                } else {
                    setupEqualizer(state);
                    releaseEqualizer();
                    setupEqualizer(state);
                }

                // Unlike the other setup methods, enableBassBoost also sets the enabled state on
                // an instance that already exists.
                enableBassBoost(state);
                releaseBassBoost();
                enableBassBoost(state);

                setupVirtualizer(state);
                releaseVirtualizer();
                setupVirtualizer(state);

                setupLoudnessEnhancer(state);
                releaseLoudnessEnhancer();
                setupLoudnessEnhancer(state);

                // 최종 값 적용
                setBassBoostStrength(bassBoostStrength);
                // Pushes the stored strengths into the new instances. Both setters also write the
                // fields back, as short values.
                setVirtualizerStrength(virtualizerStrength);

                // hqPreset is used on API 28+ and on the legacy library path, stdPreset on the
                // device-Equalizer path. applyPreset only has branches for API 28+ and the legacy
                // path, so the stdPreset call changes no band levels.
                if (Build.VERSION.SDK_INT >= 28 || EqService.useLegacyEqualizer) {
                    applyPreset(hqPreset);
                } else {
                    applyPreset(stdPreset);
                }

                // loudness gain 설정값 설정
                setLoudnessGain(EqService.loudnessGain);

                if (isMuteNeed) setMuted(false);      // 스피커 뮤트 해제

                // The notification is refreshed on both branches so its button matches switchOn.
                updateNotificationToggle();
            }
        } else {        // off
            {
                // 끌 때는 진동 없음

                if (isMuteNeed) setMuted(true);          // 스피커 뮤트

                releaseAllEffects();

                if (isMuteNeed) setMuted(false);      // 스피커 뮤트 해제

                updateNotificationToggle();
            }
        }
        // stateLock is released before the 50 ms pause, so the pause does not block other callers
        // waiting on that lock. The callback is static and is cleared by onUnbind, hence the null
        // check.
        stateLock.unlock();

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(callback != null) callback.setEnabled(true);
    }

    // 진동 이벤트 생성 메서드
    public void vibrateFor(long millisec) {
        // Returns silently when vibration is turned off or no Vibrator was obtained. API 26+ uses
        // a one-shot effect at default amplitude; older levels use the duration-only call. Any
        // exception is swallowed.
        synchronized (lock) {
            if(!vibrationEnabled || vibrator == null) return;

            try {
                if(Build.VERSION.SDK_INT >= 26) {      // 안드로이드 8버전 이상인 경우
                    VibrationEffect vibrationEffect;

                    vibrationEffect = VibrationEffect.createOneShot(millisec, VibrationEffect.DEFAULT_AMPLITUDE);
                    vibrator.vibrate(vibrationEffect);
                } else {                                // 안드로이드 7버전 이하인 경우
                    vibrator.vibrate(millisec);
                }
            } catch (Exception e) {
            }
        }
    }

    // 0~100 레벨 값을 -15~+15dB 값으로 변환
    public final synchronized float[] toGainDb(int[] levels) {
        // Maps each level linearly as level × 0.3 − 15. For example, 0 gives −15 dB, 50 gives 0 dB
        // and 100 gives +15 dB; out-of-range input is clamped, so 120 gives 21, which becomes 15.
        // The output has the same length as the input. A null array throws from clone().
        synchronized (lock) {
            int[] safeLevels = levels.clone();

            float[] gains = new float[levels.length];
            for (int i = 0; i < safeLevels.length; i++) {
                gains[i] = (float)safeLevels[i] * 0.3f - 15f;

                if(Float.compare(gains[i], 15.0f) > 0) {
                    gains[i] = 15.0f;
                } else if(Float.compare(gains[i], -15.0f) < 0) {
                    gains[i] = -15.0f;
                }
            }

            return gains;
        }
    }

    // Bass Boost 생성 및 활성화 메서드
    public synchronized void enableBassBoost(boolean on) {
        // Creates the effect at the highest priority on session 0 if none exists. If construction
        // fails the field stays null, and every later call skips bass boost until a later attempt
        // succeeds.
        synchronized (lock) {
            if (bassBoost == null) {
                try {
                    bassBoost = new BassBoost(Integer.MAX_VALUE, 0);
                } catch (RuntimeException e) {
                    bassBoost = null;
                }
            }

            if (bassBoost != null) {
                try {
                    bassBoost.setEnabled(on);
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    // Bass Boost 강도 설정 메서드
    public void setBassBoostStrength(int strength) {
        synchronized (lock) {
            // The int is cast to short, so only values up to 32767 keep their value; loadSettings
            // keeps the stored value in 0..1000. The field stores the cast value. Holding lock
            // twice is fine because Java monitors are reentrant.
            short newStrength = (short)strength;

            synchronized (lock) {
                bassBoostStrength = newStrength;

                // Strength is only sent when the effect reports support for it. On any failure the
                // field is nulled, so later calls skip bass boost until setup recreates it.
                if (bassBoost != null && bassBoost.getStrengthSupported()) {
                    try {
                        bassBoost.setStrength(newStrength);
                    } catch (UnsupportedOperationException
                             | IllegalArgumentException
                             | IllegalStateException e) {
                        e.printStackTrace();
                        bassBoost = null;
                    } catch (RuntimeException e) {
                        bassBoost = null;
                    }
                }
            }
        }
    }

    // Virtualizer 강도 설정 메서드
    public void setVirtualizerStrength(int strength) {
        synchronized (lock) {
            // The field is written twice: first with the int, then with the short cast. Argument
            // and state errors keep the instance. Any other RuntimeException nulls it.
            virtualizerStrength = strength;
            short newStrength = (short)strength;

            synchronized (lock) {
                virtualizerStrength = newStrength;

                if(virtualizer != null && virtualizer.getStrengthSupported()) {
                    try {
                        virtualizer.setStrength(newStrength);
                    } catch (UnsupportedOperationException
                             | IllegalArgumentException
                             | IllegalStateException ignored) {

                    } catch (RuntimeException e) {
                        virtualizer = null;
                    }
                }
            }
        }
    }

    // loudness gain 설정 메서드 (0~1500mB)
    public synchronized void setLoudnessGain(int newGain) {
        // A negative gain returns early, leaving both the field and the effect unchanged. Above
        // 1500 mB the gain is clamped.
        synchronized (lock) {
            if(newGain < 0) return;
            if(newGain > 1500) {
                EqService.loudnessGain = 1500;
            } else {
                EqService.loudnessGain = newGain;
            }

            if (loudnessEnhancer != null) {
                try {
                    int gainMillibel = EqService.loudnessGain;

                    // 1000 초과부터 100mB(=1dB) 단위로 설정
                    if (gainMillibel > 1000) {
                        int rounded = (gainMillibel / 100) * 100;
                        if (rounded != loudnessEnhancer.getTargetGain()) {
                            loudnessEnhancer.setTargetGain(rounded);
                        }
                    } else {
                        if (gainMillibel != loudnessEnhancer.getTargetGain()) {
                            loudnessEnhancer.setTargetGain(gainMillibel);
                        }
                    }

                    try {
                        // A 20 ms pause follows every update, while lock is still held, even when
                        // no new target was set.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (RuntimeException e) {
                    loudnessEnhancer = null;
                }
            }
        }
    }

    public void setTrebleKnob(int knob) {
        // Clamps to 0..100 and persists the knob together with the current custom-mode flag. No
        // preset is reapplied here; applyPreset must run for the band gains to change.
        synchronized (lock) {
            if(knob <= 0) {
                trebleKnob = 0;
            } else {
                trebleKnob = Math.min(knob, 100);
            }

            prefs.edit().putInt("btKnobTrebleState", trebleKnob).apply();
            prefs.edit().putBoolean("customPresetMode", EqService.customPresetMode).apply();
        }
    }

    public void setBandLevel(int bandIndex, int level) {
        // Passes the values straight to the device Equalizer as shorts, with no range check
        // against minBandLevel and maxBandLevel. Failures are ignored, and the instance is kept.
        if(equalizer != null) {
            synchronized (lock) {
                try {
                    equalizer.setBandLevel((short) bandIndex, (short) level);
                } catch (UnsupportedOperationException
                         | IllegalArgumentException
                         | IllegalStateException ignored) {
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Knob values 유지용
    public void setKnobValues(int[] arr) {
        // Needs at least three elements (bass, middle, treble); a shorter array throws. Unlike the
        // single-knob setters, the values are neither clamped nor persisted.
        synchronized (lock) {
            int[] knobs = arr.clone();

            bassKnob = knobs[0];
            middleKnob = knobs[1];
            trebleKnob = knobs[2];
        }
    }

    // band levels getter
    public int[] getBandLevels() {
        synchronized (lock) {
            // Returns null on the device-Equalizer path. Otherwise it returns a copy of the
            // library's tri-band values for hqPreset, so callers cannot change the library's array
            // through it.
            if (!EqService.useLegacyEqualizer && Build.VERSION.SDK_INT < 28) return null;

            return presetLibrary.getTriBands(hqPreset).clone();
        }
    }

    // number of presets getter
    public short getPresetCount() {
        // On the device-Equalizer path this is the device's preset count read in onCreate.
        // Otherwise it is the size of the preset library.
        if (!EqService.useLegacyEqualizer && Build.VERSION.SDK_INT < 28) return EqService.presetCount;

        return presetLibrary.presetCount;
    }

    public void incrementAdCounter() {
        // Persists the new count immediately after each increment.
        adCounter ++;
        prefs.edit().putInt("interstitialAdCounter", adCounter).apply();
    }

    // vibration enabled flag getter
    public boolean isVibrationEnabled() {
        synchronized (lock) {
            return vibrationEnabled;
        }
    }

    // vibration enabled flag setter
    public void setVibrationEnabled(boolean value) {
        synchronized (lock) {
            vibrationEnabled = value;
            prefs.edit().putBoolean("VibrationState", vibrationEnabled).apply();
        }
    }

    // custom preset mode flag getter
    public boolean isCustomPresetMode() {
        synchronized (lock) {
            return customPresetMode;
        }
    }

    // custom preset flag setter
    public void setCustomPresetMode(boolean enabled) {
        // Turning custom mode on copies the current preset index into the custom slot of the
        // active path. Only the hq path also posts a "(C)" name. Turning it off changes only the
        // flag, and this method does not persist it.
        synchronized (lock) {
            customPresetMode = enabled;

            if (customPresetMode) {
                if (!EqService.useLegacyEqualizer && Build.VERSION.SDK_INT < 28) {
                    stdCustomPreset = stdPreset;
                } else {
                    hqCustomPreset = hqPreset;
                    presetNameLive.postValue(getPresetName(hqCustomPreset));
                }
            }
        }
    }

    // preset number getter
    public int getPresetNumber() {
        // Returns hqPreset on API 28+ and on the legacy library path, and stdPreset only on the
        // device-Equalizer path.
        synchronized (lock) {
            if (Build.VERSION.SDK_INT >= 28) {  // DynamicsProcessing 사용
                return hqPreset;
            } else {    // DynamicsProcessing 미사용
                if (EqService.useLegacyEqualizer) {
                    return hqPreset;
                }

                return stdPreset;
            }
        }
    }

    // custom preset name
    public String getPresetName(int index) {
        // Builds the label shown for custom presets: the library name for the index followed by
        // "(C)".
        return presetLibrary.getPresetName(index) + "(C)";
    }

    public void setBassKnob(int knob) {
        synchronized (lock) {
            if(knob <= 0) {
                bassKnob = 0;
            } else {
                bassKnob = Math.min(knob, 100);
            }

            prefs.edit().putInt("btKnobBassState", bassKnob).apply();
            prefs.edit().putBoolean("customPresetMode", EqService.customPresetMode).apply();
        }
    }

    public void setMiddleKnob(int knob) {
        synchronized (lock) {
            if(knob <= 0) {
                middleKnob = 0;
            } else {
                middleKnob = Math.min(knob, 100);
            }

            prefs.edit().putInt("btKnobMiddleState", middleKnob).apply();
            prefs.edit().putBoolean("customPresetMode", EqService.customPresetMode).apply();
        }
    }

    public synchronized void setInputGain(float inputGain) {
        synchronized (lock) {
            // MutableLiveData.setValue must run on the main thread. The value is stored even when
            // no effect exists, and setupDynamicsProcessing reads it back through getInputGain.
            inputGainLive.setValue(inputGain);
            if (dynamicsProcessing != null) {
                try {
                    dynamicsProcessing.setInputGainAllChannelsTo(inputGain);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized float getInputGain(){
        // Treats a missing LiveData value as 0 dB.
        Float ig = inputGainLive.getValue();
        if(ig == null) return 0f;
        return ig.floatValue();
    }

    public synchronized float getPostGain() {
        synchronized (lock) {
            // Reads postGainLive, which starts at 0; setupDynamicsProcessing uses this value as
            // the limiter post gain.
            if (postGainLive.getValue() == null) return 0f;
            return postGainLive.getValue().floatValue();
        }
    }

    public synchronized void setupEqualizer(boolean on) {
        // Creates the Equalizer on session 0 only when none exists. A failure leaves the field
        // null.
        synchronized (lock) {
            if (equalizer == null) {
                try {
                    equalizer = new Equalizer(Integer.MAX_VALUE, 0);
                    equalizer.setEnabled(on);
                } catch (RuntimeException e) {
                    equalizer = null;
                }
            }
        }
    }

    // Virtualizer 생성 및 활성화 메서드
    public synchronized void setupVirtualizer(boolean on) {
        // If the constructor succeeds but setEnabled throws an argument or state error, the
        // instance stays in the field. Any other RuntimeException nulls it.
        synchronized (lock) {
            if (virtualizer == null) {
                try {
                    virtualizer = new Virtualizer(Integer.MAX_VALUE, 0);
                    virtualizer.setEnabled(on);
                } catch (UnsupportedOperationException
                         | IllegalArgumentException
                         | IllegalStateException ignored) {

                    return;
                } catch (RuntimeException e) {
                    virtualizer = null;

                    return;
                }
            }
        }
    }

    public final synchronized void setupDynamicsProcessing(boolean on) {
        synchronized (lock) {
            // The repository must hold at least MAX_BAND_LIMIT frequencies, because bands 0..9
            // index into this copy.
            presetRepository.updateFrequencies();
            float[] freqs = presetRepository.getFrequencies().clone();

            int channels = 1;	// mono
            // Builder arguments are: variant 0, one channel, pre-EQ, MBC and post-EQ each in use
            // with 10 bands, and the limiter in use. Frame duration is 200 ms on API 28 and 10 ms
            // from API 29.
            DynamicsProcessing.Config.Builder builder = new DynamicsProcessing.Config.Builder(0,
                    channels,
                    true, MAX_BAND_LIMIT,
                    true, MAX_BAND_LIMIT,
                    true, MAX_BAND_LIMIT,
                    true);

            if (Build.VERSION.SDK_INT == 28) {
                builder.setPreferredFrameDuration(200);
            } else if (Build.VERSION.SDK_INT >= 29) {
                builder.setPreferredFrameDuration(10);
            }
            DynamicsProcessing.Config config = builder.build();

            // Pre-EQ and post-EQ bands start at 0 dB gain. Each cutoff is the repository frequency
            // times 1.42, so 1000 Hz gives 1420 Hz; applyPreset later sets the pre-EQ gains.
            DynamicsProcessing.Eq preEq = config.getChannelByChannelIndex(0).getPreEq();
            for (int i = 0; i < MAX_BAND_LIMIT; i++) {
                DynamicsProcessing.EqBand eqBand = preEq.getBand(i);
                eqBand.setGain(0f);
                eqBand.setCutoffFrequency(freqs[i] * 1.42f);
                config.setPreEqBandAllChannelsTo(i, eqBand);
            }

            DynamicsProcessing.Eq postEq = config.getChannelByChannelIndex(0).getPostEq();
            for (int i = 0; i < MAX_BAND_LIMIT; i++) {
                DynamicsProcessing.EqBand eqBand = postEq.getBand(i);
                eqBand.setGain(0f);
                eqBand.setCutoffFrequency(freqs[i] * 1.42f);
                config.setPostEqBandAllChannelsTo(i, eqBand);
            }

            DynamicsProcessing.Mbc mbc = config.getChannelByChannelIndex(0).getMbc();

            // Every MBC band takes its dynamics parameters from the preset store by band index,
            // and shares the same 1.42× cutoff as the EQ stages.
            for (int i = 0; i < MAX_BAND_LIMIT; i++) {
                DynamicsProcessing.MbcBand band = mbc.getBand(i);

                band.setAttackTime(dynamicsPresetStore.getAttackTime(i));
                band.setReleaseTime(dynamicsPresetStore.getReleaseTime(i));
                band.setRatio(dynamicsPresetStore.getRatio(i));
                band.setThreshold(dynamicsPresetStore.getThreshold(i));
                band.setKneeWidth(dynamicsPresetStore.getKneeWidth(i));
                band.setNoiseGateThreshold(dynamicsPresetStore.getNoiseGateThreshold(i));
                band.setExpanderRatio(dynamicsPresetStore.getExpanderRatio(i));
                band.setPreGain(dynamicsPresetStore.getPreGain(i));
                band.setPostGain(dynamicsPresetStore.getPostGain(i));
                band.setCutoffFrequency(freqs[i] * 1.42f);
                band.setEnabled(on);

                config.setMbcBandAllChannelsTo(i, band);
            }

            DynamicsProcessing.Limiter limiter = config.getChannelByChannelIndex(0).getLimiter();
            // Limiter settings: 1 ms attack, 60 ms release, ratio 10:1, threshold −2 dB, with post
            // gain taken from getPostGain.
            limiter.setAttackTime(1f);
            limiter.setReleaseTime(60f);
            limiter.setRatio(10f);
            limiter.setThreshold(-2f);
            limiter.setPostGain(this.getPostGain());
            limiter.setLinkGroup(0);
            limiter.setEnabled(on);

            config.setLimiterAllChannelsTo(limiter);

            try {
                // Built at the highest priority on session 0, then given the stored input gain. If
                // construction fails, the exception is only printed and the field keeps its
                // previous value.
                dynamicsProcessing = new DynamicsProcessing(Integer.MAX_VALUE, 0, config);
                dynamicsProcessing.setInputGainAllChannelsTo(this.getInputGain());
                dynamicsProcessing.setEnabled(on);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void applyPreset(int preset) {
        // On API 28+, custom mode scales the preset by the three knobs. Otherwise a preset row is
        // used, and an out-of-range index such as −1 or presetCount falls back to row 0. Levels
        // become dB through toGainDb and go to the pre-EQ. On the legacy path LegacyEqualizer
        // applies them instead.
        synchronized (lock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // DynamicsProcessing 사용
                if (customPresetMode) {
                    bandLevels = presetLibrary.scaleBands(preset, bassKnob, middleKnob, trebleKnob).clone();
                    applyEqGains(toGainDb(bandLevels).clone());
                } else {
                    bandLevels = (preset >= 0 && preset < presetLibrary.presetCount) ? presetLibrary.presetGains[preset].clone() : presetLibrary.presetGains[0].clone();
                    applyEqGains(toGainDb(bandLevels).clone());
                }
            } else if(EqService.useLegacyEqualizer) {  // Equalizer에 프리셋 라이브러리 적용
                if(customPresetMode) {
                    bandLevels = presetLibrary.scaleBands(preset, bassKnob, middleKnob, trebleKnob).clone();
                    LegacyEqualizer.applyCustomLevels(this);
                } else {
                    bandLevels = (preset >= 0 && preset < presetLibrary.presetCount) ? presetLibrary.presetGains[preset].clone() : presetLibrary.presetGains[0].clone();

                    LegacyEqualizer.applyLevels(this, bandLevels);
                }
            }
        }
    }

    // DynamicsProcessing pre EQ 밴드 게인 적용
    public synchronized void applyEqGains(float[] targetTable) {
        synchronized (lock) {
            // Gains are applied only when DynamicsProcessing exists and both the gains and the
            // frequencies have exactly MAX_BAND_LIMIT entries; otherwise nothing changes. Each
            // band is read from channel 0, updated and written to all channels, and a failing band
            // is skipped without stopping the loop.
            float[] safeTargetTable = targetTable.clone();
            int size = safeTargetTable.length;

            float[] freq = presetRepository.getFrequencies().clone();

            if (dynamicsProcessing != null
                    && safeTargetTable.length == MAX_BAND_LIMIT
                    && freq.length == MAX_BAND_LIMIT) {
                for (int i = 0; i < size; i++) {
                    try {
                        DynamicsProcessing.EqBand preEqBand = dynamicsProcessing.getPreEqBandByChannelIndex(0, i);
                        preEqBand.setGain(safeTargetTable[i]);
                        preEqBand.setCutoffFrequency(freq[i] * 1.42f);
                        dynamicsProcessing.setPreEqBandAllChannelsTo(i, preEqBand);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // MBC 밴드 post gain 저장 및 적용
    public synchronized void setMbcBandPostGain(int band, float postGainDb) {
        synchronized (lock) {
            // Saves through the preset store even when no effect exists. When one does, the band
            // is changed on channel 0's Mbc and that Mbc is copied to all channels; any failure is
            // only printed.
            dynamicsPresetStore.setPostGain(getApplicationContext(), band, postGainDb, false);
            if(dynamicsProcessing != null) {
                // 0번 채널의 Mbc를 수정해서 모든 채널에 적용
                try {
                    DynamicsProcessing.Mbc mbc = dynamicsProcessing.getMbcByChannelIndex(0);
                    DynamicsProcessing.MbcBand mbcBand = mbc.getBand(band);
                    mbcBand.setPostGain(postGainDb);
                    dynamicsProcessing.setMbcAllChannelsTo(mbc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void releaseBassBoost() {
        // Release order: disable, pause 60 ms, release, pause 60 ms, then null. An
        // IllegalStateException still nulls the field, so a later setup creates a new instance.
        // The pauses run while lock is held.
        synchronized (lock) {
            if(bassBoost == null) return;
            try {
                bassBoost.setEnabled(false);
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                bassBoost.release();
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                bassBoost = null;
            } catch (IllegalStateException e) {
                bassBoost = null;
            }
        }
    }

    public final synchronized void releaseDynamicsProcessing() {
        // Input gain drops to −45 dB before the effect is disabled. If any step throws, the
        // exception is printed and the field keeps its reference.
        synchronized (lock) {
            try {
                if (dynamicsProcessing != null) {
                    dynamicsProcessing.setInputGainAllChannelsTo(-45f);

                    dynamicsProcessing.setEnabled(false);
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    dynamicsProcessing.release();
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    dynamicsProcessing = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void releaseAllEffects() {
        // Every effect goes through the same sequence: disable, 60 ms pause, release, 60 ms pause,
        // null. A full pass can pause for more than half a second while holding lock.
        // DynamicsProcessing is released on API 28+, and the Equalizer only below that, matching
        // the setup split in setPowerState.
        synchronized (lock) {
            if(bassBoost != null) {
                try {
                    bassBoost.setEnabled(false);
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    bassBoost.release();
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    bassBoost = null;
                } catch (IllegalStateException e) {
                    bassBoost = null;
                }
            }

            if(virtualizer != null) {
                try {
                    virtualizer.setEnabled(false);
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    virtualizer.release();
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    virtualizer = null;
                } catch (IllegalStateException e) {
                    virtualizer = null;
                }
            }

            if(loudnessEnhancer != null) {
                try {
                    loudnessEnhancer.setEnabled(false);
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    loudnessEnhancer.release();
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    loudnessEnhancer = null;
                } catch (IllegalStateException e) {
                    loudnessEnhancer = null;
                }
            }

            if(reverb != null) {
                try {
                    reverb.setEnabled(false);
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    reverb.release();
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    reverb = null;
                } catch (IllegalStateException e) {
                    reverb = null;
                }
            }

            // DynamicsProcessing 사용
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                releaseDynamicsProcessing();
            } else {    // Equalizer 사용
                if(equalizer != null) {
                    try {
                        equalizer.setEnabled(false);
                        try {
                            Thread.sleep(60);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        equalizer.release();
                        try {
                            Thread.sleep(60);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        equalizer = null;
                    } catch(IllegalStateException e) {
                        equalizer = null;
                    }
                }
            }
        }
    }

    public final void releaseEqualizer() {
        // Same sequence as the other release methods. An IllegalStateException still nulls the
        // field.
        synchronized (lock) {
            if(equalizer != null) {
                try {
                    equalizer.setEnabled(false);
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    equalizer.release();
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    equalizer = null;
                } catch (IllegalStateException e) {
                    equalizer = null;
                }
            }
        }
    }

    public final void releaseLoudnessEnhancer() {
        // Same sequence as the other release methods. An IllegalStateException still nulls the
        // field.
        synchronized (lock) {
            if(loudnessEnhancer != null) {
                try {
                    loudnessEnhancer.setEnabled(false);
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    loudnessEnhancer.release();
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    loudnessEnhancer = null;
                } catch (IllegalStateException e) {
                    loudnessEnhancer = null;
                }
            }
        }
    }

    public final synchronized void setupLoudnessEnhancer(boolean on) {
        synchronized (lock) {
            // Uses the session-only constructor on session 0 and sets the requested state. A
            // failure leaves the field null, and setLoudnessGain then skips the effect.
            if (loudnessEnhancer == null ) {
                try {
                    loudnessEnhancer = new LoudnessEnhancer(0);
                    loudnessEnhancer.setEnabled(on);
                } catch (RuntimeException e) {
                    loudnessEnhancer = null;
                }
            }
        }
    }

    public final synchronized void setupReverb(boolean on) {
        synchronized (lock) {
            // Creates the reverb on session 0 only when none exists. setPowerState always passes
            // false, so it is built disabled.
            if (reverb == null) {
                try {
                    reverb = new EnvironmentalReverb(Integer.MAX_VALUE, 0);
                    reverb.setEnabled(on);
                } catch (RuntimeException e) {
                    reverb = null;
                }
            }
        }
    }

    public final void releaseReverb() {
        // Same sequence as the other release methods. An IllegalStateException still nulls the
        // field.
        synchronized (lock) {
            if(reverb != null) {
                try {
                    reverb.setEnabled(false);
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    reverb.release();
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    reverb = null;
                } catch (IllegalStateException e) {
                    reverb = null;
                }
            }
        }
    }

    public final void releaseVirtualizer() {
        // Same sequence as the other release methods. An IllegalStateException still nulls the
        // field.
        synchronized (lock) {
            if(virtualizer != null) {
                try {
                    virtualizer.setEnabled(false);
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    virtualizer.release();
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    virtualizer = null;
                } catch (IllegalStateException e) {
                    virtualizer = null;
                }
            }
        }
    }

    /**
     * The single binder returned by onBind; it hands bound clients this instance.
     */
    public final IBinder binder = new LocalBinder();

    // base container
    public BassBoost bassBoost;
    public EnvironmentalReverb reverb;
    public Virtualizer virtualizer;
    public DynamicsProcessing dynamicsProcessing;  // API 28 이상
    public Equalizer equalizer;                    // API 28 미만
    public LoudnessEnhancer loudnessEnhancer;
    /**
     * Exists only during onCreate below API 28, to read the band range, band count and presets. It
     * is then released and nulled.
     */
    public Equalizer probeEqualizer;               // 기기 Equalizer 밴드 수 확인용

    // preset repository
    public EqPresets presetLibrary;
    /**
     * Assigned only in onCreate on API 28+, so it stays null below that level;
     * setupDynamicsProcessing and applyEqGains depend on it.
     */
    public static PresetRepository presetRepository;
    /**
     * Assigned only on API 28+. saveSettings and loadSettings touch it only on that path.
     */
    public static EqPresetStore dynamicsPresetStore;

    public RemoteViews notificationViews;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManagerCompat notificationManager;
    public Vibrator vibrator;

    public int bassBoostStrength;
    public int virtualizerStrength;

    public boolean vibrationEnabled;

    /**
     * Static, so every instance shares one callback. onUnbind clears it, and setPowerState checks
     * it for null.
     */
    public static EqualizerCallback callback;

    public SharedPreferences prefs;
    /**
     * Guards almost all effect and settings state. Where both are taken, the order is the instance
     * monitor first and then lock; keeping that order in new code avoids lock-order deadlocks.
     */
    public final Object lock = new Object();
    /**
     * Held by setPowerState for the whole teardown and rebuild, but not during its final pause.
     */
    public final ReentrantLock stateLock = new ReentrantLock();

    // 노브 연동
    public static volatile int bassKnob;
    public static volatile int middleKnob;
    public static volatile int trebleKnob;
    /**
     * Persisted by incrementAdCounter and saveSettings, and restored by loadSettings.
     */
    public volatile int adCounter;

    /**
     * Written by loadSettings and setPowerState, and read by updateNotificationToggle to choose
     * the button text and background.
     */
    public static volatile boolean switchOn;
    public static int pagerPosition;
    /**
     * Set to true in onStartCommand and to false in onDestroy.
     */
    public static volatile boolean started;
    public static boolean powerStateApplied;
    /**
     * Written here only through setShuttingDown.
     */
    public static volatile boolean switchBusy;

    // gain
    public static volatile int loudnessGain = 0;        // 0~1500mB
    public static int seekBarMode = 0;
    /**
     * saveSettings writes it, and loadSettings resets it to 0.
     */
    public static volatile int audioSessionId;

    /**
     * Library preset indices drive the hq fields, and device preset indices drive the std fields.
     * Each path reads and writes only its own pair.
     */
    public static volatile int hqPreset;
    public static volatile int stdPreset;
    public static volatile int hqCustomPreset;
    public static volatile int stdCustomPreset;
    public static volatile boolean customPresetMode;    // 커스텀 프리셋 플래그
    /**
     * Filled only on the device-Equalizer path, with one center frequency per device band.
     */
    public int[] centerFrequencies;

    /**
     * Levels in 0..100, with 50 meaning 0 dB. onCreate creates ten of them on API 28+ and on the
     * legacy path, and applyPreset replaces the array.
     */
    public static volatile int[] bandLevels;
    /**
     * Sized to the device band count and filled with 50, only on the device-Equalizer path.
     */
    public static volatile int[] legacyBandLevels;
    /**
     * Holds the device preset names, indexed by stdPreset, on the device-Equalizer path only.
     */
    public final ArrayList<String> presetNames;
    public static short presetCount;

    // UX 연동
    public final MutableLiveData<String> presetNameLive;
    public final MutableLiveData<Float> inputGainLive;
    public final MutableLiveData<Float> postGainLive;

    // 기기 Equalizer 밴드 레벨 범위
    public static int minBandLevel;
    public static int maxBandLevel;
    public short bandCount;
    /**
     * True when the device Equalizer has 10 bands or fewer, and decided only below API 28. On API
     * 28+, or if the probe cannot be created, it keeps its default of false.
     */
    public static boolean useLegacyEqualizer;

    public EqService() {
        new Handler();
        new Handler();
        new Handler();
        new Handler();
        presetNames = new ArrayList<>();
        // Both gain LiveData objects start at 0, so getInputGain and getPostGain return 0 until a
        // value is set. The preset name starts with no value.
        presetNameLive = new MutableLiveData<>();
        Float zero = 0f;
        inputGainLive = new MutableLiveData<>(zero);
        postGainLive = new MutableLiveData<>(zero);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same LocalBinder.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clears the static callback so setPowerState stops calling it. The superclass returns
        // false by default, and in that case onRebind is not delivered.
        callback = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Order matters here. prefs must exist before loadSettings. The effect path and presetLibrary
     * or presetNames must be chosen before loadSettings, because it branches on them. The
     * notification is built after settings load so the toggle reflects switchOn. No effects are
     * created here.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Settings Prefs
        prefs = getApplicationContext().getSharedPreferences("pref_btbooster_setting", 0);

        // Vibration
        try {
            // May stay null, and vibrateFor checks for that.
            this.vibrator = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Double-checked creation of the shared repository, so concurrent first calls do not build
        // two instances.
        if (Build.VERSION.SDK_INT >= 28) {
            // singleton (double-checked locking)
            if (PresetRepository.instance == null) {
                synchronized (PresetRepository.class) {
                    if (PresetRepository.instance == null) {
                        PresetRepository.instance = new PresetRepository();
                    }
                }
            }
            presetRepository = PresetRepository.instance;
            dynamicsPresetStore = EqPresetStore.getInstance();

            synchronized (this) {
                synchronized (lock) {
                    // Ten levels at 50, which toGainDb maps to 0 dB.
                    bandLevels = new int[MAX_BAND_LIMIT];
                    Arrays.fill(bandLevels, 50);
                    presetLibrary = EqPresets.getInstance();
                }
            }

        } else {
            synchronized (lock) {
                if(probeEqualizer == null) {
                    try {
                        // Probes the device Equalizer on session 0 for its band level range, band
                        // count and preset count.
                        probeEqualizer = new Equalizer(Integer.MAX_VALUE, 0);
                        minBandLevel = probeEqualizer.getBandLevelRange()[0];
                        maxBandLevel = probeEqualizer.getBandLevelRange()[1];
                        bandCount = probeEqualizer.getNumberOfBands();
                        presetCount = probeEqualizer.getNumberOfPresets();

                        // More than 10 bands selects the device Equalizer and its own presets. 10
                        // or fewer selects the bundled library; for example, a 5-band device uses
                        // the library.
                        if(bandCount > 10) {   // 기기 Equalizer와 기기 프리셋 사용
                            useLegacyEqualizer = false;
                            legacyBandLevels = new int[bandCount];
                            Arrays.fill(legacyBandLevels, 50);

                            centerFrequencies = new int[bandCount];

                            // Center freq detective
                            for (int i = 0; i < centerFrequencies.length; i++) {
                                centerFrequencies[i] = probeEqualizer.getCenterFreq((short)i);
                            }

                            presetNames.clear();
                            for (short i = 0; i < presetCount; i ++) {
                                presetNames.add(probeEqualizer.getPresetName(i));
                            }
                        } else {    // 프리셋 라이브러리 사용
                            useLegacyEqualizer = true;
                            bandLevels = new int[MAX_BAND_LIMIT];
                            Arrays.fill(bandLevels, 50);
                            presetLibrary = EqPresets.getInstance();
                        }
                    } catch (RuntimeException e) {
                    }

                    // The probe is always released and nulled, whether or not probing succeeded.
                    if (probeEqualizer != null) {
                        probeEqualizer.release();
                    }
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    probeEqualizer = null;
                }
            }
        }

        // registry flags and prefs
        this.loadSettings();

        /* Notification Panel */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel uses low importance. Its name is "BT BOOSTER" followed by the
            // running-service string, and its description is the importance constant as text.
            String title = this.getString(R.string.running_sound_service);
            int importance = NotificationManager.IMPORTANCE_LOW;
            String description = java.lang.Integer.toString(importance);

            NotificationChannel channel
                    = new NotificationChannel("channel1", "BT BOOSTER" + title, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        notificationManager = NotificationManagerCompat.from(this);

        Intent hostIntent = new Intent(getApplicationContext(), MainActivity.class);
        Intent cancelIntent = new Intent(this, NotificationReceiver.class);
        cancelIntent.putExtra("io.github.sampledev.btbooster.notificationEvent", "io.github.sampledev.btbooster.closeApp");
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent hostPendingIntent = PendingIntent.getActivity(this, 0, hostIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Static listeners let the notification receivers call back into this instance when
        // buttons are pressed.
        NotificationReceiver.closeListener = new CloseHandler(this);

        notificationViews = new RemoteViews(getPackageName(), R.layout.custom_notification);

        // On-Off button intent
        Intent powerSwitch = new Intent("io.github.sampledev.btbooster.onOffSwitch");
        powerSwitch.setClass(this, BigContentReceiver.class);
        notificationViews.setOnClickPendingIntent(R.id.ntf_image_button_onOff,
                PendingIntent.getBroadcast(this, 0, powerSwitch, PendingIntent.FLAG_UPDATE_CURRENT));

        BigContentReceiver.toggleListener = new ToggleHandler(this);

        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "channel1");
        notificationBuilder.setSmallIcon(R.drawable.ic_ntf_bt2);
        notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        notificationBuilder.setCustomContentView(notificationViews);
        notificationBuilder.setContentText("BT BOOSTER is running...");
        notificationBuilder.setChannelId("channel1");
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        notificationBuilder.setShowWhen(true);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorBLACK));
        notificationBuilder.addAction(R.drawable.ic_launch,
                this.getString(R.string.launch), hostPendingIntent);
        notificationBuilder.addAction(R.drawable.ic_close,
                this.getString(R.string.exit), cancelPendingIntent);

        // Promotes the service to the foreground. This notification id is reused by both update
        // methods, so they replace this notification instead of adding new ones.
        startForeground(1123581321, notificationBuilder.build());
        this.updateNotificationText();
        this.updateNotificationToggle();

        PackageManager pkManager = getPackageManager();
        ComponentName mComponentName = new ComponentName(this, BigContentReceiver.class);
        getApplicationContext().getPackageManager().getComponentEnabledSetting(mComponentName);
        // Enables the toggle receiver component without killing the app.
        pkManager.setComponentEnabledSetting(mComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY lets the system recreate the service after killing it; it may then deliver
        // a null intent, which this method never reads.
        EqService.started = true;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears started and releases every effect, so no effect instance stays attached to
        // session 0 after destruction.
        super.onDestroy();
        EqService.started = false;

        this.releaseAllEffects();
    }

    // Notification panel text changer method
    public void updateNotificationText() {
        // Sets the same text on the custom view and as content text, then re-posts the
        // notification under the foreground id. This requires onCreate to have built the views and
        // builder.
        synchronized (lock) {
            String ntfContentText = this.getString(R.string.ntf_connection_status)
                    + this.getString(R.string.ntf_global);
            notificationViews.setTextViewText(R.id.ntf_txt_state, ntfContentText);
            notificationBuilder.setContentText(ntfContentText);
            notificationManager.notify(1123581321, notificationBuilder.build());
        }
    }

    // Notification panel toggle (on/off) changer method
    public void updateNotificationToggle() {
        // Both branches set the button text and background from switchOn, then re-post the
        // notification. Formatting with "%s" passes the string through unchanged.
        synchronized (lock) {
            String enabled_text;
            String disabled_text;
            String switchText;

            if(switchOn) {
                enabled_text = this.getString(R.string.ntf_on);
                switchText = String.format(Locale.US, "%s", enabled_text);

                notificationViews.setTextViewText(R.id.ntf_image_button_onOff, switchText);
                notificationViews.setInt(R.id.ntf_image_button_onOff, "setBackgroundResource", R.drawable.ntf_button_on);
            } else {
                disabled_text = this.getString(R.string.ntf_off);
                switchText = String.format(Locale.US, "%s", disabled_text);

                notificationViews.setTextViewText(R.id.ntf_image_button_onOff, switchText);
                notificationViews.setInt(R.id.ntf_image_button_onOff, "setBackgroundResource", R.drawable.ntf_button_off);
            }
            notificationManager.notify(1123581321, notificationBuilder.build());
        }
    }

    // The exit path holds switchBusy, so an on/off broadcast waits until the exit is done
    public void setShuttingDown(boolean shuttingDown) {
        // Only writes the volatile flag; this method itself does not wait.
        switchBusy = shuttingDown;
    }

    /**
     * Hands in-process clients the running service instance, so they can call its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public EqService getService() {
            return EqService.this;
        }
    }
}
