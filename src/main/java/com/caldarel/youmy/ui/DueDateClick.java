/*
 * Opens the date picker for a task's due date, wiring the pick and clear callbacks to the same
 * shared slot and sync.
 */
package com.caldarel.youmy.ui;

import android.content.Context;
import android.view.View;

class DueDateClick implements View.OnClickListener {
    private final Context context;
    private final long[] dueAt;
    private final Runnable sync;
    DueDateClick(Context context, long[] dueAt, Runnable sync) {
        this.context = context;
        this.dueAt = dueAt;
        this.sync = sync;
    }
    public void onClick(View v) {
        // Clearing is offered only when a due date is set, which is dueAt[0] != 0.
        Dialogs.pickDate(context, dueAt[0], new DueDatePicked(dueAt, sync),
                new ClearDueDate(dueAt, sync), dueAt[0] != 0);
    }
}
