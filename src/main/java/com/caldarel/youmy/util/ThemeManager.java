/*
 * Owns the app's colour palettes. A fixed list of Theme objects is built here once; the chosen id
 * is stored through Prefs under "theme" and the matching palette is cached in a static field, so
 * every screen reads the same object without touching the preferences again. set saves a new id
 * and swaps the cache at once, so a recreate() after it shows the new colours.
 */
package com.caldarel.youmy.util;

import android.content.Context;

/**
 * The selectable palettes and the current choice. Theme objects are built nowhere else; always
 * go through {@link #get}.
 */
public final class ThemeManager {
    private ThemeManager() {}

    /**
     * Order is the display order in the theme sheet; entry 0 is the default and what an unknown
     * saved id falls back to, so it must stay first. Its colours match res/values/colors.xml.
     */
    private static final Theme[] ALL = {
            new Theme("mint", "نعناعي فاتح", false,
                    0xFF0E8C7A, Theme.textOn(0xFF0E8C7A), 0x1A0E8C7A,
                    0xFFF4F7F6, 0xFFE6EFEC,
                    0xFFFFFFFF, 0xE6FFFFFF,
                    0xFF14201E, 0xFF5E6E6B, 0x1F14201E, 0),
            new Theme("night", "ليل تركواز", true,
                    0xFF2BB5A0, Theme.textOn(0xFF2BB5A0), Theme.alpha(0xFF2BB5A0, 0.16f),
                    0xFF13302F, 0xFF071A1D,
                    0xFF132229, Theme.alpha(0xFF1B3036, 0.85f),
                    0xFFE8F1EF, 0xFF93A6A3, 0x24FFFFFF, 1),
            new Theme("sand", "رملي", false,
                    0xFFB7791F, Theme.textOn(0xFFB7791F), Theme.alpha(0xFFB7791F, 0.12f),
                    0xFFFAF6EF, 0xFFF1E9DC,
                    0xFFFFFFFF, 0xE6FFFFFF,
                    0xFF2A2118, 0xFF766A5C, 0x1F2A2118, 2),
            new Theme("ocean", "محيط ليلي", true,
                    0xFF4EA8DE, Theme.textOn(0xFF4EA8DE), Theme.alpha(0xFF4EA8DE, 0.16f),
                    0xFF0E1A2B, 0xFF070E18,
                    0xFF14233A, Theme.alpha(0xFF1C2E48, 0.85f),
                    0xFFE6EEF7, 0xFF8FA1B8, 0x24FFFFFF, 0),
    };

    /** The palette in use for the life of the process; null until the first get. */
    private static Theme cached;

    /** The selected palette. Reads Prefs only on the first call. */
    public static Theme get(Context c) {
        if (cached == null) cached = byId(Prefs.get(c, "theme", ALL[0].id));
        return cached;
    }

    /** Every selectable palette, in display order. */
    public static Theme[] all() {
        return ALL;
    }

    /** Saves the choice and swaps the cache, so the next get returns the new palette. */
    public static void set(Context c, String id) {
        Prefs.set(c, "theme", id);
        cached = byId(id);
    }

    private static Theme byId(String id) {
        // A saved id that matches no entry, for example one no longer listed, falls back to the
        // first palette, so the result is never null.
        for (Theme t : ALL) if (t.id.equals(id)) return t;
        return ALL[0];
    }
}
