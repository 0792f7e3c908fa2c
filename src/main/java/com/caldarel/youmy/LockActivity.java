/*
 * Gates the app behind the device's own screen lock. It draws a centered lock screen, checks
 * KeyguardManager for a secure lock, and launches the system credential prompt straight away. The
 * prompt's answer comes back through onActivityResult. On success it sets the "unlocked_session"
 * flag in Prefs and hands over to MainActivity; on any other result it closes the whole task. Back
 * also closes the task, so the only way past this screen is the system prompt.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Prefs;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

/**
 * بوابة قفل يومي — بتقفل على قفل الموبايل نفسه (البصمة أو الـ PIN أو النمط)
 * عن طريق KeyguardManager. مفيش كود دخول داخلي بنخزنه.
 */
public class LockActivity extends Activity {

    /**
     * Request code that onActivityResult matches, so only the credential prompt's result can
     * unlock the app.
     */
    private static final int REQ_DEVICE_CREDENTIAL = 8100;
    private Theme theme;
    /** Recreated with a saved state: the prompt launched before is still pending. */
    private boolean restored;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        A11y.applyTextScale(this);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // theme must be set before render, which reads its colors for the background, the badge
        // and the text.
        theme = Design.theme(this);
        restored = b != null;
        render();
    }

    private void render() {
        LinearLayout root = Ui.column(this);
        root.setGravity(android.view.Gravity.CENTER);
        root.setBackground(new BgDrawable(theme));
        setContentView(root);
        Ui.pad(root, 28, 0, 28, 0);

        root.addView(Design.iconBadge(this, "settings", Theme.alpha(theme.accent, theme.dark ? 0.20f : 0.12f),
                theme.accent, 96));

        TextView title = Design.h1(this, "يومي مقفول");
        title.setGravity(android.view.Gravity.CENTER);
        root.addView(title, Design.lpM(this, -2, -2, 0, 18, 0, 0));

        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // secure is read once here and only picks the message and the button label; askDeviceLock
        // checks again on every call, so a lock set later in Android settings is picked up on the
        // next tap.
        boolean secure = km != null && km.isKeyguardSecure();

        TextView msg = Design.text(this,
                secure ? "افتح بقفل الموبايل: البصمة أو الـ PIN أو النمط."
                       : "الموبايل مش متسطب عليه قفل، فمفيش حاجة آمنة نقفل بيها التطبيق. سجّل قفل للموبايل من إعدادات أندرويد، وبعدها القفل هنا هيشتغل.",
                12.5f, theme.muted, false, 0);
        msg.setGravity(android.view.Gravity.CENTER);
        root.addView(msg, Design.lpM(this, -2, -2, 0, 8, 0, 0));

        TextView btn = Design.primaryButton(this, secure ? "افتح" : "أعد المحاولة", new View.OnClickListener() {
            @Override public void onClick(View v) { askDeviceLock(); }
        });
        A11y.button(btn, "افتح التطبيق بقفل الموبايل");
        root.addView(btn, Design.lpM(this, -1, -2, 0, 22, 0, 0));

        TextView hint = Design.text(this,
                "قفل التطبيق من غير قفل الموبايل مش متاح — مفيش PIN داخلي بنخزنه.", 10.5f, theme.muted, false, 0);
        hint.setGravity(android.view.Gravity.CENTER);
        root.addView(hint, Design.lpM(this, -2, -2, 0, 14, 0, 0));

        // Prompts as soon as the screen is built, so the user need not tap, unless a recreated
        // screen's prompt is already open; the button repeats this same call.
        if (!restored) askDeviceLock();
    }

    private void askDeviceLock() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // With no secure lock there is nothing to confirm against, so nothing is launched and this
        // screen stays up.
        if (km == null || !km.isKeyguardSecure()) return;
        // Any exception from building or starting the prompt is swallowed, which leaves the lock
        // screen in place instead of opening the app.
        try {
            Intent i = km.createConfirmDeviceCredentialIntent("يومي", "افتح التطبيق");
            if (i != null) startActivityForResult(i, REQ_DEVICE_CREDENTIAL);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        if (req != REQ_DEVICE_CREDENTIAL) return;
        if (res == RESULT_OK) {
            // The flag is written before MainActivity starts; MainActivity.onStop clears it again
            // when app_lock is on. finish drops this screen so Back cannot return to it.
            Prefs.setFlag(this, "unlocked_session", true);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // Any other result, such as a cancelled prompt, closes every activity in the task
            // instead of falling through to the app.
            finishAffinity();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the task instead of revealing whatever activity sits below this one.
        finishAffinity();
    }
}
