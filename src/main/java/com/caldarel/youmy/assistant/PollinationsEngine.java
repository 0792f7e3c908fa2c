/*
 * Sends one chat-completion request to an OpenAI-style endpoint and turns every outcome into a
 * Reply instead of throwing. ask builds the JSON body and posts it over HttpURLConnection. It then
 * maps the status code or caught exception to a Reply whose flags tell the caller whether to back
 * off, retry or give up. On 2xx, read collects the body and extract pulls out the first choice's
 * message content; on 402 or 429, parseRetrySeconds and parseRetryAfterHeader pick a wait time.
 * The class holds no state, so calls are independent.
 */
package com.caldarel.youmy.assistant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls the Pollinations AI text API (OpenAI-compatible chat completions).
 * Default endpoint/model can be overridden by the caller.
 */
public final class PollinationsEngine {

    /**
     * ask uses this when the caller's base URL is null or blank after trimming.
     */
    public static final String DEFAULT_ENDPOINT = "https://text.pollinations.ai/openai";
    public static final String DEFAULT_MODEL = "openai-fast";

    /**
     * No instances; everything is reached through static methods.
     */
    private PollinationsEngine() {}

    /** Outcome of a remote request. text is the reply on success, else an Arabic error. */
    public static class Reply {
        public final boolean ok;
        public final String text;
        /** True when we were rate-limited (HTTP 402 or 429) — caller may back off and retry. */
        public final boolean rateLimited;
        /** Network failure (no internet / DNS / connect refused / other I/O error). */
        public final boolean offline;
        /** Cloud service itself is unavailable (server error). */
        public final boolean serviceDown;
        /** Transient: server error, empty reply, or timeout — retrying may work. */
        public final boolean transientError;
        /** When rateLimited, the server's suggested wait in seconds. */
        public final int retrySeconds;
        /**
         * Private, so instances come only from ok, fail and limited, and ok is true only when
         * every failure flag is false.
         */
        private Reply(boolean ok, String text, boolean rateLimited, boolean offline,
                      boolean serviceDown, boolean transientError, int retrySeconds) {
            this.ok = ok;
            this.text = text;
            this.rateLimited = rateLimited;
            this.offline = offline;
            this.serviceDown = serviceDown;
            this.transientError = transientError;
            this.retrySeconds = retrySeconds;
        }
        /**
         * retrySeconds stays 0 here; only limited sets a wait.
         */
        static Reply ok(String t) { return new Reply(true, t, false, false, false, false, 0); }
        static Reply fail(String msg, boolean rateLimited, boolean offline,
                          boolean serviceDown, boolean transientError) {
            return new Reply(false, msg, rateLimited, offline, serviceDown, transientError, 0);
        }
        /**
         * Only rateLimited is set among the failure flags, so a limited reply is not marked
         * transient.
         */
        static Reply limited(String msg, int retrySeconds) {
            return new Reply(false, msg, true, false, false, false, retrySeconds);
        }
    }

