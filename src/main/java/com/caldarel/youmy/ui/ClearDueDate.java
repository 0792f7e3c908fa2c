/*
 * Clears the due date held in the shared slot, then runs sync.
 */
package com.caldarel.youmy.ui;

class ClearDueDate implements Runnable {
    private final long[] dueAt;
    private final Runnable sync;
    ClearDueDate(long[] dueAt, Runnable sync) {
        this.dueAt = dueAt;
        this.sync = sync;
    }
    public void run() {
        // Zero means "no due date", which DueDateClick tests when deciding whether to offer
        // clearing.
        dueAt[0] = 0;
        sync.run();
    }
}
