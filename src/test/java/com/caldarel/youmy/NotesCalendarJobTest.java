/*
 * Jobs J8 and J9: notes added from home and the notes tab, searched, edited and deleted; the
 * calendar month with its day dots and the chosen day's tasks, spending and notes.
 */
package com.caldarel.youmy;

import static com.caldarel.youmy.Screens.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.util.Ar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class NotesCalendarJobTest extends AppTest {

    /** J8: home "ملاحظة" (empty first), the notes tab's add, search, edit and delete through the sheet. */
    @Test public void addSearchEditDeleteNotes() {
        MainActivity m = main(app);
        tap(m, "ملاحظة");
        View s = sheet();
        tap(s, "احفظ");
        assertEquals("اكتب حاجة الأول", ShadowToast.getTextOfLatestToast());
        fill(s, "العنوان (اختياري)", "مشاوير السبت");
        fill(s, "اكتب اللي في بالك…", "البنك\nالبوسطة");
        tap(s, "احفظ");
        tap(m, "المزيد");
        tap(sheet(), "ملاحظاتي");
        tap(m, " ملاحظة");
        fill(sheet(), "اكتب اللي في بالك…", "رقم السباك 0100\nبعد العصر");
        tap(sheet(), "احفظ");
        assertEquals(2, DB.get(app).countNotes());
        shows(texts(m), "رقم السباك 0100", "مشاوير السبت");
        View screen = m.getWindow().getDecorView();
        fill(screen, "دوّر في ملاحظاتك", "البوسطة");
        assertTrue(texts(m).contains("مشاوير السبت") && !texts(m).contains("رقم السباك 0100"));
        fill(screen, "دوّر في ملاحظاتك", "كهربائي");
        shows(texts(m), "مفيش نتائج");
        fill(screen, "دوّر في ملاحظاتك", "");

        tap(m, "مشاوير السبت");
        s = sheet();
        assertNotNull(find(s, "تعديل الملاحظة"));
        fill(s, "اكتب اللي في بالك…", "البنك\nالبوسطة\nالمكوجي");
        tap(s, "احفظ");
        assertEquals("مشاوير السبت", DB.get(app).notes("المكوجي").get(0).title);
        tap(m, "رقم السباك 0100");
        tap(sheet(), "امسح");
        tap(sheet(), "امسح");
        assertEquals(1, DB.get(app).countNotes());
        assertFalse(texts(m).contains("رقم السباك 0100"));
    }

    private static long day(int dayOfMonth, int hour) {
        Calendar c = Calendar.getInstance();
        return on(c.get(Calendar.YEAR), c.get(Calendar.MONTH), dayOfMonth, hour);
    }

    /** J9: the month grid's dots, a chosen day's panel, "+ مهمة" on that day, another day, the month before. */
    @Test public void calendarShowsDayDotsAndChosenDay() {
        DB db = DB.get(app);
        expense(app, 0, 5000, day(10, 13));
        note(app, "قائمة الاجتماع", "", day(10, 9));
        task(app, "ادفع القسط", day(20, 0), 0, "", day(20, 8), 0);

        MainActivity m = main(app);
        tap(m, "التقويم");
        assertEquals(2, dots(m, "10"));
        assertEquals(1, dots(m, "20"));
        tap(m, "10");
        shows(texts(m), Ar.dateWithDay(day(10, 0)), "مفيش مهام في اليوم ده", Ar.money(5000), " ملاحظات مكتوبة\n1\n");
        tap(m, "+ مهمة");
        fill(sheet(), "عنوان المهمة", "اجتماع الشغل");
        tap(sheet(), "احفظ");
        assertTrue(texts(m).contains("اجتماع الشغل"));
        assertEquals(day(10, 0), db.tasks("all", 0).get(0).dueAt);

        tap(m, "20");
        shows(texts(m), "ادفع القسط", Ar.dateWithDay(day(20, 0)));
        assertFalse(texts(m).contains("اجتماع الشغل"));
        Calendar now = Calendar.getInstance(), before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        ((ViewGroup) view(m, Ar.monthLabel(now.get(Calendar.YEAR), now.get(Calendar.MONTH))).getParent()).getChildAt(0).performClick();
        idle();
        assertNotNull(view(m, Ar.monthLabel(before.get(Calendar.YEAR), before.get(Calendar.MONTH))));
    }

    /** The dots under a day number in the grid. */
    private static int dots(MainActivity m, String dayNumber) {
        return ((ViewGroup) ((ViewGroup) view(m, dayNumber).getParent()).getChildAt(1)).getChildCount();
    }

    /** Cairo leaves summer time on 29 October 2026: the cells after it still name their own day. */
    @Test public void calendarCellsAreCalendarDaysAcrossDaylightSaving() {
        inCairo(() -> {
            MainActivity m = main(app);
            tap(m, "التقويم");
            m.calendarMonth.set(2026, Calendar.OCTOBER, 1);
            m.refresh();
            tap(m, "30");
            shows(texts(m), "الجمعة 30 أكتوبر");
        });
    }
}
