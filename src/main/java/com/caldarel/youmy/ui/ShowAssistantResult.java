/*
 * Shows an assistant reply in an info dialog and must run on the UI thread.
 */
package com.caldarel.youmy.ui;

import android.app.Activity;

import com.caldarel.youmy.assistant.Assistant;

class ShowAssistantResult implements Runnable {
    private final Activity host;
    private final Assistant.Reply reply;
    ShowAssistantResult(Activity host, Assistant.Reply reply) {
        this.host = host;
        this.reply = reply;
    }
    public void run() {
        // The title embeds reply.mode in parentheses and the body is reply.text.
        Dialogs.info(host, "نتيجة التجربة (" + reply.mode + ")", reply.text);
    }
}
