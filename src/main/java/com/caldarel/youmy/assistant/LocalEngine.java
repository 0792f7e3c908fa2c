/*
 * Answers a user's Arabic command offline by running it through an ordered chain of keyword checks
 * in handle. The input is normalized once, and the first branch whose phrases appear in it either
 * writes through LocalData (task, expense, note) or reads summaries from it, then returns a
 * Result. Branch order matters: help, add task, spending status, add expense, note, today's tasks,
 * streak. Spending status must come before add expense because both contain "صرفت". The helpers
 * fold letter variants, map a matched prefix back to the original wording, strip trailing date
 * words, parse the first number as cents and pick a category from a keyword table.
 */
package com.caldarel.youmy.assistant;

import com.caldarel.youmy.util.Ar;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The offline brain. Handles the habits the app should manage itself:
 *  - add a task  ("ضيف مهمة مراجعة بكرة")
 *  - log spending ("صرفت 120 على الغدا")
 *  - save a note ("اكتب ملاحظة فكرة جديدة")
 *  - status ("فاضل إيه النهارده", "كام صرفت الشهر ده", "ستريكي كام")
 *  - help ("بتعرف تعمل إيه")
 *
 * Anything it can't categorize it returns handled=false so the caller can answer it another way.
 */
public final class LocalEngine {

    /** The slice of app data the engine needs. */
    public interface LocalData {
        /**
         * handle ignores the returned ids and uses these adders only for their side effects.
         */
        long addTask(String title, boolean forTomorrow);

        /**
         * handle passes the cents from findAmount, a category from guessCategory and an empty
         * note.
         */
        long addExpense(long amountCents, String category, String note);

        /**
         * handle passes an empty title and puts the extracted note text in body.
         */
        long addNote(String title, String body);

        /** Open tasks for today, at most {@code limit} of them. */
        java.util.List<String> openTasksToday(int limit);

        int openTasksTodayCount();

        long spentBetween(long fromMillis, long toMillis);

        int countExpensesBetween(long fromMillis, long toMillis);

        int currentStreak();

        int tasksDoneThisWeek();

        /**
         * Used only inside the monthly spending replies.
         */
        String monthName();
    }

    /**
     * Immutable outcome of handle: handled=false means no branch matched and reply is empty.
     */
    public static class Result {
        public final boolean handled;
        public final String reply;
        /** True when the engine changed app data (task / expense / note). */
        public final boolean dataChanged;

        public Result(boolean handled, String reply, boolean dataChanged) {
            this.handled = handled;
            this.reply = reply;
            this.dataChanged = dataChanged;
        }

        public static Result notHandled() {
            return new Result(false, "", false);
        }
    }

    // ---------- entry point ----------

