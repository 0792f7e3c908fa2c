/*
 * Keeps a fixed catalogue of built-in backgrounds, and stores the chosen id and a scrim strength
 * through Prefs. It also holds one decoded bitmap in static fields so that views can read it
 * without decoding it themselves. set saves the id, discards the cached bitmap and calls load.
 * load resolves the choice through current and decodes only when the cached id differs or nothing
 * is cached. bitmap and has only read that shared cache, so they report nothing until load has
 * succeeded at least once in the process.
 */
package com.caldarel.youmy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caldarel.youmy.R;

/**
 * Built-in wallpapers. The chosen one is decoded at half resolution and cached
 * statically, so screens can apply it synchronously. The image is optional and
 * muted by the scrim setting.
 */
public final class Wallpapers {
    private Wallpapers() {}

    /**
     * One catalogue entry: id is the value saved under the "wallpaper" preference, name is the
     * label shown to the user, and res is the drawable to decode, with 0 meaning no image at all.
     */
    public static final class Wall {
        public final String id, name; public final int res;
        Wall(String id, String name, int res) { this.id = id; this.name = name; this.res = res; }
    }

    /**
     * Order is the display and lookup order; entry 0 has res 0 and is what current falls back to,
     * so it must stay first.
     */
    public static final Wall[] ALL = {
            new Wall("none", "بدون صورة", 0),
            new Wall("mist",        "ضباب أخضر", R.drawable.wall_mist),
            new Wall("dunes",        "كثبان", R.drawable.wall_dunes),
            new Wall("night",        "ليل ونجوم", R.drawable.wall_night),
            new Wall("mint",        "نعناع فاتح", R.drawable.wall_mint),
            new Wall("arabesque",        "أرابيسك", R.drawable.wall_arabesque),
            new Wall("aurora",        "شفق", R.drawable.wall_aurora),
            new Wall("grad_ocean", "محيط", R.drawable.grad_ocean),
            new Wall("grad_sunset", "غروب", R.drawable.grad_sunset),
            new Wall("grad_forest", "غابة", R.drawable.grad_forest),
            new Wall("grad_plum", "برقوقي", R.drawable.grad_plum),
            new Wall("grad_sand", "رمال", R.drawable.grad_sand),
            new Wall("grad_ice", "جليد", R.drawable.grad_ice),
            new Wall("grad_blush", "وردي فاتح", R.drawable.grad_blush),
            new Wall("grad_mintlight", "نعناعي فاتح", R.drawable.grad_mintlight),
            new Wall("mesh_teal", "شبكة تركواز", R.drawable.mesh_teal),
            new Wall("mesh_warm", "شبكة دافية", R.drawable.mesh_warm),
            new Wall("mesh_cool", "شبكة باردة", R.drawable.mesh_cool),
            new Wall("mesh_light", "شبكة فاتحة", R.drawable.mesh_light),
            new Wall("geo_dots_dark", "نقط غامق", R.drawable.geo_dots_dark),
            new Wall("geo_dots_light", "نقط فاتح", R.drawable.geo_dots_light),
            new Wall("geo_stripes_dark", "خطوط غامقة", R.drawable.geo_stripes_dark),
            new Wall("geo_stripes_light", "خطوط فاتحة", R.drawable.geo_stripes_light),
            new Wall("geo_lattice_gold", "مشربية ذهبي", R.drawable.geo_lattice_gold),
            new Wall("geo_lattice_teal", "مشربية تركواز", R.drawable.geo_lattice_teal),
            new Wall("geo_chevron", "زخرفة غامقة", R.drawable.geo_chevron),
            new Wall("geo_chevron_light", "زخرفة فاتحة", R.drawable.geo_chevron_light),
            new Wall("tex_paper", "ورق", R.drawable.tex_paper),
            new Wall("tex_charcoal", "فحم", R.drawable.tex_charcoal),
            new Wall("tex_linen", "كتان", R.drawable.tex_linen),
            new Wall("tex_slate", "حجري", R.drawable.tex_slate),
            new Wall("scene_horizon", "أفق", R.drawable.scene_horizon),
            new Wall("scene_dunes2", "كثبان تانية", R.drawable.scene_dunes2),
            new Wall("scene_stars2", "نجوم", R.drawable.scene_stars2),
            new Wall("scene_aurora2", "شفق تاني", R.drawable.scene_aurora2),
    };

    /**
     * Shared by every caller for the life of the process; cacheId names the entry whose decode is
     * in cache, and load compares it before decoding again.
     */
    private static Bitmap cache;
    private static String cacheId = "@"; // sentinel != any real id
    /** The scrim setting as last loaded or set, read by each new BgDrawable. */
    static int veil = 35;

    public static Wall current(Context c) {
        // An unset preference reads as "none", which resolves to the image-free entry.
        String id = Prefs.get(c, "wallpaper", "none");
        // Linear scan by id; a saved id that matches no entry, for example one no longer listed,
        // falls through to ALL[0], so the result is never null.
        for (Wall w : ALL) if (w.id.equals(id)) return w;
        return ALL[0];
    }

    public static void set(Context c, String id) {
        Prefs.set(c, "wallpaper", id);
        // Resetting both fields makes load decode again even when the same id is chosen twice.
        cache = null; cacheId = "@";
        load(c); // re-decode so the new look applies immediately
    }

    /** 0–80 — how much the theme scrim covers the picture (keeps text legible). */
    public static int scrim(Context c) {
        // A missing or unparseable value both yield 35; a stored value is not re-clamped here,
        // only on write.
        try { return Integer.parseInt(Prefs.get(c, "wallpaper_scrim", "35")); } catch (Exception e) { return 35; }
    }

    public static void setScrim(Context c, int v) {
        // Clamped before saving as text: 120 is stored as "80" and -5 as "0".
        Prefs.set(c, "wallpaper_scrim", String.valueOf(Math.max(0, Math.min(80, v))));
        veil = scrim(c);
    }

    /** Decode (and cache) the chosen wallpaper at half resolution. Heavy. */
    public static void load(Context c) {
        Wall w = current(c);
        veil = scrim(c);
        // The image-free choice drops any old bitmap and records its id, so has returns false and
        // the next load returns early here too.
        if (w.res == 0) { cache = null; cacheId = w.id; return; }
        if (w.id.equals(cacheId) && cache != null) return; // already decoded
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 2; // half width and height
            // Decoding runs on the calling thread, which is why set is as heavy as load.
            cache = BitmapFactory.decodeResource(c.getResources(), w.res, o);
            cacheId = w.id;
        } catch (Exception | OutOfMemoryError e) {
            // cacheId keeps its previous value, but because cache is now null the early return
            // above does not fire and the next load retries the decode.
            cache = null;
        }
    }

    /** The cached wallpaper, or null (not chosen / not decoded yet). */
    public static Bitmap bitmap() { return cache; }

    /** True when a wallpaper is chosen AND decoded (so views can show it). */
    public static boolean has(Context c) { return current(c).res != 0 && cache != null; }
}
