/*
 * Browses built-in content in six tabs: three plain string collections, task templates, budget
 * rules and shopping-list templates. Each entry can be turned into user data through DB: a note, a
 * task, a shopping list with items, or budget amounts. mode picks the tab and query filters it;
 * render() rebuilds the whole screen when the tab changes, while typing only calls renderList(),
 * which refills listHolder. This keeps the search field, and its focus, in place while the list
 * updates.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.content.Quotes;
import com.caldarel.youmy.content.Templates;
import com.caldarel.youmy.content.Tips;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Locales;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.util.Arrays;

/**
 * مكتبة المحتوى: خواطر، وقت، فلوس، قواعد ميزانيات، قوائم جاهزة، وقوالب مهام.
 * كل عنصر تقدر تحفظه كملاحظة/مهمة/قايمة أو تطبقه كميزانية؛ تقدر تبحث في الكل.
 */
public class ContentActivity extends Activity {
    private Theme theme;
    /**
     * Indexes into MODES and selects the branch in renderList(); values 3, 4 and 5 each have their
     * own branch.
     */
    private int mode = 0;          // 0 خواطر 1 وقت 2 فلوس 3 مهام 4 ميزانيات 5 قوائم
    /**
     * Already trimmed; an empty query disables filtering.
     */
    private String query = "";
    private LinearLayout listHolder;

