/*
 * The user's ways into the screens (launcher, "المزيد" sheet, tools grid), followed as the host
 * follows started activities; plus fields by hint, views by spoken label, and the sheet on top.
 */
package com.caldarel.youmy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caldarel.youmy.util.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

final class Screens {
    private Screens() {}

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

    /** The window of the dialog or sheet shown last. */
    static View sheet() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Types into the field showing this hint. */
    static void fill(View root, String hint, String text) {
        View f = find(root, hint, true);
        if (f == null) throw new AssertionError("no field hints \"" + hint + "\"");
        ((EditText) f).setText(text);
    }

    /** Taps the view that a screen reader calls by this label. */
    static void press(View root, String label) {
        View v = find(root, label, false);
        if (v == null) throw new AssertionError("no view is labelled \"" + label + "\"");
        v.performClick();
        AppTest.idle();
    }

    private static View find(View v, String s, boolean hint) {
        if (v.getVisibility() != View.VISIBLE) return null;
        CharSequence c = hint ? (v instanceof EditText ? ((EditText) v).getHint() : null) : v.getContentDescription();
        if (c != null && s.contentEquals(c)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), s, hint);
            if (f != null) return f;
        }
        return null;
    }
}
