/*
 * Renders shareable PNG cards on a fixed-size bitmap. Each public card method follows the same
 * sequence: read the Theme from ThemeManager, paint background, lay a rounded panel, draw centred
 * or aligned text at fixed baseline coordinates, add the footer, then save. save writes to the
 * cache's "shared" folder under a fixed name per card kind, recycles the bitmap, and returns the
 * File, or null on failure. Text helpers shrink or trim strings to stay inside the panel width.
 */
package com.caldarel.youmy.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.ThemeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Draws the shareable image cards (1080×1350, a 4:5 portrait) and hands back a
 * PNG file to share. Colours come from the user's current Theme so every card
 * matches their Youmy look.
 */
public final class ShareCards {

    /**
     * These are the card dimensions in pixels. Every layout coordinate below assumes them.
     */
    private static final int W = 1080;
    private static final int H = 1350;

    private static Typeface bold() { return Typeface.create("sans-serif", Typeface.BOLD); }
    private static Typeface regular() { return Typeface.create("sans-serif", Typeface.NORMAL); }

    private static Bitmap blank() {
        return Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
    }

    /** Soft gradient backdrop + faint large accent circles for depth. */
    private static void background(Canvas c, Theme th) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Diagonal gradient from bgTop at the top-left corner to bgBottom at the bottom-right.
        p.setShader(new LinearGradient(0, 0, W, H, th.bgTop, th.bgBottom, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, W, H, p);

        p.setShader(null);
        p.setColor(th.accent);
        // An alpha of 26 out of 255 makes the accent circles roughly 10% opaque.
        p.setAlpha(26);
        // The two circles sit partly off-canvas at the top-left and bottom-right corners.
        c.drawCircle(W * 0.12f, H * 0.10f, W * 0.34f, p);
        c.drawCircle(W * 0.95f, H * 0.92f, W * 0.3f, p);

        // Themes can ship a subtle repeating pattern: 1 = dots, 2 = diagonal lines.
        if (th.pattern == 1) {
            Paint d = new Paint(Paint.ANTI_ALIAS_FLAG);
            d.setColor(th.dark ? 0x18FFFFFF : 0x14000000);
            float step = 64f, r = 3f;
            // Dots every 64 px, starting 24 px in, give 17 columns and 21 rows on the canvas.
            for (float y = 24f; y < H; y += step)
                for (float x = 24f; x < W; x += step)
                    c.drawCircle(x, y, r, d);
        } else if (th.pattern == 2) {
            Paint s = new Paint(Paint.ANTI_ALIAS_FLAG);
            s.setStrokeWidth(3f);
            s.setColor(th.dark ? 0x14FFFFFF : 0x11000000); // faint diagonal lines
            float step = 56f;
            // Each line runs at 45° from (x,0) to (x+H,H). Starting x at -H lets lines that begin
            // left of the canvas still cover the lower-left area.
            for (float x = -H; x < W; x += step)
                c.drawLine(x, 0, x + H, H, s);
        }
    }

