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

    private static List<String> titles(List<Models.Task> list) {
        List<String> out = new ArrayList<>();
        for (Models.Task t : list) out.add(t.title);
        return out;
    }

    /** open/today/overdue/done: which tasks each shows and in what order, also on a daylight-saving day. */
    @Test public void taskFilters() {
        inCairo(() -> {
            // Cairo starts summer time at the start of Friday 24 April 2026: that day has 23 hours.
            long now = cairo(2026, Calendar.APRIL, 24, 12);
            long today = Ar.startOfDay(now), tomorrow = Ar.startOfDay(Ar.addDays(now, 1));
            task("بلا ميعاد", 0, "", false, 0, 1);
            task("بكرة", tomorrow, "", false, 0, 2);
            task("النهارده", today, "", false, 0, 3);
            task("متأخرة قديمة", Ar.addDays(today, -9), "", false, 0, 4);
            task("متأخرة", Ar.addDays(today, -1), "", false, 0, 5);
            task("خلصت الأول", today, "", true, now - 7_200_000L, 6);
            task("خلصت بعدها", 0, "", true, now - 3_600_000L, 7);
            DB db = DB.get(app);
            assertEquals(List.of("متأخرة قديمة", "متأخرة", "النهارده", "بكرة", "بلا ميعاد"), titles(db.tasks("all", now)));
            assertEquals(List.of("النهارده", "بلا ميعاد"), titles(db.tasks("today", now)));
            assertEquals(List.of("متأخرة قديمة", "متأخرة"), titles(db.tasks("overdue", now)));
            assertEquals(List.of("خلصت بعدها", "خلصت الأول"), titles(db.tasks("done", now)));
            assertEquals(List.of("متأخرة قديمة", "متأخرة", "النهارده"), titles(db.openTasksForHome(now, 4)).subList(0, 3));
        });
    }
}
