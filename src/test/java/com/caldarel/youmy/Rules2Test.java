/*
 * The rules J15, J16 and J24 rest on: Calc's parser, LocalEngine's recognition of its commands,
 * how PollinationsEngine and GeminiEngine map HTTP failures to their flags, and how Assistant
 * resolves a provider's settings, retries, falls back and tells of a missing key or endpoint.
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
import com.caldarel.youmy.assistant.GeminiEngine.Reply;
import com.caldarel.youmy.assistant.LocalEngine;
import com.caldarel.youmy.assistant.PollinationsEngine;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.logic.Calc;
import com.caldarel.youmy.util.Prefs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks the calculator, the offline command engine, and the online engines and Assistant against
 * a local HTTP server.
 */
public class Rules2Test extends AppTest {

    @Test
    public void calcParser() {
        // 10-2-3=5 and 8/2/2=2 show left association, and 2^3^2=2^9=512 shows that ^ associates
        // right. -2^2=4 means unary minus binds tighter than ^. 200*15% is 30, while 200+10% adds
        // 0.1. Arabic digits, ×, − and both decimal separators are read, and 1/3 prints as
        // 0.333333.
        String[][] ok = {{"2+3*4", "14"}, {"(2+3)*4", "20"}, {"10-2-3", "5"}, {"8/2/2", "2"},
                {"2^3^2", "512"}, {"-2^2", "4"}, {"200*15%", "30"}, {"200+10%", "200.1"},
                {" ١٢ × ٣ − ٦ ", "30"}, {"2٫5+1,5", "4"}, {"1/3", "0.333333"}};
        // The input is passed as the assertion message so a failure names the failing expression.
        for (String[] c : ok) assertEquals(c[0], c[1], Calc.format(Calc.evaluate(c[0]).value));
        // 5/(3-3) and 0^-1 give different messages: the second case is reported as a result that
        // is not a valid number.
        String[][] bad = {{"5/(3-3)", "قسمة على صفر"},
                {"0^-1", "الناتج مش رقم صحيح (قسمة على صفر؟)"}, {"  ", "مفيش حاجة نحسبها"},
                {"(2+3", "قوس مش مقفول"}, {"2)3", "في حاجة زيادة في التعبير"}, {"2+", "التعبير ناقص"},
                {"2+abc", "فيه رمز مش مفهوم"}, {"1..2+3", "تعبير غير صحيح"}};
        for (String[] c : bad) assertEquals(c[0], c[1], Calc.evaluate(c[0]).error);
    }

    @Test
    public void localEngineRecognizesItsCommands() {
        DB db = DB.get(app);
        // DbLocalData writes through the real DB, so the totals checked after the loop come from
        // these commands.
        LocalEngine.LocalData data = new DbLocalData(db, app);
        String[][] said = {
                {"بتعرف تعمل إيه؟", "أقدر أعمل حاجات دي من غير إنترنت:"},
                {"كام صرفت النهارده", "مسجلتش مصاريف النهارده."},
                {"دفعت ١٥٠ جنيه تاكسي", "تم. سجلت مصروف"},
                {"ضيف مصروف 30.5 على دوا البرد", "في بند «صحة»."},
                {"أضف مهمة: تجديد الرخصة", "تم. ضفت مهمة «تجديد الرخصة» النهارده."},
                {"ضيف مهمة أعمل الغدا", "تم. ضفت مهمة «أعمل الغدا» النهارده."},
                {"ضيف مهمة", "اكتب اسم المهمة بعد الكلمة"},
                {"احفظ ملاحظة", "اكتب نص الملاحظة بعد الكلمة"}};
        for (String[] s : said) {
            // Each phrase must be handled and its reply must contain the paired fragment.
            LocalEngine.Result r = LocalEngine.handle(s[0], data, System.currentTimeMillis());
            assertTrue(s[0] + " -> " + r.reply, r.handled && r.reply.contains(s[1]));
        }
        // The taxi costs 150 and the cold medicine 30.5, so the total is 180.50 (18050) and
        // transport holds 15000. The note command without text saves nothing, so there are 0
        // notes.
        assertEquals(18050, db.totalBetween(0, Long.MAX_VALUE));
        assertEquals(15000, db.spentInCategory("مواصلات", 0, Long.MAX_VALUE));
        assertEquals(0, db.countNotes());
        // A question outside its commands is not handled.
        assertFalse(LocalEngine.handle("الجو عامل إيه بره؟", data, 0).handled);
    }

    // ---- engines and Assistant against a server on 127.0.0.1 ----

    /** Requests the server saw: "path model Authorization" each. */
    private final List<String> seen = new ArrayList<>();

