/*
 * J34 settings saved and applied, and the wipe; J35 the crash log shown, copied, shared and
 * cleared; J36 the home-screen widgets as the launcher's widget host shows them.
 */
package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Alerts;
import com.caldarel.youmy.util.Crash;
import com.caldarel.youmy.util.Locales;
import com.caldarel.youmy.util.Sound;
import com.caldarel.youmy.widget.TodayWidget;
import com.caldarel.youmy.widget.TodayWidgetMedium;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test drives the screens with taps, then checks the stored data, prefs or Robolectric
 * shadows behind what the screen shows.
 */
public class SettingsCrashWidgetJobTest extends AppTest {

    @Test
    public void settingsAreSavedAppliedAndWipeEmptiesData() {
        // With exact alarms denied, the settings screen shows that row as not allowed, and its
        // button must open the system request screen.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        DB db = DB.get(app);
        db.addTask(new Models.Task());
        db.addNote(new Models.Note());
        db.addGoal("أقرا كتب", 12);
        long walk = db.addHabit("امشي");
        db.toggleHabitDay(walk, "2026-12-01");
        db.addDebt("لي", "أحمد", 5000, 0, "");
        db.setBudget(DB.CATEGORIES[0], 100000);
        // The settings screen is reached from the "إنجازاتي" screen and followed to the activity
        // it starts.
        Activity main = Screens.more(app, "إنجازاتي");
        tap(main, "الإعدادات");
        Activity a = Screens.follow(main);
        String shown = texts(a);
        // Each row reads as label and value on separate lines, so a single contains() checks both
        // together.
        assertTrue(shown, shown.contains("إشعارات التطبيق\nمقفولة") && shown.contains("توقيت دقيق\nمش مسموح"));
        tap(a, "اسمح بالتوقيت الدقيق");
        assertEquals(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(a).getNextStartedActivity().getAction());
        tap(a, "اسمح بالإشعارات");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Robolectric shows no permission dialog, so the grant is made on the shadow first and the
        // result is then delivered by hand. The row must then reread as allowed.
        a.onRequestPermissionsResult(11, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(texts(a).contains("إشعارات التطبيق\nمسموحة"));

        tap(a, "الأصوات");
        assertFalse(Sound.enabled(app));
        // The large-font toggle recreates the activity, so the current instance is fetched again
        // before and after the tap.
        tap(Screens.now(a), "خط كبير");
        a = Screens.now(a);
        assertTrue(texts(a).contains("خط كبير\nمفعّل"));
        assertEquals(1.18f, a.getResources().getConfiguration().fontScale, 0.001f);
        // Sounds still read as off after the recreation, so that choice lives outside the activity
        // instance.
        assertTrue(texts(a).contains("الأصوات\nمقفولة"));

        tap(a, "أصوات التنبيهات");
        tap(Screens.sheet(), "غيّر");
        // The tone is tapped by its "▶ "-prefixed label in the picker sheet; its id must become
        // the choice for the first alert type.
        tap(Screens.sheet(), "▶ " + Alerts.ALL[14].name);
        assertEquals(Alerts.ALL[14].id, Alerts.chosenId(app, Alerts.TYPES[0]));
        tap(a, "الخطوط والتراخيص");
        assertTrue(texts(Screens.sheet()).contains("SIL OPEN FONT LICENSE"));
        tap(a, "الخصوصية وبياناتك");
        assertTrue(texts(Screens.sheet()).contains("مفيش حساب ولا تسجيل دخول"));

        tap(a, "امسح كل البيانات");
        // Cancelling first must leave the data intact: the one seeded task still counts as open.
        tap(Screens.sheet(), "إلغاء");
        assertEquals(1, db.countOpenTasks());
        tap(a, "امسح كل البيانات");
        tap(Screens.sheet(), "امسح كل حاجة");
        assertEquals("كل البيانات اتمسحت", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.countOpenTasks());
        assertTrue(db.notes("").isEmpty());
        assertTrue(db.goals().isEmpty() && db.habits().isEmpty() && db.habitDays(walk).isEmpty()
                && db.debts().isEmpty() && db.budgets().isEmpty());

        // Before the change, digits come out in Arabic-Indic form; after choosing the Saudi
        // locale, "12" stays in Western digits.
        assertEquals("١٢", Locales.digits("12"));
        tap(a, "اللغة والأرقام");
        tap(Screens.sheet(), "عربي سعودي  ·  ر.س");
        // Changing the language finishes settings and starts MainActivity afresh, with the tag
        // "ar-SA" saved.
        assertTrue(a.isFinishing());
        assertTrue(Screens.follow(a) instanceof MainActivity);
        assertEquals("ar-SA", Locales.savedTag(app));
        assertEquals("12", Locales.digits("12"));
    }

    @Test
    public void crashLogIsShownCopiedSharedAndCleared() throws Exception {
        // The uncaught exception is thrown on a thread named "sync", and that name must appear in
        // the crash screen's title line.
        Thread worker = new Thread(() -> { throw new IllegalStateException("الفاتورة فاضية"); }, "sync");
        worker.start();
        // The join makes sure the thread has died, and its crash has been handled, before the app
        // is launched.
        worker.join();
        Activity a = Screens.launch(app);
        // A launch after an unseen crash opens CrashActivity instead of the usual start; showing
        // the crash marks it as seen.
        assertTrue(a instanceof CrashActivity);
        String shown = texts(a);
        assertTrue(shown, shown.contains("التطبيق قفل بسبب خطأ غير متوقع (sync)")
                && shown.contains("java.lang.IllegalStateException: الفاتورة فاضية"));
        assertFalse(Crash.hasUnseen(app));
        tap(a, "انسخ");
        ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Crash.read(app), cb.getPrimaryClip().getItemAt(0).getText().toString());
        tap(a, "شارك");
        // Sharing starts a chooser, so the text is read from the inner intent it wraps.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Crash.read(app), share.getStringExtra(Intent.EXTRA_TEXT));
        tap(a, "امسح سجل الخطأ");
        assertTrue(a.isFinishing());
        assertEquals("", Crash.read(app));
    }

