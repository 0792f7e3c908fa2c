/*
 * Builds the monthly expenses page as a fresh view tree from database queries for the month held
 * in host.month. build takes the month bounds from HomeScreen and queries the total, the count,
 * the per-category totals and the expense list for that range. It then stacks a header with an add
 * button, a month picker, a total card, a donut with a legend, and the expense rows. The arrow
 * buttons change host.month in place and call host.refresh(), so the page is rebuilt rather than
 * updated, and nothing is kept between builds.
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
import com.caldarel.youmy.util.Charts;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ExpensesScreen {

    /**
     * Slice palette indexed as PIE[i % PIE.length]. The donut and the legend use the same index,
     * so each legend dot matches its slice, and a ninth category reuses the first color.
     */
    private static final int[] PIE = {
            0xFF0E7C66, 0xFF1D4ED8, 0xFFB45309, 0xFFBE185D,
            0xFF6D28D9, 0xFF0891B2, 0xFF16A34A, 0xFF64748B};

    /**
     * Every call creates new views and runs four queries, so it can run on each refresh without
     * leftover state.
     */
    public static ScrollView build(final MainActivity host) {
        final Theme t = Design.theme(host);
        final DB db = DB.get(host);

        LinearLayout page = Design.column(host);
        Design.pad(page, 16, 16, 16, 30);

        // header: title + add
        LinearLayout head = Design.row(host);
        head.addView(Design.h1(host, "مصاريفي"), Design.lpW(1));
        LinearLayout add = new LinearLayout(host);
        add.setGravity(Gravity.CENTER);
        add.setBackground(Design.shape(host, t.accent, 16));
        Design.pad(add, 14, 10, 14, 10);
        add.addView(Design.icon(host, "plus", 16, t.onAccent),
                new LinearLayout.LayoutParams(Design.dp(host, 16), Design.dp(host, 16)));
        add.addView(Design.text(host, " مصروف", 12.5f, t.onAccent, true, 0));
        add.setClickable(true);
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes null instead of an existing expense. The two empty-state buttons make the
                // same call.
                Dialogs.expenseSheet(host, null);
            }
        });
        Design.pressScale(add);
        head.addView(add);
        page.addView(head);

        // month picker
        final Calendar month = host.month;
        long from = HomeScreen.startOfMonth(month);
        long to = HomeScreen.endOfMonth(month);
        page.addView(Design.spacer(host, 14));

        LinearLayout picker = Design.row(host);
        LinearLayout prev = arrow(host, false, new View.OnClickListener() {
            public void onClick(View v) {
                // Calendar.add carries into the year, so going back from January gives December of
                // the previous year.
                host.month.add(Calendar.MONTH, -1);
                host.refresh();
            }
        });
        LinearLayout next = arrow(host, true, new View.OnClickListener() {
            public void onClick(View v) {
                host.month.add(Calendar.MONTH, 1);
                host.refresh();
            }
        });
        TextView monthLabel = Design.text(host,
                Ar.monthLabel(month.get(Calendar.YEAR), month.get(Calendar.MONTH)),
                15f, t.ink, true, 0);
        monthLabel.setGravity(Gravity.CENTER);
        picker.addView(prev);
        picker.addView(monthLabel, Design.lpW(1));
        picker.addView(next);
        page.addView(picker);

        // All three queries cover the same from..to range. total feeds both the total card and the
        // legend percentages.
        long total = db.totalBetween(from, to);
        int count = db.countExpensesBetween(from, to);
        LinkedHashMap<String, Long> byCategory = db.categoryTotals(from, to);

        page.addView(Design.spacer(host, 14));

        // total for month
        LinearLayout hero = Design.heroCard(host);
        hero.addView(Design.text(host, "إجمالي الشهر", 12f,
                Theme.alpha(t.onAccent, 0.9f), false, 0));
        hero.addView(Design.text(host, Ar.money(total), 30f,
                t.onAccent, true, -0.02f), Design.lpM(host, -2, -2, 0, 6, 0, 0));
        hero.addView(Design.text(host, count + " مصروف مسجل", 11.5f,
                Theme.alpha(t.onAccent, 0.9f), false, 0),
                Design.lpM(host, -2, -2, 0, 4, 0, 0));
        page.addView(hero);

        page.addView(Design.spacer(host, 14));

        // distribution donut
        LinearLayout distCard = Design.glassCard(host);
        distCard.addView(Design.text(host, "التقسيم", 12.5f, t.muted, false, 0));
        // The donut section depends only on the category map. The list below checks its own query
        // separately.
        if (byCategory.isEmpty()) {
            distCard.addView(Design.emptyState(host, "wallet", "مفيش مصاريف في الشهر ده",
                    "سجّل أول مصروف وهتشوف التقسيم هنا",
                    "أضف مصروف", new View.OnClickListener() {
                public void onClick(View v) {
                    Dialogs.expenseSheet(host, null);
                }
            }));
        } else {
            LinearLayout row = Design.row(host);
            Charts.Donut donut = new Charts.Donut(host);
            donut.setColors(t.ink, t.muted);
            float[] parts = new float[byCategory.size()];
            int[] colors = new int[byCategory.size()];
            int i = 0;
            // LinkedHashMap keeps the order from categoryTotals, and the legend loop walks
            // entrySet in that same order. This keeps index i aligned between slices and legend
            // rows.
            for (Long v : byCategory.values()) {
                parts[i] = v.longValue();
                colors[i] = PIE[i % PIE.length];
                i++;
            }
            // The donut's own params are replaced by the ones passed to addView on the next line,
            // and those are what the row uses.
            donut.setLayoutParams(new LinearLayout.LayoutParams(Design.dp(host, 124), Design.dp(host, 124)));
            row.addView(donut, new LinearLayout.LayoutParams(Design.dp(host, 124), Design.dp(host, 124)));
            // Strips the currency suffix from the formatted total for the centre label. If the
            // suffix is absent, replace leaves the text unchanged.
            donut.setData(parts, colors, Ar.money(total).replace(" ج.م", ""), "إجمالي الشهر", true);

            LinearLayout legend = Design.column(host);
            i = 0;
            for (Map.Entry<String, Long> en : byCategory.entrySet()) {
                // The legend stops after five rows while the donut still draws every category, so
                // later slices have no legend entry.
                if (i >= 5) break;
                LinearLayout lr = Design.row(host);
                Design.pad(lr, 0, 4, 0, 4);
                View dot = new View(host);
                dot.setBackground(Design.shape(host, PIE[i % PIE.length], 4));
                lr.addView(dot, new LinearLayout.LayoutParams(Design.dp(host, 8), Design.dp(host, 8)));
                lr.addView(Design.text(host, " " + en.getKey(), 11.5f, t.ink, false, 0), Design.lpW(1));
                // Each share is rounded separately, so the shown values may not add up to 100. For
                // example, 250 of 1000 gives 25. When total is 0 the guard gives 0 instead of
                // dividing.
                long pct = total > 0 ? Math.round(en.getValue() * 100.0 / total) : 0;
                lr.addView(Design.text(host, pct + "%", 11.5f, t.muted, true, 0));
                legend.addView(lr);
                i++;
            }
            row.addView(legend, Design.lpM(host, 0, -2, 14, 0, 0, 0));
            ((LinearLayout.LayoutParams) legend.getLayoutParams()).weight = 1;
            distCard.addView(row, Design.lpM(host, -1, -2, 0, 12, 0, 0));
        }
        page.addView(distCard);

        page.addView(Design.spacer(host, 14));

        // expense list
        LinearLayout list = Design.glassCard(host);
        Design.pad(list, 10, 10, 10, 8);
        list.addView(Design.text(host, "المصاريف", 12.5f, t.muted, false, 0),
                Design.lpM(host, -2, -2, 4, 0, 0, 6));
        List<Models.Expense> expenses = db.expensesBetween(from, to);
        if (expenses.isEmpty()) {
            list.addView(Design.emptyState(host, "wallet", "سجّل أول مصروف",
                    "اكتب المبلغ واختار البند، وهتلاقي إجمالي الشهر هنا",
                    "أضف مصروف", new View.OnClickListener() {
                public void onClick(View v) {
                    Dialogs.expenseSheet(host, null);
                }
            }));
        } else {
            // A hairline goes between rows but not after the last one. Passing the index i gives
            // each row its own entry delay.
            for (int i = 0; i < expenses.size(); i++) {
                LinearLayout row = Widgets2.expenseRow(host, expenses.get(i));
                list.addView(row);
                Design.staggerIn(row, i);
                if (i < expenses.size() - 1) list.addView(Design.hairline(host));
            }
        }
        page.addView(list);

        page.addView(Design.text(host, "دوس على أي مصروف تعدّله أو تمسحه",
                        11f, t.muted, false, 0),
                Design.lpM(host, -1, -2, 0, 12, 0, 0));
        return Ui.scroll(host, page);
    }

    /**
     * Returns a 38dp square button with a 17dp chevron. A forward button mirrors the icon with
     * scaleX -1, so one icon serves both directions. A null listener leaves the box without a
     * click handler.
     */
    private static LinearLayout arrow(Context ctx, boolean forward, View.OnClickListener cl) {
        Theme t = Design.theme(ctx);
        LinearLayout box = new LinearLayout(ctx);
        box.setGravity(Gravity.CENTER);
        box.setBackground(Design.glassShape(ctx, 14));
        box.setLayoutParams(new LinearLayout.LayoutParams(Design.dp(ctx, 38), Design.dp(ctx, 38)));
        ImageView img = Design.icon(ctx, "chevron", 17, t.ink);
        if (forward) img.setScaleX(-1);
        box.addView(img, new LinearLayout.LayoutParams(Design.dp(ctx, 17), Design.dp(ctx, 17)));
        Design.ripple(box, 14, true);
        if (cl != null) box.setOnClickListener(cl);
        return box;
    }
}
