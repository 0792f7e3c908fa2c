/*
 * Steps the job tests share: start the app as the launcher does, open a tile of the "المزيد"
 * sheet, reach the sheet shown last, open the activity another one started (as the host would),
 * fill a field found by its hint, and wait for a worker thread's answer to reach the screen.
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

    /** Launcher start with onboarding done: SplashActivity, then the MainActivity it opens. */
    static MainActivity home(Application app) {
        Prefs.setFlag(app, "onboarded", true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTest.idle();
        return (MainActivity) next(splash);
    }

    /** Builds and shows the activity that {@code from} started last. */
    static Activity next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || i.getComponent() == null) throw new AssertionError("no activity started: " + i);
        try {
            Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            AppTest.idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** From now on holds in [0] the activity the host created last, as recreate() makes a new one. */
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

    /** Taps the view that screen readers name {@code label} (a button drawn without text). */
    static void press(View root, String label) {
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        root.findViewsWithText(out, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (out.isEmpty()) throw new AssertionError("no button \"" + label + "\"");
        out.get(0).performClick();
        AppTest.idle();
    }

    /**
     * Runs the main looper until {@code piece} shows on the activity or in the sheet shown last, as
     * a worker thread posts back; returns what was on screen.
     */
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
