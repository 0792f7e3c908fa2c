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

/**
 * Drives the expense sheet from home and the expenses tab, then checks the month totals, count and
 * percentages against the stored expenses.
 */
public class MoneyJobTest extends AppTest {

    /**
     * Fills the amount, picks the category by its chip label with emoji, and fills the note.
     */
    private static void fill(View s, String amount, String category, String note) {
        Screens.fill(s, "المبلغ", amount);
        tap(s, category);
        Screens.fill(s, "ملاحظة (اختياري)", note);
    }

    /** J7: home "مصروف" (an amount that doesn't parse first), three expenses, one last month; edit, delete, month switch. */
    @Test public void recordEditDeleteExpensesAndSwitchMonth() {
        MainActivity m = main(app);
        long now = System.currentTimeMillis();
        tap(m, "مصروف");
        View s = sheet();
        // A spelled-out number does not parse, so saving is refused and the same sheet is reused.
        Screens.fill(s, "المبلغ", "ميه");
        tap(s, "احفظ");
        assertEquals("اكتب مبلغ صحيح", ShadowToast.getTextOfLatestToast());
        // Arabic-Indic digits with the Arabic decimal separator are accepted as 125.50.
        fill(s, "١٢٥٫٥٠", "🚌 مواصلات", "تاكسي");
        tap(s, "احفظ");
        tap(m, "مصروف");
        fill(sheet(), "٣٠٠", "🍔 أكل وشرب", "");
        tap(sheet(), "احفظ");
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        last.set(Calendar.DAY_OF_MONTH, 15);
        tap(m, "مصروف");
        s = sheet();
        // A comma also works as the decimal point (74.50). The date chip starting with "النهارده •
        // " opens the picker, set to the 15th of last month.
        fill(s, "74,5", "🧾 فواتير", "");
        starting(s, "النهارده • ").performClick();
        pickDate(last.getTimeInMillis());
        tap(s, "احفظ");
        // All three expenses are stored, whichever month they belong to.
        assertEquals(3, DB.get(app).countExpensesBetween(0, Long.MAX_VALUE));

        tap(m, "مصاريفي");
        // This month holds 125.50 + 300 = 425.50 (42550) in 2 expenses; 300/425.5 ≈ 70.5% rounds
        // to 71% and 125.5/425.5 ≈ 29.5% shows 29%.
        shows(texts(m), Ar.money(42550), "2 مصروف مسجل", "71%", "29%");
        tap(m, "تاكسي  ·  " + Ar.dateShort(now));
        s = sheet();
        assertNotNull(find(s, "تعديل المصروف"));
        Screens.fill(s, "المبلغ", "100");
        tap(s, "احفظ");
        // After the edit the total is 100 + 300 = 400 (40000), split 75% and 25%.
        shows(texts(m), Ar.money(40000), "75%", "25%");
        tap(m, "أكل وشرب");
        // Deleting takes two taps: delete in the edit sheet, then confirm in a second sheet.
        tap(sheet(), "امسح");
        tap(sheet(), "امسح");
        shows(texts(m), Ar.money(10000), "1 مصروف مسجل");
        assertFalse(texts(m).contains("أكل وشرب"));

        Calendar c = Calendar.getInstance();
        ((ViewGroup) view(m, Ar.monthLabel(c.get(Calendar.YEAR), c.get(Calendar.MONTH))).getParent()).getChildAt(0).performClick();
        idle();
        shows(texts(m), Ar.monthLabel(last.get(Calendar.YEAR), last.get(Calendar.MONTH)), Ar.money(7450), "فواتير", "100%");
    }
}
