/*
 * Helpers the job tests share: the main screen past onboarding, the sheet on top, fields by hint,
 * the pickers' OK buttons, rows by a text on them, stored rows, local moments, Cairo's time zone.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

final class Screens {
    private Screens() {}

    private static void idle() { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); }

    static MainActivity main(Context app) {
        Prefs.setFlag(app, "onboarded", true);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return m;
    }

    static View sheet() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) throw new AssertionError("no sheet is showing");
        return d.getWindow().getDecorView();
    }

    static void type(View root, String hint, String text) {
        EditText e = first(root, EditText.class, hint);
        if (e == null) throw new AssertionError("no field hints \"" + hint + "\"");
        e.setText(text);
    }

    /** The first view of this type under v (with this hint, for a field). */
    static <T extends View> T first(View v, Class<T> type, CharSequence hint) {
        if (type.isInstance(v) && (hint == null || hint.toString().contentEquals(((EditText) v).getHint()))) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T f = first(((ViewGroup) v).getChildAt(i), type, hint);
            if (f != null) return f;
        }
        return null;
    }

    static View view(Activity a, String text) { return AppTest.find(a.getWindow().getDecorView(), text); }

    /** The first text under v that starts with prefix (a label that carries the time). */
    static TextView starting(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = starting(((ViewGroup) v).getChildAt(i), prefix);
            if (f != null) return f;
        }
        return null;
    }

    /** The row two levels above the view showing this text (a task row, a reminder row). */
    static ViewGroup row(Activity a, String text) { return (ViewGroup) view(a, text).getParent().getParent(); }

    /** Fails unless the screen's texts hold every one of these. */
    static void shows(String screen, String... wants) {
        for (String w : wants) if (!screen.contains(w)) throw new AssertionError("no \"" + w + "\" in:\n" + screen);
    }

    static void pickDate(long ms) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void pickTime(int hour, int minute) {
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A task row as the app stores one; doneAt > 0 marks it done. */
    static long task(Context c, String title, long dueAt, long remindAt, String repeat, long createdAt, long doneAt) {
        Models.Task t = new Models.Task();
        t.title = title; t.dueAt = dueAt; t.remindAt = remindAt; t.repeatRule = repeat;
        t.createdAt = createdAt; t.doneAt = doneAt; t.done = doneAt > 0;
        return DB.get(c).addTask(t);
    }

    static void expense(Context c, int category, long cents, long spentAt) {
        Models.Expense e = new Models.Expense();
        e.amountCents = cents; e.category = DB.CATEGORIES[category]; e.spentAt = e.createdAt = spentAt;
        DB.get(c).addExpense(e);
    }

    static void note(Context c, String title, String body, long at) {
        Models.Note n = new Models.Note();
        n.title = title; n.body = body; n.createdAt = n.updatedAt = at;
        DB.get(c).addNote(n);
    }

    static long at(int daysFromToday, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, daysFromToday);
        return on(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour) + minute * 60_000L;
    }

    /** Months from 0. */
    static long on(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTimeInMillis();
    }

    /** Runs r with Cairo as the local zone: summer time from 24 April to 29 October 2026. */
    static void inCairo(Runnable r) {
        TimeZone was = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Cairo"));
        try { r.run(); } finally { TimeZone.setDefault(was); }
    }
}
