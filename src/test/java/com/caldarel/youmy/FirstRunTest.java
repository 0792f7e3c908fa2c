/*
 * Both tests launch SplashActivity with a launcher intent and follow the activity it starts. The
 * onboarding screen stores the "onboarded" flag whether the user finishes the pages or skips them,
 * and later launches read that flag to go straight to MainActivity.
 */
package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.caldarel.youmy.util.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the launcher opens onboarding on the first run, then the home tab; later runs go straight home. */
public class FirstRunTest extends AppTest {

    /**
     * setup() runs the splash through create, start and resume; Screens.next returns the activity
     * the splash started.
     */
    private Activity launch() throws Exception {
        Intent it = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Screens.next(Robolectric.buildActivity(SplashActivity.class, it).setup().get());
    }

    @Test
    public void onboardingThenHome() throws Exception {
        Activity a = launch();
        assertEquals(OnboardingActivity.class, a.getClass());
        assertTrue(texts(a).contains("يومك في مكان واحد"));
        // Three taps on "التالي" move from the first page to the last, where the start button
        // appears.
        tap(a, "التالي");
        tap(a, "التالي");
        tap(a, "التالي");
        assertTrue(texts(a).contains("شكله على مزاجك"));
        tap(a, "يلا نبدأ");
        // Finishing onboarding closes the screen, so back does not return to it.
        assertTrue(a.isFinishing());
        assertTrue(Prefs.flag(app, "onboarded", false));

        Activity home = Screens.next(a);
        assertEquals(MainActivity.class, home.getClass());
        String s = texts(home);
        assertTrue(s, s.contains("تحدي النهارده"));
        // Checks that all five bottom tabs are shown.
        for (String tab : new String[]{"الرئيسية", "مهامي", "مصاريفي", "التقويم", "المزيد"}) assertTrue(tab, s.contains(tab));

        // Once onboarded, the launcher goes straight to the home tab.
        assertEquals(MainActivity.class, launch().getClass());
    }

    @Test
    public void skipAlsoCountsAsOnboarded() throws Exception {
        Activity a = launch();
        tap(a, "تخطي");
        assertTrue(Prefs.flag(app, "onboarded", false));
        Activity home = Screens.next(a);
        assertEquals(MainActivity.class, home.getClass());
        // Home must not show the screen's error message after a skip.
        assertFalse(texts(home).contains("حصلت مشكلة في الشاشة دي"));
    }
}
