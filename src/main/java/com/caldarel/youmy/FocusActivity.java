/*
 * Runs a 25-minute work and 5-minute break countdown on a Handler that ticks once a second while
 * the screen is in front. toggle starts or pauses the countdown. tick decrements remainingSeconds
 * and hands off to finishPhase at zero. finishPhase records a completed work phase in Prefs,
 * switches onBreak, loads the next phase's length and rebuilds the whole screen through render.
 * The running flag, the pending tick and FLAG_KEEP_SCREEN_ON are kept in step: every path that
 * stops the clock clears all three, and onPause does the same, so nothing counts off screen.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Alerts;
import com.caldarel.youmy.util.Ambient;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Locales;
import com.caldarel.youmy.util.Prefs;
import com.caldarel.youmy.util.Sound;
import com.caldarel.youmy.util.Speech;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

/**
 * Focus mode — Pomodoro-style study sessions. Plays the timer alert at the end
 * of each phase and keeps the screen on while running. Counts today's
 * completed focus sessions.
 */
public class FocusActivity extends Activity {

    /**
     * Phase lengths in seconds: 1500 for work and 300 for a break. Only finishPhase and the reset
     * button load one of them into remainingSeconds.
     */
    private static final int WORK_SECONDS = 25 * 60;
    private static final int BREAK_SECONDS = 5 * 60;

    private Theme t;
    private TextView clock;
    private TextView phase;
    private TextView sessionsView;

    private boolean onBreak;          // current countdown is a break
    /**
     * Seconds left in the current phase. Pausing leaves it untouched, so start resumes from where
     * the clock stopped.
     */
    private int remainingSeconds = WORK_SECONDS;
    /**
     * True only while the countdown is live. tick checks it first, so a callback that was already
     * queued when the clock stopped does nothing.
     */
    private boolean running;
    private final Handler handler = new Handler();
    /**
     * One-second step that reposts itself, so exactly one tick is pending while running. Every
     * stop path removes it; otherwise a second chain could start and the clock would count down
     * twice as fast.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            remainingSeconds--;
            // The clock never shows 00:00. With 1 second left, this tick brings it to 0 and goes
            // straight to finishPhase, which does not repost.
            if (remainingSeconds <= 0) {
                finishPhase();
                return;
            }
            updateClock();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A11y.applyTextScale(this);
        // Forces right-to-left layout on the whole window regardless of the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The theme is read once and kept in t, because render and its helpers take every color
        // and background from it.
        t = Design.theme(this);
        render();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the countdown and the ambient sound.
        running = false;
        handler.removeCallbacks(tick);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Ambient.stop();
        // There is no onResume restart, so after returning the user must press start again.
        updateSessionsView();
    }

    /**
     * Builds the entire content view from scratch and replaces the previous one, rebinding clock,
     * phase and sessionsView to new TextViews. finishPhase relies on this to refresh the sessions
     * line and stats card after a count changes. The rebuild must happen before updateClock or
     * updateSessionsView, which use those fields.
     */
    private void render() {
        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(t));
        setContentView(root);
        root.addView(Widgets.topBar(this, "\u0648\u0642\u062a \u0627\u0644\u062a\u0631\u0643\u064a\u0632"));

        LinearLayout body = Design.column(this);
        Design.pad(body, 18, 6, 18, 26);
        // Width match-parent, height 0 with weight 1, so the body fills the space left below the
        // top bar.
        root.addView(body, new LinearLayout.LayoutParams(-1, 0, 1));

        LinearLayout hero = Design.heroCard(this);
        phase = Design.text(this, "\u0648\u0642\u062a \u0634\u063a\u0644", 13, Theme.alpha(t.onAccent, 0.9f), false, 0f);
        hero.addView(phase);
        // Placeholder only: updateClock at the end of render overwrites it with the real time and
        // phase label, which matters when finishPhase has just loaded a break.
        clock = Design.text(this, Locales.digits("25:00"), 54, t.onAccent, true, -0.02f);
        hero.addView(clock, Design.lpM(this, -2, -2, 0, 6, 0, 0));
        sessionsView = Design.text(this, sessionsLine(), 12, Theme.alpha(t.onAccent, 0.9f), false, 0f);
        hero.addView(sessionsView, Design.lpM(this, -2, -2, 0, 6, 0, 0));
        body.addView(hero);

