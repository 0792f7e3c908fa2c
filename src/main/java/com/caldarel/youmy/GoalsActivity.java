/*
 * Shows numeric goals as cards, each with its title, a "count of target" line, a weighted fill bar
 * and +1, reset and delete actions, plus a button that opens a sheet for adding a goal. Every
 * action writes through DB and then calls render, which rebuilds the whole screen from db.goals()
 * instead of updating existing views, so what is shown always matches the last database read. The
 * only shared state is the Theme, read once in onCreate before the first render.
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
import com.caldarel.youmy.ui.Dialogs;
import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Alerts;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Locales;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.util.List;

/**
 * Targets with a number ("read 12 books"): the counter goes up one per tap,
 * and can be reset or the goal deleted.
 */
public class GoalsActivity extends Activity {

    /**
     * Read once in onCreate; render and addSheet take all colors from it, so it must be set before
     * render first runs.
     */
    private Theme t;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A11y.applyTextScale(this);
        // Forces right-to-left layout for the whole window, whatever the device locale, to suit
        // the Arabic text.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        t = Design.theme(this);
        render();
    }

    private void render() {
        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(t));
        // Each call replaces the content view, so every view and listener built by an earlier
        // render is dropped on each rebuild.
        setContentView(root);
        root.addView(Widgets.topBar(this, "عدّاد الأهداف"));

        ScrollView sv = new ScrollView(this);
        LinearLayout col = Design.column(this);
        Design.pad(col, 18, 6, 18, 30);
        sv.addView(col);
        // Width match-parent and height 0 with weight 1, so the scroll view takes all the height
        // left under the top bar.
        root.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));

        final DB db = DB.get(this);
        LinearLayout form = Ui.card(this);
        form.addView(Design.text(this, "هدف جديد", 14, t.ink, true, 0));
        form.addView(Design.text(this,
            "مثال: «أقرا 12 كتاب» بهدف 12، وكل مرة تخلص كتاب تزوّد واحد.",
            11, t.muted, false, 0), Design.lpM(this, -2, -2, 0, 4, 0, 8));
        TextView add = Design.primaryButton(this, "أضف هدف", new View.OnClickListener() {
            @Override public void onClick(View v) {
                addSheet();
            }
        });
        A11y.button(add, "أضف هدف جديد");
        form.addView(add);
        col.addView(form);

        // Each row holds id, title, target and current count at indexes 0 to 3, all as strings
        // parsed in the loop below.
        List<String[]> goals = db.goals();
        col.addView(Design.spacer(this, 14));
        if (goals.isEmpty()) {
            LinearLayout empty = Ui.card(this);
            empty.addView(Design.emptyState(this, "target", "مفيش أهداف لسه",
                "حدد هدف برقم، والتطبيق هيفضل يعدّ معاك", null, null));
            col.addView(empty);
            // With no goals, render stops here after the empty-state card.
            return;
        }

        for (final String[] g : goals) {
            final long id = Long.parseLong(g[0]);
            // The target is floored at 1 so the division and done check below never use zero; a
            // stored target of 0 behaves as 1.
            int goal = Math.max(1, Integer.parseInt(g[2]));
            int count = Integer.parseInt(g[3]);
            // Counts past the target still count as done, e.g. 14 of 12.
            boolean done = count >= goal;

            LinearLayout card = Ui.card(this);
            LinearLayout top = Design.row(this);
            LinearLayout info = Design.column(this);
            info.addView(Design.text(this, g[1], 14, t.ink, true, 0));
            // Locales.digits converts only the count and target text; the done marker is appended
            // after that conversion.
            String status = Locales.digits(count + " من " + goal) + (done ? "  ·  خلص" : "");
            info.addView(Design.text(this, status, 11.5f, done ? t.accent : t.muted, false, 0),
                Design.lpM(this, -2, -2, 0, 3, 0, 0));
            top.addView(info, Design.lpM(this, 0, -2, 1, 0, 8, 0));
            TextView plus = Design.primaryButton(this, "+1", new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The alert plays only when bumpGoal returns a positive value, but render runs
                    // in every case so the new count shows.
                    if (db.bumpGoal(id) > 0)
                        Alerts.play(GoalsActivity.this, "achievement");
                    render();
                }
            });
            A11y.button(plus, "زوّد هدف " + g[1] + " واحد");
            top.addView(plus);
            card.addView(top);

            // progress bar: a track with a weighted fill
            LinearLayout track = new LinearLayout(this);
            // The fill's weight is its share of this sum, so a count below the target fills part.
            track.setWeightSum(1f);
            track.setBackground(Ui.round(this, Theme.alpha(t.ink, 0.10f), 6));
            LinearLayout fill = new LinearLayout(this);
            fill.setBackground(Ui.round(this, t.accent, 6));
            track.addView(fill, new LinearLayout.LayoutParams(0, Design.dp(this, 8),
                Math.max(0.02f, Math.min(1f, count / (float) goal))));
            card.addView(track, Design.lpM(this, -1, Design.dp(this, 8), 0, 12, 0, 0));

            LinearLayout bottom = Design.row(this);
            TextView reset = Design.ghostButton(this, "صفّر", new View.OnClickListener() {
                @Override public void onClick(View v) {
                    db.resetGoal(id); render();
                }
            });
            A11y.button(reset, "صفّر هدف " + g[1]);
            bottom.addView(reset, Ui.lpW(this, 1, 0));
            // Fixed 8dp gap between the reset and delete buttons, which each have weight 1 and so
            // split the remaining width evenly.
            bottom.addView(new View(this), new LinearLayout.LayoutParams(Design.dp(this, 8), 1));
            TextView del = Ui.secondaryButton(this, "امسح", new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The goal is deleted only from the confirm callback, so closing the dialog
                    // any other way keeps it.
                    Dialogs.confirm(GoalsActivity.this, "تمسح الهدف؟",
                        "هيتشال «" + g[1] + "» وتقدمه. مش هينفع يرجع.", "امسح", new Runnable() {
                        @Override public void run() {
                            db.deleteGoal(id); render();
                        }
                    });
                }
            });
            A11y.button(del, "امسح هدف " + g[1]);
            bottom.addView(del, Ui.lpW(this, 1, 0));
            card.addView(bottom, Design.lpM(this, -1, -2, 0, 12, 0, 0));
            col.addView(card);

            col.addView(Design.spacer(this, 10));
        }
    }

    /** Sheet for entering a new goal's name and numeric target. */
    private void addSheet() {
        LinearLayout sheet = Design.column(this);
        Design.pad(sheet, 20, 6, 20, 24);
        sheet.addView(Design.h1(this, "هدف جديد"));
        final EditText name = Ui.field(this, "اسم الهدف", "");
        final EditText target = Ui.field(this, "الهدف بالأرقام (مثلاً 12)", "");
        target.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        sheet.addView(name);
        sheet.addView(target, Design.lpM(this, -1, -2, 0, 10, 0, 0));
        final Dialog dialog = Ui.sheet(this, sheet);
        TextView save = Design.primaryButton(this, "احفظ", new View.OnClickListener() {
            @Override public void onClick(View v) {
                String title = name.getText().toString().trim();
                int goal = 0;
                // Any parse failure, such as empty or out-of-range input, leaves goal at 0 so the
                // check below rejects it.
                try { goal = Integer.parseInt(target.getText().toString().trim()); } catch (Exception ignored) {}
                // A blank title or a target of zero or less is refused with a toast, and the sheet
                // stays open for correction.
                if (title.isEmpty() || goal <= 0) {
                    Ui.toast(GoalsActivity.this, "اكتب اسم وهدف أكبر من صفر");
                    return;
                }
                DB.get(GoalsActivity.this).addGoal(title, goal);
                // The sheet is closed and the list rebuilt so the new goal appears at once.
                dialog.dismiss();
                render();
            }
        });
        A11y.button(save, "احفظ الهدف");
        sheet.addView(save, Design.lpM(this, -1, -2, 0, 12, 0, 0));
        dialog.show();
    }
}
