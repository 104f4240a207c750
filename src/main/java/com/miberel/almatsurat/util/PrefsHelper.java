/*
 * Wraps the default shared preferences in one process-wide instance whose static reader and editor
 * serve every getter and setter. getInstance must run before any read or write, since the getters
 * and setters are instance methods.
 */
package com.miberel.almatsurat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {

    //datastore general
    private static PrefsHelper instance;

    //set pref
    private static SharedPreferences prefs;
    /**
     * One editor is created once and reused for every put.
     */
    private static SharedPreferences.Editor editor;

    private PrefsHelper(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();

    }

    public static PrefsHelper getInstance(Context context){
        //create the shared instance on first use
        if(instance == null){
            // Only the first caller's context is used; later contexts are ignored once the
            // instance exists.
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    //get value
    public long getLong(String key, long longDefaultValue){
        return prefs.getLong(key, longDefaultValue);
    }

    public String getString(String key, String stringDefaultValue){
        return prefs.getString(key, stringDefaultValue);
    }

    public boolean getBoolean(String key, boolean booleanDefaultValue){
        return prefs.getBoolean(key, booleanDefaultValue);
    }

    //set value
    public void putLong(String key, long longValue){
        editor.putLong(key, longValue);
        // apply publishes the value to the in-memory prefs at once, and commit then writes to
        // storage before returning.
        editor.apply();
        editor.commit();
    }

    public void putString(String key, String stringValue){
        editor.putString(key, stringValue);
        editor.apply();
        editor.commit();
    }

    public void putBoolean(String key, boolean booleanValue){
        editor.putBoolean(key, booleanValue);
        editor.apply();
        editor.commit();
    }

}