    public static Result handle(String input, LocalData data, long now) {
        // text keeps the user's original letters for titles and note bodies, while q is the folded
        // copy used only for matching; null or blank input ends as notHandled.
        String text = input == null ? "" : input.trim();
        String q = normalize(text);
        if (q.trim().isEmpty()) return Result.notHandled();

        // 1) What can you do?
        if (has(q, "بتعرف تعمل ايه", "بتعرف تعمل ايش", "مساعده", "ساعدني", "help", "تقدر تعمل ايه")) {
            return new Result(true,
                    "أقدر أعمل حاجات دي من غير إنترنت:\n"
                            + "• «ضيف مهمة مراجعة بكرة»\n"
                            + "• «صرفت 120 على الغدا»\n"
                            + "• «اكتب ملاحظة فكرة جديدة»\n"
                            + "• «فاضل إيه النهارده»\n"
                            + "• «كام صرفت الشهر ده»\n"
                            + "• «ستريكي كام»\n\n"
                            + "وأي سؤال تاني بجاوبه من Gemini لو حطيت مفتاحك في الإعدادات.",
                    false);
        }

        // 2) Add task
        if (has(q, "ضيف مهمه", "اضف مهمه", "مهمه جديده", "ضيفلي مهمه", "عايز مهمه", "حط مهمه")) {
            // The date word may appear anywhere in the sentence, even inside the title, but as a
            // word of its own (or after "ل"), so "الغدا" (the lunch) is not tomorrow. There is no
            // match for "today", so the default is today.
            boolean tomorrow = java.util.regex.Pattern.compile("(^|\\P{L})ل?(بكره|بكرا|غدا)(\\P{L}|$)").matcher(q).find();
            String title = extractAfter(text, q,
                    "ضيف مهمه", "اضف مهمه", "مهمه جديده", "ضيفلي مهمه", "عايز مهمه", "حط مهمه");
            if (title.isEmpty()) {
                return new Result(true, "اكتب اسم المهمة بعد الكلمة، مثال: «ضيف مهمة مراجعة بكرة».", false);
            }
            // Example: "ضيف مهمة مراجعة بكرة" normalizes to "ضيف مهمه مراجعه بكره", the prefix
            // ends at index 8, the original tail is "مراجعة بكرة", and cleanTitle drops "بكرة",
            // leaving "مراجعة" for tomorrow.
            String clean = cleanTitle(title);
            data.addTask(clean, tomorrow);
            return new Result(true,
                    "تم. ضفت مهمة «" + clean + "»" + (tomorrow ? " لبكرة." : " النهارده."),
                    true);
        }

        // 3) Spending status (checked before adding spending, which shares its words)
        if (has(q, "صرفت كام", "كام صرفت", "مصاريفي", "مصاريف الشهر", "فات كام")) {
            // A "today" word narrows the query to the whole current day; otherwise the query
            // covers the month.
            if (has(q, "النهارده", "اليوم")) {
                long start = Ar.startOfDay(now);
                long end = Ar.endOfDay(now);
                long total = data.spentBetween(start, end);
                return new Result(true,
                        total == 0 ? "مسجلتش مصاريف النهارده."
                                : "صرفت النهارده " + Ar.money(total) + ".", false);
            }
            long monthStart = Ar.startOfDay(now);
            // First day of current month
            Calendar first = Calendar.getInstance();
            // Midnight on day 1 of the current month in the default time zone, built from the same
            // now as the query's end.
            first.setTimeInMillis(now);
            first.set(Calendar.DAY_OF_MONTH, 1);
            first.set(Calendar.HOUR_OF_DAY, 0);
            first.set(Calendar.MINUTE, 0);
            first.set(Calendar.SECOND, 0);
            first.set(Calendar.MILLISECOND, 0);
            monthStart = first.getTimeInMillis();
            // The range runs only up to now, not to the month's end.
            long total = data.spentBetween(monthStart, now);
            int count = data.countExpensesBetween(monthStart, now);
            // The empty-month message depends on the expense count, so logged expenses that sum to
            // zero still get the total reply.
            if (count == 0) {
                return new Result(true,
                        "مفيش مصاريف مسجلة في " + data.monthName() + " لحد دلوقتي.", false);
            }
            return new Result(true,
                    "صرفت في " + data.monthName() + " مبلغ " + Ar.money(total)
                            + " على " + count + " مصروف.", false);
        }

        // 4) Add expense
        if (has(q, "صرفت", "دفعت", "مصروف", "ضيف مصروف")) {
            // Example: "صرفت 120 على الغدا" gives digits "120" to Ar.parseAmountCents. No digits
            // returns -1, so a missing amount and a zero amount both reach the prompt below.
            long cents = findAmount(q);
            if (cents <= 0) {
                return new Result(true,
                        "اكتب المبلغ بالأرقام، مثال: «صرفت 120 على الغدا».", false);
            }
            // For the same example, "الغدا" contains "غدا", so the category is "أكل وشرب".
            String category = guessCategory(q);
            data.addExpense(cents, category, "");
            return new Result(true,
                    "تم. سجلت مصروف " + Ar.money(cents) + " في بند «" + category + "».", true);
        }

        // 5) Note
        if (has(q, "اكتب ملاحظه", "ضيف ملاحظه", "ملاحظه جديده", "احفظ ملاحظه")) {
            String body = extractAfter(text, q,
                    "اكتب ملاحظه", "ضيف ملاحظه", "ملاحظه جديده", "احفظ ملاحظه");
            if (body.isEmpty()) {
                return new Result(true,
                        "اكتب نص الملاحظة بعد الكلمة، مثال: «اكتب ملاحظة فكرة جديدة».", false);
            }
            // The stored body keeps the original spelling because it comes from text, not q.
            data.addNote("", body);
            return new Result(true, "تم. حفظت الملاحظة.", true);
        }

        // 6) What's on your plate
        if (has(q, "فاضل ايه", "فاضل ايش", "مهامي", "مهام النهارده", "عندي ايه", "ايه مهامي")) {
            // At most 6 titles are listed, while the header shows the full count, which comes from
            // a separate query.
            List<String> tasks = data.openTasksToday(6);
            int total = data.openTasksTodayCount();
            if (total == 0) {
                return new Result(true,
                        "مفيش مهام مفتوحة النهارده. لو حابب نضيف واحدة قوللي «ضيف مهمة ...».",
                        false);
            }
            StringBuilder sb = new StringBuilder("فاضل عندك ").append(total).append(" مهمة");
            sb.append(":\n");
            for (String t : tasks) sb.append("• ").append(t).append('\n');
            // Example: 9 open tasks with 6 listed adds "و3 كمان."
            if (total > tasks.size()) sb.append("و").append(total - tasks.size()).append(" كمان.");
            // trim drops the last newline when no remainder line was added.
            return new Result(true, sb.toString().trim(), false);
        }

        // 7) Streak / productivity
        if (has(q, "ستريك", "سلسله", "سلسلة", "احصائياتي", "احصائيات", "ملخص")) {
            int streak = data.currentStreak();
            int done = data.tasksDoneThisWeek();
            return new Result(true,
                    "ستريكك الحالي " + streak + " يوم، وخلصت " + done + " مهمة في آخر 7 أيام.",
                    false);
        }

        // Reached only when no branch matched, so the caller can answer the input another way.
        return Result.notHandled();
    }

