/*
 * Builds shared row and tile views for the app's sections: task, expense and challenge rows, note
 * cards, badge and stat tiles, section headers and a back bar. Every builder takes its colours
 * from the theme returned by Ui.th and returns a new view. Interactive views send taps to Dialogs
 * sheets, and the task tick writes to DB directly and then asks the host to refresh. Priority is
 * an int where 2 and 1 are special, and priorityColor and priorityLabel apply the same mapping to
 * it.
 */
package com.caldarel.youmy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarel.youmy.MainActivity;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.logic.Badges;
import com.caldarel.youmy.notify.Reminders;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Alerts;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

/**
 * عناصر واجهة مشتركة بين الأقسام: صفوف المهام، البطاقات الإحصائية، عناوين
 * الأقسام، حالة فارغة، وأزرار سريعة. مبنية بـ Ui باللغة العربية/RTL.
 */
public final class Widgets {

    /** لون الأولوية: عاجل أحمر، مهم ذهبي، عادي رمادي محايد. */
    public static int priorityColor(android.content.Context c, int priority) {
        // Priorities 2 and 1 get fixed colours, and priority 1 picks its colour by th.dark. Any
        // other value, including 0 or a negative one, falls back to th.muted.
        Theme th = Ui.th(c);
        if (priority == 2) return 0xFFDC2626;        // أحمر — عاجل
        if (priority == 1) return th.dark ? 0xFFF59E0B : 0xFFB45309; // ذهبي/بني — مهم
        return th.muted;                              // عادي
    }

    // ---------------- عناوين الأقسام ----------------

    /** عنوان قسم بزر اختياري. */
    public static LinearLayout sectionHeader(Context c, String title, String actionText,
                                             View.OnClickListener onAction) {
        LinearLayout row = Ui.row(c);
        TextView t = Ui.section(c, title);
        row.addView(t, Ui.lpW(c, 1, 0));
        // The link is added only when actionText is non-null. If actionText is null, onAction is
        // ignored.
        if (actionText != null) {
            row.addView(Ui.link(c, actionText, onAction));
        }
        return row;
    }

    // ---------------- حالة فارغة ----------------

    /** حالة فارغة. تحوّل الإيموجي لاسم أيقونة. */
    public static View emptyState(Context c, String icon, String title, String hint,
                                  String actionText, View.OnClickListener onAction) {
        // Maps the icon argument to an icon name before passing everything on to
        // Design.emptyState.
        return Design.emptyState(c, iconForEmoji(icon), title, hint, actionText, onAction);
    }

    /** يحوّل إيموجي محتمل لاسم أيقونة B&W. */
    private static String iconForEmoji(String icon) {
        // The checks run in order and the first contains-match wins, so a string holding both the
        // cart and check emoji maps to "cart". Null or unmatched input gives "note".
        if (icon == null) return "note";
        if (icon.contains("🛒")) return "cart";
        if (icon.contains("✅")) return "check";
        if (icon.contains("🗒")) return "note";
        if (icon.contains("💰")) return "wallet";
        if (icon.contains("🔔")) return "bell";
        return "note";
    }

    // ---------------- صف مهمة ----------------

