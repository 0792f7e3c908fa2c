/*
 * Turns a fired alarm's extras into a notification. It reads the task id, title and alert kind
 * from the intent, substitutes a fallback title and the "reminder" kind when missing, and passes
 * them to Notifier.showReminder.
 */
package com.caldarel.youmy.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Fires when an alarm goes off → posts the notification (with the chosen alert sound). */
public class ReminderReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra("task_id", 0L);
        String title = intent.getStringExtra("title");
        if (title == null || title.trim().isEmpty()) {
            // Fallback title when none was passed.
            title = "مهمة عندها ميعاد";
        }
        String kind = intent.getStringExtra("type");
        // Task alarms from Reminders carry no type, so they take this default.
        if (kind == null || kind.isEmpty()) kind = "reminder";
        Notifier.showReminder(context, id, title, kind);
    }
}
