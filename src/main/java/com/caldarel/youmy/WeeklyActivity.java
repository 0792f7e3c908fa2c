/*
 * Builds a weekly summary screen from the local database and lets the user share it as an image.
 * onCreate loads the week's stats once and builds a seven-day date-range string. It then lays out
 * a period card, three rows of two stat tiles, a per-category expense list and a share button
 * inside a scroll view. The stats and range text are kept in fields, so the share listener renders
 * the same values shown on screen without querying again.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.share.ShareCards;
import com.caldarel.youmy.share.Sharer;
import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.io.File;
import java.util.Map;

/**
 * All layout is built once in onCreate; nothing refreshes the figures while the screen stays open.
 */
public class WeeklyActivity extends Activity {

    /**
     * Assigned in onCreate before the share button is created, and read later by its click
     * listener.
     */
    private Models.WeekStats stats;
    /**
     * The same range text appears in the period card and on the shared image, so the two always
     * match.
     */
    private String periodLine;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        A11y.applyTextScale(this);
        // Forces right-to-left layout for the whole window whatever the device locale, so each row
        // places its first child on the right.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        Theme t = Ui.th(this);
        DB db = DB.get(this);
        long now = System.currentTimeMillis();
        stats = db.weekStats(now);
        // start of the day six days ago
        long startMs = Ar.startOfDay(now) - 6 * 86400000L;
        periodLine = "من " + Ar.dateWithDay(startMs) + " لـ " + Ar.dateWithDay(now);

        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(t));
        setContentView(root);
        root.addView(Widgets.topBar(this, "ملخص الأسبوع"));

        LinearLayout body = Ui.column(this);
        Ui.pad(body, 18, 6, 18, 26);

        LinearLayout period = Ui.card(this);
        period.addView(Ui.tv(this, "آخر 7 أيام", 12.5f, t.muted, false));
        period.addView(Ui.tv(this, periodLine, 16f, t.ink, true),
                Ui.lpM(this, -2, -2, 0, 6, 0, 0));
        body.addView(period);
        body.addView(Ui.space(this, 12));

        LinearLayout row1 = Ui.row(this);
        row1.addView(tile("مهام خلصتها", String.valueOf(stats.tasksDone), t.accent),
                Ui.lpW(this, 1, 0));
        // An invisible spacer 10 dp wide. Both tiles get weight 1, so they split the remaining row
        // width equally.
        row1.addView(new View(this), new LinearLayout.LayoutParams(Ui.dp(this, 10), 1));
        row1.addView(tile("مهام ضفتها", String.valueOf(stats.tasksAdded), t.ink),
                Ui.lpW(this, 1, 0));
        body.addView(row1);
        body.addView(Ui.space(this, 10));

        LinearLayout row2 = Ui.row(this);
        row2.addView(tile("مصاريف الأسبوع", Ar.money(stats.expenseCents), t.ink),
                Ui.lpW(this, 1, 0));
        row2.addView(new View(this), new LinearLayout.LayoutParams(Ui.dp(this, 10), 1));
        row2.addView(tile("أيام تحدي كاملة", String.valueOf(stats.challengeDays), t.accent),
                Ui.lpW(this, 1, 0));
        body.addView(row2);
        body.addView(Ui.space(this, 10));

        LinearLayout row3 = Ui.row(this);
        row3.addView(tile("ملاحظات", String.valueOf(stats.notesCount), t.ink),
                Ui.lpW(this, 1, 0));
        row3.addView(new View(this), new LinearLayout.LayoutParams(Ui.dp(this, 10), 1));
        row3.addView(tile("ستريك", stats.streak + " يوم", t.accent),
                Ui.lpW(this, 1, 0));
        body.addView(row3);

        // breakdown by category for the week
        Map<String, Long> byCategory = db.categoryTotals(startMs, now);
        body.addView(Ui.space(this, 12));
        LinearLayout bcard = Ui.card(this);
        bcard.addView(Ui.section(this, "مصاريف الأسبوع بالبند"));
        // An empty map means no expenses in the window, so a muted message replaces the rows.
        if (!byCategory.isEmpty()) {
            for (Map.Entry<String, Long> e : byCategory.entrySet()) {
                LinearLayout rl = Ui.row(this);
                Ui.pad(rl, 0, 7, 0, 7);
                // The category name's position chooses which DB.CATEGORY_EMOJI entry prefixes the
                // row.
                int ci = Widgets.indexOfCategory(e.getKey());
                rl.addView(Ui.tv(this, DB.CATEGORY_EMOJI[ci] + " " + e.getKey(), 13.5f, t.ink, false),
                        Ui.lpW(this, 1, 0));
                rl.addView(Ui.tv(this, Ar.money(e.getValue()), 13f, t.ink, true));
                bcard.addView(rl);
            }
        } else {
            bcard.addView(Ui.tv(this, "مفيش مصاريف مسجلة الأسبوع ده", 12.5f, t.muted, false),
                    Ui.lpM(this, -2, -2, 0, 8, 0, 0));
        }
        body.addView(bcard);

        body.addView(Ui.primaryButton(this, "شارك الملخص صورة", new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Renders the summary to a file. A null result means the image could not be
                // prepared, so a retry toast is shown and nothing is shared.
                File f = ShareCards.weekly(WeeklyActivity.this, stats, periodLine);
                if (f == null) { Ui.toast(WeeklyActivity.this, "مش قادر أجهز الصورة، جرّب تاني"); return; }
                Sharer.shareImage(WeeklyActivity.this, f, "ملخص أسبوعي من تطبيق يومي");
            }
        }), Ui.lpM(this, -1, -2, 0, 18, 0, 0));

        TextView hint = Ui.tv(this,
                "التقرير محسوب من بيانات التطبيق على الجهاز لآخر 7 أيام. مفيش بيانات بتطلع لأي سيرفر.",
                11.5f, t.muted, false);
        hint.setGravity(Gravity.CENTER);
        body.addView(hint, Ui.lpM(this, -1, -2, 0, 12, 0, 0));

        // Height 0 with weight 1 makes the scroll view take all the space below the top bar.
        root.addView(Ui.scroll(this, body), new LinearLayout.LayoutParams(-1, 0, 1));
    }

    /**
     * Builds one card with a small muted label above a large bold value in the given colour. The
     * caller sets the width through layout params.
     */
    private LinearLayout tile(String label, String value, int color) {
        Theme t = Ui.th(this);
        LinearLayout c = Ui.card(this);
        c.addView(Ui.tv(this, label, 12f, t.muted, false));
        c.addView(Ui.tv(this, value, 20f, color, true),
                Ui.lpM(this, -2, -2, 0, 6, 0, 0));
        return c;
    }
}
