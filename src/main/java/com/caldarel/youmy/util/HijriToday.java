/*
 * Turns a moment into a Hijri date line such as "12 رمضان 1446 هـ", shifted by a whole number of
 * days, with its digits passed through Locales.digits. The date comes from ICU's IslamicCalendar
 * with the Umm al-Qura calculation; when that path throws, a tabular (arithmetic) Hijri calendar
 * is used instead and precise reports false. The last day computed is cached with its bounds, so
 * the clock screen can ask several times a second and only a new day (or another offset) does the
 * calendar work again.
 */
package com.caldarel.youmy.util;

import android.content.Context;

import java.util.Calendar;

/**
 * Today's Hijri date as Arabic text.
 *
 * The user's one-day adjustment arrives as {@code offsetDays}; the caller
 * adds the "approximate" note when {@link #precise} is false.
 */
public final class HijriToday {

    /** Month names, Muharram first, as index 0 of both calendars' month field. */
    private static final String[] MONTHS = {
            "محرم", "صفر", "ربيع الأول", "ربيع الآخر", "جمادى الأولى", "جمادى الآخرة",
            "رجب", "شعبان", "رمضان", "شوال", "ذو القعدة", "ذو الحجة"
    };

    // The last answer: valid for moments in [cachedFrom, cachedTo) with the same offset.
    private static long cachedFrom = 1, cachedTo = 0;
    private static int cachedOffset;
    private static String cachedText = "";

    /** Whether the last date came from ICU; null until one has been computed. */
    private static Boolean icuOk;

    private HijriToday() {}

    /**
     * The Hijri date of the local day holding {@code ms}, moved {@code offsetDays} days, e.g.
     * "12 رمضان 1446 هـ". Cheap when asked again for the same day.
     */
    public static synchronized String text(Context c, long ms, int offsetDays) {
        if (ms < cachedFrom || ms >= cachedTo || offsetDays != cachedOffset) {
            long from = Ar.startOfDay(ms);
            int[] ymd = compute(ms, offsetDays);
            cachedText = ymd[2] + " " + MONTHS[ymd[1]] + " " + ymd[0] + " هـ";
            cachedFrom = from;
            cachedTo = Ar.addDays(from, 1);
            cachedOffset = offsetDays;
        }
        // Digits are converted on every call, so a region change shows at once.
        return Locales.digits(cachedText);
    }

    /** True when the dates come from the Umm al-Qura calendar, false for the arithmetic one. */
    public static synchronized boolean precise(Context c) {
        if (icuOk == null) compute(System.currentTimeMillis(), 0);
        return icuOk;
    }

    /** {year, month 0..11, day} for the local day of ms plus offsetDays. */
    private static int[] compute(long ms, int offsetDays) {
        try {
            android.icu.util.IslamicCalendar ic = new android.icu.util.IslamicCalendar();
            ic.setCalculationType(android.icu.util.IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
            ic.setTimeInMillis(ms);
            if (offsetDays != 0) ic.add(android.icu.util.Calendar.DATE, offsetDays);
            int[] r = {ic.get(android.icu.util.Calendar.YEAR),
                    ic.get(android.icu.util.Calendar.MONTH),
                    ic.get(android.icu.util.Calendar.DAY_OF_MONTH)};
            icuOk = true;
            return r;
        } catch (Throwable t) {
            icuOk = false;
            return tabular(ms, offsetDays);
        }
    }

    /**
     * The 30-year-cycle arithmetic Hijri calendar (11 leap years per cycle): converts the local
     * Gregorian day to a Julian day number and counts from the epoch, 16 July 622. It can differ
     * from the sighted or Umm al-Qura month start by a day or so.
     */
    private static int[] tabular(long ms, int offsetDays) {
        Calendar g = Ar.cal(ms);
        g.add(Calendar.DATE, offsetDays);
        int y = g.get(Calendar.YEAR), m = g.get(Calendar.MONTH) + 1, d = g.get(Calendar.DAY_OF_MONTH);
        // Gregorian date to Julian day number.
        int a = (14 - m) / 12;
        int yy = y + 4800 - a, mm = m + 12 * a - 3;
        int jd = d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
        // Julian day number to tabular Hijri.
        int l = jd - 1948440 + 10632;
        int n = (l - 1) / 10631;
        l = l - 10631 * n + 354;
        int j = ((10985 - l) / 5316) * ((50 * l) / 17719) + (l / 5670) * ((43 * l) / 15238);
        l = l - ((30 - j) / 15) * ((17719 * j) / 50) - (j / 16) * ((15238 * j) / 43) + 29;
        int hm = (24 * l) / 709;
        int hd = l - (709 * hm) / 24;
        int hy = 30 * n + j - 30;
        return new int[]{hy, hm - 1, hd};
    }
}
