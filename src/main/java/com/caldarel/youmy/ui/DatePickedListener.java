/*
 * The first step of a date-then-time pick: once a date is set, it opens a time picker that carries
 * the date forward.
 */
package com.caldarel.youmy.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    private final Context context;
    private final Calendar cal;
    private final Dialogs.DatePicked onPick;
    DatePickedListener(Context context, Calendar cal, Dialogs.DatePicked onPick) {
        this.context = context;
        this.cal = cal;
        this.onPick = onPick;
    }
    public void onDateSet(DatePicker dp, int year, int month, int day) {
        // The time picker starts at cal's hour and minute and uses a 12-hour view (false); the
        // final result reaches onPick only through TimePickedListener.
        new TimePickerDialog(context, new TimePickedListener(year, month, day, onPick),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show();
    }
}
