/*
 * Builds the home screen as one scrolling column of cards, all read once from the database at
 * build time against a single captured timestamp. The sections run in order: header, quick-add
 * tiles, the daily challenge card with progress bar and seven-day strip, open tasks with an
 * optional share button, this month's spending, badges, and a reminders card that appears only
 * when reminders exist. Nothing is refreshed after build, so changed data shows only when build is
 * called again. The month-range and colour helpers at the bottom are public static and feed the
 * spending card and the challenge card's styling.
 */
package com.caldarel.youmy.ui;

import static com.caldarel.youmy.util.Ui.*;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.MainActivity;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.logic.Badges;
import com.caldarel.youmy.logic.Challenge;
import com.caldarel.youmy.share.ShareCards;
import com.caldarel.youmy.share.Sharer;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Theme;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home screen: greeting, quick-add tiles, the 4-quest daily challenge with
 *  streak, today's tasks, the month's spending, badges and upcoming reminders. */
public final class HomeScreen {

    /**
     * Returns the finished ScrollView; host handles navigation (goTab, openShop, openThemePicker)
     * and is the Context for every view.
     */
    public static ScrollView build(final MainActivity host) {
        Theme t = th(host);
        // Captured once so the greeting, date, challenge counts, task list and reminder labels all
        // describe the same instant even if build crosses midnight.
        long now = System.currentTimeMillis();
        DB db = DB.get(host);

        LinearLayout col = column(host);
        pad(col, 18, 18, 18, 26);

        // ---- header ----
        LinearLayout head = row(host);
        LinearLayout greet = column(host);
        greet.addView(tv(host, Ar.greeting(now), 13, t.muted, false));
        greet.addView(tv(host, "يومي", 25, t.ink, true), lpM(host, -2, -2, 0, 2, 0, 0));
        // Weight 1 with zero width lets the greeting column take all space left over after the
        // theme chip.
        head.addView(greet, lpW(host, 1, 0));

        TextView themeBtn = chipView(host, "🎨 المظهر", false);
        themeBtn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { host.openThemePicker(); } });
        head.addView(themeBtn);
        col.addView(head);
        col.addView(tv(host, Ar.dateFull(now), 12.5f, t.muted, false),
                lpM(host, -2, -2, 0, 8, 0, 0));

        col.addView(space(host, 16));

        // ---- quick add ----
        String[] qEmoji = {"✏️", "💸", "📝", "🛒"};
        String[] qLabel = {"مهمة", "مصروف", "ملاحظة", "مشتريات"};
        LinearLayout quick = row(host);
        quick.setGravity(Gravity.CENTER_VERTICAL);
        // Indexed in step with qEmoji and qLabel; the loop below assumes all three arrays hold
        // exactly four entries.
        View.OnClickListener[] qAct = {
                new View.OnClickListener() { public void onClick(View v) { Dialogs.taskSheet(host, null); } },
                new View.OnClickListener() { public void onClick(View v) { Dialogs.expenseSheet(host, null); } },
                new View.OnClickListener() { public void onClick(View v) { Dialogs.noteSheet(host, null); } },
                new View.OnClickListener() { public void onClick(View v) { host.openShop(); } },
        };
        for (int i = 0; i < 4; i++) {
            LinearLayout tile = Widgets.quickTile(host, qEmoji[i], qLabel[i], qAct[i]);
            // Zero width with weight 1 splits the row into four equal tiles.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);
            // Outer edges get no margin and inner edges get 5dp each, so adjacent tiles sit 10dp
            // apart and the row lines up with the cards below.
            lp.setMargins(i == 0 ? 0 : dp(host, 5), 0, i == 3 ? 0 : dp(host, 5), 0);
            quick.addView(tile, lp);
        }
        col.addView(quick);

        col.addView(space(host, 16));

        // ---- daily challenge ----
        Models.DayCounts dc = db.dayCounts(Ar.startOfDay(now));
        // cdone holds one flag per quest, in the same order as Challenge.TITLES and DETAILS that
        // the quest rows index.
        boolean[] cdone = Challenge.done(dc.tasksAdded, dc.tasksDone, dc.expenses, dc.notes);
        int donePts = Challenge.countDone(dc.tasksAdded, dc.tasksDone, dc.expenses, dc.notes);
        int streak = db.currentChallengeStreak(now);

        LinearLayout challenge = column(host);
        // The gradient's second colour is the accent darkened 22% toward black through blend
        // below.
        challenge.setBackground(gradient(host, t.accent, blend(t.accent, Color.BLACK, 0.22f), 20));
        pad(challenge, 18, 18, 18, 16);
        challenge.setElevation(dp(host, 2));

        LinearLayout chHead = row(host);
        LinearLayout chTitle = column(host);
        chTitle.addView(tv(host, "تحدي النهارده", 16, t.onAccent, true));
        chTitle.addView(tv(host, donePts + " من 4 خلصوا", 12.5f, withAlpha(t.onAccent, 0.85f), false),
                lpM(host, -2, -2, 0, 3, 0, 0));
        chHead.addView(chTitle, lpW(host, 1, 0));

        TextView streakBadge = tv(host, "🔥 " + streak + " يوم", 13, t.onAccent, true);
        streakBadge.setBackground(round(host, withAlpha(t.onAccent, 0.18f), 30));
        pad(streakBadge, 12, 6, 12, 6);
        chHead.addView(streakBadge);
        challenge.addView(chHead);

        // progress bar
        LinearLayout bar = new LinearLayout(host);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackground(round(host, withAlpha(t.onAccent, 0.22f), 6));
        bar.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(host, 7)));
        View fill = new View(host);
        fill.setBackground(round(host, t.onAccent, 6));
        // Weights split the bar in proportion: with 3 quests done, frac is 0.75, so fill gets 0.75
        // against 0.25 for the empty spacer and covers three quarters. At 0 or 4 done, the side
        // that would be zero is clamped to 0.001, a negligible share.
        float frac = donePts / 4f;
        bar.addView(fill, new LinearLayout.LayoutParams(0, -1, Math.max(frac, 0.001f)));
        bar.addView(new View(host), new LinearLayout.LayoutParams(0, -1, Math.max(1f - frac, 0.001f)));
        challenge.addView(bar, lpM(host, -1, -2, 0, 14, 0, 0));

        for (int i = 0; i < 4; i++) {
            LinearLayout q = row(host);
            pad(q, 0, 5, 0, 5);
            TextView mark = tv(host, cdone[i] ? "✓" : "○", 14, t.onAccent, true);
            mark.setGravity(Gravity.CENTER);
            q.addView(mark, new LinearLayout.LayoutParams(dp(host, 22), dp(host, 22)));
            q.addView(tv(host, Challenge.TITLES[i], 13.5f,
                    withAlpha(t.onAccent, cdone[i] ? 1f : 0.92f), cdone[i]),
                    lpM(host, 0, -2, 8, 0, 0, 0));
            ((LinearLayout.LayoutParams) q.getChildAt(1).getLayoutParams()).weight = 1;
            q.addView(tv(host, Challenge.DETAILS[i], 11.5f, withAlpha(t.onAccent, 0.88f), false));
            challenge.addView(q);
        }

        TextView note = tv(host, "اليوم بيتحسب في الستريك لما تخلص 3 من 4", 11, withAlpha(t.onAccent, 0.88f), false);
        challenge.addView(note, lpM(host, -2, -2, 0, 8, 0, 0));

        // 7-day streak strip
        LinearLayout week = row(host);
        week.addView(tv(host, "تحدي 7 أيام", 11.5f, withAlpha(t.onAccent, 0.85f), true),
                lpM(host, -2, -2, 0, 0, 10, 0));
        for (int i = 0; i < 7; i++) {
            View dotV = new View(host);
            // The streak is capped at 7. A streak of 3 draws three wide 18dp solid dots followed
            // by four narrow 10dp faded ones, and any streak of 7 or more fills the strip.
            boolean on = i < Math.min(streak, 7);
            dotV.setBackground(round(host, on ? t.onAccent : withAlpha(t.onAccent, 0.25f), 3));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(host, on ? 18 : 10), dp(host, 6));
            lp.setMargins(0, 0, dp(host, 4), 0);
            week.addView(dotV, lp);
        }
        challenge.addView(week, lpM(host, -2, -2, 0, 12, 0, 0));

        col.addView(challenge);

        col.addView(space(host, 16));

        // ---- today's tasks ----
        LinearLayout tasksCard = card(host);
        tasksCard.addView(Widgets.sectionHeader(host, "مهام النهارده", "الكل", new View.OnClickListener() {
            public void onClick(View v) { host.goTab(MainActivity.TAB_TASKS); }
        }));
        // Asks for at most four open tasks; each row is followed by a divider, including the last.
        List<Models.Task> today = db.openTasksForHome(now, 4);
        if (today.isEmpty()) {
            tasksCard.addView(Widgets.emptyState(host, "🗒️", "مفيش مهام مستنية",
                    "ابدأ بمهمة واحدة وخلّي يومك واضح", "أضف مهمة", new View.OnClickListener() {
                public void onClick(View v) { Dialogs.taskSheet(host, null); }
            }));
        } else {
            for (Models.Task tk : today) {
                tasksCard.addView(Widgets.taskRow(host, tk));
                tasksCard.addView(divider(host));
            }
        }
        // Counts tasks finished between the start and end of today; the share button appears only
        // when this is positive.
        int doneToday = db.countTasksDoneBetween(Ar.startOfDay(now), Ar.endOfDay(now));
        if (doneToday > 0) {
            tasksCard.addView(primaryButton(host, "شارك إنجاز النهارده (" + doneToday + ")", new View.OnClickListener() {
                public void onClick(View v) {
                    // doneToday is fixed at build time, but the streak and the date are read again
                    // when tapped, so they reflect the moment of sharing.
                    File f = ShareCards.daily(host, doneToday, DB.get(host).currentChallengeStreak(System.currentTimeMillis()),
                            Ar.dateFull(System.currentTimeMillis()));
                    // A null file means the image card could not be made; the user gets a toast
                    // and no share is attempted.
                    if (f == null) { toast(host, "مش قادر أجهز الصورة، جرّب تاني"); return; }
                    Sharer.shareImage(host, f, "أنجزت " + doneToday + " مهام النهارده من تطبيق يومي");
                }
            }), lpM(host, -1, -2, 0, 12, 0, 0));
        }
        col.addView(tasksCard);

        col.addView(space(host, 14));

        // ---- month spending summary ----
        LinearLayout moneyCard = card(host);
        // The calendar carries the device's default time zone, so month boundaries follow local
        // time.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        long monthStart = startOfMonth(cal);
        long monthEnd = endOfMonth(cal);
        long monthTotal = db.totalBetween(monthStart, monthEnd);
        moneyCard.addView(Widgets.sectionHeader(host, "مصاريف " + Ar.monthLabel(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)),
                "التفاصيل", new View.OnClickListener() {
            public void onClick(View v) { host.goTab(MainActivity.TAB_MONEY); }
        }));
        moneyCard.addView(tv(host, Ar.money(monthTotal), 26, t.ink, true),
                lpM(host, -2, -2, 0, 8, 0, 4));
        LinkedHashMap<String, Long> byCat = db.categoryTotals(monthStart, monthEnd);
        int shown = 0;
        for (Map.Entry<String, Long> en : byCat.entrySet()) {
            // Post-increment makes this skip after three rows, so at most the first three entries
            // in the map's iteration order are shown.
            if (shown++ >= 3) break;
            LinearLayout lrow = row(host);
            pad(lrow, 0, 5, 0, 5);
            int idx = Widgets.indexOfCategory(en.getKey());
            lrow.addView(tv(host, DB.CATEGORY_EMOJI[idx] + " " + en.getKey(), 13, t.ink, false),
                    lpW(host, 1, 0));
            lrow.addView(tv(host, Ar.money(en.getValue()), 12.5f, t.muted, true));
            moneyCard.addView(lrow);
        }
        // With no spending, only the total and this hint appear; no category rows are added.
        if (byCat.isEmpty()) moneyCard.addView(tv(host, "لسه مسجلتش مصاريف الشهر ده", 12.5f, t.muted, false),
                lpM(host, -2, -2, 0, 6, 0, 0));
        col.addView(moneyCard);

        col.addView(space(host, 14));

        // ---- badges preview ----
        LinearLayout badgeCard = card(host);
        badgeCard.addView(Widgets.sectionHeader(host, "شاراتك", "كل الشارات", new View.OnClickListener() {
            public void onClick(View v) { host.goTab(MainActivity.TAB_ME); }
        }));
        Badges.Stats bs = db.badgeStats(now);
        LinearLayout bRow = row(host);
        // Every badge definition gets an equal-width tile in one row, so the row's density grows
        // with the size of Badges.ALL.
        for (Badges.Def d : Badges.ALL) {
            LinearLayout tile = Widgets.badgeTile(host, d, bs, db.isBadgeUnlocked(d.id));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);
            lp.setMargins(dp(host, 3), 0, dp(host, 3), 0);
            bRow.addView(tile, lp);
        }
        badgeCard.addView(bRow, lpM(host, -1, -2, 0, 10, 0, 0));
        col.addView(badgeCard);

        // ---- upcoming reminders (small) ----
        List<Models.Task> remind = db.nextReminders(3);
        // The spacer is added inside this block so an absent reminders card leaves no extra gap
        // above the footer.
        if (!remind.isEmpty()) {
            col.addView(space(host, 14));
            LinearLayout rc = card(host);
            rc.addView(section(host, "تذكيرات جاية"));
            for (Models.Task tk : remind) {
                LinearLayout rr = row(host);
                pad(rr, 0, 7, 0, 7);
                rr.addView(tv(host, "⏰", 14, t.ink, false));
                rr.addView(tv(host, tk.title, 13.5f, t.ink, false), lpM(host, 0, -2, 8, 0, 0, 0));
                ((LinearLayout.LayoutParams) rr.getChildAt(1).getLayoutParams()).weight = 1;
                rr.addView(tv(host, Ar.dueLabel(tk.remindAt, now), 12, t.muted, false));
                rc.addView(rr);
            }
            col.addView(rc);
        }

        TextView footer = tv(host, "يومي 1.0.0 • المطور سامي النجار", 11, t.muted, false);
        footer.setGravity(Gravity.CENTER);
        col.addView(footer, lpM(host, -1, -2, 0, 22, 0, 0));

        return scroll(host, col);
    }

    /**
     * Works on a clone, so the caller's calendar keeps its time. The result is midnight on day 1
     * of cal's month, in cal's time zone.
     */
    public static long startOfMonth(Calendar cal) {
        Calendar c = (Calendar) cal.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * getActualMaximum gives the real month length: 29 for a leap-year February, 31 for March. The
     * end is the last millisecond of that day, so a range query using it as an inclusive bound
     * covers the whole final day.
     */
    public static long endOfMonth(Calendar cal) {
        Calendar c = (Calendar) cal.clone();
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }

    /**
     * Interpolates each 8-bit channel linearly from c1 toward c2 by r, truncating toward zero, and
     * always returns an opaque colour whatever the input alphas are. With r 0.22 toward black, a
     * channel of 200 becomes 200 - 44 = 156.
     */
    public static int blend(int c1, int c2, float r) {
        int r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
        return 0xFF000000 | ((int) (r1 + (r2 - r1) * r) << 16)
                | ((int) (g1 + (g2 - g1) * r) << 8) | (int) (b1 + (b2 - b1) * r);
    }

    /**
     * Keeps the RGB bits and replaces alpha with alpha*255, truncated. For example, 0.85 gives 216
     * (0xD8) and 1 gives 255. Callers pass values between 0 and 1.
     */
    public static int withAlpha(int color, float alpha) {
        return (color & 0x00FFFFFF) | (((int) (alpha * 255)) << 24);
    }
}
