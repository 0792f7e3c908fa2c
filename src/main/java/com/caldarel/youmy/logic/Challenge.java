/*
 * Decides whether a day's activity counts meet the daily challenge. done maps the four counts to
 * four flags, countDone tallies them, and complete compares the tally with NEED.
 */
package com.caldarel.youmy.logic;

/**
 * The day's challenge: four daily actions, of which NEED complete the day.
 * Pure host-independent logic.
 */
public final class Challenge {

    /** This many actions in a day count as completing the day's challenge. */
    public static final int NEED = 3;

    /**
     * TITLES and DETAILS use the same index order as the flags returned by done.
     */
    public static final String[] TITLES = {
            "نظّم يومك", "سجّل مصاريفك", "أنجز 3 مهام", "اكتب ملاحظة"
    };

    public static final String[] DETAILS = {
            "ضيف 3 مهام النهارده",
            "سجّل مصروف واحد على الأقل",
            "كمّل 3 مهام",
            "اكتب ملاحظة واحدة"
    };

    /** How many of the day's four actions are done (0..4). */
    public static int countDone(int tasksAdded, int tasksDone, int expenses, int notes) {
        int count = 0;
        for (boolean done : done(tasksAdded, tasksDone, expenses, notes)) {
            if (done) {
                count++;
            }
        }
        return count;
    }

    /** Day counts as complete once NEED of the four actions are done. */
    public static boolean complete(int tasksAdded, int tasksDone, int expenses, int notes) {
        // Example: 3 tasks added, 1 done, 2 expenses and 0 notes give flags true, true, false,
        // false. That is a count of 2, so the day is not complete.
        return countDone(tasksAdded, tasksDone, expenses, notes) >= NEED;
    }

    public static boolean[] done(int tasksAdded, int tasksDone, int expenses, int notes) {
        // NEED serves both as the number of actions required and as the task threshold, so
        // changing it changes both.
        return new boolean[] {
                tasksAdded >= NEED, expenses >= 1, tasksDone >= NEED, notes >= 1
        };
    }
}