    /** Solid rounded card panel to host the content. */
    private static void panel(Canvas c, Theme th, float top, float bottom) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(th.card);
        // The panel spans the width minus 72 px on each side, with a 64 px corner radius. Callers
        // choose its top and bottom.
        RectF r = new RectF(72, top, W - 72, bottom);
        c.drawRoundRect(r, 64, 64, p);
    }

    /** One centred line of text. */
    private static void centered(Canvas c, String text, float size, int color,
                                 boolean bold, float y) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTypeface(bold ? bold() : regular());
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(size);
        // Shrink if the text is wider than the panel.
        float max = W - 200;
        float w = p.measureText(text);
        // The size scales by max/width. Example: text 1000 px wide at size 64 with max 880 is
        // redrawn at about 56.3, roughly 880 px wide.
        if (w > max) p.setTextSize(size * (max / w));
        c.drawText(text, W / 2f, y, p);
    }

    /** Trim a string to fit a max width, adding an ellipsis if cut. */
    private static String fit(Paint p, String text, float max) {
        if (p.measureText(text) <= max) return text;
        // Drops one trailing character at a time until the text plus the ellipsis fits. A single
        // character is kept even if it is still too wide.
        while (text.length() > 1 && p.measureText(text + "\u2026") > max) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "\u2026";
    }

    /** Wrap a paragraph into a StaticLayout and draw it centred; returns next Y. */
    private static float paragraph(Canvas c, String text, float size, int color,
                                   float top, float maxWidth, Layout.Alignment align) {
        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(color);
        tp.setTextSize(size);
        tp.setTypeface(regular());
        // Line spacing is multiplied by 1.15, with no extra spacing added and no font padding.
        StaticLayout layout = new StaticLayout(text, tp, (int) maxWidth, align, 1.15f, 0f, false);
        c.save();
        // Shifting by half the free width centres the block horizontally. save/restore undoes the
        // shift for later drawing.
        c.translate((W - maxWidth) / 2f, top);
        layout.draw(c);
        c.restore();
        // The returned Y lies below the last wrapped line. achievement ignores it.
        return top + layout.getHeight();
    }

    /** Standard footer: app name centred at the bottom of the card. */
    private static void footer(Canvas c, Theme th, String note) {
        // The app name and the note sit 120 and 72 px above the bottom edge, below panels that end
        // 200–230 px up.
        centered(c, "يومي", 40, th.accent, true, H - 120);
        centered(c, note, 30, th.muted, false, H - 72);
    }

    /** Save a bitmap as a PNG in the cache dir's "shared" folder; null on failure. */
    private static File save(Context ctx, Bitmap bmp, String name) {
        try {
            File dir = new File(ctx.getCacheDir(), "shared");
            // Each card kind has a fixed file name, so a new card overwrites the previous file of
            // that kind.
            if (!dir.exists()) dir.mkdirs();
            File out = new File(dir, name);
            FileOutputStream fos = new FileOutputStream(out);
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The bitmap is recycled after writing and cannot be drawn again.
            bmp.recycle();
            return out;
        } catch (Exception e) {
            // Any failure returns null, which callers must check.
            return null;
        }
    }

    // ── Public cards ────────────────────────────────────────────────────────

    /** Achievement card: a big celebratory headline + detail + short note. */
    public static File achievement(Context ctx, String emoji, String headline,
                                   String detail, String note) {
        Theme th = ThemeManager.get(ctx);
        Bitmap b = blank();
        Canvas c = new Canvas(b);
        background(c, th);

        // The y values are text baselines: caption at 170, emoji at 430, headline at 560, detail
        // from 660.
        centered(c, "إنجاز جديد", 36, th.muted, false, 170);
        panel(c, th, 210, H - 230);
        centered(c, emoji, 150, th.ink, false, 430);
        centered(c, headline, 64, th.ink, true, 560);
        // small divider rule
        Paint rule = new Paint(Paint.ANTI_ALIAS_FLAG);
        rule.setColor(th.line);
        // A 180×6 px rule centred horizontally, between the headline baseline and the detail.
        c.drawRect(W / 2f - 90, 600, W / 2f + 90, 606, rule);
        // The detail wraps within W-300 = 780 px, centred on the card.
        paragraph(c, detail, 40, th.muted, 660, W - 300, Layout.Alignment.ALIGN_CENTER);

        footer(c, th, note);
        return save(ctx, b, "achievement.png");
    }

    /** Monthly summary card. Reuses the same stats card with period-aware labels. */
    public static File monthly(Context ctx, Models.WeekStats s, String monthName) {
        // Only the title, file name and the word in the expense label differ between monthly and
        // weekly cards.
        return periodCard(ctx, s, monthName, "ملخص الشهر", "monthly.png", "الشهر");
    }

    /** Weekly summary card — the period's key numbers in one tidy list. */
    public static File weekly(Context ctx, Models.WeekStats s, String weekLabel) {
        return periodCard(ctx, s, weekLabel, "ملخص أسبوعي", "weekly.png", "الأسبوع");
    }

    /** Shared stats-card layout for weekly + monthly (period name fills the gaps). */
    private static File periodCard(Context ctx, Models.WeekStats s, String periodLabel,
                                   String title, String fileName, String expenseWord) {
        Theme th = ThemeManager.get(ctx);
        Bitmap b = blank();
        Canvas c = new Canvas(b);
        background(c, th);

        centered(c, title, 36, th.muted, false, 150);
        centered(c, periodLabel, 40, th.ink, true, 215);

        panel(c, th, 265, H - 230);

        // topCategory must be non-null. An empty value shows a placeholder instead.
        String[][] rows = {
                {"مهام خلصتها", String.valueOf(s.tasksDone)},
                {"مهام ضفتها", String.valueOf(s.tasksAdded)},
                {"مصاريف " + expenseWord, Ar.money(s.expenseCents)},
                {"أكتر بند", s.topCategory.isEmpty() ? "لسه مفيش" : s.topCategory},
                {"ملاحظات كتبتها", String.valueOf(s.notesCount)},
                {"أيام تحدي كاملة", String.valueOf(s.challengeDays)},
                {"ستريك حالي", s.streak + " يوم"},
        };

        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setTextSize(40);
        label.setTypeface(regular());
        label.setColor(th.muted);
        // Labels are right-aligned at 150 px from the right edge for right-to-left reading. Values
        // are left-aligned at 150 px from the left edge.
        label.setTextAlign(Paint.Align.RIGHT);

        Paint value = new Paint(Paint.ANTI_ALIAS_FLAG);
        value.setTextSize(44);
        value.setTypeface(bold());
        value.setColor(th.ink);
        value.setTextAlign(Paint.Align.LEFT);

        Paint divider = new Paint(Paint.ANTI_ALIAS_FLAG);
        divider.setColor(th.line);

        // Rows are 100 px apart from baseline 350, so the seventh row sits at 950.
        float y = 350, gap = 100;
        float maxCell = 520; // max width of each column's text
        for (int i = 0; i < rows.length; i++) {
            c.drawText(fit(label, rows[i][0], maxCell), W - 150, y, label);
            c.drawText(fit(value, rows[i][1], maxCell), 150, y, value);
            y += gap;
            if (i < rows.length - 1) {
                // Each divider sits 38 px below its row's baseline. After the first row y is 450,
                // so the 2 px rule spans 388–390. No divider follows the last row.
                c.drawRect(150, y - 62, W - 150, y - 60, divider);
            }
        }

        footer(c, th, "اتعمل من بيانات الجهاز • يومي");
        return save(ctx, b, fileName);
    }

    /** Daily check-in card: today's achievements and current streak. */
    public static File daily(Context ctx, int doneToday, int streak, String dayName) {
        Theme th = ThemeManager.get(ctx);
        Bitmap b = blank();
        Canvas c = new Canvas(b);
        background(c, th);

        centered(c, "إنجاز النهارده", 36, th.muted, false, 170);
        panel(c, th, 210, H - 230);
        centered(c, "🔥", 140, th.ink, false, 430);
        // The count is drawn in the accent colour. The label below switches wording when the count
        // is exactly one.
        centered(c, String.valueOf(doneToday), 170, th.accent, true, 640);
        centered(c, doneToday == 1 ? "مهمة خلصتها النهارده" : "مهام خلصتها النهارده",
                44, th.ink, true, 720);
        centered(c, "ستريك التحدي: " + streak + " يوم", 36, th.muted, false, 800);

        footer(c, th, dayName);
        return save(ctx, b, "daily.png");
    }

    /** Shopping list card: name + each item ✓ / • ; check-off state visible at a glance. */
    public static File shoppingList(Context ctx, String listName,
                                    List<Models.ShopItem> items) {
        Theme th = ThemeManager.get(ctx);
        Bitmap b = blank();
        Canvas c = new Canvas(b);
        background(c, th);

        centered(c, "قائمة مشتريات", 36, th.muted, false, 150);
        centered(c, listName, 54, th.ink, true, 220);
        panel(c, th, 270, H - 200);

        Paint row = new Paint(Paint.ANTI_ALIAS_FLAG);
        row.setTextSize(40);
        row.setTypeface(regular());
        row.setColor(th.ink);
        row.setTextAlign(Paint.Align.RIGHT);

        // At most 14 rows, spaced 56 px apart from baseline 360, so the last row lands at 1088.
        int max = Math.min(items.size(), 14); // keep it legible on one card
        float y = 360, gap = 56;
        for (int i = 0; i < max; i++) {
            Models.ShopItem it = items.get(i);
            String prefix = it.done ? "✓ " : "• ";
            // qty must be non-null. An empty qty leaves out the dash and the quantity.
            String line = prefix + it.name + (it.qty.isEmpty() ? "" : " — " + it.qty);
            // Lines are right-aligned 160 px from the right edge to suit right-to-left text, and a
            // long one is cut to end 160 px from the left edge too.
            c.drawText(fit(row, line, W - 320), W - 160, y, row);
            y += gap;
        }
        if (items.size() > max) {
            Paint more = new Paint(row);
            more.setColor(th.muted);
            // Example: 20 items show 14 rows plus this line counting the 6 left out, drawn 10 px
            // below the next free row slot.
            c.drawText("و" + (items.size() - max) + " صنف كمان", W - 160, y + 10, more);
        }
        footer(c, th, Ar.dateFull(System.currentTimeMillis()));
        return save(ctx, b, "shopping.png");
    }
}
