/*
 * Speech input through the platform's RecognizerIntent (Speech is the text-to-speech side). listen
 * starts the recogniser activity with this class's own request code, and the calling activity
 * hands its onActivityResult arguments to result, which returns the best transcription or null
 * when the result is not ours, was cancelled, or carries no text. available asks the package
 * manager whether any activity answers the recognise-speech action.
 */
package com.caldarel.youmy.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Locale;

/**
 * الإدخال بالصوت: بنفتح شاشة التعرف على الكلام ونرجع أول نص اتسمع.
 */
public final class Voice {

    /** Request code for startActivityForResult; result ignores every other code. */
    private static final int REQ_SPEECH = 5301;

    private Voice() {}

    /** True when some installed app can recognise speech for us. */
    public static boolean available(Context c) {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        return !c.getPackageManager().queryIntentActivities(i, 0).isEmpty();
    }

    /** What to tell the user when {@link #available} is false. */
    public static String unavailableMessage() {
        return "الموبايل ده مفيهوش خدمة تتعرف على الكلام. نزّل تطبيق جوجل أو فعّل الكتابة بالصوت وجرب تاني.";
    }

    /** Opens the recogniser in the given language; the text comes back via {@link #result}. */
    public static void listen(Activity a, Locale locale) {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toLanguageTag());
        i.putExtra(RecognizerIntent.EXTRA_PROMPT, "قول طلبك");
        i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        try {
            a.startActivityForResult(i, REQ_SPEECH);
        } catch (ActivityNotFoundException e) {
            Ui.toast(a, unavailableMessage());
        }
    }

    /**
     * The recognised text from onActivityResult's arguments, or null when the result is not
     * Voice's own request, was not RESULT_OK, or holds no non-blank text.
     */
    public static String result(int req, int res, Intent data) {
        if (req != REQ_SPEECH || res != Activity.RESULT_OK || data == null) return null;
        ArrayList<String> said = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (said == null || said.isEmpty() || said.get(0) == null) return null;
        String text = said.get(0).trim();
        return text.isEmpty() ? null : text;
    }
}
