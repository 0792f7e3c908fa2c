/*
 * Builds the settings screen as one scrollable column of cards: notification permission,
 * exact-alarm status, a list of tappable preference rows, and a data-wipe card. onCreate builds
 * the fixed frame once; render() throws away and rebuilds everything inside the body field, and
 * runs again from onResume, after a permission answer and after a wipe, so every status shown is
 * re-read each time. Toggles that change how the whole screen looks call recreate() instead.
 * Bottom sheets for language, alert types and single tones are built on demand, and the type and
 * tone sheets reopen each other. Voice input results arrive in onActivityResult and are passed on
 * to MainActivity.
 */
package com.caldarel.youmy;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.notify.Notifier;
import com.caldarel.youmy.notify.Reminders;
import com.caldarel.youmy.ui.Dialogs;
import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Alerts;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Crash;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Locales;
import com.caldarel.youmy.util.Prefs;
import com.caldarel.youmy.util.Sound;
import com.caldarel.youmy.util.Speech;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;
import com.caldarel.youmy.util.Voice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/** شاشة الإعدادات. */
public class SettingsActivity extends Activity {

    /**
     * Static text for the "app limits" info dialog; it is handed to Dialogs.info as is when that
     * row is tapped.
     */
    private static final String LIMITS =
            "اللي شغال:\n"
            + "• مهام بميعاد وأهمية، وتذكيرات بتشتغل والتطبيق مقفول.\n"
            + "• مصاريف مع إجمالي الشهر وتقسيم بالبند.\n"
            + "• ملاحظات مع بحث.\n"
            + "• تحدي يومي وستريك وشارات.\n"
            + "• صور مشاركة وملخص أسبوعي وقوايم مشتريات.\n\n"
            + "اللي محدود:\n"
            + "• مفيش مزامنة بين الأجهزة ولا نسخة احتياطية سحابية، لأن مفيش سيرفر.\n"
            + "• قائمة المشتريات بتتبعت نص أو صورة، مش رابط بيتعدل مباشرة.\n"
            + "• دقة التذكير بتعتمد على سماح النظام بالتوقيت الدقيق وعلى توفير البطارية.\n"
            + "• مفيش إعلانات ولا اشتراك في النسخة دي.";

    /**
     * Static privacy text shown by the privacy row. Its last line refers to the wipe button that
     * render() places in the data card below.
     */
    private static final String PRIVACY =
            "بياناتك (المهام والمصاريف والملاحظات) متخزنة على تليفونك جوه التطبيق.\n\n"
            + "• مفيش حساب ولا تسجيل دخول، ومفيش تتبع ولا تحليلات ولا إعلانات.\n"
            + "• التطبيق مش بيستخدم الإنترنت غير في المساعد الذكي، وبس لما تسأله سؤال مفتوح.\n"
            + "• في الحالة دي بيتبعت ملخص صغير (عدد المهام وأسماء المهام المفتوحة وإجمالي مصاريف الشهر وعدد الملاحظات والستريك) لخدمة مجانية على الإنترنت، مش كل بياناتك.\n"
            + "• الخدمة المجانية دي طرف تالت: ممكن تتأخر أو تتوقف أو تحدّ استخدامك. لو حصل كده بيظهرلك السبب ومفيش إجابة متألّفة.\n"
            + "• تقدر تستخدم الأوامر المحلية من غير إنترنت ولا إرسال أي حاجة.\n"
            + "• تقدر تمسح كل بياناتك في أي وقت من الزرار اللي تحت.";

    /**
     * Text for the about dialog. The about row subtitle and the footer line in render() keep their
     * own copies of this summary, so editing this constant does not update them.
     */
    private static final String ABOUT =
            "يومي — تنظيم يومك في مكان واحد.\n\n"
            + "الإصدار 1.0.0\n"
            + "المطور: سامي ناصر\n\n"
            + "تطبيق مجاني بالكامل: مفيش اشتراك، مفيش نسخة مدفوعة، ومفيش إعلانات.";

    /**
     * Holder that render() empties and refills. It is created once in onCreate, so render() must
     * never run before onCreate.
     */
    private LinearLayout body;

