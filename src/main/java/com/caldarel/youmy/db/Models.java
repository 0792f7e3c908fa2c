/*
 * Groups the mutable row holders as public fields with no methods. String fields start as empty
 * strings, so a fresh object never yields null text unless a caller assigns null. Numeric fields
 * and boolean flags start at 0 and false.
 */
package com.caldarel.youmy.db;

/** Plain data holders for rows. No behavior, just typed access. */
public final class Models {

    /**
     * A task row. dueAt and priority are explicitly 0, and done and isGoal start false, so a new
     * task is open and has no due value.
     */
    public static class Task {
        public long id;
        public String title = "";
        public String note  = "";
        public long   dueAt = 0;
        public int    priority = 0;
        public boolean isGoal;
        public String repeatRule = "";
        public boolean done;
        public long   doneAt;
        public long   remindAt;
        public long   createdAt;
    }

    public static class Expense {
        public long   id;
        /**
         * Money is a whole number of cents, so sums stay exact integers. For example, 12.50 is
         * stored as 1250.
         */
        public long   amountCents;
        public String category = "";
        public String note     = "";
        public long   spentAt;
        public long   createdAt;
    }

    public static class Note {
        public long   id;
        public String title = "";
        public String body  = "";
        public long   createdAt;
        public long   updatedAt;
    }

    public static class ShopList {
        public long   id;
        public String title = "";
        public long   createdAt;
        /**
         * Item tallies are carried on the list row itself, so progress such as 2 of 5 can be read
         * without loading the items.
         */
        public int total;
        public int doneCount;
    }

    public static class ShopItem {
        public long   id;
        public long   listId;
        public String name = "";
        public String qty  = "";
        public boolean done;
        public long   createdAt;
    }

    /** Weekly tallies. */
    public static class WeekStats {
        public int  tasksDone;
        public int  tasksAdded;
        public long expenseCents;
        public int  expenseCount;
        public String topCategory = "";
        public long topCategoryCents;
        public int  notesCount;
        public int  streak;
        public int  challengeDays;
    }

    /** One day's activity counts. */
    public static class DayCounts {
        /**
         * Per-day counts, named the same as the four arguments Challenge.done takes.
         */
        public int tasksAdded;
        public int tasksDone;
        public int expenses;
        public int notes;
    }
}
