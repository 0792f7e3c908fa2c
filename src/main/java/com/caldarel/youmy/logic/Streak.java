/*
 * Counts runs of consecutive days for the daily challenge. The days are yyyy-MM-dd keys, the same
 * form Habits counts, so both counts come from Habits.
 */
package com.caldarel.youmy.logic;

import java.util.Set;

/** سلسلة أيام التحدي المتتالية: الحالية والأطول. */
public final class Streak {

    private Streak() {}

    /** Days in a row back from today, or from yesterday while today isn't complete yet. */
    public static int current(Set<String> doneDays, String todayKey) {
        return Habits.current(doneDays, todayKey, Habits.shift(todayKey, -1));
    }

    /** The longest run of days in the set. */
    public static int best(Set<String> doneDays) {
        return Habits.best(doneDays);
    }
}
