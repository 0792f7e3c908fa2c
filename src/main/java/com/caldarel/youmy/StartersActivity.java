/*
 * Builds a scrolling screen of ready-made ideas taken from three static arrays in Starters, and
 * writes nothing to the database until the user taps an add button. Challenges and habits go
 * through section(), which draws one row per string and hands a tapped title to an Adder callback.
 * Here both callbacks create a task due today. Shopping templates are drawn inline: each one
 * becomes a new list plus its items. Every add button disables itself after one tap, but that
 * state lives only in the views, so a new instance of the screen shows all buttons enabled again.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.content.Starters;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

/**
 * Ready-made starter ideas the user can add to the app with one tap each:
 * daily challenges, habits, and complete shopping-list templates.
 */
public class StartersActivity extends Activity {

    /**
     * Kept as a field because section() reads its colors, so it must be set before any section is
     * built.
     */
    private Theme theme;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        A11y.applyTextScale(this);
        // Forces right-to-left layout for the whole window whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        theme = Design.theme(this);
        // Declared final so the anonymous Adder objects and click listeners can capture it.
        final DB db = DB.get(this);

        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(theme));
        setContentView(root);
        root.addView(Widgets.topBar(this, "أفكار جاهزة"));

        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        LinearLayout content = Design.column(this);
        Design.pad(content, 18, 6, 18, 30);
        scroll.addView(content);
        // Full width and zero height with weight 1, so the scroll view fills the space left below
        // the top bar.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        // Intro
        LinearLayout info = Ui.card(this);
        info.addView(Design.text(this, "أفكار مكتوبة للتطبيق", 14.5f, theme.ink, true, 0));
        info.addView(Design.text(this, "مفيش حاجة بتتضاف لوحدها. كل فكرة تحت بتضيفها بضغطة لو عجبتك، وبعدها بتبقى مهمة أو قايمة عادية بتاعتك.",
                11.5f, theme.muted, false, 0), Design.lpM(this, -2, -2, 0, 6, 0, 0));
        content.addView(info);
        content.addView(Ui.space(this, 16));

        // The Adder keeps section() unaware of what a tapped string turns into; both sections here
        // pass addTask.
        section(content, "تحديات يومية", "حاجة صغيرة تعملها النهارده", "flame", Starters.CHALLENGES, new Adder() {
            public void add(String s) { addTask(db, s); }
        });
        content.addView(Ui.space(this, 16));

        section(content, "عادات", "عادات بسيطة تقدر تبدأ بيها", "target", Starters.HABITS, new Adder() {
            public void add(String s) { addTask(db, s); }
        });
        content.addView(Ui.space(this, 16));

        LinearLayout lists = Ui.card(this);
        lists.addView(Design.text(this, "قوايم مشتريات جاهزة", 14.5f, theme.ink, true, 0));
        lists.addView(Design.text(this, "قايمة كاملة بأصنافها، تتضاف للمشتريات على طول",
                11.5f, theme.muted, false, 0), Design.lpM(this, -2, -2, 0, 4, 0, 10));
        // In each template, index 0 is the list name and every later entry is one item.
        for (final String[] tpl : Starters.LISTS) {
            LinearLayout row = Design.row(this);
            Design.pad(row, 0, 10, 0, 10);
            LinearLayout col = Design.column(this);
            col.addView(Design.text(this, tpl[0], 13.5f, theme.ink, true, 0));
            // The count leaves out the name, so a template array of length 4 shows 3 items.
            col.addView(Design.text(this, (tpl.length - 1) + " صنف", 11f, theme.muted, false, 0),
                    Design.lpM(this, -2, -2, 0, 2, 0, 0));
            row.addView(col, Ui.lpW(this, 1, 0));
            final TextView add = Design.ghostButton(this, "أضف", null);
            add.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The list is created first because its returned id is what ties each item to
                    // it.
                    long lid = db.addList(tpl[0]);
                    // Each template entry is "name|quantity"; quantity defaults to "1"
                    for (int i = 1; i < tpl.length; i++) {
                        // The pipe is escaped because split takes a regex, so "x|2" gives
                        // ["x","2"] and "x" gives just ["x"].
                        String[] p = tpl[i].split("\\|");
                        db.addItem(lid, p[0], p.length > 1 ? p[1] : "1");
                    }
                    add.setText("متضافة");
                    add.setAlpha(0.6f);
                    // Disabling stops the same template from being added twice from this screen
                    // instance.
                    add.setEnabled(false);
                    Ui.toast(StartersActivity.this, "القايمة اتضافت في المشتريات");
                }
            });
            row.addView(add);
            lists.addView(row);
            lists.addView(Ui.divider(this));
        }
        content.addView(lists);
    }

    /**
     * Receives the item text when that item's add button is tapped.
     */
    private interface Adder { void add(String title); }

    /** One section card: a header plus a list of items, each with its own add button. */
    private void section(LinearLayout parent, String title, String sub, String icon, final String[] items, final Adder adder) {
        LinearLayout card = Ui.card(this);
        LinearLayout head = Design.row(this);
        head.addView(Design.iconBadge(this, icon,
                Theme.alpha(theme.accent, theme.dark ? 0.18f : 0.10f), theme.accent, 34));
        LinearLayout hc = Design.column(this);
        hc.addView(Design.text(this, title, 14.5f, theme.ink, true, 0));
        hc.addView(Design.text(this, sub, 11f, theme.muted, false, 0), Design.lpM(this, -2, -2, 0, 2, 0, 0));
        // Zero width with weight 1 lets the title column take whatever width the badge leaves.
        head.addView(hc, Design.lpM(this, 0, -2, 1, 0, 10, 0));
        card.addView(head);

        for (final String s : items) {
            LinearLayout row = Design.row(this);
            Design.pad(row, 0, 9, 0, 9);
            // The text takes weight 1, which pushes the add button to the end of the row.
            row.addView(Design.text(this, s, 12.5f, theme.ink, false, 0), Ui.lpW(this, 1, 0));
            final TextView add = Design.ghostButton(this, "أضف", null);
            add.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The callback runs before the button changes, so if it throws, the button
                    // stays enabled.
                    adder.add(s);
                    add.setText("اتضافت");
                    add.setAlpha(0.6f);
                    add.setEnabled(false);
                    Ui.toast(StartersActivity.this, "اتضافت في مهامك");
                }
            });
            row.addView(add);
            card.addView(row);
            // A divider follows every row, the last one included.
            card.addView(Ui.divider(this));
        }
        parent.addView(card);
    }

    private void addTask(DB db, String title) {
        Models.Task t = new Models.Task();
        t.title = title;
        // Due time is the start of the current day as computed by Ar.startOfDay, while createdAt
        // keeps the exact current time.
        t.dueAt = Ar.startOfDay(System.currentTimeMillis());
        t.createdAt = System.currentTimeMillis();
        db.addTask(t);
    }
}
