/*
 * The second step of a date-then-time pick: it merges the stored date with the chosen time into
 * epoch millis and passes them on.
 */
package com.caldarel.youmy.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class TimePickedListener implements TimePickerDialog.OnTimeSetListener {
    private final int year;
    private final int month;
    private final int day;
    private final Dialogs.DatePicked onPick;
    TimePickedListener(int year, int month, int day, Dialogs.DatePicked onPick) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.onPick = onPick;
    }
    public void onTimeSet(TimePicker tp, int hour, int minute) {
        Calendar r = Calendar.getInstance();
        // The month is zero-based, as DatePicker delivers it, and seconds are zeroed; picking 2:05
        // PM on day 3 of month index 0 gives January 3 at 14:05:00.
        r.set(year, month, day, hour, minute, 0);
        // Calendar.set leaves milliseconds from getInstance() in place, so they are zeroed here to
        // make the result land on an exact minute.
        r.set(Calendar.MILLISECOND, 0);
        onPick.onPicked(r.getTimeInMillis());
    }
}
