/*
 * Builds MainActivity and ToolsActivity once, then walks the WALK table row by row on those same
 * two instances. Each row names where to tap, the label to tap and the expected outcome. A "more"
 * row first opens the "المزيد" sheet and taps the entry inside that dialog. The third cell's type
 * picks the check: a Class means an activity must have started and be of exactly that class, and a
 * String must appear in the dialog now showing, or else in the tapped activity. After the last
 * row, the crash log must be empty.
 */
package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.caldarel.youmy.util.Crash;
import com.caldarel.youmy.util.Prefs;
import com.caldarel.youmy.util.Voice;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Every screen opens: each bottom-bar tab, each "المزيد" entry and each tools tile lands on its
 * screen (the activity it starts opens, or the tab or sheet shows its own text) and none falls to
 * MainActivity's error screen.
 */
public class ScreensWalkTest extends AppTest {
    /**
     * MainActivity's error screen shows this text; each row checks that it is absent.
     */
    private static final String ERROR = "حصلت مشكلة في الشاشة دي";

    /** {where, label to tap, the activity it opens or a text its screen or sheet shows}. */
    private static final Object[][] WALK = {
        {"bar", "مهامي", "مفيش مهام مفتوحة"}, {"bar", "مصاريفي", "التقسيم"},
        {"bar", "التقويم", "ملاحظات مكتوبة"}, {"bar", "الرئيسية", "تحدي النهارده"},
        {"more", "ملاحظاتي", "اكتب أي حاجة عايز تفتكرها"}, {"more", "إنجازاتي", "ستريك التحدي"},
        {"more", "التذكيرات", "مفيش تذكيرات"}, {"more", "الإحصائيات", "المهام اللي خلصتها"},
        {"more", "المساعد", "إعدادات المساعد ›"}, {"more", "الإدخال بالصوت", Voice.unavailableMessage()},
        {"more", "ملخص الأسبوع", WeeklyActivity.class}, {"more", "العادات", HabitsActivity.class},
        {"more", "التركيز", FocusActivity.class}, {"more", "الميزانية", BudgetsActivity.class},
        {"more", "الديون", DebtsActivity.class}, {"more", "المشتريات", ShopActivity.class},
        {"more", "مواقيت الصلاة", PrayersActivity.class}, {"more", "أفكار للبداية", StartersActivity.class},
        {"more", "مكتبة المحتوى", ContentActivity.class}, {"more", "الأدوات", ToolsActivity.class},
        {"more", "نسخة احتياطية", BackupActivity.class}, {"more", "الإعدادات", SettingsActivity.class},
        {"tools", "آلة حاسبة", "="}, {"tools", "النسبة المئوية", "احسب"},
        {"tools", "تقسيم الفاتورة", "اقسم"}, {"tools", "تحويل الوحدات", "حوّل"},
        {"tools", "يومياتي", MainActivity.class}, {"tools", "العادات", HabitsActivity.class},
        {"tools", "عدّاد الأهداف", GoalsActivity.class}, {"tools", "قايمة المشتريات", ShopActivity.class},
        {"tools", "الساعة والإيقاف", ClockActivity.class}, {"tools", "مواقيت الصلاة", PrayersActivity.class},
        {"tools", "منظّم الملفات", OrganizeActivity.class}, {"tools", "أكواد QR", QrInfoActivity.class},
        {"tools", "ماسح المستندات", ScanActivity.class},
    };

    @Test
    public void everyScreenOpens() throws Exception {
        // Set before MainActivity is built, so the walk starts from its tabs rather than from
        // onboarding.
        Prefs.setFlag(app, "onboarded", true);
        // Both activities are built once and reused, so each row starts from whatever state the
        // rows before it left.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        for (Object[] step : WALK) {
            String where = (String) step[0], label = (String) step[1];
            // Only "tools" rows tap on ToolsActivity; "bar" and "more" rows both start from
            // MainActivity.
            Activity from = where.equals("tools") ? tools : main;
            if (where.equals("more")) {
                tap(from, "المزيد");
                // The entry sits in the sheet's window, not in the activity's view tree, so the
                // tap searches the dialog's decor view.
                tap(Screens.dialog().getWindow().getDecorView(), label);
            } else {
                tap(from, label);
            }
            Activity opened = Screens.next(from);
            // For example, "الديون" expects DebtsActivity to start, while "آلة حاسبة" expects "="
            // on the screen it shows.
            if (step[2] instanceof Class) {
                assertNotNull(label + " opens nothing", opened);
                // Compares exact classes, so a subclass of the expected activity would fail this
                // row.
                assertEquals(label, step[2], opened.getClass());
                assertFalse(label, texts(opened).contains(ERROR));
            } else {
                Dialog d = Screens.dialog();
                // A text row that opens a sheet is checked inside the sheet; one that only
                // switches a tab is checked against the tapped activity itself.
                String shown = d != null ? texts(d.getWindow().getDecorView()) : texts(from);
                assertTrue(label + " shows:\n" + shown, shown.contains((String) step[2]) && !shown.contains(ERROR));
                // Dismissed so that the next row's Screens.dialog() does not find this sheet and
                // search its stale texts.
                if (d != null) d.dismiss();
            }
        }
        // A crash recorded anywhere during the walk fails here, even when every row's own checks
        // passed.
        assertEquals("", Crash.read(app));
    }
}
