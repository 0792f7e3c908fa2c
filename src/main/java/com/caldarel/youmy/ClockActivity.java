/*
 * Shows a live 24-hour clock with a Gregorian and Hijri date line, plus a stopwatch with laps, all
 * built in code by render(). A single Runnable ticks every 200 ms while the activity is resumed
 * and refreshes both displays. Stopwatch time is derived rather than counted: accumulated holds
 * finished running spans, and startedAt marks the start of the current span, so elapsed() stays
 * correct however late a tick runs.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.HijriToday;
import com.caldarel.youmy.util.Locales;
import com.caldarel.youmy.util.Prefs;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.util.Calendar;

public class ClockActivity extends Activity {

    /**
     * View references are replaced on every render(), so the tick and click handlers always write
     * to the views currently on screen.
     */
    private TextView clock, dateLine, stopwatchView, lapsView;
    private Theme theme;

    /**
     * Milliseconds from System.currentTimeMillis(); accumulated sums closed spans, and startedAt
     * only matters while running is true.
     */
    private long accumulated, startedAt;
    private boolean running;
    /**
     * Newest lap first, one per line; it survives re-renders because it is a field rather than
     * view text.
     */
    private final StringBuilder laps = new StringBuilder();

    private final Handler handler = new Handler();
    /**
     * Reposts itself, so exactly one tick chain runs between onResume and onPause; removeCallbacks
     * in onPause ends it.
     */
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            updateClock();
            updateStopwatch();
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A11y.applyTextScale(this);
        // Forces right-to-left layout regardless of the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        theme = Design.theme(this);
        render();
    }

    /**
     * post rather than postDelayed paints the current time at once on resume instead of 200 ms
     * later.
     */
    @Override protected void onResume() { super.onResume(); handler.post(tick); }
    @Override protected void onPause() { super.onPause(); handler.removeCallbacks(tick); }

    /**
     * Rebuilds the whole content view from scratch; the stopwatch buttons call it again so the
     * shown numbers match the state they just changed.
     */
    private void render() {
        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(theme));
        setContentView(root);

        root.addView(Widgets.topBar(this, "الساعة والمؤقت"));

        LinearLayout body = Design.column(this);
        Design.pad(body, 18, 6, 18, 26);
        root.addView(body, new LinearLayout.LayoutParams(-1, 0, 1));

        // ساعة ك hero
        LinearLayout hero = Design.heroCard(this);
        clock = Design.text(this, "00:00", 56, theme.onAccent, true, -0.02f);
        clock.setGravity(Gravity.CENTER);
        hero.addView(clock);
        dateLine = Design.text(this, "", 12, Theme.alpha(theme.onAccent, 0.9f), false, 0);
        dateLine.setGravity(Gravity.CENTER);
        hero.addView(dateLine, Design.lpM(this, -1, -2, 0, 6, 0, 0));
        body.addView(hero);

        body.addView(Design.spacer(this, 14));

        // ساعة الإيقاف
        LinearLayout sw = Ui.card(this);
        sw.addView(Design.text(this, "ساعة إيقاف", 13.5f, theme.ink, true, 0));
        stopwatchView = Design.text(this, "00:00.0", 34, theme.ink, true, 0);
        stopwatchView.setGravity(Gravity.CENTER);
        sw.addView(stopwatchView, Design.lpM(this, -1, -2, 0, 8, 0, 8));

        LinearLayout r = Design.row(this);
        TextView start = Design.primaryButton(this, "ابدأ", new View.OnClickListener() {
            @Override public void onClick(View v) { toggleStopwatch(); render(); }
        });
        A11y.button(start, "ابدأ أو وقّف ساعة الإيقاف");
        r.addView(start, Design.lpW(1));
        r.addView(new View(this), new LinearLayout.LayoutParams(Design.dp(this, 8), 1));
        TextView lap = Ui.secondaryButton(this, "لفة", new View.OnClickListener() {
            @Override public void onClick(View v) { addLap(); }
        });
        A11y.button(lap, "سجّل لفة");
        r.addView(lap, Design.lpW(1));
        r.addView(new View(this), new LinearLayout.LayoutParams(Design.dp(this, 8), 1));
        TextView reset = Ui.secondaryButton(this, "من الأول", new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Clears every piece of stopwatch state together; zeroing startedAt is harmless
                // because it is ignored while running is false.
                running = false; accumulated = 0; startedAt = 0; laps.setLength(0); render();
            }
        });
        A11y.button(reset, "صفّر ساعة الإيقاف");
        r.addView(reset, Design.lpW(1));
        sw.addView(r);

        lapsView = Design.text(this, laps.toString().trim(), 11.5f, theme.muted, false, 0);
        sw.addView(lapsView, Design.lpM(this, -1, -2, 0, 10, 0, 0));
        body.addView(sw);

        body.addView(Design.text(this,
                "الساعة وساعة الإيقاف شغالين والتطبيق قدامك. لو خرجت من الشاشة، ساعة الإيقاف بتقف.",
                10.5f, theme.muted, false, 0),
                Design.lpM(this, -1, -2, 0, 12, 0, 0));

        // Fills the new views immediately so they never show the placeholder text until the next
        // tick.
        updateClock();
        updateStopwatch();
    }

    /**
     * Pausing folds the open span into accumulated; resuming opens a new span, so repeated
     * start/stop pairs add up their running times.
     */
    private void toggleStopwatch() {
        if (running) {
            accumulated += System.currentTimeMillis() - startedAt; running = false;
        } else {
            startedAt = System.currentTimeMillis(); running = true;
        }
    }

    private void addLap() {
        long t = elapsed();
        // For t = 125340 ms: min = 2, sec = 5, dec = 3, giving a lap of 2:05.3; minutes are not
        // zero-padded here, unlike the main display.
        int min = (int) (t / 60000), sec = (int) ((t / 1000) % 60), dec = (int) ((t / 100) % 10);
        laps.insert(0, "لفة " + Locales.digits(String.valueOf(min)) + ":"
                + Locales.digits((sec < 10 ? "0" : "") + sec) + "."
                + Locales.digits(String.valueOf(dec)) + "\n");
        if (lapsView != null) lapsView.setText(laps.toString().trim());
    }

    /**
     * While running, adds the still-open span; while stopped, returns accumulated alone.
     */
    private long elapsed() { return accumulated + (running ? System.currentTimeMillis() - startedAt : 0); }

    private void updateClock() {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance(); c.setTimeInMillis(now);
        int h = c.get(Calendar.HOUR_OF_DAY), m = c.get(Calendar.MINUTE);
        // Zero-pads hours and minutes (9:05 becomes 09:05) before Locales.digits converts the
        // digits.
        clock.setText(Locales.digits((h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m));
        dateLine.setText(Ar.dateWithDay(now) + "  ·  "
                + HijriToday.text(this, now, Prefs.flag(this, "hijri_plus1", false) ? 1 : 0));
    }

    private void updateStopwatch() {
        long t = elapsed();
        // Same split as addLap, but minutes are padded: 125340 ms shows as 02:05.3; past 99
        // minutes the minute field simply grows wider.
        int min = (int) (t / 60000), sec = (int) ((t / 1000) % 60), dec = (int) ((t / 100) % 10);
        stopwatchView.setText(Locales.digits(
                (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec + "." + dec));
    }
}
