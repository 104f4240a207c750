/*
 * Static helpers for menus and stored preferences.
 */
package com.miberel.almatsurat.util;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public class AppUtils {

    //menu checked false
    public static void resetMenuChecks(Menu menu) {
        final int size = menu.size();
        for (int i = 0; i < size; i++) {
            final MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                // Items that hold a submenu recurse and are not unchecked themselves.
                resetMenuChecks(item.getSubMenu());
            } else {
                item.setChecked(false);
            }
        }
    }

    public static void setDefaultAlarms(PrefsHelper prefs){
        // The default "0" marks a missing key, so a time already chosen is never overwritten.
        if(prefs.getString("alarmPagi", "0").equals("0"))
            prefs.putString("alarmPagi", "05:30");
        if(prefs.getString("alarmPetang", "0").equals("0"))
            prefs.putString("alarmPetang", "17:30");
    }

    public static boolean isDonated(Context context){
        PrefsHelper prefs = PrefsHelper.getInstance(context);
        // An unset flag counts as donated.
        return prefs.getBoolean("alreadyDonated", true);
    }
}
