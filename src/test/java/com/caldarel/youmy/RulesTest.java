/*
 * The rules jobs J3 to J12 rest on: a repeating task's chain of next ones, the task filters, the
 * daily challenge and its streaks, badge progress and unlocking, typed amounts and date labels,
 * and the choice between exact and inexact reminder alarms.
 */
package com.caldarel.youmy;

import static com.caldarel.youmy.Screens.*;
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

public class RulesTest extends AppTest {

    private long task(String title, long dueAt, String repeat, long doneAt, long createdAt) {
        return Screens.task(app, title, dueAt, 0, repeat, createdAt, doneAt);
    }

    /** Finishes a task due then with this rule; the task that spawns, or null. */
    private Models.Task next(String rule, long due) {
        long id = task("متكررة", due, rule, 0, 1);
        DB.get(app).setTaskDone(id, true);
        return DB.get(app).task(id + 1);
    }

    /** Finishing a repeating task spawns the next on the next calendar day, week or month, rule kept, no reminder. */
    @Test public void repeatChainStepsByCalendar() {
        inCairo(() -> {   // months from 0; Cairo leaves summer time at the end of 29 October 2026
            Models.Task feb = next("monthly", on(2026, 0, 31, 0));
            assertEquals(on(2026, 1, 28, 0) + "|monthly|0|false", feb.dueAt + "|" + feb.repeatRule + "|" + feb.remindAt + "|" + feb.done);
            DB.get(app).setTaskDone(feb.id, true);
            assertEquals(on(2026, 2, 28, 0), DB.get(app).task(feb.id + 1).dueAt);
            DB.get(app).setTaskDone(feb.id, true);   // already done: no second next one
            assertNull(DB.get(app).task(feb.id + 2));
            assertEquals(on(2026, 9, 30, 0), next("daily", on(2026, 9, 29, 0)).dueAt);
            assertEquals(on(2026, 10, 2, 0), next("weekly", on(2026, 9, 26, 0)).dueAt);
            assertNull(next("", on(2026, 4, 1, 0)));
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
            long now = on(2026, Calendar.APRIL, 24, 12);
            long today = Ar.startOfDay(now), tomorrow = Ar.startOfDay(Ar.addDays(now, 1));
            task("بلا ميعاد", 0, "", 0, 1);
            task("بكرة", tomorrow, "", 0, 2);
            task("النهارده", today, "", 0, 3);
            task("متأخرة قديمة", Ar.addDays(today, -9), "", 0, 4);
            task("متأخرة", Ar.addDays(today, -1), "", 0, 5);
            task("خلصت الأول", today, "", now - 7_200_000L, 6);
            task("خلصت بعدها", 0, "", now - 3_600_000L, 7);
            DB db = DB.get(app);
            assertEquals(List.of("متأخرة قديمة", "متأخرة", "النهارده", "بكرة", "بلا ميعاد"), titles(db.tasks("all", now)));
            assertEquals(List.of("النهارده", "بلا ميعاد"), titles(db.tasks("today", now)));
            assertEquals(List.of("متأخرة قديمة", "متأخرة"), titles(db.tasks("overdue", now)));
            assertEquals(List.of("خلصت بعدها", "خلصت الأول"), titles(db.tasks("done", now)));
            assertEquals(List.of("متأخرة قديمة", "متأخرة", "النهارده", "بلا ميعاد"), titles(db.openTasksForHome(now, 9)));
        });
    }

    /** A day daysAgo with 3 tasks added, `done` of them finished, `expenses` expenses and `notes` notes. */
    private void day(int daysAgo, int done, int expenses, int notes, boolean goals) {
        for (int i = 0; i < Math.max(3, done); i++) {
            Models.Task t = new Models.Task();
            t.title = "مهمة"; t.isGoal = goals; t.createdAt = at(-daysAgo, 9, i);
            t.done = i < done; t.doneAt = t.done ? t.createdAt + 60_000L : 0;
            DB.get(app).addTask(t);
        }
        for (int i = 0; i < expenses; i++) expense(app, 0, 1000, at(-daysAgo, 12, i));
        for (int i = 0; i < notes; i++) note(app, "", "ملاحظة", at(-daysAgo, 20, i));
    }

