/*
 * Job J7 from home "مصروف" and the expenses tab: record, edit and delete expenses, and read the
 * month total, count and category split, this month and the month before.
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

public class MoneyJobTest extends AppTest {

    private static void add(MainActivity m, String amount, String category, String note) {
        tap(m, "مصروف");
        fill(sheet(), amount, category, note);
    }

    private static void fill(View s, String amount, String category, String note) {
        type(s, "المبلغ", amount);
        tap(s, category);
        type(s, "ملاحظة (اختياري)", note);
        tap(s, "احفظ");
    }

    @Test public void recordEditDeleteExpensesAndSwitchMonth() {
        MainActivity m = main(app);
        tap(m, "مصروف");
        View s = sheet();
        type(s, "المبلغ", "ميه");
        tap(s, "احفظ");
        assertEquals("اكتب مبلغ صحيح", ShadowToast.getTextOfLatestToast());
        fill(s, "١٢٥٫٥٠", "🚌 مواصلات", "تاكسي");
        add(m, "٣٠٠", "🍔 أكل وشرب", "");
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        last.set(Calendar.DAY_OF_MONTH, 15);
        tap(m, "مصروف");
        s = sheet();
        type(s, "المبلغ", "74,5");
        tap(s, "🧾 فواتير");
        tap(s, Ar.dueLabel(System.currentTimeMillis(), System.currentTimeMillis()));
        pickDate(last.getTimeInMillis());
        tap(s, "احفظ");
        assertEquals(3, DB.get(app).countExpensesBetween(0, Long.MAX_VALUE));

        tap(m, "مصاريفي");
        String t = texts(m);
        assertTrue(t, t.contains(Ar.money(42550)) && t.contains("2 مصروف مسجل") && t.contains("71%") && t.contains("29%"));
        tap(m, "تاكسي  ·  " + Ar.dateShort(System.currentTimeMillis()));
        s = sheet();
        assertNotNull(find(s, "تعديل المصروف"));
        type(s, "المبلغ", "100");
        tap(s, "احفظ");
        t = texts(m);
        assertTrue(t, t.contains(Ar.money(40000)) && t.contains("75%") && t.contains("25%"));
        tap(m, "أكل وشرب");
        tap(sheet(), "امسح");
        tap(sheet(), "امسح");
        t = texts(m);
        assertTrue(t, t.contains(Ar.money(10000)) && t.contains("1 مصروف مسجل") && !t.contains("أكل وشرب"));

        Calendar now = Calendar.getInstance();
        View label = find(m.getWindow().getDecorView(), Ar.monthLabel(now.get(Calendar.YEAR), now.get(Calendar.MONTH)));
        ((ViewGroup) label.getParent()).getChildAt(0).performClick();
        idle();
        t = texts(m);
        assertTrue(t, t.contains(Ar.monthLabel(last.get(Calendar.YEAR), last.get(Calendar.MONTH)))
                && t.contains(Ar.money(7450)) && t.contains("فواتير") && t.contains("100%"));
    }
}
