/*
 * Opens a date-and-time picker for a reminder, sharing the reminder and due-date slots and the
 * sync callback with its pick and clear handlers.
 */
package com.caldarel.youmy.ui;

import android.content.Context;
import android.view.View;

class ReminderClick implements View.OnClickListener {
    private final Context context;
    private final long[] remindAt;
    /**
     * Captured once when the listener is built, so the default reminder comes from that moment,
     * not from the time of the click.
     */
    private final long now;
    private final long[] dueAt;
    private final Runnable sync;
    ReminderClick(Context context, long[] remindAt, long now, long[] dueAt, Runnable sync) {
        this.context = context;
        this.remindAt = remindAt;
        this.now = now;
        this.dueAt = dueAt;
        this.sync = sync;
    }
    public void onClick(View v) {
        // Starts from the existing reminder when it is positive, otherwise from
        // Dialogs.defaultReminder(now); clearing is offered only when a reminder is set.
        Dialogs.pickDateTime(context, remindAt[0] > 0 ? remindAt[0] : Dialogs.defaultReminder(now),
                new ReminderDatePicked(remindAt, dueAt, sync),
                new ClearReminder(remindAt, sync), remindAt[0] != 0);
    }
}
