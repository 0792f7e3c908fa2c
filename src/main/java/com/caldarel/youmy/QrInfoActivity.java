/*
 * Shows a right-to-left screen saying QR features are unavailable, then offers to open an
 * installed scanner app if one exists. onCreate loads the theme into t before calling render,
 * which builds every view in code. A single check for apps that handle the SCAN action sets both
 * the card's message and whether the open button appears.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

public class QrInfoActivity extends Activity {
    /**
     * Set in onCreate before render runs; render reads it for the background, text colours and
     * badge tint.
     */
    private Theme t;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        A11y.applyTextScale(this);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL); t = Design.theme(this); render();
    }

    private void render() {
        LinearLayout r = Ui.column(this);
        r.setBackground(new BgDrawable(t)); setContentView(r);
        r.addView(Widgets.topBar(this, "أكواد QR")); final QrInfoActivity a = this;

        ScrollView sc = new ScrollView(a); LinearLayout col = Design.column(a); Design.pad(col, 18, 6, 18, 30);
        // Width -1 fills the parent, and height 0 with weight 1 lets the scroll view take all the
        // height left under the top bar.
        sc.addView(col); r.addView(sc, new LinearLayout.LayoutParams(-1, 0, 1f));

        // explanation card
        LinearLayout ex = Ui.card(a);
        // The badge fill is the accent colour at 18% opacity on a dark theme and 10% on a light
        // one.
        ex.addView(Design.iconBadge(a, "search", Theme.alpha(t.accent, t.dark ? 0.18f : 0.10f), t.accent, 44f));
        ex.addView(Design.text(a, "غير متاح حالياً", 16f, t.ink, true, 0), Design.lpM(a, -2, -2, 0, 12, 0, 0));
        ex.addView(Design.text(a, "توليد كود QR محتاج مُرمِّز لازم نتأكد إنه بيعمل كود صحيح بيقراه أي تطبيق تاني. كتبت واحد، وجربته على قارئ مستقل، ومقدرش يقراه — فمش هحطه في التطبيق وأقول إنه شغال. وقراءة الأكواد محتاجة مُفكِّك، والتطبيق ده مفيهوش مكتبات خارجية.", 12f, t.muted, false, 0), Design.lpM(a, -2, -2, 0, 6, 0, 0));
        col.addView(ex);

        // helpful scan shortcut
        final Intent scan = new Intent("com.google.zxing.client.android.SCAN"); scan.putExtra("SCAN_MODE", "QR_CODE_MODE");
        // This is true when at least one installed activity resolves the intent.
        boolean has = getPackageManager().queryIntentActivities(scan, 0).size() > 0;
        col.addView(Design.spacer(a, 12));
        LinearLayout c = Ui.card(a);
        c.addView(Design.text(a, "اللي ينفع دلوقتي", 13.5f, t.ink, true, 0));
        c.addView(Design.text(a, has ? "عندك تطبيق ماسح متسطب، والتطبيق يقدر يفتحه لك." : "مفيش تطبيق ماسح متسطب على الموبايل، فمفيش حاجة نفتحها.", 11.5f, t.muted, false, 0), Design.lpM(a, -2, -2, 0, 6, 0, 0));
        // The catch turns a failed launch into a toast instead of a crash, for example when the
        // scanner was removed after the check.
        if (has) { TextView scanBtn = Design.primaryButton(a, "افتح الماسح", new View.OnClickListener() { @Override public void onClick(View v) { try { startActivity(scan); } catch (Exception e) { Ui.toast(a, "مش قادر أفتح الماسح"); } } }); A11y.button(scanBtn, "افتح تطبيق مسح الأكواد"); c.addView(scanBtn, Design.lpM(a, -1, -2, 0, 10, 0, 0)); }
        col.addView(c);
    }
}
