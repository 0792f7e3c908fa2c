/*
 * Builds the assistant chat page and runs the question-and-reply cycle behind it. CHAT and
 * thinking are static and shared by build and send. send appends the user's line, sets thinking
 * and calls host.refresh(), then runs Assistant.ask on a background thread. The reply is posted
 * back to the UI thread, where it is appended and refresh is called again. build only reads this
 * state: when CHAT is empty it shows suggested prompts, and otherwise it shows one bubble per
 * entry plus a placeholder while a reply is pending.
 */
package com.caldarel.youmy.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.MainActivity;
import com.caldarel.youmy.assistant.Assistant;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Speech;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.util.ArrayList;
import java.util.List;

/**
 * The assistant page: a chat with a status pill, a link to the assistant
 * settings, chat bubbles, suggested prompts, and an input row.
 *
 * Chat state is held statically for the session so a rebuild doesn't clear
 * the conversation; it doesn't survive an app restart.
 */
public final class AssistantScreen {

    /**
     * Each entry is {role, text, meta}. The role is "user" or "assistant", and meta holds the
     * reply mode or is empty for user lines. The worker thread in send never adds to it directly;
     * the reply is appended inside runOnUiThread.
     */
    static final List<String[]> CHAT = new ArrayList<>(); // {"user"/"assistant", text, mode-or-empty}
    /**
     * Set from the moment a question is sent until its reply is appended. While it is true, send
     * drops new questions and build adds a placeholder bubble.
     */
    static boolean thinking = false;

