/*
 * Test helper: follows the app from one screen to the next as the host does. next takes the
 * activities the screen asked the host to start, skips the host's own screens (permission and
 * system settings requests, which name no class of the app) and opens the first one of the app.
 */
package com.caldarel.youmy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

final class Screens {
    private Screens() {}

    /** Opens the next app activity that `from` started, or returns null when it started none. */
    static Activity next(Activity from) throws ClassNotFoundException {
        AppTest.idle();
        Intent it;
        while ((it = shadowOf(from).getNextStartedActivity()) != null) {
            if (it.getComponent() == null || !it.getComponent().getPackageName().equals(from.getPackageName())) continue;
            Class<? extends Activity> c = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, it).setup().get();
            AppTest.idle();
            return a;
        }
        return null;
    }

    /** The sheet or dialog shown last, while it is still on screen, else null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }
}
