/*
 * Builds the home dashboard as one scrollable column in a single pass. build reads everything it
 * shows from DB at one instant and lays out the header, challenge hero, quick actions, today's
 * tasks, the monthly expense breakdown, the stats row and the badge row, in that order. Its click
 * handlers call back into MainActivity and Dialogs to switch tabs, open sheets and share. Nothing
 * is kept once build returns, so the screen shows data only as of the call and has to be rebuilt
 * to show later changes. progressBar is the helper that draws the category bars.
 */
package com.caldarel.youmy.ui;

import android.content.Context;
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
import com.caldarel.youmy.util.Brand;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.RingView;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dashboard: greeting, the daily challenge hero + 7-day streak, today's tasks,
 * a monthly-expense snapshot, a stat grid, and the achievement badges.
 */
public final class HomeScreen2 {

    /**
     * Returns a freshly built view tree on every call, with every count, total and badge state
     * read from DB at build time; the click listeners capture the activity and, in one case, the
     * done-today count.
     */
    public static ScrollView build(final MainActivity a) {
        final Theme t = Design.theme(a);
        // A single timestamp drives the greeting, the date line, the day and month bounds and the
        // streak query, so every section describes the same instant even if the build spans a
        // clock tick.
        final long now = System.currentTimeMillis();
        final DB db = DB.get(a);

        final LinearLayout root = Design.column(a);
        Design.pad(root, 18, 14, 18, 30);

        // ── header: brand + greeting + theme button
        LinearLayout head = Design.row(a);
        head.addView(Brand.haloMark(a, 42, Theme.alpha(t.accent, t.dark ? 0.2f : 0.12f), t.accent),
                Design.lpM(a, -2, -2, 0, 0, 12, 0));
        LinearLayout hd = Design.column(a);
        hd.addView(Design.text(a, Ar.greeting(now) + " 👋", 12.5f, t.muted, false, 0));
        hd.addView(Design.text(a, "يومي", 27, t.ink, true, -0.02f),
                Design.lpM(a, -2, -2, 0, 3, 0, 0));
        // Weight 1 lets the greeting column take all spare width, which pushes the fixed 42dp
        // theme button to the far end of the row.
        head.addView(hd, Design.lpW(1));
        final LinearLayout themeBtn = new LinearLayout(a);
        themeBtn.setGravity(Gravity.CENTER);
        themeBtn.setBackground(Design.glassShape(a, 20));
        themeBtn.setLayoutParams(new LinearLayout.LayoutParams(Design.dp(a, 42), Design.dp(a, 42)));
        themeBtn.addView(Design.icon(a, "sun", 19, t.ink),
                new LinearLayout.LayoutParams(Design.dp(a, 19), Design.dp(a, 19)));
        Design.ripple(themeBtn, 20, true);
        themeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.openThemePicker();
            }
        });
        head.addView(themeBtn);
        root.addView(head);

        root.addView(Design.text(a, Ar.dateFull(now), 12f, t.muted, false, 0),
                Design.lpM(a, -2, -2, 0, 8, 0, 0));

        // ── challenge hero
        Models.DayCounts dc = db.dayCounts(Ar.startOfDay(now));
        // done counts today's challenge items out of four; at 3 or more the caption switches to
        // the "counted toward the streak" message, so 3 is the threshold the text promises.
        final int done = Challenge.countDone(dc.tasksAdded, dc.tasksDone, dc.expenses, dc.notes);
        int streak = db.currentChallengeStreak(now);
        root.addView(Design.spacer(a, 18));
        LinearLayout hero = Design.heroCard(a);
        LinearLayout hrow = Design.row(a);
        LinearLayout hc = Design.column(a);
        hc.addView(Design.text(a, "تحدي النهارده", 15, Theme.alpha(t.onAccent, 0.9f), true, 0));
        hc.addView(Design.text(a, done + " من 4", 30, t.onAccent, true, -0.02f),
                Design.lpM(a, -2, -2, 0, 6, 0, 0));
        hc.addView(Design.text(a,
                done >= Challenge.NEED ? "تمام، النهارده محسوب في الستريك"
                        : "خلّص 3 من 4 عشان اليوم يتحسب",
                11.5f, Theme.alpha(t.onAccent, 0.88f), false, 0), Design.lpM(a, -2, -2, 0, 6, 0, 0));
        hrow.addView(hc, Design.lpW(1));
        RingView ring = new RingView(a);
        ring.setColors(Theme.alpha(t.onAccent, 0.22f), t.onAccent, t.onAccent,
                Theme.alpha(t.onAccent, 0.85f));
        // Progress is a fraction of four, for example done = 3 gives 0.75 of the ring filled with
        // "3" in the centre.
        ring.setProgress(done / 4.0f, String.valueOf(done),
                "من 4");
        LinearLayout ringWrap = new LinearLayout(a);
        ringWrap.setGravity(Gravity.CENTER);
        ringWrap.addView(ring, new LinearLayout.LayoutParams(Design.dp(a, 88), Design.dp(a, 88)));
        hrow.addView(ringWrap);
        hero.addView(hrow);

        LinearLayout streakRow = Design.row(a);
        LinearLayout sp = new LinearLayout(a);
        sp.setGravity(Gravity.CENTER);
        sp.setBackground(Design.shape(a, Theme.alpha(t.onAccent, 0.18f), 30));
        Design.pad(sp, 10, 5, 10, 5);
        sp.addView(Design.icon(a, "flame", 13, t.onAccent),
                new LinearLayout.LayoutParams(Design.dp(a, 13), Design.dp(a, 13)));
        sp.addView(Design.text(a, " " + streak + " يوم", 11.5f, t.onAccent, true, 0));
        streakRow.addView(sp);
        streakRow.addView(Design.spacer(a, 1), Design.lpM(a, 0, 1, 10, 0, 0, 0));
        for (int i = 0; i < 7; i++) {
            View bar = new View(a);
            // Seven bars at most: for a streak of 3, bars 0 to 2 are lit at 16dp and bars 3 to 6
            // are dimmed at 9dp; a streak of 10 lights all seven.
            boolean on = i < Math.min(streak, 7);
            int color = on ? t.onAccent : Theme.alpha(t.onAccent, 0.25f);
            bar.setBackground(Design.shape(a, color, 3));
            int w = on ? 16 : 9;
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(Design.dp(a, w), Design.dp(a, 6));
            blp.setMargins(0, 0, Design.dp(a, 4), 0);
            streakRow.addView(bar, blp);
        }
        hero.addView(streakRow, Design.lpM(a, -2, -2, 0, 16, 0, 0));

        // today's open tasks chip + link to the tasks tab
        final List<Models.Task> today = db.openTasksDueOn(Ar.startOfDay(now), Ar.endOfDay(now));

        Design.ghostButton(a, "افتح التحدي", new View.OnClickListener() { public void onClick(View v) { a.goTab(MainActivity.TAB_TASKS); } });
        LinearLayout chipRow = Design.row(a);
        chipRow.addView(Design.text(a, today.size() + " مهمة مستنية النهارده",
                11.5f, Theme.alpha(t.onAccent, 0.88f), false, 0), Design.lpW(1));
        TextView taskLink = Design.text(a, "افتح المهام ›", 12f, t.onAccent, true, 0);
        taskLink.setClickable(true);
        taskLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.goTab(MainActivity.TAB_TASKS);
            }
        });
        chipRow.addView(taskLink);
        hero.addView(chipRow, Design.lpM(a, -1, -2, 0, 14, 0, 0));
        root.addView(hero);

        // ── quick actions
        root.addView(Design.spacer(a, 16));
        LinearLayout quick = Design.row(a);
        String[] qIc = {"plus", "wallet", "note", "cart"};
        String[] qLb = {"مهمة", "مصروف", "ملاحظة", "مشتريات"};
        View.OnClickListener[] qAct = {
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialogs.taskSheet(a, null);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialogs.expenseSheet(a, null);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialogs.noteSheet(a, null);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        a.openShop();
                    }
                }};
        // The four arrays are parallel, so index i pairs an icon, a label and an action, and all
        // three must stay the same length and order.
        for (int i = 0; i < 4; i++) {
            LinearLayout cell = Widgets2.quickTile(a, qIc[i], qLb[i], qAct[i]);
            // Width 0 with weight 1 gives each tile an equal share of the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);
            // Inner edges get 5dp each, so neighbouring tiles sit 10dp apart while the first and
            // last stay flush with the card edges.
            lp.setMargins(i == 0 ? 0 : Design.dp(a, 5), 0, i == 3 ? 0 : Design.dp(a, 5), 0);
            quick.addView(cell, lp);
        }
        root.addView(quick);

        // ── today's tasks
        root.addView(Design.spacer(a, 20));
        root.addView(Design.sectionHeader(a, "مهام النهارده", "الكل", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.goTab(MainActivity.TAB_TASKS);
            }
        }));
        root.addView(Design.spacer(a, 10));
        LinearLayout tc = Design.glassCard(a);
        Design.pad(tc, 12, 6, 12, 10);
        List<Models.Task> taskList = db.openTasksForHome(now, 4);
        // When there are no open tasks, the card shows an empty state whose button opens the
        // new-task sheet instead of a list.
        if (taskList.isEmpty()) {
            tc.addView(Design.emptyState(a, "check", "مفيش مهام مستنية",
                    "ابدأ بمهمة واحدة وخلّي يومك واضح", "أضف مهمة", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialogs.taskSheet(a, null);
                        }
                    }));
        } else {
            for (int i = 0; i < taskList.size(); i++) {
                LinearLayout row = Widgets2.taskRow(a, taskList.get(i));
                tc.addView(row);
                Design.staggerIn(row, i);
                // A hairline goes between rows but never after the last one.
                if (i < taskList.size() - 1) tc.addView(Design.hairline(a));
            }
        }
        int doneToday = db.countTasksDoneBetween(Ar.startOfDay(now), Ar.endOfDay(now));
        // The share button appears only when at least one task was finished today, whether or
        // not open tasks are left; with zero it is omitted entirely.
        if (doneToday > 0) {
            tc.addView(Design.ghostButton(a, "شارك إنجاز النهارده (" + doneToday + ")",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The streak and date are read again at click time, not taken from
                            // build, so a share made after midnight or after new activity
                            // reflects that moment; doneToday, however, stays the value
                            // captured at build.
                            File img = ShareCards.daily(a, doneToday,
                                    DB.get(a).currentChallengeStreak(System.currentTimeMillis()),
                                    Ar.dateFull(System.currentTimeMillis()));
                            // A null file means the share image could not be produced, so the
                            // user gets a retry toast and nothing is shared.
                            if (img == null) {
                                Ui.toast(a, "مش قادر أجهز الصورة، جرّب تاني");
                                return;
                            }
                            Sharer.shareImage(a, img,
                                    "أنجزت " + doneToday + " مهام النهارده من تطبيق يومي");
                        }
                    }), Design.lpM(a, -1, -2, 0, 12, 0, 0));
        }
        root.addView(tc);

        // ── monthly expense snapshot
        root.addView(Design.spacer(a, 20));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        // The month bounds come from the HomeScreen helpers and are used for both the grand total
        // and the per-category totals, so the two always cover the same range.
        long monthStart = HomeScreen.startOfMonth(cal);
        long monthEnd = HomeScreen.endOfMonth(cal);
        long spent = db.totalBetween(monthStart, monthEnd);
        // Calendar.MONTH is zero-based and is passed through as is to monthLabel.
        root.addView(Design.sectionHeader(a, "مصاريف " + Ar.monthLabel(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)),
                "التفاصيل", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        a.goTab(MainActivity.TAB_MONEY);
                    }
                }));
        root.addView(Design.spacer(a, 10));
        LinearLayout bc = Design.glassCard(a);
        LinearLayout srow = Design.row(a);
        LinearLayout sl = Design.column(a);
        sl.addView(Design.text(a, "إجمالي الشهر", 11.5f, t.muted, false, 0));
        sl.addView(Design.text(a, Ar.money(spent), 24, t.ink, true, -0.02f),
                Design.lpM(a, -2, -2, 0, 4, 0, 0));
        srow.addView(sl, Design.lpW(1));
        srow.addView(Design.iconBadge(a, "wallet", Theme.alpha(t.accent, t.dark ? 0.18f : 0.1f), t.accent, 40));
        bc.addView(srow);
        LinkedHashMap<String, Long> cats = db.categoryTotals(monthStart, monthEnd);
        if (cats.isEmpty()) {
            bc.addView(Design.text(a, "لسه مسجلتش مصاريف الشهر ده", 12f, t.muted, false, 0),
                    Design.lpM(a, -2, -2, 0, 10, 0, 0));
        } else {
            int cc = 0;
            for (Map.Entry<String, Long> e : cats.entrySet()) {
                // Only the first three entries are drawn, in the map's iteration order; cc is
                // incremented on every check, so the fourth entry breaks the loop.
                if (cc++ >= 3) break;
                LinearLayout line = Design.column(a);
                Design.pad(line, 0, 8, 0, 2);
                LinearLayout catHead = Design.row(a);
                catHead.addView(Design.icon(a, Widgets2.categoryIcon(Widgets.indexOfCategory(e.getKey())), 14, t.muted),
                        new LinearLayout.LayoutParams(Design.dp(a, 14), Design.dp(a, 14)));
                catHead.addView(Design.text(a, " " + e.getKey(), 12.5f, t.ink, false, 0), Design.lpW(1));
                catHead.addView(Design.text(a, Ar.money(e.getValue()), 12f, t.muted, true, 0));
                line.addView(catHead);
                // Each bar shows the category's share of the month total, for example 300 of 1200
                // gives 0.25; when spent is 0 the fraction is 0 instead of dividing by zero.
                line.addView(progressBar(a, spent > 0 ? (float) ((double) e.getValue() / spent) : 0, t.accent),
                        Design.lpM(a, -1, -2, 0, 6, 0, 0));
                bc.addView(line);
            }
        }
        root.addView(bc);

        // ── stats grid
        root.addView(Design.spacer(a, 20));
        root.addView(Design.sectionHeader(a, "أرقامك", null, null));
        root.addView(Design.spacer(a, 10));
        Badges.Stats st = db.badgeStats(now);
        LinearLayout statRow = Design.row(a);
        LinearLayout s1 = Widgets2.statTile(a, "check", String.valueOf(st.tasksDone), "مهام مكتملة");
        LinearLayout s2 = Widgets2.statTile(a, "flame", streak + " يوم", "ستريك");
        // The badges tile counts unlocked badges, while the badge row below shows every entry in
        // Badges.ALL, locked or not.
        LinearLayout s3 = Widgets2.statTile(a, "target", String.valueOf(db.countUnlockedBadges()), "شارات");
        LinearLayout.LayoutParams sp1 = new LinearLayout.LayoutParams(0, -2, 1);
        sp1.setMargins(0, 0, Design.dp(a, 8), 0);
        statRow.addView(s1, sp1);
        LinearLayout.LayoutParams sp2 = new LinearLayout.LayoutParams(0, -2, 1);
        sp2.setMargins(0, 0, Design.dp(a, 8), 0);
        statRow.addView(s2, sp2);
        statRow.addView(s3, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(statRow);

        // ── achievements preview
        root.addView(Design.spacer(a, 20));
        root.addView(Design.sectionHeader(a, "شاراتك", "كل الشارات", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.goTab(MainActivity.TAB_ME);
            }
        }));
        root.addView(Design.spacer(a, 10));
        LinearLayout badgeRow = Design.row(a);
        for (int i = 0; i < Badges.ALL.length; i++) {
            Badges.Def d = Badges.ALL[i];
            LinearLayout chip = Widgets2.badgeChip(a, d, st, db.isBadgeUnlocked(d.id));
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(0, -2, 1);
            // 4dp inner margins on each side of every chip, with none on the outer edges,
            // mirroring the quick-action spacing for however many badges ALL holds.
            l.setMargins(i == 0 ? 0 : Design.dp(a, 4), 0, i == Badges.ALL.length - 1 ? 0 : Design.dp(a, 4), 0);
            badgeRow.addView(chip, l);
        }
        root.addView(badgeRow);

        TextView foot = Design.text(a, "يومي 2.0.0 · المطور كريم سالم", 10.5f, t.muted, false, 0);
        foot.setGravity(Gravity.CENTER);
        root.addView(foot, Design.lpM(a, -1, -2, 0, 24, 0, 0));

        // The column is returned wrapped by Ui.scroll, so the whole dashboard scrolls as one unit.
        return Ui.scroll(a, root);
    }

    /** A slim progress bar (rounded track + fill), used for the category bars. */
    public static LinearLayout progressBar(Context c, float frac, int fill) {
        Theme t = Design.theme(c);
        LinearLayout wrap = new LinearLayout(c);
        wrap.setOrientation(LinearLayout.HORIZONTAL);
        wrap.setBackground(Design.shape(c, Theme.alpha(t.ink, t.dark ? 0.14f : 0.07f), 4));
        wrap.setLayoutParams(new LinearLayout.LayoutParams(-1, Design.dp(c, 6)));
        View f = new View(c);
        f.setBackground(Design.shape(c, fill, 4));
        View r = new View(c);
        // frac is clamped to [0.001, 1] so the fill weight is never zero or negative, and the
        // remainder is floored at 0.001 as well; at frac 0.25 the fill takes weight 0.25 against
        // 0.75, which is a quarter of the track, and at frac 1 the fill takes almost all of it.
        frac = Math.max(0.001f, Math.min(1f, frac));
        wrap.addView(f, new LinearLayout.LayoutParams(0, -1, frac));
        wrap.addView(r, new LinearLayout.LayoutParams(0, -1, Math.max(0.001f, 1f - frac)));
        return wrap;
    }
}
