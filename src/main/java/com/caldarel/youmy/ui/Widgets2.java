/*
 * Builds the Android views for the app's lists and tiles: task rows, stat tiles, badge chips,
 * quick-action tiles and expense rows. Each builder reads the current Theme once, assembles
 * LinearLayouts through the Design helpers and returns the finished view for the caller to attach.
 * Taps on rows and chips open Dialogs sheets. The task completion circle works differently: it
 * writes the new state to DB, cancels the reminder or plays a sound, then asks MainActivity to
 * refresh and check badges. The small lookup methods at the end resolve priority colours, badge
 * glyphs and category icons.
 */
package com.caldarel.youmy.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarel.youmy.MainActivity;
import com.caldarel.youmy.R;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.logic.Badges;
import com.caldarel.youmy.notify.Reminders;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Alerts;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Sound;
import com.caldarel.youmy.util.Theme;

public final class Widgets2 {

    private static final int WRAP = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int MATCH = LinearLayout.LayoutParams.MATCH_PARENT;

    /** صف مهمة: دائرة إنجاز + نص + وسم أولوية. */
    public static LinearLayout taskRow(final MainActivity c, final Models.Task t) {
        Theme th = Design.theme(c);
        LinearLayout row = Design.row(c);
        Design.pad(row, 2, 11, 2, 11);

        // دائرة الإنجاز: ممتلئة للمنجَز ومفرّغة بإطار شفاف لغيره
        LinearLayout dot = new LinearLayout(c);
        dot.setGravity(Gravity.CENTER);
        // The circle is 26dp square with a 13dp corner radius in both branches, so its background
        // always draws as a full circle.
        int d = Design.dp(c, 26);
        dot.setLayoutParams(new LinearLayout.LayoutParams(d, d));
        if (t.done) {
            dot.setBackground(Design.shape(c, th.accent, 13));
            dot.addView(Design.icon(c, "check", 14, th.onAccent),
                    new LinearLayout.LayoutParams(Design.dp(c, 14), Design.dp(c, 14)));
        } else {
            GradientDrawable hollow = new GradientDrawable();
            hollow.setColor(Color.TRANSPARENT);
            hollow.setCornerRadius(Design.dp(c, 13));
            // The stroke is at least 1px, so the outline still shows where 1.6dp converts to less
            // than one pixel. It is slightly more opaque in the dark theme.
            hollow.setStroke(Math.max(1, Design.dp(c, 1.6f)),
                    Theme.alpha(th.ink, th.dark ? 0.28f : 0.20f));
            dot.setBackground(hollow);
        }
        dot.setClickable(true);
        // The spoken text depends on the current state, so TalkBack tells the user whether
        // pressing will complete the task or reopen it.
        A11y.button(dot, t.done
                ? "المهمة «" + t.title + "» خلصت. اضغط لو عايز ترجّعها."
                : "علّم المهمة «" + t.title + "» كخالصة.");
        dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This writes the toggled state. The checks below still read t.done as it was when
                // this row was built, so !t.done is the case where the task is being completed.
                DB.get(c).setTaskDone(t.id, !t.done);
                if (!t.done) {
                    Reminders.cancel(c, t.id); // إيقاف تذكيرها عند إتمامها
                }
                // صوت مختلف عند إنجاز المهمة، وآخر عند التراجع عنها
                if (t.done) {
                    Sound.play(c, R.raw.snd_tap);   // تراجع عن الإنجاز
                } else {
                    Alerts.play(c, "task_done");    // تم إنجاز المهمة
                }
                // Refresh runs before the badge check so the screen shows the toggle first.
                // celebrateBadges is called on every toggle, including an undo.
                c.refresh();
                c.celebrateBadges(); // بعد الإنجاز
            }
        });
        row.addView(dot);

        // نص المهمة
        LinearLayout texts = Design.column(c);
        TextView title = Design.text(c, t.title, 14.5f,
                t.done ? th.muted : th.ink, true, 0f);
        if (t.done) {
            title.setPaintFlags(title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        texts.addView(title);
        // توقيت المهمة + هدف، في خط ثانٍ صغير
        StringBuilder meta = new StringBuilder();
        long now = System.currentTimeMillis();
        if (t.dueAt > 0) {
            meta.append(Ar.dueLabel(t.dueAt, now));
        }
        if (t.remindAt > 0) {
            // A separator is added only when a part already precedes it, so there is never a
            // leading dot. For example, a goal with a due date but no reminder gives the due
            // label, a separator, then the goal word.
            if (meta.length() > 0) {
                meta.append("  ·  ");
            }
            meta.append(Ar.time(t.remindAt));
        }
        if (t.isGoal) {
            if (meta.length() > 0) {
                meta.append("  ·  ");
            }
            meta.append("هدف");
        }
        // The second line is left out entirely when no part applies. It uses the priority colour
        // only for open tasks with priority above 0, and the muted colour otherwise.
        if (meta.length() > 0) {
            texts.addView(Design.text(c, meta.toString(), 11.5f,
                    t.priority > 0 && !t.done
                            ? priorityColor(c, t.priority) : th.muted, false, 0f),
                    Design.lpM(c, WRAP, WRAP, 0, 3, 0, 0));
        }
        // Zero width plus the weight of 1 set next makes the text column take all space left after
        // the circle and pill, which pushes the pill to the far end of the row.
        row.addView(texts, Design.lpM(c, 0, WRAP, 12, 0, 0, 0));
        ((LinearLayout.LayoutParams) texts.getLayoutParams()).weight = 1;

        // وسم أولوية (كبسولة) للمهام غير المنجزة
        if (t.priority > 0 && !t.done) {
            // The pill fill is the priority colour at 14% alpha and its text is the full colour.
            // It appears only for the same open, prioritized tasks that colour the meta line.
            row.addView(Design.pill(c, Widgets.priorityLabel(t.priority),
                    Theme.alpha(priorityColor(c, t.priority), 0.14f),
                    priorityColor(c, t.priority)));
        }

        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere except the circle opens the task sheet. The circle is clickable
                // with its own listener, so it handles its own taps.
                Dialogs.taskSheet(c, t);
            }
        });
        // ضغط مطوّل لحذف المهمة
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Dialogs.deleteTask(c, t);
                // Returning true consumes the long press, so the ordinary click and its task sheet
                // do not also fire after the delete dialog opens.
                return true;
            }
        });
        return row;
    }

    /** لون وسم الأولوية: أحمر للعالية، برتقالي للمتوسطة، لون خافت لغيرهما. */
    public static int priorityColor(Context c, int p) {
        Theme th = Design.theme(c);
        // Priority 2 gets a fixed colour in both themes and priority 1 a theme-dependent one. Any
        // other value, including 0 or a negative, gets the muted ink.
        if (p == 2) {
            return 0xFFE5484D;
        }
        if (p == 1) {
            return th.dark ? 0xFFFBBF24 : 0xFFB45309;
        }
        return th.muted;
    }

    /** بطاقة إحصاء صغيرة: أيقونة كبيرة + قيمة + وصف. */
    public static LinearLayout statTile(Context c, String iconGlyph,
                                        String value, String label) {
        Theme th = Design.theme(c);
        // بطاقة زجاجية
        LinearLayout tile = Design.glassCard(c);
        Design.pad(tile, 14, 14, 14, 14);

        // The badge tint is stronger in the dark theme, 18% against 12% alpha, so the icon
        // background stays visible on a dark surface.
        tile.addView(Design.iconBadge(c, iconGlyph,
                Theme.alpha(th.accent, th.dark ? 0.18f : 0.12f), th.accent, 34));

        tile.addView(Design.text(c, value, 19f, th.ink, true, -0.01f),
                Design.lpM(c, WRAP, WRAP, 0, 10, 0, 0));
        tile.addView(Design.text(c, label, 11.5f, th.muted, false, 0f),
                Design.lpM(c, WRAP, WRAP, 0, 3, 0, 0));
        return tile;
    }

    /** بطاقة إنجاز (وسام) شبكية مع مؤشر التقدّم. */
    public static LinearLayout badgeChip(final MainActivity c, final Badges.Def d,
                                         Badges.Stats s, boolean got) {
        Theme th = Design.theme(c);
        LinearLayout chip = Design.column(c);
        // Earned badges get an accent-tinted background, a solid accent ring and ink text. Locked
        // ones get a faint ink tint and muted colours, so every element below branches on got.
        chip.setGravity(Gravity.CENTER);
        // ملوّنة للمُنجَز، ودّية للمقفول
        chip.setBackground(got
                ? Design.shape(c, Theme.alpha(th.accent, th.dark ? 0.18f : 0.12f), 18)
                : Design.shape(c, Theme.alpha(th.ink, th.dark ? 0.06f : 0.04f), 18));
        Design.pad(chip, 8, 12, 8, 12);

        LinearLayout ring = new LinearLayout(c);
        ring.setGravity(Gravity.CENTER);
        ring.setBackground(Design.shape(c, got ? th.accent : Theme.alpha(th.ink, 0.1f), 20));
        ring.setLayoutParams(new LinearLayout.LayoutParams(Design.dp(c, 40), Design.dp(c, 40)));
        // The glyph comes from badgeIcon by badge id. Ids without a dedicated glyph fall back to
        // target.
        ring.addView(Design.icon(c, badgeIcon(d.id), 19,
                        got ? th.onAccent : th.muted),
                new LinearLayout.LayoutParams(Design.dp(c, 19), Design.dp(c, 19)));
        chip.addView(ring);

        TextView t = Design.text(c, d.title, 11f,
                got ? th.ink : th.muted, true, 0f);
        t.setGravity(Gravity.CENTER);
        // Titles are limited to two lines so chips in the grid keep a similar height.
        t.setMaxLines(2);
        chip.addView(t, Design.lpM(c, MATCH, WRAP, 0, 7, 0, 0));

        // A locked badge shows its progress capped at the target: progress 12 with target 10 shows
        // 10/10, not 12/10. An earned badge shows the unlocked text instead.
        TextView prog = Design.text(c,
                got ? "اتفتحت" : (Math.min(Badges.progress(d, s), d.target) + "/" + d.target),
                10f, got ? th.accent : th.muted, false, 0f);
        prog.setGravity(Gravity.CENTER);
        chip.addView(prog, Design.lpM(c, MATCH, WRAP, 0, 2, 0, 0));

        chip.setClickable(true);
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.badgeSheet(c, d);
            }
        });
        return chip;
    }

    /** أيقونة مناسبة لوسام الإنجاز. */
    public static String badgeIcon(String id) {
        // Only three ids have dedicated glyphs. Every other id, including null, falls through to
        // target, because equals is called on the literal.
        if ("first10".equals(id)) {
            return "check";
        }
        if ("organize7".equals(id)) {
            return "calendar";
        }
        if ("expenseMonth".equals(id)) {
            return "wallet";
        }
        return "target";
    }

    /** بلاطة إجراء سريع (أيقونة وعنوان). */
    public static LinearLayout quickTile(Context c, String iconGlyph, String title,
                                         android.view.View.OnClickListener click) {
        Theme th = Design.theme(c);
        LinearLayout tile = Design.column(c);
        tile.setGravity(Gravity.CENTER);
        // تعبئة زجاجية شفافة
        tile.setBackground(Design.glassShape(c, 18));
        Design.pad(tile, 4, 14, 4, 14);

        tile.addView(Design.icon(c, iconGlyph, 21, th.accent),
                new LinearLayout.LayoutParams(Design.dp(c, 21), Design.dp(c, 21)));

        TextView t = Design.text(c, title, 11.5f, th.ink, true, 0f);
        t.setGravity(Gravity.CENTER);
        tile.addView(t, Design.lpM(c, WRAP, WRAP, 0, 7, 0, 0));

        // تموّج عند اللمس + تأثير ضغط + ارتفاع خفيف
        Design.ripple(tile, 18, true);
        // The listener is optional. With null the tile gets no click handler, but it still
        // receives the ripple, press scaling and elevation below.
        if (click != null) {
            tile.setOnClickListener(click);
        }
        Design.pressScale(tile);
        tile.setElevation(Design.dp(c, 1.5f));
        return tile;
    }

    /** صف مصروف. */
    public static LinearLayout expenseRow(final MainActivity c, final Models.Expense e) {
        Theme th = Design.theme(c);
        LinearLayout row = Design.row(c);
        Design.pad(row, 2, 10, 2, 10);

        // The icon is chosen by the category's position from Widgets.indexOfCategory, so it relies
        // on that order matching the cases in categoryIcon.
        row.addView(Design.iconBadge(c, categoryIcon(Widgets.indexOfCategory(e.category)),
                Theme.alpha(th.accent, th.dark ? 0.16f : 0.1f), th.accent, 34));

        LinearLayout texts = Design.column(c);
        texts.addView(Design.text(c, e.category, 13.5f, th.ink, true, 0f));
        // A null or empty note leaves only the short date. Otherwise the note comes first, then a
        // separator, then the date.
        String sub = (e.note == null || e.note.isEmpty())
                ? Ar.dateShort(e.spentAt)
                : e.note + "  ·  " + Ar.dateShort(e.spentAt);
        texts.addView(Design.text(c, sub, 11.5f, th.muted, false, 0f),
                Design.lpM(c, WRAP, WRAP, 0, 2, 0, 0));
        row.addView(texts, Design.lpM(c, 0, WRAP, 10, 0, 0, 0));
        ((LinearLayout.LayoutParams) texts.getLayoutParams()).weight = 1;

        // The amount is held in cents and formatted by Ar.money. It is added after the weighted
        // text column, so it sits at the row's end edge.
        row.addView(Design.text(c, Ar.money(e.amountCents), 13.5f, th.ink, true, 0f));

        // اضغط المصروف لفتح صفحته
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.expenseSheet(c, e);
            }
        });
        return row;
    }

    /**
     * Positions 2 and 6 share the note glyph. Any index outside 0 to 6, including a negative one,
     * gets more.
     */
    public static String categoryIcon(int idx) {
        switch (idx) {
            case 0: return "cart";
            case 1: return "share";
            case 2: return "note";
            case 3: return "wallet";
            case 4: return "bell";
            case 5: return "spark";
            case 6: return "note";
            default: return "more";
        }
    }
}
