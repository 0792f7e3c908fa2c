/*
 * Runs the assistant test query off the UI thread and hands the reply back to it.
 */
package com.caldarel.youmy.ui;

import android.app.Activity;
import android.content.Context;

import com.caldarel.youmy.assistant.Assistant;

class AssistantRun implements Runnable {
    private final Context context;
    private final Activity host;
    AssistantRun(Context context, Activity host) {
        this.context = context;
        this.host = host;
    }
    public void run() {
        // Assistant.ask runs on the worker thread started by TryAssistantClick, so the UI stays
        // responsive while it blocks.
        Assistant.Reply r = Assistant.ask(context, "قول جملة قصيرة تثبت إنك شغال");
        // Views may only be touched on the UI thread, so showing the dialog is posted there.
        host.runOnUiThread(new ShowAssistantResult(host, r));
    }
}
