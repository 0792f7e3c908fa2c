/*
 * Routes a chat input to either a local command engine or an online chat-completions service, and
 * keeps the per-provider settings that service uses. ask first lets LocalEngine try the input
 * against the database, and only unhandled input goes on to the network. That path passes a
 * connectivity check and guards for a missing endpoint or key first. Endpoint, model and key are
 * all resolved from Prefs through provider(), so changing the provider switches every setting at
 * once. Online requests carry a system prompt that sums up the user's tasks, spending, notes and
 * streak, and every outcome is wrapped in a Reply tagged with one of the mode labels.
 */
package com.caldarel.youmy.assistant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Prefs;

import java.util.Calendar;
import java.util.List;

public final class Assistant {
    public static final String GROQ_MODEL = "openai/gpt-oss-120b";
    /** الرابط اللي بنوجّه اليوزر يجيب منه المفتاح المجاني. */
    public static final String GROQ_KEYS_URL = "console.groq.com/keys";

    public static final String GROQ_ENDPOINT =
            "https://api.groq.com/openai/v1/chat/completions";

    /**
     * These mode values go into Reply.mode and tell the caller whether an answer came from the
     * local engine, the network, a missing connection or a failure.
     */
    public static final String MODE_ONLINE = "أونلاين";
    public static final String MODE_LOCAL = "محلي";
    public static final String MODE_OFFLINE = "بدون إنترنت";
    public static final String MODE_ERROR = "خطأ";

    private Assistant() {}

    // ---- إعدادات الذكاء الاصطناعي (لكل مزوّد إعداداته المحفوظة) -----------
    public static String endpoint(Context c) {
        // Resolution order: a value saved under the provider-specific key wins. Otherwise Groq
        // gets its fixed endpoint, and custom and Gemini get an empty string. Any other provider,
        // including the Pollinations default, falls back to the older unsuffixed key and then to
        // the Pollinations URL.
        String p = provider(c);
        String s = Prefs.get(c, "assistant_endpoint_" + p, "");
        if (!s.isEmpty()) return s;
        if (PROVIDER_GROQ.equals(p)) return GROQ_ENDPOINT;
        if (PROVIDER_CUSTOM.equals(p)) return "";  // اليوزر لازم يكتب العنوان — مفيش افتراضي
        if (PROVIDER_GEMINI.equals(p)) return "";  // الجيميني مالوش عنوان افتراضي
        String legacy = Prefs.get(c, "assistant_endpoint", "");
        return legacy.isEmpty() ? PollinationsEngine.DEFAULT_ENDPOINT : legacy;
    }

    public static String model(Context c) {
        String p = provider(c);
        // Uses the same order as endpoint: the per-provider saved value, then a fixed default for
        // Groq and Gemini, empty for custom, and for the rest the legacy "assistant_model" key or
        // "openai-fast".
        String s = Prefs.get(c, "assistant_model_" + p, "");
        if (!s.isEmpty()) return s;
        if (PROVIDER_GROQ.equals(p)) return GROQ_MODEL;
        if (PROVIDER_CUSTOM.equals(p)) return "";  // لازم يكتب الاسم
        if (PROVIDER_GEMINI.equals(p)) return GeminiEngine.DEFAULT_MODEL;
        String legacy = Prefs.get(c, "assistant_model", "");
        return legacy.isEmpty() ? PollinationsEngine.DEFAULT_MODEL : legacy;
    }

    public static String personalKey(Context c) {
        return Prefs.get(c, "assistant_key", "");
    }

    // ---- المزوّد المختار ----------------------------------------------------
    public static final String PROVIDER_POLLINATIONS = "pollinations";
    public static final String PROVIDER_GROQ = "groq";
    public static final String PROVIDER_GEMINI = "gemini";
    public static final String PROVIDER_CUSTOM = "custom";

    public static String provider(Context c) {
        // Defaults to Pollinations when nothing is stored, so a fresh install needs no key or
        // endpoint.
        return Prefs.get(c, "assistant_provider", PROVIDER_POLLINATIONS);
    }

    public static void setProvider(Context c, String p) {
        // The value is stored unchecked; an unknown provider makes endpoint, model and key fall
        // through to their Pollinations and legacy branches.
        Prefs.set(c, "assistant_provider", p);
    }

    /** المفتاح اللي هيتبعت مع الطلب — بيختلف حسب المزوّد. */
    public static String key(Context c) {
        String p = provider(c);
        // Each provider reads its own key slot; anything other than Groq, custom or Gemini uses
        // the shared "assistant_key" through personalKey.
        if (PROVIDER_GROQ.equals(p)) return Prefs.get(c, "groq_key", "");
        if (PROVIDER_CUSTOM.equals(p)) return Prefs.get(c, "custom_key", "");
        if (PROVIDER_GEMINI.equals(p)) return geminiKey(c);
        return personalKey(c);
    }

