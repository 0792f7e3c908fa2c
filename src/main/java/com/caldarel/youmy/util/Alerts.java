/*
 * Holds the selectable alert tones and decides which tone each alert type plays. A type's choice
 * is stored in Prefs under alert_ plus the type name, with a per-type default when nothing is
 * stored. Every lookup ends in a Tone, so playback always has a raw resource to hand to Sound.
 */
package com.caldarel.youmy.util;

import android.content.Context;

import com.caldarel.youmy.R;

public final class Alerts {

    public static final class Tone {
        /**
         * id is the value persisted in Prefs and matched by byId. name is only shown to the user.
         */
        public final String id;      // المعرّف المخزَّن (alert_01..)
        public final String name;    // الاسم العربي
        public final int res;        // معرّف المورد raw
        Tone(String id, String name, int res) {
            this.id = id; this.name = name; this.res = res;
        }
    }

    /** أنواع التنبيه التي يمكن تخصيص صوت لكل منها. */
    public static final String[] TYPES = {"reminder", "task_done", "achievement", "adhan", "timer"};
    /**
     * TYPES, TYPE_NAMES and TYPE_DEFAULT are parallel arrays matched by index, so they must keep
     * the same length and order. For example, task_done at index 1 defaults to alert_03.
     */
    public static final String[] TYPE_NAMES = {
            "تذكير مهمة", "إتمام مهمة", "إنجاز", "الأذان", "انتهاء المؤقت"};
    /** الافتراضي لكل نوع. */
    public static final String[] TYPE_DEFAULT = {
            "alert_02", "alert_03", "alert_10", "alert_02", "alert_01"};

    public static final Tone[] ALL = {
            new Tone("alert_01", "رنة ناعمة", R.raw.alert_01),
            new Tone("alert_02", "جرس", R.raw.alert_02),
            new Tone("alert_03", "ماريمبا", R.raw.alert_03),
            new Tone("alert_04", "خشبة", R.raw.alert_04),
            new Tone("alert_05", "زجاج", R.raw.alert_05),
            new Tone("alert_06", "هارب", R.raw.alert_06),
            new Tone("alert_07", "بيانو هادي", R.raw.alert_07),
            new Tone("alert_08", "بيب رقمي", R.raw.alert_08),
            new Tone("alert_09", "قطرة مية", R.raw.alert_09),
            new Tone("alert_10", "لمعة", R.raw.alert_10),
            new Tone("alert_11", "جونج", R.raw.alert_11),
            new Tone("alert_12", "كاليمبا", R.raw.alert_12),
            new Tone("alert_13", "نغمتين", R.raw.alert_13),
            new Tone("alert_14", "صعود هادي", R.raw.alert_14),
            new Tone("alert_15", "تكة ثلاثية", R.raw.alert_15),
    };

    private Alerts() {
    }

    public static Tone byId(String id) {
        for (Tone t : ALL) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        // An unknown or null id falls back to the first tone, so callers never receive null.
        return ALL[0];
    }

    /** النغمة المختارة لنوع تنبيه معيّن (أو الافتراضية لذلك النوع). */
    public static String chosenId(Context c, String type) {
        // For example, type task_done reads the key alert_task_done. When nothing is stored, the
        // type's default id is returned.
        return Prefs.get(c, "alert_" + type, defaultFor(type));
    }

    private static String defaultFor(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return TYPE_DEFAULT[i];
            }
        }
        // An unrecognised type uses the default of the first type, reminder.
        return TYPE_DEFAULT[0];
    }

    /** نغمة التنبيه المختارة لهذا النوع. */
    public static Tone chosen(Context c, String type) {
        return byId(chosenId(c, type));
    }

    public static void setChoice(Context c, String type, String id) {
        // The id is normalised through byId, so an unknown id is stored as the first tone's id
        // rather than as given.
        Prefs.set(c, "alert_" + type, byId(id).id);
    }

    /** يشغّل نغمة تنبيه هذا النوع. */
    public static void play(Context c, String type) {
        Tone t = chosen(c, type);
        Sound.play(c, t.res);
    }

    /** معاينة نغمة بعينها. */
    public static void preview(Context c, String id) {
        Tone t = byId(id);
        Sound.play(c, t.res);
    }
}
