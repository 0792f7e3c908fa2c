/*
 * Lists money owed between the user and other people, totals the open entries, and lets the user
 * add, settle or delete entries. render() builds the whole screen from DB.debts() and calls
 * setContentView, so every change (a save in addSheet, a settle, a delete) calls render() again to
 * rebuild from fresh data. Each row is a String array read by position: id at 0, kind at 1, person
 * at 2, amount at 3, due time at 4 with "0" for none, note at 5, and a flag at 6 where "0" means
 * still open. addSheet collects a new entry in a dialog and writes it through DB.addDebt.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.ui.Dialogs;
import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Sound;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.util.List;

/**
 * الفلوس مع الناس. نعرض المدين بيه والدائن لك، مع إجمالي كل طرف، وإمكانية
 * تسوية الحساب.
 */
public class DebtsActivity extends Activity {

    /**
     * These kind values are stored in column 1 and passed to addDebt; only OWED_TO_ME is ever
     * tested, so any other kind counts as money the user owes.
     */
    private static final String I_OWE = "i_owe";
    private static final String OWED_TO_ME = "owed_to_me";

    /**
     * The theme is loaded once in onCreate and reused by every render().
     */
    private Theme theme;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        A11y.applyTextScale(this);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        theme = Design.theme(this);
        render();
    }

    /**
     * Rebuilds the full view tree on each call; setContentView drops the previous tree, so no view
     * or listener lasts past a refresh.
     */
    private void render() {
        LinearLayout root = Design.column(this);
        root.setBackground(new BgDrawable(theme));
        setContentView(root);
        root.addView(Widgets.topBar(this, "الفلوس"));

        ScrollView sc = new ScrollView(this);
        LinearLayout c = Design.column(this);
        Design.pad(c, 18, 6, 18, 30);
        sc.addView(c);
        root.addView(sc, new LinearLayout.LayoutParams(-1, 0, 1));

        DB db = DB.get(this);
        List<String[]> d = db.debts();

        // إجماليات — بنجمع المفتوح بس، مش المتسوّي.
        long owedToMe = 0;
        long iOwe = 0;
        // Example: rows (owed_to_me, 500, "0"), (i_owe, 200, "0") and (owed_to_me, 300, "1") give
        // owedToMe 500 and iOwe 200, because the third row is settled. Long.parseLong throws on a
        // non-numeric amount.
        for (String[] r : d) {
            if (!"0".equals(r[6])) continue;
            if (OWED_TO_ME.equals(r[1])) owedToMe += Long.parseLong(r[3]);
            else iOwe += Long.parseLong(r[3]);
        }

        LinearLayout hero = Design.heroCard(this);
        hero.addView(Design.text(this, "ليا عند الناس", 12,
                Theme.alpha(theme.onAccent, 0.9f), false, 0));
        hero.addView(Design.text(this, Ar.money(owedToMe),
                26, theme.onAccent, true, 0),
                Design.lpM(this, -2, -2, 0, 4, 0, 0));
        hero.addView(Design.text(this, "عليّا للناس: " + Ar.money(iOwe),
                12, Theme.alpha(theme.onAccent, 0.9f), false, 0),
                Design.lpM(this, -2, -2, 0, 4, 0, 0));
        c.addView(hero);

        c.addView(Design.spacer(this, 14));
        LinearLayout act = Design.row(this);
        TextView addOwedToMe = Design.primaryButton(this, "حد ليا فلوس", new View.OnClickListener() {
            @Override public void onClick(View v) { addSheet(OWED_TO_ME); }
        });
        A11y.button(addOwedToMe, "أضف فلوس ليا عند حد");
        act.addView(addOwedToMe, Design.lpW(1));
        act.addView(new View(this), new LinearLayout.LayoutParams(Design.dp(this, 10), 1));
        TextView addIOwe = Ui.secondaryButton(this, "أنا مديون", new View.OnClickListener() {
            @Override public void onClick(View v) { addSheet(I_OWE); }
        });
        A11y.button(addIOwe, "أضف فلوس عليّا لحد");
        act.addView(addIOwe, Design.lpW(1));
        c.addView(act);

        c.addView(Design.spacer(this, 16));

        // The early return comes after the hero card and add buttons, so those still show, with
        // zero totals. The empty card appears only when there are no rows at all; a list of only
        // settled rows still draws cards.
        if (d.isEmpty()) {
            LinearLayout card = Ui.card(this);
            card.addView(Design.emptyState(this, "wallet",
                    "مفيش حسابات مفتوحة",
                    "سجّل الفلوس اللي ليك أو اللي عليك، وهنفضل نفكّرك بيها", null, null));
            c.addView(card);
            return;
        }

        for (final String[] row : d) {
            // Any flag other than the exact string "0" counts as settled.
            final boolean settled = !"0".equals(row[6]);
            boolean isOwedToMe = OWED_TO_ME.equals(row[1]);

            LinearLayout card = Ui.card(this);
            LinearLayout r = Design.row(this);

            r.addView(Design.iconBadge(this, isOwedToMe ? "check" : "wallet",
                    Theme.alpha(theme.accent, theme.dark ? 0.18f : 0.10f), theme.accent, 34));

            LinearLayout texts = Design.column(this);
            texts.addView(Design.text(this, row[2], 14,
                    settled ? theme.muted : theme.ink, true, 0));
            // Example: an open owed-to-me row with a due time and a note reads "ليك عنده <amount>
            // ·  <date>", with the note on the next line.
            String sub = (isOwedToMe ? "ليك عنده " : "عليك له ")
                    + Ar.money(Long.parseLong(row[3]));
            if (!"0".equals(row[4]))
                sub += "  ·  " + Ar.dateShort(Long.parseLong(row[4]));
            if (settled) sub += "  ·  اتقضى";
            if (!row[5].isEmpty()) sub += "\n" + row[5];
            texts.addView(Design.text(this, sub, 11.5f, theme.muted, false, 0),
                    Design.lpM(this, -2, -2, 0, 3, 0, 0));
            r.addView(texts, Design.lpM(this, 0, -2, 1, 8, 6, 0));
            card.addView(r);

            // Settled rows get no settle button but keep the delete link.
            if (!settled) {
                TextView settle = Design.ghostButton(this, "اتقضى",
                        new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                Dialogs.confirm(DebtsActivity.this, "تأكيد",
                                        "تسجّل إن «" + row[2] + "» اتقضى؟", "اتقضى",
                                        new Runnable() { public void run() {
                                            // The id is parsed from the captured row at click
                                            // time; render() then redraws the totals and shows the
                                            // row as settled.
                                            db.settleDebt(Long.parseLong(row[0]));
                                            Sound.play(DebtsActivity.this, R.raw.snd_done);
                                            render();
                                        }});
                            }
                        });
                A11y.button(settle, "سجّل إن حساب " + row[2] + " اتقضى");
                card.addView(settle, Design.lpM(this, -1, -2, 0, 10, 0, 0));
            }

            // حذف بعد تأكيد.
            TextView del = Design.text(this, "امسح السجل", 11.5f, theme.muted, false, 0);
            del.setGravity(Gravity.CENTER);
            // It is made clickable explicitly because a plain text view is acting as a button
            // here.
            del.setClickable(true);
            A11y.button(del, "امسح سجل " + row[2]);
            del.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Dialogs.confirm(DebtsActivity.this, "تمسح السجل؟",
                            "هيتشال سجل «" + row[2] + "» خالص. لو الحساب لسه مفتوح، "
                                    + "الأفضل تسجله «اتقضى» بدل المسح.",
                            "امسح", new Runnable() { public void run() {
                                // Unlike settling, deleting removes the row from the list as well
                                // as from the totals.
                                db.deleteDebt(Long.parseLong(row[0]));
                                render();
                            }});
                }
            });
            card.addView(del, Design.lpM(this, -1, -2, 0, 8, 0, 0));

            c.addView(card);
            c.addView(Design.spacer(this, 10));
        }
    }

    /**
     * Builds and shows a dialog for a new entry of the given kind; nothing is written until a save
     * passes the checks.
     */
    private void addSheet(final String kind) {
        final DB db = DB.get(this);
        LinearLayout c = Design.column(this);
        Design.pad(c, 20, 6, 20, 24);
        c.addView(Design.h1(this, OWED_TO_ME.equals(kind) ? "فلوس ليا" : "فلوس عليّا"));

        final EditText person = Ui.field(this, "اسم الشخص", "");
        c.addView(person);
        final EditText amount = Ui.field(this, "المبلغ بالجنيه", "");
        amount.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        c.addView(amount, Design.lpM(this, -1, -2, 0, 10, 0, 0));
        final EditText note = Ui.field(this, "ملاحظة (اختياري)", "");
        c.addView(note, Design.lpM(this, -1, -2, 0, 10, 0, 0));

        // A one-element array lets the date listener change the due time from inside the anonymous
        // class; 0 means no due date, which matches the "0" check in render().
        final long[] due = {0};
        // The button is created with no listener and gets one afterwards, because that listener
        // refers to dueBtn itself.
        final TextView dueBtn = Ui.secondaryButton(this, "من غير ميعاد", null);
        dueBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The picker always opens at the current time, not at a date picked earlier.
                Dialogs.pickDateSimple(DebtsActivity.this, System.currentTimeMillis(),
                        new Dialogs.DatePicked() {
                            @Override public void onPicked(long at) {
                                due[0] = at;
                                dueBtn.setText(Ar.dateShort(at));
                            }
                        });
            }
        });
        c.addView(dueBtn, Design.lpM(this, -1, -2, 0, 10, 0, 0));

        final Dialog dlg = Ui.sheet(this, c);
        TextView saveBtn = Design.primaryButton(this, "احفظ", new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Both inputs are read before either check runs. The name check comes first, so an
                // empty name is reported even when the amount is also bad; any amount of zero or
                // less is rejected.
                String p = person.getText().toString().trim();
                long cents = Ar.parseAmountCents(amount.getText().toString());
                if (p.isEmpty()) { Ui.toast(DebtsActivity.this, "اكتب اسم الشخص"); return; }
                if (cents <= 0) { Ui.toast(DebtsActivity.this, "اكتب مبلغ صحيح"); return; }
                db.addDebt(kind, p, cents, due[0], note.getText().toString().trim());
                // The dialog is dismissed before render() rebuilds the screen with the new row.
                dlg.dismiss();
                render();
            }
        });
        A11y.button(saveBtn, "احفظ الحساب");
        // The save button is added to the column after the sheet was made from it, but before
        // show.
        c.addView(saveBtn, Design.lpM(this, -1, -2, 0, 14, 0, 0));
        dlg.show();
    }
}
