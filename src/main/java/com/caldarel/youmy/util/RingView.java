/*
 * Draws a round progress ring. setProgress and setColors only store values and call invalidate,
 * and onDraw recomputes all geometry from the current bounds and screen density on every pass. It
 * paints a full-circle track first, then the progress arc over it, then the centre text and, when
 * it is non-empty, the caption.
 */
package com.caldarel.youmy.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Circular progress ring with a big centre text and an optional caption.
 *
 * Sizes are derived from the View's own bounds (the stroke width is in dp);
 * colours come from {@link #setColors}.
 */
public class RingView extends View {

    private final Paint track   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textP   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint captionP = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box     = new RectF();

    private float progress = 0f;
    private String text = "";
    private String caption = "";
    /**
     * Stroke width in dp; onDraw multiplies it by the display density.
     */
    private int strokeDp = 9;

    public RingView(Context c) {
        super(c);
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeCap(Paint.Cap.ROUND);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeCap(Paint.Cap.ROUND);
        textP.setTextAlign(Paint.Align.CENTER);
        textP.setTypeface(Ui.medium());
        captionP.setTextAlign(Paint.Align.CENTER);
        captionP.setTypeface(Ui.regular());
    }

    /** Theme-driven colours. Call after {@link #setProgress} or stand-alone. */
    public void setColors(int trackC, int arcC, int textC, int captionC) {
        track.setColor(trackC);
        arc.setColor(arcC);
        textP.setColor(textC);
        captionP.setColor(captionC);
        invalidate();
    }

    /** Sets the arc (0..1), the big number, and a small line under it. */
    public void setProgress(float fraction, String centerText, String subText) {
        // Clamped so onDraw never sweeps past a full turn or backwards: 1.3 becomes 1 and -0.2
        // becomes 0.
        progress = Math.max(0f, Math.min(1f, fraction));
        text = centerText == null ? "" : centerText;
        caption = subText == null ? "" : subText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float size = Math.min(w, h);
        float density = getResources().getDisplayMetrics().density;
        float stroke = strokeDp * density;
        // Half the stroke keeps the line inside the view, plus 2 pixels of margin.
        float pad = stroke / 2f + 2f;

        // Centres the largest square that fits. For 300x200 at density 2: size 200, stroke 18, pad
        // 11, and the box runs from 61,11 to 239,189.
        box.set((w - size) / 2f + pad, (h - size) / 2f + pad,
                (w + size) / 2f - pad, (h + size) / 2f - pad);

        track.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        canvas.drawArc(box, 0f, 360f, false, track);
        // -90 starts the arc at twelve o'clock and the sweep runs clockwise, so progress 0.25
        // sweeps 90 degrees. At 0 nothing is drawn over the track.
        if (progress > 0f) canvas.drawArc(box, -90f, 360f * progress, false, arc);

        // Text scales with the ring. For size 200 the centre text is 52 px with its baseline 8 px
        // below the centre, and the caption is 22 px at 40 px below.
        textP.setTextSize(size * 0.26f);
        canvas.drawText(text, w / 2f, h / 2f + size * 0.04f, textP);
        if (!caption.isEmpty()) {
            captionP.setTextSize(size * 0.11f);
            canvas.drawText(caption, w / 2f, h / 2f + size * 0.20f, captionP);
        }
    }
}
