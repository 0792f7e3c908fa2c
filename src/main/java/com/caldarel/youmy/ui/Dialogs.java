/*
 * Holds every bottom sheet and picker the screens open: the date and date-time pickers, the info
 * and confirm sheets, the add/edit sheets for tasks, expenses and notes, the badge sheet, the
 * theme and wallpaper sheet, the assistant settings sheet and the "more" sheet behind the fifth
 * slot of the bottom bar. Each sheet is a padded column handed to Ui.sheet; buttons that need the
 * dialog are added after it is made and before show. Date slots live in one-element arrays shared
 * with the small click/pick classes of this package (DueDateClick, ReminderClick, SpentDateClick),
 * so a pick updates the sheet without rebuilding it. Saving writes through DB, re-arms or cancels
 * the task's alarm through Reminders, and ends with host.refresh().
 */
package com.caldarel.youmy.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarel.youmy.MainActivity;
import com.caldarel.youmy.assistant.Assistant;
import com.caldarel.youmy.assistant.GeminiEngine;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.logic.Badges;
import com.caldarel.youmy.notify.Reminders;
import com.caldarel.youmy.share.ShareCards;
import com.caldarel.youmy.share.Sharer;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Prefs;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.ThemeManager;
import com.caldarel.youmy.util.Ui;
import com.caldarel.youmy.util.Wallpapers;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

/** الشيتات والحوارات: المهام، المصاريف، الملاحظات، الشارات، المظهر، المساعد، و«المزيد». */
public final class Dialogs {
    private Dialogs() {}

    /** Receives a picked moment as epoch millis. */
    public interface DatePicked { void onPicked(long millis); }

    /** Receives the index of a tapped chip in a choice row. */
    private interface Picked { void picked(int index); }

    /** Repeat rules as DB.nextOccurrence reads them; REPEAT_LABELS is parallel to it. */
    private static final String[] REPEAT = {"", "daily", "weekly", "monthly"};
    private static final String[] REPEAT_LABELS = {"مرة واحدة", "كل يوم", "كل أسبوع", "كل شهر"};
    /** Scrim strengths offered for the wallpaper, within Wallpapers.setScrim's 0..80. */
    private static final int[] SCRIMS = {0, 20, 35, 50, 65, 80};

    // ───────────────────────── pickers ─────────────────────────

    /**
     * Date only: delivers the picked day at 00:00 local time. A zero initial opens on today. The
     * clear button is offered only when showClear is true and onClear is given.
     */
    public static void pickDate(Context c, long initial, final DatePicked onPick,
                                final Runnable onClear, boolean showClear) {
        Calendar cal = Ar.cal(initial > 0 ? initial : System.currentTimeMillis());
        DatePickerDialog d = new DatePickerDialog(c, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int day) {
                Calendar r = Calendar.getInstance();
                r.set(year, month, day);
                onPick.onPicked(Ar.startOfDay(r.getTimeInMillis()));
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        clearButton(d, "من غير ميعاد", onClear, showClear);
        d.show();
    }

    /**
     * Date, then time: DatePickedListener opens the time picker, and TimePickedListener hands the
     * merged moment to onPick. The time picker starts at initial's hour and minute.
     */
    public static void pickDateTime(Context c, long initial, DatePicked onPick,
                                    Runnable onClear, boolean showClear) {
        Calendar cal = Ar.cal(initial > 0 ? initial : defaultReminder(System.currentTimeMillis()));
        DatePickerDialog d = new DatePickerDialog(c, new DatePickedListener(c, cal, onPick),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        clearButton(d, "من غير تذكير", onClear, showClear);
        d.show();
    }

    /** Date only, with nothing to clear (DebtsActivity). */
    public static void pickDateSimple(Context c, long initial, DatePicked onPick) {
        pickDate(c, initial, onPick, null, false);
    }

    private static void clearButton(DatePickerDialog d, String label, final Runnable onClear, boolean show) {
        if (!show || onClear == null) return;
        d.setButton(DialogInterface.BUTTON_NEUTRAL, label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int which) { onClear.run(); }
        });
    }

