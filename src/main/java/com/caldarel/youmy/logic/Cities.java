/*
 * Holds a fixed table of places, each with latitude and longitude in decimal degrees, and looks
 * one up by its exact Arabic name. Callers either read ALL directly or call byName. byName falls
 * back to the first entry, so callers always get a usable place.
 */
package com.caldarel.youmy.logic;

/** مدن رئيسية عربية وعالمية. كل مدينة = اسم عربي + إحداثيات. */
public final class Cities {

    /**
     * Immutable name-plus-coordinates value. The constructor is package-private, so new instances
     * come only from this package.
     */
    public static final class City {
        public final String name;
        /**
         * Signed degrees: a negative value lies south of the equator, as in the -33.8688 entry.
         */
        public final double lat;
        /**
         * Signed degrees: a negative value lies west of Greenwich, as in the -74.0060 entry.
         */
        public final double lon;

        City(String name, double lat, double lon) {
            this.name = name;
            this.lat = lat;
            this.lon = lon;
        }
    }

    /**
     * Order matters here because byName returns index 0 whenever it finds no match; moving another
     * city to the front changes that default.
     */
    public static final City ALL[] = {
        // ── مصر ──
        new City("القاهرة", 30.0444, 31.2357),
        new City("الجيزة", 30.0131, 31.2089),
        new City("الإسكندرية", 31.2001, 29.9187),
        new City("المنصورة", 31.0409, 31.3785),
        new City("أسيوط", 27.1809, 31.1837),
        new City("أسوان", 24.0889, 32.8998),
        new City("الغردقة", 27.2579, 33.8116),
        new City("شرم الشيخ", 27.9158, 34.3300),
        // ── السعودية ──
        new City("مكة", 21.4225, 39.8262),
        new City("المدينة", 24.4672, 39.6111),
        new City("الرياض", 24.7136, 46.6753),
        new City("جدة", 21.4858, 39.1925),
        // ── الإمارات ──
        new City("دبي", 25.2048, 55.2708),
        new City("أبو ظبي", 24.4539, 54.3773),
        // ── الكويت ──
        new City("الكويت", 29.3759, 47.9774),
        // ── قطر ──
        new City("الدوحة", 25.2854, 51.5310),
        // ── البحرين ──
        new City("المنامة", 26.2285, 50.5860),
        // ── عُمان ──
        new City("مسقط", 23.5880, 58.3829),
        // ── الأردن ──
        new City("عمّان", 31.9454, 35.9284),
        // ── لبنان ──
        new City("بيروت", 33.8938, 35.5018),
        // ── سوريا ──
        new City("دمشق", 33.5138, 36.2765),
        // ── فلسطين ──
        new City("القدس", 31.7683, 35.2137),
        new City("غزة", 31.5017, 34.4668),
        // ── العراق ──
        new City("بغداد", 33.3152, 44.3661),
        // ── السودان ──
        new City("الخرطوم", 15.5007, 32.5599),
        // ── اليمن ──
        new City("صنعاء", 15.3694, 44.1910),
        // ── ليبيا ──
        new City("طرابلس", 32.8872, 13.1913),
        // ── تونس ──
        new City("تونس", 36.8065, 10.1815),
        // ── الجزائر ──
        new City("الجزائر", 36.7538, 3.0588),
        // ── المغرب ──
        new City("الدار البيضاء", 33.5731, -7.5898),
        // ── مدن عالمية ──
        new City("إستانبول", 41.0082, 28.9784),
        new City("لندن", 51.5074, -0.1278),
        new City("باريس", 48.8566, 2.3522),
        new City("برلين", 52.5200, 13.4050),
        new City("نيويورك", 40.7128, -74.0060),
        new City("تورونتو", 43.6532, -79.3832),
        // ── مدن إضافية بارزة ──
        new City("كوالالمبور", 3.1390, 101.6869),
        new City("جاكرتا", -6.2088, 106.8456),
        new City("سيدني", -33.8688, 151.2093),
    };

    public static City byName(String name) {
        if (name != null) {
            for (City c : ALL) {
                // This is an exact String.equals comparison, so spelling and diacritics must
                // match. If a name ever repeats, the first matching entry wins.
                if (c.name.equals(name)) return c;
            }
        }
        // Reached for a null name or one not in the table, so byName never returns null.
        return ALL[0];
    }

    private Cities() {}
}
