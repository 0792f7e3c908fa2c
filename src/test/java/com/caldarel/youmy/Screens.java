/*
 * Steps the job tests share: the user's ways in (launcher, "المزيد" sheet, tools grid), followed
 * as the host follows started activities (skipping the host's own screens); the sheet on top,
 * fields by hint, buttons by spoken label, pickers' OK buttons, rows by a text on them; stored
 * rows, local moments, Cairo's time zone; waiting for worker threads; the chat stand-in.
 */
package com.caldarel.youmy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

final class Screens {
    private Screens() {}

    /** Launcher start of an onboarded user. */
    static MainActivity home(Application app) {
        return (MainActivity) launch(app);
    }

    /** Starts the app from the launcher, onboarding already done; returns the home screen. */
    static Activity launch(Context app) {
        Prefs.setFlag(app, "onboarded", true);
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return follow(Robolectric.buildActivity(SplashActivity.class, i).setup().get());
    }

    /** Lets time pass, then opens each activity started, as the host does; returns the last. */
    static Activity follow(Activity a) {
        AppTest.idle();
        Intent next;
        while ((next = shadowOf(a).getNextStartedActivity()) != null && next.getComponent() != null) a = open(next);
        return a;
    }

    static Activity open(Intent i) {
        try {
            Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            AppTest.idle();
            return a;
        } catch (ClassNotFoundException e) { throw new AssertionError(e); }
    }

    /** The live instance of a screen that has recreated itself (the host relaunches it anew). */
    static Activity now(Activity a) {
        Map<?, ?> live = ReflectionHelpers.getField(ShadowActivityThread.currentActivityThread(), "mActivities");
        for (Object r : live.values()) {
            Activity x = ReflectionHelpers.getField(r, "activity");
            if (x.getClass() == a.getClass() && !x.isDestroyed()) return x;
        }
        throw new AssertionError("no live " + a.getClass().getSimpleName());
    }

    /** Home → "المزيد" → the tile with this label. */
    static Activity more(Context app, String label) {
        Activity m = launch(app);
        AppTest.tap(m, "المزيد");
        AppTest.tap(sheet(), label);
        return follow(m);
    }

    /** Home → "المزيد" → "الأدوات" → the tile with this title. */
    static Activity tool(Context app, String title) {
        Activity tools = more(app, "الأدوات");
        AppTest.tap(tools, title);
        return follow(tools);
    }

    /** Records an expense of {@code cents} in {@code category}, {@code daysAgo} days back. */
    static void spend(Application app, long cents, String category, int daysAgo) {
        com.caldarel.youmy.db.Models.Expense e = new com.caldarel.youmy.db.Models.Expense();
        e.amountCents = cents;
        e.category = category;
        e.spentAt = e.createdAt = System.currentTimeMillis() - daysAgo * 86400000L;
        com.caldarel.youmy.db.DB.get(app).addExpense(e);
    }

    /**
     * Opens the next app activity that {@code from} started, skipping the host's own screens
     * (permission and system settings requests, which name no class of the app); null when none.
     */
    static Activity next(Activity from) {
        AppTest.idle();
        Intent it;
        while ((it = shadowOf(from).getNextStartedActivity()) != null) {
            if (it.getComponent() == null || !it.getComponent().getPackageName().equals(from.getPackageName())) continue;
            try {
                Activity a = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName())
                        .asSubclass(Activity.class), it).setup().get();
                AppTest.idle();
                return a;
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** The sheet or dialog shown last, while it is still on screen, else null. */
    static android.app.Dialog dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Holds in [0] the activity the host created last (recreate() makes a new one). */
    static Activity[] watch(Application app) {
        final Activity[] last = new Activity[1];
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, android.os.Bundle b) { last[0] = a; }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        return last;
    }

    /** Bottom bar "المزيد", then the tile showing {@code label}. */
    static void more(MainActivity a, String label) {
        AppTest.tap(a, "المزيد");
        AppTest.tap(sheet(), label);
    }

    /** The window of the dialog or sheet shown last. */
    static View sheet() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Types {@code text} into the field whose hint is {@code hint}. */
    static void fill(View root, String hint, String text) {
        EditText e = first(root, EditText.class, hint);
        if (e == null) throw new AssertionError("no field \"" + hint + "\" in:\n" + AppTest.texts(root));
        e.setText(text);
    }

    /** Taps the button that screen readers name {@code label} (drawn without text). */
    static void press(View root, String label) {
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        root.findViewsWithText(out, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (out.isEmpty()) throw new AssertionError("no button \"" + label + "\"");
        out.get(0).performClick();
        AppTest.idle();
    }

    /** Runs the main looper until a worker's {@code piece} shows on a or the last sheet. */
    static String waitFor(Activity a, String piece) throws InterruptedException {
        String all = "";
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            all = AppTest.texts(a) + (ShadowDialog.getLatestDialog() == null ? "" : AppTest.texts(sheet()));
            if (all.contains(piece)) return all;
            Thread.sleep(50);
        }
        throw new AssertionError("\"" + piece + "\" never showed in:\n" + all);
    }

    /** Starts the chat stand-in (stubs/chat_server.py) on a free port, written to port[0]. */
    static Process chatServer(int[] port) throws java.io.IOException {
        Process p = new ProcessBuilder("python3", "stubs/chat_server.py", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String line = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream())).readLine();
        port[0] = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1).trim());
        return p;
    }

    static MainActivity main(Context app) {
        Prefs.setFlag(app, "onboarded", true);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.idle();
        return m;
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
        AppTest.idle();
    }

    static void pickTime(int hour, int minute) {
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.idle();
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