    @Override protected void onCreate(Bundle s) {
        super.onCreate(s);
        A11y.applyTextScale(this);
                // Forces right-to-left layout on the whole window regardless of the device locale.
                // localeSheet's own text says the direction stays right-to-left in every language,
                // and this line is what keeps that true.
                getWindow().getDecorView().setLayoutDirection(android.util.LayoutDirection.RTL);
        Theme th = Ui.th(this);
        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(th));
        setContentView(root);
        root.addView(Widgets.topBar(this, "الإعدادات"));
        body = Ui.column(this);
        // Height 0 with weight 1 makes the body take all the vertical space left under the top
        // bar, so the scroll view added in render() fills the rest of the screen.
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // First build of the content. onResume runs right after onCreate and calls render() again;
        // removeAllViews at the start of render() keeps that second pass from duplicating views.
        render();
    }

    /**
     * Rebuilds the whole screen from current state: permission checks, prefs and the crash log are
     * all read again. That makes it safe to call whenever outside state may have changed. Each
     * call builds a fresh scroll view, so scroll position is not kept.
     */
    private void render() {
        Theme th = Ui.th(this);
        body.removeAllViews();
        // This local deliberately shadows the field: cards are stacked into a new column, and only
        // at the end is that column wrapped in a scroll view and added to this.body.
        LinearLayout body = Ui.column(this);
        Ui.pad(body, 18, 6, 18, 26);

        // الإشعارات — أساسية عشان التطبيق يعرف يبعتلك التذكيرات
        LinearLayout nc = Ui.card(this);
        nc.addView(Ui.section(this, "الإشعارات"));
        // Read on every render, so coming back from system settings with notifications enabled
        // flips this card to its granted state through onResume.
        boolean notifOn = notificationsGranted();
        nc.addView(Widgets.statRow(this, "إشعارات التطبيق",
                notifOn ? "مسموحة" : "مقفولة", notifOn ? th.accent : 0xFFDC2626));
        nc.addView(Ui.tv(this, notifOn
                ? "التذكيرات بتوصلك كإشعار على التليفون."
                : "من غير السماح ده، التذكيرات مش هتظهر. دوس على الزرار واسمح بالإشعارات.",
                12f, th.muted, false), Ui.lpM(this, ViewGroup.LayoutParams.MATCH_PARENT, -2, 0,6,0,10));
        // The request button appears only while notifications are off. The settings button below
        // is always shown, so users can also turn them off again.
        if (!notifOn) {
            nc.addView(Ui.primaryButton(this, "اسمح بالإشعارات",
                    new View.OnClickListener() { public void onClick(View v) {
                        // POST_NOTIFICATIONS is a runtime permission only from API 33. Request
                        // code 11 is not checked later: onRequestPermissionsResult re-renders for
                        // any code.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 11);
                        } else {
                            // Below API 33 there is no runtime prompt, so the only way to enable
                            // notifications is the system settings page.
                            openNotificationSettings();
                        }
                    }}), Ui.lpM(this, ViewGroup.LayoutParams.MATCH_PARENT, -2, 0,0,0,6));
        }
        nc.addView(Ui.secondaryButton(this, "افتح إعدادات الإشعارات", new View.OnClickListener() {
            public void onClick(View v) { openNotificationSettings(); }
        }), Ui.lpM(this, ViewGroup.LayoutParams.MATCH_PARENT, -2, 0,4,0,0));
        if (notifOn) {
            // The test link is offered only when notifications are allowed, because otherwise the
            // sample reminder could not appear.
            nc.addView(Ui.link(this, "جرّب إشعار دلوقتي", new View.OnClickListener() {
                public void onClick(View v) {
                    // Sends a sample reminder through the same Notifier path real reminders use,
                    // with a fixed id and text. The toast is shown right away whether or not the
                    // notification is displayed.
                    Notifier.showReminder(SettingsActivity.this, 99001L, "ده إشعار تجريبي من يومي");
                    Ui.toast(SettingsActivity.this, "لو الإشعارات شغالة هتلاقيه فوق");
                }
            }), Ui.lpM(this, ViewGroup.LayoutParams.MATCH_PARENT, -2, 0,6,0,0));
        }
        body.addView(nc);
        body.addView(Ui.space(this, 12));

        // دقة التذكير
        LinearLayout pc = Ui.card(this);
        pc.addView(Ui.section(this, "دقة التذكيرات"));
        // Re-checked on every render. If the user grants exact alarms in system settings and
        // returns, onResume shows the new state.
        boolean exact = Reminders.canBeExact(this);
        pc.addView(Widgets.statRow(this, "توقيت دقيق", exact ? "متاح" : "مش مسموح", exact ? th.accent : 0xFFDC2626));
        pc.addView(Ui.tv(this, exact
                ? "التذكيرات بتوصل في نفس الدقيقة اللي اخترتها."
                : "النظام مش بيسمح بتوقيت دقيق، فالتذكير ممكن يتأخر شوية. تقدر تسمح بيه من إعدادات النظام.",
                12f, th.muted, false), Ui.lpM(this, ViewGroup.LayoutParams.MATCH_PARENT, -2, 0,6,0,10));
        // The request-exact-alarm settings action exists only from API 31, so on older systems a
        // non-exact status is shown with no button to change it.
        if (!exact && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pc.addView(Ui.secondaryButton(this, "اسمح بالتوقيت الدقيق", new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        // The package URI points the settings screen at this app instead of a
                        // general list.
                        i.setData(Uri.parse("package:" + getPackageName()));
                        // Any failure to start the intent, such as no activity handling it on the
                        // device, is caught and shown as a toast instead of crashing.
                        startActivity(i);
                    } catch (Exception e) { Ui.toast(SettingsActivity.this, "مش قادر أفتح الإعداد ده على الجهاز"); }
                }
            }), Ui.lpM(this, ViewGroup.LayoutParams.MATCH_PARENT, -2, 0,0,0,0));
        }
        body.addView(pc);
        body.addView(Ui.space(this, 12));

        // الإعدادات العامة
        LinearLayout sc = Ui.card(this);
        sc.addView(row("spark", "المساعد الذكي", "خدمة أونلاين مجانية + أوامر محلية", new View.OnClickListener() {
            public void onClick(View v) { Dialogs.assistantSettingsSheet(SettingsActivity.this); }
        }));
        sc.addView(Ui.divider(this));
        sc.addView(row("sun", "المظهر والخلفية", "غيّر الخلفية والألوان", new View.OnClickListener() {
            public void onClick(View v) { Dialogs.themeSheet(SettingsActivity.this); }
        }));
        sc.addView(Ui.divider(this));
        sc.addView(row("note", "حدود التطبيق", "إيه اللي شغال وإيه اللي لسه محدود", new View.OnClickListener() {
            public void onClick(View v) { Dialogs.info(SettingsActivity.this, "حدود التطبيق", LIMITS); }
        }));
        // تشغيل/إقفال الأصوات
        sc.addView(Ui.divider(this));
        // Captured at render time. The click handler writes the opposite of this value, which
        // stays correct because recreate() rebuilds the row with the new state after every tap.
        final boolean soundOn = Sound.enabled(this);
        sc.addView(row("bell", "الأصوات", soundOn
                ? "مفعّلة: صوت خفيف عند إتمام مهمة أو إنجاز"
                : "مقفولة", new View.OnClickListener() {
            public void onClick(View v) {
                Sound.setEnabled(SettingsActivity.this, !soundOn);
                // Plays the tap sound right after the new setting is saved.
                Sound.play(SettingsActivity.this, R.raw.snd_tap);
                // recreate() reruns onCreate, so the subtitle is rebuilt from the saved value.
                recreate();
            }
        }));

        // ===== اللغة والعملة =====
        sc.addView(Ui.divider(this));
        // Subtitle joins the saved language name and the currency, separated by a bullet.
        sc.addView(row("sun", "اللغة والأرقام",
                Locales.saved(this).name + " • " + Locales.currency(), new View.OnClickListener() {
            public void onClick(View v) { localeSheet(); }
        }));

        // ===== إدخال بالصوت =====
        sc.addView(Ui.divider(this));
        sc.addView(row("spark", "الإدخال بالصوت",
                Voice.available(this) ? "شغال: اضغط واسمع، وقول طلبك" : "مش متاح على الموبايل ده",
                new View.OnClickListener() {
            public void onClick(View v) {
                // Availability is checked again on tap, not taken from the render-time subtitle.
                // The recognised text comes back through onActivityResult.
                if (Voice.available(SettingsActivity.this)) {
                    Voice.listen(SettingsActivity.this, Locales.current(SettingsActivity.this));
                } else {
                    Dialogs.info(SettingsActivity.this, "الإدخال بالصوت", Voice.unavailableMessage());
                }
            }
        }));

        // ===== القراءة بصوت عالي =====
        sc.addView(Ui.divider(this));
        // Same captured-value toggle pattern as the sound row.
        final boolean ttsOn = Speech.enabled(this);
        sc.addView(row("bell", "القراءة بصوت عالي",
                ttsOn ? "مفعّلة: التطبيق بيقرا الشاشة وردود المساعد"
                      : "مقفولة — تقدر تشغّلها من هنا",
                new View.OnClickListener() {
            public void onClick(View v) {
                Speech.setEnabled(SettingsActivity.this, !ttsOn);
                // Only when switching on does it start the speech engine; once the engine reports
                // ready, the status line is shown in a dialog, unless this screen was closed
                // meanwhile. Switching off only saves the flag.
                if (!ttsOn) {
                    Speech.init(SettingsActivity.this, new Speech.Ready() {
                        public void onReady(boolean ok) {
                            if (isFinishing() || isDestroyed()) return;
                            Dialogs.info(SettingsActivity.this, "القراءة بصوت عالي",
                                    Speech.statusLine(SettingsActivity.this));
                        }
                    });
                }
                // Rebuilt in place, not recreated: the engine answers later, and its dialog needs
                // this activity still alive.
                render();
            }
        }));

        // ===== سرعة القراءة =====
        sc.addView(Ui.divider(this));
        // Cycles through three speeds. A value of 0.85 or below reads as slow, 1.2 or above as
        // fast, anything between as normal. Tapping moves slow to 1.0, normal to 1.3 and fast to
        // 0.8, so starting at 1.0 the taps go 1.0 → 1.3 → 0.8 → 1.0.
        final float r = Speech.rate(this);
        sc.addView(row("chart", "سرعة القراءة",
                (r <= 0.85f ? "بطيئة" : (r >= 1.2f ? "سريعة" : "عادية")), new View.OnClickListener() {
            public void onClick(View v) {
                float next = r <= 0.85f ? 1.0f : (r >= 1.2f ? 0.8f : 1.3f);
                Speech.setRate(SettingsActivity.this, next);
                // Speaks a short sample at the new rate before recreate() refreshes the label.
                Speech.test(SettingsActivity.this, "دي سرعة القراءة الجديدة");
                recreate();
            }
        }));

        // ===== الخط الكبير =====
        sc.addView(Ui.divider(this));
        // The click handler reads big_text again rather than using this captured copy, so the
        // toggle always flips the stored value. recreate() then reruns onCreate, including the
        // text-scale step.
        final boolean big = Prefs.flag(this, "big_text", false);
        sc.addView(row("note", "خط كبير",
                big ? "مفعّل" : "مقفول", new View.OnClickListener() {
            public void onClick(View v) {
                Prefs.setFlag(SettingsActivity.this, "big_text",
                        !Prefs.flag(SettingsActivity.this, "big_text", false));
                recreate();
            }
        }));

        // ===== تجربة الصوت =====
        sc.addView(Ui.divider(this));
        // The subtitle is the speech status at render time. The click starts the engine and then
        // speaks a sample on success, or explains the failure using the same status line.
        sc.addView(row("spark", "جرّب الصوت",
                Speech.statusLine(this), new View.OnClickListener() {
            public void onClick(View v) {
                Speech.init(SettingsActivity.this, new Speech.Ready() {
                    public void onReady(boolean ok) {
                        String msg = Speech.statusLine(SettingsActivity.this);
                        if (ok) {
                            Speech.test(SettingsActivity.this, "أهلاً بيك في يومي. الصوت شغال تمام.");
                            Dialogs.info(SettingsActivity.this, "جرّب الصوت", msg);
                        } else {
                            Dialogs.info(SettingsActivity.this, "الصوت مش متاح", msg);
                        }
                    }
                });
            }
        }));

        // ===== قفل التطبيق =====
        sc.addView(Ui.divider(this));
        // Turning the lock on requires a secure device lock. Turning it off is always allowed.
        final boolean locked = Prefs.flag(this, "app_lock", false);
        sc.addView(row("settings", "قفل التطبيق",
                locked ? "مفعّل — بيسأل قفل الموبايل عند الفتح" : "مقفول", new View.OnClickListener() {
            public void onClick(View v) {
                // القفل بيعتمد على قفل الموبايل نفسه
                KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                // A missing KeyguardManager is treated the same as having no secure lock.
                boolean hasLock = km != null && km.isKeyguardSecure();
                if (!locked && !hasLock) {
                    Dialogs.info(SettingsActivity.this, "قفل التطبيق",
                            "الموبايل مش عليه قفل. سجّل PIN أو بصمة من إعدادات أندرويد، وبعدها القفل هنا هيشتغل.\n"
                            + "مش بنخزّن PIN جوه التطبيق لأنه أضعف من قفل النظام.");
                    return;
                }
                // Every toggle also sets unlocked_session to true, in either direction, before the
                // screen is recreated.
                Prefs.setFlag(SettingsActivity.this, "app_lock", !locked);
                Prefs.setFlag(SettingsActivity.this, "unlocked_session", true);
                recreate();
            }
        }));
        // أصوات التنبيهات لكل نوع
        sc.addView(Ui.divider(this));
        sc.addView(row("bell", "أصوات التنبيهات",
                "لكل نوع صوته: تذكير، مهمة، إنجاز، أذان، مؤقت",
                new View.OnClickListener() {
            // Opens the type list; picking a type hands off to toneSheet, which reopens this list
            // after a choice.
            @Override public void onClick(View v) { alertTypesSheet(); }
        }));

        sc.addView(Ui.divider(this));
        sc.addView(row("note", "الخطوط والتراخيص", "خط طجوال (Tajawal) برخصة OFL", new View.OnClickListener() {
            public void onClick(View v) {
                // The licence text is read from assets on each tap. readLicence() never throws,
                // because it falls back to a short fixed text.
                Dialogs.info(SettingsActivity.this, "ترخيص الخط", readLicence());
            }
        }));
        sc.addView(Ui.divider(this));
        sc.addView(row("settings", "الخصوصية وبياناتك", "إيه اللي بيتخزن وفين", new View.OnClickListener() {
            public void onClick(View v) { Dialogs.info(SettingsActivity.this, "الخصوصية وبياناتك", PRIVACY); }
        }));
        // لو في خطأ محفوظ بنعرض رابط لشاشة آخر خطأ
        if (!Crash.read(this).isEmpty()) {
            sc.addView(Ui.divider(this));
            sc.addView(row("bell", "آخر خطأ", "شوف آخر خطأ حصل في التطبيق", new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(SettingsActivity.this, CrashActivity.class));
                }
            }));
        }

        sc.addView(Ui.divider(this));
        sc.addView(row("spark", "عن التطبيق", "يومي 1.0.0 • المطور سامي ناصر", new View.OnClickListener() {
            public void onClick(View v) { Dialogs.info(SettingsActivity.this, "عن التطبيق", ABOUT); }
        }));
        body.addView(sc);
        body.addView(Ui.space(this, 12));

        // بياناتك
        LinearLayout dc = Ui.card(this);
        dc.addView(Ui.section(this, "بياناتك"));
        dc.addView(Ui.tv(this, "كل المهام والمصاريف والملاحظات متخزنة على التليفون بس. لو مسحت التطبيق، البيانات بتتمسح معاه.",
                12f, th.muted, false), Ui.lpM(this, ViewGroup.LayoutParams.MATCH_PARENT, -2, 0,6,0,10));
        TextView wipe = Ui.secondaryButton(this, "امسح كل البيانات", new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is deleted until the user confirms in this dialog.
                Dialogs.confirm(SettingsActivity.this, "تمسح كل البيانات؟",
                        "كل المهام والمصاريف والملاحظات والقوايم والشارات هتتشال نهائي. مش هينفع نرجّعها.",
                        "امسح كل حاجة", new Runnable() { public void run() {
                            // The database is wiped and the crash log cleared before render(), so
                            // the rebuilt screen already shows the empty state.
                            DB.get(SettingsActivity.this).wipeEverything();
                            Crash.clear(SettingsActivity.this);
                            Ui.toast(SettingsActivity.this, "كل البيانات اتمسحت");
                            render();
                        }});
            }
        });
        // Tinted with the same fixed warning colour as blocked statuses, to mark the button as
        // destructive.
        wipe.setTextColor(0xFFDC2626);
        dc.addView(wipe, Ui.lpM(this, ViewGroup.LayoutParams.MATCH_PARENT, -2, 0,0,0,0));
        body.addView(dc);

        // سطر الإصدار في آخر الشاشة
        TextView foot = Ui.tv(this, "يومي 1.0.0 — مجاني بالكامل، من غير إعلانات ولا اشتراك.", 11.5f, th.muted, false);
        foot.setGravity(Gravity.CENTER);
        body.addView(foot, Ui.lpM(this, ViewGroup.LayoutParams.MATCH_PARENT, -2, 0,18,0,0));

        // Both dimensions are MATCH_PARENT (-1), so the scroll view fills the weighted body area
        // from onCreate.
        this.body.addView(Ui.scroll(this, body), new LinearLayout.LayoutParams(-1, -1));
    }

    /** شيت اختيار اللغة والعملة. */
    private void localeSheet() {
        // Lists every option in Locales.ALL as a chip and highlights the saved one. Picking an
        // option saves it and restarts the app from MainActivity.
        Theme th = Design.theme(this);
        LinearLayout col = Design.column(this);
        Design.pad(col, 20, 6, 20, 24);
        col.addView(Design.h1(this, "اللغة والأرقام"));
        col.addView(Design.text(this,
                "التطبيق عربي في كل الحالات، والاتجاه من اليمين للشمال. اللي بيتغير هو اسم اللغة والعملة وشكل الأرقام.",
                11.5f, th.muted, false, 0), Design.lpM(this, -2, -2, 0, 6, 0, 12));
        // The dialog is created before the chips are added. Chips added to col afterwards still
        // show because they are all added before d.show().
        final Dialog d = Ui.sheet(this, col);
        final String cur = Locales.savedTag(this);
        for (final Locales.Opt o : Locales.ALL) {
            // Compares by tag, so exactly one chip is highlighted when the saved tag matches an
            // option, and none when it doesn't.
            final boolean on = o.tag.equals(cur);
            TextView c = Ui.chipView(this, o.name + "  ·  " + o.currency, on);
            c.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // The choice is saved before the restart, so the new MainActivity reads the new
                // locale and currency.
                Locales.set(SettingsActivity.this, o.tag);
                d.dismiss();
                // نعيد فتح الشاشة الرئيسية عشان تتعرض بالعملة الجديدة
                Intent i = new Intent(SettingsActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes every existing screen, including this one, so
                // none of them keeps showing the old currency. finish() ends this activity
                // explicitly.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }});
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2);
            p.setMargins(0, 0, Ui.dp(this, 8), Ui.dp(this, 8));
            col.addView(c, p);
        }
        d.show();
    }

    /** استلام نتيجة الإدخال بالصوت وإرسالها للشاشة الرئيسية. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Voice.result decides whether this result belongs to voice input. A null return leaves
        // this screen as it is.
        String said = Voice.result(requestCode, resultCode, data);
        if (said != null) {
            // نبعت النص للرئيسية في extra
            Intent i = new Intent(this, MainActivity.class);
            // As in localeSheet, the task is cleared and MainActivity started fresh. The spoken
            // text goes in the "voice_text" extra for MainActivity to handle.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("voice_text", said);
            startActivity(i);
            finish();
        }
    }

    /**
     * Shows one row per alert type with its current tone, and a "change" link that closes this
     * sheet and opens toneSheet for that type.
     */
    private void alertTypesSheet() {
        Theme th = Design.theme(this);
        LinearLayout col = Design.column(this);
        Design.pad(col, 20, 6, 20, 24);
        col.addView(Design.h1(this, "أصوات التنبيهات"));
        col.addView(Design.text(this,
                "خمستاشر صوت، كلهم معمولين جوه التطبيق. اختار لكل نوع صوته، وكل صوت ليه معاينة.",
                11.5f, th.muted, false, 0), Design.lpM(this, -2, -2, 0, 6, 0, 12));

        final Dialog d = Ui.sheet(this, col);
        // TYPES and TYPE_NAMES are used as parallel arrays: the name at index i labels the type at
        // index i, so the two must stay the same length and order.
        for (int i = 0; i < Alerts.TYPES.length; i++) {
            final String type = Alerts.TYPES[i];
            Alerts.Tone chosen = Alerts.chosen(this, type);
            LinearLayout r = Ui.row(this);
            Ui.pad(r, 0, 12, 0, 12);
            LinearLayout txt = Design.column(this);
            // اسم النوع
            txt.addView(Ui.tv(this, Alerts.TYPE_NAMES[i], 13.5f, th.ink, true));
            txt.addView(Ui.tv(this, chosen.name, 11f, th.muted, false),
                    Ui.lpM(this, -2, -2, 0, 3, 0, 0));
            r.addView(txt, Ui.lpM(this, 0, -2, 1, 0, 10, 0));
            TextView tap = Ui.link(this, "غيّر", new View.OnClickListener() {
                // The sheet is dismissed before the tone sheet opens, so only one sheet is on
                // screen at a time.
                public void onClick(View v) { d.dismiss(); toneSheet(type); }
            });
            r.addView(tap);
            // The accessibility label is the type name plus its current tone name.
            A11y.button(r, Alerts.TYPE_NAMES[i] + "، الصوت الحالي " + chosen.name);
            col.addView(r);
            col.addView(Ui.divider(this));
        }
        d.show();
    }

    /** شيت اختيار صوت نوع واحد — معاينة + اختيار. */
    private void toneSheet(final String type) {
        Theme th = Design.theme(this);
        LinearLayout col = Design.column(this);
        Design.pad(col, 20, 6, 20, 24);
        // type must be one of Alerts.TYPES. It always is when reached from alertTypesSheet,
        // because the index is needed to look up the display name.
        int idx = Arrays.asList(Alerts.TYPES).indexOf(type);
        col.addView(Design.h1(this, "صوت " + Alerts.TYPE_NAMES[idx]));
        final Dialog d = Ui.sheet(this, col);

        String current = Alerts.chosenId(this, type);
        for (final Alerts.Tone t : Alerts.ALL) {
            boolean on = t.id.equals(current);
            TextView c = Ui.chipView(this, (on ? "✓ " : "▶ ") + t.name, on);
            // كل لمسة = معاينة + اختيار جاهز
            c.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // Saves before going back, so the rebuilt type list reads the new choice. Unlike
                // the language sheet, there is no separate confirm step: choosing a tone and
                // previewing it happen in one tap.
                Alerts.setChoice(SettingsActivity.this, type, t.id);
                Alerts.preview(SettingsActivity.this, t.id);
                d.dismiss();
                // A fresh list is built each time, so the current tone shown under each type
                // updates without recreate().
                alertTypesSheet(); // نرجع لقايمة الأنواع مفتوحة
            }});
            A11y.button(c, "صوت " + t.name + (on ? "، مختار" : ""));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2);
            p.setMargins(0, 0, Ui.dp(this, 7), Ui.dp(this, 7));
            col.addView(c, p);
        }
        d.show();
    }

    /**
     * Returns a fixed heading followed by the full licence text from assets. On any failure it
     * returns only the short fallback sentence without the heading.
     */
    private String readLicence() {
        StringBuilder sb = new StringBuilder();
        sb.append("خط Tajawal — رخصة SIL Open Font License 1.1\n\n");
        InputStream in = null;
        try {
            in = getAssets().open("fonts/OFL.txt");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The asset is copied in 4096-byte chunks. read() returns -1 at end of stream and
            // never 0 with a non-empty buffer, so the loop ends exactly at the end of the file.
            byte[] b = new byte[4096]; int n;
            while ((n = in.read(b)) > 0) out.write(b, 0, n);
            // The bytes are decoded as UTF-8 only after the whole file is read, so multi-byte
            // characters split across chunk boundaries decode correctly.
            sb.append(out.toString("UTF-8"));
        } catch (Exception e) {
            return "خط Tajawal مرخّص برخصة SIL Open Font License 1.1"
                    + "، ونص الرخصة موجود مع ملفات المشروع في assets/fonts/OFL.txt.";
        } finally {
            // The stream is closed on both success and failure. An error while closing is ignored,
            // so the result is kept.
            if (in != null) try { in.close(); } catch (Exception ignore) {}
        }
        return sb.toString();
    }

    /**
     * Builds one settings row: an icon badge, a title over a subtitle, and a chevron. The whole
     * row is one click and accessibility target.
     */
    private LinearLayout row(String ic, String title, String desc, View.OnClickListener oc) {
        Theme th = Ui.th(this);
        LinearLayout r = Ui.row(this);
        Ui.pad(r, 4, 12, 4, 12);
        // The badge background is the accent colour at 18% opacity on dark themes and 10% on light
        // ones, so it stays faint behind the accent-coloured icon.
        r.addView(Design.iconBadge(this, ic, Theme.alpha(th.accent, th.dark ? 0.18f : 0.10f), th.accent, 34));
        LinearLayout txt = Ui.column(this);
        txt.addView(Ui.tv(this, title, 14f, th.ink, true));
        txt.addView(Ui.tv(this, desc, 11.5f, th.muted, false), Ui.lpM(this,-2,-2,0,2,0,0));
        r.addView(txt, Ui.lpM(this, 0, -2, 10,0,10,0));
        ((LinearLayout.LayoutParams) txt.getLayoutParams()).weight = 1;
        r.addView(Design.icon(this, "chevron", 16, th.muted));
        r.setClickable(true);
        if (oc != null) r.setOnClickListener(oc);
        // With an empty or null subtitle the spoken label is just the title; otherwise the title
        // and subtitle joined with an Arabic comma.
        A11y.button(r, desc == null || desc.isEmpty() ? title : title + "، " + desc);
        return r;
    }

    /** هل الإشعارات مسموحة؟ على أندرويد 13+ لازم صلاحية، وأقدم منه بنشوف إعداد الإشعارات. */
    private boolean notificationsGranted() {
        // From API 33 the runtime permission decides the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // From API 24 to 32 the per-app notification switch decides. A missing
            // NotificationManager counts as enabled.
            return nm == null || nm.areNotificationsEnabled();
        }
        // Below API 24 there is no check the code can make, so notifications are reported as
        // allowed.
        return true;
    }

    /** يفتح شاشة إعدادات الإشعارات الخاصة بالتطبيق مباشرة. */
    private void openNotificationSettings() {
        try {
            // The per-app notification page with EXTRA_APP_PACKAGE exists from API 26. Older
            // versions get the general app-details page instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent i = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                i.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(i);
            } else {
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.parse("package:" + getPackageName()));
                startActivity(i);
            }
        } catch (Exception e) {
            Ui.toast(this, "مش قادر أفتح إعدادات النظام");
        }
    }

    /** بعد ما المستخدم يرد على نافذة الصلاحية نحدّث الشاشة عشان تعكس الحالة الجديدة. */
    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        super.onRequestPermissionsResult(code, perms, results);
        // Re-renders whatever the request code or result, so the notification card reflects the
        // answer straight away.
        render();
    }

    /** لما يرجع من إعدادات النظام بعد ما فعّل الإشعارات/التوقيت الدقيق، نحدّث عشان الشاشة تعكس الحالة الجديدة. */
    @Override
    protected void onResume() {
        super.onResume();
        // Covers returning from any system settings page opened here: permissions, exact alarms
        // and crash state are all re-read.
        render();
    }
}