    /**
     * Paths /s/CODE/... answer CODE (429 with a wait in the body, 402 with Retry-After, 200 with
     * blank content); any other path answers a Gemini or a chat reply.
     */
    private HttpServer serve() throws IOException {
        // Port 0 lets the system pick a free port, which base() then reads back.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = x.getRequestURI().getPath();
            // The handler runs on the server's thread while the test reads seen, hence the lock.
            synchronized (seen) {
                // The regex keeps the value of "model" or, when the body has none, an empty
                // string, and unescapes "\/". The Authorization header prints as null when absent,
                // e.g. "/old openai-fast Bearer pk".
                seen.add(path + " " + body.replaceAll(".*\"model\":\"([^\"]*)\".*|.*", "$1").replace("\\/", "/") + " "
                        + x.getRequestHeaders().getFirst("Authorization"));
            }
            // "/s/503/openai" splits into "", "s", "503", "openai", so the code is 503; any other
            // path gives 0, meaning success.
            int code = path.startsWith("/s/") ? Integer.parseInt(path.split("/")[2]) : 0;
            if (code == 402) x.getResponseHeaders().add("Retry-After", "10");
            // A plain path ending in ":generateContent" gets a Gemini candidate, any other plain
            // path a chat reply. /s/429 puts a 2.3 s wait in the body, /s/200 answers blank
            // content, and other codes answer "{}".
            send(x, code == 0 ? 200 : code, path.endsWith(":generateContent") && code == 0
                    ? "{\"candidates\":[{\"content\":{\"parts\":[{\"text\":\"رد\"}]}}]}"
                    : code == 0 ? "{\"choices\":[{\"message\":{\"content\":\"رد بديل\"}}]}"
                    : code == 429 ? "{\"error\":\"Rate limit. Please try again in 2.3s\"}"
                    : code == 200 ? "{\"choices\":[{\"message\":{\"content\":\"  \"}}]}" : "{}");
        });
        s.start();
        return s;
    }

    private static void send(HttpExchange x, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        // The length is sent before the body, and close() ends the exchange.
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private static String base(HttpServer s) {
        return "http://127.0.0.1:" + s.getAddress().getPort();
    }

    private static PollinationsEngine.Reply pollinations(String url, String model, String key) {
        return PollinationsEngine.ask(url, model, key, "", "سؤال");
    }

    @Test
    public void enginesMapHttpFailuresToFlags() throws Exception {
        HttpServer s = serve();
        String u = base(s) + "/s/";
        // The 2.3 s wait in the body is rounded up to retrySeconds 3, and a rate limit is not
        // treated as transient.
        PollinationsEngine.Reply r = pollinations(u + 429, "", "");
        assertTrue(r.rateLimited && !r.transientError && r.retrySeconds == 3 && r.text.contains("مفتاح Groq"));
        // On 402 the wait comes from the Retry-After header instead.
        r = pollinations(u + 402, "", "k");
        assertTrue(r.rateLimited && r.retrySeconds == 10 && r.text.startsWith("وصلت لحد الاستخدام المسموح على الخدمة (402)"));
        // A 503 counts as a service outage that may pass, not as being offline.
        r = pollinations(u + 503, "", "");
        assertTrue(r.serviceDown && r.transientError && !r.offline);
        r = pollinations(u + 401, "", "k");
        assertTrue(!r.transientError && !r.rateLimited && r.text.startsWith("المفتاح مش مقبول (401)"));
        // A 404 reply names the requested model in guillemets.
        r = pollinations(u + 404, "m-x", "");
        assertTrue(!r.transientError && r.text.contains("«m-x»"));
        // A 200 reply with blank content is still treated as a passing error.
        assertTrue(pollinations(u + 200, "", "").transientError);
        Reply g = GeminiEngine.ask(u + "403/", "k", "", "", "سؤال");
        assertTrue(g.keyProblem && !g.quotaProblem && !g.offline);
        g = GeminiEngine.ask(u + "429/", "k", "", "", "سؤال");
        assertTrue(g.quotaProblem && !g.keyProblem);
        int asked = seen.size();
        // A blank Gemini key is reported as a key problem without sending any request, since seen
        // does not grow.
        assertTrue(GeminiEngine.ask(u + "200/", " ", "", "", "سؤال").keyProblem && seen.size() == asked);
        // With the server stopped the connection fails, which both engines report as offline
        // rather than transient.
        s.stop(0);
        r = pollinations(base(s) + "/openai", "", "");
        assertTrue(r.offline && !r.transientError);
        assertTrue(GeminiEngine.ask(base(s) + "/", "k", "", "", "سؤال").offline);
    }

    /** A passing failure is retried once, a rate limit never; Gemini's fallback sends Pollinations no Gemini key. */
    @Test
    public void assistantRetriesAndFallsBack() throws Exception {
        HttpServer s = serve();
        try {
            Prefs.set(app, "assistant_endpoint_pollinations", base(s) + "/s/503/openai");
            Assistant.Reply r = Assistant.ask(app, "سؤال");
            // Two requests for one question show that the 503 was retried exactly once.
            assertTrue(r.mode.equals(Assistant.MODE_ERROR) && r.text.contains("(503)") && seen.size() == 2);
            Prefs.set(app, "assistant_endpoint_pollinations", base(s) + "/s/429/openai");
            r = Assistant.ask(app, "سؤال");
            // The 429 adds only one request, so a rate limit is not retried.
            assertTrue(r.mode.equals(Assistant.MODE_ERROR) && r.text.endsWith("ترفع الحدود.") && seen.size() == 3);
            Assistant.setProvider(app, Assistant.PROVIDER_GEMINI);
            Prefs.set(app, "gemini_key", "AIza-secret");
            Prefs.set(app, "assistant_base_gemini", base(s) + "/s/500/");
            Prefs.set(app, "assistant_endpoint_gemini", base(s) + "/openai");
            r = Assistant.ask(app, "سؤال");
            // The Gemini base fails with 500, so Assistant falls back to the chat endpoint and
            // still answers online.
            assertEquals(Assistant.MODE_ONLINE + " رد بديل", r.mode + " " + r.text);
            // The fallback request carries model openai-fast and no Authorization header, so the
            // Gemini key is not sent to it.
            assertEquals("/openai openai-fast null", seen.get(seen.size() - 1));
        } finally {
            s.stop(0);
        }
    }

    /** Each provider sends its own endpoint, model and key; a missing key, endpoint or network is told. */
    @Test
    public void providersResolveTheirSettings() throws Exception {
        // Before any provider is set, the endpoint is the Pollinations default.
        assertEquals(PollinationsEngine.DEFAULT_ENDPOINT, Assistant.endpoint(app));
        Assistant.setProvider(app, Assistant.PROVIDER_GROQ);
        assertEquals(Assistant.GROQ_ENDPOINT, Assistant.endpoint(app));
        HttpServer s = serve();
        String[] prefs = {"assistant_endpoint", "/old", "assistant_endpoint_groq", "/groq", "groq_key", "gsk",
                "assistant_base_gemini", "/gem/", "gemini_key", "AIza", "assistant_endpoint_gemini", "/fallback", "assistant_endpoint_custom", "/custom",
                "custom_key", "ck", "assistant_model_custom", "my-model", "assistant_key", "pk"};
        // Values starting with "/" get the server's base prefixed; keys and model names are stored
        // as typed.
        for (int i = 0; i < prefs.length; i += 2) Prefs.set(app, prefs[i], (prefs[i + 1].startsWith("/") ? base(s) : "") + prefs[i + 1]);
        // Pollinations reads the plain assistant_endpoint and assistant_key. Gemini builds base +
        // model + ":generateContent" and sends neither a model field nor an Authorization header,
        // hence the double space and null.
        String[][] sent = {{Assistant.PROVIDER_POLLINATIONS, "/old openai-fast Bearer pk"},
                {Assistant.PROVIDER_GROQ, "/groq " + Assistant.GROQ_MODEL + " Bearer gsk"},
                {Assistant.PROVIDER_GEMINI, "/gem/" + GeminiEngine.DEFAULT_MODEL + ":generateContent  null"},
                {Assistant.PROVIDER_CUSTOM, "/custom my-model Bearer ck"}};
        for (String[] p : sent) {
            Assistant.setProvider(app, p[0]);
            assertEquals(Assistant.MODE_ONLINE, Assistant.ask(app, "سؤال").mode);
            assertEquals(p[1], seen.get(seen.size() - 1));
        }
        s.stop(0);
        // The custom provider is still selected from the loop, so a blank endpoint makes it ask
        // for an address.
        Prefs.set(app, "assistant_endpoint_custom", " ");
        Assistant.Reply r = Assistant.ask(app, "سؤال");
        assertTrue(r.mode.equals(Assistant.MODE_ERROR) && r.text.startsWith("الخدمة المخصصة لسه محتاجة عنوان"));
        Assistant.setProvider(app, Assistant.PROVIDER_GROQ);
        // A blank Groq key gets an error that points to GROQ_KEYS_URL.
        Prefs.set(app, "groq_key", " ");
        r = Assistant.ask(app, "سؤال");
        assertTrue(r.mode.equals(Assistant.MODE_ERROR) && r.text.contains(Assistant.GROQ_KEYS_URL));
        // With no active network the reply says there is no internet connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(Assistant.ask(app, "سؤال").text.startsWith("مفيش اتصال بالإنترنت دلوقتي"));
    }
}
