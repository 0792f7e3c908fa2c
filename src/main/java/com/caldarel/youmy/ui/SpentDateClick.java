/*
 * Opens the date picker for an expense date that is held in a one-slot array shared with the
 * picked callback.
 */
package com.caldarel.youmy.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

class SpentDateClick implements View.OnClickListener {
    private final Context context;
    private final long[] spentAt;
    private final TextView dateBtn;
    SpentDateClick(Context context, long[] spentAt, TextView dateBtn) {
        this.context = context;
        this.spentAt = spentAt;
        this.dateBtn = dateBtn;
    }
    public void onClick(View v) {
        // Starts from the current value and passes no clear action with a false flag, unlike the
        // due-date picker, which passes both.
        Dialogs.pickDate(context, spentAt[0], new SpentDatePicked(spentAt, dateBtn), null, false);
    }
}
