/*
 * The app's start here: Robolectric plays the Android host. It launches SplashActivity as the
 * launcher would, follows each activity that gets started, prints the texts on the screen and
 * writes a PNG picture of it (or of the sheet on top) under target/screens/. -Dtaps="a,b,c" taps the views showing those
 * texts in turn (default: through onboarding to the home screen). It is not a test: surefire's
 * plain run leaves it out; the README gives its command.
 */
package com.caldarel.youmy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shot;

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity a = follow(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        show(a);
        for (String text : System.getProperty("taps", "تخطي").split(",")) {
            if (text.trim().isEmpty()) continue;
            View v = find(top(a), text.trim());
            if (v == null) { System.out.println("!! no view shows \"" + text + "\""); break; }
            System.out.println(">> tap \"" + text + "\"");
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
            a = follow(a);
            show(a);
        }
    }

    /** Lets time pass, then opens each activity that the current one started, as the host does. */
    private Activity follow(Activity a) {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent next;
        while ((next = shadowOf(a).getNextStartedActivity()) != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                a = Robolectric.buildActivity(cls, next).setup().get();
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            } catch (ClassNotFoundException e) {
                System.out.println("!! started outside the app: " + next);
                break;
            }
        }
        return a;
    }

    /** The sheet or dialog on top of the activity while one shows, else the activity's window. */
    private static View top(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
    }

    private void show(Activity a) throws Exception {
        View root = top(a);
        System.out.println("== " + a.getClass().getSimpleName() + (root == a.getWindow().getDecorView() ? "" : " (sheet on top)"));
        StringBuilder sb = new StringBuilder();
        texts(root, sb);
        System.out.print(sb);
        Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        File dir = new File("target/screens");
        dir.mkdirs();
        File f = new File(dir, (++shot) + "-" + a.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) { bm.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("   picture: " + f.getPath());
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append("   ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