    // ---------- helpers ----------

    /**
     * Lower-cases, unifies common Arabic letter variants and turns diacritics, tatweel,
     * line breaks, tabs and non-breaking spaces into plain spaces.
     */
    private static String normalize(String s) {
        // Returns "" for null so has and indexOf never see null.
        if (s == null) return "";
        s = s.trim().toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                // Alef with hamza or madda becomes bare alef, so "أضف" and "اضف" match the same
                // key.
                case 'أ':
                case 'إ':
                case 'آ':
                    c = 'ا';
                    break;
                case 'ى':
                    c = 'ي';
                    break;
                // Teh marbuta becomes heh, which is why every key in handle is written "مهمه" and
                // "ملاحظه".
                case 'ة':
                    c = 'ه';
                    break;
                case 'ؤ':
                    c = 'و';
                    break;
                case 'ئ':
                    c = 'ي';
                    break;
                // Tatweel, line breaks, tabs and non-breaking spaces are turned into spaces
                // instead of being removed.
                case '\u0640':
                case '\n':
                case '\t':
                case '\u00a0':
                    c = ' ';
                    break;
                default:
                    // Arabic diacritics and superscript alef.
                    if ((c >= '\u064b' && c <= '\u065f') || c == '\u0670') {
                        c = ' ';
                    }
                    break;
            }
            // Every input character gives exactly one output character, which keeps positions in q
            // comparable with the trimmed original for extractAfter; for that the spaces made here
            // are not trimmed again.
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Plain substring test without word boundaries, so "صرفت" also matches inside longer words;
     * the first hit returns.
     */
    private static boolean has(String q, String... needles) {
        for (String n : needles) {
            if (q.contains(n)) return true;
        }
        return false;
    }

    /**
     * Returns the original text that follows the first prefix found in the normalized text,
     * located by its position there, without a leading connector like "في/على".
     */
    private static String extractAfter(String original, String normalized, String... prefixes) {
        for (String p : prefixes) {
            // Prefixes are normalized again, so callers may pass either raw or folded spellings.
            String np = normalize(p);
            int idx = normalized.indexOf(np);
            if (idx >= 0) {
                // Math.min keeps substring in range if the normalized text is longer than the
                // original.
                int start = Math.min(original.length(), idx + np.length());
                // Removes a single leading "في", "على", "عن" or colon, and only when whitespace
                // follows it.
                return original.substring(start).trim()
                        .replaceAll("^(في|على|عن|:)\\s+", "");
            }
        }
        // No prefix found yields "", which handle turns into a prompt with an example.
        return "";
    }

