/*
 * Shows a four-page introduction in which `step` (0 to 3) picks matching entries from the icons,
 * titles and bodies arrays. onCreate builds the fixed frame once: the skip bar, the content area,
 * the dot row and the primary button. showStep rebuilds only the content and the dots each time
 * the page changes. The primary button advances until the last page. After that, it and skip both
 * go through finishOnboarding, which sets the "onboarded" flag, asks for notification permission
 * on API 33 and above, opens MainActivity and closes this screen.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Prefs;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

/**
 * شاشة أول استخدام — 4 شاشات سريعة قبل الأبلكيشن.
 * بعد آخر شاشة أو التخطي بتفتح الرئيسية.
 */
public class OnboardingActivity extends Activity {

  /**
   * Indexes the three arrays and marks the active dot. It stays within 0 to 3 because the button
   * only increments it while it is below 3.
   */
  private int step = 0;
  private LinearLayout content, dots;
  private TextView primary;

  /**
   * The three arrays are parallel and must match the hard-coded 4 in the dot loop and the step ==
   * 3 checks, so adding a page means changing all of them.
   */
  private final String[] icons = {"calendar", "bell", "target", "sun"};
  private final String[] titles = {
    "يومك في مكان واحد",
    "تذكيرات في وقتها",
    "تحدي وشارات",
    "شكله على مزاجك"
  };
  private final String[] bodies = {
    "مهامك، مصاريفك، وملاحظاتك كلها مع بعض. كل حاجة متخزنة على تليفونك، من غير حساب ولا إنترنت.",
    "حدد ميعاد لأي مهمة، والتطبيق يفكّرك حتى لو كان مقفول. الإشعار بيوصلك في نفس الدقيقة لو النظام سامح.",
    "خلّص تحدي كل يوم، اجمع ستريك، وافتح شارات. وتقدر تحوّل إنجازك صورة تبعتها على واتساب أو فيسبوك.",
    "اختار خلفية وألوان تريحك من «المظهر» جوه التطبيق، وبتتطبق على التطبيق كله وصور المشاركة."
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    A11y.applyTextScale(this);
    // Forces right-to-left layout whatever the device locale. Gravity.END on the skip bar
    // therefore resolves to the left edge.
    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    Theme t = Ui.th(this);

    LinearLayout root = Ui.column(this);
    root.setBackground(new BgDrawable(t));
    setContentView(root);

    TextView skip = Ui.tv(this, "تخطي", 13, t.muted, true);
    skip.setGravity(Gravity.CENTER);
    Ui.pad(skip, 14, 10, 14, 10);
    skip.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
      finishOnboarding();
    }});
    LinearLayout bar = Ui.row(this);
    bar.setGravity(Gravity.END);
    bar.addView(skip);
    root.addView(bar, Ui.lpM(this, -1, -2, 8, 12, 8, 0));

    content = Ui.column(this);
    content.setGravity(Gravity.CENTER_HORIZONTAL);
    Ui.pad(content, 28, 10, 28, 10);
    // Height 0 with weight 1 gives the content all the vertical space left over, which pushes the
    // dots and the button to the bottom.
    root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1f));

    dots = Ui.row(this);
    dots.setGravity(Gravity.CENTER);
    root.addView(dots, Ui.lpM(this, -1, -2, 0, 0, 0, 14));

    primary = Ui.primaryButton(this, "التالي", new View.OnClickListener() { @Override public void onClick(View v) {
      // On steps 0 to 2 a tap advances and redraws the page. On step 3 it finishes, so the fourth
      // tap from the first page leaves.
      if (step < 3) { step++; showStep(); } else { finishOnboarding(); }
    }});
    root.addView(primary, Ui.lpM(this, -1, -2, 24, 0, 24, 30));

    // Draws the first page, since the content and dot containers start empty.
    showStep();
  }

  private void showStep() {
    Theme t = Ui.th(this);
    // Clears the previous page, otherwise each new page would stack under the last.
    content.removeAllViews();

    // دائرة الأيقونة
    LinearLayout badge = Design.iconBadge(this, icons[step],
      Theme.alpha(t.accent, t.dark ? 0.2f : 0.12f), t.accent, 108);
    // The badge fill is the accent faded to 0.2 on dark themes and 0.12 on light ones, so it stays
    // visible against either background.
    badge.setGravity(Gravity.CENTER);
    content.addView(badge);

    TextView title = Ui.tv(this, titles[step], 24, t.ink, true);
    title.setGravity(Gravity.CENTER);
    content.addView(title, Ui.lpM(this, -2, -2, 0, 18, 0, 0));

    TextView body = Ui.tv(this, bodies[step], 14, t.muted, false);
    body.setGravity(Gravity.CENTER);
    body.setLineSpacing(Ui.dp(this, 4f), 1f);
    content.addView(body, Ui.lpM(this, -1, -2, 0, 12, 0, 0));

    // Only the last page carries the extra accent-coloured note.
    if (step == 3) {
      TextView note = Ui.tv(this, "التطبيق مجاني بالكامل: مفيش اشتراك ولا إعلانات.", 12.5f, t.accent, true);
      note.setGravity(Gravity.CENTER);
      content.addView(note, Ui.lpM(this, -2, -2, 0, 18, 0, 0));
    }

    // النقاط
    dots.removeAllViews();
    // All four dots are rebuilt on every page. The current dot gets the accent colour and width
    // 22, and the others get the line colour and width 8; on step 1, for example, the second dot
    // is the long one.
    for (int i = 0; i < 4; i++) {
      View dot = new View(this);
      dot.setBackground(Ui.round(this, i == step ? t.accent : t.line, 4));
      LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Ui.dp(this, i == step ? 22 : 8), Ui.dp(this, 8f));
      p.setMargins(Ui.dp(this, 3f), 0, Ui.dp(this, 3f), 0);
      dots.addView(dot, p);
    }
    // The label changes on the last page because the next tap finishes instead of advancing.
    primary.setText(step == 3 ? "يلا نبدأ" : "التالي");
    // Resetting alpha to 0 before animating to 1 over 220 ms fades in every page. Without the
    // reset, only the first page would animate.
    content.setAlpha(0f);
    content.animate().alpha(1f).setDuration(220).start();
  }

  private void finishOnboarding() {
    // Set on both exits, skip and finish, so either one counts as completing onboarding.
    Prefs.setFlag(this, "onboarded", true);
    askNotifications();
    startActivity(new Intent(this, MainActivity.class));
    overridePendingTransition(R.anim.slide_in, R.anim.fade_out);
    finish();
  }

  private void askNotifications() {
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices return without
    // asking.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
    if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 11);
    }
  }
}
