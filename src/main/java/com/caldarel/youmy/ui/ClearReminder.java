/*
 * Removes the reminder held in the shared slot, then runs sync.
 */
package com.caldarel.youmy.ui;

class ClearReminder implements Runnable {
    final ReminderClick outer;
    private final long[] remindAt;
    private final Runnable sync;
    ClearReminder(ReminderClick outer, long[] remindAt, Runnable sync) {
        this.outer = outer;
        this.remindAt = remindAt;
        this.sync = sync;
    }
    public void run() {
        // Leaves dueAt untouched, even if it was filled in by an earlier reminder pick.
        remindAt[0] = 0;
        sync.run();
    }
}
