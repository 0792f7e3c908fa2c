/*
 * Builds views that show the brand mark tinted with one color. mark returns a square ImageView,
 * and haloMark places a smaller mark inside a round LinearLayout tile.
 */
package com.caldarel.youmy.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldarel.youmy.R;

/**
 * The app's brand mark, drawn monochrome and tinted at draw time with a srcIn color
 * filter, so one asset serves every theme.
 *
 * Always go through {@link #mark}/{@link #haloMark} rather than the raw drawable id, so every
 * usage shares one tint rule.
 */
public final class Brand {
    private Brand() {}

    /** The monochrome brand mark drawable. */
    public static final int MARK = R.drawable.ic_brand_mark;

    /**
     * The brand mark drawn flat in {@code color}. Tints in place with srcIn, so
     * transparent areas stay transparent.
     */
    public static ImageView mark(Context c, float sizeDp, int color) {
        ImageView iv = new ImageView(c);
        iv.setImageResource(MARK);
        // SRC_IN keeps the drawable's alpha and replaces its color, so only the mark's opaque
        // shape takes the tint.
        iv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        // Width and height both come from sizeDp, so the view is square.
        iv.setLayoutParams(new LinearLayout.LayoutParams(Design.dp(c, sizeDp), Design.dp(c, sizeDp)));
        return iv;
    }

    /**
     * The mark centered on a round tile.
     *
     * @param tileColor the tile's fill
     * @param glyphColor the mark's tint
     */
    public static LinearLayout haloMark(Context c, float sizeDp, int tileColor, int glyphColor) {
        LinearLayout tile = new LinearLayout(c);
        tile.setGravity(Gravity.CENTER);
        tile.setBackground(Design.shape(c, tileColor, sizeDp / 2f));
        tile.setLayoutParams(new LinearLayout.LayoutParams(Design.dp(c, sizeDp), Design.dp(c, sizeDp)));
        // The glyph is 62% of the tile, e.g. 29.76 dp in a 48 dp tile. The layout params passed to
        // addView replace the ones mark set.
        float glyph = sizeDp * 0.62f;
        tile.addView(mark(c, glyph, glyphColor),
                new LinearLayout.LayoutParams(Design.dp(c, glyph), Design.dp(c, glyph)));
        return tile;
    }
}
