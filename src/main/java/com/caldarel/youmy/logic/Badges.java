/*
 * Defines the fixed set of achievements and measures a Stats snapshot against each one. progress
 * picks one Stats field per badge id, and unlocked compares that value with the badge's target.
 * byId finds a definition by its id.
 */
package com.caldarel.youmy.logic;

/** Achievement definitions + progress (host-independent). */
public final class Badges {

    /** Counts used to compute badge progress. */
    public static class Stats {
        public int tasksDone;
        /** Best streak ever reached. */
        public int bestStreak;
        public int expenseDays;   // distinct days with an expense
        public int goalsDone;
    }

    public static class Def {
        public final String id;
        public final String title;
        public final String emoji;
        public final String icon;
        public final String desc;
        public final int target;

        /**
         * Parameter order is id, title, desc, emoji, icon, target, which differs from the field
         * order above.
         */
        public Def(String id, String title, String desc, String emoji,
                String icon, int target) {
            this.id = id;
            this.title = title;
            this.desc = desc;
            this.emoji = emoji;
            this.icon = icon;
            this.target = target;
        }
    }

    /**
     * Each id here must also be matched in progress, or that badge reports 0 and never unlocks.
     */
    public static final Def[] ALL = {
            new Def("first10", "أول 10 مهام", "كمّل 10 مهام", "🏁", "check", 10),
            new Def("organize7", "7 أيام تنظيم", "نظّم 7 أيام ورا بعض", "📅", "calendar", 7),
            new Def("expenseMonth", "شهر من المصاريف", "سجّل مصاريف في 30 يوم مختلف", "💰", "wallet", 30),
            new Def("goals", "إنجاز أهدافك", "كمّل 5 أهداف", "🎯", "target", 5)
    };

    /**
     * Scans ALL linearly and returns null for an unknown id.
     */
    public static Def byId(String id) {
        for (Def def : ALL) {
            if (def.id.equals(id)) {
                return def;
            }
        }
        return null;
    }

    /** Current progress value toward a badge. */
    public static int progress(Def def, Stats stats) {
        if (def.id.equals("first10")) {
            return stats.tasksDone;
        }
        if (def.id.equals("organize7")) {
            // Uses the best streak, not the current one, so this badge keeps its progress after a
            // streak breaks.
            return stats.bestStreak;
        }
        if (def.id.equals("expenseMonth")) {
            return stats.expenseDays;
        }
        if (def.id.equals("goals")) {
            return stats.goalsDone;
        }
        return 0;
    }

    public static boolean unlocked(Def def, Stats stats) {
        // For example, tasksDone 12 against target 10 gives true, and exactly 10 also unlocks.
        return progress(def, stats) >= def.target;
    }
}
