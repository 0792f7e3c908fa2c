/*
 * Shows the last stored error text so the user can copy, share or clear it. onCreate reads the
 * text through Crash.read and marks it seen before building any view. It then builds one of two
 * layouts: an empty-state card when the text is empty, or a card with the selectable text plus
 * copy, share and clear actions. Both layouts end with a back button and a note, and everything
 * below the top bar sits in one scroll view.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.share.Sharer;
import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Crash;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

/**
 * شاشة «آخر خطأ» — بتعرض نص الخطأ اللي اتحفظ، عشان المستخدم يقدر ينسخه
 * أو يبعته أو يمسحه.
 */
public class CrashActivity extends Activity {

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        A11y.applyTextScale(this);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        final Theme th = Ui.th(this);
        // The text is read once here, and the copy and share listeners capture it, so they act on
        // the text as it was when the screen opened.
        final String trace = Crash.read(this);
        // The record is marked seen on every open, even when the text is empty.
        Crash.markSeen(this);

        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(th));
        setContentView(root);
        root.addView(Widgets.topBar(this, "آخر خطأ"));

        LinearLayout c = Ui.column(this);
        Ui.pad(c, 18, 8, 18, 26);

        // An empty string is the only sign of no recorded error; the copy, share and clear actions
        // are built only in the other branch.
        if (trace.isEmpty()) {
            LinearLayout card = Ui.card(this);
            card.addView(Widgets.emptyState(this, "✅",
                    "مفيش أخطاء مسجلة",
                    "التطبيق ما سجّلش أي خطأ لحد دلوقتي", null, null));
            c.addView(card);
        } else {
            LinearLayout card = Ui.card(this);
            card.addView(Ui.tv(this,
                    "ده نص الخطأ اللي حصل آخر مرة. ابعته للمطور لو التطبيق قفل معاك.",
                    12.5f, th.muted, false));
            TextView tv = new TextView(this);
            tv.setTypeface(Ui.regular());
            tv.setText(trace);
            tv.setTextSize(11);
            tv.setTextColor(th.ink);
            tv.setTypeface(Typeface.MONOSPACE);
            tv.setTextIsSelectable(true);
            // The text gets its own scroll view with a fixed 320dp height, so a long trace scrolls
            // inside the card instead of stretching the page; -1 and -2 are MATCH_PARENT and
            // WRAP_CONTENT.
            ScrollView sv = new ScrollView(this);
            sv.setBackground(Ui.round(this,
                    th.dark ? 0xFF132229 : 0xFFF5F8F9, 12));
            sv.addView(tv, new LinearLayout.LayoutParams(-1, -2));
            sv.setPadding(Ui.dp(this, 12), Ui.dp(this, 12), Ui.dp(this, 12), Ui.dp(this, 12));
            LinearLayout.LayoutParams svLp =
                    new LinearLayout.LayoutParams(-1, Ui.dp(this, 320));
            svLp.topMargin = Ui.dp(this, 10);
            card.addView(sv, svLp);
            c.addView(card);

            LinearLayout btns = Ui.row(this);
            btns.addView(Ui.secondaryButton(this, "انسخ", new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Sharer.copy(CrashActivity.this, trace);
                }
            }), Ui.lpW(this, 1, 0));
            LinearLayout.LayoutParams bLp =
                    new LinearLayout.LayoutParams(Ui.dp(this, 8), -2);
            // An empty 8dp view spaces the two equal-weight buttons apart.
            btns.addView(new View(this), bLp);
            btns.addView(Ui.secondaryButton(this, "شارك", new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Sharer.shareText(CrashActivity.this, trace);
                }
            }), Ui.lpW(this, 1, 0));
            c.addView(btns, Ui.lpM(this, -1, -2, 0, 12, 0, 0));

            c.addView(Ui.link(this, "امسح سجل الخطأ", new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The screen closes after clearing because the text it shows no longer matches
                    // the stored record.
                    Crash.clear(CrashActivity.this);
                    Ui.toast(CrashActivity.this, "السجل اتمسح");
                    finish();
                }
            }), Ui.lpM(this, -1, -2, 0, 10, 0, 0));
        }
        c.addView(Ui.primaryButton(this, "ارجع للتطبيق", new View.OnClickListener() {
            @Override public void onClick(View v) { finish(); }
        }), Ui.lpM(this, -1, -2, 0, 16, 0, 0));

        TextView note = Ui.tv(this,
                "لو التطبيق قفل لوحده، افتحه تاني وهتشوف الخطأ ده محفوظ في الإعدادات.",
                11.5f, th.muted, false);
        note.setGravity(Gravity.CENTER);
        c.addView(note, Ui.lpM(this, -1, -2, 0, 12, 0, 0));

        ScrollView sc = Ui.scroll(this, c);
        // A height of 0 with weight 1 lets the scroll view take all the space left under the top
        // bar.
        root.addView(sc, new LinearLayout.LayoutParams(-1, 0, 1));
    }
}
