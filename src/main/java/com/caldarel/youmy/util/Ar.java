/*
 * Converts epoch milliseconds into local calendar values and Arabic display text, and parses typed
 * amounts into cents. Each date helper builds a fresh Calendar through cal, so results follow the
 * device's default time zone. dayKey and fromDayKey convert between a timestamp and a "yyyy-MM-dd"
 * key, and dayKeyAdd chains them through addDays. Money is held as whole cents; money and number
 * share group for thousands commas and pass the text through Locales before display.
 */
package com.caldarel.youmy.util;

import java.util.Calendar;
import java.util.Locale;

/** Arabic-first formatting helpers. */
public final class Ar {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so the array must start on Sunday.
     */
    public static final String[] DAYS = {"الأحد", "الاتنين", "التلات", "الأربع", "الخميس", "الجمعة", "السبت"};

    public static final String[] MONTHS = {"يناير", "فبراير", "مارس", "أبريل", "مايو", "يونيو",
            "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر"};

    public static Calendar cal(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }

    public static long startOfDay(long ms) {
        Calendar c = cal(ms);
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long endOfDay(long ms) {
        // The next day's start, so a 23- or 25-hour daylight-saving day ends at its own midnight.
        return startOfDay(addDays(ms, 1)) - 1;
    }

    public static long addDays(long ms, int days) {
        Calendar c = cal(ms);
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTimeInMillis();
    }

    /** "yyyy-MM-dd" key for a date. */
    public static String dayKey(long ms) {
        Calendar c = cal(ms);
        // Locale.US keeps the key's digits Latin. MONTH is zero-based, hence the +1, so 22 May
        // 2026 gives "2026-05-22".
        return String.format(Locale.US, "%04d-%02d-%02d",
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Add a number of days to a "yyyy-MM-dd" key, returning a new key. */
    public static String dayKeyAdd(String key, int days) {
        // calendar days, so a daylight-saving change can't land on the wrong date
        return dayKey(addDays(fromDayKey(key), days));
    }

    /**
     * A malformed key throws from the split indexing or from parseInt. clear() zeroes every field,
     * milliseconds included, so the result is local midnight of that date.
     */
    public static long fromDayKey(String key) {
        String[] p = key.split("-");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]), 0, 0, 0);
        return c.getTimeInMillis();
    }

    /** e.g. "22 مايو" */
    public static String dateShort(long ms) {
        Calendar c = cal(ms);
        return c.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[c.get(Calendar.MONTH)];
    }

    /** e.g. "الجمعة 22 مايو 2026" */
    public static String dateFull(long ms) {
        Calendar c = cal(ms);
        return DAYS[c.get(Calendar.DAY_OF_WEEK) - 1] + " "
                + c.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[c.get(Calendar.MONTH)]
                + " " + c.get(Calendar.YEAR);
    }

    /** e.g. "الجمعة 22 مايو" */
    public static String dateWithDay(long ms) {
        Calendar c = cal(ms);
        return DAYS[c.get(Calendar.DAY_OF_WEEK) - 1] + " "
                + c.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[c.get(Calendar.MONTH)];
    }

    /** e.g. "9:40 ص" — 12-hour clock with Arabic am/pm. */
    public static String time(long ms) {
        Calendar c = cal(ms);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        String ap = h < 12 ? "ص" : "م";
        // Maps hours 0..23 onto 1..12: 0:05 gives "12:05 ص" and 13:07 gives "1:07 م".
        int h12 = h % 12;
        if (h12 == 0) h12 = 12;
        return h12 + ":" + (m < 10 ? "0" + m : String.valueOf(m)) + " " + ap;
    }

    /** Month name followed by the year, e.g. "مايو 2026". */
    public static String monthLabel(int year, int month) {
        return MONTHS[month] + " " + year;
    }

    /** "النهارده" / "بكرة" / "امبارح" / otherwise the weekday and date. */
    public static String relative(long ms, long now) {
        // Day starts are compared, so any two times on one local date match. Tomorrow and
        // yesterday come from calendar addition, not from adding or subtracting 24 hours.
        long day = startOfDay(ms);
        long today = startOfDay(now);
        if (day == today) return "النهارده";
        if (day == addDays(today, 1)) return "بكرة";
        if (day == addDays(today, -1)) return "امبارح";
        return dateWithDay(ms);
    }

