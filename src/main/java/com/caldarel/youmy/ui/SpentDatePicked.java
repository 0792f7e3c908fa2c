/*
 * Receives a picked expense date, stores it in the shared one-slot array and updates the date
 * button's label.
 */
package com.caldarel.youmy.ui;

import android.widget.TextView;

import com.caldarel.youmy.util.Ar;

class SpentDatePicked implements Dialogs.DatePicked {
    private final long[] spentAt;
    private final TextView dateBtn;
    SpentDatePicked(long[] spentAt, TextView dateBtn) {
        this.spentAt = spentAt;
        this.dateBtn = dateBtn;
    }
    public void onPicked(long millis) {
        // keep the picked date, pinned to midday
        spentAt[0] = millis + 12 * 3_600_000L;
        dateBtn.setText(Ar.dueLabel(spentAt[0], System.currentTimeMillis()));
    }
}
