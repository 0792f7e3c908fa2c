/*
 * Plays short cue sounds through one SoundPool that is created lazily and shared by all callers.
 * Each raw resource is loaded into the pool the first time it is requested, and its sample id is
 * cached in ids so later plays reuse it. The on/off setting lives in preferences under sounds_on.
 */
package com.caldarel.youmy.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.caldarel.youmy.R;

import java.util.HashMap;

/**
 * Small, optional sound cues.
 *
 *  - on by default, can be switched off ("sounds_on");
 *  - played quietly;
 *  - never blocks the UI (SoundPool plays async), never crashes — every
 *    exception is swallowed.
 */
public final class Sound {

    public static final int TAP = R.raw.snd_tap;
    public static final int DONE = R.raw.snd_done;
    public static final int NOTIFY = R.raw.snd_notify;
    public static final int ACHIEVE = R.raw.snd_achieve;

    private static SoundPool pool;
    /**
     * Maps a raw resource id to the sample id that SoundPool returned from load.
     */
    private static final HashMap<Integer, Integer> ids = new HashMap<>();

    private Sound() {}

    public static boolean enabled(Context c) { return Prefs.flag(c, "sounds_on", true); }
    public static void setEnabled(Context c, boolean on) { Prefs.setFlag(c, "sounds_on", on); }

    /**
     * Plays a cue. No-op when disabled, when the ringer is not in normal mode
     * (silent or vibrate), or on any error.
     */
    public static void play(Context c, int resId) {
        try {
            if (!enabled(c)) return;
            AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
            // If the audio service is unavailable, the ringer check is skipped and the cue still
            // plays.
            if (am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) return;
            if (pool == null) {
                // Up to four cues can sound at once, on the music stream.
                pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
                // A cue's first request plays once its sample has loaded (status 0).
                pool.setOnLoadCompleteListener((p, sample, status) -> {
                    if (status == 0) p.play(sample, 0.55f, 0.55f, 1, 0, 1f);
                });
            }
            Integer id = ids.get(resId);
            if (id == null) {
                ids.put(resId, pool.load(c.getApplicationContext(), resId, 1));
                return;
            }
            // Volume 0.55 on both channels, priority 1, no loop, normal playback rate.
            pool.play(id, 0.55f, 0.55f, 1, 0, 1f);
        } catch (Exception ignored) {
            /* never let a sound hiccup break the UI */
        }
    }
}