    public static ScrollView build(final MainActivity host) {
        Theme t = Design.theme(host);
        LinearLayout col = Design.column(host);
        Design.pad(col, 16, 14, 16, 20);

        // Header + status pill.
        LinearLayout head = Design.row(host);
        head.addView(Design.h1(host, "المساعد"), Design.lpW(1f));
        // The pill background is the accent color at 0.2 alpha on dark themes and 0.12 on light
        // ones.
        head.addView(Design.pill(host, Assistant.statusLabel(host),
                Theme.alpha(t.accent, t.dark ? 0.2f : 0.12f), t.accent));
        col.addView(head);

        col.addView(Design.text(host,
                "بيفهم أوامرك المحلية على طول. الأسئلة المفتوحة بتروح لخدمة مجانية بدون مفتاح، وحدها رد واحد كل ~45 ثانية، وممكن تتأخر أو تقف — وساعتها بقولك السبب صريح. مفتاح شخصي في الإعدادات بيرفع الحد.",
                11.5f, t.muted, false, 0), Design.lpM(host, -2, -2, 0, 6, 0, 0));

        TextView sett = Design.text(host, "إعدادات المساعد ›", 12, t.accent, true, 0);
        Design.pad(sett, 0, 10, 0, 0);
        sett.setClickable(true);
        sett.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.assistantSettingsSheet(host);
            }
        });
        col.addView(sett);

        // Chat area.
        LinearLayout chat = Design.column(host);
        // With no messages, the page shows an intro card and prompt chips. Once any message
        // exists, these are replaced by the transcript.
        if (CHAT.isEmpty()) {
            LinearLayout empty = Design.glassCard(host);
            empty.addView(Design.emptyState(host, "spark", "اسألني أي حاجة عن يومك",
                    "أوامر محلية شغالة من غير مفتاح، وأسئلة مفتوحة لما تحط المفتاح", null, null));
            chat.addView(empty);

            String[] suggestions = {
                    "فاضل إيه النهارده؟",
                    "كام صرفت الشهر ده؟",
                    "ضيف مهمة مراجعة بكرة",
                    "ستريكي كام؟"
            };
            LinearLayout chipRow = Design.row(host);
            chipRow.setGravity(android.view.Gravity.START);
            // The label and chip row are added to col, not to chat, so they sit above the chat
            // area.
            col.addView(Design.text(host, "جرّب:", 11.5f, t.muted, true, 0),
                    Design.lpM(host, -2, -2, 0, 14, 0, 8));
            for (final String s : suggestions) {
                TextView chip = Design.chip(host, s, false);
                chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A chip sends its own text directly, taking the same path as the send
                        // button.
                        send(host, s);
                    }
                });
                chipRow.addView(chip, Design.lpM(host, -2, -2, 0, 0, 6, 0));
            }
            col.addView(chipRow);
        } else {
            for (String[] m : CHAT) {
                chat.addView(bubble(host, m[0], m[1], m[2]),
                        Design.lpM(host, -1, -2, 0, 0, 0, 10));
            }
            // The placeholder is only drawn, never stored in CHAT, so it is gone on the next build
            // after the reply is appended.
            if (thinking) {
                chat.addView(bubble(host, "assistant", "بفكر…", ""),
                        Design.lpM(host, -1, -2, 0, 0, 0, 10));
            }
        }
        col.addView(chat, Design.lpM(host, -1, -2, 0, 14, 0, 0));

        // Spacer before the input row.
        col.addView(Design.spacer(host, 6));

        // Input row + disclaimer.
        LinearLayout inputRow = Design.row(host);
        final EditText input = Ui.field(host, "اكتب سؤالك أو أمرك…", "");
        input.setSingleLine(false);
        input.setMaxLines(3);
        // A width of 0 with weight 1 lets the field take all the space left beside the 48dp send
        // button.
        inputRow.addView(input, Design.lpM(host, 0, -2, 0, 0, 8, 0));
        ((LinearLayout.LayoutParams) input.getLayoutParams()).weight = 1f;

        LinearLayout sendBtn = new LinearLayout(host);
        sendBtn.setGravity(android.view.Gravity.CENTER);
        sendBtn.setBackground(Design.shape(host, t.accent, 18));
        sendBtn.setLayoutParams(new LinearLayout.LayoutParams(Design.dp(host, 48), Design.dp(host, 48)));
        sendBtn.addView(Design.icon(host, "chevron", 20, t.onAccent),
                new LinearLayout.LayoutParams(Design.dp(host, 20), Design.dp(host, 20)));
        sendBtn.getChildAt(0).setScaleX(-1f); // mirror the chevron so it reads as "send"
        sendBtn.setClickable(true);
        A11y.button(sendBtn, "ابعت السؤال");
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input returns early, and so does a question asked while
                // a reply is pending; the field is left as it is, to be sent again.
                String q = input.getText().toString().trim();
                if (q.isEmpty() || thinking) return;
                // The field is cleared before send.
                input.setText("");
                send(host, q);
            }
        });
        Design.pressScale(sendBtn);
        inputRow.addView(sendBtn);
        col.addView(inputRow);

        col.addView(Design.text(host,
                "المحادثة مش محفوظة بعد ما تقفل التطبيق. الأسئلة المفتوحة بتروح لخدمة مجانية على الإنترنت، والأوامر المحلية بتتنفذ على جهازك بس.",
                10.5f, t.muted, false, 0), Design.lpM(host, -1, -2, 0, 10, 0, 0));

        return Ui.scroll(host, col);
    }

    /** Submit a question from outside the chat — same flow as tapping an example chip. */
    public static void submit(final MainActivity host, String question) {
        // Uses the same guard as send, so a question submitted while a reply is pending is
        // dropped.
        send(host, question);
    }

    private static void send(final MainActivity host, final String question) {
        // Only one request runs at a time. The flag is checked and set on the calling thread
        // before the worker starts.
        if (thinking) return;
        CHAT.add(new String[]{"user", question, ""});
        thinking = true;
        // This first refresh shows the user's line and the placeholder before the slow ask runs.
        host.refresh();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. The Reply supplies the text, the mode shown as bubble
                // meta, and the dataChanged flag.
                final Assistant.Reply r = Assistant.ask(host, question);
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // State changes and the refresh happen here on the UI thread, and then the
                        // reply is spoken.
                        thinking = false;
                        CHAT.add(new String[]{"assistant", r.text, r.mode});
                        host.refresh();
                        Speech.speak(host, r.text);
                        // A reply that changed data may have earned a badge.
                        if (r.dataChanged) host.celebrateBadges();
                    }
                });
            }
        }).start();
    }

    private static LinearLayout bubble(Context c, String role, String text, String meta) {
        Theme t = Design.theme(c);
        // Any role other than "user" gets the assistant styling and alignment.
        boolean isUser = "user".equals(role);
        LinearLayout outer = Design.column(c);
        // user on the leading side, assistant on the trailing side.
        outer.setGravity(isUser ? android.view.Gravity.START : android.view.Gravity.END);

        LinearLayout bubble = Design.column(c);
        bubble.setBackground(isUser
                ? Design.shape(c, Theme.alpha(t.accent, t.dark ? 0.30f : 0.14f), 18)
                : Design.glassShape(c, 18));
        Design.pad(bubble, 14, 12, 14, 12);
        TextView tv = Design.text(c, text, 13.5f, t.ink, false, 0);
        tv.setLineSpacing(Design.dp(c, 3), 1);
        bubble.addView(tv, new LinearLayout.LayoutParams(-2, -2));

        // The meta line appears only when meta is non-empty, which for stored entries means an
        // assistant reply with a mode.
        if (meta != null && !meta.isEmpty()) {
            LinearLayout metaRow = Design.row(c);
            metaRow.addView(Design.text(c, meta, 9.5f, t.muted, true, 0));
            bubble.addView(metaRow, Design.lpM(c, -2, -2, 0, 6, 0, 0));
        }

        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(-2, -2);
        // A 40dp margin keeps a bubble from spanning the full width: user bubbles take it on the
        // right and assistant bubbles on the left.
        blp.rightMargin = isUser ? Design.dp(c, 40) : 0;
        blp.leftMargin = isUser ? 0 : Design.dp(c, 40);
        outer.addView(bubble, blp);
        return outer;
    }
}
