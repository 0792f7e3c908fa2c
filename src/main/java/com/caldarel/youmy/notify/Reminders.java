/*
 * Schedules and cancels per-task alarms that fire ReminderReceiver with the task's id and title.
 * schedule picks exact or inexact delivery from the exact-alarm permission and reports which one
 * it used. canBeExact lets callers check that permission beforehand. rescheduleAll re-arms every
 * task the DB lists as having a reminder.
 */
package com.caldarel.youmy.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;

/** Schedules and cancels reminder alarms. */
public final class Reminders {

    private static PendingIntent intentFor(Context c, long taskId, String title) {
        Intent i = new Intent(c, ReminderReceiver.class);
        i.putExtra("task_id", taskId);
        i.putExtra("title", title);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // The request code is the task id cast to int, so scheduling the same task again replaces
        // its alarm, and cancel can rebuild a matching intent. No type extra is set, so the
        // receiver uses the reminder kind.
        return PendingIntent.getBroadcast(c, (int) taskId, i, flags);
    }

    /**
     * Schedule an alarm for a task. Does nothing and returns false when remindAt
     * is not in the future.
     *
     *  - returns TRUE  → an EXACT alarm was scheduled.
     *  - returns FALSE → Android 12+ wouldn't grant exact-alarm permission, so an
     *    inexact (allow-while-idle) alarm was scheduled instead; it may fire late.
     */
    public static boolean schedule(Context c, Models.Task t) {
        if (t.remindAt <= System.currentTimeMillis()) return false; // nothing exact to promise
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return false;
        PendingIntent pi = intentFor(c, t.id, t.title);
        boolean exact = true;
        // canScheduleExactAlarms exists only from API 31. Earlier versions always permit exact
        // alarms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) exact = false;
        if (exact) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, t.remindAt, pi);
            else am.setExact(AlarmManager.RTC_WAKEUP, t.remindAt, pi);
        } else {
            // Allow-while-idle lets the alarm fire during Doze, but the system may delay it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, t.remindAt, pi);
            else am.set(AlarmManager.RTC_WAKEUP, t.remindAt, pi);
        }
        return exact;
    }

    /** True if exact alarms can be scheduled right now (Android 12+ permission). */
    public static boolean canBeExact(Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        return am != null && am.canScheduleExactAlarms();
    }

    public static void cancel(Context c, long taskId) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // Extras are ignored when matching, so an empty title still finds the task's alarm.
        if (am != null) am.cancel(intentFor(c, taskId, ""));
    }

    public static void rescheduleAll(Context c) {
        DB db = DB.get(c);
        // Reminders already in the past are skipped by the time check in schedule.
        for (Models.Task t : db.tasksWithReminders()) schedule(c, t);
    }
}
