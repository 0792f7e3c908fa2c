/*
 * Posts the notifications for task and prayer reminders. showReminder first calls ensureChannel.
 * On Android 8+ that creates a channel whose id holds the alert kind and its chosen sound id. The
 * notification is then built on that same id, with a tap intent that reopens MainActivity. Both
 * methods read the sound choice through Alerts, so once the choice changes, the next reminder gets
 * a new channel id and the new sound.
 */
package com.caldarel.youmy.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.caldarel.youmy.MainActivity;
import com.caldarel.youmy.R;
import com.caldarel.youmy.util.Alerts;

/**
 * Builds the reminder notification. Each alert kind lives on its own channel
 * (IDs are "youmy_<kind>_<soundId>"), so changing one's sound creates a fresh
 * channel without disturbing the others.
 */
public final class Notifier {

    public static final String CHANNEL_ID = "reminders";

    /** Channel id for a kind — embeds the chosen sound so a new sound gets a new channel. */
    public static String channelFor(Context ctx, String kind) {
        // Example: kind "adhan" with chosen id 3 gives "youmy_adhan_3". Android fixes a channel's
        // sound when the channel is created, so a different sound needs a different id rather than
        // an update.
        return "youmy_" + kind + "_" + Alerts.chosenId(ctx, kind);
    }

    public static void ensureChannel(Context ctx) {
        // Uses the task-reminder kind.
        ensureChannel(ctx, "reminder");
    }

    /** High importance channel with the kind's chosen sound and vibration. */
    public static void ensureChannel(Context ctx, String kind) {
        // Channels exist only from API 26. Older versions rely on the builder priority set in
        // showReminder instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        String id = channelFor(ctx, kind);
        // Any kind other than "adhan" gets the task-reminder name and description.
        String name = "adhan".equals(kind) ? "الأذان" : "تذكيرات المهام";
        NotificationChannel ch = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        ch.setDescription("adhan".equals(kind)
                ? "تنبيه مواقيت الصلاة" : "تذكيرات المهام اللي بتحددها بنفسك");
        ch.enableVibration(true);
        // The sound is an app resource, addressed by an android.resource URI built from the
        // package name and the res id of the chosen entry.
        ch.setSound(Uri.parse("android.resource://" + ctx.getPackageName() + "/" + Alerts.chosen(ctx, kind).res),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        // Creating a channel with an id that already exists leaves its sound unchanged, which is
        // why the sound choice is part of the id.
        nm.createNotificationChannel(ch);
    }

    public static void showReminder(Context ctx, long taskId, String title) {
        showReminder(ctx, taskId, title, "reminder");
    }

    public static void showReminder(Context ctx, long taskId, String title, String kind) {
        ensureChannel(ctx, kind);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        Intent open = new Intent(ctx, MainActivity.class);
        // Passes open_tab=TAB_TASKS to MainActivity. CLEAR_TOP removes any activities stacked above an
        // existing MainActivity instead of adding another copy.
        open.putExtra("open_tab", MainActivity.TAB_TASKS);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE exists only from API 23. FLAG_UPDATE_CURRENT refreshes the extras of a
        // matching pending intent.
        int piFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // The request code is the task id cast to int, so each task gets its own tap intent. Every
        // prayer reminder arrives with id 0 and shares one.
        PendingIntent pi = PendingIntent.getActivity(ctx, (int) taskId, open, piFlags);

        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b = new Notification.Builder(ctx, channelFor(ctx, kind));
        } else {
            b = new Notification.Builder(ctx);
            // Without channels, importance is set on each notification through its priority.
            b.setPriority(Notification.PRIORITY_HIGH);
        }
        b.setSmallIcon(R.drawable.ic_stat_youmy)
                .setContentTitle("adhan".equals(kind) ? title : "فاضل شوية على مهمتك")
                .setContentText(title)
                .setStyle(new Notification.BigTextStyle().bigText(title))
                .setAutoCancel(true)
                .setContentIntent(pi);

        // The notification id is taskId modulo 100000, so 1234567 gives 34567. A later notify with
        // the same id replaces the one on screen, as happens with each prayer reminder (id 0).
        int notifId = (int) (taskId % 100000);
        nm.notify(notifId, b.build());
    }
}
