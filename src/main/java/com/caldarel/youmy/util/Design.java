/*
 * The view kit the newer screens are built from: layout helpers, surfaces (glass and hero cards),
 * text styles, chips, buttons, icons and small motion effects. Every builder reads its colours
 * from the current Theme and returns a fresh view. Sizes passed in are dp and converted here.
 * Where the older Ui kit and this one do the same thing, one of them holds the logic and the other
 * calls it: dp, pad, rows, columns, spacers, hairlines, chips, text and buttons live here; rounded
 * and gradient fills live in Ui; the section header is Widgets.sectionHeader.
 */
package com.caldarel.youmy.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarel.youmy.ui.Widgets;

/** Theme-aware view builders for the app's screens (Arabic, RTL). */
public final class Design {
    private Design() {}

    // ---------------- أساسيات ----------------

    /** The current palette (same object as {@link ThemeManager#get}). */
    public static Theme theme(Context c) {
        return ThemeManager.get(c);
    }

    /** dp to pixels, rounded: 1.5 dp at density 2 gives 3 px. */
    public static int dp(Context c, float v) {
        return Math.round(v * c.getResources().getDisplayMetrics().density);
    }

    /** Padding in dp, in left, top, right, bottom order. */
    public static void pad(View v, int l, int t, int r, int b) {
        Context c = v.getContext();
        v.setPadding(dp(c, l), dp(c, t), dp(c, r), dp(c, b));
    }

