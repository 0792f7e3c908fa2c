/*
 * Shows a branded splash with a short fade and scale entrance, then after a fixed delay sends the
 * user to exactly one next screen chosen from three stored flags and closes itself. The moved flag
 * makes sure go navigates at most once for this activity.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Brand;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Prefs;

/** شاشة بداية بعلامة يومي وحركة خفيفة، ثم توجّه حسب حالة التطبيق. */
public class SplashActivity extends Activity {
    /**
     * Set on the first call of go so any later call returns immediately instead of starting a
     * second activity.
     */
    private boolean moved = false;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        A11y.applyTextScale(this);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        Design.theme(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackground(Design.gradientShape(this, 0xFF13565A, 0xFF06272B, 0));
        setContentView(root);

        // شارة العلامة
        LinearLayout badge = new LinearLayout(this);
        badge.setGravity(Gravity.CENTER);
        badge.setBackground(Design.shape(this, 0x24FFFFFF, 46));
        badge.addView(Brand.mark(this, 52, 0xFFFFFFFF),
                new LinearLayout.LayoutParams(Design.dp(this, 52), Design.dp(this, 52)));
        root.addView(badge, new LinearLayout.LayoutParams(Design.dp(this, 92), Design.dp(this, 92)));

        TextView name = Design.text(this, "يومي", 26, 0xFFFFFFFF, true, 0);
        name.setGravity(Gravity.CENTER);
        root.addView(name, Design.lpM(this, -2, -2, 0, 18, 0, 0));

        TextView tag = Design.text(this, "تنظيم يومك في مكان واحد", 12, 0xE6FFFFFF, false, 0);
        tag.setGravity(Gravity.CENTER);
        root.addView(tag, Design.lpM(this, -2, -2, 0, 6, 0, 0));

        // حركة دخول هادية
        badge.setAlpha(0f); badge.setScaleX(0.84f); badge.setScaleY(0.84f);
        name.setAlpha(0f); tag.setAlpha(0f);
        // Badge fades and grows from 84% to full size over 380 ms; the name and tagline fade in
        // after 120 ms and 200 ms delays, so the tagline finishes at 500 ms.
        badge.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(380).start();
        name.animate().alpha(1f).setStartDelay(120).setDuration(300).start();
        tag.animate().alpha(1f).setStartDelay(200).setDuration(300).start();

        // 620 ms lets every entrance animation finish, the last one ending at 500 ms, before
        // navigation starts.
        new Handler().postDelayed(new Runnable() { public void run() { go(); }}, 620);
    }

    /** توجيه حسب الحالة: إعداد أول / قفل / دخول مباشر. */
    private void go() {
        if (moved) return; moved = true;
        boolean onboarded = Prefs.flag(this, "onboarded", false);
        boolean lockOn = Prefs.flag(this, "app_lock", false);
        boolean unlocked = Prefs.flag(this, "unlocked_session", false);

        Class<?> next;
        // Checked in order: onboarding wins over everything, the lock screen shows only when the
        // lock is on and this session is not unlocked, otherwise the main screen opens.
        if (!onboarded) next = OnboardingActivity.class;
        else if (lockOn && !unlocked) next = LockActivity.class;
        else next = MainActivity.class;

        startActivity(new Intent(this, next));
        // Replaces the default transition with a fade so the switch from the splash looks smooth.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

    // A splash left before the delay ends opens nothing: the pending go() finds moved set.
    @Override protected void onDestroy() { moved = true; super.onDestroy(); }
}
