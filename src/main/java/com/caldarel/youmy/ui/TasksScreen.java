/*
 * Builds the tasks tab as one scrollable column: a header with an add button, four filter chips,
 * and then either an empty-state card or an optional overdue warning followed by a card of task
 * rows. The active filter lives in host.taskFilter, which is read each time the screen is built. A
 * chip tap only stores its key there and calls host.refresh(). Both the add button and the
 * empty-state action open Dialogs.taskSheet with a null task.
 */
package com.caldarel.youmy.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.MainActivity;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.util.List;

/**
 * شاشة المهام — قائمة مفلترة (الكل / اليوم / المتأخرة / المكتملة)
 * مع تنبيه لو فيه مهام متأخرة، وإضافة سريعة.
 */
public final class TasksScreen {

    /**
     * Builds a new view tree on every call from the current filter and the database. now is read
     * once, so the list query and the overdue count both use the same instant.
     */
    public static ScrollView build(final MainActivity host) {
        Theme th = Design.theme(host);
        final DB db = DB.get(host);
        long now = System.currentTimeMillis();

        LinearLayout root = Design.column(host);
        Design.pad(root, 16, 16, 16, 30);

        // ---- رأس الشاشة ----
        LinearLayout head = Design.row(host);
        head.addView(Design.h1(host, "مهامي"), Design.lpW(1f));
        LinearLayout add = new LinearLayout(host);
        add.setGravity(Gravity.CENTER);
        add.setBackground(Design.shape(host, th.accent, 16));
        Design.pad(add, 14, 10, 14, 10);
        View plus = Design.icon(host, "plus", 16, th.onAccent);
        add.addView(plus, new LinearLayout.LayoutParams(Design.dp(host, 16), Design.dp(host, 16)));
        add.addView(Design.text(host, " مهمة", 12.5f, th.onAccent, true, 0f));
        add.setClickable(true);
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { Dialogs.taskSheet(host, null); }
        });
        Design.pressScale(add);
        head.addView(add);
        root.addView(head);
        root.addView(Design.spacer(host, 14));

        // ---- شريط الفلترة ----
        LinearLayout chips = Design.row(host);
        // keys and labels are parallel arrays read with the same index. The key is the value
        // stored in host.taskFilter, compared against below and passed to db.tasks.
        String[] keys = {"all", "today", "overdue", "done"};
        String[] labels = {"مفتوحة", "النهارده", "متأخرة", "خلصت"};
        for (int i = 0; i < keys.length; i++) {
            // Copying the key into a final local gives each listener its own value instead of the
            // loop counter.
            final String key = keys[i];
            // When the filter holds one of the four keys, exactly one chip is drawn as selected.
            boolean on = host.taskFilter.equals(key);
            TextView chip = Design.chip(host, labels[i], on);
            chip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { host.taskFilter = key; host.refresh(); }
            });
            // -2 is WRAP_CONTENT, and the end margin puts a gap between neighbouring chips.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMargins(0, 0, Design.dp(host, 7), 0);
            chips.addView(chip, lp);
        }
        root.addView(chips);
        root.addView(Design.spacer(host, 14));

        // ---- قائمة المهام ----
        List<Models.Task> list = db.tasks(host.taskFilter, now);
        if (list.isEmpty()) {
            LinearLayout emptyCard = Design.glassCard(host);
            String title, msg;
            // The empty-state text depends on the filter. On "done", a null action text is passed,
            // so no add button is offered there.
            if (host.taskFilter.equals("done")) {
                title = "لسه مكمّلتش مهام";
                msg = "أول مهمة تخلصها هتظهر هنا";
            } else if (host.taskFilter.equals("overdue")) {
                title = "مفيش حاجة متأخرة"; msg = "تمام، كل مهامك في وقتها";
            } else if (host.taskFilter.equals("today")) {
                title = "مفيش مهام النهارده"; msg = "ضيف مهمة بميعاد النهارده وهتظهر هنا";
            } else {
                title = "مفيش مهام مفتوحة"; msg = "ضيف أول مهمة وابدأ";
            }
            emptyCard.addView(Design.emptyState(host, "check",
                    title, msg, host.taskFilter.equals("done") ? null : "أضف مهمة",
                    new View.OnClickListener() { public void onClick(View v) { Dialogs.taskSheet(host, null); } }));
            root.addView(emptyCard);
        } else {
            // تنبيه المتأخرة
            int overdue = 0;
            // A task counts as overdue only if it is not done, has a due time (dueAt 0 means none)
            // and that time is before Ar.startOfDay(now), not before now itself.
            for (Models.Task t : list) {
                if (!t.done && t.dueAt > 0 && t.dueAt < Ar.startOfDay(now)) overdue++;
            }
            // The warning is hidden under the "done" filter even when the count is positive.
            if (overdue > 0 && !host.taskFilter.equals("done")) {
                LinearLayout warn = Design.glassCard(host);
                Design.pad(warn, 12, 10, 12, 10);
                LinearLayout wr = Design.row(host);
                wr.addView(Design.icon(host, "bell", 16, 0xFFE5A50A), new LinearLayout.LayoutParams(Design.dp(host, 16), Design.dp(host, 16)));
                wr.addView(Design.text(host, " عندك " + overdue + " مهمة ميعادها فات. تبدأ بيها أحسن.", 12f, th.ink, false, 0f), Design.lpW(1f));
                warn.addView(wr);
                root.addView(warn, Design.lpM(host, -1, -2, 0, 0, 0, 10));
            }

            LinearLayout listCard = Design.glassCard(host);
            Design.pad(listCard, 10, 4, 10, 8);
            // A hairline goes only between rows, never after the last one, and staggerIn receives
            // each row's position.
            for (int i = 0; i < list.size(); i++) {
                LinearLayout row = Widgets2.taskRow(host, list.get(i));
                listCard.addView(row);
                Design.staggerIn(row, i);
                if (i < list.size() - 1) listCard.addView(Design.hairline(host));
            }
            root.addView(listCard);
            root.addView(Design.text(host, "دوس على المهمة تعدّلها، ودوس مطوّل تمسحها", 11f, th.muted, false, 0f),
                    Design.lpM(host, -1, -2, 0, 12, 0, 0));
        }
        // Ui.scroll wraps the finished column so that long lists can scroll.
        return Ui.scroll(host, root);
    }
}
