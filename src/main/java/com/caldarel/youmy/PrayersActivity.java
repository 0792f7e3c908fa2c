/*
 * Builds one scrolling screen of today's prayer times for the device's current date. The times
 * come from either a saved city's coordinates or a stored device location, and are calculated with
 * a method read from preferences. render() reads every setting from Prefs and rebuilds the whole
 * view tree each time it runs. Each control writes a preference and then calls render() again, so
 * preferences are the only state shared between calls. Turning location on runs askLocation, then
 * the permission callback, then readLocation, which stores coordinates and reschedules reminders
 * before re-rendering.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.logic.Cities;
import com.caldarel.youmy.logic.PrayerTimes;
import com.caldarel.youmy.notify.PrayerReminders;
import com.caldarel.youmy.ui.Dialogs;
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

/**
 * Prayer times computed on-device (see {@link PrayerTimes}) with city / location / method
 * controls, a next-prayer hero and per-prayer reminder toggles.
 */
public class PrayersActivity extends Activity {

    private Theme theme;
    /**
     * Request code matched in onRequestPermissionsResult so that results for other permission
     * requests are ignored.
     */
    private static final int REQ_LOCATION = 6112;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        A11y.applyTextScale(this);
        // Forces right-to-left layout whatever the device locale is, to suit the Arabic labels.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        theme = Design.theme(this);
        // Reminders are scheduled on every creation of the screen, before the first render.
        PrayerReminders.schedule(this);
        render();
    }

    /**
     * Replaces the entire content view through setContentView on every call and keeps no view
     * references between calls, so any setting change is shown simply by calling render() again.
     */
    private void render() {
        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(theme));
        setContentView(root);

        root.addView(Widgets.topBar(this, "مواقيت الصلاة"));

        ScrollView sv = new ScrollView(this);
        LinearLayout col = Design.column(this);
        Design.pad(col, 18, 6, 18, 30);
        sv.addView(col);
        // A height of 0 with weight 1 makes the scroll view take all the space left below the top
        // bar.
        root.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1f));

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding one gives the 1 to 12 month passed to
        // PrayerTimes.compute.
        int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1, day = cal.get(Calendar.DAY_OF_MONTH);
        Cities.City city = Cities.byName(Prefs.get(this, "prayer_city", "القاهرة"));
        boolean useGps = Prefs.flag(this, "prayer_use_location", false);
        // Location coordinates are stored as float strings. If a stored value is missing, the
        // selected city's own coordinate is parsed instead, so the result equals the city
        // position.
        double lat = useGps ? Float.parseFloat(Prefs.get(this, "prayer_lat", String.valueOf((float) city.lat))) : city.lat;
        double lon = useGps ? Float.parseFloat(Prefs.get(this, "prayer_lon", String.valueOf((float) city.lon))) : city.lon;
        String placeName = useGps ? "موقعك الحالي" : city.name;
        PrayerTimes.Method method = PrayerTimes.method(Prefs.get(this, "prayer_method", "egypt"));
        // The zone offset at the current instant includes daylight saving and is converted from
        // milliseconds to hours. For example, 7,200,000 ms gives 2.0, and a +5:30 zone gives 5.5.
        double tzHours = cal.getTimeZone().getOffset(cal.getTimeInMillis()) / 3_600_000d;
        PrayerTimes.Times t = PrayerTimes.compute(year, month, day, lat, lon, tzHours, method);

        // Date card
        LinearLayout dateCard = Ui.card(this);
        dateCard.addView(Design.text(this, Ar.dateWithDay(cal.getTimeInMillis()), 15, theme.ink, true, 0));
        // The Hijri date is shifted one day forward when hijri_plus1 is set. The
        // approximate-calculation suffix is added only when HijriToday.precise is false.
        dateCard.addView(Design.text(this,
                HijriToday.text(this, cal.getTimeInMillis(), Prefs.flag(this, "hijri_plus1", false) ? 1 : 0)
                        + (HijriToday.precise(this) ? "" : " (حساب تقريبي)"), 12, theme.muted, false, 0),
                Design.lpM(this, -2, -2, 0f, 4f, 0, 0));
        col.addView(dateCard);

        String[] names = {"الفجر", "الشروق", "الظهر", "العصر", "المغرب", "العشاء"};
        // Index order must match names[]; the same index i selects the label, the time and the
        // next-prayer highlight.
        double[] vals = {t.fajr, t.sunrise, t.dhuhr, t.asr, t.maghrib, t.isha};
        // Current time in decimal hours, the same unit as the computed times. For example, 14:30
        // gives 14 + 30/60 = 14.5.
        double nowH = cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60.0;
        int next = -1;
        // Times are in daily order, so the first non-NaN time later than now is the next one.
        // Sunrise counts too. next stays -1 once every time has passed.
        for (int i = 0; i < 6; i++) if (!Double.isNaN(vals[i]) && vals[i] > nowH) { next = i; break; }

        // Next prayer hero
        col.addView(Design.spacer(this, 14));
        LinearLayout hero = Design.heroCard(this);
        if (next >= 0) {
            hero.addView(Design.text(this, "الصلاة الجاية", 12,
                    Theme.alpha(theme.onAccent, 0.9f), false, 0));
            hero.addView(Design.text(this, names[next] + "  " + Locales.digits(PrayerTimes.hhmm(vals[next])), 28,
                    theme.onAccent, true, 0), Design.lpM(this, -2, -2, 0f, 6f, 0, 0));
            // Decimal-hour difference converted to rounded minutes. For example, next at 15.25 and
            // now at 14.5 gives 0.75 × 60 = 45.
            int minsAway = (int) Math.round((vals[next] - nowH) * 60);
            hero.addView(Design.text(this, "فاضل " + Locales.digits(String.valueOf(minsAway)) + " دقيقة", 12,
                    Theme.alpha(theme.onAccent, 0.9f), false, 0), Design.lpM(this, -2, -2, 0f, 4f, 0, 0));
        } else {
            // After the last time of the day, today's Fajr value is shown as tomorrow's Fajr time;
            // it is not recomputed for the next date.
            hero.addView(Design.text(this, "خلصت صلوات النهارده", 18, theme.onAccent, true, 0));
            hero.addView(Design.text(this, "الفجر الجاي " + Locales.digits(PrayerTimes.hhmm(t.fajr)) + " بكرة", 12,
                    Theme.alpha(theme.onAccent, 0.9f), false, 0));
        }
        col.addView(hero);

        col.addView(Design.spacer(this, 14));
        LinearLayout card = Ui.card(this);
        for (int i = 0; i < 6; i++) {
            LinearLayout r = Design.row(this);
            Design.pad(r, 0, 10, 0, 10);
            // The row at index next gets the accent color for its icon, name and time; the other
            // rows use muted and ink colors.
            r.addView(Design.icon(this, "sun", 18, i == next ? theme.accent : theme.muted));
            r.addView(Design.text(this, names[i], 13.5f, i == next ? theme.accent : theme.ink, i == next, 0),
                    Design.lpM(this, 0, -2, 1f, 0, 10, 0));
            // A NaN time shows a not-available message instead of a formatted time.
            String val = Double.isNaN(vals[i]) ? "مش متاح في اليوم ده" : Locales.digits(PrayerTimes.hhmm(vals[i]));
            r.addView(Design.text(this, val, 13.5f, i == next ? theme.accent : theme.ink, true, 0));
            // Accessibility label reads the prayer name and its shown value together.
            A11y.label(r, names[i] + "، " + val);
            card.addView(r);
            // Dividers go only between rows, so five are added for six rows.
            if (i < 5) card.addView(Ui.divider(this));
        }
        col.addView(card);

        // Reminder toggles: a chip per prayer.
        col.addView(Design.spacer(this, 14));
        LinearLayout remCard = Ui.card(this);
        remCard.addView(Design.text(this, "تنبيه الأذان", 13.5f, theme.ink, true, 0));
        remCard.addView(Design.text(this,
                "اختار الصلوات اللي عايز تنبيه قبلها. التنبيه بيشتغل من غير إنترنت.", 11, theme.muted, false, 0),
                Design.lpM(this, -2, -2, 0f, 4f, 0, 10));
        LinearLayout chips = Design.row(this);
        // The chips follow PrayerReminders.KEYS and NAMES, which are indexed on their own and not
        // by the names[] array above.
        for (int i = 0; i < PrayerReminders.KEYS.length; i++) {
            boolean on = PrayerReminders.enabled(this, i);
            TextView c = Design.chip(this, PrayerReminders.NAMES[i], on);
            // Copied into an effectively final local so the click lambda can capture the loop
            // index.
            int idx = i;
            c.setOnClickListener(v -> {
                // The state is re-read at click time instead of using the captured on value. The
                // following render() then redraws the chip's selected state and its accessibility
                // text.
                boolean nowOn = !PrayerReminders.enabled(this, idx);
                PrayerReminders.setEnabled(this, idx, nowOn);
                Ui.toast(this, nowOn
                        ? "هيوصلك تنبيه " + PrayerReminders.NAMES[idx] : "التنبيه اتقفل");
                render();
            });
            A11y.button(c, "تنبيه " + PrayerReminders.NAMES[i] + (on ? "، مفعّل" : "، مقفول"));
            android.widget.LinearLayout.LayoutParams cp = new android.widget.LinearLayout.LayoutParams(-2, -2);
            cp.setMargins(0, 0, Ui.dp(this, 8), Ui.dp(this, 8));
            chips.addView(c, cp);
        }
        remCard.addView(chips);
        col.addView(remCard);

        col.addView(Design.spacer(this, 14));
        LinearLayout opts = Ui.card(this);
        // Coordinates are shown as int casts, truncated toward zero. For example, 30.04 shows as
        // 30 and -0.7 shows as 0.
        opts.addView(optionRow("المدينة", placeName + "  ·  " + Locales.digits(String.valueOf((int) lat))
                + "، " + Locales.digits(String.valueOf((int) lon)), "home", v -> citySheet()));
        opts.addView(Ui.divider(this));
        opts.addView(optionRow("استخدم موقعي",
                useGps ? "مفعّل — بيتحدث لما تفتح الشاشة" : "مقفول — بنستخدم المدينة",
                "search", v -> {
                    // The flag is read again at click time, not taken from useGps, so the toggle
                    // acts on the current stored state.
                    if (Prefs.flag(this, "prayer_use_location", false)) {
                        Prefs.setFlag(this, "prayer_use_location", false); // turning GPS off
                        PrayerReminders.schedule(this);
                        render();
                    } else askLocation();                                 // turning GPS on → permission first
                }));
        opts.addView(Ui.divider(this));
        opts.addView(optionRow("طريقة الحساب", method.name, "calendar", v -> methodSheet()));
        opts.addView(Ui.divider(this));
        opts.addView(optionRow("التاريخ الهجري",
                Prefs.flag(this, "hijri_plus1", false) ? "متقدم يوم عن الحساب" : "زي الحساب", "moon", v -> {
                    Prefs.setFlag(this, "hijri_plus1", !Prefs.flag(this, "hijri_plus1", false));
                    render();
                }));
        col.addView(opts);

        col.addView(Design.text(this, "المواقيت محسوبة على الموبايل من موقع الشمس، من غير إنترنت. الفروق بين الطرق بتوصل لدقايق، والتاريخ الهجري ممكن يفرق يوم حسب الرؤية في بلدك.", 10.5f, theme.muted, false, 0),
                Design.lpM(this, -1, -2, 0f, 12f, 0, 0));
    }

    /** Settings row: icon badge + title/subtitle + chevron. */
    private LinearLayout optionRow(String title, String subtitle, String icon, View.OnClickListener click) {
        // A null click listener leaves the row without a click handler, although it is still
        // labelled as a button for accessibility.
        LinearLayout r = Design.row(this);
        Design.pad(r, 0, 12, 0, 12);
        // The badge background uses a stronger accent alpha in dark themes (0.18) than in light
        // themes (0.10).
        r.addView(Design.iconBadge(this, icon, Theme.alpha(theme.accent, theme.dark ? 0.18f : 0.10f),
                theme.accent, 34));
        LinearLayout col = Design.column(this);
        col.addView(Design.text(this, title, 13, theme.ink, true, 0));
        col.addView(Design.text(this, subtitle, 11, theme.muted, false, 0),
                Design.lpM(this, -2, -2, 0f, 2f, 0, 0));
        r.addView(col, Design.lpM(this, 0, -2, 1f, 0, 10, 0));
        r.addView(Design.icon(this, "chevron", 16, theme.muted));
        if (click != null) r.setOnClickListener(click);
        A11y.button(r, title + "، " + subtitle);
        return r;
    }

    private void askLocation() {
        // Only coarse location is requested. If it is already granted, the location is read at
        // once with no prompt.
        if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQ_LOCATION);
        } else {
            readLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        super.onRequestPermissionsResult(code, perms, results);
        if (code != REQ_LOCATION) return;
        // An empty results array, as happens when the request is interrupted, is treated as a
        // denial and only shows a toast; preferences stay unchanged.
        if (results.length > 0 && results[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            readLocation();
        } else {
            Ui.toast(this, "من غير إذن الموقع، اختار مدينتك من القايمة وهيحسب صح برضه");
        }
    }

    /** Best last-known fix across providers. */
    private void readLocation() {
        // Any exception while reading location ends in an info dialog. The coordinate preferences
        // and the location flag are then left as they were.
        try {
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location best = null;
            if (lm != null) {
                // Only enabled providers are checked. The fix with the latest timestamp wins, and
                // accuracy is not compared.
                for (String provider : lm.getProviders(true)) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
                }
            }
            // With no saved fix the location flag is never set, so the screen stays in city mode.
            if (best == null) {
                Dialogs.info(this, "موقعي",
                        "مش لاقي موقع محفوظ على الموبايل دلوقتي. افتح الخرائط مرة أو اختار مدينتك من القايمة.");
                return;
            }
            // Stored as float strings in the same form that render() parses.
            Prefs.set(this, "prayer_lat", String.valueOf((float) best.getLatitude()));
            Prefs.set(this, "prayer_lon", String.valueOf((float) best.getLongitude()));
            Prefs.setFlag(this, "prayer_use_location", true);
            // Reminders are rescheduled because the computed times depend on the new coordinates.
            PrayerReminders.schedule(this);
            render();
        } catch (Exception e) {
            Dialogs.info(this, "موقعي", "حصلت مشكلة في قراءة الموقع. اختار مدينتك من القايمة، وهيحسب صح.");
        }
    }

    private void citySheet() {
        LinearLayout col = Design.column(this);
        Design.pad(col, 20, 6, 20, 24);
        col.addView(Design.h1(this, "المدينة"));
        col.addView(Design.text(this,
                "المواقيت بتتحسب على إحداثيات المدينة. لو مدينتك مش موجودة، اختار الأقرب.", 11.5f, theme.muted, false, 0),
                Design.lpM(this, -2, -2, 0f, 6f, 0, 12));
        // The sheet is created before the chips exist so their listeners can capture d and dismiss
        // it; the chips are then added to col, the sheet's content.
        Dialog d = Ui.sheet(this, col);
        String current = Prefs.get(this, "prayer_city", "القاهرة");
        for (Cities.City ct : Cities.ALL) {
            // The current city is marked selected by exact name match with the stored prayer_city
            // value.
            TextView c = Ui.chipView(this, ct.name, ct.name.equals(current));
            c.setOnClickListener(v -> {
                Prefs.set(this, "prayer_city", ct.name);
                // Choosing a city always turns location mode off, so the chosen city's coordinates
                // are used.
                Prefs.setFlag(this, "prayer_use_location", false);
                PrayerReminders.schedule(this);
                d.dismiss();
                render();
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMargins(0, 0, Ui.dp(this, 8), Ui.dp(this, 8));
            col.addView(c, lp);
        }
        d.show();
    }

    private void methodSheet() {
        LinearLayout col = Design.column(this);
        Design.pad(col, 20, 6, 20, 24);
        col.addView(Design.h1(this, "طريقة الحساب"));
        col.addView(Design.text(this,
                "الطرق بتفرق في زاوية الفجر والعشاء، فبتفرق دقايق في النتيجة. الهيئة المصرية العامة للمساحة هي الافتراضية.", 11.5f, theme.muted, false, 0),
                Design.lpM(this, -2, -2, 0f, 6f, 0, 12));
        Dialog d = Ui.sheet(this, col);
        String current = Prefs.get(this, "prayer_method", "egypt");
        for (PrayerTimes.Method m : PrayerTimes.METHODS) {
            // The method chip is selected when its id equals the stored prayer_method, which
            // defaults to egypt.
            TextView c = Ui.chipView(this, m.name, m.id.equals(current));
            c.setOnClickListener(v -> {
                Prefs.set(this, "prayer_method", m.id);
                PrayerReminders.schedule(this);
                d.dismiss();
                // Re-rendering recomputes the times with the newly stored method.
                render();
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMargins(0, 0, Ui.dp(this, 8), Ui.dp(this, 8));
            col.addView(c, lp);
        }
        d.show();
    }

}
