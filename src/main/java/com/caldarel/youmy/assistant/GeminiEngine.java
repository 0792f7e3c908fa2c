/*
 * Sends one prompt, with an optional system instruction, to the Gemini generateContent REST
 * endpoint and always hands back a Reply instead of throwing. ask builds the URL and JSON body,
 * posts it over a fresh HttpURLConnection, then maps the HTTP status or caught exception to a
 * Reply whose flags tell callers whether the key, the quota or the network was at fault. On
 * success, read collects the response body and extractText joins the text parts of the first
 * candidate. No state is kept between calls, so ask needs no setup and can be called repeatedly.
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
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google Gemini via the GenerativeLanguage REST API (no SDK). Every exception
 * while talking to the API becomes Reply.ok=false with an Arabic reason for the
 * user.
 */
public final class GeminiEngine {

  /**
   * Private constructor keeps the class static-only.
   */
  private GeminiEngine() {}

  /**
   * Used whenever ask receives a null or blank model name.
   */
  public static final String DEFAULT_MODEL = "gemini-4-hydrogen";
  public static final String BASE =
      "https://generativelanguage.googleapis.com/v1beta/models/";

  /**
   * Immutable result of ask, where text is either the answer or a user-facing reason. ask sets at
   * most one of the three flags on a failure, and ok() leaves all of them false.
   */
  public static class Reply {
    public final boolean ok;
    public final String text;
    public final boolean keyProblem;   // bad / missing API key
    public final boolean quotaProblem; // rate-limit / quota
    public final boolean offline;      // no network / I/O failure
    private Reply(boolean ok, String text, boolean keyProblem, boolean quotaProblem, boolean offline) {
      this.ok = ok; this.text = text; this.keyProblem = keyProblem; this.quotaProblem = quotaProblem; this.offline = offline;
    }
    static Reply ok(String t) { return new Reply(true, t, false, false, false); }
    static Reply fail(String t, boolean k, boolean q, boolean o) {
      return new Reply(false, t, k, q, o);
    }
  }

