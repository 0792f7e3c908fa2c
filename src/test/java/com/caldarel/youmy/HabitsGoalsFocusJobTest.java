/*
 * J25 habits, J26 goal counters, J27 the focus timer with its ambient loop: each run from where
 * the user opens it, on the user's own input.
 */
package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.util.Ambient;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Drives the habits, goal counters and focus screens from their menu entries. Each test types and
 * taps like a user, presses controls by their content descriptions, and then checks the rows in
 * the database or the preferences as well as the text on screen. The habit test shifts the default
 * time zone to move the calendar day while the screen stays open, and puts it back afterwards.
 */
public class HabitsGoalsFocusJobTest extends AppTest {

    /**
     * Adds two habits, marks one to build a streak, marks the other across a day change, then
     * deletes one.
     */
    @Test
    public void habitsAddTickStreakDelete() {
        Activity a = Screens.more(app, "العادات");
        tap(a, "أضف عادة");
        // An empty name is refused with a toast.
        assertEquals("اكتب اسم العادة الأول", ShadowToast.getTextOfLatestToast());
        for (String n : new String[]{"امشي 20 دقيقة", "اقرا صفحة"}) {
            Screens.fill(a.getWindow().getDecorView(), "عادة جديدة… مثال: امشي 20 دقيقة", n);
            tap(a, "أضف عادة");
        }
        DB db = DB.get(app);
        List<String[]> h = db.habits();
        assertEquals(2, h.size());
        // Column 0 of a habit row is its ID; the walk habit was added first.
        long walk = Long.parseLong(h.get(0)[0]);
        // yesterday was marked before; ticking today makes a two-day streak
        db.toggleHabitDay(walk, Ar.dayKey(System.currentTimeMillis() - 86400_000L));
        Screens.press(a.getWindow().getDecorView(), "علّم عادة «امشي 20 دقيقة» كمعمولة النهارده");
        assertTrue(db.habitDays(walk).contains(Ar.dayKey(System.currentTimeMillis())));
        String shown = texts(a);
        // The walk habit counts two days (yesterday and today), and the reading habit counts zero.
        assertTrue(shown, shown.contains("ستريك ٢ يوم") && shown.contains("ستريك ٠ يوم"));
        // the date changes while the screen stays open: the mark goes on the new day
        java.util.TimeZone was = java.util.TimeZone.getDefault();
        try {
            // The zone moves from GMT−12 to GMT+14 between the recreate and the tap, a 26-hour
            // shift, so the tap's day differs from the day the screen opened on.
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Etc/GMT+12"));
            a.recreate();
            a = Screens.now(a);
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Etc/GMT-14"));
            Screens.press(a.getWindow().getDecorView(), "علّم عادة «اقرا صفحة» كمعمولة النهارده");
            // Only the day key at tap time, in the new zone, is stored.
            assertEquals(java.util.Set.of(Ar.dayKey(System.currentTimeMillis())), db.habitDays(Long.parseLong(h.get(1)[0])));
        } finally {
            // Restores the zone so that later tests use the normal date.
            java.util.TimeZone.setDefault(was);
        }
        Screens.press(a.getWindow().getDecorView(), "امسح عادة «اقرا صفحة»");
        // Deleting asks for confirmation in a sheet.
        tap(Screens.sheet(), "امسح");
        assertEquals(1, db.habits().size());
        assertEquals("امشي 20 دقيقة", db.habits().get(0)[1]);
    }

    @Test
    public void goalsAddBumpResetDelete() {
        Activity a = Screens.tool(app, "عدّاد الأهداف");
        tap(a, "أضف هدف");
        Screens.fill(Screens.sheet(), "اسم الهدف", "أقرا كتب");
        tap(Screens.sheet(), "احفظ");
        // A name without a target is refused and the sheet stays open, so the target can then be
        // filled in.
        assertEquals("اكتب اسم وهدف أكبر من صفر", ShadowToast.getTextOfLatestToast());
        Screens.fill(Screens.sheet(), "الهدف بالأرقام (مثلاً 12)", "2");
        tap(Screens.sheet(), "احفظ");
        tap(a, "أضف هدف");
        Screens.fill(Screens.sheet(), "اسم الهدف", "أمشي");
        Screens.fill(Screens.sheet(), "الهدف بالأرقام (مثلاً 12)", "10");
        tap(Screens.sheet(), "احفظ");
        Screens.press(a.getWindow().getDecorView(), "زوّد هدف أقرا كتب واحد");
        Screens.press(a.getWindow().getDecorView(), "زوّد هدف أقرا كتب واحد");
        Screens.press(a.getWindow().getDecorView(), "زوّد هدف أمشي واحد");
        String shown = texts(a);
        // A counter that reaches its target shows "خلص".
        assertTrue(shown, shown.contains("٢ من ٢  ·  خلص") && shown.contains("١ من ١٠"));
        // the bar fills a tenth of its track
        ViewGroup card = (ViewGroup) Screens.view(a, "١ من ١٠").getParent().getParent().getParent();
        // The track is the card's second child, and its first child is the fill.
        ViewGroup track = (ViewGroup) card.getChildAt(1);
        // 1 out of 10 should fill 0.1 of the width, within 0.02.
        assertEquals(0.1, track.getChildAt(0).getWidth() / (double) track.getWidth(), 0.02);
        Screens.press(a.getWindow().getDecorView(), "صفّر هدف أمشي");
        Screens.press(a.getWindow().getDecorView(), "امسح هدف أقرا كتب");
        tap(Screens.sheet(), "امسح");
        List<String[]> g = DB.get(app).goals();
        assertEquals(1, g.size());
        assertEquals("أمشي", g.get(0)[1]);
        // Resetting sets the count in column 3 back to 0.
        assertEquals("0", g.get(0)[3]);
    }

    @Test
    public void focusCountsDownCountsSessionAndLoopsSound() {
        // Each ambient track reports an hour's length to the shadow media player.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // four sessions yesterday: today starts from none
        Prefs.set(app, "focus_day_key", Ar.dayKey(System.currentTimeMillis() - 86400_000L));
        // Four sessions counted yesterday must not carry over to today.
        Prefs.set(app, "focus_day_count", "4");
        Activity a = Screens.more(app, "التركيز");
        // Today's count appears in two places, and both show zero.
        assertTrue(texts(a).contains("جلسات النهارده ٠\n") && texts(a).contains("جلسات النهارده: ٠  ·"));
        tap(a, "▶ مطر");
        // Ambient reports the rain track as the one playing.
        assertEquals("rain", Ambient.playingId());
        assertTrue(Ambient.isPlaying());
        tap(a, "ابدأ");
        // The session starts from 25 minutes, so 24:59 is shown.
        assertTrue(texts(a).contains("٢٤:٥٩"));
        // Loops 25 × 60 = 1500 times, once for each second of the 25-minute session.
        for (int i = 0; i < 25 * 60; i++) idle();
        String shown = texts(a);
        // When the session ends, a five-minute break starts and today's count goes to one.
        assertTrue(shown, shown.contains("وقت راحة") && shown.contains("٠٥:٠٠") && shown.contains("جلسات النهارده ١"));
        assertEquals("1", Prefs.get(app, "focus_total", "0"));
        // The total and the daily count each stand at 1, since the daily count restarted today.
        assertEquals("1", Prefs.get(app, "focus_day_count", "0"));
    }
}
