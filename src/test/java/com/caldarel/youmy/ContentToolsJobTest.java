/*
 * J22-J24: the content library saving into notes, tasks, budgets and lists; the starter ideas; the
 * tools screen's calculators and its tiles to the other tools.
 */
package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caldarel.youmy.content.Quotes;
import com.caldarel.youmy.content.Starters;
import com.caldarel.youmy.content.Tips;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Locales;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Runs three screens from the home tab's More menu: the content library, the starter ideas and the
 * tools. Each test taps through a screen as a user would, then checks the saved rows in the
 * database, the toast, or the text the sheet shows. Amounts the app formats with Ar.money are in
 * hundredths: 330 becomes 33000. Counts shown on screen pass through Locales.digits, so they are
 * compared in the digits the app displays.
 */
public class ContentToolsJobTest extends AppTest {

    /**
     * Opens home, taps the named tile under More, and returns the activity that the tap started.
     */
    private static Activity open(AppTest t, String tile) {
        MainActivity home = Screens.home(t.app);
        Screens.more(home, tile);
        return Screens.next(home);
    }

    /**
     * Uses the decor view so that text lookups also reach views outside the content layout.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** J22: a quote and a money tip as notes, a searched task template, a budget rule, a list. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contentLibrarySaves() {
        Activity c = open(this, "مكتبة المحتوى");
        TextView lists = find(root(c), "قوايم");
        // Native graphics mode makes measureText return a real width, so this checks that the tab
        // is wide enough for its whole label.
        assertTrue(lists.getWidth() >= lists.getPaint().measureText("قوايم"));
        tap(c, "احفظها كملاحظة");
        assertEquals("اتحفظت في ملاحظاتك", ShadowToast.getTextOfLatestToast());
        tap(c, "فلوس");
        tap(c, "احفظها كملاحظة");
        tap(c, "قوالب مهام");
        // The search field narrows the task templates; "فاتورة" matches a template with four
        // items.
        Screens.fill(root(c), "ابحث…", "فاتورة");
        assertTrue(texts(c).contains(Locales.digits("4") + " عنصر"));
        tap(c, "أضف كمهمة");
        Screens.fill(root(c), "ابحث…", "مفيش حاجة كده");
        assertTrue(texts(c).contains("مفيش نتائج"));
        // Clears the search so that later taps on other tabs see every item.
        Screens.fill(root(c), "ابحث…", "");
        tap(c, "ميزانيات");
        tap(c, "طبّقها");
        // Text that is not a number is refused with a toast and the sheet stays open, so the same
        // field can be filled again.
        Screens.fill(Screens.sheet(), "مثلاً 8000", "كتير");
        tap(Screens.sheet(), "طبّق");
        assertEquals("اكتب رقم صحيح", ShadowToast.getTextOfLatestToast());
        Screens.fill(Screens.sheet(), "مثلاً 8000", "8000");
        tap(Screens.sheet(), "طبّق");
        // Applying the budget rule to an income of 8000 sets eight budget lines.
        assertEquals("اتظبطت " + Locales.digits("8") + " بند في الميزانية", ShadowToast.getTextOfLatestToast());
        tap(c, "قوايم");
        tap(c, "أضف القايمة");

        DB db = DB.get(app);
        // Looking up notes by their exact text proves each one was saved once.
        assertEquals(1, db.notes(Quotes.ALL[0]).size());
        assertEquals(1, db.notes(Tips.MONEY[0]).size());
        List<Models.Task> tasks = db.openTasksForHome(System.currentTimeMillis(), 5);
        assertEquals("ادفع فاتورة الكهرباء", tasks.get(0).title);
        // 240000 hundredths is 2400, which is 30% of the 8000 typed in.
        assertEquals(240000L, (long) db.budgets().get("أكل وشرب"));
        assertEquals(8, db.budgets().size());
        assertEquals("بقالة الأسبوع", db.lists().get(0).title);
        // The first saved list is the weekly groceries, with nine items.
        assertEquals(9, db.lists().get(0).total);
    }

    /** J23: a challenge and a habit become today's tasks, a ready list lands in shopping. */
    @Test
    public void starterIdeasAdd() {
        Activity s = open(this, "أفكار للبداية");
        // The list starter's title is element 0 of its row in LISTS; the other elements are its
        // items.
        for (String idea : new String[]{Starters.CHALLENGES[0], Starters.HABITS[0], Starters.LISTS[0][0]}) {
            View row = (View) find(root(s), idea).getParent();
            // A list's title sits one layout deeper than a challenge or habit title, so its add
            // button is searched from the row's grandparent.
            if (idea.equals(Starters.LISTS[0][0])) row = (View) row.getParent();
            tap(row, "أضف");
        }
        assertEquals("القايمة اتضافت في المشتريات", ShadowToast.getTextOfLatestToast());
        // After adding, the habit row shows "اتضافت" under its name and the list's button reads
        // "متضافة".
        assertTrue(texts(s).contains(Starters.HABITS[0] + "\nاتضافت") && texts(s).contains("متضافة"));
        DB db = DB.get(app);
        List<Models.Task> tasks = db.openTasksForHome(System.currentTimeMillis(), 5);
        assertEquals(2, tasks.size());
        // Added challenges and habits fall due at the start of today.
        assertEquals(Ar.startOfDay(System.currentTimeMillis()), tasks.get(0).dueAt);
        // Each list item counts toward the total, but the title does not, hence length − 1.
        assertEquals(Starters.LISTS[0].length - 1, db.lists().get(0).total);
    }

