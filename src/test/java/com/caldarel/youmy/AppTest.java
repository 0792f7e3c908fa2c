/*
 * Base of the app's tests. Robolectric gives each test a fresh application and data folder but
 * keeps the classes loaded, so the app's process-wide caches (the database helper, the palette,
 * the wallpaper, the speech engine, the sound pool) would still point at the last test's. Each
 * test starts as a fresh process would.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.util.Ambient;
import com.caldarel.youmy.util.Sound;
import com.caldarel.youmy.util.Speech;
import com.caldarel.youmy.util.ThemeManager;
import com.caldarel.youmy.util.Wallpapers;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DB old = (DB) get(DB.class, "inst");
        if (old != null) old.close();
        set(DB.class, "inst", null);
        set(ThemeManager.class, "cached", null);
        set(Wallpapers.class, "cache", null);
        set(Wallpapers.class, "cacheId", "@");
        set(Speech.class, "tts", null);
        set(Speech.class, "initialised", false);
        set(Speech.class, "initFailed", false);
        set(Speech.class, "speaking", false);
        set(Sound.class, "pool", null);
        set(Ambient.class, "player", null);
        set(Ambient.class, "playingId", "");
        set(com.caldarel.youmy.ui.AssistantScreen.class, "thinking", false);
        ((java.util.List<?>) get(com.caldarel.youmy.ui.AssistantScreen.class, "CHAT")).clear();
    }

    /** Lets the main looper run for a second, as time passes on a device. */
    protected static void idle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Every visible text under the view, one a line. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    protected static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The visible TextView showing exactly this text, or null. */
    protected static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the view showing this text (or its nearest clickable parent), then idles. */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view shows \"" + text + "\" in:\n" + texts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    protected static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(Class<?> c, String name) throws Exception {
        return field(c, name).get(null);
    }

    private static void set(Class<?> c, String name, Object v) throws Exception {
        field(c, name).set(null, v);
    }
}
