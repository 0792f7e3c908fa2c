/*
 * Plays one looping ambient background track at a time through a single static MediaPlayer. The
 * volume is kept in Prefs as a string from 0 to 100. play always stops the previous player first,
 * and stop releases the player and clears playingId, so the two fields together describe what is
 * currently sounding.
 */
package com.caldarel.youmy.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.caldarel.youmy.R;

public final class Ambient {

    public static final class Track {
        public final String id;
        public final String name;
        public final int res;
        Track(String id, String name, int res) {
            this.id = id; this.name = name; this.res = res;
        }
    }

    public static final Track[] ALL = {
            new Track("rain", "مطر", R.raw.amb_rain),
            new Track("waves", "موج البحر", R.raw.amb_waves),
            new Track("forest", "غابة", R.raw.amb_forest),
            new Track("cafe", "قهوة", R.raw.amb_cafe),
            new Track("noise", "ضوضاء بيضا", R.raw.amb_noise),
    };

    /**
     * This player is shared by all callers. It is non-null only between a successful play and the
     * next stop.
     */
    private static MediaPlayer player;
    private static String playingId = "";

    private Ambient() {
    }

    public static Track byId(String id) {
        for (Track t : ALL) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        // Unlike Alerts.byId, an unknown id gives null here, and play treats that as a failure.
        return null;
    }

    public static int volume(Context c) {
        try {
            // A missing or unparsable value gives 55.
            return Integer.parseInt(Prefs.get(c, "ambient_volume", "55"));
        } catch (Exception e) {
            return 55;
        }
    }

    public static void setVolume(Context c, int v) {
        // The stored value is clamped to 0 to 100, so 150 is saved as 100 and -5 as 0.
        Prefs.set(c, "ambient_volume", String.valueOf(Math.max(0, Math.min(100, v))));
        if (player != null) {
            float f = v / 100f;
            try {
                player.setVolume(f, f);
            } catch (Exception ignored) {
            }
        }
    }

    public static String playingId() {
        return playingId;
    }

    public static boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean play(Context c, String id) {
        // Stopping first means a failed play leaves nothing sounding and playingId empty.
        stop();
        final Track t = byId(id);
        if (t == null) {
            return false;
        }
        // لا تُشغَّل أثناء كتم الصوت
        if (!Sound.enabled(c)) {
            return false;
        }
        try {
            // Using the application context keeps the static player from holding a reference to an
            // Activity.
            player = MediaPlayer.create(c.getApplicationContext(), t.res);
            if (player == null) {
                return false;
            }
            player.setLooping(true);
            // For example, a stored volume of 55 gives 0.55 on both channels.
            float f = volume(c) / 100f;
            player.setVolume(f, f);
            player.start();
            playingId = id;
            return true;
        } catch (Exception e) {
            stop();
            return false;
        }
    }

    public static void stop() {
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
        } catch (Exception ignored) {
        }
        player = null;
        playingId = "";
    }
}
