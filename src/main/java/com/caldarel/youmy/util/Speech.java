/*
 * Wraps one shared TextToSpeech engine in static state. init creates the engine once, and its
 * callback records whether a voice for the current locale exists (arabicOk) and keeps speaking in
 * step with utterance start, done and error events. speak and test say nothing unless the engine
 * is ready and arabicOk is true, so the first call after start-up only triggers init. setLocale,
 * called from Locales, applies a new locale to a live engine. shutdown releases the engine and
 * clears initialised so a later init builds a new one; initFailed is never cleared, so a failed
 * start lasts for the whole process.
 */
package com.caldarel.youmy.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Reads text aloud with the platform text-to-speech engine.
 *
 * Unlike {@link Sound}, this holds an engine open and tracks state: it applies
 * the user's speed, remembers whether a voice for the chosen locale was found,
 * and tracks whether an utterance is currently being spoken.
 *
 *  - opt-in only (off by default, a setting);
 *  - every entry point swallows errors — a TTS hiccup must not crash the app.
 */
public final class Speech {

    /** Callback fired once the engine is ready or has failed for good. */
    public interface Ready { void onReady(boolean arabicAvailable); }

    /**
     * Set as soon as construction returns, before the engine reports ready; null again after
     * shutdown.
     */
    static TextToSpeech tts;
    /**
     * True once onInit has run, whatever its status, or once setLocale has applied a locale to a
     * live engine.
     */
    static boolean initialised;
    static boolean arabicOk;
    static boolean speaking;
    /** The engine failed to start at all; init is not retried. */
    static boolean initFailed;
    /**
     * Replaced by setLocale; onInit applies whatever is held here when the engine comes up.
     */
    static Locale locale = new Locale("ar", "EG");

    private Speech() {}

    // ── settings ─────────────────────────────────────────────────────────────

    /** Opt-in only (off by default). */
    public static boolean enabled(Context c) { return Prefs.flag(c, "tts_on", false); }
    public static void setEnabled(Context c, boolean on) {
        Prefs.setFlag(c, "tts_on", on);
        // Turning speech off also cuts short anything being spoken now.
        if (!on) stop();
    }

    public static float rate(Context c) {
        // Stored as text; an unparsable value falls back to the normal speed of 1.0.
        try { return Float.parseFloat(Prefs.get(c, "tts_rate", "1.0")); }
        catch (Exception e) { return 1.0f; }
    }
    public static void setRate(Context c, float r) {
        Prefs.set(c, "tts_rate", String.valueOf(r));
        // A live engine takes the new rate at once; otherwise onInit applies it.
        if (tts != null) tts.setSpeechRate(r);
    }

    /**
     * Moves the engine to a different locale and re-checks whether a voice
     * for it is available.
     */
    public static void setLocale(Locale loc) {
        locale = loc;
        arabicOk = false;       // proven again below, against the new locale
        // With no engine, initialised stays false, so the next init starts one using the new
        // locale.
        initialised = false;
        if (tts != null) {
            try {
                int r = tts.setLanguage(locale);
                // setLanguage returns a negative code for missing data or an unsupported language,
                // so any negative result counts as no voice.
                arabicOk = !(r < 0);
            } catch (Exception ignored) { arabicOk = false; }
            initialised = true;
        }
    }

    /** True while something is being spoken. */
    public static boolean speaking() { return speaking; }

    // ── engine ───────────────────────────────────────────────────────────────