    /**
     * The first whole hour at least 30 minutes after now: 14:20 gives 15:00, 14:40 gives 16:00.
     */
    public static long defaultReminder(long now) {
        Calendar c = Ar.cal(now + 30 * 60_000L);
        c.add(Calendar.HOUR_OF_DAY, 1);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ───────────────────────── generic sheets ─────────────────────────

    /** A title, a body and one button that closes the sheet; Ui.sheet scrolls long bodies. */
    public static void info(Context c, String title, String body) {
        LinearLayout col = column(c, title);
        add(c, col, Design.text(c, body, 13.5f, Design.theme(c).ink, false, 0), 10);
        Dialog d = Ui.sheet(c, col);
        actions(c, col, d, "تمام", null, null, null);
        d.show();
    }

    /** Runs onOk only from the OK button; the cancel button and dismissing change nothing. */
    public static void confirm(Context c, String title, String body, String okLabel, final Runnable onOk) {
        LinearLayout col = column(c, title);
        add(c, col, Design.text(c, body, 13.5f, Design.theme(c).muted, false, 0), 8);
        final Dialog d = Ui.sheet(c, col);
        actions(c, col, d, okLabel, new View.OnClickListener() {
            public void onClick(View v) { d.dismiss(); onOk.run(); }
        }, "إلغاء", null);
        d.show();
    }

    // ───────────────────────── tasks ─────────────────────────

    /**
     * Null opens a new task; a task with id 0 (CalendarScreen's draft) opens as a new task seeded
     * with its fields; any other task is edited. An empty title keeps the sheet open.
     */
    public static void taskSheet(final MainActivity host, Models.Task task) {
        final boolean editing = task != null && task.id > 0;
        final Models.Task t = task != null ? task : new Models.Task();
        final long now = System.currentTimeMillis();
        LinearLayout col = column(host, editing ? "تعديل المهمة" : "مهمة جديدة");

        final EditText title = Ui.field(host, "عنوان المهمة", t.title);
        add(host, col, title, 8);
        final EditText note = Ui.field(host, "تفاصيل (اختياري)", t.note);
        note.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        add(host, col, note, 10);

        // The slots are shared with the click and pick classes; sync redraws both labels after
        // any pick or clear.
        final long[] dueAt = {t.dueAt};
        final long[] remindAt = {t.remindAt};
        final TextView dueBtn = Ui.secondaryButton(host, "", null);
        final TextView remBtn = Ui.secondaryButton(host, "", null);
        Runnable sync = new Runnable() { public void run() {
            dueBtn.setText(dueAt[0] == 0 ? "من غير ميعاد" : "الميعاد: " + Ar.dueLabel(dueAt[0], now));
            remBtn.setText(remindAt[0] == 0 ? "من غير تذكير" : "التذكير: " + Ar.dueLabel(remindAt[0], now));
        }};
        sync.run();
        dueBtn.setOnClickListener(new DueDateClick(host, dueAt, sync));
        remBtn.setOnClickListener(new ReminderClick(host, remindAt, now, dueAt, sync));
        add(host, col, dueBtn, 10);
        add(host, col, remBtn, 8);

        final int[] priority = {Math.max(0, Math.min(2, t.priority))};
        caption(host, col, "الأولوية");
        add(host, col, choice(host, new String[]{Widgets.PRIORITY_NORMAL, Widgets.PRIORITY_IMPORTANT,
                Widgets.PRIORITY_URGENT}, priority, null), 6);
        final int[] goal = {t.isGoal ? 1 : 0};
        caption(host, col, "النوع");
        add(host, col, choice(host, new String[]{"مهمة عادية", "هدف"}, goal, null), 6);
        final int[] repeat = {Math.max(0, Arrays.asList(REPEAT).indexOf(t.repeatRule))};
        caption(host, col, "التكرار");
        add(host, col, choice(host, REPEAT_LABELS, repeat, null), 6);

        final Dialog d = Ui.sheet(host, col);
        actions(host, col, d, "احفظ", new View.OnClickListener() { public void onClick(View v) {
            String name = title.getText().toString().trim();
            if (name.isEmpty()) { Ui.toast(host, "اكتب عنوان المهمة"); return; }
            t.title = name;
            t.note = note.getText().toString().trim();
            t.dueAt = dueAt[0];
            t.remindAt = remindAt[0];
            t.priority = priority[0];
            t.isGoal = goal[0] == 1;
            t.repeatRule = REPEAT[repeat[0]];
            DB db = DB.get(host);
            if (editing) db.updateTask(t);
            else { t.createdAt = System.currentTimeMillis(); t.id = db.addTask(t); }
            // A reminder already past (or cleared) drops any alarm left from an earlier save.
            if (t.remindAt > System.currentTimeMillis() && !t.done) Reminders.schedule(host, t);
            else Reminders.cancel(host, t.id);
            d.dismiss();
            host.refresh();
        }}, null, null);
        d.show();
    }

    public static void deleteTask(final MainActivity host, final Models.Task t) {
        confirm(host, "تمسح المهمة؟", "«" + t.title + "» هتتشال خالص، ومعاها التذكير بتاعها.", "امسح",
                new Runnable() { public void run() {
                    DB.get(host).deleteTask(t.id);
                    Reminders.cancel(host, t.id);
                    host.refresh();
                }});
    }

    // ───────────────────────── expenses ─────────────────────────

    /** Null adds a new expense dated now; otherwise edits it and offers delete. */
    public static void expenseSheet(final MainActivity host, Models.Expense expense) {
        final boolean editing = expense != null;
        final Models.Expense e = editing ? expense : new Models.Expense();
        final long now = System.currentTimeMillis();
        LinearLayout col = column(host, editing ? "تعديل المصروف" : "مصروف جديد");

        // Cents back to plain typed form: 1250 gives "12.50", 1200 gives "12".
        final EditText amount = Ui.field(host, "المبلغ", !editing ? ""
                : e.amountCents % 100 == 0 ? String.valueOf(e.amountCents / 100)
                : String.format(java.util.Locale.US, "%d.%02d", e.amountCents / 100, e.amountCents % 100));
        amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        add(host, col, amount, 8);

        String[] cats = new String[DB.CATEGORIES.length];
        for (int i = 0; i < cats.length; i++) cats[i] = DB.CATEGORY_EMOJI[i] + " " + DB.CATEGORIES[i];
        final int[] cat = {editing ? Widgets.indexOfCategory(e.category) : 0};
        caption(host, col, "البند");
        add(host, col, choice(host, cats, cat, null), 6);

        final EditText note = Ui.field(host, "ملاحظة (اختياري)", e.note);
        add(host, col, note, 10);
        final long[] spentAt = {editing ? e.spentAt : now};
        TextView dateBtn = Ui.secondaryButton(host, Ar.dueLabel(spentAt[0], now), null);
        dateBtn.setOnClickListener(new SpentDateClick(host, spentAt, dateBtn));
        add(host, col, dateBtn, 10);

        final Dialog d = Ui.sheet(host, col);
        actions(host, col, d, "احفظ", new View.OnClickListener() { public void onClick(View v) {
            long cents = Ar.parseAmountCents(amount.getText().toString());
            if (cents <= 0) { Ui.toast(host, "اكتب مبلغ صحيح"); return; }
            e.amountCents = cents;
            e.category = DB.CATEGORIES[cat[0]];
            e.note = note.getText().toString().trim();
            e.spentAt = spentAt[0];
            DB db = DB.get(host);
            if (editing) db.updateExpense(e);
            else { e.createdAt = System.currentTimeMillis(); db.addExpense(e); }
            d.dismiss();
            host.refresh();
            // Expense days count toward a badge, so a save can win one.
            host.celebrateBadges();
        }}, editing ? "امسح" : null, !editing ? null : new View.OnClickListener() { public void onClick(View v) {
            d.dismiss();
            confirm(host, "تمسح المصروف؟", Ar.money(e.amountCents) + " على «" + e.category + "» هيتشال.",
                    "امسح", new Runnable() { public void run() {
                        DB.get(host).deleteExpense(e.id);
                        host.refresh();
                    }});
        }});
        d.show();
    }

    // ───────────────────────── notes ─────────────────────────

    /** Null adds a note; otherwise edits the stored row and offers delete through deleteNote. */
    public static void noteSheet(final MainActivity host, final Models.Note n) {
        final DB db = DB.get(host);
        // Editing starts from the stored row, falling back to the caller's copy if it is gone.
        Models.Note stored = n == null ? null : db.note(n.id);
        final Models.Note note = stored != null ? stored : n != null ? n : new Models.Note();
        LinearLayout col = column(host, n != null ? "تعديل الملاحظة" : "ملاحظة جديدة");
        final EditText title = Ui.field(host, "العنوان (اختياري)", note.title);
        add(host, col, title, 8);
        final EditText body = Ui.field(host, "اكتب اللي في بالك…", note.body);
        body.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        body.setMinLines(4);
        body.setGravity(Gravity.TOP | Gravity.START);
        add(host, col, body, 10);

        final Dialog d = Ui.sheet(host, col);
        actions(host, col, d, "احفظ", new View.OnClickListener() { public void onClick(View v) {
            note.title = title.getText().toString().trim();
            note.body = body.getText().toString().trim();
            if (note.title.isEmpty() && note.body.isEmpty()) { Ui.toast(host, "اكتب حاجة الأول"); return; }
            if (n != null) db.updateNote(note);
            else { note.createdAt = note.updatedAt = System.currentTimeMillis(); db.addNote(note); }
            d.dismiss();
            host.refresh();
        }}, n != null ? "امسح" : null, n == null ? null : new View.OnClickListener() { public void onClick(View v) {
            d.dismiss();
            deleteNote(host, note);
        }});
        d.show();
    }

    public static void deleteNote(final MainActivity host, final Models.Note n) {
        String name = n.title.isEmpty() ? NotesScreen.firstLine(n.body) : n.title;
        confirm(host, "تمسح الملاحظة؟", "«" + name + "» هتتشال خالص.", "امسح", new Runnable() {
            public void run() { DB.get(host).deleteNote(n.id); host.refresh(); }
        });
    }

    // ───────────────────────── badges ─────────────────────────

    /** Badge title, description, progress toward its target, and a share button once unlocked. */
    public static void badgeSheet(final MainActivity host, final Badges.Def b) {
        Theme th = Design.theme(host);
        DB db = DB.get(host);
        final long now = System.currentTimeMillis();
        boolean unlocked = db.isBadgeUnlocked(b.id);
        // Progress is clamped to the target, as on the badge wall.
        int prog = Math.min(Badges.progress(b, db.badgeStats(now)), b.target);

        LinearLayout col = column(host, null);
        col.setGravity(Gravity.CENTER_HORIZONTAL);
        col.addView(Design.iconBadge(host, b.icon, unlocked ? th.accent : Theme.alpha(th.ink, 0.08f),
                unlocked ? th.onAccent : th.muted, 56));
        col.addView(Design.h1(host, b.title), Design.lpM(host, -2, -2, 0, 10, 0, 0));
        add(host, col, center(Design.text(host, b.desc, 13, th.muted, false, 0)), 4);
        add(host, col, HomeScreen2.progressBar(host, b.target == 0 ? 0 : (float) prog / b.target,
                unlocked ? th.accent : Theme.alpha(th.ink, 0.18f)), 14);
        add(host, col, center(Design.text(host, unlocked ? "الشارة دي بقت بتاعتك 🎉"
                : Ar.number(prog) + " من " + Ar.number(b.target) + " — فاضلك " + Ar.number(b.target - prog),
                12.5f, unlocked ? th.accent : th.ink, true, 0)), 8);

        final Dialog d = Ui.sheet(host, col);
        if (unlocked) {
            actions(host, col, d, "شارك الإنجاز", new View.OnClickListener() { public void onClick(View v) {
                File f = ShareCards.achievement(host, b.emoji, b.title, b.desc, Ar.dateFull(now));
                if (f == null) { Ui.toast(host, "مش قادر أجهز الصورة، جرّب تاني"); return; }
                Sharer.shareImage(host, f, "فتحت شارة «" + b.title + "» في تطبيق يومي");
            }}, "تمام", null);
        } else {
            actions(host, col, d, "تمام", null, null, null);
        }
        d.show();
    }

    // ───────────────────────── theme + wallpaper ─────────────────────────

    /** Palette, wallpaper and scrim choices; each tap saves, closes and recreates the activity. */
    public static void themeSheet(final Activity a) {
        LinearLayout col = column(a, "المظهر");
        final Dialog[] d = new Dialog[1];

        final Theme[] themes = ThemeManager.all();
        String[] names = new String[themes.length];
        int cur = 0;
        String curId = ThemeManager.get(a).id;
        for (int i = 0; i < names.length; i++) {
            names[i] = themes[i].name;
            if (themes[i].id.equals(curId)) cur = i;
        }
        caption(a, col, "الألوان");
        add(a, col, choice(a, names, new int[]{cur}, new Picked() { public void picked(int i) {
            ThemeManager.set(a, themes[i].id);
            d[0].dismiss();
            a.recreate();
        }}), 6);

        String[] walls = new String[Wallpapers.ALL.length];
        int wall = 0;
        String wallId = Wallpapers.current(a).id;
        for (int i = 0; i < walls.length; i++) {
            walls[i] = Wallpapers.ALL[i].name;
            if (Wallpapers.ALL[i].id.equals(wallId)) wall = i;
        }
        caption(a, col, "الخلفية");
        add(a, col, choice(a, walls, new int[]{wall}, new Picked() { public void picked(int i) {
            Wallpapers.set(a, Wallpapers.ALL[i].id);
            d[0].dismiss();
            a.recreate();
        }}), 6);

        String[] scrims = new String[SCRIMS.length];
        int scrim = -1;
        for (int i = 0; i < SCRIMS.length; i++) {
            scrims[i] = Ar.number(SCRIMS[i]) + "٪";
            if (SCRIMS[i] == Wallpapers.scrim(a)) scrim = i;
        }
        caption(a, col, "تغميق الخلفية (عشان الكلام يبان)");
        add(a, col, choice(a, scrims, new int[]{scrim}, new Picked() { public void picked(int i) {
            Wallpapers.setScrim(a, SCRIMS[i]);
            d[0].dismiss();
            a.recreate();
        }}), 6);

        d[0] = Ui.sheet(a, col);
        actions(a, col, d[0], "تمام", null, null, null);
        d[0].show();
    }

    // ───────────────────────── assistant ─────────────────────────

    /**
     * Provider chips, then the chosen provider's key, address and model as Assistant reads them
     * (key slot per provider, "assistant_endpoint_<p>" or Gemini's "assistant_base_gemini",
     * "assistant_model_<p>"). Empty fields fall back to the defaults, shown as hints. "جرّب" saves first, then runs TryAssistantClick.
     */
    public static void assistantSettingsSheet(final Activity a) {
        final String[] ids = {Assistant.PROVIDER_POLLINATIONS, Assistant.PROVIDER_GROQ,
                Assistant.PROVIDER_GEMINI, Assistant.PROVIDER_CUSTOM};
        String[] labels = {"Pollinations مجاني", "Groq", "Gemini", "خدمة مخصصة"};
        final String p = Assistant.provider(a);
        final Dialog[] d = new Dialog[1];
        LinearLayout col = column(a, "إعدادات المساعد");
        add(a, col, Design.text(a, Assistant.modeLabel(a), 11.5f, Design.theme(a).muted, false, 0), 4);
        caption(a, col, "الخدمة");
        add(a, col, choice(a, labels, new int[]{Arrays.asList(ids).indexOf(p)}, new Picked() {
            public void picked(int i) {
                // Reopened so the fields show the newly chosen provider's own settings.
                Assistant.setProvider(a, ids[i]);
                d[0].dismiss();
                assistantSettingsSheet(a);
            }}), 6);

        final String keyPref = Assistant.PROVIDER_GROQ.equals(p) ? "groq_key"
                : Assistant.PROVIDER_GEMINI.equals(p) ? "gemini_key"
                : Assistant.PROVIDER_CUSTOM.equals(p) ? "custom_key" : "assistant_key";
        final EditText key = Ui.field(a, Assistant.PROVIDER_GROQ.equals(p)
                ? "مفتاح Groq المجاني (" + Assistant.GROQ_KEYS_URL + ")"
                : Assistant.PROVIDER_GEMINI.equals(p) ? "مفتاح Gemini" : "المفتاح (اختياري)",
                Prefs.get(a, keyPref, ""));
        add(a, col, key, 10);
        // Gemini's address has its own setting with GeminiEngine.BASE as default; the others use
        // the per-provider endpoint, where empty means Assistant's default.
        boolean gemini = Assistant.PROVIDER_GEMINI.equals(p);
        final String addrPref = gemini ? "assistant_base_gemini" : "assistant_endpoint_" + p;
        final String addrDefault = gemini ? GeminiEngine.BASE : "";
        final EditText endpoint = Ui.field(a, "العنوان: " + orDash(gemini ? addrDefault : Assistant.endpoint(a)),
                Prefs.get(a, addrPref, addrDefault));
        add(a, col, endpoint, 10);
        final EditText model = Ui.field(a, "الموديل: " + orDash(Assistant.model(a)),
                Prefs.get(a, "assistant_model_" + p, ""));
        add(a, col, model, 10);

        final Runnable save = new Runnable() { public void run() {
            Prefs.set(a, keyPref, key.getText().toString().trim());
            String addr = endpoint.getText().toString().trim();
            Prefs.set(a, addrPref, addr.isEmpty() ? addrDefault : addr);
            Prefs.set(a, "assistant_model_" + p, model.getText().toString().trim());
        }};
        final View.OnClickListener tryIt = new TryAssistantClick(a, a);
        d[0] = Ui.sheet(a, col);
        actions(a, col, d[0], "احفظ", new View.OnClickListener() { public void onClick(View v) {
            save.run();
            d[0].dismiss();
            Ui.toast(a, "اتحفظ");
        }}, "جرّب", new View.OnClickListener() { public void onClick(View v) {
            save.run();
            tryIt.onClick(v);
        }});
        d[0].show();
    }

    private static String orDash(String s) { return s.isEmpty() ? "—" : s; }

    // ───────────────────────── more ─────────────────────────

    /** The fifth bottom-bar slot: every tab and screen without its own slot, three to a row. */
    public static void moreSheet(final MainActivity host) {
        String[] labels = {"ملاحظاتي", "إنجازاتي", "التذكيرات", "الإحصائيات", "المساعد", "الإدخال بالصوت",
                "ملخص الأسبوع", "العادات", "التركيز", "الميزانية", "الديون", "المشتريات",
                "مواقيت الصلاة", "أفكار للبداية", "مكتبة المحتوى", "الأدوات", "نسخة احتياطية", "الإعدادات"};
        String[] icons = {"note", "heart", "bell", "chart", "spark", "chevron",
                "calendar", "flame", "target", "wallet", "receipt", "cart",
                "moon", "sun", "search", "edit", "share", "settings"};
        final Runnable[] go = {
                () -> host.goTab(MainActivity.TAB_NOTES), () -> host.goTab(MainActivity.TAB_ME),
                host::openReminders, host::openStats, host::openAssistant, host::startVoice,
                host::openWeekly, host::openHabits, host::openFocus, host::openBudgets,
                host::openDebts, host::openShop, host::openPrayers, host::openStarters,
                host::openContent, host::openTools, host::openBackup, host::openSettings};
        Theme th = Design.theme(host);
        LinearLayout col = column(host, "المزيد");
        final Dialog d = Ui.sheet(host, col);
        LinearLayout row = null;
        for (int i = 0; i < labels.length; i++) {
            if (i % 3 == 0) {
                row = Design.row(host);
                add(host, col, row, i == 0 ? 10 : 4);
            }
            final int index = i;
            LinearLayout tile = Design.column(host);
            tile.setGravity(Gravity.CENTER);
            Design.pad(tile, 4, 10, 4, 10);
            tile.addView(Design.iconBadge(host, icons[i], Theme.alpha(th.accent, th.dark ? 0.18f : 0.10f),
                    th.accent, 40));
            tile.addView(center(Design.text(host, labels[i], 11.5f, th.ink, true, 0)),
                    Design.lpM(host, -1, -2, 0, 6, 0, 0));
            Design.ripple(tile, 16, false);
            tile.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // Closed first, so a tab switch or a new screen is not hidden behind the sheet.
                d.dismiss();
                go[index].run();
            }});
            A11y.button(tile, labels[i]);
            row.addView(tile, new LinearLayout.LayoutParams(0, -2, 1));
        }
        d.show();
    }

    // ───────────────────────── scaffolding ─────────────────────────

    /** The sheet body every sheet starts from: a padded column with an optional h1 title. */
    private static LinearLayout column(Context c, String title) {
        LinearLayout col = Design.column(c);
        Design.pad(col, 20, 6, 20, 24);
        if (title != null) col.addView(Design.h1(c, title));
        return col;
    }

    /** Adds a full-width child with a top margin in dp. */
    private static void add(Context c, LinearLayout col, View v, int topDp) {
        col.addView(v, Design.lpM(c, -1, -2, 0, topDp, 0, 0));
    }

    /** A small muted label above a group of chips. */
    private static void caption(Context c, LinearLayout col, String text) {
        add(c, col, Design.text(c, text, 11.5f, Design.theme(c).muted, true, 0), 14);
    }

    private static TextView center(TextView t) {
        t.setGravity(Gravity.CENTER);
        return t;
    }

    /**
     * The button row at the foot of a sheet: the primary button and, when otherLabel is given, a
     * secondary one beside it. A null listener just closes the sheet.
     */
    private static void actions(Context c, LinearLayout col, final Dialog d, String okLabel,
                                View.OnClickListener onOk, String otherLabel, View.OnClickListener onOther) {
        View.OnClickListener close = new View.OnClickListener() { public void onClick(View v) { d.dismiss(); } };
        LinearLayout row = Design.row(c);
        TextView ok = Ui.primaryButton(c, okLabel, onOk != null ? onOk : close);
        A11y.button(ok, okLabel);
        row.addView(ok, Ui.lpW(c, 1, 0));
        if (otherLabel != null) {
            TextView other = Ui.secondaryButton(c, otherLabel, onOther != null ? onOther : close);
            A11y.button(other, otherLabel);
            // A fixed gap between the two halves, the same on either reading direction.
            row.addView(new View(c), new LinearLayout.LayoutParams(Ui.dp(c, 8), 1));
            row.addView(other, Ui.lpW(c, 1, 0));
        }
        add(c, col, row, 16);
    }

    /**
     * One-of-many chips in a sideways-scrolling row. sel[0] holds the chosen index (-1 for none)
     * and follows taps; the row is redrawn so the new chip shows as selected, then then runs.
     */
    private static View choice(Context c, String[] labels, int[] sel, Picked then) {
        LinearLayout row = Design.row(c);
        HorizontalScrollView hs = new HorizontalScrollView(c);
        hs.setHorizontalScrollBarEnabled(false);
        hs.addView(row);
        fillChoice(c, row, labels, sel, then);
        return hs;
    }

    private static void fillChoice(final Context c, final LinearLayout row, final String[] labels,
                                   final int[] sel, final Picked then) {
        row.removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            TextView chip = Ui.chipView(c, labels[i], i == sel[0]);
            chip.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                sel[0] = index;
                fillChoice(c, row, labels, sel, then);
                if (then != null) then.picked(index);
            }});
            A11y.button(chip, labels[i] + (i == sel[0] ? "، مختار" : ""));
            row.addView(chip, Design.lpM(c, -2, -2, 0, 0, 7, 0));
        }
    }
}