    /** Single network call; failures come back as a Reply. */
    public static Reply ask(String baseUrl, String model, String apiKey, String system, String user) {
        // A whitespace-only URL or model falls back to the default, and non-blank values are
        // trimmed.
        String url = (baseUrl == null || baseUrl.trim().isEmpty()) ? DEFAULT_ENDPOINT : baseUrl.trim();
        String m = (model == null || model.trim().isEmpty()) ? DEFAULT_MODEL : model.trim();
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("model", m);
            JSONArray messages = new JSONArray();
            // The system message is left out when null or empty, so the array then holds only the
            // user message.
            if (system != null && !system.isEmpty())
                messages.put(new JSONObject().put("role", "system").put("content", system));
            messages.put(new JSONObject().put("role", "user").put("content", user));
            body.put("messages", messages);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // The connect time-out is 12 s and the read time-out 25 s; going past either throws
            // SocketTimeoutException, which is handled below as transient.
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(25000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");
            // The header is sent only with a non-blank key; authed below uses the same test to
            // choose the message wording.
            if (apiKey != null && !apiKey.trim().isEmpty())
                conn.setRequestProperty("Authorization", "Bearer " + apiKey.trim());
            // The body must be fully written before getResponseCode, which completes the request
            // and reads the status.
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            final int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                String raw = read(conn.getInputStream());
                String text = extract(raw);
                // A 2xx reply whose content is missing, unparsable or blank becomes a transient
                // failure rather than ok.
                if (text == null || text.trim().isEmpty()) {
                    return Reply.fail("الخدمة ردت من غير نص. جرّب تاني.", false, false, false, true);
                }
                return Reply.ok(text.trim());
            }
            /* 402 and 429 are both treated as rate limiting. */
            if (code == 402 || code == 429) {
                String errBody = "";
                // A failure to read the error body is ignored, so the wait can still come from the
                // header or the default.
                try {
                    InputStream es = conn.getErrorStream();
                    if (es != null) errBody = read(es);
                } catch (Exception ignored) {}
                // The wait comes from the body text first, then the Retry-After header, then 45 s.
                // For example, a body saying "try again in 2.3s" gives 3, and no body hint with a
                // header of "10" gives 10.
                int wait = parseRetrySeconds(errBody);
                if (wait <= 0) wait = parseRetryAfterHeader(conn.getHeaderField("Retry-After"));
                if (wait <= 0) wait = 45;
                boolean authed = apiKey != null && !apiKey.trim().isEmpty();
                String msg = authed
                        ? "وصلت لحد الاستخدام المسموح على الخدمة (" + code + ")."
                        : "الخدمة المجانية بتسمح برد واحد كل " + wait + " ثانية تقريباً.";
                return Reply.limited(msg + " استنى " + wait + " ثانية وجرّب تاني"
                        + (authed ? "." : "، أو حط مفتاح Groq المجاني في الإعدادات ترفع الحدود."),
                        wait);
            }
            // Server errors set both serviceDown and transientError.
            if (code >= 500) {
                return Reply.fail("خدمة المساعد واقعة حالياً (" + code + "). دي مشكلة عندهم مش عندك. جرّب بعد شوية.",
                        false, false, true, true);
            }
            // Auth rejections are not transient, and the message depends on whether a key was
            // sent.
            if (code == 401 || code == 403) {
                boolean authed = apiKey != null && !apiKey.trim().isEmpty();
                return Reply.fail(authed
                        ? "المفتاح مش مقبول (" + code + "). يا إما غلط في النسخ، يا إما اتقفل أو خلص. غيّره من إعدادات المساعد."
                        : "الخدمة رفضت الطلب من غير مفتاح (" + code + "). حط مفتاح مجاني في إعدادات المساعد.",
                        false, false, false, false);
            }
            if (code == 400 || code == 404) {
                return Reply.fail("الخدمة رفضت الطلب (" + code + "). غالباً اسم الموديل «" + m
                        + "» مش متاح عندهم دلوقتي. غيّره من إعدادات المساعد.",
                        false, false, false, false);
            }
            // Any other status, such as 408 or 409, is reported as transient.
            return Reply.fail("خدمة المساعد رجّعت خطأ (" + code + "). جرّب تاني.", false, false, false, true);
        } catch (UnknownHostException e) {
            // DNS failures and refused connections are reported as offline, not transient.
            return Reply.fail("مفيش اتصال بالإنترنت. شغّل النت أو استخدم الأوامر المحلية.", false, true, false, false);
        } catch (ConnectException e) {
            return Reply.fail("مفيش اتصال بالإنترنت. شغّل النت أو استخدم الأوامر المحلية.", false, true, false, false);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so it must be caught before the generic
            // handler to stay transient without being marked offline.
            return Reply.fail("الخدمة اتأخرت في الرد. جرّب تاني.", false, false, false, true);
        } catch (Exception e) {
            // Other IOExceptions count as offline and transient, and anything else, such as a JSON
            // error, counts only as transient.
            boolean offline = e instanceof IOException;
            return Reply.fail(offline
                    ? "مفيش اتصال مستقر بالإنترنت. جرّب تاني."
                    : "حصلت مشكلة (" + e.getClass().getSimpleName() + "). جرّب تاني.", false, offline, false, true);
        } finally {
            // Runs on every return path, including the early returns inside try.
            if (conn != null) conn.disconnect();
        }
    }

    /** Parses a Retry-After header as seconds, rounded up. */
    private static int parseRetryAfterHeader(String value) {
        // The value is read as seconds and rounded up, so "2.1" gives 3. A non-numeric form such
        // as an HTTP date fails to parse and gives 0, so ask falls back to 45.
        if (value == null) return 0;
        try {
            return (int) Math.ceil(Double.parseDouble(value.trim()));
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * Pulls a back-off in seconds out of an error body, looking for
     * "retry after Ns", "every N seconds" or "try again in N.Ns".
     */
    private static int parseRetrySeconds(String body) {
        if (body == null) return 0;
        try {
            // The three case-insensitive patterns are tried in order and the first match wins, so
            // "every 15 seconds" gives 15. A digit run too long for an int throws inside the try
            // and yields 0.
            Matcher m = Pattern
                    .compile("(?i)retry after\\s+(\\d+)\\s*s").matcher(body);
            if (m.find()) return Integer.parseInt(m.group(1));
            m = Pattern
                    .compile("(?i)every\\s+(\\d+)\\s*seconds").matcher(body);
            if (m.find()) return Integer.parseInt(m.group(1));
            m = Pattern
                    .compile("(?i)try again in\\s+([\\d.]+)\\s*s").matcher(body);
            if (m.find()) return (int) Math.ceil(Double.parseDouble(m.group(1)));
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * Lines are joined without separators, which keeps JSON intact because line breaks inside
     * string values arrive escaped. Closing the reader also closes the stream.
     */
    private static String read(InputStream in) throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) sb.append(line);
        r.close();
        return sb.toString();
    }

    /**
     * Returns null when the body isn't JSON, when choices is absent or empty, or when the first
     * choice has no message. A message without content gives "", which ask treats as blank.
     */
    private static String extract(String json) {
        try {
            JSONObject o = new JSONObject(json);
            JSONArray choices = o.optJSONArray("choices");
            if (choices == null || choices.length() == 0) return null;
            JSONObject msg = choices.getJSONObject(0).optJSONObject("message");
            if (msg == null) return null;
            return msg.optString("content", "");
        } catch (Exception e) {
            return null;
        }
    }
}