    public static LinearLayout taskRow(final MainActivity h, final Models.Task t) {
        Theme th = Ui.th(h);
        LinearLayout row = Ui.row(h);
        row.setBackground(Ui.round(h, 0, 14));
        Ui.pad(row, 6, 10, 6, 10);

        // زر الإنجاز
        TextView tick = Ui.tick(h, t.done, 24);
        tick.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // t is the snapshot taken when the row was built, so t.done is the old state and
                // this line writes its opposite. The branch below therefore runs only when the
                // task is being marked done: it cancels the reminder and plays a sound. Unmarking
                // a task leaves reminders untouched.
                DB.get(h).setTaskDone(t.id, !t.done);
                if (!t.done) {
                    // انتهت، ألغِ تذكيرها.
                    Reminders.cancel(h, t.id);
                    Alerts.play(h, "task_done"); // صوت إنجاز
                }
                // The refresh and the badge check come after the write, so both see the new state.
                h.refresh();
                h.celebrateBadges();
            }
        });
        row.addView(tick);

        // المحتوى
        LinearLayout col = Ui.column(h);
        TextView title = Ui.tv(h, t.title, 15, t.done ? th.muted : th.ink, true);
        // A finished task is drawn muted and struck through.
        if (t.done) title.setPaintFlags(title.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        col.addView(title);

        // سطر الميعاد / التذكير / الهدف / الأولوية
        StringBuilder sub = new StringBuilder();
        long now = System.currentTimeMillis();
        if (t.dueAt > 0) sub.append(Ar.dueLabel(t.dueAt, now));
        if (t.remindAt > 0) {
            if (sub.length() > 0) sub.append(" • ");
            sub.append("⏰ ").append(Ar.time(t.remindAt));
        }
        if (t.isGoal) {
            if (sub.length() > 0) sub.append(" • ");
            sub.append("🎯 هدف");
        }
        if (t.priority > 0) {
            if (sub.length() > 0) sub.append(" • ");
            sub.append(priorityLabel(t.priority));
        }
        if (sub.length() > 0) {
            // The whole subtitle takes the priority colour only while the task is open. Once done,
            // it is muted.
            int subColor = (t.priority > 0 && !t.done) ? priorityColor(h, t.priority) : th.muted;
            TextView st = Ui.tv(h, sub.toString(), 12, subColor, false);
            col.addView(st, Ui.lpM(h, -2, -2, 0, 3, 0, 0));
        }
        // A zero width plus weight 1, set afterwards on the same params object, lets the column
        // fill the space left beside the tick.
        row.addView(col, Ui.lpM(h, 0, -2, 12, 0, 0, 0));
        ((LinearLayout.LayoutParams) col.getLayoutParams()).weight = 1;

        row.setClickable(true);
        // A tap opens the edit sheet and a long press asks to delete. Returning true consumes the
        // long press, so no click follows it.
        row.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { Dialogs.taskSheet(h, t); }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) { Dialogs.deleteTask(h, t); return true; }
        });
        return row;
    }

    /** صف تحدٍّ بدائرة إتمام. */
    public static LinearLayout challengeRow(Context c, String title, String sub, boolean done) {
        Theme th = Ui.th(c);
        LinearLayout row = Ui.row(c);
        Ui.pad(row, 0, 6, 0, 6);
        TextView tick = Ui.tick(c, done, 20);
        row.addView(tick);
        LinearLayout col = Ui.column(c);
        col.addView(Ui.tv(c, title, 14, th.ink, true));
        col.addView(Ui.tv(c, sub, 12, th.muted, false),
                Ui.lpM(c, -2, -2, 0, 2, 0, 0));
        row.addView(col, Ui.lpM(c, 0, -2, 10, 0, 0, 0));
        ((LinearLayout.LayoutParams) col.getLayoutParams()).weight = 1;
        return row;
    }

    // ---------------- بطاقات إحصائية صغيرة ----------------

    /** بطاقة إحصائية صغيرة: قيمة + وصف، بخلفية مستديرة وتموّج عند الضغط. */
    public static LinearLayout quickTile(Context c, String value, String label,
                                         View.OnClickListener onClick) {
        Theme th = Ui.th(c);
        LinearLayout box = Ui.column(c);
        box.setGravity(Gravity.CENTER);
        box.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x1F000000),
                Ui.round(c, th.card, 16), null));
        Ui.pad(box, 4, 12, 4, 12);
        TextView v = Ui.tv(c, value, 20, th.ink, false);
        v.setGravity(Gravity.CENTER);
        box.addView(v);
        TextView l = Ui.tv(c, label, 11.5f, th.muted, true);
        l.setGravity(Gravity.CENTER);
        box.addView(l, Ui.lpM(c, -2, -2, 0, 5, 0, 0));
        // The box is clickable even when onClick is null, so it still takes press state without a
        // handler.
        box.setClickable(true);
        if (onClick != null) box.setOnClickListener(onClick);
        box.setElevation(Ui.dp(c, 1));
        return box;
    }

    /** مربّع شارة. المقفولة باهتة. */
    public static LinearLayout badgeTile(final MainActivity h, final Badges.Def b,
                                         Badges.Stats s, boolean unlocked) {
        Theme th = Ui.th(h);
        LinearLayout box = Ui.column(h);
        box.setGravity(Gravity.CENTER);
        box.setBackground(Ui.round(h,
                unlocked ? th.accentSoft : (th.dark ? 0xFF22343C : 0xFFF2F5F6), 16));
        Ui.pad(box, 6, 12, 6, 12);
        // دائرة فيها أيقونة بلون التمييز
        LinearLayout iconWrap = Design.iconBadge(h, b.icon,
                Theme.alpha(th.accent, th.dark ? 0.18f : 0.10f), th.accent, 38);
        if (!unlocked) iconWrap.setAlpha(0.45f);
        box.addView(iconWrap);
        TextView name = Ui.tv(h, b.title, 11,
                unlocked ? th.ink : th.muted, true);
        name.setGravity(Gravity.CENTER);
        name.setMaxLines(2);
        box.addView(name, Ui.lpM(h, -1, -2, 0, 5, 0, 0));
        TextView sub = Ui.tv(h,
                unlocked ? "اتفتحت" : (Math.min(Badges.progress(b, s), b.target) + "/" + b.target),
                10, unlocked ? th.accent : th.muted, false);
        sub.setGravity(Gravity.CENTER);
        box.addView(sub, Ui.lpM(h, -1, -2, 0, 2, 0, 0));
        box.setClickable(true);
        box.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { Dialogs.badgeSheet(h, b); }
        });
        return box;
    }

    // ---------------- صف مصروف ----------------

    public static LinearLayout expenseRow(final MainActivity h, final Models.Expense ex) {
        Theme th = Ui.th(h);
        LinearLayout row = Ui.row(h);
        Ui.pad(row, 4, 10, 4, 10);
        // The same index reads DB.CATEGORY_EMOJI, so that array must line up with DB.CATEGORIES
        // and be at least as long.
        int ci = indexOfCategory(ex.category);
        TextView emoji = Ui.tv(h, DB.CATEGORY_EMOJI[ci], 18, th.ink, false);
        row.addView(emoji);
        LinearLayout col = Ui.column(h);
        col.addView(Ui.tv(h, ex.category, 14, th.ink, true));
        // The note is shown before the date only when it is non-null and non-empty.
        String line = (ex.note != null && !ex.note.isEmpty())
                ? ex.note + " • " + Ar.dateShort(ex.spentAt)
                : Ar.dateShort(ex.spentAt);
        col.addView(Ui.tv(h, line, 12, th.muted, false),
                Ui.lpM(h, -2, -2, 0, 2, 0, 0));
        row.addView(col, Ui.lpM(h, 0, -2, 10, 0, 0, 0));
        ((LinearLayout.LayoutParams) col.getLayoutParams()).weight = 1;
        row.addView(Ui.tv(h, Ar.money(ex.amountCents), 14, th.ink, true));
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { Dialogs.expenseSheet(h, ex); }
        });
        return row;
    }

    /**
     * A null or unknown category matches nothing and gets the last index.
     */
    public static int indexOfCategory(String category) {
        for (int i = 0; i < DB.CATEGORIES.length; i++) if (DB.CATEGORIES[i].equals(category)) return i;
        return DB.CATEGORIES.length - 1;
    }

    // ---------------- بطاقة ملاحظة ----------------

    public static LinearLayout noteCard(final MainActivity h, final Models.Note n) {
        Theme th = Ui.th(h);
        LinearLayout box = Ui.card(h);
        box.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x14000000),
                Ui.round(h, th.card, 18), null));
        // A note with an empty title is headed by the first line of its body.
        String title = n.title.isEmpty() ? firstLine(n.body) : n.title;
        box.addView(Ui.tv(h, title, 15, th.ink, true));
        // The body preview is shown only if non-empty and is cut to three lines with an ellipsis.
        if (!n.body.isEmpty()) {
            TextView body = Ui.tv(h, n.body, 13, th.muted, false);
            body.setMaxLines(3);
            body.setEllipsize(TextUtils.TruncateAt.END);
            box.addView(body, Ui.lpM(h, -1, -2, 0, 6, 0, 0));
        }
        box.addView(Ui.tv(h, Ar.dateWithDay(n.updatedAt) + " • " + Ar.time(n.updatedAt),
                11.5f, th.muted, false), Ui.lpM(h, -2, -2, 0, 8, 0, 0));
        box.setClickable(true);
        box.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { Dialogs.noteSheet(h, n); }
        });
        box.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) { Dialogs.deleteNote(h, n); return true; }
        });
        return box;
    }

    /**
     * Trims the text, keeps only what comes before the first newline and caps it at 40 characters.
     * Example: a 50-character first line becomes its first 40 characters plus "…".
     */
    private static String firstLine(String body) {
        String b = body.trim();
        int i = b.indexOf('\n');
        if (i > 0) b = b.substring(0, i);
        return b.length() > 40 ? b.substring(0, 40) + "…" : b;
    }

    // ---------------- صف إحصائية + شريط رجوع ----------------

    public static LinearLayout statRow(Context c, String label, String value, int valueColor) {
        Theme th = Ui.th(c);
        LinearLayout row = Ui.row(c);
        Ui.pad(row, 0, 8, 0, 8);
        row.addView(Ui.tv(c, label, 13.5f, th.muted, false), Ui.lpW(c, 1, 0));
        // A valueColor of 0 means "use th.ink", so colour 0 itself cannot be requested.
        row.addView(Ui.tv(c, value, 14.5f, valueColor == 0 ? th.ink : valueColor, true));
        return row;
    }

    /** شريط عنوان بسهم رجوع. */
    public static LinearLayout topBar(final Activity a, String title) {
        Theme th = Ui.th(a);
        LinearLayout bar = Ui.row(a);
        Ui.pad(bar, 10, 10, 16, 10);
        TextView back = Ui.tv(a, "‹", 30, th.ink, true);
        back.setGravity(Gravity.CENTER);
        back.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x1A000000),
                Ui.round(a, 0, 20), null));
        // The back arrow finishes the hosting activity and sits in a 44dp square touch target.
        back.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { a.finish(); } });
        A11y.button(back, "رجوع");
        bar.addView(back, new LinearLayout.LayoutParams(Ui.dp(a, 44), Ui.dp(a, 44)));
        bar.addView(Ui.tv(a, title, 19, th.ink, true),
                Ui.lpM(a, 0, -2, 8, 0, 0, 0));
        return bar;
    }

    // ---------------- الأولوية ----------------

    public static final String PRIORITY_IMPORTANT = "مهم";
    public static final String PRIORITY_NORMAL = "عادي";
    public static final String PRIORITY_URGENT = "عاجل";

    /**
     * 2 is urgent, 1 is important and anything else is normal, matching priorityColor. taskRow
     * only shows this label when priority is above 0.
     */
    public static String priorityLabel(int p) {
        if (p == 2) return PRIORITY_URGENT;
        if (p == 1) return PRIORITY_IMPORTANT;
        return PRIORITY_NORMAL;
    }
}
