/*
 * Keeps the main screen's state across configuration changes: it opens the private preferences
 * file, resolves drawable and color resource ids by name into lists, and exposes LiveData for the
 * volume, graph mode, display mode and the bound service's binder. The constructor restores the
 * theme number and the graph and display modes from preferences. The mode setters write each new
 * value back to preferences and then publish it. The anonymous ServiceConnection feeds
 * serviceState and serviceBound, and onCleared saves the theme number.
 */
package app.equalizer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import io.github.zennozo.btbooster.service.EqService;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel of MainActivity
 */
public class EqViewModel extends AndroidViewModel {

    ////////////////////////////
    // Members
    ////////////////////////////

    public SharedPreferences prefs;
    // Live Objects
    public final MutableLiveData<Integer> maxVolumeLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> volumeLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> graphModeLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> displayModeLive = new MutableLiveData<>();
    /**
     * Holds the service binder while connected and null after a disconnect; observers can use it
     * to reach EqService.
     */
    public MutableLiveData<EqService.LocalBinder> serviceState;
    public MutableLiveData<Boolean> serviceBound;
    // ServiceConnection
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only if the bound service returns an EqService.LocalBinder; any other
            // binder type throws ClassCastException here.
            EqService.LocalBinder binder = (EqService.LocalBinder) service;
            // setValue must run on the main thread, which is where ServiceConnection callbacks are
            // delivered.
            serviceState.setValue(binder);
            serviceBound.setValue(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clears the binder so observers stop using a service that is gone.
            serviceState.setValue(null);
            serviceBound.setValue(false);
        }
    };
    // Theme configurations
    // Default theme Number set
    public int defaultThemeNumber = 2;  // Default value set
    /**
     * Loaded in the constructor with defaultThemeNumber (2) as fallback, and written back to
     * preferences in onCleared.
     */
    public int themeNumber;
    /**
     * Each list is filled in the constructor in the same order as its name array, so index i of
     * fgColorIds, bgColorIds and panelIds refers to the same theme slot.
     */
    public List<Integer> knobIds, fgColorIds, bgColorIds, panelIds;  //Resources
    // Knob Type Drawable Name Patterns
    public String[] knobNames = {
            "knob_num_",
            "knob_num_",
            "knob_num_",
            "knob_num_"
    };
    // Color names
    public String[] fgColorNames = {
            "lcd_color_grey_fg",          // 1
            "lcd_color_green_fg",         // 2
            "lcd_color_blue_fg",          // 3
            "lcd_color_amber_fg",         // 4
            "lcd_color_dark_grey_fg",     // 5
            "lcd_color_light_green_fg",   // 6
            "lcd_color_dark_blue_fg",     // 7
            "lcd_color_teal_fg",          // 8
            "lcd_color_yellow_fg",        // 9
            "lcd_color_midori_fg",        // 10
            "lcd_color_brown_fg",         // 11
            "lcd_color_white_fg",         // 12
            "lcd_color_red_fg",           // 13
            "lcd_color_pink_fg"           // 14
    };
    /**
     * Parallel to fgColorNames: the same index gives the matching background color. The trailing
     * numbers count from 1, while list indices count from 0.
     */
    public String[] bgColorNames = {
            "lcd_color_grey_bg",          // 1
            "lcd_color_green_bg",         // 2
            "lcd_color_blue_bg",          // 3
            "lcd_color_amber_bg",         // 4
            "lcd_color_dark_grey_bg",     // 5
            "lcd_color_light_green_bg",   // 6
            "lcd_color_dark_blue_bg",     // 7
            "lcd_color_teal_bg",          // 8
            "lcd_color_yellow_bg",        // 9
            "lcd_color_midori_bg",        // 10
            "lcd_color_brown_bg",         // 11
            "lcd_color_white_bg",         // 12
            "lcd_color_red_bg",           // 13
            "lcd_color_pink_bg"           // 14
    };

    ////////////////////////////
    // Methods
    ////////////////////////////

    /**
     * Constructor
     *
     * @param application - the parent application
     */
    public EqViewModel(Application application) {
        super(application);
        // Both the "themeNumber" key and the mode keys below live in this private preferences
        // file.
        prefs = application.getApplicationContext().getSharedPreferences("pref_btbooster_setting", Context.MODE_PRIVATE);
        Context context = getApplication().getApplicationContext();
        serviceState = new MutableLiveData<>();

        // Theme Resources Setup
        panelIds = new ArrayList<>();
        int id;
        // The loop is bounded by the color count (14), so it looks up lcd_pnl0 through lcd_pnl13,
        // one panel per color. getIdentifier returns 0 for a name with no resource, and that 0 is
        // still added so the indices stay aligned.
        for (int i = 0; i < fgColorNames.length; i++) {
            String idStr = "lcd_pnl" + i;
            id = context.getResources().getIdentifier(idStr, "drawable", context.getPackageName());
            panelIds.add(id);
        }
        // Read after the panel lookup; a missing key yields defaultThemeNumber.
        themeNumber = prefs.getInt("themeNumber", defaultThemeNumber);
        fgColorIds = new ArrayList<>();
        for (String fgColorName : fgColorNames) {
            id = context.getResources().getIdentifier(fgColorName, "color", context.getPackageName());
            fgColorIds.add(id);
        }
        bgColorIds = new ArrayList<>();
        for (String bgColorName : bgColorNames) {
            id = context.getResources().getIdentifier(bgColorName, "color", context.getPackageName());
            bgColorIds.add(id);
        }
        knobIds = new ArrayList<>();
        for (int i = 0; i < knobNames.length; i++) {
            // The index is appended to the shared prefix, so i = 2 looks up "knob_num_2" and the
            // four entries resolve knob_num_0 through knob_num_3.
            String idStr = knobNames[i] + i;
            id = context.getResources().getIdentifier(idStr, "drawable", context.getPackageName());
            knobIds.add(id);
        }
        // Goes through the setters, so the stored value (or 0 when absent) is written back and
        // also published to graphModeLive and displayModeLive.
        setGraphMode(prefs.getInt("graphMode", 0));
        setDisplayMode(prefs.getInt("dispMode", 0));
    }

    @Override
    public void onCleared() {
        // apply() queues an asynchronous write of the current themeNumber.
        prefs.edit().putInt("themeNumber", themeNumber).apply();
        prefs.edit().commit();
    }

    /**
     * Stores the mode under "dispMode" and then sets displayModeLive. setValue means this must be
     * called on the main thread.
     */
    public void setDisplayMode(int n) {
        prefs.edit().putInt("dispMode", n).apply();
        displayModeLive.setValue(n);
    }

    /**
     * Same pattern as setDisplayMode, using the "graphMode" key and graphModeLive.
     */
    public void setGraphMode(int n) {
        prefs.edit().putInt("graphMode", n).apply();
        graphModeLive.setValue(n);
    }
}