    private static final String[] MODES =
            {"خواطر", "وقت", "فلوس", "قوالب مهام", "ميزانيات", "قوايم"};

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A11y.applyTextScale(this);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        theme = Design.theme(this);
        render();
    }

    private void render() {
        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(theme));
        setContentView(root);
        root.addView(Widgets.topBar(this, "مكتبة المحتوى"));

        LinearLayout wrap = Design.column(this);
        Design.pad(wrap, 16, 4, 16, 10);
        root.addView(wrap);

        // التبويبات
        LinearLayout tabs = Design.row(this);
        for (int i = 0; i < MODES.length; i++) {
            final int idx = i;
            // The chip for the current mode is drawn as selected.
            TextView chip = Design.chip(this, MODES[i], i == mode);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { mode = idx; render(); }
            });
            A11y.button(chip, "قسم " + MODES[i]);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMargins(0, 0, Design.dp(this, 6), Design.dp(this, 6));
            tabs.addView(chip, lp);
        }
        HorizontalScrollView tabsScroll = new HorizontalScrollView(this);
        tabsScroll.setHorizontalScrollBarEnabled(false);
        tabsScroll.addView(tabs);
        wrap.addView(tabsScroll);

        // البحث
        EditText search = Ui.field(this, "ابحث…", query);
        search.setSingleLine(true);
        wrap.addView(search, Design.lpM(this, -1, -2, 0, 6, 0, 6));
        // The listener is added after the initial text is set, so seeding the field does not
        // trigger a list rebuild.
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                // Matching uses String.contains, so it is a case-sensitive substring match against
                // the trimmed text.
                query = s.toString().trim();
                renderList();
            }
        });

        listHolder = Design.column(this);
        ScrollView sc = new ScrollView(this);
        sc.addView(listHolder);
        // Weight 1 with zero height lets the scroll area take all space left under the tabs and
        // the search field.
        root.addView(sc, new LinearLayout.LayoutParams(-1, 0, 1));
        renderList();
    }

    private void renderList() {
        // Returns early if render() has not yet created the holder.
        if (listHolder == null) return;
        listHolder.removeAllViews();
        Design.pad(listHolder, 16, 4, 16, 26);
        // Counts entries that pass the filter; it decides between the empty state and the count
        // line.
        int n = 0;

        if (mode <= 2) {
            // Modes 0 to 2 share one path because all three sources are plain string arrays saved
            // the same way.
            String[] src = mode == 0 ? Quotes.ALL : (mode == 1 ? Tips.TIME : Tips.MONEY);
            for (final String line : src) {
                if (!query.isEmpty() && !line.contains(query)) continue;
                n++;
                listHolder.addView(itemCard(line, new String[]{"احفظها كملاحظة"}, new Runnable() {
                    @Override public void run() {
                        Models.Note nt = new Models.Note();
                        // The note title is the first 40 characters of the line, and the full text
                        // goes into the body.
                        nt.title = line.length() > 40 ? line.substring(0, 40) : line;
                        nt.body = line;
                        nt.createdAt = System.currentTimeMillis();
                        nt.updatedAt = nt.createdAt;
                        DB.get(ContentActivity.this).addNote(nt);
                        Ui.toast(ContentActivity.this, "اتحفظت في ملاحظاتك");
                    }
                }));
            }
        } else if (mode == 3) {
            for (final String task : Templates.TASKS) {
                if (!query.isEmpty() && !task.contains(query)) continue;
                n++;
                listHolder.addView(itemCard(task, new String[]{"أضف كمهمة"}, new Runnable() {
                    @Override public void run() {
                        Models.Task t = new Models.Task();
                        t.title = task;
                        // New tasks are due at the start of the current day according to
                        // Ar.startOfDay.
                        t.dueAt = Ar.startOfDay(System.currentTimeMillis());
                        t.createdAt = System.currentTimeMillis();
                        DB.get(ContentActivity.this).addTask(t);
                        Ui.toast(ContentActivity.this, "اتضافت في مهامك");
                    }
                }));
            }
        } else if (mode == 4) {
            for (final String[] b : Templates.BUDGETS) {
                // Element 0 of a budget template is its name and the only text searched; the rest
                // are rule lines, hence length - 1 items.
                if (!query.isEmpty() && !b[0].contains(query)) continue;
                n++;
                listHolder.addView(itemCard(b[0] + "  ·  " + (b.length - 1) + " بند",
                        new String[]{"طبّقها"}, new Runnable() {
                    @Override public void run() { applyBudget(b); }
                }));
            }
        } else {
            for (final String[] l : Templates.LISTS) {
                if (!query.isEmpty() && !l[0].contains(query)) continue;
                n++;
                listHolder.addView(itemCard(l[0] + "  ·  " + (l.length - 1) + " صنف",
                        new String[]{"أضف القايمة"}, new Runnable() {
                    @Override public void run() {
                        DB d = DB.get(ContentActivity.this);
                        long id = d.addList(l[0]);
                        for (int i = 1; i < l.length; i++) {
                            // Each entry after the name is "name|quantity"; a missing quantity
                            // defaults to "1". The list is created first so its id links the
                            // items.
                            String[] p = l[i].split("\\|");
                            d.addItem(id, p[0], p.length > 1 ? p[1] : "1");
                        }
                        Ui.toast(ContentActivity.this, "القايمة اتضافت في المشتريات");
                    }
                }));
            }
        }

        // Any filter, including a query that matches nothing, falls back to an empty-state card
        // instead of a blank list.
        if (n == 0) {
            LinearLayout c = Ui.card(this);
            c.addView(Design.emptyState(this, "search", "مفيش نتائج", "جرّب كلمة تانية", null, null));
            listHolder.addView(c);
        } else {
            listHolder.addView(Design.text(this, Locales.digits(String.valueOf(n)) + " عنصر",
                    10.5f, theme.muted, false, 0), Design.lpM(this, -1, -2, 0, 10, 0, 0));
        }
    }

    /** بطاقة عنصر (نص + زر إجراء). */
    private View itemCard(String text, String[] actions, final Runnable action) {
        LinearLayout c = Ui.card(this);
        c.addView(Design.text(this, text, 13, theme.ink, false, 0));
        LinearLayout btns = Design.row(this);
        TextView b0 = Design.ghostButton(this, actions[0], new View.OnClickListener() {
            @Override public void onClick(View v) { action.run(); }
        });
        A11y.button(b0, actions[0]);
        btns.addView(b0);
        c.addView(btns, Design.lpM(this, -2, -2, 0, 10, 0, 0));
        LinearLayout wrap = Design.column(this);
        wrap.addView(c);
        wrap.addView(Design.spacer(this, 8));
        return wrap;
    }

    /** قاعدة ميزانية: بكتب إجمالي الشهر وبيتقسم على البنود حسب النسبة. */
    private void applyBudget(final String[] tpl) {
        LinearLayout s = Design.column(this);
        Design.pad(s, 20, 6, 20, 24);
        s.addView(Design.h1(this, tpl[0]));
        s.addView(Design.text(this, "اكتب إجمالي الشهر بالجنيه، والتطبيق هيقسمه على البنود بالنسبة المئوية.",
                11.5f, theme.muted, false, 0), Design.lpM(this, -2, -2, 0, 6, 0, 10));
        final EditText total = Ui.field(this, "مثلاً 8000", "");
        total.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        s.addView(total);
        final Dialog d = Ui.sheet(this, s);
        TextView save = Design.primaryButton(this, "طبّق", new View.OnClickListener() {
            @Override public void onClick(View v) {
                double t;
                // Commas become dots so "8000,5" parses; bad or empty input shows a toast and
                // leaves the sheet open.
                try { t = Double.parseDouble(total.getText().toString().trim().replace(',', '.')); }
                catch (Exception e) { Ui.toast(ContentActivity.this, "اكتب رقم صحيح"); return; }
                DB db = DB.get(ContentActivity.this);
                // Wrapped as a List only for indexOf, which skips rule lines whose category DB
                // does not know.
                java.util.List<String> cats = Arrays.asList(DB.CATEGORIES);
                int n = 0;
                for (int i = 1; i < tpl.length; i++) {
                    String[] p = tpl[i].split("\\|");
                    if (p.length < 2 || cats.indexOf(p[0]) < 0) continue;
                    // The percentage of the total is multiplied by 100 and rounded: 30 with a
                    // total of 8000 gives 2400, stored as 240000.
                    long piasters = Math.round(Double.parseDouble(p[1]) * t / 100.0 * 100.0);
                    // Amounts that round to zero or below are not written and are not counted in
                    // the confirmation.
                    if (piasters > 0) { db.setBudget(p[0], piasters); n++; }
                }
                d.dismiss();
                Ui.toast(ContentActivity.this,
                        "اتظبطت " + Locales.digits(String.valueOf(n)) + " بند في الميزانية");
            }
        });
        A11y.button(save, "طبّق الميزانية");
        s.addView(save, Design.lpM(this, -1, -2, 0, 12, 0, 0));
        d.show();
    }
}
