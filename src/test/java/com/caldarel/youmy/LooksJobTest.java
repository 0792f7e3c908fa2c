/*
 * J13, J14, J18: the weekly summary and its shared image, the colour theme and wallpaper after
 * recreate, and reading aloud through the TextToSpeech engine.
 */
package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Prefs;
import com.caldarel.youmy.util.Speech;
import com.caldarel.youmy.util.ThemeManager;
import com.caldarel.youmy.util.Wallpapers;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/**
 * Tests of the weekly summary, theme and wallpaper switching, and the read-aloud settings, each
 * driven through real activities.
 */
public class LooksJobTest extends AppTest {
    /** J13: the last 7 days' figures on screen, then the card shared as a PNG through the provider. */
    @Test
    public void weeklySummaryAndShare() throws Exception {
        DB db = DB.get(app);
        long now = System.currentTimeMillis();
        for (String title : new String[]{"راجع الميزانية", "اتصل بالسباك"}) {
            Models.Task t = new Models.Task();
            t.title = title;
            // Both tasks are created now; only the one whose title starts with "راجع" is marked
            // done, giving 1 done and 2 added.
            t.createdAt = now;
            db.setTaskDone(db.addTask(t), title.startsWith("راجع"));
        }
        Models.Task old = new Models.Task();
        old.title = "مهمة قديمة";
        // 10 days of 86400000 ms puts this task outside the 7-day window, so it is not in the
        // added count.
        old.createdAt = now - 10 * 86400000L;
        db.addTask(old);
        // The summary expects 12000 + 5000 = 17000 and no bills line, so the third expense, with
        // final argument 9, falls outside the week.
        Screens.spend(app, 12000, "أكل وشرب", 0);
        Screens.spend(app, 5000, "مواصلات", 2);
        Screens.spend(app, 30000, "فواتير", 9);
        MainActivity a = Screens.home(app);
        Screens.more(a, "إنجازاتي");
        tap(a, "ملخص الأسبوع");
        Activity w = Screens.next(a);
        String screen = texts(w);
        assertTrue(screen, screen.contains("مهام خلصتها\n1\nمهام ضفتها\n2\nمصاريف الأسبوع\n" + Ar.money(17000)));
        assertTrue(screen.contains("أكل وشرب\n" + Ar.money(12000)) && screen.contains("مواصلات\n" + Ar.money(5000)));
        assertTrue(!screen.contains("فواتير"));
        tap(w, "شارك الملخص صورة");
        // The share goes through a chooser whose EXTRA_INTENT carries the send intent with the PNG
        // stream.
        Intent send = Shadows.shadowOf(w).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.caldarel.youmy.files/weekly.png", png.toString());
        // Decoding the stream to a non-null bitmap proves the provider serves a real image, not
        // just a URI.
        assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(png)));
    }

    /** J14: a palette from the me tab and a wallpaper from settings, each showing after recreate. */
    @Test
    public void themeAndWallpaperShowAfterRecreate() throws Exception {
        // last[0] is read after each recreate as the newest activity, since choosing a look
        // rebuilds the screen.
        Activity[] last = Screens.watch(app);
        MainActivity a = Screens.home(app);
        Screens.more(a, "إنجازاتي");
        tap(a, "المظهر");
        tap(Screens.sheet(), "ليل تركواز");
        // Picking a palette recreates MainActivity, so the old instance is destroyed and a new one
        // replaces it.
        MainActivity again = (MainActivity) last[0];
        assertTrue(a != again && a.isDestroyed());
        // The new palette shows in both the status bar and the selected tab label's colour.
        assertEquals(0xFF13302F, again.getWindow().getStatusBarColor());
        assertEquals(0xFF2BB5A0, find(again.getWindow().getDecorView(), "الرئيسية").getCurrentTextColor());

        Screens.more(again, "الإعدادات");
        Activity settings = Screens.next(again);
        tap(settings, "المظهر والخلفية");
        // The settings sheet lists the palette that was just chosen.
        assertTrue(texts(Screens.sheet()).contains("ليل تركواز"));
        tap(Screens.sheet(), "ليل ونجوم");
        // Choosing a wallpaper recreates SettingsActivity in turn.
        assertTrue(last[0] != settings && last[0] instanceof SettingsActivity);
        assertEquals("night", Wallpapers.current(app).id);
        assertTrue(Wallpapers.has(app));
        // Choosing this wallpaper also switches the theme id to night.
        assertEquals("night", ThemeManager.get(app).id);
    }

    /** J18: switch reading aloud on, change the speed and try the voice; the engine speaks. */
    @Test
    public void readAloudSpeaks() throws Exception {
        // Marking Egyptian Arabic as available lets the engine report a working Arabic voice once
        // it initialises.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ar", "EG"));
        Activity[] last = Screens.watch(app);
        MainActivity a = Screens.home(app);
        Screens.more(a, "الإعدادات");
        Activity settings = Screens.next(a);
        tap(settings, "القراءة بصوت عالي");
        assertTrue(Speech.enabled(app));
        ShadowTextToSpeech tts = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Robolectric's engine does not initialise on its own, so the test fires onInit with
        // SUCCESS; idle() then runs the posted work that opens the status sheet.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        assertTrue(texts(Screens.sheet()).contains("الصوت العربي شغال على الموبايل ده."));
        assertTrue("the status sheet needs its activity alive", !settings.isDestroyed());
        assertTrue(texts(settings).contains("مفعّلة: التطبيق بيقرا الشاشة وردود المساعد"));
        // One tap stores 1.3 in tts_rate and speaks a sample line at the new speed.
        tap(settings, "سرعة القراءة");
        assertEquals("1.3", Prefs.get(app, "tts_rate", ""));
        assertEquals("دي سرعة القراءة الجديدة", tts.getLastSpokenText());
        // The test button is tapped on the newest settings screen held in last[0].
        tap(last[0], "جرّب الصوت");
        assertEquals("أهلاً بيك في يومي. الصوت شغال تمام.", tts.getLastSpokenText());

        // switched off and on again, and the screen left before the new engine answers: no sheet
        Activity s = last[0];
        tap(s, "القراءة بصوت عالي");
        Speech.shutdown();
        tap(s, "القراءة بصوت عالي");
        s.finish();
        // The newest dialog is recorded before the new engine's init so that a sheet opened by it
        // would show up as a different latest dialog.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }
}
