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
import android.view.View;
import android.view.ViewGroup;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.notify.ReminderReceiver;
import com.caldarel.youmy.notify.Reminders;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Times built with at(...) are compared as raw millis, so the fields stored by the pickers, the
 * filters and the alarms must match them exactly.
 */
public class TasksJobTest extends AppTest {

    /**
     * Read afresh on each call, so counts reflect alarms that have been scheduled and cancelled
     * since the last read.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** J4: home "مهمة" (an empty title first) → a dated, reminded, urgent, weekly goal; edited from the tasks tab. */
    @Test public void addAndEditTaskWithReminderAndRepeat() {
        MainActivity m = main(app);
        tap(m, "مهمة");
        View s = sheet();
        // Saving with an empty title must toast and store nothing.
        tap(s, "احفظ");
        assertEquals("اكتب عنوان المهمة", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DB.get(app).countOpenTasks());
        fill(s, "عنوان المهمة", "ادفع فاتورة النور");
        // The "no date" chip opens a date picker, and the reminder chip opens a date picker
        // followed by a time picker.
        tap(s, "من غير ميعاد");
        pickDate(at(2, 0, 0));
        tap(s, "من غير تذكير");
        pickDate(at(1, 0, 0));
        pickTime(9, 30);
        for (String chip : new String[]{"عاجل", "هدف", "كل أسبوع", "احفظ"}) tap(s, chip);

        Models.Task t = DB.get(app).tasks("all", 0).get(0);
        // Priority 2 follows from the "عاجل" chip. The fields are joined into one string so that a
        // mismatch shows all of them at once.
        assertEquals("ادفع فاتورة النور|" + at(2, 0, 0) + "|" + at(1, 9, 30) + "|2|true|weekly",
                t.title + "|" + t.dueAt + "|" + t.remindAt + "|" + t.priority + "|" + t.isGoal + "|" + t.repeatRule);
        assertEquals(1, alarms().size());
        assertEquals(at(1, 9, 30), alarms().get(0).triggerAtTime);
        assertEquals(ReminderReceiver.class.getName(),
                shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());

        tap(m, "مهامي");
        tap(m, "ادفع فاتورة النور");
        s = sheet();
        assertNotNull(find(s, "تعديل المهمة"));
        fill(s, "عنوان المهمة", "ادفع فاتورة النور والمية");
        tap(s, "احفظ");
        Models.Task e = DB.get(app).task(t.id);
        assertEquals("ادفع فاتورة النور والمية|weekly|" + at(1, 9, 30), e.title + "|" + e.repeatRule + "|" + e.remindAt);
        // Editing must keep the repeat rule and the reminder time, and it replaces the alarm
        // rather than adding a second one.
        assertTrue(alarms().size() == 1 && view(m, "ادفع فاتورة النور والمية") != null);
    }

    private static void tick(MainActivity m, String title) {
        // The row's first child takes the tick; idle lets the list and any sheet update.
        row(m, title).getChildAt(0).performClick();
        idle();
    }

