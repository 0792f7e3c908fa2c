/*
 * J28 the clock with its Hijri date and the stopwatch with laps; J29 prayer times for a chosen
 * city, method and the saved location, with the adhan alarms and their notification.
 */
package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.caldarel.youmy.logic.PrayerTimes;
import com.caldarel.youmy.util.HijriToday;
import com.caldarel.youmy.util.Locales;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/**
 * Checks the clock and prayer-time screens against values computed independently in the test. The
 * clock test matches the screen's Arabic-Indic digits with regular expressions and runs the
 * stopwatch for just over a second. The prayer test picks a city and a calculation method, turns
 * some adhan alerts on and off, goes through the location permission twice, and then checks that
 * every scheduled alarm falls at that day's fajr or isha time. Expected times come from
 * PrayerTimes.compute with the device's own time zone offset, through times, so the screen and the
 * alarms are compared against the same calculation.
 */
public class ClockPrayersJobTest extends AppTest {

    @Test
    public void clockShowsTimeHijriAndLaps() throws Exception {
        Activity a = Screens.tool(app, "الساعة والإيقاف");
        String shown = texts(a);
        assertTrue(shown, shown.contains(HijriToday.text(app, System.currentTimeMillis(), 0)));
        // The clock line is two Arabic-Indic digits, a colon, and two more digits, alone on its
        // line.
        assertTrue(shown, shown.matches("(?s).*\n[٠-٩]{2}:[٠-٩]{2}\n.*"));
        tap(a, "ابدأ");
        // Sleeping 1100 ms pushes the stopwatch past one second, so both the display and the laps
        // show a non-zero seconds digit.
        Thread.sleep(1100);
        tap(a, "لفة");
        tap(a, "لفة");
        tap(a, "ابدأ");
        shown = texts(a);
        // Elapsed display at 1 to 9 seconds with one tenth digit, followed by two lap lines of the
        // same form.
        assertTrue(shown, shown.matches("(?s).*\n٠٠:٠[١-٩]\\.[٠-٩]\n.*\nلفة ٠:٠[١-٩]\\.[٠-٩]\nلفة ٠:٠[١-٩]\\.[٠-٩]\n.*"));
        tap(a, "من الأول");
        shown = texts(a);
        // After the reset the display reads zero and no lap lines remain.
        assertTrue(shown, shown.contains("\n٠٠:٠٠.٠\n") && !shown.contains("لفة ٠"));
    }

    @Test
    public void prayerTimesCityMethodLocationAndAdhan() throws Exception {
        Activity a = Screens.more(app, "مواقيت الصلاة");
        tap(a, "المدينة");
        tap(Screens.sheet(), "الإسكندرية");
        tap(a, "طريقة الحساب");
        tap(Screens.sheet(), "أم القرى (مكة)");
        Calendar now = Calendar.getInstance();
        // Expected times for Alexandria, whose coordinates appear truncated on screen as ٣١، ٢٩.
        PrayerTimes.Times t = times(now, 31.2001, 29.9187);
        String shown = texts(a);
        // Under the chosen method isha is expected 1.5 hours, that is 90 minutes, after maghrib.
        assertTrue(shown, shown.contains("الإسكندرية  ·  ٣١، ٢٩") && shown.contains("أم القرى (مكة)")
                && shown.contains("العشاء\n" + Locales.digits(PrayerTimes.hhmm(t.maghrib + 1.5))));
        // Fajr, dhuhr and isha are switched on, then dhuhr is switched off again, so only fajr and
        // isha alerts should remain.
        Screens.press(a.getWindow().getDecorView(), "تنبيه الفجر، مقفول");
        Screens.press(a.getWindow().getDecorView(), "تنبيه الظهر، مقفول");
        Screens.press(a.getWindow().getDecorView(), "تنبيه العشاء، مقفول");
        assertEquals("هيوصلك تنبيه العشاء", ShadowToast.getTextOfLatestToast());
        Screens.press(a.getWindow().getDecorView(), "تنبيه الظهر، مفعّل");
        assertEquals("التنبيه اتقفل", ShadowToast.getTextOfLatestToast());

        // the location: refused once, then allowed with a fix in Jeddah
        tap(a, "استخدم موقعي");
        // Answers the screen's own permission request with a denial, using the request code it
        // asked with.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("من غير إذن الموقع"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(21.5433);
        fix.setLongitude(39.1728);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A network fix in Jeddah; the screen then labels the place with the truncated coordinates
        // ٢١، ٣٩.
        shadowOf(lm).simulateLocation(fix);
        tap(a, "استخدم موقعي");
        assertTrue(texts(a).contains("موقعك الحالي  ·  ٢١، ٣٩"));

        // The coordinates are cast to float, so the expected times are computed from the
        // float-rounded values.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmsAtFajrAndIsha(now, (float) 21.5433, (float) 39.1728);

        // the alarm goes off: the adhan notification
        alarms.get(0).operation.send();
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(n.getChannelId().startsWith("youmy_adhan_"));
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("حان وقت صلاة "));
        // The notification's title and text are the same sentence.
        assertEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT), n.extras.getCharSequence(Notification.EXTRA_TITLE));

        // another city: the alarms move to its times
        tap(a, "المدينة");
        tap(Screens.sheet(), "أسوان");
        alarmsAtFajrAndIsha(now, 24.0889, 32.8998);
    }

    /** From tomorrow on, every alarm set is at that day's fajr or isha for the place. */
    private List<ShadowAlarmManager.ScheduledAlarm> alarmsAtFajrAndIsha(Calendar now, double lat, double lon) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // The number of scheduled alarms must be between 12 and 14 inclusive.
        assertTrue("alarms: " + alarms.size(), alarms.size() >= 12 && alarms.size() <= 14);
        for (ShadowAlarmManager.ScheduledAlarm al : alarms) {
            Calendar d = Calendar.getInstance();
            d.setTimeInMillis(al.getTriggerAtMs());
            // Alarms for today are skipped; only later days are matched against that day's
            // computed times.
            if (d.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) continue;
            PrayerTimes.Times j = times(d, lat, lon);
            // Locale.US keeps the digits ASCII, so the string compares directly with
            // PrayerTimes.hhmm.
            String hm = String.format(java.util.Locale.US, "%02d:%02d", d.get(Calendar.HOUR_OF_DAY), d.get(Calendar.MINUTE));
            assertTrue(hm, hm.equals(PrayerTimes.hhmm(j.fajr)) || hm.equals(PrayerTimes.hhmm(j.isha)));
        }
        return alarms;
    }

    private static PrayerTimes.Times times(Calendar d, double lat, double lon) {
        // Calendar months start at 0, hence the +1; the zone offset at that instant, in hours,
        // carries any daylight saving shift.
        return PrayerTimes.compute(d.get(Calendar.YEAR), d.get(Calendar.MONTH) + 1, d.get(Calendar.DAY_OF_MONTH), lat, lon,
                d.getTimeZone().getOffset(d.getTimeInMillis()) / 3600000.0, PrayerTimes.method("umm"));
    }
}
