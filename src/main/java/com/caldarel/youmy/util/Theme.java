/*
 * Holds one immutable colour palette as packed ARGB ints, along with static helpers that work on
 * such ints. luminance and textOn pick a readable text colour for a fill, alpha replaces the alpha
 * byte, and mix blends two colours channel by channel.
 */
package com.caldarel.youmy.util;

/**
 * A colour palette: accent, background, surface and text colours, plus
 * colour helpers.
 */
public class Theme {
    public final String id;
    public final String name;
    public final boolean dark;

    public final int accent;        // primary brand colour
    public final int onAccent;      // text/icon drawn on top of the accent
    public final int accentSoft;    // low-alpha tint of the accent
    public final int bgTop;         // app background gradient, start
    public final int bgBottom;      // app background gradient, end
    public final int card;          // surface cards
    public final int glass;         // translucent / raised surface
    public final int ink;           // primary text
    public final int muted;         // secondary text / captions
    public final int line;          // hairline dividers + borders
    public final int pattern;       // background pattern colour

    public Theme(String id, String name, boolean dark,
                 int accent, int onAccent, int accentSoft,
                 int bgTop, int bgBottom,
                 int card, int glass,
                 int ink, int muted, int line, int pattern) {
        this.id = id;
        this.name = name;
        this.dark = dark;
        this.accent = accent;
        this.onAccent = onAccent;
        this.accentSoft = accentSoft;
        this.bgTop = bgTop;
        this.bgBottom = bgBottom;
        this.card = card;
        this.glass = glass;
        this.ink = ink;
        this.muted = muted;
        this.line = line;
        this.pattern = pattern;
    }

    /** Relative luminance (WCAG). Used to pick legible text on a given fill. */
    public static double luminance(int color) {
        // Alpha is ignored. Each channel is scaled to 0..1 and linearised with the sRGB curve
        // before weighting.
        double r = ((color >> 16) & 0xFF) / 255.0;
        double g = ((color >> 8) & 0xFF) / 255.0;
        double b = (color & 0xFF) / 255.0;
        r = r <= 0.03928 ? r / 12.92 : Math.pow((r + 0.055) / 1.055, 2.4);
        g = g <= 0.03928 ? g / 12.92 : Math.pow((g + 0.055) / 1.055, 2.4);
        b = b <= 0.03928 ? b / 12.92 : Math.pow((b + 0.055) / 1.055, 2.4);
        // The weights sum to 1, so white gives 1.0 and black gives 0.0.
        return 0.2126 * r + 0.7152 * g + 0.0722 * b;
    }

    /** Dark text on a light fill, light text on a dark fill. */
    public static int textOn(int background) {
        // Mid-grey 0xFF808080 comes out near 0.22, below the 0.5 cut, so it gets white text.
        return luminance(background) > 0.5 ? 0xFF0B1418 : 0xFFFFFFFF;
    }

    /** Returns {@code color} with a replaced alpha (0..1). */
    public static int alpha(int color, float a) {
        // a is scaled and truncated: 0.5 gives 127, so alpha(0xFF112233, 0.5f) is 0x7F112233.
        return (color & 0x00FFFFFF) | ((int) (a * 255f) << 24);
    }

    /** Linear blend between the RGB parts of two colours; the result is fully opaque. */
    public static int mix(int c1, int c2, float t) {
        // Each channel moves from c1 toward c2 by t and is truncated: black to white at 0.5 gives
        // 127 per channel, which is 0xFF7F7F7F.
        int r = (int) (((c1 >> 16) & 0xFF) + (((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)) * t);
        int g = (int) (((c1 >> 8) & 0xFF) + (((c2 >> 8) & 0xFF) - ((c1 >> 8) & 0xFF)) * t);
        int b = (int) ((c1 & 0xFF) + ((c2 & 0xFF) - (c1 & 0xFF)) * t);
        // The alpha of both inputs is discarded and the result is forced to opaque.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

}
