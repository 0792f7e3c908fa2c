/*
 * Static helpers for screen readers: they attach spoken descriptions, mark views as buttons, hide
 * subtrees and announce text. They also apply an optional larger font scale taken from the
 * big_text preference. Most methods do nothing when given null.
 */
package com.caldarel.youmy.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

/**
 * إمكانية الوصول (TalkBack وغيره): أوصاف لمس للعناصر التفاعلية، وتكبير خط خفيف للقراءة المريحة.
 */
public final class A11y {

    private A11y() {
    }

    /** يضيف وصف لمس كامل لعنصر غير قابل للضغط (نص/أيقونة). */
    public static <T extends View> T label(T view, String description) {
        // A null view or a null description is ignored. The view is returned either way so calls
        // can be chained.
        if (view != null && description != null) {
            view.setContentDescription(description);
        }
        return view;
    }

    /**
     * يجعل العنصر زرًّا يقرأه قارئ الشاشة بوصف كامل، ويضبط قابليته للتركيز والنقر.
     * استخدمه لأي عنصر قابل للضغط.
     */
    public static <T extends View> T button(T view, String description) {
        // Unlike label, this method uses view directly after labelling it, so view must not be
        // null here.
        label(view, description);
        view.setFocusable(true);
        view.setClickable(true);
        return view;
    }

    /** يخفي العنصر وأبناءه عن قارئ الشاشة. */
    public static void hideChildren(ViewGroup group) {
        if (group == null) {
            return;
        }
        // The group itself is also marked unimportant, so neither it nor any of its children is
        // read aloud.
        group.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    /** يُعلن نصًا فوريًا لقارئ الشاشة (مثلًا نتيجة إجراء). */
    public static void announce(View anchor, String text) {
        if (anchor == null || text == null) {
            return;
        }
        anchor.announceForAccessibility(text);
    }

    /**
     * يطبّق مقياس خط خفيف على النشاط لراحة القراءة حسب إعداد "big_text".
     */
    public static void applyTextScale(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // The flag defaults to false, which gives scale 1.0. When it is set, text is drawn 18%
            // larger.
            boolean big = Prefs.flag(activity, "big_text", false);
            float scale = big ? 1.18f : 1.0f;
            Configuration config =
                    activity.getResources().getConfiguration();
            // The update is skipped when the current scale is already within 0.01 of the target,
            // so an unchanged configuration is never pushed again.
            if (Math.abs(config.fontScale - scale) < 0.01f) {
                return;
            }
            config.fontScale = scale;
            activity.getResources().updateConfiguration(
                    config, activity.getResources().getDisplayMetrics());
        } catch (Exception ignored) {
            // أفضل جهد — تكبير الخط ميزة تحسينية لا تعطّل الأساس.
        }
    }

    /**
     * عنصر يعامله TalkBack كزر، لبصريات تبدو كزر بدل {@link android.widget.Button}
     * الكلاسيكي مع الحفاظ على التصميم.
     */
    public static class Button extends LinearLayout {
        public Button(Context context) {
            super(context);
            setFocusable(true);
            setClickable(true);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(
                AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(info);
            // Reporting the Button class name makes TalkBack announce this layout as a button,
            // even though it is a LinearLayout.
            info.setClassName("android.widget.Button");
        }
    }
}
