/*
 * Handles the "try assistant" tap by showing a toast and starting the query on a new thread.
 */
package com.caldarel.youmy.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.caldarel.youmy.util.Ui;

class TryAssistantClick implements View.OnClickListener {
    private final Context context;
    private final Activity host;
    TryAssistantClick(Context context, Activity host) {
        this.context = context;
        this.host = host;
    }
    public void onClick(View v) {
        Ui.toast(context, "بجرّب…");
        // Each tap starts a separate unpooled thread, so repeated taps run concurrent queries.
        new Thread(new AssistantRun(context, host)).start();
    }
}
