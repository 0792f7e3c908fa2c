/*
 * Copies files the user picks into a folder the user picks, using Storage Access Framework pickers
 * instead of broad storage access. render builds the screen once and keeps three text views as
 * fields. The picker buttons launch system screens whose results come back in onActivityResult,
 * which fills `files` and `folder` and updates those lines. copyFiles needs both to be set. It
 * then creates a new document in the folder for each source, names and types it through queryName
 * and guessMime, and streams the bytes across. It reports how many copies succeeded and failed in
 * the status line and also speaks that text.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.ui.Dialogs;
import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Locales;
import com.caldarel.youmy.util.Speech;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * منظّم الملفات.
 * أندرويد بيمنع أي تطبيق إنه يفتح أو يرتب ملفات الموبايل لوحده.
 * فالإنسان بيختار، والتطبيق بيستخدم الـ Storage Access Framework
 * عشان ينسخ الملفات لفولدر بيختاره هو.
 * مفيش إذن قراءة للموبايل كله — واللي بيختاره بس هو اللي بيتنسخ.
 */
public class OrganizeActivity extends Activity {

  /**
   * The two request codes only need to differ from each other so onActivityResult can tell the two
   * picker results apart.
   */
  private static final int REQ_PICK_FILES = 9101;
  private static final int REQ_PICK_FOLDER = 9102;

  private Theme theme;
  /**
   * Cleared and refilled on every successful file pick, so picking again replaces the earlier
   * selection instead of adding to it.
   */
  private final List<Uri> files = new ArrayList<Uri>();
  /**
   * The tree URI returned by ACTION_OPEN_DOCUMENT_TREE. It is null until a folder is chosen, and
   * copyFiles refuses to run while it is null.
   */
  private Uri folder;
  /**
   * Kept as fields because onActivityResult and copyFiles rewrite them after render has built the
   * screen.
   */
  private TextView filesLine, folderLine, status;

  @Override protected void onCreate(Bundle b) {
    super.onCreate(b);
    A11y.applyTextScale(this);
    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    theme = Design.theme(this);
    render();
  }

  private void render() {
    LinearLayout root = Ui.column(this);
    root.setBackground(new BgDrawable(theme));
    setContentView(root);

    root.addView(Widgets.topBar(this, "منظّم الملفات"));

    ScrollView sc = new ScrollView(this);
    LinearLayout wrap = Design.column(this);
    Design.pad(wrap, 18, 6, 18, 30);
    sc.addView(wrap);
    // Height 0 with weight 1 lets the scroll view fill the space under the top bar.
    root.addView(sc, new LinearLayout.LayoutParams(-1, 0, 1f));

    // شرح وحدود واضحة
    LinearLayout info = Ui.card(this);
    info.addView(Design.iconBadge(this, "settings", Theme.alpha(theme.accent, theme.dark ? 0.18f : 0.1f),
      theme.accent, 38));
    info.addView(Design.text(this, "إيه اللي بيعمله بالظبط", 14, theme.ink, true, 0f),
      Design.lpM(this, -2, -2, 0, 10, 0, 0));
    info.addView(Design.text(this,
      "أندرويد بيمنع أي تطبيق إنه يفتح أو يرتب ملفات الموبايل لوحده. فاللي بيعمله هنا: إنت بتختار الملفات من شاشة النظام، وتختار الفولدر، والتطبيق بينسخهم جوه. مش بيقدر يشوف باقي الموبايل، ومش بيرتب حاجة من غير اختيارك.",
      11.5f, theme.muted, false, 0f), Design.lpM(this, -2, -2, 0, 6, 0, 0));
    wrap.addView(info);

    wrap.addView(Design.spacer(this, 14));

    // الخطوة 1: الملفات
    LinearLayout filesCard = Ui.card(this);
    filesLine = Design.text(this, "ملفات مختارة: 0", 13, theme.ink, false, 0f);
    filesCard.addView(filesLine);
    TextView pick = Design.primaryButton(this, "اختار ملفات", new View.OnClickListener() { @Override public void onClick(View v) {
      Intent it = new Intent(Intent.ACTION_OPEN_DOCUMENT);
      it.addCategory(Intent.CATEGORY_OPENABLE);
      it.setType("*/*");
      it.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
      // If no app handles the intent, the launch throws. The catch shows an explanatory dialog
      // instead of crashing.
      try { startActivityForResult(it, REQ_PICK_FILES); }
      catch (Exception e) { Dialogs.info(OrganizeActivity.this, "اختيار ملفات", "الموبايل ده مش فيه شاشة اختيار ملفات."); }
    }});
    A11y.button(pick, "اختار ملفات من الموبايل");
    filesCard.addView(pick, Design.lpM(this, -1, -2, 0, 10, 0, 0));
    wrap.addView(filesCard);

    wrap.addView(Design.spacer(this, 12));

    // الخطوة 2: المجلد
    LinearLayout folderCard = Ui.card(this);
    folderLine = Design.text(this, "الفولدر: مش مختار", 13, theme.ink, false, 0f);
    folderCard.addView(folderLine);
    TextView pickFolder = Ui.secondaryButton(this, "اختار الفولدر",
      new View.OnClickListener() { @Override public void onClick(View v) {
        // No type filter is needed; the chosen folder comes back as a tree URI in getData.
        Intent it = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        try { startActivityForResult(it, REQ_PICK_FOLDER); }
        catch (Exception e) { Dialogs.info(OrganizeActivity.this, "الفولدر", "الموبايل ده مش فيه شاشة اختيار فولدر."); }
      }});
    A11y.button(pickFolder, "اختار الفولدر اللي هتنسخ فيه");
    folderCard.addView(pickFolder, Design.lpM(this, -1, -2, 0, 10, 0, 0));
    wrap.addView(folderCard);

    wrap.addView(Design.spacer(this, 12));

    // الخطوة 3: نسخ
    TextView go = Design.primaryButton(this, "انسخهم في الفولدر", new View.OnClickListener() { @Override public void onClick(View v) {
      copyFiles();
    }});
    A11y.button(go, "انسخ الملفات المختارة في الفولدر");
    wrap.addView(go);

    status = Design.text(this, "", 11.5f, theme.muted, false, 0f);
    wrap.addView(status, Design.lpM(this, -1, -2, 0, 14, 0, 0));
  }