    /** 3 of the 4 daily actions complete a day; the streak runs back from today, or from yesterday while today is short. */
    @Test public void challengeAndStreaks() {
        assertTrue(Challenge.countDone(3, 3, 1, 1) == 4 && Challenge.countDone(2, 2, 0, 0) == 0);
        assertTrue(!Challenge.complete(3, 2, 1, 0) && Challenge.complete(0, 3, 1, 1));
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

    private String won() {
        StringBuilder out = new StringBuilder();
        for (Badges.Def b : DB.get(app).checkBadges(System.currentTimeMillis())) out.append(b.id).append(' ');
        return out.toString();
    }

    /** Each badge's progress comes from its own count; a badge is won once, when its target is reached. */
    @Test public void badgesProgressAndUnlock() {
        DB db = DB.get(app);
        day(40, 3, 2, 0, true);                                   // 3 goals done, one expense day, one full day
        for (int d = 41; d < 69; d++) day(d, 0, 1, 0, false);    // 28 more expense days
        Badges.Stats s = db.badgeStats(System.currentTimeMillis());
        StringBuilder progress = new StringBuilder();
        for (Badges.Def b : Badges.ALL) progress.append(b.id).append('=').append(Badges.progress(b, s)).append(' ');
        assertEquals("first10=3 organize7=1 expenseMonth=29 goals=3 ", progress.toString());
        assertEquals("", won());
        day(69, 0, 1, 0, false);
        day(70, 2, 0, 0, true);
        assertEquals("expenseMonth goals ", won());
        day(71, 5, 0, 0, false);
        for (int d = 1; d <= 7; d++) day(d, 0, 1, 1, false);
        assertEquals("first10 organize7 ", won());
        assertEquals("", won());
        assertTrue(db.isBadgeUnlocked("organize7") && db.countUnlockedBadges() == 4);
    }

    /** Ar: typed amounts in Latin or Arabic digits with any decimal mark, else refused; day labels by calendar day. */
    @Test public void amountsAndDateLabels() {
        String[] typed = {"125.50", "٣٠٠", "74,5", "١٢٫٥", ".5", "12.345", " 1 500 ", "", ".", "ميه", "-5", "1.2.3", "1234567890", null};
        long[] cents = {12550, 30000, 7450, 1250, 50, 1234, 150000, -1, -1, -1, -1, -1, -1, -1};
        for (int i = 0; i < typed.length; i++) assertEquals(typed[i], cents[i], Ar.parseAmountCents(typed[i]));
        long now = at(0, 13, 0);
        assertEquals("النهارده", Ar.dueLabel(at(0, 0, 0), now));
        assertEquals("بكرة • 3:05 م", Ar.dueLabel(at(1, 15, 5), now));
        assertEquals("امبارح • 12:30 ص", Ar.dueLabel(at(-1, 0, 30), now));
        assertEquals(Ar.dateWithDay(at(2, 0, 0)), Ar.dueLabel(at(2, 0, 0), now));
        inCairo(() -> assertEquals("بكرة", Ar.relative(on(2026, Calendar.OCTOBER, 30, 0), on(2026, Calendar.OCTOBER, 29, 23))));
    }

    /** With the exact-alarm permission a reminder is exact, without it inexact; saving again replaces; a past one is not set. */
    @Test public void remindersExactOrInexact() {
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Models.Task t = new Models.Task();
        t.id = 7; t.title = "كلم ماما"; t.remindAt = at(1, 8, 0);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(Reminders.schedule(app, t));
        ShadowAlarmManager.ScheduledAlarm a = am.getNextScheduledAlarm();
        assertTrue(a.getWindowLengthMs() == ShadowAlarmManager.WINDOW_EXACT && a.allowWhileIdle && a.type == AlarmManager.RTC_WAKEUP);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        t.remindAt = at(2, 8, 0);
        assertFalse(Reminders.schedule(app, t));
        assertEquals(1, am.getScheduledAlarms().size());
        a = am.getNextScheduledAlarm();
        assertTrue(a.triggerAtTime == t.remindAt && a.getWindowLengthMs() != ShadowAlarmManager.WINDOW_EXACT && a.allowWhileIdle);
        t.id = 8; t.remindAt = System.currentTimeMillis() - 60_000L;
        assertFalse(Reminders.schedule(app, t));
        Reminders.cancel(app, 7);
        assertEquals(0, am.getScheduledAlarms().size());
    }
}
