/*
 * Adapts the app database to LocalEngine.LocalData so the local engine can read summaries and add
 * tasks, expenses and notes. The read methods take the current clock time themselves. Each add
 * method fills its timestamps with that same time, builds a new model object and hands it to DB,
 * returning DB's long result unchanged.
 */
package com.caldarel.youmy.assistant;

import android.content.Context;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Ar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** يربط المحرك المحلي بقاعدة البيانات الحالية. */
public final class DbLocalData implements LocalEngine.LocalData {
    private final DB db;
    private final Context context;

    public DbLocalData(DB db, Context context) {
        this.db = db;
        this.context = context;
    }

    @Override
    public List<String> openTasksToday(int max) {
        // The max limit goes straight to the DB query, and only the task titles are passed back.
        List<Models.Task> tasks = db.openTasksForHome(System.currentTimeMillis(), max);
        List<String> out = new ArrayList<>();
        for (Models.Task t : tasks) out.add(t.title);
        return out;
    }

    @Override
    public int openTasksTodayCount() {
        // Counts the same rows openTasksToday lists (open, due by the end of today or undated), so
        // the engine's "and N more" line adds up.
        return db.openTasksForHome(System.currentTimeMillis(), Integer.MAX_VALUE).size();
    }

    @Override
    public long spentBetween(long startMs, long endMs) {
        return db.totalBetween(startMs, endMs);
    }

    @Override
    public int countExpensesBetween(long startMs, long endMs) {
        return db.countExpensesBetween(startMs, endMs);
    }

    @Override
    public String monthName() {
        // Uses the default time zone's current year and zero-based Calendar.MONTH, passed as-is to
        // Ar.monthLabel.
        Calendar c = Calendar.getInstance();
        return Ar.monthLabel(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
    }

    @Override
    public int currentStreak() {
        return db.currentChallengeStreak(System.currentTimeMillis());
    }

    @Override
    public int tasksDoneThisWeek() {
        long now = System.currentTimeMillis();
        long day = Ar.startOfDay(now);
        // آخر ٧ أيام تقريبًا
        long weekStart = day - 6 * 86400000L;
        return db.countTasksDoneBetween(weekStart, now);
    }

    @Override
    public long addTask(String title, boolean tomorrow) {
        long now = System.currentTimeMillis();
        Models.Task t = new Models.Task();
        t.title = title;
        t.createdAt = now;
        // The due time is the start of today, or that start plus 24 hours when tomorrow is set.
        t.dueAt = tomorrow ? Ar.startOfDay(now) + 86400000L : Ar.startOfDay(now);
        return db.addTask(t);
    }

    @Override
    public long addExpense(long cents, String category, String note) {
        long now = System.currentTimeMillis();
        Models.Expense e = new Models.Expense();
        e.amountCents = cents;
        e.category = category;
        // A null note becomes an empty string while category is stored unchanged, and spentAt and
        // createdAt share one timestamp.
        e.note = note == null ? "" : note;
        e.spentAt = now;
        e.createdAt = now;
        return db.addExpense(e);
    }

    @Override
    public long addNote(String title, String body) {
        long now = System.currentTimeMillis();
        Models.Note n = new Models.Note();
        // A null title becomes an empty string, and body is stored as given.
        n.title = title == null ? "" : title;
        n.body = body;
        n.createdAt = now;
        n.updatedAt = now;
        return db.addNote(n);
    }
}
