/*
 * J15-J17: the assistant screen answering local commands offline, the online providers through
 * the stand-in chat server in stubs/, and voice input reaching the assistant.
 */
package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.View;

import com.caldarel.youmy.assistant.Assistant;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Voice;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the assistant screen the way a user would, through typed questions, the settings sheet
 * and the voice entry, then reads the answers off the screen and checks the database rows that the
 * commands wrote. The first test cuts the network so only local parsing can answer. The second
 * starts a local chat server, points the provider endpoint at it, and kills it partway through to
 * reach the no-connection reply. The third first leaves no recognizer installed, then registers
 * one and feeds it a result so the sentence reaches the assistant.
 */
public class AssistantJobTest extends AppTest {

    /**
     * Types q into the question field, presses send and waits until the answer text appears;
     * returns the screen text at that moment, which callers may search further.
     */
    private static String ask(MainActivity a, String q, String answer) throws Exception {
        View root = a.getWindow().getDecorView();
        Screens.fill(root, "اكتب سؤالك أو أمرك…", q);
        Screens.press(root, "ابعت السؤال");
        return Screens.waitFor(a, answer);
    }

    /** J15: local commands answered with no network, each writing its row. */
    @Test
    public void localCommandsWorkOffline() throws Exception {
        MainActivity a = Screens.home(app);
        // A null active network makes the screen report local-only mode, so every answer below
        // must come from local parsing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Screens.more(a, "المساعد");
        assertTrue(texts(a).contains("محلي بس (مفيش نت)"));
        ask(a, "ضيف مهمة مراجعة التقرير بكرة", "تم. ضفت مهمة «مراجعة التقرير» لبكرة.");
        View root = a.getWindow().getDecorView();
        // The reply bubble must be laid out wider than the small mode label, so a reply is not
        // squeezed to the label's width.
        assertTrue(Screens.starting(root, "تم. ضفت مهمة").getWidth() > find(root, Assistant.MODE_LOCAL).getWidth());
        ask(a, "أضف مهمة اشتري عيش", "«اشتري عيش» النهارده.");
        ask(a, "صرفت 120 على الغدا", "تم. سجلت مصروف");
        ask(a, "صرفت فلوس على التاكسي", "اكتب المبلغ بالأرقام");
        ask(a, "اكتب ملاحظة أجيب هدية لماما", "تم. حفظت الملاحظة.");
        // Only the task due today is listed; the report task was set for tomorrow.
        ask(a, "فاضل إيه النهارده", "فاضل عندك 1 مهمة:\n• اشتري عيش\n");
        // One expense, because the taxi sentence had no digits and was refused rather than
        // recorded.
        ask(a, "كام صرفت الشهر ده", " على 1 مصروف.");
        ask(a, "ستريكي كام", "ستريكك الحالي");
        DB db = DB.get(app);
        // Cutoff two days ahead, so tomorrow's task is included; today's task comes first in the
        // result.
        List<Models.Task> tasks = db.openTasksForHome(System.currentTimeMillis() + 2 * 86400000L, 10);
        assertEquals("اشتري عيش", tasks.get(0).title);
        assertEquals("مراجعة التقرير", tasks.get(1).title);
        // Tomorrow's due time is midnight today plus 86400000 ms, one day.
        assertEquals(Ar.startOfDay(System.currentTimeMillis()) + 86400000L, tasks.get(1).dueAt);
        // Amounts are stored in hundredths: the 120 spent shows up as 12000.
        assertEquals(12000, db.totalBetween(0, Long.MAX_VALUE));
        assertEquals(1, db.countNotes());
    }

    /** J16: the settings sheet points Groq at the stand-in; "جرّب" and a question get its replies. */
    @Test
    public void onlineProviderAnswersThroughStandIn() throws Exception {
        // One-slot array used as an out-parameter; chatServer writes the port it bound into
        // port[0].
        int[] port = new int[1];
        Process server = Screens.chatServer(port);
        try {
            // One open task, so the server's echo of the summary reads "1 (اشتري عيش)".
            Models.Task t = new Models.Task();
            t.title = "اشتري عيش";
            DB.get(app).addTask(t);
            MainActivity a = Screens.home(app);
            Screens.more(a, "المساعد");
            tap(a, "إعدادات المساعد ›");
            tap(Screens.sheet(), "Groq");
            Screens.fill(Screens.sheet(), "مفتاح Groq المجاني (console.groq.com/keys)", "gsk-test");
            Screens.fill(Screens.sheet(), "العنوان: " + Assistant.GROQ_ENDPOINT,
                    "http://127.0.0.1:" + port[0] + "/openai/v1/chat/completions");
            tap(Screens.sheet(), "جرّب");
            assertEquals("بجرّب…", ShadowToast.getTextOfLatestToast());
            Screens.waitFor(a, "سألتني: «قول جملة قصيرة تثبت إنك شغال». الملخص بيقول إن المهام المفتوحة: 1 (اشتري عيش). [openai/gpt-oss-120b]");
            tap(Screens.sheet(), "تمام");
            String screen = ask(a, "أعمل إيه الأول؟", "سألتني: «أعمل إيه الأول؟»");
            // The online reply is followed directly by its mode label.
            assertTrue(screen.contains("(اشتري عيش). [openai/gpt-oss-120b]\nأونلاين"));
            // With the server stopped, the next question must produce the no-connection message
            // instead of hanging.
            server.destroy();
            server.waitFor();
            ask(a, "وبعدين؟", "مفيش اتصال بالإنترنت. شغّل النت أو استخدم الأوامر المحلية.");
        } finally {
            // Stops the server even when an assertion above throws before it is destroyed.
            server.destroy();
        }
    }

    /** J17: no recognizer gives the unavailable message; a recognized sentence reaches the assistant. */
    @Test
    public void voiceInputReachesAssistant() throws Exception {
        MainActivity a = Screens.home(app);
        Screens.more(a, "الإدخال بالصوت");
        // No activity answers the recognise action yet, so the sheet shows Voice's unavailable
        // text.
        assertTrue(texts(Screens.sheet()).contains(Voice.unavailableMessage()));
        tap(Screens.sheet(), "تمام");

        // Registering a ResolveInfo for the recognise intent makes Voice.available return true.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        Screens.more(a, "الإدخال بالصوت");
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // receiveResult answers with the request code of the captured intent, so Voice.result
        // accepts the text.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("صرفت 45 على القهوة"))));
        Screens.waitFor(a, "تم. سجلت مصروف");
        // 45 is stored as 4500 and filed under the food-and-drink category.
        assertEquals(4500, DB.get(app).spentInCategory("أكل وشرب", 0, Long.MAX_VALUE));
    }
}
