/*
 * Drives the small today home-screen widget, and its static fill also serves TodayWidgetMedium.
 * onUpdate and refresh build one RemoteViews per placed widget id. fill reads the open-task count
 * and up to three upcoming tasks from DB and writes text suited to the layout. It then attaches
 * two PendingIntents that open MainActivity with different extras. refresh lets app code push
 * fresh data to both widget classes without waiting for the system to update them.
 */
package com.caldarel.youmy.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.caldarel.youmy.MainActivity;
import com.caldarel.youmy.R;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;

import java.util.List;

/**
 * Home-screen widget — two sizes: 2×2 (small) and 4×2 (medium, shows up to
 * 3 upcoming tasks). The shared data logic lives here; TodayWidgetMedium just
 * picks the medium layout.
 */
public class TodayWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context c, AppWidgetManager mgr, int[] ids) {
        // System callback for this provider's ids only, so it always builds the small layout.
        for (int id : ids) mgr.updateAppWidget(id, build(c, id));
    }

    /** Refresh every placed today-widget (small 2×2 + medium 4×2). */
    public static void refresh(Context c) {
        // Any failure, including one while fetching ids, silently skips the remaining updates.
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(c);
            // Ids are fetched per provider class, so each widget is rebuilt with its own class's
            // layout.
            int[] sm = mgr.getAppWidgetIds(new ComponentName(c, TodayWidget.class));
            for (int id : sm) mgr.updateAppWidget(id, build(c, id));
            int[] md = mgr.getAppWidgetIds(new ComponentName(c, TodayWidgetMedium.class));
            for (int id : md) mgr.updateAppWidget(id, TodayWidgetMedium.build(c, id));
        } catch (Exception ignored) {}
    }

    /** Build the small (2×2) layout. */
    static RemoteViews build(Context c, int widgetId) {
        RemoteViews v = new RemoteViews(c.getPackageName(), R.layout.widget_small);
        fill(c, v, R.layout.widget_small, widgetId);
        return v;
    }

    /** Fill `layout` with tap/add intents + today data (layout picks the size). */
    static void fill(Context c, RemoteViews v, int layout, int widgetId) {
        // Only the medium layout id switches branches; any other layout id is filled as the small
        // one.
        boolean medium = (layout == R.layout.widget_medium);
        long now = System.currentTimeMillis();
        try {
            DB db = DB.get(c);
            int count = db.countOpenTasks();
            // The limit of 3 matches the three rows of the medium layout; the small layout uses
            // only the first title.
            List<Models.Task> upcoming = db.openTasksForHome(now, 3);
            String next = upcoming.isEmpty()
                    ? "مفيش مهام مفتوحة" : upcoming.get(0).title;
            if (medium) {
                int[] rows = {R.id.w1, R.id.w2, R.id.w3};
                // Rows without a task are set to an empty string: with one task, w1 shows it and
                // w2 and w3 are blank.
                for (int i = 0; i < 3; i++)
                    v.setTextViewText(rows[i], i < upcoming.size()
                            ? "• " + upcoming.get(i).title : "");
                v.setTextViewText(R.id.widget_count,
                        count == 0 ? "مفيش مهام مفتوحة" : "فاضل " + count + " مهمة");
            } else {
                v.setTextViewText(R.id.widget_count, String.valueOf(count));
                v.setTextViewText(R.id.widget_next, next);
            }
        } catch (Exception e) {
            // A database failure shows a prompt instead of data; the tap intents below are outside
            // the try, so they are attached either way.
            if (medium) v.setTextViewText(R.id.widget_count, "افتح التطبيق عشان المهام تظهر");
            else {
                v.setTextViewText(R.id.widget_count, "-");
                v.setTextViewText(R.id.widget_next, "افتح التطبيق عشان المهام تظهر");
            }
        }

        // Tapping the body opens tab 1; the + asks the app for a quick add.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE is added only on API 23 and above, where it exists.
        Intent open = new Intent(c, MainActivity.class);
        open.putExtra("open_tab", MainActivity.TAB_TASKS);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the widget id as request code gives each placed widget its own PendingIntent.
        v.setOnClickPendingIntent(R.id.widget_root,
                PendingIntent.getActivity(c, widgetId, open, flags));
        Intent add = new Intent(c, MainActivity.class);
        add.putExtra("quick_add", true);
        add.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both intents target MainActivity and differ only in extras, which PendingIntent matching
        // ignores, so a distinct request code keeps FLAG_UPDATE_CURRENT from overwriting one with
        // the other; for widget 5 the codes are 5 and 1005.
        v.setOnClickPendingIntent(R.id.widget_add,
                PendingIntent.getActivity(c, widgetId + 1000, add, flags));
    }
}
