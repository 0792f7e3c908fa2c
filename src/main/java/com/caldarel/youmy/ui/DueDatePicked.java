/*
 * Stores a picked due date in the shared slot, then runs sync.
 */
package com.caldarel.youmy.ui;

class DueDatePicked implements Dialogs.DatePicked {
    final DueDateClick outer;
    private final long[] dueAt;
    private final Runnable sync;
    DueDatePicked(DueDateClick outer, long[] dueAt, Runnable sync) {
        this.outer = outer;
        this.dueAt = dueAt;
        this.sync = sync;
    }
    public void onPicked(long millis) {
        // The value is stored unchanged, without the midday offset used for expense dates.
        dueAt[0] = millis;
        sync.run();
    }
}
