/*
 * Reads and writes string and boolean settings in one private preferences file named youmy. Every
 * call fetches that file through the application context, so any Context works and all callers
 * share one store. Writes use apply, which saves to disk in the background.
 */
package com.caldarel.youmy.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Tiny wrapper over the app's SharedPreferences. */
public final class Prefs {

    private static SharedPreferences sp(Context c) {
        return c.getApplicationContext().getSharedPreferences("youmy", Context.MODE_PRIVATE);
    }

    public static String get(Context c, String key, String def) {
        return sp(c).getString(key, def);
    }

    public static void set(Context c, String key, String val) {
        sp(c).edit().putString(key, val).apply();
    }

    public static boolean flag(Context c, String key, boolean def) {
        return sp(c).getBoolean(key, def);
    }

    public static void setFlag(Context c, String key, boolean v) {
        sp(c).edit().putBoolean(key, v).apply();
    }
}
