/*
 * Builds the achievements tab as one scrolling column each time build is called. All data comes
 * from DB at a single timestamp. The column stacks a title row; a hero card with the current and
 * best challenge streaks and a seven-day ring; three equal-width stat tiles; a row for every badge
 * with its progress; and a card of navigation rows that call back into MainActivity. gap sizes the
 * stat tiles and actionRow builds each navigation row. Nothing is cached, so new data only appears
 * when the screen is built again.
 */
package com.caldarel.youmy.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.CrashActivity;
import com.caldarel.youmy.MainActivity;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.logic.Badges;
import com.caldarel.youmy.util.Brand;
import com.caldarel.youmy.util.Crash;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.RingView;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

/** Achievements screen: streak hero, stat tiles, badges, and quick actions. */
public final class MeScreen {

    public static ScrollView build(final MainActivity host) {
        final Theme t = Design.theme(host);
        final DB db = DB.get(host);
        // Taken once and passed to every streak and stats query, so all figures on the screen
        // refer to the same instant.
        final long now = System.currentTimeMillis();

        LinearLayout c = Design.column(host);
        Design.pad(c, 16, 16, 16, 30);

        LinearLayout top = Design.row(host);
        top.addView(Design.h1(host, "إنجازاتي"), Design.lpW(1));
        top.addView(Brand.haloMark(host, 38,
                Theme.alpha(t.accent, t.dark ? 0.18f : 0.10f), t.accent));
        c.addView(top);

        int streak = db.currentChallengeStreak(now);
        // The current streak drives both the hero text and the ring below; the best streak is only
        // printed.
        int best = db.bestChallengeStreak(now);

        c.addView(Design.spacer(host, 14));
        LinearLayout hero = Design.heroCard(host);
        LinearLayout hr = Design.row(host);
        LinearLayout text = Design.column(host);
        text.addView(Design.text(host, "ستريك التحدي", 12.5f,
                Theme.alpha(t.onAccent, 0.9f), false, 0));
        text.addView(Design.text(host, streak + " يوم ورا بعض", 24, t.onAccent, true, -0.02f),
                Design.lpM(host, -2, -2, 0, 6, 0, 0));
        text.addView(Design.text(host, "أطول ستريك: " + best + " يوم", 11.5f,
                Theme.alpha(t.onAccent, 0.88f), false, 0),
                Design.lpM(host, -2, -2, 0, 6, 0, 0));
        hr.addView(text, Design.lpW(1));

        RingView ring = new RingView(host);
        ring.setColors(Theme.alpha(t.onAccent, 0.22f), t.onAccent, t.onAccent,
                Theme.alpha(t.onAccent, 0.85f));
        // The ring covers one week. A streak of 3 fills 3/7 ≈ 0.43 and is labelled 3. A streak of
        // 10 is clamped to 7, giving a full ring labelled 7, while the text above still says 10.
        ring.setProgress(Math.min(streak, 7) / 7f,
                String.valueOf(Math.min(streak, 7)), "من 7");
        LinearLayout ringBox = new LinearLayout(host);
        ringBox.setGravity(Gravity.CENTER);
        ringBox.addView(ring, new LinearLayout.LayoutParams(Design.dp(host, 82), Design.dp(host, 82)));
        hr.addView(ringBox);
        hero.addView(hr);
        c.addView(hero);

        // One stats snapshot feeds both the tiles below and each badge's progress in the loop, so
        // within a build the numbers shown agree.
        Badges.Stats st = db.badgeStats(now);
        c.addView(Design.spacer(host, 14));
        LinearLayout stats = Design.row(host);
        // Each tile takes an equal share of the row through gap. The first two leave an 8dp margin
        // after them and the last leaves none, so the row ends flush.
        stats.addView(Widgets2.statTile(host, "check", String.valueOf(st.tasksDone), "مهام مكتملة"),
                gap(host, 8));
        stats.addView(Widgets2.statTile(host, "target", String.valueOf(st.goalsDone), "أهداف"),
                gap(host, 8));
        stats.addView(Widgets2.statTile(host, "wallet", String.valueOf(st.expenseDays), "أيام مصاريف"),
                gap(host, 0));
        c.addView(stats);

        c.addView(Design.spacer(host, 20));
        c.addView(Design.sectionHeader(host, "الشارات", null, null));
        c.addView(Design.spacer(host, 10));
        LinearLayout wall = Design.glassCard(host);
        for (int i = 0; i < Badges.ALL.length; i++) {
            final Badges.Def d = Badges.ALL[i];
            // Unlocked state is read from the stored badge record, not derived from progress. The
            // check mark and the bar's colour are therefore decided independently of how full the
            // bar is.
            boolean unlocked = db.isBadgeUnlocked(d.id);
            // Progress is clamped to the target so the bar and counter never overshoot. With
            // progress 12 and target 10, the row shows 10/10 and a full bar.
            int prog = Math.min(Badges.progress(d, st), d.target);
            LinearLayout row = Design.row(host);
            Design.pad(row, 2, 10, 2, 10);
            row.addView(Design.iconBadge(host, Widgets2.badgeIcon(d.id),
                    unlocked ? t.accent : Theme.alpha(t.ink, 0.08f),
                    unlocked ? t.onAccent : t.muted, 38));
            LinearLayout col = Design.column(host);
            col.addView(Design.text(host, d.title, 13.5f, unlocked ? t.ink : t.muted, true, 0));
            col.addView(Design.text(host, d.desc, 11, t.muted, false, 0),
                    Design.lpM(host, -2, -2, 0, 2, 0, 0));
            // A target of 0 gives an empty bar instead of a float division by zero, which would
            // yield NaN.
            col.addView(HomeScreen2.progressBar(host,
                    d.target == 0 ? 0 : (float) prog / d.target,
                    unlocked ? t.accent : Theme.alpha(t.ink, 0.18f)),
                    Design.lpM(host, -1, -2, 0, 7, 0, 0));
            row.addView(col, Design.lpM(host, 0, -2, 10, 0, 10, 0));
            ((LinearLayout.LayoutParams) col.getLayoutParams()).weight = 1;
            row.addView(Design.text(host, unlocked ? "✓" : prog + "/" + d.target, 12,
                    unlocked ? t.accent : t.muted, true, 0));
            row.setClickable(true);
            // d is final so each row's listener opens the sheet for its own badge, not the last
            // one in the loop.
            row.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                Dialogs.badgeSheet(host, d);
            }});
            wall.addView(row);
            // Hairlines go only between rows, so the card has no divider after its last badge.
            if (i < Badges.ALL.length - 1) wall.addView(Design.hairline(host));
        }
        c.addView(wall);

        c.addView(Design.spacer(host, 14));
        LinearLayout actions = Design.glassCard(host);
        Design.pad(actions, 6, 6, 6, 6);
        actions.addView(actionRow(host, "chart", "ملخص الأسبوع",
                "تقرير بصري تقدر تشاركه",
                new View.OnClickListener() { public void onClick(View v) { host.openWeekly(); } }));
        actions.addView(Design.hairline(host));
        actions.addView(actionRow(host, "cart", "قوائم المشتريات",
                "قوائم تبعتها لأهلك",
                new View.OnClickListener() { public void onClick(View v) { host.openShop(); } }));
        actions.addView(Design.hairline(host));
        actions.addView(actionRow(host, "chart", "الإحصائيات",
                "رسوم وأرقام حقيقية",
                new View.OnClickListener() { public void onClick(View v) { host.openStats(); } }));
        actions.addView(Design.hairline(host));
        actions.addView(actionRow(host, "sun", "المظهر",
                "وضع نهاري وليلي وألوان",
                new View.OnClickListener() { public void onClick(View v) { host.openThemePicker(); } }));
        actions.addView(Design.hairline(host));
        actions.addView(actionRow(host, "settings", "الإعدادات",
                "إشعارات وخصوصية وبياناتك",
                new View.OnClickListener() { public void onClick(View v) { host.openSettings(); } }));
        // The last-error row appears only when Crash.read returns a non-empty record. It opens
        // CrashActivity directly instead of going through a MainActivity method.
        if (!Crash.read(host).isEmpty()) {
            actions.addView(Design.hairline(host));
            actions.addView(actionRow(host, "bell", "آخر خطأ",
                    "شوف آخر خطأ حصل في التطبيق",
                    new View.OnClickListener() { public void onClick(View v) {
                host.startActivity(new Intent(host, CrashActivity.class));
            }}));
        }
        c.addView(actions);

        TextView ver = Design.text(host, "يومي 2.0.0\nالمطور: سامي النجار", 10.5f, t.muted, false, 0);
        ver.setGravity(Gravity.CENTER);
        c.addView(ver, Design.lpM(host, -1, -2, 0, 22, 0, 0));
        return Ui.scroll(host, c);
    }

    /**
     * Width 0 with weight 1 makes every tile in a row share the width equally, whatever its
     * content. The dp value becomes a right margin only.
     */
    private static LinearLayout.LayoutParams gap(Context c, float dp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);
        lp.setMargins(0, 0, Design.dp(c, dp), 0);
        return lp;
    }

    /**
     * Builds one tappable row: accent icon, bold title over muted description, and a trailing
     * chevron.
     */
    private static LinearLayout actionRow(Context ctx, String icon, String title,
            String desc, View.OnClickListener click) {
        final Theme t = Design.theme(ctx);
        LinearLayout row = Design.row(ctx);
        Design.pad(row, 10, 12, 10, 12);
        row.addView(Design.icon(ctx, icon, 19, t.accent),
                new LinearLayout.LayoutParams(Design.dp(ctx, 19), Design.dp(ctx, 19)));
        LinearLayout col = Design.column(ctx);
        col.addView(Design.text(ctx, title, 13.5f, t.ink, true, 0));
        col.addView(Design.text(ctx, desc, 11, t.muted, false, 0),
                Design.lpM(ctx, -2, -2, 0, 2, 0, 0));
        row.addView(col, Design.lpM(ctx, 0, -2, 12, 0, 0, 0));
        ((LinearLayout.LayoutParams) col.getLayoutParams()).weight = 1;
        row.addView(Design.icon(ctx, "chevron", 16, t.muted));
        Design.ripple(row, 16, false);
        // A null listener leaves the row unclickable in effect, but the ripple is still applied
        // above.
        if (click != null) row.setOnClickListener(click);
        return row;
    }
}
