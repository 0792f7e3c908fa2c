/*
 * The rules J15, J16 and J24 rest on: Calc's parser, LocalEngine's recognition of its commands,
 * how PollinationsEngine and GeminiEngine map HTTP failures to their flags, and how Assistant
 * resolves a provider's settings, retries, falls back and reports a missing key, endpoint or
 * network.
 */
package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.caldarel.youmy.assistant.Assistant;
import com.caldarel.youmy.assistant.DbLocalData;
import com.caldarel.youmy.assistant.GeminiEngine;
import com.caldarel.youmy.assistant.LocalEngine;
import com.caldarel.youmy.assistant.PollinationsEngine;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.logic.Calc;
import com.caldarel.youmy.util.Prefs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RulesTest2 extends AppTest {

    private static void calc(String expr, double want) {
        Calc.Result r = Calc.evaluate(expr);
        assertTrue(expr + ": " + r.error, r.ok);
        assertEquals(expr, want, r.value, 1e-9);
    }

    private static void calcFails(String expr, String error) {
        assertEquals(expr, error, Calc.evaluate(expr).error);
    }

    @Test
    public void calcParser() {
        calc("2+3*4", 14);
        calc("(2+3)*4", 20);
        calc("10-2-3", 5);
        calc("8/2/2", 2);
        calc("2^3^2", 512);
        calc("-2^2", 4);
        calc("200*15%", 30);
        calc("200+10%", 200.1);
        calc("(120+30)*15%", 22.5);
        calc(" ١٢ × ٣ − ٦ ", 30);
        calc("2٫5+1,5", 4);
        calcFails("5/0", "قسمة على صفر");
        calcFails("5/(3-3)", "قسمة على صفر");
        calcFails("0^-1", "الناتج مش رقم صحيح (قسمة على صفر؟)");
        calcFails("  ", "مفيش حاجة نحسبها");
        calcFails("(2+3", "قوس مش مقفول");
        calcFails("2)3", "في حاجة زيادة في التعبير");
        calcFails("2+", "التعبير ناقص");
        calcFails("2+abc", "فيه رمز مش مفهوم");
        calcFails("1..2+3", "تعبير غير صحيح");
        assertEquals("12", Calc.format(12.0));
        assertEquals("0.333333", Calc.format(1 / 3.0));
    }

    @Test
    public void localEngineRecognizesItsCommands() {
        DB db = DB.get(app);
        LocalEngine.LocalData data = new DbLocalData(db, app);
        String[][] said = {
                {"بتعرف تعمل إيه؟", "أقدر أعمل حاجات دي من غير إنترنت:"},
                {"كام صرفت النهارده", "مسجلتش مصاريف النهارده."},
                {"دفعت ١٥٠ جنيه تاكسي", "تم. سجلت مصروف"},
                {"ضيف مصروف 30.5 على دوا البرد", "في بند «صحة»."},
                {"صرفت على الغدا", "اكتب المبلغ بالأرقام"},
                {"أضف مهمة: تجديد الرخصة", "تم. ضفت مهمة «تجديد الرخصة» النهارده."},
                {"ضيف مهمة", "اكتب اسم المهمة بعد الكلمة"},
                {"احفظ ملاحظة", "اكتب نص الملاحظة بعد الكلمة"},
                {"كام صرفت الشهر ده", " على 2 مصروف."},
                {"ايه مهامي", "فاضل عندك 1 مهمة:\n• تجديد الرخصة"},
        };
        for (String[] s : said) {
            LocalEngine.Result r = LocalEngine.handle(s[0], data, System.currentTimeMillis());
            assertTrue(s[0] + " -> " + r.reply, r.handled && r.reply.contains(s[1]));
        }
        assertEquals(18050, db.totalBetween(0, Long.MAX_VALUE));
        assertEquals(15000, db.spentInCategory("مواصلات", 0, Long.MAX_VALUE));
        assertEquals(0, db.countNotes());
        assertFalse(LocalEngine.handle("الجو عامل إيه بره؟", data, 0).handled);
        assertFalse(LocalEngine.handle("   ", data, 0).handled);
    }

    // ---- engines and Assistant against servers on 127.0.0.1 ----

    /** Requests seen by {@link #serve}: "path model auth" each. */
    private final List<String> seen = new ArrayList<>();

    private interface Answer { void answer(HttpExchange x, String path) throws IOException; }

    private HttpServer serve(Answer a) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String model;
            try { model = new JSONObject(body).optString("model"); } catch (Exception e) { model = ""; }
            synchronized (seen) {
                seen.add(x.getRequestURI().getPath() + " " + model + " " + x.getRequestHeaders().getFirst("Authorization"));
            }
            a.answer(x, x.getRequestURI().getPath());
        });
        s.start();
        return s;
    }

    private static void send(HttpExchange x, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
        x.close();
    }

    private static String base(HttpServer s) {
        return "http://127.0.0.1:" + s.getAddress().getPort();
    }

    /** Answers with the status code the path starts with, e.g. /s/429/... */
    private static final Answer BY_PATH = (x, path) -> {
        int code = Integer.parseInt(path.split("/")[2]);
        if (code == 402) x.getResponseHeaders().add("Retry-After", "10");
        send(x, code, code == 429 ? "{\"error\":\"Rate limit. Please try again in 2.3s\"}"
                : code == 200 ? "{\"choices\":[{\"message\":{\"content\":\"  \"}}]}" : "{}");
    };

    @Test
    public void enginesMapHttpFailuresToFlags() throws Exception {
        HttpServer s = serve(BY_PATH);
        try {
            String u = base(s) + "/s/";
            PollinationsEngine.Reply r = PollinationsEngine.ask(u + 429, "", "", "", "سؤال");
            assertTrue(r.rateLimited && !r.transientError && r.retrySeconds == 3 && r.text.contains("مفتاح Groq"));
            r = PollinationsEngine.ask(u + 402, "", "k", "", "سؤال");
            assertTrue(r.rateLimited && r.retrySeconds == 10 && r.text.startsWith("وصلت لحد الاستخدام المسموح على الخدمة (402)"));
            r = PollinationsEngine.ask(u + 503, "", "", "", "سؤال");
            assertTrue(r.serviceDown && r.transientError && !r.offline);
            r = PollinationsEngine.ask(u + 401, "", "k", "", "سؤال");
            assertTrue(!r.ok && !r.transientError && !r.rateLimited && r.text.startsWith("المفتاح مش مقبول (401)"));
            r = PollinationsEngine.ask(u + 404, "m-x", "", "", "سؤال");
            assertTrue(!r.transientError && r.text.contains("«m-x»"));
            r = PollinationsEngine.ask(u + 200, "", "", "", "سؤال");
            assertTrue(!r.ok && r.transientError);
            r = PollinationsEngine.ask(u + 409, "", "", "", "سؤال");
            assertTrue(r.transientError && !r.serviceDown);

            GeminiEngine.Reply g = GeminiEngine.ask(u + "403/", "k", "", "", "سؤال");
            assertTrue(g.keyProblem && !g.quotaProblem && !g.offline);
            g = GeminiEngine.ask(u + "429/", "k", "", "", "سؤال");
            assertTrue(g.quotaProblem && !g.keyProblem);
            g = GeminiEngine.ask(u + "500/", "k", "", "", "سؤال");
            assertTrue(!g.ok && !g.keyProblem && !g.quotaProblem && !g.offline);
            int asked = seen.size();
            g = GeminiEngine.ask(u + "200/", " ", "", "", "سؤال");
            assertTrue(g.keyProblem && seen.size() == asked);
        } finally {
            s.stop(0);
        }
        PollinationsEngine.Reply down = PollinationsEngine.ask(base(s) + "/openai", "", "", "", "سؤال");
        assertTrue(down.offline && !down.transientError);
        assertTrue(GeminiEngine.ask(base(s) + "/", "k", "", "", "سؤال").offline);
    }

    /** Issue 7: each provider's settings lead to the stand-in; a missing key, endpoint or server is told. */
    @Test
    public void providersResolveTheirSettings() throws Exception {
        assertEquals(PollinationsEngine.DEFAULT_ENDPOINT, Assistant.endpoint(app));
        Prefs.set(app, "assistant_endpoint", "http://127.0.0.1:1/old");
        assertEquals("http://127.0.0.1:1/old", Assistant.endpoint(app));
        Assistant.setProvider(app, Assistant.PROVIDER_GROQ);
        assertEquals(Assistant.GROQ_ENDPOINT, Assistant.endpoint(app));

        int[] port = new int[1];
        Process server = Screens.chatServer(port);
        String local = "http://127.0.0.1:" + port[0];
        try {
            Prefs.set(app, "assistant_endpoint_pollinations", local + "/openai");
            Prefs.set(app, "assistant_endpoint_groq", local + "/openai/v1/chat/completions");
            Prefs.set(app, "groq_key", "gsk-test");
            Prefs.set(app, "assistant_base_gemini", local + "/v1beta/models/");
            Prefs.set(app, "assistant_endpoint_gemini", local + "/openai");
            Prefs.set(app, "gemini_key", "AIza-test");
            Prefs.set(app, "assistant_endpoint_custom", local + "/v1/chat/completions");
            Prefs.set(app, "assistant_model_custom", "my-model");
            String[][] providers = {{Assistant.PROVIDER_POLLINATIONS, "openai-fast"},
                    {Assistant.PROVIDER_GROQ, Assistant.GROQ_MODEL},
                    {Assistant.PROVIDER_GEMINI, GeminiEngine.DEFAULT_MODEL}, {Assistant.PROVIDER_CUSTOM, "my-model"}};
            for (String[] p : providers) {
                Assistant.setProvider(app, p[0]);
                Assistant.Reply r = Assistant.ask(app, "سؤال من " + p[0]);
                assertEquals(r.text, Assistant.MODE_ONLINE, r.mode);
                assertTrue(r.text, r.text.startsWith("سألتني: «سؤال من " + p[0] + "»") && r.text.endsWith("[" + p[1] + "]"));
            }
            Prefs.set(app, "assistant_endpoint_custom", " ");
            Assistant.Reply r = Assistant.ask(app, "سؤال");
            assertTrue(r.mode.equals(Assistant.MODE_ERROR) && r.text.startsWith("الخدمة المخصصة لسه محتاجة عنوان"));
            Assistant.setProvider(app, Assistant.PROVIDER_GROQ);
            Prefs.set(app, "groq_key", " ");
            r = Assistant.ask(app, "سؤال");
            assertTrue(r.mode.equals(Assistant.MODE_ERROR) && r.text.contains(Assistant.GROQ_KEYS_URL));
            Assistant.setProvider(app, Assistant.PROVIDER_POLLINATIONS);
            server.destroy();
            server.waitFor();
            r = Assistant.ask(app, "سؤال");
            assertEquals(Assistant.MODE_OFFLINE, r.mode);
            assertTrue(r.text.startsWith("مفيش اتصال بالإنترنت. شغّل النت") && r.text.endsWith("فمش هخمّن إجابة.)"));
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertTrue(Assistant.ask(app, "سؤال").text.startsWith("مفيش اتصال بالإنترنت دلوقتي"));
        } finally {
            server.destroy();
        }
    }

    /** A passing failure is retried once, a rate limit never; Gemini's fallback sends Pollinations no Gemini key. */
    @Test
    public void assistantRetriesAndFallsBack() throws Exception {
        HttpServer s = serve((x, path) -> {
            if (path.startsWith("/s/")) BY_PATH.answer(x, path);
            else send(x, 200, "{\"choices\":[{\"message\":{\"content\":\"رد بديل\"}}]}");
        });
        try {
            Prefs.set(app, "assistant_endpoint_pollinations", base(s) + "/s/503/openai");
            Assistant.Reply r = Assistant.ask(app, "سؤال");
            assertTrue(r.mode.equals(Assistant.MODE_ERROR) && r.text.contains("(503)") && seen.size() == 2);
            Prefs.set(app, "assistant_endpoint_pollinations", base(s) + "/s/429/openai");
            r = Assistant.ask(app, "سؤال");
            assertTrue(r.mode.equals(Assistant.MODE_ERROR) && r.text.endsWith("ترفع الحدود.") && seen.size() == 3);

            Assistant.setProvider(app, Assistant.PROVIDER_GEMINI);
            Prefs.set(app, "gemini_key", "AIza-secret");
            Prefs.set(app, "assistant_base_gemini", base(s) + "/s/500/");
            Prefs.set(app, "assistant_endpoint_gemini", base(s) + "/openai");
            r = Assistant.ask(app, "سؤال");
            assertEquals(Assistant.MODE_ONLINE, r.mode);
            assertEquals("رد بديل", r.text);
            assertEquals("/openai openai-fast null", seen.get(seen.size() - 1));
        } finally {
            s.stop(0);
        }
    }
}