    /** Removes trailing date words ("بكرة"/"بكره"/"بكرا"/"النهارده"...) while keeping at least one word. */
    private static String cleanTitle(String raw) {
        // Splitting on whitespace means the rebuilt title has single spaces between words.
        String s = raw.trim();
        // Remove trailing date tokens.
        String[] tokens = s.split("\\s+");
        int end = tokens.length;
        Set<String> stripTail = new HashSet<>(Arrays.asList(
                "بكره", "بكرا", "غدا", "النهارده", "اليوم", "دلوقتي"));
        while (end > 1 && stripTail.contains(normalize(tokens[end - 1]).trim())) end--;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < end; i++) {
            if (i > 0) sb.append(' ');
            sb.append(tokens[i]);
        }
        return sb.toString().trim();
    }

    /** Extracts the first number (Arabic-Indic digits supported) as an amount in cents. */
    private static long findAmount(String q) {
        // Collects only the first run of digits. Example: "دفعت ١٥٠.٥ جنيه" gives "150.5", because
        // Arabic-Indic digits map to ASCII and the space after the number stops the scan.
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c >= '0' && c <= '9') digits.append(c);
            else if (c >= '\u0660' && c <= '\u0669') digits.append((char) ('0' + (c - '\u0660')));
            else if (c == '.' && digits.length() > 0) digits.append('.');
            else if (digits.length() > 0) break;
        }
        // -1 signals that no digit was found.
        if (digits.length() == 0) return -1;
        // Ar.parseAmountCents turns the digit string into the cents value that handle checks.
        return Ar.parseAmountCents(digits.toString());
    }

    /** Tiny keyword → category guess; defaults to «تاني». */
    private static String guessCategory(String q) {
        // Rows are tried in table order and keywords within a row from index 1, so the first
        // matching row wins even if a later row also matches.
        for (String[] group : CATEGORY_WORDS) {
            for (int i = 1; i < group.length; i++) {
                if (q.contains(normalize(group[i]))) return group[0];
            }
        }
        // Used when no keyword in any row appears in the text.
        return "تاني";
    }

    // Each row: {category, keyword1, keyword2, ...}.
    private static final String[][] CATEGORY_WORDS = new String[][]{
            {"أكل وشرب", "اكل وشرب", "اكل", "أكل", "فطار", "فطور", "غدا", "غداء",
                    "عشا", "عشاء", "مطعم", "قهوة", "قهوه", "سندوتش", "ساندوتش",
                    "شاي", "عصير", "حلويات", "فاكهة", "خضار", "لحمة", "فراخ"},
            {"مواصلات", "مواصلة", "تاكسي", "تاكسى", "اوبر", "أوبر", "اتوبيس", "أتوبيس",
                    "مترو", "بنزين", "سولار", "توك توك", "مشوار"},
            {"فواتير", "فاتورة", "فاتوره", "كهربا", "كهرباء", "غاز", "مياه", "ميه",
                    "نت", "انترنت", "إنترنت", "تليفون", "شحن", "ايجار", "إيجار"},
            {"تسوق", "لبس", "هدوم", "جزمه", "جزمة", "شنطه", "شنطة", "شراء", "شوبنج", "سوق"},
            {"صحة", "دوا", "دواء", "صيدلية", "صيدليه", "دكتور", "طبيب", "تحليل",
                    "مستشفى", "مستشفي", "اسنان", "أسنان"},
            {"ترفيه", "سينما", "خروجه", "خروجة", "لعبة", "لعبه", "اشتراك", "شاهد",
                    "نتفليكس", "نتفلكس"},
            {"تعليم", "كتاب", "دورة", "دوره", "كورس", "مدرس", "دروس", "جامعة", "مذكرة", "مذكره"},
    };
}