    public static LinearLayout column(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    /** A horizontal row with its children centred vertically. */
    public static LinearLayout row(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

    /** Empty square gap of {@code dpSize}, so it spaces rows and columns alike. */
    public static View spacer(Context c, int dpSize) {
        View v = new View(c);
        v.setLayoutParams(new LinearLayout.LayoutParams(dp(c, dpSize), dp(c, dpSize)));
        return v;
    }

    /** Zero width plus a weight: the view shares the row's free width. */
    public static LinearLayout.LayoutParams lpW(float weight) {
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
    }

    /**
     * Width and height pass through as given (px or MATCH/WRAP); margins are dp. A width of 0
     * gets weight 1, so the view takes the row's free width instead of vanishing.
     */
    public static LinearLayout.LayoutParams lpM(Context c, int w, int h, float l, float t, float r, float b) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        if (w == 0) lp.weight = 1f;
        lp.setMargins(dp(c, l), dp(c, t), dp(c, r), dp(c, b));
        return lp;
    }

    /**
     * A thin line in the theme's line colour. It measures itself to its thickness, so it stays
     * thin even when added with WRAP_CONTENT height.
     */
    public static View hairline(Context c) {
        final int px = Math.max(1, dp(c, 0.8f));
        View v = new View(c) {
            @Override protected void onMeasure(int wSpec, int hSpec) {
                setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), wSpec), resolveSize(px, hSpec));
            }
        };
        v.setBackgroundColor(theme(c).line);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px));
        return v;
    }

    // ---------------- أسطح ----------------

    /** Column on the translucent glass surface, with its own padding. */
    public static LinearLayout glassCard(Context c) {
        LinearLayout l = column(c);
        l.setBackground(glassShape(c, 20));
        pad(l, 14, 14, 14, 14);
        return l;
    }

    /** Accent-filled column for a screen's headline block; its content should use onAccent. */
    public static LinearLayout heroCard(Context c) {
        Theme th = theme(c);
        LinearLayout l = column(c);
        // The fill runs from the accent down to the accent darkened 22% toward black.
        l.setBackground(gradientShape(c, th.accent, Theme.mix(th.accent, 0xFF000000, 0.22f), 24));
        pad(l, 18, 18, 18, 18);
        l.setElevation(dp(c, 2));
        return l;
    }

    /** The glass fill with a hairline border. */
    public static Drawable glassShape(Context c, float radiusDp) {
        Theme th = theme(c);
        GradientDrawable g = Ui.round(c, th.glass, radiusDp);
        g.setStroke(Math.max(1, dp(c, 0.8f)), th.line);
        return g;
    }

    public static Drawable shape(Context c, int color, float radiusDp) {
        return Ui.round(c, color, radiusDp);
    }

    public static Drawable gradientShape(Context c, int top, int bottom, float radiusDp) {
        return Ui.gradient(c, top, bottom, radiusDp);
    }

    // ---------------- حركة ----------------

    /**
     * Touch ripple clipped to a rounded shape. With keepBackground the ripple goes on the
     * foreground and the current background stays; otherwise it replaces the background.
     */
    public static void ripple(View v, float radiusDp, boolean keepBackground) {
        Context c = v.getContext();
        RippleDrawable r = new RippleDrawable(
                ColorStateList.valueOf(Theme.alpha(theme(c).ink, 0.12f)),
                null, shape(c, 0xFFFFFFFF, radiusDp));
        if (keepBackground) v.setForeground(r);
        else v.setBackground(r);
    }

    /** Shrinks the view slightly while pressed. Never consumes the touch, so clicks still fire. */
    public static void pressScale(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent e) {
                int a = e.getActionMasked();
                // The start delay is reset because staggerIn may have left one on the animator.
                if (a == MotionEvent.ACTION_DOWN) {
                    view.animate().scaleX(0.96f).scaleY(0.96f).setStartDelay(0).setDuration(90).start();
                } else if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) {
                    view.animate().scaleX(1f).scaleY(1f).setStartDelay(0).setDuration(120).start();
                }
                return false;
            }
        });
    }

    /**
     * Fades the view in and lifts it 10dp, later for higher list positions (40 ms apart, capped
     * at the 8th). Safe before the view is attached; it always ends fully visible in place.
     */
    public static void staggerIn(View v, int index) {
        v.setAlpha(0f);
        v.setTranslationY(dp(v.getContext(), 10));
        v.animate().alpha(1f).translationY(0f)
                .setStartDelay(Math.min(Math.max(index, 0), 8) * 40L)
                .setDuration(240).start();
    }

    // ---------------- نصوص ----------------

    /**
     * The base text builder: size in sp, medium weight when bold, and letter spacing in em (0
     * leaves the default).
     */
    public static TextView text(Context c, String s, float sp, int color, boolean bold, float letterSpacing) {
        TextView tv = new TextView(c);
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setTypeface(bold ? Ui.medium() : Ui.regular());
        if (letterSpacing != 0f) tv.setLetterSpacing(letterSpacing);
        return tv;
    }

    /** Page or sheet title. */
    public static TextView h1(Context c, String s) {
        return text(c, s, 22, theme(c).ink, true, -0.01f);
    }

    /** Small muted caption above a group, e.g. a day header. */
    public static TextView label(Context c, String s) {
        return text(c, s, 12, theme(c).muted, true, 0.02f);
    }

    /** Small rounded tag with its own fill and text colour. */
    public static TextView pill(Context c, String s, int bg, int fg) {
        TextView tv = text(c, s, 11, fg, true, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setBackground(shape(c, bg, 20));
        pad(tv, 9, 3, 9, 3);
        return tv;
    }

    /** Tappable filter chip: accent-filled when selected, glass otherwise. */
    public static TextView chip(Context c, String s, boolean selected) {
        Theme th = theme(c);
        TextView tv = text(c, s, 12.5f, selected ? th.onAccent : th.ink, selected, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setBackground(selected ? shape(c, th.accent, 18) : glassShape(c, 18));
        pad(tv, 14, 8, 14, 8);
        tv.setClickable(true);
        return tv;
    }

    /** Section title with an optional action link; the same view as Widgets.sectionHeader. */
    public static LinearLayout sectionHeader(Context c, String title, String action, View.OnClickListener onAction) {
        return Widgets.sectionHeader(c, title, action, onAction);
    }

    // ---------------- أيقونات ----------------

    /** An ImageView holding the named icon, sized {@code sizeDp} square. */
    public static ImageView icon(Context c, String name, float sizeDp, int color) {
        ImageView iv = new ImageView(c);
        iv.setImageDrawable(new IconDrawable(name, color));
        iv.setLayoutParams(new LinearLayout.LayoutParams(dp(c, sizeDp), dp(c, sizeDp)));
        return iv;
    }

    /**
     * The named icon centred on a round tile. The tile comes from Brand.haloMark, with its brand
     * glyph swapped for the icon at half the tile size.
     */
    public static LinearLayout iconBadge(Context c, String name, int bg, int fg, float sizeDp) {
        LinearLayout tile = Brand.haloMark(c, sizeDp, bg, fg);
        tile.removeAllViews();
        tile.addView(icon(c, name, sizeDp * 0.5f, fg));
        return tile;
    }

    // ---------------- أزرار ----------------

    /** Full accent button. The listener may be null and set later. */
    public static TextView primaryButton(Context c, String s, View.OnClickListener l) {
        Theme th = theme(c);
        return button(c, text(c, s, 14.5f, th.onAccent, true, 0), th.accent, l);
    }

    /** Quiet button: accent text on the soft accent tint. The listener may be null. */
    public static TextView ghostButton(Context c, String s, View.OnClickListener l) {
        Theme th = theme(c);
        return button(c, text(c, s, 14, th.accent, true, 0), th.accentSoft, l);
    }

    private static TextView button(Context c, TextView b, int fill, View.OnClickListener l) {
        b.setGravity(Gravity.CENTER);
        b.setBackground(shape(c, fill, 16));
        pad(b, 18, 12, 18, 12);
        ripple(b, 16, true);
        b.setClickable(true);
        if (l != null) b.setOnClickListener(l);
        return b;
    }

    // ---------------- حالة فارغة ----------------

    /** Centred icon, title and hint, plus a button when {@code action} is not null. */
    public static View emptyState(Context c, String icon, String title, String hint,
                                  String action, View.OnClickListener onAction) {
        Theme th = theme(c);
        LinearLayout col = column(c);
        col.setGravity(Gravity.CENTER_HORIZONTAL);
        pad(col, 12, 18, 12, 18);
        col.addView(iconBadge(c, icon, Theme.alpha(th.accent, th.dark ? 0.18f : 0.10f), th.accent, 52));
        TextView t = text(c, title, 15, th.ink, true, 0);
        t.setGravity(Gravity.CENTER);
        col.addView(t, lpM(c, -2, -2, 0, 12, 0, 0));
        TextView h = text(c, hint, 12.5f, th.muted, false, 0);
        h.setGravity(Gravity.CENTER);
        col.addView(h, lpM(c, -2, -2, 0, 4, 0, 0));
        if (action != null) col.addView(primaryButton(c, action, onAction), lpM(c, -2, -2, 0, 14, 0, 0));
        return col;
    }
}
