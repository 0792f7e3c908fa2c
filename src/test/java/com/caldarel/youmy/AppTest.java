/*
 * Base of the app's tests. Robolectric gives each test a fresh application and data folder but
 * keeps the classes loaded, so the app's process-wide caches (the database helper, the palette,
 * the wallpaper, the speech engine, the sound pool) would still point at the last test's. Each
 * test starts as a fresh process would.
 */
package com.caldarel.youmy;

import android.app.Application;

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
