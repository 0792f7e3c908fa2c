/*
 * Builds the calendar screen as one scrolling column that is rebuilt in full on every refresh. It
 * reads the shown month and the selected day from the host activity. From those it draws a header,
 * month navigation, a Saturday-first day grid with marker dots from per-day counts, a legend, and
 * a panel with the selected day's tasks, expense total and note count. Every tap only writes
 * host.calendarMonth or host.calendarSelected and then calls host.refresh(), so all state lives on
 * the host and a change shows only when build runs again.
 */
package com.caldarel.youmy.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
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

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Calendar view: month grid with per-day markers (tasks / expenses /
 *  notes), and the selected day's items below with a quick-add action. */
public final class CalendarScreen {

    public static ScrollView build(final MainActivity host) {
        Theme t = Design.theme(host);
        DB db = DB.get(host);
        long nowMs = System.currentTimeMillis();
        // month is the same Calendar object that the arrow buttons later mutate in place, so
        // everything derived from it is read during this build.
        Calendar month = host.calendarMonth;
        // These month bounds anchor the grid's first cell and the range of the count query below.
        long mStart = HomeScreen.startOfMonth(month);
        long mEnd = HomeScreen.endOfMonth(month);

        LinearLayout wrap = Design.column(host);
        Design.pad(wrap, 16, 16, 16, 30);

        // ---- header: title + "today" chip ----
        LinearLayout head = Design.row(host);
        head.addView(Design.h1(host, "التقويم"), Design.lpW(1f));
        TextView todayChip = Design.chip(host, "النهارده", false);
        todayChip.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // Replaces the Calendar instead of mutating it, so the grid jumps to the current
            // month, and the selection is set through Ar.startOfDay.
            host.calendarMonth = Calendar.getInstance();
            host.calendarSelected = Ar.startOfDay(System.currentTimeMillis());
            host.refresh();
        }});
        head.addView(todayChip);
        wrap.addView(head);
        wrap.addView(Design.spacer(host, 14));

        // ---- month navigation ----
        LinearLayout nav = Design.row(host);
        LinearLayout prev = arrowButton(host, "chevron", false, new View.OnClickListener() { public void onClick(View v) {
            // Mutates the host's Calendar in place, and Calendar.add rolls the year, so January
            // minus one month gives December of the previous year.
            host.calendarMonth.add(Calendar.MONTH, -1); host.refresh(); }});
        LinearLayout next = arrowButton(host, "chevron", true, new View.OnClickListener() { public void onClick(View v) {
            host.calendarMonth.add(Calendar.MONTH, 1); host.refresh(); }});
        TextView ml = Design.text(host, Ar.monthLabel(month.get(Calendar.YEAR), month.get(Calendar.MONTH)),
                16, t.ink, true, 0);
        ml.setGravity(Gravity.CENTER);
        nav.addView(prev); nav.addView(ml, Design.lpW(1f)); nav.addView(next);
        wrap.addView(nav);
        wrap.addView(Design.spacer(host, 12));

        // ---- weekday header (Saturday-first) ----
        String[] wd = {"السبت", "الأحد", "الاتنين", "التلات", "الأربع", "الخميس", "الجمعة"};
        LinearLayout wrow = Design.row(host);
        for (String d : wd) {
            TextView w = Design.text(host, d, 10.5f, t.muted, true, 0);
            w.setGravity(Gravity.CENTER);
            wrow.addView(w, Design.lpW(1f));
        }
        wrap.addView(wrow);

        // ---- day grid: up to 6 rows × 7, Saturday-first columns ----
        Map<String, Models.DayCounts> dayCounts = db.dayCountsRange(mStart - 7L * 86_400_000L, mEnd + 7L * 86_400_000L);
        LinearLayout grid = Design.column(host);
        Calendar mc = Calendar.getInstance();
        mc.setTimeInMillis(mStart);
        // Calendar.SATURDAY=7 → column index 0; remap others so Sat is first
        int firstCol = mc.get(Calendar.DAY_OF_WEEK) % 7;
        int daysInMonth = mc.getActualMaximum(Calendar.DAY_OF_MONTH);
        // dayNum starts at or below 1 so the first firstCol cells stay blank; a month whose 1st is
        // a Tuesday gives firstCol 3 and dayNum -2, so day 1 lands in column 3.
        int dayNum = 1 - firstCol;
        for (int r = 0; r < 6; r++) {
            LinearLayout row = Design.row(host);
            row.setLayoutParams(new LinearLayout.LayoutParams(-1, Design.dp(host, 46)));
            for (int c = 0; c < 7; c++, dayNum++) {
                LinearLayout cell = new LinearLayout(host);
                cell.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(0, -1, 1f);
                cp.setMargins(Design.dp(host, 1.5f), Design.dp(host, 1.5f), Design.dp(host, 1.5f), Design.dp(host, 1.5f));
                // Blank cells still get the same weighted params, which keeps all seven columns
                // the same width.
                if (dayNum < 1 || dayNum > daysInMonth) { cell.setLayoutParams(cp); row.addView(cell); continue; }
                // Steps from the month start in calendar days, so a daylight-saving change can't
                // land on the wrong date; the click listener stores this same value, so a tapped
                // day matches isSel exactly.
                long dayMs = Ar.addDays(mStart, dayNum - 1);
                String key = Ar.dayKey(dayMs);
                // Today is matched by day key rather than by millis, so any moment of the current
                // day counts.
                boolean isToday = key.equals(Ar.dayKey(nowMs));
                boolean isSel = dayMs == host.calendarSelected;
                Models.DayCounts dc = dayCounts.get(key);

                LinearLayout bubble = Design.column(host);
                bubble.setGravity(Gravity.CENTER);
                // Selection takes priority over the today tint when both apply.
                if (isSel) bubble.setBackground(Design.shape(host, t.accent, 14));
                else if (isToday) bubble.setBackground(Design.shape(host,
                        Theme.alpha(t.accent, t.dark ? 0.22f : 0.14f), 14));
                Design.pad(bubble, 2, 6, 2, 4);

                TextView num = Design.text(host, String.valueOf(dayNum), 12.5f,
                        isSel ? t.onAccent : (isToday ? t.accent : t.ink),
                        isToday || isSel, 0);
                num.setGravity(Gravity.CENTER);
                bubble.addView(num);

                // marker dots: tasks (accent) / expenses (amber) / notes (muted)
                LinearLayout dots = Design.row(host);
                dots.setGravity(Gravity.CENTER);
                if (dc != null) {
                    // The task dot shows if any task was added or done that day; with no counts
                    // entry, the dots row stays empty but keeps its reserved height.
                    if (dc.tasksAdded + dc.tasksDone > 0)
                        dots.addView(dot(host, isSel ? t.onAccent : t.accent));
                    // On the selected bubble the dots switch to translucent onAccent shades so
                    // they stay visible on the accent fill.
                    if (dc.expenses > 0) dots.addView(dot(host, isSel ? Theme.alpha(t.onAccent, 0.8f) : 0xFFE5A50A));
                    if (dc.notes > 0) dots.addView(dot(host, isSel ? Theme.alpha(t.onAccent, 0.7f) : t.muted));
                }
                bubble.addView(dots, Design.lpM(host, -2, Design.dp(host, 5), 0, 3, 0, 0));
                cell.addView(bubble, new LinearLayout.LayoutParams(-1, -1));

                final long pick = dayMs;
                cell.setLayoutParams(cp);
                cell.setClickable(true);
                cell.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    host.calendarSelected = pick; host.refresh(); }});
                row.addView(cell);
            }
            grid.addView(row);
            // Stops after the row that holds the last day, so 4 to 6 rows are drawn: a 28-day
            // month starting on Saturday fills exactly 4, and a 31-day month starting on Friday
            // needs 6 (6 blanks plus 31 days is 37 cells).
            if (dayNum > daysInMonth) break;
        }
        wrap.addView(grid, Design.lpM(host, -1, -2, 0, 10, 0, 0));

        // legend
        LinearLayout legend = Design.row(host);
        // The legend colours match the dot colours used in the grid.
        legend.addView(legendItem(host, t.accent, "مهام"), Design.lpM(host, -2, -2, 0, 6, 14, 0));
        legend.addView(legendItem(host, 0xFFE5A50A, "مصاريف"), Design.lpM(host, -2, -2, 0, 6, 14, 0));
        legend.addView(legendItem(host, t.muted, "ملاحظات"));
        wrap.addView(legend, Design.lpM(host, -1, -2, 4, 4, 0, 0));

        // ---- selected day panel ----
        final long selStart = Ar.startOfDay(host.calendarSelected);
        long selEnd = Ar.endOfDay(host.calendarSelected);
        wrap.addView(Design.spacer(host, 18));
        LinearLayout panel = Design.glassCard(host);
        LinearLayout ph = Design.row(host);
        ph.addView(Design.text(host, Ar.dateWithDay(selStart), 15, t.ink, true, 0), Design.lpW(1f));
        TextView add = Design.chip(host, "+ مهمة", false);
        add.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // The draft carries only the due date; what happens to it is left to
            // Dialogs.taskSheet.
            Models.Task draft = new Models.Task();
            draft.dueAt = selStart;
            Dialogs.taskSheet(host, draft); }});
        ph.addView(add);
        panel.addView(ph);

        // Tasks are queried by due time within the selected day's bounds.
        List<Models.Task> dayTasks = db.tasksDueOn(selStart, selEnd);
        if (!dayTasks.isEmpty()) {
            for (Models.Task tk : dayTasks) panel.addView(Widgets2.taskRow(host, tk));
        } else {
            panel.addView(Design.text(host, "مفيش مهام في اليوم ده", 12, t.muted, false, 0),
                    Design.lpM(host, -2, -2, 0, 10, 0, 4));
        }

        // expenses & notes summary for the day
        long sum = db.totalBetween(selStart, selEnd);
        // The count, not the sum, decides between "none" and an amount, so a day whose expenses
        // total zero still shows a formatted amount.
        int expCount = db.countExpensesBetween(selStart, selEnd);
        panel.addView(Design.hairline(host), Design.lpM(host, -1, -2, 0, 8, 0, 8));
        LinearLayout exp = Design.row(host);
        exp.addView(Design.icon(host, "wallet", 16, t.muted),
                new LinearLayout.LayoutParams(Design.dp(host, 16), Design.dp(host, 16)));
        exp.addView(Design.text(host, " مصاريف اليوم", 12.5f, t.muted, false, 0), Design.lpW(1f));
        exp.addView(Design.text(host, expCount == 0 ? "مفيش" : Ar.money(sum), 13.5f, t.ink, true, 0));
        panel.addView(exp);

        // Notes get the same treatment: zero shows "none", otherwise the plain count.
        int noteCount = db.countNotesBetween(selStart, selEnd);
        LinearLayout nt = Design.row(host);
        nt.addView(Design.icon(host, "note", 16, t.muted),
                new LinearLayout.LayoutParams(Design.dp(host, 16), Design.dp(host, 16)));
        nt.addView(Design.text(host, " ملاحظات مكتوبة", 12.5f, t.muted, false, 0), Design.lpW(1f));
        nt.addView(Design.text(host, noteCount == 0 ? "مفيش" : String.valueOf(noteCount), 13.5f, t.ink, true, 0));
        panel.addView(nt, Design.lpM(host, -1, -2, 0, 8, 0, 0));

        wrap.addView(panel);
        return Ui.scroll(host, wrap);
    }

    /**
     * Builds a 4dp square with a 2dp corner radius, which makes a circle, and 1dp side margins so
     * neighbouring dots don't touch.
     */
    private static View dot(Context c, int color) {
        View v = new View(c);
        v.setBackground(Design.shape(c, color, 2));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Design.dp(c, 4), Design.dp(c, 4));
        p.setMargins(Design.dp(c, 1), 0, Design.dp(c, 1), 0);
        v.setLayoutParams(p);
        return v;
    }

    /**
     * Builds a legend entry from a dot plus a muted label, with a leading space that separates the
     * text from the dot.
     */
    private static LinearLayout legendItem(Context c, int color, String label) {
        Theme t = Design.theme(c);
        LinearLayout r = Design.row(c);
        r.addView(dot(c, color));
        r.addView(Design.text(c, " " + label, 10.5f, t.muted, false, 0));
        return r;
    }

    /** Glass arrow button with a ripple on press. */
    private static LinearLayout arrowButton(Context c, String iconName, boolean flip, View.OnClickListener click) {
        Theme t = Design.theme(c);
        LinearLayout v = new LinearLayout(c);
        v.setGravity(Gravity.CENTER);
        v.setBackground(Design.glassShape(c, 14));
        int s = Design.dp(c, 38);
        v.setLayoutParams(new LinearLayout.LayoutParams(s, s));
        ImageView ic = Design.icon(c, iconName, 17, t.ink);
        // A negative scaleX mirrors the icon, so one chevron serves both the previous and next
        // buttons.
        if (flip) ic.setScaleX(-1f);
        v.addView(ic, new LinearLayout.LayoutParams(Design.dp(c, 17), Design.dp(c, 17)));
        Design.ripple(v, 14, true);
        // With a null listener the button still gets its ripple but does nothing on tap.
        if (click != null) v.setOnClickListener(click);
        return v;
    }
}
