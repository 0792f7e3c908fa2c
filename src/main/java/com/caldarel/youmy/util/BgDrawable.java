/*
 * Paints in one of two modes, chosen on every draw. When Wallpapers supplies a live bitmap, it is
 * center-cropped over the bounds and covered by a tinted veil. Otherwise the theme's vertical
 * gradient is drawn with an optional dot or diagonal-stripe overlay. Paints are created once and
 * reused, and setScrim changes the veil strength and requests a redraw.
 */
package com.caldarel.youmy.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Full-screen background for the themed app: the user's wallpaper photo under a veil,
 * or the theme's gradient with an optional dot or stripe pattern.
 */
public class BgDrawable extends Drawable {
    private final Theme theme;
    private final Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pattern = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint photo = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int scrim = Wallpapers.veil;

    public BgDrawable(Theme theme) {
        this.theme = theme;
        pattern.setStyle(Paint.Style.FILL);
        pattern.setStrokeWidth(1.6f);
        // The pattern is white on dark themes and the theme ink on light ones, at a low fixed
        // alpha. A dark theme gets 0x14FFFFFF.
        int patternRgb = (theme.dark ? 0xFFFFFF : theme.ink) & 0x00FFFFFF;
        pattern.setColor((theme.dark ? 0x14 : 0x10) << 24 | patternRgb);
    }

    /** Veil opacity over the photo, 0..80 (percent). */
    public void setScrim(int percent) { scrim = Math.max(0, Math.min(80, percent)); invalidateSelf(); }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int w = b.width(), h = b.height();
        if (w <= 0 || h <= 0) return;

        Bitmap photoBmp = Wallpapers.bitmap();
        // Example for 1080x1920 bounds and a 1000x1000 photo: the scale is max(1.08, 1.92) = 1.92,
        // so the image becomes 1920x1920 at dx = -420, and clipRect trims the overflow on both
        // sides.
        if (photoBmp != null && !photoBmp.isRecycled()) {
            // ---- Photo: center-crop so it always fills the screen ----
            float sx = w / (float) photoBmp.getWidth();
            float sy = h / (float) photoBmp.getHeight();
            float scale = Math.max(sx, sy);
            float dw = photoBmp.getWidth() * scale, dh = photoBmp.getHeight() * scale;
            float dx = b.left + (w - dw) / 2f, dy = b.top + (h - dh) / 2f;
            canvas.save();
            canvas.clipRect(b);
            canvas.drawBitmap(photoBmp, null, new Rect((int) dx, (int) dy, (int) (dx + dw), (int) (dy + dh)), photo);
            // veil so text keeps contrast; light themes get a stronger one
            int a = theme.dark ? scrim : Math.min(85, scrim + 20);
            int tint = theme.dark ? theme.bgBottom : theme.bgTop;
            scrimPaint.setColor((((int) (a / 100f * 255f)) << 24) | (tint & 0x00FFFFFF));
            canvas.drawRect(b, scrimPaint);
            canvas.restore();
            return;
        }

        // ---- No photo: themed gradient ----
        bg.setShader(new LinearGradient(0, 0, 0, h, theme.bgTop, theme.bgBottom, Shader.TileMode.CLAMP));
        canvas.drawRect(b, bg);

        // Spacing here is in raw pixels. Dots sit every 34 px, starting half a step in. Stripes
        // run at 45 degrees from x = -h, so the top-left corner is covered too.
        if (theme.pattern == 1) {
            float step = 34f;
            for (float y = step / 2f; y < h; y += step)
                for (float x = step / 2f; x < w; x += step)
                    canvas.drawCircle(x, y, 1.7f, pattern);
        } else if (theme.pattern == 2) {
            float step = 30f;
            for (float x = -h; x < w; x += step)
                canvas.drawLine(x, 0, x + h, h, pattern);
        }
    }

    /**
     * Alpha and the color filter reach only the gradient paint, not the photo, veil or pattern.
     */
    @Override public void setAlpha(int alpha) { bg.setAlpha(alpha); }
    @Override public void setColorFilter(ColorFilter cf) { bg.setColorFilter(cf); }
    @Override public int getOpacity() { return PixelFormat.OPAQUE; }
}