    // ---- مفتاح الجيميني (محفوظ من شاشة الإعدادات) ---------------------------
    public static String geminiKey(Context c) {
        return Prefs.get(c, "gemini_key", "");
    }

    public static String modeLabel(Context c) {
        String p = provider(c);
        if (PROVIDER_GROQ.equals(p)) {
            // The key is trimmed before the check, so a key made only of spaces is reported as
            // missing, matching the check in ask.
            return key(c).trim().isEmpty() ? "Groq بمفتاحك — لسه مفيش مفتاح محفوظ"
                    : "Groq بمفتاحك";
        }
        if (PROVIDER_GEMINI.equals(p)) {
            return key(c).trim().isEmpty() ? "Gemini بمفتاحك — لسه مفيش مفتاح محفوظ"
                    : "Gemini بمفتاحك";
        }
        if (PROVIDER_CUSTOM.equals(p)) {
            // For the custom provider the label shows the resolved endpoint itself, or asks for
            // one when it resolves to empty.
            String ep = endpoint(c);
            return ep.isEmpty() ? "خدمة مخصصة — محتاجة عنوان"
                    : "خدمة مخصصة: " + ep;
        }
        return "Pollinations المجاني بدون مفتاح";
    }

    public static boolean online(Context c) {
        // Any exception while querying connectivity is treated as offline instead of being thrown
        // to the caller.
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getSystemService can return null, which is treated the same as having no network.
            if (cm == null) return false;
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** وضع الاتصال بس (للعرض)، مش للردود. */
    public static String statusLabel(Context c) {
        // Unlike modeLabel, this reports connectivity first and names the provider only when a
        // network is connected.
        if (!online(c)) return "محلي بس (مفيش نت)";
        return "محلي + أونلاين (" + modeLabel(c) + ")";
    }

    /**
     * Immutable result of ask: the text to show, one of the MODE_ constants, and whether the local
     * engine changed stored data so the caller can refresh.
     */
    public static class Reply {
        public final String text;
        public final String mode;
        public final boolean dataChanged;

        public Reply(String text, String mode, boolean dataChanged) {
            this.text = text;
            this.mode = mode;
            this.dataChanged = dataChanged;
        }
    }

    /**
     * دايما محلي الأول. لو الأمر مش محلي، بيسأل الخدمة الأونلاين
     * حسب المزوّد المختار.
     */
    public static Reply ask(Context c, String input) {
        DB db = DB.get(c);
        // The local engine gets database-backed data and the current time, so commands such as
        // adding a task or an expense work without a network.
        LocalEngine.Result local =
                LocalEngine.handle(input, new DbLocalData(db, c), System.currentTimeMillis());
        // Only local replies can set dataChanged; every online, offline or error reply below
        // passes false.
        if (local.handled) {
            return new Reply(local.reply, MODE_LOCAL, local.dataChanged);
        }

        if (!online(c)) {
            return new Reply(
                    "مفيش اتصال بالإنترنت دلوقتي، فمش هينفع أسأل الخدمة الأونلاين.\n"
                            + "الأوامر المحلية شغالة عادي من غير نت: "
                            + "«ضيف مهمة …»، «صرفت ١٢٠ على الغدا»، "
                            + "«اكتب ملاحظة …»، «فاضل إيه النهارده»، «كام صرفت الشهر ده».",
                    MODE_OFFLINE,
                    false);
        }

        // The prompt is built once, before the provider checks, so the Gemini path and the generic
        // online path share the same snapshot.
        String system = systemPrompt(db);
        String prov = provider(c);

        // لو الخدمة المخصصة من غير عنوان — رسالة أوضح
        if (PROVIDER_CUSTOM.equals(prov) && endpoint(c).trim().isEmpty()) {
            // A custom provider with a blank endpoint returns an error before any request is made;
            // the model name is not checked here.
            return new Reply(
                    "الخدمة المخصصة لسه محتاجة عنوان (endpoint) وموديل في إعدادات المساعد.\n"
                            + "أو رجّع الخدمة لـ Pollinations المجاني من غير مفتاح، وهو شغال على طول.",
                    MODE_ERROR,
                    false);
        }

        // لو Groq من غير مفتاح محفوظ — وجّهه لصفحة الحصول عليه
        if (PROVIDER_GROQ.equals(prov) && key(c).trim().isEmpty()) {
            // Groq without a saved key also stops here with an error that points to GROQ_KEYS_URL.
            return new Reply(
                    "Groq محتاج مفتاح مجاني تحطه في إعدادات المساعد.\n"
                            + "تجيب المفتاح من " + GROQ_KEYS_URL + " — مجاني ومن غير كارت.\n"
                            + "أو رجّع الخدمة لـ Pollinations المجاني اللي بيشتغل من غير أي مفتاح.",
                    MODE_ERROR,
                    false);
        }

        // الجيميني (مفتاح + موديل من إعدادات المساعد)
        if (PROVIDER_GEMINI.equals(prov)) {
            // If the Gemini key is blank, this block is skipped and the request continues to the
            // generic askOnline path below.
            String gk = geminiKey(c);
            if (!gk.trim().isEmpty()) {
                GeminiEngine.Reply gr =
                        GeminiEngine.ask(Prefs.get(c, "assistant_base_gemini", GeminiEngine.BASE), gk, model(c), system, input);
                if (gr.ok) return new Reply(gr.text, MODE_ONLINE, false);
                // A non-network Gemini failure triggers one Pollinations attempt, and its text is
                // used only if that attempt succeeds.
                if (!gr.offline) {
                    // الفشل مش بسبب النت — نجرّب Pollinations عشان يفضل فيه رد.
                    // Pollinations' own model and no key: the Gemini key and model stay with Google.
                    PollinationsEngine.Reply fb = PollinationsEngine.ask(endpoint(c), "", "", system, input);
                    if (fb.ok) return new Reply(fb.text, MODE_ONLINE, false);
                }
                // Otherwise the Gemini error text is reported: MODE_OFFLINE for network failures,
                // which skip the fallback, and MODE_ERROR for the rest.
                return new Reply(gr.text, gr.offline ? MODE_OFFLINE : MODE_ERROR, false);
            }
            // مفيش مفتاح جيميني محفوظ — نكمّل بالطلب الأونلاين العادي
        }

        PollinationsEngine.Reply on = askOnline(c, system, input);
        if (on.ok) return new Reply(on.text, MODE_ONLINE, false);
        // Rate-limited replies are returned as they are, without the appended note, and askOnline
        // never retries them.
        if (on.rateLimited) {
            return new Reply(on.text, MODE_ERROR, false);
        }
        // Any other failure gets a fixed note appended and is tagged MODE_OFFLINE or MODE_ERROR
        // according to on.offline.
        String hint = on.text + "\n\n(جرّبت مرة تانية وبرضه فشلت، فمش هخمّن إجابة.)";
        return new Reply(hint, on.offline ? MODE_OFFLINE : MODE_ERROR, false);
    }

    /** طلب أونلاين واحد، ومرة إعادة محاولة واحدة بس لو الخطأ مؤقت
     *  — مش بنعيد لو الخدمة رافضة بسبب كتر الطلبات. */
    private static PollinationsEngine.Reply askOnline(Context c, String system, String input) {
        // Endpoint, model and key are read from Prefs again for each attempt rather than cached.
        PollinationsEngine.Reply on =
                PollinationsEngine.ask(endpoint(c), model(c), key(c), system, input);
        // Retries only when the failure is marked transient and not rate-limited, so at most two
        // requests are sent per call.
        if (!on.ok && on.transientError && !on.rateLimited) {
            try {
                // A fixed 600 ms pause blocks the calling thread; if the sleep is interrupted, the
                // retry still happens.
                Thread.sleep(600);
            } catch (InterruptedException ignored) {
            }
            on = PollinationsEngine.ask(endpoint(c), model(c), key(c), system, input);
        }
        return on;
    }

    private static String systemPrompt(DB db) {
        // One timestamp feeds every figure, so the counts and the month range describe the same
        // moment.
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append("إنت مساعد جوه تطبيق اسمه «يومي» لتنظيم المهام والمصاريف والملاحظات. ")
                .append("ردودك بالعامية المصرية، قصيرة ومفيدة، من غير مقدمات. ")
                .append("لو السؤال محتاج معلومة مش موجودة في الملخص اللي تحت، قول إنك مش عارف من بيانات التطبيق. ")
                .append("متخترعش أرقام ولا مواعيد. لو المستخدم طلب حاجة التطبيق مش بيعملها، قول كده بصراحة.\n\n");
        sb.append("ملخص بيانات المستخدم:\n");
        sb.append("- مهام مفتوحة: ").append(db.countOpenTasks()).append("\n");
        // Up to five open task titles are listed under the count, while the count itself covers
        // all open tasks.
        List<Models.Task> opened = db.openTasksForHome(now, 5);
        for (Models.Task t : opened) sb.append("  • ").append(t.title).append("\n");
        // Builds the start of the current month in the default time zone: for example, the 15th at
        // 14:30 becomes the 1st at 00:00:00 of the same month.
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(now);
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        // Spending is summed from that month start up to now and formatted with Ar.money.
        sb.append("- مصاريف الشهر: ").append(Ar.money(db.totalBetween(first.getTimeInMillis(), now))).append("\n");
        sb.append("- عدد الملاحظات: ").append(db.countNotes()).append("\n");
        sb.append("- ستريك التحدي: ").append(db.currentChallengeStreak(now)).append(" يوم\n");
        return sb.toString();
    }
}
