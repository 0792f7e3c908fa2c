/*
 * Two small chart views for the stats and expenses screens. Bars draws one rounded bar per value
 * over a full-height track, scaled to the largest value, with its label under it; Donut draws one
 * ring slice per value in the colour given for it, with a big centre text and a caption. As in
 * RingView, setColors and setData only store values and call invalidate, and onDraw recomputes
 * all geometry from the current bounds and screen density on every pass. When setData is asked to
 * animate, the bars grow (or the slices sweep) from nothing to their full size.
 */
package com.caldarel.youmy.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Bar and donut charts drawn straight on the canvas.
 *
 * Values are drawn as given; colours come from {@code setColors} (and, for
 * the donut slices, from {@code setData}).
 */
public final class Charts {

    private Charts() {}

    /**
     * A chart view whose drawing grows from nothing: {@code shown} runs 0→1 over 650 ms when
     * asked to animate, and stays at 1 otherwise.
     */
    private abstract static class Growing extends View {
        /** How much of the chart is drawn, 0..1; below 1 only while animating. */
        float shown = 1f;
        private ValueAnimator anim;

        Growing(Context c) { super(c); }

        /** Starts the grow animation (cancelling the previous one), or shows all at once. */
        void play(boolean animate) {
            if (anim != null) anim.cancel();
            shown = 1f;
            if (animate) {
                anim = ValueAnimator.ofFloat(0f, 1f);
                anim.setDuration(650);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.addUpdateListener(va -> { shown = (float) va.getAnimatedValue(); invalidate(); });
                anim.start();
            }
            invalidate();
        }
    }

    /**
     * Vertical bars, one per value, left to right in array order, each under its label. The
     * tallest value fills the track; all zeros leave only the tracks.
     */
    public static class Bars extends Growing {

        private final Paint trackP = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint barP   = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint labelP = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF box    = new RectF();

        private float[] values = new float[0];
        private String[] labels = new String[0];

        public Bars(Context c) {
            super(c);
            labelP.setTextAlign(Paint.Align.CENTER);
            labelP.setTypeface(Ui.regular());
        }

        /** Theme-driven colours: the bars, the track behind them, and the labels. */
        public void setColors(int bar, int track, int label) {
            barP.setColor(bar);
            trackP.setColor(track);
            labelP.setColor(label);
            invalidate();
        }

        /**
         * The values to draw and a label for each (an empty label leaves its slot blank). With
         * animate the bars grow from the baseline.
         */
        public void setData(float[] values, String[] labels, boolean animate) {
            this.values = values == null ? new float[0] : values;
            this.labels = labels == null ? new String[0] : labels;
            play(animate);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int n = values.length;
            if (n == 0) return;
            float w = getWidth(), h = getHeight();
            float dp = getResources().getDisplayMetrics().density;
            // A strip at the bottom holds the labels; the tracks fill the height above it.
            float labelH = 18 * dp;
            float top = 2 * dp, bottom = h - labelH;
            if (bottom <= top) return;

            float max = 0f;
            for (float v : values) max = Math.max(max, v);

            // Each value gets an equal slot; the bar is centred in it and at most 18 dp wide.
            float slot = w / n;
            float barW = Math.min(slot * 0.6f, 18 * dp);
            float r = barW / 2f;
            labelP.setTextSize(10.5f * dp);

            for (int i = 0; i < n; i++) {
                float cx = slot * i + slot / 2f;
                box.set(cx - barW / 2f, top, cx + barW / 2f, bottom);
                canvas.drawRoundRect(box, r, r, trackP);
                if (max > 0f && values[i] > 0f) {
                    float barH = (bottom - top) * (values[i] / max) * shown;
                    // Keeps a tiny non-zero value visible as a round dot rather than a sliver.
                    barH = Math.max(barH, Math.min(barW, bottom - top) * shown);
                    box.set(cx - barW / 2f, bottom - barH, cx + barW / 2f, bottom);
                    canvas.drawRoundRect(box, r, r, barP);
                }
                if (i < labels.length && labels[i] != null && !labels[i].isEmpty()) {
                    canvas.drawText(Locales.digits(labels[i]), cx, h - 4 * dp, labelP);
                }
            }
        }
    }

    /**
     * A ring split into slices in proportion to the values, starting at twelve o'clock and running
     * clockwise, with a big centre text and a caption under it.
     */
    public static class Donut extends Growing {

        private final Paint sliceP   = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textP    = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint captionP = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF box      = new RectF();

        private float[] values = new float[0];
        private int[] colors = new int[0];
        private String center = "";
        private String caption = "";

        public Donut(Context c) {
            super(c);
            sliceP.setStyle(Paint.Style.STROKE);
            textP.setTextAlign(Paint.Align.CENTER);
            textP.setTypeface(Ui.medium());
            captionP.setTextAlign(Paint.Align.CENTER);
            captionP.setTypeface(Ui.regular());
        }

        /** Theme-driven colours of the centre text and the caption. */
        public void setColors(int centerC, int captionC) {
            textP.setColor(centerC);
            captionP.setColor(captionC);
            invalidate();
        }

        /**
         * The slice values and their colours (same index), the centre text and the caption. With
         * animate the slices sweep in from twelve o'clock.
         */
        public void setData(float[] values, int[] colors, String center, String caption,
                            boolean animate) {
            this.values = values == null ? new float[0] : values;
            this.colors = colors == null ? new int[0] : colors;
            this.center = center == null ? "" : center;
            this.caption = caption == null ? "" : caption;
            play(animate);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            float size = Math.min(w, h);
            float stroke = size * 0.13f;
            float pad = stroke / 2f + 2f;
            box.set((w - size) / 2f + pad, (h - size) / 2f + pad,
                    (w + size) / 2f - pad, (h + size) / 2f - pad);

            float total = 0f;
            for (float v : values) if (v > 0f) total += v;
            if (total > 0f) {
                sliceP.setStrokeWidth(stroke);
                float start = -90f;
                for (int i = 0; i < values.length; i++) {
                    if (values[i] <= 0f) continue;
                    float sweep = 360f * (values[i] / total) * shown;
                    sliceP.setColor(i < colors.length ? colors[i] : textP.getColor());
                    canvas.drawArc(box, start, sweep, false, sliceP);
                    start += sweep;
                }
            }

            // The centre text shrinks when it would not fit inside the ring's hole.
            float inner = size - 2 * stroke - 4f;
            textP.setTextSize(size * 0.17f);
            float tw = textP.measureText(center);
            if (tw > inner * 0.86f && tw > 0f) textP.setTextSize(size * 0.17f * inner * 0.86f / tw);
            canvas.drawText(center, w / 2f, h / 2f + size * 0.03f, textP);
            if (!caption.isEmpty()) {
                captionP.setTextSize(size * 0.085f);
                canvas.drawText(caption, w / 2f, h / 2f + size * 0.15f, captionP);
            }
        }
    }
}