    /** J5: the tasks tab's filters; ticking a weekly task (its next one, the badge sheet); reopening; deleting. */
    @Test public void finishFilterReopenAndDeleteTasks() {
        long now = System.currentTimeMillis();
        // Nine finished tasks, so that ticking the bread task makes ten and earns the "أول 10
        // مهام" badge checked below.
        for (int i = 0; i < 9; i++) task(app, "قديمة " + i, 0, 0, "", now, now);
        task(app, "اغسل العربية", at(-1, 0, 0), 0, "", now, 0);
        long bread = task(app, "اشتري عيش", at(0, 0, 0), at(1, 8, 0), "weekly", now, 0);
        // Scheduled so that ticking the task must cancel this alarm.
        Reminders.schedule(app, DB.get(app).task(bread));
        task(app, "اقرا كتاب", 0, 0, "", now, 0);
        task(app, "رتب الدولاب", at(3, 0, 0), 0, "", now, 0);
        MainActivity m = main(app);
        tap(m, "مهامي");
        // Only the car-wash task is due before today, so exactly one task is overdue.
        assertTrue(texts(m).contains("عندك 1 مهمة ميعادها فات"));
        tap(m, "النهارده");
        assertTrue(view(m, "اشتري عيش") != null && view(m, "اقرا كتاب") != null && view(m, "اغسل العربية") == null && view(m, "رتب الدولاب") == null);
        tap(m, "متأخرة");
        assertTrue(view(m, "اغسل العربية") != null && view(m, "اقرا كتاب") == null);

        tap(m, "مفتوحة");
        tick(m, "اشتري عيش");
        assertTrue(DB.get(app).task(bread).done);
        assertEquals(0, alarms().size());
        // The next weekly task gets the id after the two tasks added after bread, hence bread + 3.
        // It is due seven days after today's date and is open.
        Models.Task next = DB.get(app).task(bread + 3);
        assertEquals("اشتري عيش|" + at(7, 0, 0) + "|weekly|false", next.title + "|" + next.dueAt + "|" + next.repeatRule + "|" + next.done);
        shows(texts(sheet()), "أول 10 مهام", "الشارة دي بقت بتاعتك 🎉");
        tap(sheet(), "تمام");

        tap(m, "خلصت");
        tick(m, "اشتري عيش");
        assertFalse(DB.get(app).task(bread).done);
        // Reopening clears done and removes the next task that the earlier tick created.
        assertNull("reopened: its next one goes", DB.get(app).task(bread + 3));
        tap(m, "مفتوحة");
        row(m, "اغسل العربية").performLongClick();
        idle();
        tap(sheet(), "امسح");
        // This leaves bread, the book and the wardrobe tasks open: 3.
        assertTrue(view(m, "اغسل العربية") == null && DB.get(app).countOpenTasks() == 3);
    }

    /**
     * Adds an undated task with a reminder and schedules its alarm, returning the task's id.
     */
    private long reminded(String title, long remindAt) {
        long id = task(app, title, 0, remindAt, "", System.currentTimeMillis(), 0);
        Reminders.schedule(app, DB.get(app).task(id));
        return id;
    }

    /** J6: the task's alarm goes off; its notification carries the title and opens the tasks tab. */
    @Test public void reminderFiresNotificationThatOpensTasks() throws Exception {
        reminded("كلم الدكتور", at(1, 10, 0));
        // Sends the alarm's pending intent directly, as the alarm firing would; idle lets the
        // receiver post its notification.
        alarms().get(0).operation.send();
        idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("كلم الدكتور", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Prefs.setFlag(app, "onboarded", true);
        // MainActivity is built from the notification's own saved intent, which must land on the
        // tasks tab.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup().get();
        assertTrue(view(m, "مهامي") != null && view(m, "كلم الدكتور") != null);
    }

    /** J10: "المزيد" → reminders, grouped by day in time order; "إلغاء" clears one and its alarm. */
    @Test public void remindersListGroupsByDayAndCancels() {
        // Added out of time order, so the list has to sort by time within each day.
        reminded("ادفع الإيجار", at(1, 18, 0));
        reminded("جدد الرخصة", at(3, 9, 0));
        long doctor = reminded("كلم الدكتور", at(1, 10, 0));
        MainActivity m = main(app);
        tap(m, "المزيد");
        tap(sheet(), "التذكيرات");
        String s = texts(m);
        int[] order = {s.indexOf("بكرة"), s.indexOf("كلم الدكتور"), s.indexOf("ادفع الإيجار"),
                s.indexOf(Ar.dateWithDay(at(3, 9, 0))), s.indexOf("جدد الرخصة")};
        // Each index must be greater than the one before it, and the first must be past position
        // 0. The order is the tomorrow header, doctor (10:00), rent (18:00), the day-3 header,
        // then the license.
        for (int i = 0; i < order.length; i++) assertTrue(s, order[i] > (i == 0 ? 0 : order[i - 1]));
        ViewGroup row = row(m, "كلم الدكتور");
        // The row's last child is its cancel button.
        row.getChildAt(row.getChildCount() - 1).performClick();
        idle();
        assertEquals("التذكير اتلغى", ShadowToast.getTextOfLatestToast());
        // The reminder time is cleared and only its own alarm is removed, leaving the other two.
        assertTrue(DB.get(app).task(doctor).remindAt == 0 && alarms().size() == 2 && view(m, "كلم الدكتور") == null);
    }
}
