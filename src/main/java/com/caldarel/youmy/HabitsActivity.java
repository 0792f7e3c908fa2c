/*
 * Lists habits the user marks for today by hand, with a form at the top for adding one. render
 * computes today's and yesterday's day keys once, then for each habit loads its marked days from
 * DB and derives the current streak with Habits.current and the best streak with Habits.best.
 * Tapping the mark toggles today's key and the trash icon deletes after confirmation. These
 * actions, like adding, end with render rebuilding the whole screen from the database.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.logic.Habits;
import com.caldarel.youmy.ui.Dialogs;
import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Locales;
import com.caldarel.youmy.util.Sound;
import com.caldarel.youmy.util.Speech;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.util.List;
import java.util.Set;

/**
 * Habits the user marks by hand each day, with the current and best streak
 * computed from the marked days.
 */
public class HabitsActivity extends Activity {

    private Theme t;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A11y.applyTextScale(this);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        t = Design.theme(this);
        render();
    }

    private void render() {
        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(t));
        setContentView(root);
        root.addView(Widgets.topBar(this, "العادات"));

        ScrollView sv = new ScrollView(this);
        LinearLayout col = Design.column(this);
        Design.pad(col, 18, 6, 18, 30);
        sv.addView(col);
        root.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));

        final DB db = DB.get(this);
        // The time is read once per render, so every row uses the same day keys even if midnight
        // passes while the list is built.
        long now = System.currentTimeMillis();
        final String todayKey = Ar.dayKey(now);
        // Yesterday's key is the calendar day before today's (not 24 hours back, which after a
        // 23-hour daylight-saving day lands two days back), passed to Habits.current with it.
        String yestKey = Ar.dayKeyAdd(todayKey, -1);

        // add a habit
        LinearLayout add = Ui.card(this);
        // The field belongs to this render's views, so each rebuild creates a new, empty field.
        final EditText name = Ui.field(this, "عادة جديدة… مثال: امشي 20 دقيقة", "");
        add.addView(name);
        TextView addBtn = Design.primaryButton(this, "أضف عادة", new View.OnClickListener() {
            @Override public void onClick(View v) {
                String n = name.getText().toString().trim();
                // Blank or whitespace-only names are refused with a toast, and nothing is stored.
                if (n.isEmpty()) { Ui.toast(HabitsActivity.this, "اكتب اسم العادة الأول"); return; }
                db.addHabit(n);
                Sound.play(HabitsActivity.this, R.raw.snd_tap);
                render();
            }
        });
        A11y.button(addBtn, "أضف عادة جديدة");
        add.addView(addBtn, Design.lpM(this, -1, -2, 0, 10, 0, 0));
        col.addView(add);

        List<String[]> habits = db.habits();
        col.addView(Design.spacer(this, 14));
        if (habits.isEmpty()) {
            LinearLayout none = Ui.card(this);
            none.addView(Design.emptyState(this, "target", "مفيش عادات لسه",
                "اكتب عادة فوق، وبعدها علّم عليها كل يوم تعملها", null, null));
            col.addView(none);
        } else {
            LinearLayout board = Ui.card(this);
            for (final String[] h : habits) {
                final long id = Long.parseLong(h[0]);
                final Set<String> days = db.habitDays(id);
                // days is a Set of day keys, so each day counts once; doneToday is just whether
                // today's key is in it.
                final boolean doneToday = days.contains(todayKey);
                int streak = Habits.current(days, todayKey, yestKey);
                int best = Habits.best(days);

                LinearLayout row = Design.row(this);
                Design.pad(row, 0, 12, 0, 12);
                // Both glyph and color follow doneToday: a check in the accent color when marked,
                // an open circle in the muted color otherwise.
                TextView box = Design.text(this, doneToday ? "✓" : "○", 22,
                    doneToday ? t.accent : t.muted, true, 0);
                box.setGravity(Gravity.CENTER);
                row.addView(box, new LinearLayout.LayoutParams(Design.dp(this, 40), Design.dp(this, 40)));
                // The TextView is made clickable and labelled as a button so screen readers also
                // treat it as the toggle.
                box.setClickable(true);
                A11y.button(box, doneToday
                    ? "عادة «" + h[1] + "» معمولة النهارده. اضغط لو عايز تلغيها."
                    : "علّم عادة «" + h[1] + "» كمعمولة النهارده");
                box.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // toggleHabitDay reports whether the day is marked after the toggle, so
                        // sound and speech fire only when marking, never when unmarking. The day
                        // is read at the tap, so a screen left open past midnight marks the new day.
                        boolean marked = db.toggleHabitDay(id, Ar.dayKey(System.currentTimeMillis()));
                        if (marked) { Sound.play(HabitsActivity.this, R.raw.snd_done); Speech.speak(HabitsActivity.this, "تمام، " + h[1]); }
                        render();
                    }
                });

                LinearLayout info = Design.column(this);
                info.addView(Design.text(this, h[1], 14, t.ink, true, 0));
                String sub = "ستريك " + Locales.digits(String.valueOf(streak)) + " يوم"
                           + (best > streak ? "  ·  أحسن " + Locales.digits(String.valueOf(best)) : "");
                // The accent color is used whenever the current streak is above zero.
                info.addView(Design.text(this, sub, 11, streak > 0 ? t.accent : t.muted, false, 0),
                    Design.lpM(this, -2, -2, 0, 3, 0, 0));
                row.addView(info, Design.lpM(this, 0, -2, 1, 8, 6, 0));

                ImageView del = Design.icon(this, "trash", 18, t.muted);
                del.setClickable(true);
                A11y.button(del, "امسح عادة «" + h[1] + "»");
                del.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Dialogs.confirm(HabitsActivity.this, "تمسح العادة؟",
                            "هتتمسح عادة «" + h[1] + "» وكل أيامها. مش هينفع ترجع.", "امسح", new Runnable() {
                            // The habit is deleted only on confirmation, and the confirmation text
                            // warns that all its marked days go with it.
                            @Override public void run() { db.deleteHabit(id); render(); }
                        });
                    }
                });
                row.addView(del);
                board.addView(row);
                // A divider follows every row, including the last one.
                board.addView(Ui.divider(this));
            }
            col.addView(board);
        }

        // The footnote is added in both branches, after either the empty card or the board.
        col.addView(Design.text(this,
            "العادات محسوبة من الأيام اللي علّمت عليها بنفسك. مفيش أيام بتتسجل لوحدها.",
            10.5f, t.muted, false, 0), Design.lpM(this, -1, -2, 0, 12, 0, 0));
    }
}
