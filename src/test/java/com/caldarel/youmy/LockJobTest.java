/*
 * Job J2: the lock is turned on in Settings; leaving the app ends the session; the launcher then
 * opens LockActivity, which asks for the device credential: OK opens MainActivity, cancel leaves.
 */
package com.caldarel.youmy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.caldarel.youmy.util.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LockJobTest extends AppTest {

    /** Launches the app as the launcher does and opens the lock screen it goes to. */
    private LockActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LockActivity.class, next).setup().get();
    }

    @Test public void lockOpensOnlyAfterTheDeviceCredential() {
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setIsKeyguardSecure(true);
        shadowOf(km).setIsDeviceSecure(true);
        Prefs.setFlag(app, "onboarded", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings, "قفل التطبيق");
        assertTrue(Prefs.flag(app, "app_lock", false));
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        assertFalse(Prefs.flag(app, "unlocked_session", true));

        LockActivity lock = launch();
        assertNotNull(find(lock.getWindow().getDecorView(), "يومي مقفول"));
        Intent ask = shadowOf(lock).getNextStartedActivity();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, ask.getAction());
        shadowOf(lock).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());

        lock = launch();
        shadowOf(lock).receiveResult(shadowOf(lock).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing() && Prefs.flag(app, "unlocked_session", false));
    }
}
