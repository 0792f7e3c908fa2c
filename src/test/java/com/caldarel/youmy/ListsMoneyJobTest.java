/*
 * J19-J21: shopping lists (items, ticks, text, copy, image, delete), debts with their totals, and
 * monthly budgets with the over-limit mark.
 */
package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Ar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test drives real activities by tapping visible labels and filling fields through the
 * Screens helpers, then checks both the text on screen and what DB holds afterwards.
 */
public class ListsMoneyJobTest extends AppTest {

    /** The view holding the text, {@code up} parents above it. */
    private static View around(Activity a, String text, int up) {
        // Each loop step climbs one parent. With up=2 from an item's name, it reaches the item's
        // row, whose first child is clicked to tick it in shoppingList.
        View v = find(a.getWindow().getDecorView(), text);
        // The cast assumes every parent up to that height is a View, so an up count that reaches
        // past the window's root view throws ClassCastException.
        for (int i = 0; i < up; i++) v = (View) v.getParent();
        return v;
    }

    private static Intent shared(Activity a) {
        // Sharing starts a chooser, so the actual send intent is read from the chooser's
        // EXTRA_INTENT. getNextStartedActivity also consumes the started intent, so the next call
        // sees the following one.
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** J19: a list from the home tile, items added, ticked and removed, sent as text and image, deleted. */
    @Test
    public void shoppingList() {
        MainActivity home = Screens.home(app);
        tap(home, "مشتريات");
        Activity shop = Screens.next(home);
        // A list without a name is refused with a toast before anything is created.
        tap(shop, "+ قائمة");
        tap(Screens.sheet(), "اعمل القائمة");
        assertEquals("اكتب اسم القائمة", ShadowToast.getTextOfLatestToast());
        Screens.fill(Screens.sheet(), "اسم القائمة (مثال: مشتريات البيت)", "مشتريات البيت");
        tap(Screens.sheet(), "اعمل القائمة");
        // The third item has an empty quantity and is still added. The fourth has an empty name,
        // so it is refused with the toast checked after the loop.
        String[][] items = {{"عيش", "2"}, {"لبن", "1 لتر"}, {"طماطم", ""}, {"", "3"}};
        for (String[] it : items) {
            Screens.fill(shop.getWindow().getDecorView(), "اسم الصنف", it[0]);
            Screens.fill(shop.getWindow().getDecorView(), "الكمية", it[1]);
            tap(shop, "ضيف");
        }
        assertEquals("اكتب اسم الصنف", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) around(shop, "عيش", 2)).getChildAt(0).performClick();
        idle();
        // Removing the tomato row leaves two items, hence the "(2)" count.
        tap(around(shop, "طماطم", 2), "✕");
        assertTrue(texts(shop).contains("الأصناف (2)"));
        // Unticked items come first with a bullet and ticked ones after with a check, so milk
        // precedes bread although bread was added first. An item with a quantity shows " — " and
        // the quantity, and a blank line comes before the footer.
        String text = "🛒 مشتريات البيت\n• لبن — 1 لتر\n✓ عيش — 2\n\nمن تطبيق يومي";
        tap(shop, "ابعت القائمة");
        assertEquals(text, shared(shop).getStringExtra(Intent.EXTRA_TEXT));
        // Copy puts exactly the same text on the clipboard.
        tap(shop, "انسخ");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, cm.getPrimaryClip().getItemAt(0).getText().toString());
        tap(shop, "ابعت القائمة صورة");
        Intent png = shared(shop);
        assertEquals("image/png", png.getType());
        // The image is served by the app's own content provider under the name shopping.png.
        assertEquals("content://com.caldarel.youmy.files/shopping.png", png.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString());
        Models.ShopList list = DB.get(app).lists().get(0);
        // 1/2 is one ticked item out of the two left; neither the removed item nor the refused one
        // is counted.
        assertEquals("1/2", list.doneCount + "/" + list.total);
        tap(shop, "امسح القائمة");
        // Deleting needs a confirmation in a second sheet; after it the DB has no lists and the
        // empty-state text shows.
        tap(Screens.sheet(), "امسح");
        assertTrue(DB.get(app).lists().isEmpty());
        assertTrue(texts(shop).contains("مفيش قوائم لسه"));
    }

    /** J20: three debts (one first without an amount), one settled, one deleted; totals follow. */
    @Test
    public void debtsAndTotals() {
        MainActivity home = Screens.home(app);
        Screens.more(home, "الديون");
        Activity debts = Screens.next(home);
        // Amounts are typed in pounds, while Ar.money is given hundredths: 250 + 75.5 = 325.50
        // becomes 32550.
        String[][] input = {{"حد ليا فلوس", "أحمد", "250"}, {"أنا مديون", "سارة", "100"},
                {"حد ليا فلوس", "منى", "75.5"}};
        for (String[] d : input) {
            tap(debts, d[0]);
            Screens.fill(Screens.sheet(), "اسم الشخص", d[1]);
            // Ahmed's first save has no amount yet, so it is refused; the sheet stays open and is
            // filled again below.
            if (d[1].equals("أحمد")) {
                tap(Screens.sheet(), "احفظ");
                assertEquals("اكتب مبلغ صحيح", ShadowToast.getTextOfLatestToast());
            }
            Screens.fill(Screens.sheet(), "المبلغ بالجنيه", d[2]);
            tap(Screens.sheet(), "احفظ");
        }
        // Owed to me is 250 + 75.50 = 32550 and owed by me is 100 = 10000.
        assertTrue(texts(debts).contains("ليا عند الناس\n" + Ar.money(32550) + "\nعليّا للناس: " + Ar.money(10000)));
        // Three parents up from the name is the debt's card holding its action buttons; settling
        // is confirmed in a sheet.
        tap(around(debts, "أحمد", 3), "اتقضى");
        tap(Screens.sheet(), "اتقضى");
        tap(around(debts, "سارة", 3), "امسح السجل");
        tap(Screens.sheet(), "امسح");
        String screen = texts(debts);
        // Settling Ahmed leaves only Mona's 7550 owed to me, and deleting Sara drops my debts to
        // 0.
        assertTrue(screen, screen.contains("ليا عند الناس\n" + Ar.money(7550) + "\nعليّا للناس: " + Ar.money(0)));
        // A settled debt stays listed with its amount and the settled mark, which is why DB still
        // holds two debts.
        assertTrue(screen.contains("ليك عنده " + Ar.money(25000) + "  ·  اتقضى"));
        assertFalse(screen.contains("سارة"));
        assertEquals(2, DB.get(app).debts().size());
    }

    /** J21: limits for two categories, one exceeded and marked; a limit that isn't a number is refused. */
    @Test
    public void budgetsMarkOverLimit() {
        // Food gets 9000 + 6000 = 15000 and transport 4000, matching the amounts in the budget
        // lines checked below.
        Screens.spend(app, 9000, "أكل وشرب", 0);
        Screens.spend(app, 6000, "أكل وشرب", 0);
        Screens.spend(app, 4000, "مواصلات", 0);
        MainActivity home = Screens.home(app);
        Screens.more(home, "الميزانية");
        Activity b = Screens.next(home);
        // The third limit is a word, not digits, so it is refused with the toast checked after the
        // loop, and bills keeps no limit.
        String[][] limits = {{"أكل وشرب", "100"}, {"مواصلات", "200"}, {"فواتير", "مية"}};
        for (String[] l : limits) {
            tap(b, l[0]);
            Screens.fill(Screens.sheet(), "المبلغ بالجنيه (0 يمسح الحد)", l[1]);
            tap(Screens.sheet(), "احفظ");
        }
        assertEquals("اكتب مبلغ صحيح", ShadowToast.getTextOfLatestToast());
        // Food spent 15000 against a 100-pound limit (10000), so its line carries the over-limit
        // mark.
        String over = "صرفت " + Ar.money(15000) + " من " + Ar.money(10000) + "  ·  عدّيت الحد";
        assertTrue(texts(b), texts(b).contains("أكل وشرب\n" + over));
        // The over-limit line is drawn in this exact ARGB colour.
        assertEquals(0xffe0533d, find(b.getWindow().getDecorView(), over).getCurrentTextColor());
        // Transport at 4000 of 20000 has no mark; the trailing "\n" proves nothing follows the
        // amount on that line.
        assertTrue(texts(b).contains("مواصلات\nصرفت " + Ar.money(4000) + " من " + Ar.money(20000) + "\n"));
        assertTrue(texts(b).contains("فواتير\nمن غير حد"));
        assertEquals(2, DB.get(app).budgets().size());
        // Limits are stored in hundredths and keyed by category name: 100 pounds becomes 10000.
        assertEquals(10000L, (long) DB.get(app).budgets().get("أكل وشرب"));
    }
}