  /**
   * A null or blank key fails with keyProblem before any network work. Both the key and the model
   * name are trimmed before use.
   */
  public static Reply ask(String base, String key, String model, String systemInstruction, String prompt) {
    if (key == null || key.trim().isEmpty()) {
      return Reply.fail("مفيش مفتاح. حط مفتاح Gemini من الإعدادات.", true, false, false);
    }
    String mdl = (model == null || model.trim().isEmpty()) ? DEFAULT_MODEL : model.trim();
    HttpURLConnection conn = null;
    try {
      // v1beta REST: model is in the URL; the key goes in the query string.
      URL url = new URL(base + URLEncoder.encode(mdl, "UTF-8")
          + ":generateContent?key=" + URLEncoder.encode(key.trim(), "UTF-8"));
      // The body has the shape {contents:[{role:user, parts:[{text}]}], systemInstruction?,
      // generationConfig}, which is a single user turn with no earlier history.
      JSONObject body = new JSONObject();
      JSONArray contents = new JSONArray();
      JSONObject content = new JSONObject();
      JSONArray parts = new JSONArray();
      parts.put(new JSONObject().put("text", prompt));
      content.put("parts", parts);
      content.put("role", "user");
      contents.put(content);
      body.put("contents", contents);
      // The systemInstruction field is left out entirely when it is null or empty, rather than
      // sent blank.
      if (systemInstruction != null && !systemInstruction.isEmpty()) {
        JSONObject si = new JSONObject();
        JSONArray sp = new JSONArray();
        sp.put(new JSONObject().put("text", systemInstruction));
        si.put("parts", sp);
        body.put("systemInstruction", si);
      }
      JSONObject gen = new JSONObject();
      // Output is capped at 512 tokens, so longer answers can come back cut short.
      gen.put("temperature", 0.4);
      gen.put("maxOutputTokens", 512);
      body.put("generationConfig", gen);

      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      // 15 s to connect and 30 s per read. Going over either raises SocketTimeoutException, which
      // has its own message below.
      conn.setConnectTimeout(15000);
      conn.setReadTimeout(30000);
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      // The body must be fully written and the stream closed before getResponseCode, which sends
      // the request and reads the status.
      OutputStream os = conn.getOutputStream();
      os.write(body.toString().getBytes("UTF-8"));
      os.close();

      int code = conn.getResponseCode();
      if (code >= 200 && code < 300) {
        String resp = read(conn.getInputStream());
        String text = extractText(resp);
        // A 2xx response can still carry no text, for example when the prompt was blocked.
        // extractText then returns null, and the failure is reported with no flag set.
        if (text == null || text.trim().isEmpty()) {
          return Reply.fail("جوجل رد من غير نص. جرّب تسأل بطريقة تانية.", false, false, false);
        }
        return Reply.ok(text.trim());
      }
      // Statuses are tested in this order. Anything unmatched, such as a 3xx or 418, falls through
      // to the generic message at the end.
      if (code == 400 || code == 401 || code == 403) {
        return Reply.fail("المفتاح مش مقبول عند جوجل (" + code + "). راجع المفتاح في الإعدادات.",
            true, false, false);
      }
      if (code == 404) {
        return Reply.fail("اسم الموديل مش موجود عند جوجل (404). غيّره من الإعدادات.",
            false, false, false);
      }
      if (code == 429) {
        return Reply.fail("وصلت لحد الاستخدام المجاني المسموح من جوجل دلوقتي (429). "
            + "استنى شوية وجرّب تاني.", false, true, false);
      }
      if (code >= 500) {
        return Reply.fail("سيرفر جوجل مش متاح حالياً (" + code + "). جرّب بعد شوية.",
            false, false, false);
      }
      return Reply.fail("جوجل رجّع خطأ (" + code + "). جرّب تاني.", false, false, false);
    } catch (UnknownHostException e) {
      return Reply.fail("مفيش اتصال بالإنترنت. شغّل النت وجرّب تاني، أو استخدم الأوامر المحلية.",
          false, false, true);
    } catch (ConnectException e) {
      return Reply.fail("مفيش اتصال بالإنترنت. شغّل النت وجرّب تاني، أو استخدم الأوامر المحلية.",
          false, false, true);
    } catch (SocketTimeoutException e) {
      return Reply.fail("جوجل اتأخر في الرد. جرّب تاني.", false, false, false);
    } catch (Exception e) {
      return Reply.fail("حصلت مشكلة في الاتصال (" + e.getClass().getSimpleName()
          + "). جرّب تاني.", false, false, e instanceof IOException);
    } finally {
      // Runs on every return path, so the connection is always released.
      if (conn != null) conn.disconnect();
    }
  }

  /**
   * Lines are joined with no separator. JSON tolerates this because raw line breaks can only sit
   * between tokens.
   */
  private static String read(InputStream is) throws Exception {
    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    StringBuilder sb = new StringBuilder();
    String l;
    while ((l = br.readLine()) != null) sb.append(l);
    br.close();
    return sb.toString();
  }

  /** Pull candidates[0].content.parts[*].text. Null if absent/blocked/invalid. */
  private static String extractText(String resp) {
    // Any parse or type error, such as a part that is not an object, is swallowed and treated the
    // same as missing text.
    try {
      JSONObject root = new JSONObject(resp);
      JSONObject pf = root.optJSONObject("promptFeedback");
      // A non-empty blockReason means the prompt was refused, so there is no usable answer.
      if (pf != null && pf.optString("blockReason", "").length() > 0) return null;
      JSONArray cands = root.optJSONArray("candidates");
      if (cands == null || cands.length() == 0) return null;
      JSONObject content = cands.getJSONObject(0).optJSONObject("content");
      if (content == null) return null;
      JSONArray parts = content.optJSONArray("parts");
      if (parts == null) return null;
      StringBuilder out = new StringBuilder();
      // For example, parts [{text:"Hel"},{text:"lo"}] yields "Hello", and a part without text adds
      // "".
      for (int i = 0; i < parts.length(); i++) {
        String t = parts.getJSONObject(i).optString("text", "");
        if (t != null) out.append(t);
      }
      return out.toString();
    } catch (Exception e) {
      return null;
    }
  }
}
