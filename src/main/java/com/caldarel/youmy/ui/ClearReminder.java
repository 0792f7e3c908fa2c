/*
 * Removes the reminder held in the shared slot, then runs sync.
 */
package com.caldarel.youmy.ui;

class ClearReminder implements Runnable {
    private final long[] remindAt;
    private final Runnable sync;
    ClearReminder(long[] remindAt, Runnable sync) {
        this.remindAt = remindAt;
        this.sync = sync;
    }
    public void run() {
        // Leaves dueAt untouched, even if it was filled in by an earlier reminder pick.
        remindAt[0] = 0;
        sync.run();
    }
}
