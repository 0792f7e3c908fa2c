/*
 * Hosts the app's tab shell: a content frame above a five-slot bottom bar, where the current tab's
 * screen is rebuilt by a static build method on every render and swapped into the frame. Screens
 * call back through the Host interface (refresh, goTab, theme picker, badges) and read the public
 * fields, which keep filters, months and selected days across rebuilds. render saves the outgoing
 * tab's scroll offset, builds the new screen with a crash fallback, restores that tab's offset and
 * recolors the bar. Intent extras can pick a start tab, open the task sheet or pass voice text to
 * the assistant, while secondary features open as separate activities.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarel.youmy.ui.AssistantScreen;
import com.caldarel.youmy.ui.CalendarScreen;
import com.caldarel.youmy.ui.Dialogs;
import com.caldarel.youmy.ui.ExpensesScreen;
import com.caldarel.youmy.ui.HomeScreen2;
import com.caldarel.youmy.ui.Host;
import com.caldarel.youmy.ui.MeScreen;
import com.caldarel.youmy.ui.NotesScreen;
import com.caldarel.youmy.ui.RemindersScreen;
import com.caldarel.youmy.ui.StatsScreen;
import com.caldarel.youmy.ui.TasksScreen;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.IconDrawable;
import com.caldarel.youmy.util.Prefs;
import com.caldarel.youmy.util.Speech;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MainActivity extends Activity implements Host {

    /**
     * Tab ids also index scrollPos. Ids 0 to 4 are the only ones intents and goTab accept, while 5
     * to 8 are reached through the open methods, with the "more" slot lit for them.
     */
    public static final int TAB_HOME = 0, TAB_TASKS = 1, TAB_MONEY = 2, TAB_NOTES = 3, TAB_ME = 4;
    public static final int TAB_REMINDERS = 5, TAB_CALENDAR = 6, TAB_STATS = 7, TAB_ASSISTANT = 8;

    // حالة الشاشات اللي بتفضل محفوظة بين كل render والتاني.
    public String taskFilter = "all";
    public String noteQuery = "";
    public java.util.Calendar month = java.util.Calendar.getInstance();
    // الشهر المعروض واليوم المختار في التقويم.
    public java.util.Calendar calendarMonth = java.util.Calendar.getInstance();
    public long calendarSelected = com.caldarel.youmy.util.Ar.startOfDay(System.currentTimeMillis());
    public int statsDays = 7;

    private FrameLayout contentFrame;
    private android.widget.ScrollView scroll;
    private int tab = TAB_HOME;
    /**
     * -1 means nothing has been rendered yet, so the first render saves no scroll offset.
     */
    private int shownTab = -1;   // التبويب اللي اتعرض آخر مرة (عشان نحفظ مكانه قبل ما يتغير)
    // مكان الـ scroll لكل تبويب.
    private final int[] scrollPos = new int[TAB_ASSISTANT + 1];

    private LinearLayout navBar;
    /**
     * One entry per bottom-bar slot, filled by buildShell and recolored by updateNav. The slot
     * order is home, tasks, money, calendar, more, so slot index and tab id differ from slot 3 on.
     */
    private final LinearLayout[] navItems = new LinearLayout[5];
    private final ImageView[] navIcons = new ImageView[5];
    private final TextView[] navLabel = new TextView[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A11y.applyTextScale(this);
        // The onboarding check runs before any layout, so a first launch never builds the shell.
        if (!Prefs.flag(this, "onboarded", false)) {
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
            return;
        }
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        Intent it = getIntent();
        int requested = it.getIntExtra("open_tab", -1);
        // Only ids 0 to 4 are taken from the intent; anything else, including the -1 default for a
        // missing extra, keeps the home tab.
        if (requested >= 0 && requested <= TAB_ME) tab = requested;

        // buildShell must run first, because render writes into contentFrame and updateNav into
        // the nav arrays that it creates.
        buildShell();
        render(false);
        // لو فيه تقرير عطل لسه ما اتشافش، نعرضه.
        if (com.caldarel.youmy.util.Crash.hasUnseen(this)) {
            // CrashActivity opens on top of the shell, which is already rendered.
            startActivity(new Intent(this, CrashActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent it) {
        super.onNewIntent(it);
        int requested = it.getIntExtra("open_tab", -1);
        // Same range check as onCreate; an intent without a valid tab leaves the current screen
        // untouched.
        if (requested >= 0 && requested <= TAB_ME) {
            tab = requested;
            render(true);
        }
        // The quick add and the spoken text are handled as in buildShell, on the shell already
        // built.
        if (it.getBooleanExtra("quick_add", false)) Dialogs.taskSheet(this, null);
        String voiceText = it.getStringExtra("voice_text");
        if (voiceText != null && !voiceText.trim().isEmpty()) {
            openAssistant();
            com.caldarel.youmy.ui.AssistantScreen.submit(this, voiceText);
        }
    }

    private void buildShell() {
        Theme th = Ui.th(this);
        applyBars(th);
        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(th));
        setContentView(root);

        if (getIntent() != null && getIntent().getBooleanExtra("quick_add", false)) {
            // The extra is removed once handled, so reading this intent again does not reopen the
            // sheet.
            getIntent().removeExtra("quick_add");
            root.post(() -> Dialogs.taskSheet(this, null));
        }

        // لو جه نص صوتي مع الـ intent، نفتح المساعد ونبعتله النص.
        String voiceText = (getIntent() != null) ? getIntent().getStringExtra("voice_text") : null;
        if (voiceText != null && !voiceText.trim().isEmpty()) {
            getIntent().removeExtra("voice_text");
            // Posted because contentFrame is only created further down this method. By the time
            // the runnable runs, onCreate has finished, so openAssistant can swap the assistant
            // screen in before submit receives the text.
            root.post(() -> {
                openAssistant();
                com.caldarel.youmy.ui.AssistantScreen.submit(this, voiceText);
            });
        }

        contentFrame = new FrameLayout(this);
        root.addView(contentFrame, new LinearLayout.LayoutParams(-1, 0, 1));

        navBar = Ui.row(this);
        navBar.setBackground(Ui.round(this, th.card, 0));
        navBar.setElevation(Ui.dp(this, 10));
        Ui.pad(navBar, 8, 8, 8, 8);
        String[] icons = {"home", "tasks", "wallet", "calendar", "more"};
        String[] labels = {"الرئيسية", "مهامي", "مصاريفي", "التقويم", "المزيد"};
        // -1 marks the "more" slot, which opens a sheet instead of a tab; slot 3 maps to
        // TAB_CALENDAR (6), not TAB_NOTES (3).
        int[] targets = {TAB_HOME, TAB_TASKS, TAB_MONEY, TAB_CALENDAR, -1};
        for (int i = 0; i < 5; i++) {
            final int index = i;
            LinearLayout item = Ui.column(this);
            item.setGravity(android.view.Gravity.CENTER);
            Ui.pad(item, 4, 7, 4, 7);
            ImageView icon = Design.icon(this, icons[i], 20, th.muted);
            TextView label = Design.text(this, labels[i], 10.5f, th.muted, true, 0);
            label.setGravity(android.view.Gravity.CENTER);
            item.addView(icon);
            item.addView(label, Ui.lpM(this, -2, -2, 0, 4, 0, 0));
            item.setClickable(true);
            A11y.button(item, labels[i]);
            item.setOnClickListener(v -> {
                if (index == 4) { Dialogs.moreSheet(this); return; }
                if (targets[index] < 0) { Dialogs.moreSheet(this); return; } // "المزيد"
                // Tapping the slot of the tab already shown does nothing; otherwise the tab
                // switches with animation and its label is spoken through Speech.
                if (tab != targets[index]) { tab = targets[index]; render(true); Speech.speak(this, labels[index]); }
            });
            navItems[i] = item;
            navIcons[i] = icon;
            navLabel[i] = label;
            navBar.addView(item, new LinearLayout.LayoutParams(0, -2, 1));
        }
        root.addView(navBar, new LinearLayout.LayoutParams(-1, -2));
    }

    private void applyBars(Theme th) {
        Window w = getWindow();
        w.setStatusBarColor(th.bgTop);
        w.setNavigationBarColor(th.card);
        // Light-bar flags make the system icons dark, so they are set on light themes and cleared
        // on dark ones. Each block rereads the current flags, so the navigation-bar change keeps
        // the status-bar bit set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = w.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = th.dark ? (flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                    : (flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            decor.setSystemUiVisibility(flags);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decor = w.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = th.dark ? (flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                    : (flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            decor.setSystemUiVisibility(flags);
        }
    }

    private View buildScreen() {
        // Any id without a case, including TAB_HOME, falls to the home screen.
        switch (tab) {
            case TAB_TASKS: return TasksScreen.build(this);
            case TAB_MONEY: return ExpensesScreen.build(this);
            case TAB_NOTES: return NotesScreen.build(this);
            case TAB_ME: return MeScreen.build(this);
            case TAB_REMINDERS: return RemindersScreen.build(this);
            case TAB_CALENDAR: return CalendarScreen.build(this);
            case TAB_STATS: return StatsScreen.build(this);
            case TAB_ASSISTANT: return AssistantScreen.build(this);
            default: return HomeScreen2.build(this);
        }
    }

    // شاشة خطأ بدل ما التطبيق يقفل كلياً لو شاشة واحدة فشلت في البناء.
    private View errorScreen(Throwable t) {
        Theme th = Ui.th(this);
        LinearLayout box = Ui.column(this);
        Ui.pad(box, 20, 30, 20, 20);
        TextView emoji = Ui.tv(this, "⚠️", 40, th.ink, false);
        box.addView(emoji);
        TextView title = Ui.title(this, "حصلت مشكلة في الشاشة دي");
        box.addView(title, Ui.lpM(this, -2, -2, 0, 10, 0, 0));
        TextView body = Ui.tv(this,
                "باقي التطبيق شغال. تقدر تفتح السجل وتبعتلي الخطأ.",
                13.5f, th.muted, false);
        box.addView(body, Ui.lpM(this, -2, -2, 0, 6, 0, 0));
        TextView trace = new TextView(this);
        trace.setTypeface(Ui.regular());
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        String s = sw.toString();
        // The stack trace is cut to 1200 characters to keep the text view short; render has
        // already saved the full trace through Crash.
        trace.setText(s.length() > 1200 ? s.substring(0, 1200) : s);
        trace.setTextSize(10);
        trace.setTextColor(th.ink);
        trace.setTypeface(Typeface.MONOSPACE);
        trace.setTextIsSelectable(true);
        box.addView(trace, Ui.lpM(this, -1, -2, 0, 12, 0, 12));
        box.addView(Ui.secondaryButton(this, "افتح السجل", new View.OnClickListener() {
            @Override public void onClick(View v) { startActivity(new Intent(MainActivity.this, CrashActivity.class)); }
        }), Ui.lpM(this, -1, -2, 0, 0, 0, 0));
        return Ui.scroll(this, box);
    }

    private void render(boolean animate) {
        // Saves where the outgoing tab was scrolled. For example, leaving Tasks at y 300 stores
        // scrollPos[1] = 300, which is restored the next time Tasks is shown.
        if (scroll != null && shownTab >= 0) scrollPos[shownTab] = scroll.getScrollY();
        View screen;
        try {
            screen = buildScreen();
        } catch (Throwable t) {
            java.io.StringWriter sw = new java.io.StringWriter();
            t.printStackTrace(new java.io.PrintWriter(sw));
            com.caldarel.youmy.util.Crash.save(this, "خطأ في عرض الشاشة رقم " + tab + "\n\n" + sw.toString());
            screen = errorScreen(t);
        }
        contentFrame.removeAllViews();
        contentFrame.addView(screen, new FrameLayout.LayoutParams(-1, -1));
        // نحتفظ بالـ ScrollView بتاع الشاشة الجديدة لو موجود، ونرجّع مكانه القديم.
        scroll = null;
        // Only screens whose root is a ScrollView get their offset restored; for others scroll
        // stays null, so the next render saves nothing and the old entry in scrollPos is kept.
        if (screen instanceof android.widget.ScrollView) scroll = (android.widget.ScrollView) screen;
        if (scroll != null) {
            final int restore = scrollPos[tab];
            // Posted because the new view has not been laid out yet. ScrollView limits scrollTo to
            // its child's size, so scrolling right away would land at 0.
            scroll.post(new Runnable() {
                @Override public void run() { if (scroll != null) scroll.scrollTo(0, restore); }
            });
        }
        // shownTab is updated after the swap, so the next render saves the offset of this screen
        // and not the previous one.
        shownTab = tab;
        updateNav();
        if (animate) {
            // Fades in and slides up 8dp over 190 ms. refresh passes false, so data updates redraw
            // without this motion.
            screen.setAlpha(0f);
            screen.setTranslationY(Ui.dp(this, 8));
            screen.animate().alpha(1f).translationY(0).setDuration(190).start();
        }
    }

    private void updateNav() {
        Theme th = Ui.th(this);
        for (int i = 0; i < 5; i++) {
            // Slot 4 ("more") lights up for every tab without its own slot; for example, openStats
            // sets tab 7 and the "more" icon turns to the accent color.
            boolean active = (i == 0 && tab == TAB_HOME) || (i == 1 && tab == TAB_TASKS) || (i == 2 && tab == TAB_MONEY) || (i == 3 && tab == TAB_CALENDAR)
                    || (i == 4 && (tab == TAB_NOTES || tab == TAB_ME || tab == TAB_REMINDERS || tab == TAB_STATS || tab == TAB_ASSISTANT));
            int color = active ? th.accent : th.muted;
            navLabel[i].setTextColor(color);
            // A new IconDrawable is built each time, since the color is passed in when it is
            // created.
            navIcons[i].setImageDrawable(new IconDrawable(i == 0 ? "home" : i == 1 ? "tasks" : i == 2 ? "wallet" : i == 3 ? "calendar" : "more", color));
            navItems[i].setBackground(active ? Ui.round(this, th.accentSoft, 16) : Ui.round(this, 0, 16));
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // لما التطبيق يخرج من الشاشة وقفل التطبيق شغال، الجلسة بتتقفل تاني (إلا لو ده تغيير إعدادات زي تدوير الشاشة).
        if (!isChangingConfigurations() && Prefs.flag(this, "app_lock", false)) {
            Prefs.setFlag(this, "unlocked_session", false);
        }
    }

    /**
     * Rebuilds the current tab without animation, then updates the home-screen widget so it
     * matches the new data.
     */
    @Override public void refresh() { render(false); syncWidget(); }
    /**
     * Accepts only ids 0 to 4 and skips re-rendering when that tab is already shown.
     */
    @Override public void goTab(int t) { if (t >= 0 && t <= TAB_ME && tab != t) { tab = t; render(true); } }
    @Override public void openThemePicker() { Dialogs.themeSheet(this); }

    @Override public void celebrateBadges() {
        java.util.List<com.caldarel.youmy.logic.Badges.Def> won =
                com.caldarel.youmy.db.DB.get(this).checkBadges(System.currentTimeMillis());
        // Only the first newly won badge gets the sound and the sheet; any others in the list are
        // not shown here.
        if (won.isEmpty()) return;
        com.caldarel.youmy.util.Alerts.play(this, "achievement");
        Dialogs.badgeSheet(this, won.get(0));
    }
    // ── Navigation helpers ──
    public void openWeekly() { startActivity(new Intent(this, WeeklyActivity.class)); overridePendingTransition(R.anim.slide_in, R.anim.fade_out); }
    public void startVoice() {
        // نفتح المساعد وبعدين نسمع.
        if (!com.caldarel.youmy.util.Voice.available(this)) {
            com.caldarel.youmy.ui.Dialogs.info(this, "الإدخال بالصوت",
                com.caldarel.youmy.util.Voice.unavailableMessage());
            com.caldarel.youmy.util.Speech.test(this, com.caldarel.youmy.util.Voice.unavailableMessage());
            return;
        }
        // The assistant is opened before listening, so the recognized text delivered later in
        // onActivityResult lands on that screen.
        openAssistant();
        com.caldarel.youmy.util.Voice.listen(this, com.caldarel.youmy.util.Locales.current(this));
    }

    @Override protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        String text = com.caldarel.youmy.util.Voice.result(req, res, data);
        // A null from Voice.result means there is no recognized text, and nothing is announced or
        // submitted.
        if (text != null) {
            com.caldarel.youmy.util.A11y.announce(getWindow().getDecorView(), "سمعت: " + text);
            com.caldarel.youmy.ui.AssistantScreen.submit(this, text);
        }
    }
    private void syncWidget() { com.caldarel.youmy.widget.TodayWidget.refresh(this); }

    // ── Other screens ──
    public void openContent() { startActivity(new Intent(this, ContentActivity.class)); overridePendingTransition(R.anim.slide_in, R.anim.fade_out); }
    public void openTools() { startActivity(new Intent(this, ToolsActivity.class)); overridePendingTransition(R.anim.slide_in, R.anim.fade_out); }
    public void openDebts() { startActivity(new Intent(this, DebtsActivity.class)); overridePendingTransition(R.anim.slide_in, R.anim.fade_out); }
    public void openBudgets() { startActivity(new Intent(this, BudgetsActivity.class)); overridePendingTransition(R.anim.slide_in, R.anim.fade_out); }
    public void openFocus() { startActivity(new Intent(this, FocusActivity.class)); overridePendingTransition(R.anim.slide_in, R.anim.fade_out); }
    public void openHabits() { startActivity(new Intent(this, HabitsActivity.class)); overridePendingTransition(R.anim.slide_in, R.anim.fade_out); }
    public void openBackup() { startActivity(new Intent(this, BackupActivity.class)); overridePendingTransition(R.anim.slide_in, R.anim.fade_out); }
    public void openPrayers() { startActivity(new Intent(this, PrayersActivity.class)); overridePendingTransition(R.anim.slide_in, R.anim.fade_out); }
    public void openStarters() { startActivity(new Intent(this, StartersActivity.class)); overridePendingTransition(R.anim.slide_in, R.anim.fade_out); }
    public void openShop() { startActivity(new Intent(this, ShopActivity.class)); overridePendingTransition(R.anim.slide_in, R.anim.fade_out); }

    // تابات بتتعرض في نفس مكان الشاشة من غير زرار ليها في الشريط السفلي.
    public void openCalendar() { tab = TAB_CALENDAR; render(true); }
    public void openStats() { tab = TAB_STATS; render(true); }
    public void openAssistant() { tab = TAB_ASSISTANT; render(true); }
    public void openReminders() { tab = TAB_REMINDERS; render(true); }
    public void openSettings() { startActivity(new Intent(this, SettingsActivity.class)); overridePendingTransition(R.anim.slide_in, R.anim.fade_out); }

    @Override public void onBackPressed() {
        // Back first returns any other tab to home; only from home does the default back behavior
        // leave the activity.
        if (tab != TAB_HOME) {
            tab = TAB_HOME;
            render(true);
            return;
        }
        super.onBackPressed();
    }
}
