/*
 * The rules the jobs J25-J36 rest on: prayer times against the Egyptian survey authority's
 * published table, the Hijri date against a published day, habit streaks across gaps and month
 * and year ends, what Backup.read refuses, BackupIO's round trip of every table, and the digits
 * each region shows.
 */
package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.logic.Backup;
import com.caldarel.youmy.logic.Habits;
import com.caldarel.youmy.logic.PrayerTimes;
import com.caldarel.youmy.util.BackupIO;
import com.caldarel.youmy.util.HijriToday;
import com.caldarel.youmy.util.Locales;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Rules3Test extends AppTest {

    private static String day(PrayerTimes.Times t) {
        return String.join(" ", PrayerTimes.hhmm(t.fajr), PrayerTimes.hhmm(t.sunrise), PrayerTimes.hhmm(t.dhuhr),
                PrayerTimes.hhmm(t.asr), PrayerTimes.hhmm(t.maghrib), PrayerTimes.hhmm(t.isha));
    }

    @Test
    public void prayerTimes() {
        // Cairo, Saturday 22 November 2025, as the General Authority for Survey published it
        assertEquals("04:55 06:26 11:41 14:36 16:56 18:17",
                day(PrayerTimes.compute(2025, 11, 22, 30.0444, 31.2357, 2, PrayerTimes.method("egypt"))));
        // Umm al-Qura puts isha 90 minutes after maghrib
        PrayerTimes.Times mecca = PrayerTimes.compute(2025, 3, 22, 21.4225, 39.8262, 3, PrayerTimes.method("umm"));
        assertEquals(PrayerTimes.hhmm(mecca.maghrib + 1.5), PrayerTimes.hhmm(mecca.isha));
        // Tromsø at midsummer: no sunset, so the twilight prayers cannot be computed
        assertEquals("--:-- --:-- 12:46 17:58 --:-- --:--",
                day(PrayerTimes.compute(2025, 6, 21, 69.6492, 18.9553, 2, PrayerTimes.method("mwl"))));
    }

    @Test
    public void hijriDateOfAPublishedDay() {
        Calendar c = Calendar.getInstance();
        c.set(2025, Calendar.MARCH, 23, 12, 0, 0);   // published as 23 Ramadan 1446
        assertEquals("٢٣ رمضان ١٤٤٦ هـ", HijriToday.text(app, c.getTimeInMillis(), 0));
        assertEquals("٢٤ رمضان ١٤٤٦ هـ", HijriToday.text(app, c.getTimeInMillis(), 1));
        assertTrue(HijriToday.precise(app));
    }

    @Test
    public void habitStreaks() {
        Set<String> d = new HashSet<>(Arrays.asList("2024-12-30", "2024-12-31", "2025-01-01"));
        assertEquals(3, Habits.current(d, "2025-01-01", "2024-12-31"));
        // not ticked yet today: yesterday still holds the streak; two days off breaks it
        assertEquals(3, Habits.current(d, "2025-01-02", "2025-01-01"));
        assertEquals(0, Habits.current(d, "2025-01-03", "2025-01-02"));
        d.addAll(Arrays.asList("2025-02-27", "2025-02-28", "2025-03-01", "2025-03-02", "2025-03-04"));
        assertEquals(1, Habits.current(d, "2025-03-04", "2025-03-03"));
        assertEquals(4, Habits.best(d));
        assertEquals(3, Habits.best(new HashSet<>(Arrays.asList("2024-02-28", "2024-02-29", "2024-03-01"))));
    }

    @Test
    public void backupReadRefusesWhatIsNotAYoumyBackup() {
        assertNull(Backup.read("not json"));
        assertNull(Backup.read("{\"app\":\"notes\",\"version\":1,\"tables\":[]}"));
        assertNull(Backup.read("{\"app\":\"youmy\",\"version\":2,\"tables\":[]}"));
        assertNull(Backup.read("{\"app\":\"youmy\",\"version\":1}"));
        assertNull(Backup.read("{\"app\":\"youmy\",\"version\":1,\"tables\":[{\"rows\":[]}]}"));
        List<Backup.Table> ok = Backup.read("{\"app\":\"youmy\",\"version\":1,\"tables\":[{\"name\":\"notes\",\"rows\":"
                + "[{\"title\":{\"v\":null,\"t\":\"null\"},\"body\":{\"v\":\"x\",\"t\":\"text\"}}]},{\"name\":\"tasks\",\"rows\":[]}]}");
        assertNotNull(ok);
        assertEquals("notes: 1", Backup.summary(ok));
    }

    @Test
    public void backupRoundTripsEveryTableAndRollsBackABadFile() {
        DB db = DB.get(app);
        Models.Task t = new Models.Task();
        t.title = "ادفع \"الإيجار\"\nقبل ١";
        t.remindAt = 1_900_000_000_000L;
        db.addTask(t);
        Models.Expense e = new Models.Expense();
        e.amountCents = 123456;
        db.addExpense(e);
        db.addNote(new Models.Note());
        db.addItem(db.addList("البيت"), "رز", "2 كيلو");
        ContentValues badge = new ContentValues();
        badge.put("id", "first_task");
        badge.put("unlocked_at", 1_700_000_000_000L);
        db.getWritableDatabase().insert("badges", null, badge);
        db.toggleHabitDay(db.addHabit("اقرا"), "2025-03-01");
        db.setBudget("أكل", 500000);
        db.addDebt("عليا", "منى", 7500, 0, null);   // a null note
        db.bumpGoal(db.addGoal("جري", 5));

        String json = BackupIO.export(app);
        for (String table : BackupIO.TABLES) db.getWritableDatabase().delete(table, null, null);
        assertTrue(BackupIO.restore(app, json));
        String again = BackupIO.export(app);
        assertEquals(rows(json), rows(again));
        assertEquals(BackupIO.TABLES.length, Backup.summary(Backup.read(again)).split(" · ").length);
        assertTrue(json.contains("\"note\":{\"v\":null,\"t\":\"null\"}"));

        // a bad number part-way through leaves every table as it was
        String bad = json.replace("\"amount_cents\":{\"v\":\"7500\"", "\"amount_cents\":{\"v\":\"7,500\"");
        assertFalse(bad.equals(json));
        assertFalse(BackupIO.restore(app, bad));
        assertEquals(rows(json), rows(BackupIO.export(app)));
    }

    /** Every table's rows as "table column=value:type" lines, sorted, without the file's time. */
    private static List<String> rows(String json) {
        List<String> out = new ArrayList<>();
        for (Backup.Table t : Backup.read(json))
            for (Backup.Row r : t.rows) {
                List<String> cells = new ArrayList<>();
                for (int i = 0; i < r.columns.size(); i++)
                    cells.add(r.columns.get(i) + "=" + r.cells.get(i).value + ":" + r.cells.get(i).type);
                cells.sort(null);
                out.add(t.name + " " + cells);
            }
        out.sort(null);
        return out;
    }

    @Test
    public void regionDigits() {
        assertEquals("فاضل ٣ مهمة · ١٢:٠٥", Locales.digits("فاضل 3 مهمة · 12:05"));
        Locales.set(app, "ar-MA");
        assertEquals("12:05 د.م", Locales.digits("12:05 ") + Locales.currency());
        Locales.set(app, "xx");   // an unknown region falls back to Egypt's
        assertEquals("ar-EG ٧", Locales.savedTag(app) + " " + Locales.digits("7"));
    }
}
