/*
 * Keeps the user's Arabic region choice. The tag is stored in preferences under app_locale,
 * resolved against the fixed ALL table, and mirrored in the static current field so now, currency
 * and digits need no Context. prime copies the saved choice into current at start-up, and set
 * stores a new tag and updates current; until one of them runs, current is the first table entry.
 * Both pass the resolved Locale on to Speech, and wrap builds a Context whose configuration
 * carries the saved locale and layout direction.
 */
package com.caldarel.youmy.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Language & region switcher.
 *
 * The app offers a set of Arabic regions. The chosen one decides:
 *   1. the locale handed to the text-to-speech engine,
 *   2. the locale and layout direction of contexts wrapped by {@link #wrap}, and
 *   3. the numbers themselves — Eastern numerals (١٢٣) or Western (123).
 *
 * A region is just an Arabic locale tag plus a display name and the
 * region's currency abbreviation.
 */
public final class Locales {

    /** One selectable region. {@code tag} is the BCP-47 id Android uses. */
    public static final class Opt {
        public final String tag;          // e.g. "ar-EG"
        public final String name;         // shown to the user
        public final String currency;     // currency abbreviation
        public final boolean arabicIndicDigits; // ١٢٣ vs 123

        /**
         * Package-private, so only the ALL table creates options; the arguments are stored without
         * checks.
         */
        Opt(String tag, String name, String currency, boolean arabicIndicDigits) {
            this.tag = tag; this.name = name; this.currency = currency;
            this.arabicIndicDigits = arabicIndicDigits;
        }
    }

    /** The regions we offer. The first one is the fallback. */
    public static final Opt[] ALL = {
            new Opt("ar-EG", "عربي مصري",            "ج.م", true),
            new Opt("ar-SA", "عربي سعودي",           "ر.س", false),
            new Opt("ar-AE", "عربي إماراتي",          "د.إ", false),
            new Opt("ar-KW", "عربي كويتي",            "د.ك", false),
            new Opt("ar-QA", "عربي قطري",             "ر.ق", false),
            new Opt("ar-BH", "عربي بحريني",           "د.ب", false),
            new Opt("ar-OM", "عربي عماني",            "ر.ع", false),
            new Opt("ar-JO", "عربي أردني",            "د.أ", false),
            new Opt("ar-LB", "عربي لبناني",           "ل.ل", false),
            new Opt("ar-SY", "عربي سوري",             "ل.س", false),
            new Opt("ar-PS", "عربي فلسطيني",          "ش.ج", false),
            new Opt("ar-IQ", "عربي عراقي",            "د.ع", false),
            new Opt("ar-MA", "عربي مغربي",            "د.م", false),
            new Opt("ar-DZ", "عربي جزائري",           "د.ج", false),
            new Opt("ar-TN", "عربي تونسي",            "د.ت", false),
            new Opt("ar-LY", "عربي ليبي",             "د.ل", false),
            new Opt("ar-SD", "عربي سوداني",           "ج.س", true),
            new Opt("ar-YE", "عربي يمني",             "ر.ي", true),
    };

    /**
     * Matches the tag of ALL[0], which is also what byTag falls back to.
     */
    public static final String DEFAULT = "ar-EG";

    private Locales() {}

    /** Finds the option for a tag, or Egyptian if the tag is unknown / empty. */
    public static Opt byTag(String tag) {
        if (tag != null) {
            // Exact, case-sensitive match: "ar-eg" or "ar_EG" finds nothing and falls through to
            // the first entry.
            for (Opt o : ALL) if (o.tag.equals(tag)) return o;
        }
        return ALL[0];
    }

    /** The tag the user chose, falling back to the default. */
    public static String savedTag(Context c) {
        return Prefs.get(c, "app_locale", DEFAULT);
    }

    /** The option object for the saved tag. */
    public static Opt saved(Context c) {
        return byTag(savedTag(c));
    }

    /** Saves the chosen tag and re-points everything that depends on it. */
    public static void set(Context c, String tag) {
        // Storing byTag(tag).tag rather than the raw argument means an unknown or null tag is
        // saved as the fallback tag, so what set stores always names a table entry.
        Prefs.set(c, "app_locale", byTag(tag).tag);
        current = byTag(tag);
        // current(c) reads the tag back from preferences, which already holds the new value
        // because apply updates the in-memory copy at once.
        Speech.setLocale(current(c));
    }

    /** The bare {@link Locale} for the saved tag. */
    public static Locale current(Context c) {
        // Goes through byTag, so an unknown stored tag yields the fallback entry's locale.
        return Locale.forLanguageTag(saved(c).tag);
    }

    // ── one live copy of the chosen option ───────────────────────────────────
    // Held in memory so the methods below need no Context.
    private static Opt current = ALL[0];

    /** Call once at app start so {@link #now()} and {@link #digits} are ready. */
    public static void prime(Context c) {
        // Without this call current keeps ALL[0] even when another region was saved, so digits and
        // currency would follow the fallback.
        current = saved(c);
        Speech.setLocale(current(c));
    }

    /** The option that is live right now. Safe to call anywhere, cheaply. */
    public static Opt now() { return current; }

    /** The currency abbreviation of the live region. */
    public static String currency() { return current.currency; }

    // ──────────────────── numbers ────────────────────
    /**
     * Numbers on screen: Eastern Arabic numerals for some regions, ordinary
     * digits for others. Only the ASCII digits 0-9 are replaced.
     */
    public static String digits(String s) {
        // Null passes through, and regions with arabicIndicDigits false get the same String back
        // unchanged.
        if (s == null || !current.arabicIndicDigits) return s;
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Eastern Arabic digits run contiguously from U+0660, so '7' becomes 0x0660 + 7 =
            // U+0667; every other character, including digits from other scripts, is copied as it
            // is.
            if (ch >= '0' && ch <= '9') b.append((char) (0x0660 + (ch - '0')));
            else b.append(ch);
        }
        return b.toString();
    }

    /**
     * Wraps a context so anything created from it is laid out for the chosen
     * region's locale and layout direction. Also sets the JVM default locale.
     * Returns the original context if anything fails.
     */
    public static android.content.Context wrap(android.content.Context base) {
        try {
            Locale loc = Locale.forLanguageTag(saved(base).tag);
            // Changes the process-wide default, so formatting that relies on the default locale
            // follows the region too.
            Locale.setDefault(loc);
            android.content.res.Configuration cfg =
                    new android.content.res.Configuration(base.getResources().getConfiguration());
            cfg.setLocale(loc);
            // The direction is derived from the locale; for these Arabic tags it is right-to-left.
            cfg.setLayoutDirection(loc);
            return base.createConfigurationContext(cfg);
        } catch (Exception e) {
            // Any exception, including one thrown after setDefault has already run, yields the
            // unmodified base context.
            return base;
        }
    }
}
