/*
 * The older view kit: layout helpers, rounded and gradient fills, text, buttons, input fields, the
 * bottom sheet and toasts, plus the app fonts. Fonts are loaded once from assets by loadFonts and
 * held statically; regular and medium fall back to the system faces, so they never return null.
 * Members that do the same job as a Design member call it, so each piece of logic stands once;
 * round and gradient are the real fills that Design.shape and Design.gradientShape use.
 */
package com.caldarel.youmy.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldarel.youmy.R;

/** أدوات بناء الواجهة: تخطيط، خطوط، نصوص، أزرار، حقول وشيت من تحت. */
public final class Ui {
    private Ui() {}

    /** Tajawal faces; null until loadFonts succeeds. */
    private static Typeface regular, medium;

    // ---------------- الثيم والخطوط ----------------

    public static Theme th(Context c) {
        return ThemeManager.get(c);
    }

    /** Loads the Tajawal faces from assets/fonts. A missing or broken file leaves the fallback. */
    public static void loadFonts(Context c) {
        try { regular = Typeface.createFromAsset(c.getAssets(), "fonts/Tajawal-Regular.ttf"); }
        catch (Exception e) { regular = null; }
        try { medium = Typeface.createFromAsset(c.getAssets(), "fonts/Tajawal-Medium.ttf"); }
        catch (Exception e) { medium = null; }
    }

    /** Body face; the system default when the font did not load. */
    public static Typeface regular() {
        return regular != null ? regular : Typeface.DEFAULT;
    }

    /** Heavier face for titles and bold text; the system bold when the font did not load. */
    public static Typeface medium() {
        return medium != null ? medium : Typeface.DEFAULT_BOLD;
    }

    // ---------------- تخطيط ----------------

    public static int dp(Context c, float v) {
        return Design.dp(c, v);
    }

    /** Margins in dp; a width of 0 gets weight 1 (see Design.lpM). */
    public static LinearLayout.LayoutParams lpM(Context c, int w, int h, int l, int t, int r, int b) {
        return Design.lpM(c, w, h, l, t, r, b);
    }

    /** Weighted params with the given width (usually 0, so the weight alone sets the width). */
    public static LinearLayout.LayoutParams lpW(Context c, float weight, int width) {
        LinearLayout.LayoutParams lp = Design.lpW(weight);
        lp.width = width;
        return lp;
    }

    public static void pad(View v, int l, int t, int r, int b) {
        Design.pad(v, l, t, r, b);
    }

    public static LinearLayout column(Context c) {
        return Design.column(c);
    }

    public static LinearLayout row(Context c) {
        return Design.row(c);
    }

    /** Column on the theme's card surface, rounded, with inner padding. */
    public static LinearLayout card(Context c) {
        LinearLayout l = column(c);
        l.setBackground(round(c, th(c).card, 18));
        pad(l, 16, 14, 16, 14);
        return l;
    }

    /** Wraps {@code v} in a vertical ScrollView that fills its viewport. */
    public static ScrollView scroll(Context c, View v) {
        ScrollView sv = new ScrollView(c);
        sv.setFillViewport(true);
        sv.setVerticalScrollBarEnabled(false);
        sv.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return sv;
    }

    public static View space(Context c, int dpSize) {
        return Design.spacer(c, dpSize);
    }

    public static View divider(Context c) {
        return Design.hairline(c);
    }

    // ---------------- خلفيات ----------------

    /** Solid rounded fill; color 0 gives a transparent shape (useful as a ripple base). */
    public static GradientDrawable round(Context c, int color, float radiusDp) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        g.setCornerRadius(dp(c, radiusDp));
        return g;
    }

    /** Rounded fill fading from {@code from} at the top to {@code to} at the bottom. */
    public static GradientDrawable gradient(Context c, int from, int to, float radiusDp) {
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{from, to});
        g.setCornerRadius(dp(c, radiusDp));
        return g;
    }

    // ---------------- نصوص ----------------

    public static TextView tv(Context c, String s, float sp, int color, boolean bold) {
        return Design.text(c, s, sp, color, bold, 0);
    }

    public static TextView title(Context c, String s) {
        return Design.h1(c, s);
    }

    /** Card section heading. */
    public static TextView section(Context c, String s) {
        return tv(c, s, 15.5f, th(c).ink, true);
    }

    public static TextView chipView(Context c, String s, boolean selected) {
        return Design.chip(c, s, selected);
    }

    /**
     * Round done-toggle of {@code sizeDp}: an accent disc with a check when done, an empty ring
     * otherwise. Sets its own square LayoutParams.
     */
    public static TextView tick(Context c, boolean done, int sizeDp) {
        Theme th = th(c);
        TextView t = tv(c, done ? "✓" : "", sizeDp * 0.55f, th.onAccent, true);
        t.setGravity(Gravity.CENTER);
        t.setIncludeFontPadding(false);
        GradientDrawable g = round(c, done ? th.accent : 0, sizeDp / 2f);
        if (!done) g.setStroke(dp(c, 2), th.muted);
        t.setBackground(g);
        t.setLayoutParams(new LinearLayout.LayoutParams(dp(c, sizeDp), dp(c, sizeDp)));
        return t;
    }

    /** Accent text action. The listener may be null. */
    public static TextView link(Context c, String s, View.OnClickListener l) {
        TextView t = tv(c, s, 13, th(c).accent, true);
        pad(t, 6, 6, 6, 6);
        t.setClickable(true);
        if (l != null) t.setOnClickListener(l);
        return t;
    }

    public static TextView primaryButton(Context c, String s, View.OnClickListener l) {
        return Design.primaryButton(c, s, l);
    }

    public static TextView secondaryButton(Context c, String s, View.OnClickListener l) {
        return Design.ghostButton(c, s, l);
    }

    // ---------------- إدخال ----------------

    /** Rounded input with a hint and a starting value. */
    public static EditText field(Context c, String hint, String value) {
        Theme th = th(c);
        EditText e = new EditText(c);
        e.setHint(hint);
        e.setText(value);
        e.setTextSize(14.5f);
        e.setTextColor(th.ink);
        e.setHintTextColor(th.muted);
        e.setTypeface(regular());
        GradientDrawable g = round(c, Theme.alpha(th.ink, 0.05f), 14);
        g.setStroke(Math.max(1, dp(c, 1)), th.line);
        e.setBackground(g);
        pad(e, 14, 12, 14, 12);
        return e;
    }

    // ---------------- شيت وتوست ----------------

    /**
     * Bottom sheet around {@code content}: a full-width card with rounded top corners, scrolling
     * when it is taller than the screen. Not shown yet; the caller calls show().
     */
    public static Dialog sheet(Context c, View content) {
        Theme th = th(c);
        Dialog d = new Dialog(c, R.style.SheetTheme);
        LinearLayout box = column(c);
        GradientDrawable bg = round(c, th.card, 0);
        float r = dp(c, 24);
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        box.setBackground(bg);
        pad(box, 0, 14, 0, 0);
        box.addView(scroll(c, content), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        d.setContentView(box);
        Window w = d.getWindow();
        if (w != null) {
            w.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    public static void toast(Context c, String s) {
        Toast.makeText(c, s, Toast.LENGTH_SHORT).show();
    }
}
