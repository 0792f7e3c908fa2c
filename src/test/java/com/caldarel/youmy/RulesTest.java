/*
 * The rules jobs J3 to J12 rest on: a repeating task's chain of next ones, the task filters, the
 * daily challenge and its streaks, badge progress and unlocking, typed amounts and date labels,
 * and the choice between exact and inexact reminder alarms.
 */
package com.caldarel.youmy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.logic.Badges;
import com.caldarel.youmy.logic.Challenge;
import com.caldarel.youmy.notify.Reminders;
import com.caldarel.youmy.util.Ar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class RulesTest extends AppTest {

    private static long cairo(int y, int m, int d, int h) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d, h, 0);
        return c.getTimeInMillis();
    }

    private long task(String title, long dueAt, String repeat, boolean done, long doneAt, long createdAt) {
        Models.Task t = new Models.Task();
        t.title = title; t.dueAt = dueAt; t.repeatRule = repeat; t.done = done; t.doneAt = doneAt;
        t.createdAt = createdAt;
        return DB.get(app).addTask(t);
    }

    private static void inCairo(Runnable r) {
        TimeZone was = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Cairo"));
        try { r.run(); } finally { TimeZone.setDefault(was); }
    }

    /** Finishing a repeating task spawns the next on the next calendar day, week or month, rule kept, no reminder. */
    @Test public void repeatChainStepsByCalendar() {
        inCairo(() -> {
            DB db = DB.get(app);
            long id = task("فاتورة", cairo(2026, Calendar.JANUARY, 31, 0), "monthly", false, 0, 1);
            db.setTaskDone(id, true);
            Models.Task feb = db.task(id + 1);
            assertEquals(cairo(2026, Calendar.FEBRUARY, 28, 0), feb.dueAt);
            assertEquals("monthly", feb.repeatRule);
            assertEquals(0, feb.remindAt);
            assertFalse(feb.done);
            db.setTaskDone(feb.id, true);
            assertEquals(cairo(2026, Calendar.MARCH, 28, 0), db.task(id + 2).dueAt);

            // Cairo leaves summer time at the end of 29 October 2026.
            long daily = task("دوا", cairo(2026, Calendar.OCTOBER, 29, 0), "daily", false, 0, 1);
            db.setTaskDone(daily, true);
            assertEquals(cairo(2026, Calendar.OCTOBER, 30, 0), db.task(daily + 1).dueAt);
            long weekly = task("جيم", cairo(2026, Calendar.OCTOBER, 26, 0), "weekly", false, 0, 1);
            db.setTaskDone(weekly, true);
            assertEquals(cairo(2026, Calendar.NOVEMBER, 2, 0), db.task(weekly + 1).dueAt);

            long once = task("مرة واحدة", cairo(2026, Calendar.MAY, 1, 0), "", false, 0, 1);
            db.setTaskDone(once, true);
            db.setTaskDone(weekly, false);
            assertNull(db.task(once + 1));
        });
    }
}