    @Test
    public void widgetsShowOpenTasksAndPlusOpensTheTaskSheet() {
        com.caldarel.youmy.util.Prefs.setFlag(app, "onboarded", true);
        DB db = DB.get(app);
        for (String title : new String[]{"ادفع الإيجار", "اشتري دوا", "كلم السباك", "خلصانة"}) {
            Models.Task t = new Models.Task();
            t.title = title;
            t.done = title.equals("خلصانة");
            // The offset uses the open count before each add: 0, 1, 2 and 3 hours. The rent task
            // therefore comes first, and the done task is left out of both widgets.
            t.dueAt = System.currentTimeMillis() + db.countOpenTasks() * 3600_000L;
            db.addTask(t);
        }
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        View small = host.getViewFor(host.createWidget(TodayWidget.class, R.layout.widget_small));
        View medium = host.getViewFor(host.createWidget(TodayWidgetMedium.class, R.layout.widget_medium));
        // Both layouts share the header line and the "+" button, which are stripped so that only
        // the count and the titles are compared.
        assertEquals("3\nادفع الإيجار\n", texts(small).replace("يومي\n+\n", ""));
        assertEquals("فاضل 3 مهمة\n• ادفع الإيجار\n• اشتري دوا\n• كلم السباك\n", texts(medium).replace("يومي\n+\n", ""));

        small.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // Tapping the small widget opens the app on tab index 1.
        assertEquals(1, open.getIntExtra("open_tab", -1));
        medium.findViewById(R.id.widget_add).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        // the app already open: the "+" reaches it as a new intent
        Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent(add));
        // Lets the sheet posted by the new intent show before its text is read.
        idle();
        assertTrue(texts(Screens.sheet()).contains("مهمة جديدة"));
        // Dismissed so that the fresh-launch check below sees its own sheet and not this one.
        Screens.dialog().dismiss();
        // The same "+" intent must also work as a cold start, landing in MainActivity with the
        // task sheet open.
        Activity m = Screens.open(add);
        assertTrue(m instanceof MainActivity);
        assertTrue(texts(Screens.sheet()).contains("مهمة جديدة"));
    }
}