  @Override protected void onActivityResult(int req, int res, Intent data) {
    super.onActivityResult(req, res, data);
    // A cancelled or empty result returns early, which keeps the previous files or folder
    // untouched.
    if (res != RESULT_OK || data == null) return;
    if (req == REQ_PICK_FILES) {
      files.clear();
      // A multi-select arrives as ClipData, while a single pick may come only through getData, so
      // both are checked. For example, three picked files give a ClipData count of 3 and the line
      // shows 3.
      if (data.getClipData() != null) {
        for (int i = 0; i < data.getClipData().getItemCount(); i++)
          files.add(data.getClipData().getItemAt(i).getUri());
      } else if (data.getData() != null) files.add(data.getData());
      filesLine.setText("ملفات مختارة: " + Locales.digits(String.valueOf(files.size())));
    } else if (req == REQ_PICK_FOLDER) {
      // A new pick replaces any earlier folder.
      folder = data.getData();
      folderLine.setText("الفولدر اتحدد");
    }
  }

  private void copyFiles() {
    // Files are checked before the folder, so with neither chosen only the files message is shown.
    if (files.isEmpty()) { status.setText("اختار ملفات الأول"); return; }
    if (folder == null) { status.setText("اختار الفولدر الأول"); return; }
    // The copying runs on a worker thread, so large files can't freeze the screen; it works on
    // its own copy of the picks, and the result is shown back on the main thread.
    final List<Uri> picked = new ArrayList<Uri>(files);
    final Uri dest = folder;
    new Thread(() -> {
      int ok = 0;
      int fail = 0;
      for (Uri src : picked) {
        try {
          String name = queryName(src);
          // createDocument needs a document URI, not a tree URI, so one is built from the tree's
          // own document id, which is the picked folder itself.
          Uri folderDoc = DocumentsContract.buildDocumentUriUsingTree(dest, DocumentsContract.getTreeDocumentId(dest));
          Uri newUri = DocumentsContract.createDocument(getContentResolver(), folderDoc, guessMime(name), name);
          try (InputStream in = getContentResolver().openInputStream(src);
               OutputStream out = getContentResolver().openOutputStream(newUri)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
          }
          // A file counts as copied only after both streams close; they close on failure too.
          // Any exception, whether in naming, creating or copying, counts it as failed, and the
          // loop moves on to the next file.
          ok++;
        } catch (Exception e) { fail++; }
      }
      // With ok = 3 and fail = 1 the message reports 3 copied and 1 failed. When fail is 0, the
      // failure part is left off.
      final String result = "اتنسخ " + Locales.digits(String.valueOf(ok)) + " ملف" +
        (fail > 0 ? "، وفشل " + Locales.digits(String.valueOf(fail)) : "");
      runOnUiThread(() -> {
        status.setText(result);
        // Speaks the same text that was just shown, so the result is also heard.
        Speech.speak(this, result);
      });
    }).start();
  }

  private String queryName(Uri u) {
    try {
      // Asks the provider for the source's columns; OpenableColumns.DISPLAY_NAME holds the
      // user-visible file name.
      Cursor c = getContentResolver().query(u, null, null, null, null);
      if (c != null) {
        int idx = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
        // A name is used only if a row exists, the column is present, and the value is non-null
        // and non-empty. Otherwise the method falls through to the fallback.
        if (c.moveToFirst() && idx >= 0) {
          String s = c.getString(idx);
          c.close();
          if (s != null && !s.isEmpty()) return s;
        }
        c.close();
      }
    } catch (Exception ignored) {}
    // The fallback is a prefix plus the current millisecond time. It has no extension, so
    // guessMime gives it application/octet-stream.
    return "ملف-" + System.currentTimeMillis();
  }

  /**
   * Matches only the lowercased extension, so "Photo.JPG" gives image/jpeg. Any other or missing
   * extension gives application/octet-stream.
   */
  private String guessMime(String name) {
    String n = name.toLowerCase();
    if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
    if (n.endsWith(".png")) return "image/png";
    if (n.endsWith(".pdf")) return "application/pdf";
    if (n.endsWith(".txt")) return "text/plain";
    return "application/octet-stream";
  }
}
