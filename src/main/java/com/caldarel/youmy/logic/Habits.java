/*
 * Computes habit streaks from a set of completed days stored as zero-padded yyyy-MM-dd strings.
 * Both streak methods step from day to day with shift, so stored strings must match shift's padded
 * format or lookups miss.
 */
package com.caldarel.youmy.logic;

import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

/** حساب سلاسل الأيام المتتالية للعادات (تواريخ بصيغة yyyy-MM-dd). */
public final class Habits {

    private Habits() {}

    public static int current(Set<String> doneDays, String today, String yesterday) {
        if (doneDays == null || doneDays.isEmpty()) return 0;
        // Yesterday is accepted as an anchor so a streak survives until today's check-in. For
        // example, with days 9 and 10 done and today being 11, the anchor is 10 and the result is
        // 2.
        String anchor = doneDays.contains(today) ? today
                : doneDays.contains(yesterday) ? yesterday : null;
        if (anchor == null) return 0;
        int s = 0;
        String d = anchor;
        while (doneDays.contains(d)) { s++; d = shift(d, -1); }
        return s;
    }

    public static int best(Set<String> doneDays) {
        if (doneDays == null || doneDays.isEmpty()) return 0;
        int best = 0;
        for (String d : doneDays) {
            // Only a day with no predecessor starts a run, so each run is walked forward once
            // rather than from every member.
            if (!doneDays.contains(shift(d, -1))) {
                int s = 1;
                String n = shift(d, +1);
                while (doneDays.contains(n)) { s++; n = shift(n, +1); }
                if (s > best) best = s;
            }
        }
        return best;
    }

    /** يُرجع التاريخ yyyy-MM-dd مُزاحاً بعدد الأيام، أو التاريخ نفسه إن تعذّر تحليله. */
    public static String shift(String date, int days) {
        try {
            String[] p = date.split("-");
            Calendar c = Calendar.getInstance();
            // clear() resets all fields so no clock state from getInstance leaks in. The month is
            // zero-based, and add rolls across month and year ends.
            c.clear();
            c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
            c.add(Calendar.DATE, days);
            return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        } catch (Exception e) { return date; }
    }
}
