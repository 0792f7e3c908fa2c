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

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Charts;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.Calendar;

public class HomeStatsJobTest extends AppTest {
    private void seed() {
        long now = System.currentTimeMillis();
        for (int d = -2; d <= -1; d++) {
            for (int i = 0; i < 3; i++) task(app, "يوم " + d + i, 0, 0, "", at(d, 10, i), at(d, 11, i));
            note(app, "", "يوميات", at(d, 20, 0));
        }
        task(app, "مهمة قديمة", 0, 0, "", at(-20, 10, 0), at(-20, 11, 0));
        task(app, "اشتري هدية", at(0, 0, 0), 0, "", now, 0);
        task(app, "ذاكر الفصل التالت", at(0, 0, 0), 0, "", now, 0);
        task(app, "رتب المكتب", 0, 0, "", now, 0);
        note(app, "", "فكرة مشروع", now);
        int[][] spent = {{0, 30000}, {1, 20000}, {2, 10000}, {5, 5000}};
        for (int[] e : spent) expense(app, e[0], e[1], now);
    }

    /** J3: the home tab's challenge, streak, open tasks, month spending, stat tiles and badges. */
    @Test public void homeShowsTodayAtAGlance() {
        seed();
        MainActivity m = main(app);
        shows(texts(m), "3 من 4", "تمام، النهارده محسوب في الستريك", " 3 يوم", "2 مهمة مستنية النهارده",
                "اشتري هدية", "ذاكر الفصل التالت", "رتب المكتب", Ar.money(65000), " أكل وشرب", " مواصلات", " فواتير",
                "7\nمهام مكتملة", "3 يوم\nستريك", "0\nشارات", "7/10", "3/7", "1/30", "0/5");
        assertFalse(texts(m).contains("ترفيه"));
        tap(m, "افتح المهام ›");
        assertNotNull(view(m, "مهامي"));
    }

    /** What the view draws, as the host's canvas records it. */
    private static ShadowLegacyCanvas drawn(View v) {
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        return (ShadowLegacyCanvas) Shadow.extract(c);
    }

    /** The PNG shared through the chooser the screen started, read back through the app's provider. */
    private void shared(MainActivity m, String file, String caption) {
        Intent chooser = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(caption, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.caldarel.youmy.files/" + file, uri.toString());
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst() && c.getLong(c.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    /** J11: "المزيد" → statistics: 7 and 30 days, the bars and donut, the week and month shared as PNGs. */
    @Test public void statsChartsAndSharedImages() {
        seed();
        MainActivity m = main(app);
        tap(m, "المزيد");
        tap(sheet(), "الإحصائيات");
        shows(texts(m), "المهام اللي خلصتها\n6", "46%", "31%", "15%", "8%", "3\nملاحظات", "3\nأيام تحدي كاملة");
        ShadowLegacyCanvas bars = drawn(first(m.getWindow().getDecorView(), Charts.Bars.class, null));
        assertEquals(7 + 2, bars.getRoundRectPaintHistoryCount());
        assertEquals(bars.getDrawnRoundRect(5).top, bars.getDrawnRoundRect(7).top, 0.01);
        ShadowLegacyCanvas donut = drawn(first(m.getWindow().getDecorView(), Charts.Donut.class, null));
        assertEquals(4, donut.getArcPaintHistoryCount());
        assertEquals(360f * 300 / 650, donut.getDrawnArc(0).sweepAngle, 0.5);
        assertEquals(360f * 50 / 650, donut.getDrawnArc(3).sweepAngle, 0.5);

        tap(m, "30 يوم");
        assertTrue(texts(m).contains("المهام اللي خلصتها\n7"));
        tap(m, "شارك ملخص الأسبوع صورة");
        shared(m, "weekly.png", "ملخص أسبوعي من تطبيق يومي");
        tap(m, "شارك تقرير الشهر صورة");
        shared(m, "monthly.png", "تقرير الشهر من تطبيق يومي");
        Calendar c = Calendar.getInstance();
        assertEquals(Math.min(3, c.get(Calendar.DAY_OF_MONTH)), DB.get(app).statsBetween(
                on(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0), System.currentTimeMillis()).challengeDays);
    }

    /** J12: "المزيد" → achievements: streaks, tiles, the badge wall, a locked badge and a won one shared. */
    @Test public void achievementsStreaksBadgesAndShare() {
        seed();
        for (int i = 0; i < 3; i++) task(app, "زيادة " + i, 0, 0, "", at(-5, 9, i), at(-5, 10, i));
        DB.get(app).checkBadges(System.currentTimeMillis());
        MainActivity m = main(app);
        tap(m, "المزيد");
        tap(sheet(), "إنجازاتي");
        shows(texts(m), "3 يوم ورا بعض", "أطول ستريك: 3 يوم", "10\nمهام مكتملة", "0\nأهداف", "1\nأيام مصاريف",
                "✓", "3/7", "1/30", "0/5");
        tap(m, "7 أيام تنظيم");
        assertNotNull(find(sheet(), Ar.number(3) + " من " + Ar.number(7) + " — فاضلك " + Ar.number(4)));
        tap(sheet(), "تمام");
        tap(m, "أول 10 مهام");
        assertNotNull(find(sheet(), "الشارة دي بقت بتاعتك 🎉"));
        tap(sheet(), "شارك الإنجاز");
        shared(m, "achievement.png", "فتحت شارة «أول 10 مهام» في تطبيق يومي");
    }
}
