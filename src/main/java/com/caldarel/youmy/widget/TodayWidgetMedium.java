/*
 * Medium widget that reuses TodayWidget.fill with the medium layout. Its static build hides the
 * parent's rather than overriding it, so the inherited onUpdate would draw the small layout.
 */
package com.caldarel.youmy.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.caldarel.youmy.R;

/** 4×2 (medium) today-widget — shows up to 3 upcoming tasks. */
public class TodayWidgetMedium extends TodayWidget {

    @Override
    public void onUpdate(Context c, AppWidgetManager mgr, int[] ids) {
        // Redeclared so that this class's build, and therefore the medium layout, is used.
        for (int id : ids) mgr.updateAppWidget(id, build(c, id));
    }

    /** Build the medium (4×2) layout via the shared data/intent logic. */
    static RemoteViews build(Context c, int widgetId) {
        RemoteViews v = new RemoteViews(c.getPackageName(), R.layout.widget_medium);
        fill(c, v, R.layout.widget_medium, widgetId);
        return v;
    }
}
