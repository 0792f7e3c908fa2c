/*
 * Stores a picked reminder time and fills in a due date when none exists.
 */
package com.caldarel.youmy.ui;

import com.caldarel.youmy.util.Ar;

class ReminderDatePicked implements Dialogs.DatePicked {
    private final long[] remindAt;
    private final long[] dueAt;
    private final Runnable sync;
    ReminderDatePicked(long[] remindAt, long[] dueAt, Runnable sync) {
        this.remindAt = remindAt;
        this.dueAt = dueAt;
        this.sync = sync;
    }
    public void onPicked(long millis) {
        remindAt[0] = millis;
        // The due date is set only if it is empty; a reminder at 14:30 then gives that day's start
        // as the due date, and an existing due date stays unchanged.
        if (dueAt[0] == 0) dueAt[0] = Ar.startOfDay(millis);
        sync.run();
    }
}
