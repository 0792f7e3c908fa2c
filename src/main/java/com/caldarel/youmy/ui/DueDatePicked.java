/*
 * Stores a picked due date in the shared slot, then runs sync.
 */
package com.caldarel.youmy.ui;

class DueDatePicked implements Dialogs.DatePicked {
    private final long[] dueAt;
    private final Runnable sync;
    DueDatePicked(long[] dueAt, Runnable sync) {
        this.dueAt = dueAt;
        this.sync = sync;
    }
    public void onPicked(long millis) {
        // The value is stored unchanged, without the midday offset used for expense dates.
        dueAt[0] = millis;
        sync.run();
    }
}
