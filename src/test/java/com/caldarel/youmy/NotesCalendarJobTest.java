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
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Ar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class NotesCalendarJobTest extends AppTest {

    /** J8: home "ملاحظة" (empty first), the notes tab's add, search, edit and long-press delete. */
    @Test public void addSearchEditDeleteNotes() {
        MainActivity m = main(app);
        tap(m, "ملاحظة");
        View s = sheet();
        tap(s, "احفظ");
        assertEquals("اكتب حاجة الأول", ShadowToast.getTextOfLatestToast());
        type(s, "العنوان (اختياري)", "مشاوير السبت");
        type(s, "اكتب اللي في بالك…", "البنك\nالبوسطة");
        tap(s, "احفظ");
        tap(m, "المزيد");
        tap(sheet(), "ملاحظاتي");
        tap(m, " ملاحظة");
        type(sheet(), "اكتب اللي في بالك…", "رقم السباك 0100\nبعد العصر");
        tap(sheet(), "احفظ");
        assertEquals(2, DB.get(app).countNotes());
        assertTrue(texts(m).contains("رقم السباك 0100"));

        type(m.getWindow().getDecorView(), "دوّر في ملاحظاتك", "البوسطة");
        assertTrue(texts(m).contains("مشاوير السبت") && !texts(m).contains("رقم السباك 0100"));
        type(m.getWindow().getDecorView(), "دوّر في ملاحظاتك", "كهربائي");
        assertTrue(texts(m).contains("مفيش نتائج"));
        type(m.getWindow().getDecorView(), "دوّر في ملاحظاتك", "");

        tap(m, "مشاوير السبت");
        s = sheet();
        assertNotNull(find(s, "تعديل الملاحظة"));
        type(s, "اكتب اللي في بالك…", "البنك\nالبوسطة\nالمكوجي");
        tap(s, "احفظ");
        List<Models.Note> notes = DB.get(app).notes("المكوجي");
        assertEquals("مشاوير السبت", notes.get(0).title);
        ((View) find(m.getWindow().getDecorView(), "رقم السباك 0100").getParent()).performLongClick();
        idle();
        tap(sheet(), "امسح");
        assertEquals(1, DB.get(app).countNotes());
        assertFalse(texts(m).contains("رقم السباك 0100"));
    }

    private static long day(int dayOfMonth, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** J9: the month grid's dots, a chosen day's panel, "+ مهمة" on that day, another day, the month before. */
    @Test public void calendarShowsDayDotsAndChosenDay() {
        DB db = DB.get(app);
        Models.Expense e = new Models.Expense();
        e.amountCents = 5000; e.category = DB.CATEGORIES[0]; e.spentAt = day(10, 13); e.createdAt = e.spentAt;
        db.addExpense(e);
        Models.Note n = new Models.Note();
        n.title = "قائمة الاجتماع"; n.createdAt = n.updatedAt = day(10, 9);
        db.addNote(n);
        Models.Task t = new Models.Task();
        t.title = "ادفع القسط"; t.dueAt = day(20, 0); t.createdAt = day(20, 8);
        db.addTask(t);

        MainActivity m = main(app);
        tap(m, "التقويم");
        assertEquals(2, dots(m, "10"));
        assertEquals(1, dots(m, "20"));
        tap(m, "10");
        String s = texts(m);
        assertTrue(s, s.contains(Ar.dateWithDay(day(10, 0))) && s.contains("مفيش مهام في اليوم ده") && s.contains(Ar.money(5000)));
        assertEquals("1", ((android.widget.TextView) ((ViewGroup) find(m.getWindow().getDecorView(), " ملاحظات مكتوبة").getParent()).getChildAt(2)).getText().toString());
        tap(m, "+ مهمة");
        type(sheet(), "عنوان المهمة", "اجتماع الشغل");
        tap(sheet(), "احفظ");
        assertTrue(texts(m).contains("اجتماع الشغل"));
        assertEquals(day(10, 0), db.tasks("all", 0).get(0).dueAt);

        tap(m, "20");
        s = texts(m);
        assertTrue(s.contains("ادفع القسط") && !s.contains("اجتماع الشغل") && s.contains(Ar.dateWithDay(day(20, 0))));
        Calendar now = Calendar.getInstance(), before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        ((ViewGroup) find(m.getWindow().getDecorView(), Ar.monthLabel(now.get(Calendar.YEAR), now.get(Calendar.MONTH))).getParent()).getChildAt(0).performClick();
        idle();
        assertNotNull(find(m.getWindow().getDecorView(), Ar.monthLabel(before.get(Calendar.YEAR), before.get(Calendar.MONTH))));
    }

    /** The dots under a day number in the grid. */
    private static int dots(MainActivity m, String dayNumber) {
        return ((ViewGroup) ((ViewGroup) find(m.getWindow().getDecorView(), dayNumber).getParent()).getChildAt(1)).getChildCount();
    }

    /** Cairo leaves summer time on 29 October 2026: the cells after it still name their own day. */
    @Test public void calendarCellsAreCalendarDaysAcrossDaylightSaving() {
        TimeZone was = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Cairo"));
        try {
            MainActivity m = main(app);
            tap(m, "التقويم");
            m.calendarMonth.set(2026, Calendar.OCTOBER, 1);
            m.refresh();
            tap(m, "30");
            assertNotNull(texts(m), find(m.getWindow().getDecorView(), "الجمعة 30 أكتوبر"));
        } finally {
            TimeZone.setDefault(was);
        }
    }
}