    /**
     * Starts the engine, once. The callback fires when it is ready, or right away
     * (with `false`) if it cannot start.
     */
    public static void init(final Context c, final Ready ready) {
        // Already ready: the stored result is reported at once instead of creating a second
        // engine.
        if (initialised) { if (ready != null) ready.onReady(arabicOk); return; }
        if (initFailed)  { if (ready != null) ready.onReady(false);    return; }
        // Still starting: no second engine; the first one's callback reports.
        if (tts != null) return;
        try {
            // Uses the application context, so the engine is not tied to the caller's Context.
            tts = new TextToSpeech(c.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override public void onInit(int status) {
                    // Set before the status check, so a failed start also counts as initialised
                    // and statusLine reports it through initFailed.
                    initialised = true;
                    if (status == TextToSpeech.SUCCESS && tts != null) {
                        try {
                            tts.setSpeechRate(rate(c));
                            int r = tts.setLanguage(locale);
                            // LANG_MISSING_DATA and LANG_NOT_SUPPORTED are themselves negative, so
                            // this is the same test as in setLocale.
                            arabicOk = !(r == TextToSpeech.LANG_MISSING_DATA
                                    || r == TextToSpeech.LANG_NOT_SUPPORTED || r < 0);
                        } catch (Exception e) { arabicOk = false; }
                        // Keeps speaking in step with each utterance; both completions and errors
                        // clear it.
                        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override public void onStart(String id) { speaking = true; }
                            @Override public void onDone(String id)  { speaking = false; }
                            @Override public void onError(String id) { speaking = false; }
                        });
                    } else {
                        initFailed = true; arabicOk = false; // no engine on this device
                    }
                    if (ready != null) ready.onReady(arabicOk);
                }
            }, "youmy");
        } catch (Exception e) {
            // Construction itself threw, so the engine is marked unavailable and the callback is
            // answered at once.
            initFailed = true; if (ready != null) ready.onReady(false);
        }
    }

    /** Whether the last init found an installed voice for the locale. */
    public static boolean arabicVoiceAvailable() { return arabicOk; }

    /** True if the TTS engine could not start at all on this device. */
    public static boolean failedToStart() { return initFailed; }

    /** A short, user-facing status line describing the engine state. */
    public static String statusLine(Context c) {
        // Checked in order: a failed start outranks still starting, which outranks a missing
        // voice.
        if (initFailed)       return "الموبايل ده مش فيه محرك نطق، فالقراءة بصوت عالي مش هتشتغل. التطبيق شغال عادي من غيرها.";
        if (!initialised)     return "بنجهّز الصوت…";
        if (!arabicOk)        return "مفيش صوت عربي متسطب على الموبايل. تقدر تنزّله من إعدادات الصوت في أندرويد، أو تكمّل بالكتابة عادي.";
        return "الصوت العربي شغال على الموبايل ده.";
    }

    /**
     * Speaks a message aloud. No-op when disabled (the default), when there is no
     * voice for the locale, or when there is nothing to say.
     */
    public static void speak(final Context c, String text) {
        // A null Context, blank text or the setting being off all return before the engine is
        // touched.
        if (c == null || text == null || text.trim().isEmpty()) return;
        if (!enabled(c)) return;
        // Lazy one-time warm-up; speak is dropped (not queued) until it is ready.
        init(c, new Ready() { @Override public void onReady(boolean ok) {} });
        speakNow(c, text);
    }

    private static void speakNow(Context c, String text) {
        try {
            if (tts == null || !arabicOk) return;
            // Read the current speed setting every call, so a change takes
            // effect without an app restart.
            tts.setSpeechRate(rate(c));
            // QUEUE_FLUSH drops anything still queued or playing, so a new message replaces the
            // previous one.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "youmy");
        } catch (Exception ignored) {}
    }

    /** Reads a sample sentence so the user can hear the voice and judge the speed. */
    public static void test(final Context c, final String text) {
        // Does not check the "tts_on" setting.
        init(c, null);
        try {
            if (tts == null || !arabicOk) return;
            tts.setSpeechRate(rate(c));
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "youmy-test");
        } catch (Exception ignored) {}
    }

    /** Stops any utterance. */
    public static void stop() {
        // Clears speaking directly rather than waiting for a listener callback.
        try { if (tts != null) tts.stop(); speaking = false; } catch (Exception ignored) {}
    }

    /** Releases the engine. */
    public static void shutdown() {
        try {
            // Clearing initialised lets a later init build a new engine; arabicOk keeps its last
            // value until then.
            if (tts != null) { tts.stop(); tts.shutdown(); tts = null; initialised = false; }
        } catch (Exception ignored) {}
    }
}
