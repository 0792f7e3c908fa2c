/*
 * Screen that lists every category in DB.CATEGORIES with its monthly limit and the amount spent
 * since the start of the current month, and lets the user edit a limit in a sheet dialog. render
 * reads all limits once from db.budgets, queries spending per category, and marks rows over their
 * limit in text, color and accessibility label. Tapping a row opens editBudget, which stores the
 * new value through setBudget and calls render again so the whole screen is rebuilt with fresh
 * numbers.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class BudgetsActivity extends Activity {
    /**
     * Resolved once in onCreate before render runs; render reads all its colors from it.
     */
    private Theme t;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        A11y.applyTextScale(this);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        t = Design.theme(this);
        render();
    }

    private void render() {
        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(t));
        setContentView(root);

        root.addView(Widgets.topBar(this, "الميزانية الشهرية"));

        ScrollView scroll = new ScrollView(this);
        LinearLayout col = Design.column(this);
        Design.pad(col, 18, 6, 18, 30);
        scroll.addView(col);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        DB db = DB.get(this);
        // Start of the current month
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long from = c.getTimeInMillis();
        // The upper bound is the current moment, not month end, so each figure is spending so far
        // this month.
        long to = System.currentTimeMillis();
        LinkedHashMap<String, Long> budgets = db.budgets();

        LinearLayout card = Ui.card(this);
        card.addView(Design.text(this, "حد لكل بند في الشهر", 14.5f, t.ink, true, 0));
        card.addView(Design.text(this,
                "اضغط على أي بند تحدد له حد شهري. لو عدّيت الحد، التطبيق هيقولك بصراحة.",
                11.5f, t.muted, false, 0), Design.lpM(this, -2, -2, 0, 6, 0, 0));
        col.addView(card);

        col.addView(Design.spacer(this, 14));

        LinearLayout list = Ui.card(this);
        for (String cat : DB.CATEGORIES) {
            // A category with no stored limit counts as 0, which the row text treats as having no
            // limit.
            long limit = budgets.containsKey(cat) ? budgets.get(cat) : 0;
            long spent = db.spentInCategory(cat, from, to);
            // Over only when a positive limit exists and spending strictly exceeds it: limit 50000
            // with spent 50000 is not over, spent 50001 is; a limit of 0 is never over.
            boolean over = limit > 0 && spent > limit;

            LinearLayout row = Design.row(this);
            Design.pad(row, 0, 12, 0, 12);
            // The icon is chosen by the category's position in DB.CATEGORIES, so CATEGORY_ICON
            // must list icons in the same order and be at least as long.
            row.addView(Design.iconBadge(this,
                    DB.CATEGORY_ICON[Arrays.asList(DB.CATEGORIES).indexOf(cat)],
                    Theme.alpha(t.accent, t.dark ? 0.18f : 0.10f), t.accent, 34));
            LinearLayout mid = Design.column(this);
            mid.addView(Design.text(this, cat, 13.5f, t.ink, true, 0));
            // Over-limit rows append the over-limit note and switch this line from t.muted to a
            // fixed color.
            mid.addView(Design.text(this, limit == 0
                            ? "من غير حد · صرفت " + Ar.money(spent)
                            : "صرفت " + Ar.money(spent) + " من " + Ar.money(limit)
                            + (over ? "  ·  عدّيت الحد" : ""),
                    11f, over ? 0xffe0533d : t.muted, false, 0), Design.lpM(this, -2, -2, 0, 3, 0, 0));
            row.addView(mid, Design.lpM(this, 0, -2, 1, 8, 6, 0));
            row.addView(Design.icon(this, "edit", 18, t.muted));
            // cat is the for-each variable, so each listener keeps its own row's category.
            row.setOnClickListener(v -> editBudget(cat));
            A11y.button(row, cat + "، " + (limit == 0 ? "من غير حد" : "الحد " + Ar.money(limit))
                    + "، صرفت " + Ar.money(spent) + (over ? "، عدّيت الحد" : ""));
            list.addView(row);
            list.addView(Ui.divider(this));
        }
        col.addView(list);
    }

    private void editBudget(String category) {
        DB db = DB.get(this);
        // The stored value is shown in pounds, with piastres only when it has them, and the field
        // starts empty when current is 0.
        long current = db.budgets().containsKey(category) ? db.budgets().get(category) : 0;
        LinearLayout body = Design.column(this);
        Design.pad(body, 20, 6, 20, 24);
        body.addView(Design.h1(this, "حد " + category));
        EditText amount = Ui.field(this, "المبلغ بالجنيه (0 يمسح الحد)",
                current == 0 ? "" : current % 100 == 0 ? String.valueOf(current / 100)
                : String.format(java.util.Locale.US, "%d.%02d", current / 100, current % 100));
        // Decimal input is allowed so fractional amounts can be typed; the save handler scales
        // them by 100.
        amount.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        body.addView(amount);
        Dialog sheet = Ui.sheet(this, body);
        TextView save = Design.primaryButton(this, "احفظ", v -> {
            String txt = amount.getText().toString().trim();
            // Typed amount in piastres: "12.5" gives 1250 and an empty field gives 0; text that
            // fails to parse saves nothing and keeps the sheet open.
            long piastres = txt.isEmpty() ? 0 : Ar.parseAmountCents(txt);
            if (piastres < 0) { Ui.toast(this, "اكتب مبلغ صحيح"); return; }
            // Saved even when 0, which the field's hint and the toast treat as removing the limit.
            db.setBudget(category, piastres);
            sheet.dismiss();
            Ui.toast(this, piastres == 0 ? "الحد اتشال" : "الحد اتحفظ");
            // render replaces the content view from scratch, so the list shows the new limit
            // without reopening the activity.
            render();
        });
        A11y.button(save, "احفظ الحد");
        body.addView(save, Design.lpM(this, -1, -2, 0, 12, 0, 0));
        sheet.show();
    }
}