    /** Due-date line with time: "النهارده • 3:00 م" or the date if a date-only stamp. */
    public static String dueLabel(long ms, long now) {
        Calendar c = cal(ms);
        // Seconds are ignored, so any stamp at exactly 00:00 local time counts as date-only.
        boolean dateOnly = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0;
        if (dateOnly) return relative(ms, now);
        return relative(ms, now) + " • " + time(ms);
    }

    /** Amount given in cents, with grouped digits and the currency after it. */
    public static String money(long cents) {
        // Example: -123456 gives whole 1234 and frac 56, hence "-1,234.56". An input of 1200 gives
        // "12" because a zero fraction is dropped, and 1205 pads to "12.05".
        boolean neg = cents < 0;
        long v = Math.abs(cents);
        long whole = v / 100;
        long frac = v % 100;
        String w = group(whole);
        String s = frac != 0 ? w + "." + (frac < 10 ? "0" + frac : String.valueOf(frac)) : w;
        return ((neg ? "-" : "") + Locales.digits(s) + " " + Locales.currency());
    }

    public static String number(long n) { return Locales.digits(group(n)); }

    private static String group(long n) {
        String s = String.valueOf(n);
        StringBuilder sb = new StringBuilder();
        int len = s.length();
        // Walks the digits from the right, adding a comma after every third unless the leftmost
        // digit was just written (a minus sign is not a digit). For 1234567 it builds "765,432,1",
        // which reverses to "1,234,567".
        for (int i = len - 1, run = 0; i >= 0; i--) {
            sb.append(s.charAt(i));
            run++;
            if (run % 3 == 0 && i > 0 && s.charAt(i - 1) != '-') sb.append(',');
        }
        return sb.reverse().toString();
    }

    /**
     * Parse a user-typed money string (Latin or Arabic digits, "." or "," or "٫" decimal) into
     * cents. Returns -1 if it can't be parsed.
     */
    public static long parseAmountCents(String text) {
        if (text == null) return -1;
        StringBuilder d = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Arabic-Indic and Extended Arabic-Indic digits shift onto '0'..'9', and the decimal
            // marks become '.', the Arabic one (U+066B) included, which is the only one an Arabic
            // number keyboard types. Any other character, a minus sign included, rejects the input.
            if (ch >= '\u0660' && ch <= '\u0669') d.append((char) ('0' + ch - '\u0660'));
            else if (ch >= '\u06F0' && ch <= '\u06F9') d.append((char) ('0' + ch - '\u06F0'));
            else if (ch >= '0' && ch <= '9') d.append(ch);
            else if (ch == '.' || ch == ',' || ch == '\u066B') d.append('.');
            else if (ch == ' ' || ch == '\u00A0') { /* skip spaces */ }
            else return -1;
        }
        String s = d.toString();
        if (s.isEmpty() || s.equals(".")) return -1;
        int dot = s.indexOf('.');
        String head = dot < 0 ? s : s.substring(0, dot);
        String dec = dot < 0 ? "" : s.substring(dot + 1);
        if (head.isEmpty()) head = "0";
        // Allowing nine integer digits at most keeps whole * 100 + frac well inside a long.
        if (head.length() > 9) return -1; // guard against overflow
        // Extra decimals are truncated, not rounded: "12.345" gives 1234 cents, "12.5" gives 1250
        // and ".5" gives 50.
        if (dec.length() > 2) dec = dec.substring(0, 2);
        while (dec.length() < 2) dec += "0";
        long whole, frac;
        try {
            // A second decimal mark ends up in dec; for example "1.2.3" leaves "2.", and parseLong
            // rejects it here.
            whole = Long.parseLong(head);
            frac = Long.parseLong(dec);
        } catch (NumberFormatException e) {
            return -1;
        }
        return whole * 100 + frac;
    }

    public static String greeting(long now) {
        int h = cal(now).get(Calendar.HOUR_OF_DAY);
        if (h < 12) return "صباح الخير";
        if (h < 17) return "نهارك سعيد";
        return "مساء الخير";
    }
}
