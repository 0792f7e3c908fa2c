/*
 * Builds a two-column grid of tool tiles and routes each tap either to a small calculation sheet
 * shown over this screen or to another activity. The four calculators (expression, percentage,
 * bill split, unit conversion) each build a column of fields, wrap it in a sheet dialog and
 * compute only when their button is pressed. Each one reads its numbers through num, shows the
 * result in a TextView inside the sheet and speaks it. The theme loaded in onCreate supplies every
 * colour used while rendering and computing.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.logic.Calc;
import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Locales;
import com.caldarel.youmy.util.Speech;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

/** الأدوات اليومية: الآلة الحاسبة، النسبة المئوية، تقسيم الفاتورة، التحويل.
 *  وباقي الأدوات (يوميات / عادات / أهداف...) بتفتح الشاشة المخصصة. */
public class ToolsActivity extends Activity {
    /**
     * Set in onCreate before render runs; render and every sheet read colours and dark mode from
     * it, so it must not be null when any of them is called.
     */
    private Theme theme;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Text scaling and the right-to-left direction are applied before render, so the views it
        // builds are created under both.
        A11y.applyTextScale(this);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        theme = Design.theme(this);
        render();
    }

    private void render() {
        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(theme));
        setContentView(root);
        root.addView(Widgets.topBar(this, "الأدوات اليومية"));

        ScrollView sv = new ScrollView(this);
        LinearLayout body = Design.column(this);
        Design.pad(body, 16, 6, 16, 28);
        sv.addView(body);
        // Width -1 with height 0 and weight 1 makes the scroll view take whatever height is left
        // below the top bar.
        root.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));

        // (أيقونة، عنوان، وصف، عملية)
        String[] icons = {"chart", "target", "wallet", "chart", "note", "flame",
                "target", "cart", "calendar", "bell", "moon", "search", "search"};
        // icons, titles, subs and acts are parallel arrays read with the same index; the loop runs
        // to icons.length, so a shorter titles, subs or acts array throws an
        // ArrayIndexOutOfBoundsException when the screen is built.
        String[] titles = {"آلة حاسبة", "النسبة المئوية", "تقسيم الفاتورة", "تحويل الوحدات",
                "يومياتي", "العادات", "عدّاد الأهداف", "قايمة المشتريات",
                "الساعة والإيقاف", "مواقيت الصلاة", "منظّم الملفات", "أكواد QR", "ماسح المستندات"};
        String[] subs = {"تعبير كامل بالأقواس", "كام في المية", "بالتساوي أو بالنسب",
                "طول، وزن، حرارة", "ملاحظاتي", "ستريك يومي", "هدف برقم وتقدم", "تسوق منظم",
                "ساعة وساعة إيقاف", "مواقيت وهجري", "نسخ باختيارك", "الحالة الحقيقية", "تصوير وتحسين"};
        // The first four entries open sheets inside this activity and the rest start other
        // activities; the diary tile opens MainActivity with open_tab set to TAB_NOTES rather than a
        // screen of its own.
        View.OnClickListener[] acts = {
                v -> calculator(),
                v -> percentage(),
                v -> billSplit(),
                v -> converter(),
                v -> startActivity(new Intent(this, MainActivity.class).putExtra("open_tab", MainActivity.TAB_NOTES)),
                v -> startActivity(new Intent(this, HabitsActivity.class)),
                v -> startActivity(new Intent(this, GoalsActivity.class)),
                v -> startActivity(new Intent(this, ShopActivity.class)),
                v -> startActivity(new Intent(this, ClockActivity.class)),
                v -> startActivity(new Intent(this, PrayersActivity.class)),
                v -> startActivity(new Intent(this, OrganizeActivity.class)),
                v -> startActivity(new Intent(this, QrInfoActivity.class)),
                v -> startActivity(new Intent(this, ScanActivity.class))
        };
        // Stays null only until i is 0, which is even, so a row always exists before the first
        // tile is added to it.
        LinearLayout row = null;
        for (int i = 0; i < icons.length; i++) {
            // Each even index starts a new row, pairing tiles (0,1), (2,3) and so on; with 13
            // tiles the seventh row holds only tile 12, and its weight of 1 stretches it across
            // that row.
            if (i % 2 == 0) {
                row = Design.row(this);
                body.addView(row, Design.lpM(this, -1, -2, 0, 0, 0, 10));
            }
            LinearLayout tile = Design.column(this);
            tile.setBackground(Design.glassShape(this, 18));
            Design.pad(tile, 14, 14, 14, 14);
            tile.addView(Design.iconBadge(this, icons[i],
                    Theme.alpha(theme.accent, theme.dark ? 0.18f : 0.1f), theme.accent, 38));
            tile.addView(Design.text(this, titles[i], 13.5f, theme.ink, true, 0),
                    Design.lpM(this, -2, -2, 0, 10, 0, 0));
            tile.addView(Design.text(this, subs[i], 11f, theme.muted, false, 0),
                    Design.lpM(this, -2, -2, 0, 3, 0, 0));
            Design.ripple(tile, 18, true);
            tile.setOnClickListener(acts[i]);
            // The spoken label joins title and subtitle with an Arabic comma, so screen readers
            // hear both parts of the tile.
            A11y.button(tile, titles[i] + "، " + subs[i]);
            Design.pressScale(tile);
            LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(0, -2, 1);
            plp.setMargins(i % 2 == 0 ? 0 : Design.dp(this, 5), 0,
                    i % 2 == 0 ? Design.dp(this, 5) : 0, 0);
            row.addView(tile, plp);
        }
        TextView note = Design.text(this,
                "كل الأدوات دي بتحسب على جهازك، من غير إنترنت ومفيش حاجة بتتبعت.",
                10.5f, theme.muted, false, 0);
        body.addView(note, Design.lpM(this, -1, -2, 0, 8, 0, 0));
    }

    /* ═══════════ الآلة الحاسبة ═══════════ */
    private void calculator() {
        // The sheet's content column is built first; the = button is appended to the same column
        // after Ui.sheet wraps it, so it still appears at the bottom of the sheet.
        LinearLayout b = Design.column(this);
        Design.pad(b, 20, 6, 20, 24);
        b.addView(Design.h1(this, "آلة حاسبة"));
        EditText expr = Ui.field(this, "مثال: (120+30)*15%", "");
        // Plain text input is used because a numeric keyboard would not offer the operators,
        // parentheses or % that Calc.evaluate accepts.
        expr.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        b.addView(expr);
        TextView res = Design.text(this, "اكتب التعبير واضغط =", 13f, theme.muted, false, 0);
        b.addView(res, Design.lpM(this, -1, -2, 0, 10, 0, 0));
        b.addView(Design.text(this, "الرموز: + - * / ^ والأقواس. النسبة المئوية بتتقسم على 100، فـ 200*15% = 30.",
                10.5f, theme.muted, false, 0), Design.lpM(this, -1, -2, 0, 4, 0, 0));
        Dialog dlg = Ui.sheet(this, b);
        TextView go = Design.primaryButton(this, "=", v -> {
            // On success the value is formatted, converted by Locales.digits and coloured with the
            // accent; on failure the error message from the result is shown in red. Whichever text
            // ends up displayed is then spoken.
            Calc.Result r = Calc.evaluate(expr.getText().toString());
            if (r.ok) {
                res.setText(Locales.digits(Calc.format(r.value)));
                res.setTextColor(theme.accent);
            } else {
                res.setText(r.error);
                res.setTextColor(0xFFE0533D);
            }
            Speech.speak(this, res.getText().toString());
        });
        A11y.button(go, "احسب الناتج");
        b.addView(go, Design.lpM(this, -1, -2, 0, 12, 0, 0));
        dlg.show();
    }

    /* ═══════════ النسبة المئوية ═══════════ */
    private void percentage() {
        LinearLayout b = Design.column(this);
        Design.pad(b, 20, 6, 20, 24);
        b.addView(Design.h1(this, "النسبة المئوية"));
        EditText part = Ui.field(this, "الرقم", "");
        EditText whole = Ui.field(this, "من إجمالي", "");
        part.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        whole.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        b.addView(part);
        b.addView(whole, Design.lpM(this, -1, -2, 0, 10, 0, 0));
        TextView res = Design.text(this, "", 14f, theme.accent, true, 0);
        b.addView(res, Design.lpM(this, -1, -2, 0, 12, 0, 0));
        Dialog dlg = Ui.sheet(this, b);
        TextView go = Design.primaryButton(this, "احسب", v -> {
            // num returns 0 for blank or unparseable fields, so an empty total reaches the zero
            // check below instead of dividing by zero.
            double partValue = num(part), wholeValue = num(whole);
            if (wholeValue == 0) {
                res.setText("الإجمالي لازم يكون أكبر من صفر");
                return;
            }
            // Example: part 30 and total 200 give 30 / 200 * 100 = 15, shown as 15% of 200 = 30.
            double p = partValue / wholeValue * 100.0;
            res.setText(Locales.digits(Calc.format(p)) + "% من "
                    + Locales.digits(Calc.format(wholeValue)) + " = " + Locales.digits(Calc.format(partValue)));
            Speech.speak(this, res.getText().toString());
        });
        A11y.button(go, "احسب النسبة");
        b.addView(go, Design.lpM(this, -1, -2, 0, 12, 0, 0));
        dlg.show();
    }

    /* ═══════════ تقسيم الفاتورة ═══════════ */
    private void billSplit() {
        LinearLayout b = Design.column(this);
        Design.pad(b, 20, 6, 20, 24);
        b.addView(Design.h1(this, "تقسيم الفاتورة"));
        EditText bill = Ui.field(this, "المبلغ", "");
        EditText people = Ui.field(this, "عدد الأشخاص", "2");
        EditText tip = Ui.field(this, "خدمة % (اختياري)", "");
        bill.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        people.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        tip.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        b.addView(bill);
        b.addView(people, Design.lpM(this, -1, -2, 0, 10, 0, 0));
        b.addView(tip, Design.lpM(this, -1, -2, 0, 10, 0, 0));
        TextView res = Design.text(this, "", 14f, theme.accent, true, 0);
        b.addView(res, Design.lpM(this, -1, -2, 0, 12, 0, 0));
        Dialog dlg = Ui.sheet(this, b);
        TextView go = Design.primaryButton(this, "اقسم", v -> {
            double total = num(bill);
            // The cast truncates toward zero, so an entry such as 2.9 splits between 2 people, and
            // 0.5 becomes 0 and is rejected by the check below.
            int n = (int) num(people);
            double srv = num(tip);
            if (total <= 0 || n <= 0) {
                res.setText("اكتب مبلغ وعدد أشخاص صحيح");
                return;
            }
            // The service percentage is added on top of the bill; an empty tip field reads as 0
            // and leaves the total unchanged. Example: 300 with 10% gives 330, and for 4 people
            // 82.5 each.
            double withTip = total + srv * total / 100.0;
            // Both amounts are multiplied by 100 and rounded before Ar.money, so 330 is passed as
            // 33000 and 82.5 as 8250.
            String txt = "الإجمالي " + Ar.money(Math.round(withTip * 100))
                    + " · كل واحد " + Ar.money(Math.round(withTip / n * 100));
            res.setText(txt);
            Speech.speak(this, txt);
        });
        A11y.button(go, "اقسم الفاتورة");
        b.addView(go, Design.lpM(this, -1, -2, 0, 12, 0, 0));
        dlg.show();
    }

    /* ═══════════ تحويل الوحدات ═══════════ */
    private void converter() {
        LinearLayout b = Design.column(this);
        Design.pad(b, 20, 6, 20, 24);
        b.addView(Design.h1(this, "تحويل الوحدات"));
        EditText val = Ui.field(this, "القيمة", "");
        val.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        b.addView(val);
        TextView out = Design.text(this, "", 12.5f, theme.ink, false, 0);
        b.addView(out, Design.lpM(this, -1, -2, 0, 12, 0, 0));
        Dialog dlg = Ui.sheet(this, b);
        TextView go = Design.primaryButton(this, "حوّل", v -> {
            // The single value is read at once as metres, kilograms, degrees Celsius and square
            // metres. Example: 10 gives 1000 cm and 0.01 km, 10000 g, 50 °F and 107.639 ft².
            double m = num(val);
            out.setText("طول: " + Locales.digits(Calc.format(m)) + " م = "
                    + Locales.digits(Calc.format(m * 100)) + " سم = "
                    + Locales.digits(Calc.format(m / 1000)) + " كم\n"
                    + "وزن: " + Locales.digits(Calc.format(m)) + " كجم = "
                    + Locales.digits(Calc.format(m * 1000)) + " جم\n"
                    + "حرارة: " + Locales.digits(Calc.format(m)) + "°م = "
                    + Locales.digits(Calc.format(m * 9 / 5 + 32)) + "°ف\n"
                    + "مساحة: " + Locales.digits(Calc.format(m)) + " م² = "
                    + Locales.digits(Calc.format(m * 10.7639)) + " قدم²");
            // Speaks a fixed confirmation instead of the multi-line result.
            Speech.speak(this, "اتحولت القيمة");
        });
        A11y.button(go, "حوّل القيمة");
        b.addView(go, Design.lpM(this, -1, -2, 0, 12, 0, 0));
        dlg.show();
    }

    /**
     * Shared by every sheet. It returns 0 both for an empty field and for text that fails to
     * parse, so callers cannot tell the two apart and guard with zero or non-positive checks.
     */
    private double num(EditText e) {
        try {
            // The Arabic decimal separator U+066B and the comma both become '.', so 2,5 and 2٫5
            // parse as 2.5, and Arabic-Indic digits become ASCII ones, so ١٢ is 12; a value with a
            // thousands separator such as 1,234.5 becomes 1.234.5, fails to parse and returns 0.
            String s = e.getText().toString().trim().replace('\u066B', '.').replace(',', '.');
            for (char d = '\u0660'; d <= '\u0669'; d++) s = s.replace(d, (char) ('0' + d - '\u0660'));
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (Exception ex) {
            return 0;
        }
    }
}
