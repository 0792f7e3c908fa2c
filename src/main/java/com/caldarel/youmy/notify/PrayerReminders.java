/*
 * Schedules opt-in alarms for the five daily prayers. Each prayer's on/off flag lives in Prefs,
 * and toggling one calls schedule. schedule computes times with PrayerTimes for the saved place and
 * method, then sets one exact wake-up alarm per enabled prayer for each of the next seven days.
 * Every alarm targets ReminderReceiver with type "adhan", so it posts through Notifier on the
 * adhan channel. KEYS and NAMES are parallel arrays indexed 0 to 4.
 */
package com.caldarel.youmy.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.caldarel.youmy.logic.Cities;
import com.caldarel.youmy.logic.PrayerTimes;
import com.caldarel.youmy.util.Prefs;

import java.util.Calendar;

/**
 * Opt-in prayer-time reminders. Uses the existing ReminderReceiver, so when it
 * fires it shows a notification titled "حان وقت صلاة …" on the adhan channel.
 */
public final class PrayerReminders {

    public static final String[] KEYS = {"fajr", "dhuhr", "asr", "maghrib", "isha"};
    public static final String[] NAMES = {"الفجر", "الظهر", "العصر", "المغرب", "العشاء"};

    private PrayerReminders() {}

    public static boolean enabled(Context c, int idx) {
        // idx must be 0..4. The pref key is "prayer_on_" plus the prayer key, e.g.
        // "prayer_on_asr".
        return Prefs.flag(c, "prayer_on_" + KEYS[idx], false); // OFF by default
    }

    public static void setEnabled(Context c, int idx, boolean on) {
        Prefs.setFlag(c, "prayer_on_" + KEYS[idx], on);
        // Rescheduling at once makes the toggle take effect without waiting for another trigger.
        schedule(c);
    }

    public static boolean anyEnabled(Context c) {
        for (int i = 0; i < KEYS.length; i++) if (enabled(c, i)) return true;
        return false;
    }

    private static PendingIntent intentFor(Context c, int reqCode, String title) {
        Intent i = new Intent(c, ReminderReceiver.class);
        // Task id 0 and type "adhan" make the receiver post on the adhan channel under
        // notification id 0.
        i.putExtra("task_id", 0L);
        i.putExtra("title", title);
        i.putExtra("type", "adhan");
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // AlarmManager matches pending intents by request code and target, not by extras, so the
        // empty-title intent built for cancelling finds the scheduled alarm.
        return PendingIntent.getBroadcast(c, reqCode, i, flags);
    }

    /** Set the enabled prayer alarms for the next 7 days and cancel the others' (all when none is on). */
    public static void schedule(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;

        if (!anyEnabled(c)) { // nothing on → cancel all and stop
            // Request codes are 900000 + day*10 + prayer index, which spans 900000..900064 for 7
            // days × 5 prayers.
            for (int d = 0; d < 7; d++)
                for (int i = 0; i < KEYS.length; i++)
                    try { am.cancel(intentFor(c, 900000 + d * 10 + i, "")); } catch (Exception ignored) {}
            return;
        }

        // When nothing was saved, the stored fallback city and the "egypt" method are used.
        Cities.City city = Cities.byName(Prefs.get(c, "prayer_city", "القاهرة"));
        boolean gps = Prefs.flag(c, "prayer_use_location", false);
        double lat = gps ? Float.parseFloat(Prefs.get(c, "prayer_lat", String.valueOf((float) city.lat))) : city.lat;
        double lon = gps ? Float.parseFloat(Prefs.get(c, "prayer_lon", String.valueOf((float) city.lon))) : city.lon;
        PrayerTimes.Method method = PrayerTimes.method(Prefs.get(c, "prayer_method", "egypt"));
        long now = System.currentTimeMillis();

        for (int day = 0; day < 7; day++) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(now);
            cal.add(Calendar.DATE, day);
            // This is the UTC offset in hours for that day, daylight saving included; 7200000 ms
            // gives 2.0.
            double offset = cal.getTimeZone().getOffset(cal.getTimeInMillis()) / 3600000.0;
            // Calendar months are zero-based, hence the +1.
            PrayerTimes.Times t = PrayerTimes.compute(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH), lat, lon, offset, method);
            double[] hours = {t.fajr, t.dhuhr, t.asr, t.maghrib, t.isha};
            for (int i = 0; i < KEYS.length; i++) {
                // A disabled prayer's slot is cancelled. NaN marks a prayer time that could not be
                // computed for that day.
                if (!enabled(c, i)) {
                    try { am.cancel(intentFor(c, 900000 + day * 10 + i, "")); } catch (Exception ignored) {}
                    continue;
                }
                if (Double.isNaN(hours[i])) continue;
                Calendar fire = Calendar.getInstance();
                fire.setTimeInMillis(now);
                fire.add(Calendar.DATE, day);
                fire.set(Calendar.HOUR_OF_DAY, (int) hours[i]);
                // Fractional hours become minutes: 5.75 gives 05:45. A value of 5.999 rounds to
                // minute 60, which the lenient Calendar rolls over into 06:00.
                fire.set(Calendar.MINUTE, (int) Math.round((hours[i] - (int) hours[i]) * 60));
                fire.set(Calendar.SECOND, 0);
                long when = fire.getTimeInMillis();
                if (when <= now + 60000) continue; // already passed or less than a minute away
                // Example: day 3, asr (index 2) uses request code 900032, so rescheduling replaces
                // only that slot's earlier alarm.
                PendingIntent pi = intentFor(c, 900000 + day * 10 + i, "حان وقت صلاة " + NAMES[i]);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pi);
                    else am.setExact(AlarmManager.RTC_WAKEUP, when, pi);
                } catch (SecurityException e) {
                    // If exact alarms are refused, this falls back to an inexact alarm that may
                    // fire late. A failure here is swallowed.
                    try { am.set(AlarmManager.RTC_WAKEUP, when, pi); } catch (Exception ignored) {}
                }
            }
        }
    }
}
