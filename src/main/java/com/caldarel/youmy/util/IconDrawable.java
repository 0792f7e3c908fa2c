/*
 * Draws a named icon as one plain solid shape in a single colour. The shape is built once in the
 * constructor as a Path in a unit square (0..1 on both axes), and draw scales that square to the
 * largest centred square that fits the bounds, so any view size works and no intrinsic size is
 * reported. Unknown names fall back to a dot.
 */
package com.caldarel.youmy.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Monochrome icon by name (home, tasks, wallet, ...), one filled shape each.
 *
 * "chevron" is a triangle pointing right; callers mirror it with setScaleX(-1) for the other
 * direction.
 */
public class IconDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public IconDrawable(String name, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        build(name == null ? "" : name);
    }

    /** Fills {@link #path} with the shape for {@code name}, in unit-square coordinates. */
    private void build(String name) {
        switch (name) {
            case "bell":     // dome
                path.addRoundRect(new RectF(0.22f, 0.16f, 0.78f, 0.82f),
                        new float[]{0.28f, 0.28f, 0.28f, 0.28f, 0.04f, 0.04f, 0.04f, 0.04f}, Path.Direction.CW);
                break;
            case "calendar": // rounded square
                path.addRoundRect(new RectF(0.16f, 0.18f, 0.84f, 0.86f), 0.1f, 0.1f, Path.Direction.CW);
                break;
            case "car":      // side silhouette: body with a cabin on top
                poly(0.08f, 0.74f, 0.08f, 0.52f, 0.24f, 0.48f, 0.34f, 0.28f, 0.66f, 0.28f,
                        0.78f, 0.48f, 0.92f, 0.52f, 0.92f, 0.74f);
                break;
            case "cart":     // basket: wide trapezoid
                poly(0.08f, 0.26f, 0.92f, 0.26f, 0.78f, 0.72f, 0.22f, 0.72f);
                break;
            case "chart":    // rising steps
                poly(0.14f, 0.86f, 0.14f, 0.6f, 0.38f, 0.6f, 0.38f, 0.38f, 0.62f, 0.38f,
                        0.62f, 0.14f, 0.86f, 0.14f, 0.86f, 0.86f);
                break;
            case "check":    // thick tick
                poly(0.1f, 0.52f, 0.23f, 0.39f, 0.42f, 0.58f, 0.77f, 0.22f, 0.9f, 0.35f, 0.42f, 0.84f);
                break;
            case "chevron":  // triangle pointing right
                poly(0.3f, 0.14f, 0.78f, 0.5f, 0.3f, 0.86f);
                break;
            case "edit":     // pencil lying on the diagonal, tip at the bottom left
                poly(0.14f, 0.86f, 0.2f, 0.64f, 0.66f, 0.18f, 0.82f, 0.34f, 0.36f, 0.8f);
                break;
            case "flame":    // teardrop, point up
                path.moveTo(0.5f, 0.08f);
                path.quadTo(0.86f, 0.44f, 0.82f, 0.64f);
                path.quadTo(0.78f, 0.9f, 0.5f, 0.9f);
                path.quadTo(0.22f, 0.9f, 0.18f, 0.64f);
                path.quadTo(0.14f, 0.44f, 0.5f, 0.08f);
                path.close();
                break;
            case "food":     // bowl: lower half of an oval
                path.arcTo(new RectF(0.08f, 0.2f, 0.92f, 0.84f), 0f, 180f);
                path.close();
                break;
            case "heart":
                path.moveTo(0.5f, 0.86f);
                path.cubicTo(0.1f, 0.6f, 0.06f, 0.3f, 0.28f, 0.2f);
                path.cubicTo(0.4f, 0.15f, 0.48f, 0.24f, 0.5f, 0.32f);
                path.cubicTo(0.52f, 0.24f, 0.6f, 0.15f, 0.72f, 0.2f);
                path.cubicTo(0.94f, 0.3f, 0.9f, 0.6f, 0.5f, 0.86f);
                path.close();
                break;
            case "home":     // house: square with a roof
                poly(0.5f, 0.12f, 0.88f, 0.46f, 0.78f, 0.46f, 0.78f, 0.86f,
                        0.22f, 0.86f, 0.22f, 0.46f, 0.12f, 0.46f);
                break;
            case "moon": {   // crescent: a disc with an offset disc cut away
                Path cut = new Path();
                cut.addCircle(0.66f, 0.36f, 0.3f, Path.Direction.CW);
                path.addCircle(0.5f, 0.52f, 0.36f, Path.Direction.CW);
                path.op(cut, Path.Op.DIFFERENCE);
                break;
            }
            case "more":     // flat capsule
                path.addRoundRect(new RectF(0.12f, 0.4f, 0.88f, 0.6f), 0.1f, 0.1f, Path.Direction.CW);
                break;
            case "note":     // page with a folded corner
                poly(0.2f, 0.12f, 0.62f, 0.12f, 0.8f, 0.3f, 0.8f, 0.88f, 0.2f, 0.88f);
                break;
            case "plus":
                poly(0.4f, 0.14f, 0.6f, 0.14f, 0.6f, 0.4f, 0.86f, 0.4f, 0.86f, 0.6f, 0.6f, 0.6f,
                        0.6f, 0.86f, 0.4f, 0.86f, 0.4f, 0.6f, 0.14f, 0.6f, 0.14f, 0.4f, 0.4f, 0.4f);
                break;
            case "receipt":  // slip with a torn (zigzag) bottom edge
                poly(0.22f, 0.1f, 0.78f, 0.1f, 0.78f, 0.9f, 0.69f, 0.82f, 0.6f, 0.9f,
                        0.5f, 0.82f, 0.4f, 0.9f, 0.31f, 0.82f, 0.22f, 0.9f);
                break;
            case "search": { // magnifier: ring joined to a handle
                Path handle = new Path();
                handle.moveTo(0.58f, 0.66f);
                handle.lineTo(0.66f, 0.58f);
                handle.lineTo(0.9f, 0.82f);
                handle.lineTo(0.82f, 0.9f);
                handle.close();
                Path hole = new Path();
                hole.addCircle(0.42f, 0.42f, 0.17f, Path.Direction.CW);
                path.addCircle(0.42f, 0.42f, 0.3f, Path.Direction.CW);
                path.op(handle, Path.Op.UNION);
                path.op(hole, Path.Op.DIFFERENCE);
                break;
            }
            case "settings": // octagon
                for (int i = 0; i < 8; i++) {
                    double a = Math.PI / 8 + i * Math.PI / 4;
                    float x = 0.5f + 0.38f * (float) Math.cos(a), y = 0.5f + 0.38f * (float) Math.sin(a);
                    if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                }
                path.close();
                break;
            case "share":    // arrow pointing up
                poly(0.5f, 0.1f, 0.84f, 0.46f, 0.62f, 0.46f, 0.62f, 0.88f,
                        0.38f, 0.88f, 0.38f, 0.46f, 0.16f, 0.46f);
                break;
            case "spark":    // four-point star
                poly(0.5f, 0.08f, 0.6f, 0.4f, 0.92f, 0.5f, 0.6f, 0.6f,
                        0.5f, 0.92f, 0.4f, 0.6f, 0.08f, 0.5f, 0.4f, 0.4f);
                break;
            case "sun":      // full disc
                path.addCircle(0.5f, 0.5f, 0.34f, Path.Direction.CW);
                break;
            case "target":   // ring
                path.setFillType(Path.FillType.EVEN_ODD);
                path.addCircle(0.5f, 0.5f, 0.38f, Path.Direction.CW);
                path.addCircle(0.5f, 0.5f, 0.2f, Path.Direction.CW);
                break;
            case "tasks":    // diamond
                poly(0.5f, 0.1f, 0.9f, 0.5f, 0.5f, 0.9f, 0.1f, 0.5f);
                break;
            case "trash":    // bin: tall trapezoid
                poly(0.2f, 0.14f, 0.8f, 0.14f, 0.7f, 0.9f, 0.3f, 0.9f);
                break;
            case "wallet":   // landscape rounded rectangle
                path.addRoundRect(new RectF(0.1f, 0.24f, 0.9f, 0.8f), 0.1f, 0.1f, Path.Direction.CW);
                break;
            default:         // unknown name: a small dot
                path.addCircle(0.5f, 0.5f, 0.24f, Path.Direction.CW);
                break;
        }
    }

    /** A closed polygon through the given x,y pairs. */
    private void poly(float... xy) {
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) path.lineTo(xy[i], xy[i + 1]);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int w = b.width(), h = b.height();
        if (w <= 0 || h <= 0) return;
        // The unit square maps onto the largest centred square: bounds of 40x20 give a 20 px
        // square starting 10 px in from the left.
        float s = Math.min(w, h);
        canvas.save();
        canvas.translate(b.left + (w - s) / 2f, b.top + (h - s) / 2f);
        canvas.scale(s, s);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); invalidateSelf(); }
    @Override public void setColorFilter(ColorFilter cf) { paint.setColorFilter(cf); invalidateSelf(); }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
