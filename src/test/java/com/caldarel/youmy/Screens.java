/*
 * Steps the job tests share: start the app as the launcher does, open a "المزيد" tile, reach the
 * last sheet, follow a started activity as the host would (skipping the host's own screens), fill
 * fields, wait for worker threads.
 */
package com.caldarel.youmy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caldarel.youmy.util.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

final class Screens {
    private Screens() {}

    /** Launcher start of an onboarded user. */
    static MainActivity home(Application app) {
        Prefs.setFlag(app, "onboarded", true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTest.idle();
        return (MainActivity) next(splash);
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
        EditText e = field(root, hint);
        if (e == null) throw new AssertionError("no field \"" + hint + "\" in:\n" + AppTest.texts(root));
        e.setText(text);
    }

    private static EditText field(View v, String hint) {
        if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText f = field(((ViewGroup) v).getChildAt(i), hint);
            if (f != null) return f;
        }
        return null;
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
}
