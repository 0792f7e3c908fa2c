/*
 * Jobs J4, J5, J6 and J10 from where a user starts them: the task sheet from home and the tasks
 * tab, ticking, filtering and deleting rows, the reminder alarm firing, and the reminders list.
 */
package com.caldarel.youmy;

import static com.caldarel.youmy.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.notify.ReminderReceiver;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class TasksJobTest extends AppTest {

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** J4: home "مهمة" → a dated, reminded, urgent, weekly goal; then edited from the tasks tab. */
    @Test public void addAndEditTaskWithReminderAndRepeat() {
        MainActivity m = main(app);
        tap(m, "مهمة");
        View s = sheet();
        tap(s, "احفظ");
        assertEquals("اكتب عنوان المهمة", ShadowToast.getTextOfLatestToast());
        assertTrue(find(s, "مهمة جديدة") != null && DB.get(app).tasks("all", System.currentTimeMillis()).isEmpty());

        type(s, "عنوان المهمة", "ادفع فاتورة النور");
        tap(s, "من غير ميعاد");
        pickDate(at(2, 0, 0));
        tap(s, "من غير تذكير");
        pickDate(at(1, 0, 0));
        pickTime(9, 30);
        tap(s, "عاجل");
        tap(s, "هدف");
        tap(s, "كل أسبوع");
        tap(s, "احفظ");

        Models.Task t = DB.get(app).tasks("all", System.currentTimeMillis()).get(0);
        assertEquals("ادفع فاتورة النور", t.title);
        assertEquals(at(2, 0, 0), t.dueAt);
        assertEquals(at(1, 9, 30), t.remindAt);
        assertEquals(2, t.priority);
        assertTrue(t.isGoal);
        assertEquals("weekly", t.repeatRule);
        assertEquals(1, alarms().size());
        assertEquals(at(1, 9, 30), alarms().get(0).triggerAtTime);
        assertEquals(ReminderReceiver.class.getName(),
                shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());

        tap(m, "مهامي");
        tap(m, "ادفع فاتورة النور");
        s = sheet();
        assertNotNull(find(s, "تعديل المهمة"));
        type(s, "عنوان المهمة", "ادفع فاتورة النور والمية");
        tap(s, "احفظ");
        Models.Task e = DB.get(app).task(t.id);
        assertEquals("ادفع فاتورة النور والمية", e.title);
        assertEquals("weekly", e.repeatRule);
        assertEquals(at(1, 9, 30), e.remindAt);
        assertEquals(1, alarms().size());
        assertTrue(texts(m).contains("ادفع فاتورة النور والمية"));
    }

    private long task(String title, long dueAt, String repeat, boolean done) {
        Models.Task t = new Models.Task();
        t.title = title; t.dueAt = dueAt; t.repeatRule = repeat; t.done = done;
        t.createdAt = System.currentTimeMillis();
        if (done) t.doneAt = t.createdAt;
        return DB.get(app).addTask(t);
    }

    /** Taps the round tick on the row showing this title. */
    private static void tick(MainActivity m, String title) {
        ((android.view.ViewGroup) find(m.getWindow().getDecorView(), title).getParent().getParent()).getChildAt(0).performClick();
        idle();
    }

    /** J5: the tasks tab's filters, ticking a weekly task (its next one, the badge sheet), reopening, deleting. */
    @Test public void finishFilterReopenAndDeleteTasks() {
        for (int i = 0; i < 9; i++) task("مهمة قديمة " + i, 0, "", true);
        task("اغسل العربية", at(-1, 0, 0), "", false);
        long bread = task("اشتري عيش", at(0, 0, 0), "weekly", false);
        task("اقرا كتاب", 0, "", false);
        task("رتب الدولاب", at(3, 0, 0), "", false);
        MainActivity m = main(app);
        tap(m, "مهامي");
        assertTrue(texts(m).contains("عندك 1 مهمة ميعادها فات"));
        tap(m, "النهارده");
        String today = texts(m);
        assertTrue(today.contains("اشتري عيش") && today.contains("اقرا كتاب"));
        assertFalse(today.contains("اغسل العربية") || today.contains("رتب الدولاب"));
        tap(m, "متأخرة");
        assertTrue(texts(m).contains("اغسل العربية") && !texts(m).contains("اقرا كتاب"));

        tap(m, "مفتوحة");
        tick(m, "اشتري عيش");
        assertTrue(DB.get(app).task(bread).done);
        Models.Task next = DB.get(app).tasks("all", System.currentTimeMillis()).get(2);
        assertEquals("اشتري عيش", next.title);
        assertEquals(at(7, 0, 0), next.dueAt);
        assertEquals("weekly", next.repeatRule);
        View badge = sheet();
        assertNotNull(find(badge, "أول 10 مهام"));
        assertNotNull(find(badge, "الشارة دي بقت بتاعتك 🎉"));
        tap(badge, "تمام");

        tap(m, "خلصت");
        tick(m, "اشتري عيش");
        assertFalse(DB.get(app).task(bread).done);
        tap(m, "مفتوحة");
        ((View) find(m.getWindow().getDecorView(), "اغسل العربية").getParent().getParent()).performLongClick();
        idle();
        tap(sheet(), "امسح");
        assertFalse(texts(m).contains("اغسل العربية"));
        assertEquals(4, DB.get(app).countOpenTasks());
    }

    private Models.Task reminded(String title, long remindAt) {
        Models.Task t = new Models.Task();
        t.title = title; t.remindAt = remindAt; t.createdAt = System.currentTimeMillis();
        t.id = DB.get(app).addTask(t);
        com.caldarel.youmy.notify.Reminders.schedule(app, t);
        return t;
    }

    /** J6: the task's alarm goes off; its notification carries the title and opens the tasks tab. */
    @Test public void reminderFiresNotificationThatOpensTasks() throws Exception {
        reminded("كلم الدكتور", at(1, 10, 0));
        alarms().get(0).operation.send();
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("كلم الدكتور", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        Prefs.setFlag(app, "onboarded", true);
        MainActivity m = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertNotNull(find(m.getWindow().getDecorView(), "مهامي"));
        assertTrue(texts(m).contains("كلم الدكتور") && texts(m).contains("خلصت"));
    }

    /** J10: "المزيد" → reminders, grouped by day in time order; "إلغاء" clears one and its alarm. */
    @Test public void remindersListGroupsByDayAndCancels() {
        reminded("ادفع الإيجار", at(1, 18, 0));
        reminded("جدد الرخصة", at(3, 9, 0));
        Models.Task doctor = reminded("كلم الدكتور", at(1, 10, 0));
        MainActivity m = main(app);
        tap(m, "المزيد");
        tap(sheet(), "التذكيرات");
        String s = texts(m);
        String later = Ar.dateWithDay(at(3, 9, 0));
        int[] order = {s.indexOf("بكرة"), s.indexOf("كلم الدكتور"), s.indexOf("ادفع الإيجار"), s.indexOf(later), s.indexOf("جدد الرخصة")};
        for (int i = 0; i < order.length; i++) assertTrue(s, order[i] > (i == 0 ? 0 : order[i - 1]));
        ViewGroup row = (ViewGroup) find(m.getWindow().getDecorView(), "كلم الدكتور").getParent().getParent();
        row.getChildAt(row.getChildCount() - 1).performClick();
        idle();
        assertEquals("التذكير اتلغى", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DB.get(app).task(doctor.id).remindAt);
        assertEquals(2, alarms().size());
        assertFalse(texts(m).contains("كلم الدكتور"));
    }
}