        body.addView(Design.spacer(this, 14));
        LinearLayout buttons = Design.row(this);
        TextView start = Design.primaryButton(this, "\u0627\u0628\u062f\u0623", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        A11y.button(start,
                "\u0627\u0628\u062f\u0623 \u0623\u0648 \u0648\u0642\u0651\u0641 \u0627\u0644\u0645\u0624\u0642\u062a");
        buttons.addView(start, Design.lpW(1));
        // Fixed 10dp gap between the two equal-weight buttons.
        buttons.addView(new View(this), new LinearLayout.LayoutParams(Design.dp(this, 10), 1));
        TextView reset = Ui.secondaryButton(this, "\u0645\u0646 \u0627\u0644\u0623\u0648\u0644", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset stops the chain and always returns to a full work phase, even in the
                // middle of a break. No session is counted.
                running = false;
                handler.removeCallbacks(tick);
                onBreak = false;
                remainingSeconds = WORK_SECONDS;
                updateClock();
                updateSessionsView();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        A11y.button(reset,
                "\u0627\u0628\u062f\u0623 \u0627\u0644\u062c\u0644\u0633\u0629 \u0645\u0646 \u0627\u0644\u0623\u0648\u0644");
        buttons.addView(reset, Design.lpW(1));
        body.addView(buttons);

        body.addView(Design.spacer(this, 16));
        LinearLayout how = Ui.card(this);
        how.addView(Design.text(this, "\u0625\u0632\u0627\u064a \u0628\u064a\u0634\u062a\u063a\u0644", 13.5f, t.ink, true, 0f));
        how.addView(Design.text(this,
                "25 \u062f\u0642\u064a\u0642\u0629 \u0634\u063a\u0644\u060c \u0648\u0628\u0639\u062f\u0647\u0627 5 \u062f\u0642\u0627\u064a\u0642 \u0631\u0627\u062d\u0629. \u0627\u0644\u0639\u062f\u0627\u062f "
                        + "\u0628\u064a\u0634\u062a\u063a\u0644 \u0648\u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0645\u0641\u062a\u0648\u062d \u0642\u062f\u0627\u0645\u0643\u060c \u0648\u0644\u0648 "
                        + "\u0642\u0641\u0644\u062a \u0627\u0644\u0634\u0627\u0634\u0629 \u0623\u0648 \u062e\u0631\u062c\u062a \u0628\u064a\u062a\u0648\u0642\u0641 \u2014 \u0645\u0634 "
                        + "\u0628\u0646\u0648\u0639\u062f\u0643 \u0628\u062d\u0627\u062c\u0629 \u0645\u0634 \u0645\u0636\u0645\u0648\u0646\u0629. "
                        + "\u0627\u0644\u062c\u0644\u0633\u0629 \u0628\u062a\u062a\u062d\u0633\u0628 \u0644\u0645\u0627 "
                        + "\u062a\u0643\u0645\u0644 25 \u062f\u0642\u064a\u0642\u0629 \u0641\u0639\u0644\u064b\u0627.",
                11.5f, t.muted, false, 0f), Design.lpM(this, -2, -2, 0, 6, 0, 0));
        body.addView(how);

        body.addView(Design.spacer(this, 12));
        LinearLayout ambient = Ui.card(this);
        ambient.addView(Design.text(this, "صوت محيط", 13.5f, t.ink, true, 0f));
        ambient.addView(Design.text(this,
                "صوت بيتكرر لوحده، من صنع التطبيق. بيقف أول ما تسيب الشاشة.",
                11f, t.muted, false, 0f), Design.lpM(this, -2, -2, 0, 4, 0, 10));
        final LinearLayout ambRow = Design.row(this);
        ambient.addView(ambRow);
        SeekBar amb = new SeekBar(this);
        amb.setMax(100);
        // Slider spans 0 to 100 and starts at the stored ambient volume.
        amb.setProgress(Ambient.volume(this));
        A11y.label(amb, "مستوى صوت المحيط");
        amb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user changes (fromUser) are saved, so setProgress calls made from code are
                // not written back.
                if (fromUser) Ambient.setVolume(FocusActivity.this, progress);
            }
            @Override public void onStartTrackingTouch(SeekBar s) { }
            @Override public void onStopTrackingTouch(SeekBar s) { }
        });
        ambient.addView(Design.text(this, "مستوى الصوت", 11f, t.muted, false, 0f),
                Design.lpM(this, -2, -2, 0, 10, 0, 4));
        ambient.addView(amb);
        body.addView(ambient);
        // Chips are filled after the row is attached. The row is passed along so each click can
        // rebuild it in place.
        rebuildAmbientChips(ambRow);

        body.addView(Design.spacer(this, 12));
        LinearLayout stats = Ui.card(this);
        // Shows the stored today and all-time counters as read when render ran. The text changes
        // only when render runs again.
        stats.addView(Design.text(this, "جلسات النهارده: "
                + Locales.digits(todayCount())
                + "  ·  إجمالي: "
                + Locales.digits(Prefs.get(this, "focus_total", "0")),
                12.5f, t.ink, false, 0f));
        body.addView(stats);

        updateClock();
        updateSessionsView();
    }

    /**
     * Rebuilds one chip per Ambient.ALL track and marks as on the one whose id matches
     * Ambient.playingId(). Clicking the playing chip stops it. Any other chip tries to start its
     * track, but shows a toast and leaves the chips as they are when sounds are off in settings or
     * Ambient.play returns false. Rebuilding after every successful change keeps only the current
     * track shown as playing.
     */
    private void rebuildAmbientChips(final LinearLayout row) {
        row.removeAllViews();
        final String playing = Ambient.playingId();
        for (final Ambient.Track tr : Ambient.ALL) {
            // Calling equals on tr.id rather than on playing means that a null playingId, when
            // nothing plays, simply yields false.
            boolean on = tr.id.equals(playing);
            TextView chip = Design.chip(this, (on ? "■ " : "▶ ") + tr.name, on);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tr.id.equals(Ambient.playingId())) {
                        Ambient.stop();
                    } else if (!Sound.enabled(FocusActivity.this)) {
                        Ui.toast(FocusActivity.this,
                                "الأصوات مقفولة من الإعدادات");
                        return;
                    } else if (!Ambient.play(FocusActivity.this, tr.id)) {
                        Ui.toast(FocusActivity.this,
                                "مش قادر أشغل الصوت ده على الموبايل");
                        return;
                    }
                    rebuildAmbientChips(row);
                }
            });
            A11y.button(chip,
                    (on ? "وقّف صوت " : "شغّل صوت ") + tr.name);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    -2, -2);
            lp.setMargins(0, 0, Design.dp(this, 7), Design.dp(this, 7));
            row.addView(chip, lp);
        }
    }

    private String sessionsLine() {
        // Like every number on this screen, the count passes through Locales.digits before
        // display.
        return "جلسات النهارده " + Locales.digits(todayCount());
    }

    /** The stored day count while its day key is today's; a count from an earlier day is 0. */
    private String todayCount() {
        return Ar.dayKey(System.currentTimeMillis()).equals(Prefs.get(this, "focus_day_key", ""))
                ? Prefs.get(this, "focus_day_count", "0") : "0";
    }

    /**
     * Flips running. Starting posts a new one-second chain, keeps the screen on and speaks a start
     * message for the current phase. Pausing removes the pending tick. remainingSeconds is not
     * touched either way.
     */
    private void toggle() {
        running = !running;
        if (running) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The first decrement comes a full second after pressing start, so 25:00 turns into
            // 24:59 one second later.
            handler.postDelayed(tick, 1000);
            Speech.speak(this, onBreak ? "بدأت الراحة" : "بدأنا التركيز");
        } else {
            handler.removeCallbacks(tick);
            // Don't keep the screen lit while paused on the clock.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        updateSessionsView();
    }

    /**
     * Called from tick at zero. It stops the clock exactly as a pause does, then switches phase.
     */
    private void finishPhase() {
        running = false;
        handler.removeCallbacks(tick);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!onBreak) {
            // A completed focus session — count it under today's date key.
            String key = Ar.dayKey(System.currentTimeMillis());
            // If the stored day key equals today's key, the count is incremented (3 becomes 4).
            // Otherwise it restarts at 1, so the first session on a new day shows 1 rather than
            // yesterday's count plus one.
            int count = Prefs.get(this, "focus_day_key", "").equals(key)
                    ? Integer.parseInt(Prefs.get(this, "focus_day_count", "0")) + 1 : 1;
            Prefs.set(this, "focus_day_key", key);
            Prefs.set(this, "focus_day_count", String.valueOf(count));
            // The all-time total ignores the day key and only ever grows.
            Prefs.set(this, "focus_total", String.valueOf(
                    Integer.parseInt(Prefs.get(this, "focus_total", "0")) + 1));
            Alerts.play(this, "timer");
            Speech.speak(this, "خلصت 25 دقيقة تركيز. خد 5 دقايق راحة.");
            // The break is loaded but not started: running stays false until the user presses
            // start.
            onBreak = true;
            remainingSeconds = BREAK_SECONDS;
        } else {
            Alerts.play(this, "timer");
            Speech.speak(this, "خلصت الراحة. جاهز للجلسة اللي بعدها.");
            onBreak = false;
            remainingSeconds = WORK_SECONDS;
        }
        // Full rebuild, so sessionsView and the stats card show the new counts. It also recreates
        // the ambient chips and the slider.
        render();
    }

    /**
     * Splits remainingSeconds into minutes and seconds and zero-pads each to two digits: 65 gives
     * m=1, s=5 and 01:05, and 1500 gives 25:00. It runs on every tick, so the accessibility
     * announcement is also sent each second.
     */
    private void updateClock() {
        int m = remainingSeconds / 60;
        int s = remainingSeconds % 60;
        clock.setText(Locales.digits((m < 10 ? "0" : "") + m + ":"
                + (s < 10 ? "0" : "") + s));
        phase.setText(onBreak ? "وقت راحة" : "وقت شغل");
        A11y.announce(clock,
                "فاضل " + Locales.digits(m + " دقيقة و" + s + " ثانية"));
    }

    /**
     * Only refreshes the sessions line. The null check covers a call made before render has
     * created sessionsView.
     */
    private void updateSessionsView() {
        if (sessionsView != null) sessionsView.setText(sessionsLine());
    }
}
