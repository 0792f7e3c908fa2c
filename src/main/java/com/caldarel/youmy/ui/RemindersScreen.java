/*
 * Builds the reminders tab as a scrollable column: a header with an add button, a warning card
 * when Reminders.canBeExact is false, then the next scheduled tasks from db.nextReminders(100),
 * grouped into one card per day. Each row opens Dialogs.taskSheet for editing, and its "إلغاء"
 * action clears the reminder in the database, cancels it through Reminders and calls
 * host.refresh(). Because every change ends in host.refresh(), the screen holds no state of its
 * own. build runs again and reads fresh data each time.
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
import com.caldarel.youmy.notify.Reminders;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * شاشة التذكيرات: بتعرض التذكيرات المجدولة متجمعة باليوم، مع إيقاف سريع.
 */
public final class RemindersScreen {

    /**
     * Called on every refresh, so each call builds a new view tree. ts is taken once, so all day
     * labels in one build use the same "now".
     */
    public static ScrollView build(final MainActivity host) {
        Theme theme = Design.theme(host);
        final DB db = DB.get(host);
        long ts = System.currentTimeMillis();

        LinearLayout content = Design.column(host);
        Design.pad(content, 18, 18, 18, 30);

        LinearLayout header = Design.row(host);
        header.addView(Design.h1(host, "التذكيرات"), Design.lpW(1));
        LinearLayout addBtn = new LinearLayout(host);
        addBtn.setGravity(Gravity.CENTER);
        addBtn.setBackground(Design.shape(host, theme.accent, 16));
        Design.pad(addBtn, 12, 9, 12, 9);
        addBtn.addView(Design.icon(host, "plus", 15, theme.onAccent), new LinearLayout.LayoutParams(Design.dp(host, 15), Design.dp(host, 15)));
        addBtn.addView(Design.text(host, " تذكير", 12.5f, theme.onAccent, true, 0));
        addBtn.setClickable(true);
        addBtn.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
            // Passing null as the task makes the sheet create a new task instead of editing one.
            Dialogs.taskSheet(host, null);
        }});
        Design.pressScale(addBtn);
        header.addView(addBtn);
        content.addView(header);

        // The warning only tells the user that timing may drift. Reminders stay listed and
        // scheduled whether or not this card is shown.
        if(!Reminders.canBeExact(host)){
            content.addView(Design.spacer(host, 12));
            LinearLayout card = Design.glassCard(host);
            Design.pad(card, 12,12,12,12);
            LinearLayout row = Design.row(host);
            row.addView(Design.icon(host, "bell", 18, 0xFFE5A50A), new LinearLayout.LayoutParams(Design.dp(host,18), Design.dp(host,18)));
            row.addView(Design.text(host, " النظام مش بيسمح بتوقيت دقيق، فالتذكير ممكن يتأخر شوية. تقدر تسمح بيه من الإعدادات.", 11.5f, theme.ink, false, 0), Design.lpW(1));
            card.addView(row);
            content.addView(card);
        }

        // At most 100 tasks are shown. If the list is empty, the empty-state card replaces the
        // whole day list and the footer hint.
        List<Models.Task> list = db.nextReminders(100);
        content.addView(Design.spacer(host, 16));
        if(list.isEmpty()){
            LinearLayout emptyCard = Design.glassCard(host);
            emptyCard.addView(Design.emptyState(host, "bell", "مفيش تذكيرات", "افتح أي مهمة وحدد لها ميعاد، وهتلاقي كل تذكيراتك هنا", "أضف مهمة", new View.OnClickListener(){ public void onClick(View v){
                Dialogs.taskSheet(host, null);
            }}));
            content.addView(emptyCard);
        } else {
            // LinkedHashMap keeps insertion order, so day groups appear in the order their first
            // task came back from nextReminders. Tasks whose remindAt values give the same
            // Ar.dayKey string end up in one group.
            Map<String, List<Models.Task>> byDay = new LinkedHashMap<String, List<Models.Task>>();
            for(Models.Task tk : list){
                String key = Ar.dayKey(tk.remindAt);
                if(!byDay.containsKey(key)) byDay.put(key, new ArrayList<Models.Task>());
                byDay.get(key).add(tk);
            }
            int di = 0;
            for(Map.Entry<String, List<Models.Task>> e : byDay.entrySet()){
                long dayT = Ar.fromDayKey(e.getKey());
                String label;
                // Only the exact strings "النهارده" (today) and "بكرة" (tomorrow) from Ar.relative
                // are reused as labels. Any other result falls back to Ar.dateWithDay, so the
                // label always shows a full date past tomorrow.
                if(Ar.relative(dayT, ts).equals("النهارده")) label = "النهارده";
                else if(Ar.relative(dayT, ts).equals("بكرة")) label = "بكرة";
                else label = Ar.dateWithDay(dayT);
                // di==0 gives the first day header no top margin, and each later header gets 12 to
                // separate it from the card above.
                content.addView(Design.label(host, label), Design.lpM(host, -2,-2, 4, di==0?0:12, 0, 8));
                LinearLayout dayCard = Design.glassCard(host);
                Design.pad(dayCard, 10, 6, 10, 8);
                List<Models.Task> grp = e.getValue();
                for(int i = 0; i < grp.size(); i++){
                    final Models.Task task = grp.get(i);
                    LinearLayout row = Design.row(host);
                    Design.pad(row, 2, 10, 2, 10);
                    row.addView(Design.iconBadge(host, "bell", Theme.alpha(theme.accent, theme.dark?0.18f:0.10f), theme.accent, 34));
                    LinearLayout mid = Design.column(host);
                    mid.addView(Design.text(host, task.title, 13.5f, theme.ink, true, 0));
                    mid.addView(Design.text(host, Ar.time(task.remindAt) + "  ·  " + (task.isGoal?"هدف":"مهمة"), 11.5f, theme.muted, false, 0), Design.lpM(host, -2,-2, 0,3,0,0));
                    // The weight of 1 is set on mid's params right after this addView. It lets the
                    // title column take all the width left between the badge and the cancel
                    // button.
                    row.addView(mid, Design.lpM(host, 0,-2, 10,0,0,0));
                    ((LinearLayout.LayoutParams)mid.getLayoutParams()).weight = 1f;
                    // زر إيقاف سريع: يشيل الميعاد ويمسح الإشعار المجدول
                    TextView off = Design.text(host, "إلغاء", 11.5f, theme.muted, true, 0);
                    Design.pad(off, 8, 6, 8, 6);
                    off.setClickable(true);
                    off.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
                        // The task is read again by id instead of using the captured one. Fields
                        // edited since this screen was built are then not overwritten with stale
                        // values.
                        Models.Task latest = DB.get(host).task(task.id);
                        // Setting remindAt to 0 removes the task from nextReminders' results once
                        // the screen refreshes. If the task is already gone (null), nothing is
                        // written, but the refresh and toast still run.
                        if(latest!=null){ latest.remindAt = 0; DB.get(host).updateTask(latest); Reminders.cancel(host, latest.id); }
                        host.refresh();
                        Ui.toast(host, "التذكير اتلغى");
                    }});
                    row.addView(off);
                    row.setClickable(true);
                    row.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
                        Dialogs.taskSheet(host, task);
                    }});
                    dayCard.addView(row);
                    // A hairline goes only between rows, so a day with a single reminder has none.
                    if(i < grp.size()-1) dayCard.addView(Design.hairline(host));
                }
                content.addView(dayCard);
                di++;
            }
            content.addView(Design.text(host, "دوس على أي تذكير تعدّله، أو «إلغاء» توقف التذكير بس", 11, theme.muted, false, 0), Design.lpM(host, -1,-2, 4,14,0,0));
        }

        return Ui.scroll(host, content);
    }
}
