/*
 * Keeps the last error report in the app's preferences file. install puts a default
 * uncaught-exception handler in front of the existing one: it stores the stack trace and then
 * hands the error on, so the system still ends the process as usual. A saved report is flagged
 * "unseen" until CrashActivity opens it. save writes with commit(), because after an uncaught
 * error the process dies right away and an apply() might never reach the disk.
 */
package com.caldarel.youmy.util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The last-error log: one stored text plus an "unseen" flag. */
public final class Crash {
    private Crash() {}

    private static final String KEY_TEXT = "crash_text";
    private static final String KEY_UNSEEN = "crash_unseen";

    /**
     * The application context the handler writes through. install refreshes it on every call but
     * only wraps the previous handler once, so a second install does not chain the handler twice.
     */
    private static Context app;
    private static boolean installed;

    /** Saves any uncaught error, then passes it to the handler that was there before. */
    public static void install(Context c) {
        app = c.getApplicationContext();
        if (installed) return;
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override public void uncaughtException(Thread t, Throwable e) {
                // A failure while saving must not hide the original error, so it is swallowed and
                // the error still reaches the previous handler.
                try {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    save(app, "التطبيق قفل بسبب خطأ غير متوقع (" + t.getName() + ")\n\n" + sw.toString());
                } catch (Throwable ignored) { }
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }

    /** Stores the report, replacing the older one, and marks it unseen. Written synchronously. */
    public static void save(Context c, String text) {
        c.getApplicationContext().getSharedPreferences("youmy", Context.MODE_PRIVATE).edit()
                .putString(KEY_TEXT, text)
                .putBoolean(KEY_UNSEEN, true)
                .commit();
    }

    /** The stored report, or "" when there is none. */
    public static String read(Context c) {
        return Prefs.get(c, KEY_TEXT, "");
    }

    public static void markSeen(Context c) {
        Prefs.setFlag(c, KEY_UNSEEN, false);
    }

    /** True when a report was saved and CrashActivity has not shown it yet. */
    public static boolean hasUnseen(Context c) {
        return Prefs.flag(c, KEY_UNSEEN, false);
    }

    /** Forgets the report; read returns "" afterwards. */
    public static void clear(Context c) {
        Prefs.set(c, KEY_TEXT, "");
        Prefs.setFlag(c, KEY_UNSEEN, false);
    }
}
