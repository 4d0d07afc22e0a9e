package com.obvolia.binarycalc.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *  Manages application preferences
 */
public class SettingsHelper {
    private SharedPreferences prefs;
    private static final String APPLICATION_PREFERENCES = "app_prefs";
    private static final String MODE_TYPE = "mode_type";
    private static final String VERSION = "version";
    private static final String VIBRATE = "vibrate";
    private Context context;

    /**
     * @param ctx Context
     */
    public SettingsHelper(Context ctx) {
        context = ctx;
        prefs = context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Saves preferences
     * @param data PrefsData object containing the data to be stored
     */
    public void savePrefs(PrefsData data) {
        SharedPreferences.Editor editor = prefs.edit();
        // Putting a null string clears that key, so a later load returns the null default again.
        editor.putString(MODE_TYPE, data.getModeType());
        editor.putString(VERSION, data.getVersion());
        editor.putBoolean(VIBRATE, data.isVibrate());
        // commit writes synchronously on the calling thread. Its success flag is ignored.
        editor.commit();
    }

    /**
     * Loads preferences
     * @return The PrefsData object containing the retrieved preferences values
     */
    public PrefsData loadPrefs() {
        // Missing keys fall back to null strings and vibrate enabled.
        return new PrefsData(prefs.getString(MODE_TYPE, null), prefs.getString(VERSION, null), prefs.getBoolean(VIBRATE, true));
    }
}
