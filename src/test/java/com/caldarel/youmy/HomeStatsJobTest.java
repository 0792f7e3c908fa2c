/*
 * Jobs J3, J11 and J12 on one made-up history: three finished challenge days (today, yesterday,
 * the day before), a task finished 20 days ago, today's open tasks and four expenses. The home
 * tab, the statistics tab with its charts and shared images, and the achievements tab read it.
 */
package com.caldarel.youmy;

import static com.caldarel.youmy.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Charts;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;


public class HomeStatsJobTest extends AppTest {

    private void task(String title, long dueAt, long createdAt, boolean done) {
        Models.Task t = new Models.Task();
        t.title = title; t.dueAt = dueAt; t.createdAt = createdAt; t.done = done;
        if (done) t.doneAt = createdAt + 3_600_000L;
        DB.get(app).addTask(t);
    }

    private void note(String body, long at) {
        Models.Note n = new Models.Note();
        n.body = body; n.createdAt = n.updatedAt = at;
        DB.get(app).addNote(n);
    }

    private void expense(int category, long cents) {
        Models.Expense e = new Models.Expense();
        e.amountCents = cents; e.category = DB.CATEGORIES[category];
        e.spentAt = e.createdAt = System.currentTimeMillis();
        DB.get(app).addExpense(e);
    }

    private void seed() {
        for (int d = -2; d <= -1; d++) {
            for (int i = 0; i < 3; i++) task("مهمة يوم " + d + " رقم " + i, 0, at(d, 10, i), true);
            note("يوميات " + d, at(d, 20, 0));
        }
        task("مهمة قديمة", 0, at(-20, 10, 0), true);
        long now = System.currentTimeMillis();
        task("اشتري هدية", at(0, 0, 0), now, false);
        task("ذاكر الفصل التالت", at(0, 0, 0), now, false);
        task("رتب المكتب", 0, now, false);
        note("فكرة مشروع", now);
        expense(0, 30000);
        expense(1, 20000);
        expense(2, 10000);
        expense(5, 5000);
    }

    /** J3: the home tab's challenge, streak, open tasks, month spending, stat tiles and badges. */
    @Test public void homeShowsTodayAtAGlance() {
        seed();
        MainActivity m = main(app);
        String s = texts(m);
        for (String want : new String[]{"3 من 4", "تمام، النهارده محسوب في الستريك", " 3 يوم", "2 مهمة مستنية النهارده",
                "اشتري هدية", "ذاكر الفصل التالت", "رتب المكتب", Ar.money(65000), " أكل وشرب", " مواصلات", " فواتير",
                "7\nمهام مكتملة", "3 يوم\nستريك", "0\nشارات", "7/10", "3/7", "1/30", "0/5"})
            assertTrue(want + " in:\n" + s, s.contains(want));
        assertFalse(s.contains("ترفيه"));
        tap(m, "افتح المهام ›");
        assertNotNull(find(m.getWindow().getDecorView(), "مهامي"));
    }

    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T f = first(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    /** What the view draws, as the host's canvas records it. */
    private static ShadowLegacyCanvas drawn(View v) {
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        return (ShadowLegacyCanvas) Shadow.extract(c);
    }

    /** The PNG shared through the chooser the screen started, read back through the app's provider. */
    private Uri shared(MainActivity m, String caption) throws Exception {
        Intent chooser = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(caption, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.caldarel.youmy.files", uri.getAuthority());
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(uri.getLastPathSegment(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertTrue(c.getLong(c.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
        return uri;
    }

    /** J11: "المزيد" → statistics: 7 and 30 days, the bars and donut, the week and month shared as PNGs. */
    @Test public void statsChartsAndSharedImages() throws Exception {
        seed();
        MainActivity m = main(app);
        tap(m, "المزيد");
        tap(sheet(), "الإحصائيات");
        String s = texts(m);
        for (String want : new String[]{"المهام اللي خلصتها\n6", "46%", "31%", "15%", "8%", "3\nملاحظات", "3\nأيام تحدي كاملة"})
            assertTrue(want + " in:\n" + s, s.contains(want));
        ShadowLegacyCanvas bars = drawn(first(m.getWindow().getDecorView(), Charts.Bars.class));
        assertEquals(7 + 2, bars.getRoundRectPaintHistoryCount());
        assertEquals(bars.getDrawnRoundRect(5).top, bars.getDrawnRoundRect(7).top, 0.01);
        ShadowLegacyCanvas donut = drawn(first(m.getWindow().getDecorView(), Charts.Donut.class));
        assertEquals(4, donut.getArcPaintHistoryCount());
        assertEquals(360f * 300 / 650, donut.getDrawnArc(0).sweepAngle, 0.5);
        assertEquals(360f * 50 / 650, donut.getDrawnArc(3).sweepAngle, 0.5);

        tap(m, "30 يوم");
        assertTrue(texts(m).contains("المهام اللي خلصتها\n7"));
        tap(m, "شارك ملخص الأسبوع صورة");
        assertEquals("weekly.png", shared(m, "ملخص أسبوعي من تطبيق يومي").getLastPathSegment());
        tap(m, "شارك تقرير الشهر صورة");
        assertEquals("monthly.png", shared(m, "تقرير الشهر من تطبيق يومي").getLastPathSegment());
    }

    /** J12: "المزيد" → achievements: streaks, tiles, the badge wall, a locked badge and a won one shared. */
    @Test public void achievementsStreaksBadgesAndShare() throws Exception {
        seed();
        for (int i = 0; i < 3; i++) task("مهمة زيادة " + i, 0, at(-5, 9, i), true);
        DB.get(app).checkBadges(System.currentTimeMillis());
        MainActivity m = main(app);
        tap(m, "المزيد");
        tap(sheet(), "إنجازاتي");
        String s = texts(m);
        for (String want : new String[]{"3 يوم ورا بعض", "أطول ستريك: 3 يوم", "10\nمهام مكتملة", "0\nأهداف", "1\nأيام مصاريف",
                "✓", "3/7", "1/30", "0/5"})
            assertTrue(want + " in:\n" + s, s.contains(want));
        tap(m, "7 أيام تنظيم");
        assertNotNull(find(sheet(), Ar.number(3) + " من " + Ar.number(7) + " — فاضلك " + Ar.number(4)));
        tap(sheet(), "تمام");
        tap(m, "أول 10 مهام");
        assertNotNull(find(sheet(), "الشارة دي بقت بتاعتك 🎉"));
        tap(sheet(), "شارك الإنجاز");
        assertEquals("achievement.png", shared(m, "فتحت شارة «أول 10 مهام» في تطبيق يومي").getLastPathSegment());
    }
}