    /** J24: the four calculators on typed input (one expression that doesn't parse), and a tile. */
    @Test
    public void toolsCompute() {
        Activity t = open(this, "الأدوات");
        // Each run holds the tile to open and the button to press, then pairs of field hint and
        // value to type.
        String[][] runs = {
                {"آلة حاسبة", "=", "مثال: (120+30)*15%", "(120+30)*15%"},
                {"آلة حاسبة", "=", "مثال: (120+30)*15%", "2+*3"},
                {"النسبة المئوية", "احسب", "الرقم", "30", "من إجمالي", "200"},
                {"تقسيم الفاتورة", "اقسم", "المبلغ", "300", "عدد الأشخاص", "4", "خدمة % (اختياري)", "10"},
                {"تحويل الوحدات", "حوّل", "القيمة", "10"}};
        StringBuilder out = new StringBuilder();
        for (String[] r : runs) {
            tap(t, r[0]);
            // Starts at 2 and steps by 2 to walk the hint/value pairs.
            for (int i = 2; i < r.length; i += 2) Screens.fill(Screens.sheet(), r[i], r[i + 1]);
            tap(Screens.sheet(), r[1]);
            // The sheet texts of every run are joined, and the checks below search the joined
            // text.
            out.append(texts(Screens.sheet()));
        }
        String all = out.toString();
        // (120+30)*15% gives 150 × 0.15 = 22.5; the newlines make it match a whole line.
        assertTrue(all, all.contains("\n" + Locales.digits("22.5") + "\n"));
        // "2+*3" does not parse, so the sheet shows the unknown-symbol message instead of a
        // result.
        assertTrue(all.contains("\nفيه رمز مش مفهوم\n"));
        // 30 out of 200 is 15%.
        assertTrue(all.contains(Locales.digits("15% من 200 = 30")));
        // 300 plus 10% service is 330, shown as Ar.money(33000); split four ways that is 82.50,
        // shown as Ar.money(8250).
        assertTrue(all.contains("الإجمالي " + Ar.money(33000) + " · كل واحد " + Ar.money(8250)));
        assertTrue(all.contains(Locales.digits("10 م = 1000 سم = 0.01 كم")));
        // 10 °C × 9/5 + 32 = 50 °F.
        assertTrue(all.contains(Locales.digits("10°م = 50°ف")));
        tap(t, "العادات");
        // The habits tile starts HabitsActivity directly rather than opening a sheet.
        Intent habits = shadowOf(t).getNextStartedActivity();
        assertEquals(HabitsActivity.class.getName(), habits.getComponent().getClassName());
    }
}
