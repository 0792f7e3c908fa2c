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

    /** A day daysAgo with 3 tasks added, `done` of them finished, `expenses` expenses and `notes` notes. */
    private void day(int daysAgo, int done, int expenses, int notes, boolean goals) {
        for (int i = 0; i < Math.max(3, done); i++) {
            Models.Task t = new Models.Task();
            t.title = "مهمة"; t.isGoal = goals; t.createdAt = Screens.at(-daysAgo, 9, i);
            t.done = i < done; t.doneAt = t.done ? t.createdAt + 60_000L : 0;
            DB.get(app).addTask(t);
        }
        for (int i = 0; i < expenses; i++) {
            Models.Expense e = new Models.Expense();
            e.amountCents = 1000; e.category = DB.CATEGORIES[0]; e.spentAt = e.createdAt = Screens.at(-daysAgo, 12, i);
            DB.get(app).addExpense(e);
        }
        for (int i = 0; i < notes; i++) {
            Models.Note n = new Models.Note();
            n.body = "ملاحظة"; n.createdAt = n.updatedAt = Screens.at(-daysAgo, 20, i);
            DB.get(app).addNote(n);
        }
    }

    /** 3 of the 4 daily actions complete a day; the streak runs back from today, or from yesterday while today is short. */
    @Test public void challengeAndStreaks() {
        assertEquals(4, Challenge.countDone(3, 3, 1, 1));
        assertEquals(0, Challenge.countDone(2, 2, 0, 0));
        assertFalse(Challenge.complete(3, 2, 1, 0));
        assertTrue(Challenge.complete(0, 3, 1, 1));
        DB db = DB.get(app);
        long now = System.currentTimeMillis();
        for (int d = 12; d >= 8; d--) day(d, 3, 0, 1, false);   // 5 days in a row
        day(7, 3, 0, 0, false);                                   // 2 of 4: breaks the run
        for (int d = 3; d >= 1; d--) day(d, 0, 1, 1, false);     // added + expense + note
        day(0, 1, 1, 0, false);                                   // today: 2 of 4 so far
        assertEquals(3, db.currentChallengeStreak(now));
        assertEquals(5, db.bestChallengeStreak(now));
        assertEquals(3, db.weekStats(now).challengeDays);
        day(0, 0, 0, 1, false);                                   // today's note makes 3 of 4
        assertEquals(4, db.currentChallengeStreak(System.currentTimeMillis()));
        db.wipeEverything();
        day(2, 3, 1, 1, false);                                   // a gap yesterday ends it
        assertEquals(0, db.currentChallengeStreak(System.currentTimeMillis()));
    }

    private List<String> won() {
        List<String> out = new ArrayList<>();
        for (Badges.Def b : DB.get(app).checkBadges(System.currentTimeMillis())) out.add(b.id);
        return out;
    }

    /** Each badge's progress comes from its own count; a badge is won once, when its target is reached. */
    @Test public void badgesProgressAndUnlock() {
        DB db = DB.get(app);
        day(40, 3, 2, 0, true);                                   // 3 goals done, one expense day, one full day
        for (int d = 41; d < 69; d++) day(d, 0, 1, 0, false);    // 28 more expense days
        Badges.Stats s = db.badgeStats(System.currentTimeMillis());
        assertEquals(3, Badges.progress(Badges.byId("first10"), s));
        assertEquals(3, Badges.progress(Badges.byId("goals"), s));
        assertEquals(29, Badges.progress(Badges.byId("expenseMonth"), s));
        assertEquals(1, Badges.progress(Badges.byId("organize7"), s));
        assertEquals(List.of(), won());
        day(69, 0, 1, 0, false);
        day(70, 2, 0, 0, true);
        assertEquals(List.of("expenseMonth", "goals"), won());
        day(71, 5, 0, 0, false);
        for (int d = 1; d <= 7; d++) day(d, 0, 1, 1, false);
        assertEquals(List.of("first10", "organize7"), won());
        assertEquals(List.of(), won());
        assertTrue(db.isBadgeUnlocked("organize7") && db.countUnlockedBadges() == 4);
    }

    /** Typed amounts in Latin or Arabic digits with either decimal mark; anything else is refused. */
    @Test public void amountParsing() {
        assertEquals(12550, Ar.parseAmountCents("125.50"));
        assertEquals(30000, Ar.parseAmountCents("٣٠٠"));
        assertEquals(7450, Ar.parseAmountCents("74,5"));
        assertEquals(1250, Ar.parseAmountCents("١٢٫٥"));
        assertEquals(50, Ar.parseAmountCents(".5"));
        assertEquals(1234, Ar.parseAmountCents("12.345"));
        assertEquals(150000, Ar.parseAmountCents(" 1 500 "));
        for (String bad : new String[]{"", ".", "ميه", "-5", "1.2.3", "1234567890", null})
            assertEquals(bad, -1, Ar.parseAmountCents(bad));
    }

    /** Due labels name today, tomorrow and yesterday by calendar day, with a time only when one was set. */
    @Test public void dateLabels() {
        long now = Screens.at(0, 13, 0);
        assertEquals("النهارده", Ar.dueLabel(Screens.at(0, 0, 0), now));
        assertEquals("بكرة • 3:05 م", Ar.dueLabel(Screens.at(1, 15, 5), now));
        assertEquals("امبارح • 12:30 ص", Ar.dueLabel(Screens.at(-1, 0, 30), now));
        assertEquals(Ar.dateWithDay(Screens.at(2, 0, 0)), Ar.dueLabel(Screens.at(2, 0, 0), now));
        assertEquals("9:40 ص", Ar.time(Screens.at(0, 9, 40)));
        inCairo(() -> {
            long lateOct29 = cairo(2026, Calendar.OCTOBER, 29, 23);
            assertEquals("بكرة", Ar.relative(cairo(2026, Calendar.OCTOBER, 30, 0), lateOct29));
        });
    }

    /** With the exact-alarm permission a reminder is exact, without it inexact; a past one is not set; saving again replaces. */
    @Test public void remindersExactOrInexact() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Models.Task t = new Models.Task();
        t.id = 7; t.title = "كلم ماما"; t.remindAt = Screens.at(1, 8, 0);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(Reminders.schedule(app, t));
        ShadowAlarmManager.ScheduledAlarm a = shadowOf(am).getNextScheduledAlarm();
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, a.getWindowLengthMs());
        assertTrue(a.allowWhileIdle);
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        t.remindAt = Screens.at(2, 8, 0);
        assertFalse(Reminders.schedule(app, t));
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        a = shadowOf(am).getNextScheduledAlarm();
        assertEquals(t.remindAt, a.triggerAtTime);
        assertNotEquals(ShadowAlarmManager.WINDOW_EXACT, a.getWindowLengthMs());
        assertTrue(a.allowWhileIdle);
        t.id = 8; t.remindAt = System.currentTimeMillis() - 60_000L;
        assertFalse(Reminders.schedule(app, t));
        Reminders.cancel(app, 7);
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
    }
}
