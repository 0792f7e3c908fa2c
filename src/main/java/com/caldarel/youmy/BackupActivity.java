/*
 * Screen that writes all app data to a user-chosen JSON file and restores it from one, using the
 * system document picker. render builds two cards whose buttons launch ACTION_CREATE_DOCUMENT or
 * ACTION_OPEN_DOCUMENT with distinct request codes, and onActivityResult dispatches on that code.
 * Export builds the JSON through BackupIO only after a location has been picked, then writes it to
 * the returned Uri. Import reads the whole file, rejects it unless Backup.read accepts it, and
 * restores only after the user confirms. The status line shows BackupIO's summary after either
 * path succeeds.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.logic.Backup;
import com.caldarel.youmy.ui.Dialogs;
import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.BackupIO;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Speech;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BackupActivity extends Activity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells an export result from
     * an import result only by comparing against these two values.
     */
    private static final int REQ_EXPORT = 7001;
    private static final int REQ_IMPORT = 7002;
    private Theme t;
    /**
     * Result line created empty by render and filled only by onActivityResult after a successful
     * export or restore.
     */
    private TextView status;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        A11y.applyTextScale(this);
        // Layout is forced right-to-left regardless of the device locale, matching the Arabic text
        // built in render.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        t = Design.theme(this);
        render();
    }

    private void render() {
        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(t));
        setContentView(root);

        root.addView(Widgets.topBar(this, "النسخ الاحتياطي"));

        ScrollView scroll = new ScrollView(this);
        LinearLayout col = Design.column(this);
        Design.pad(col, 18, 6, 18, 30);
        scroll.addView(col);
        // Width -1, height 0 and weight 1 make the scroll view take all vertical space left under
        // the top bar.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        // Warm explanation
        LinearLayout intro = Ui.card(this);
        intro.addView(Design.text(this, "كل بياناتك في ملف واحد", 14.5f, t.ink, true, 0));
        intro.addView(Design.text(this,
                "التصدير بيكتب ملف JSON فيه المهام والمصاريف والملاحظات والمشتريات والشارات. الاستيراد بيرجّع الملف ده مكان اللي على الجهاز. مفيش حاجة بتطلع لأي سيرفر.",
                11.5f, t.muted, false, 0), Design.lpM(this, -2, -2, 0, 6, 0, 0));
        col.addView(intro);

        col.addView(Design.spacer(this, 14));

        // Export
        LinearLayout expCard = Ui.card(this);
        expCard.addView(Design.iconBadge(this, "share",
                Theme.alpha(t.accent, t.dark ? 0.18f : 0.10f), t.accent, 40));
        expCard.addView(Design.text(this, "تصدير نسخة", 14f, t.ink, true, 0),
                Design.lpM(this, -2, -2, 0, 10, 0, 0));
        expCard.addView(Design.text(this, "هتختار مكان الملف بنفسك، وتقدر تحفظه على الموبايل أو في الدرايف.",
                11f, t.muted, false, 0), Design.lpM(this, -2, -2, 0, 4, 0, 10));
        // The picker opens right away; the JSON itself is produced later in onActivityResult, so
        // it reflects the data at the moment the user picks a location.
        TextView eb = Design.primaryButton(this, "اعمل نسخة", v -> {
            Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("application/json");
            // The suggested file name embeds Ar.dateShort of the current time with every space
            // replaced by a dash.
            i.putExtra(Intent.EXTRA_TITLE,
                    "youmy-backup-" + Ar.dateShort(System.currentTimeMillis())
                            .replace(' ', '-') + ".json");
            // startActivityForResult throws when no app handles the intent; the catch turns that
            // into an info dialog instead of a crash.
            try { startActivityForResult(i, REQ_EXPORT); }
            catch (Exception e) { Dialogs.info(this, "تصدير",
                    "الموبايل ده مش فيه تطبيق بيختار ملفات، فمش هينفع نصدّر."); }
        });
        A11y.button(eb, "اعمل نسخة احتياطية من كل البيانات");
        expCard.addView(eb);
        col.addView(expCard);

        col.addView(Design.spacer(this, 14));

        // Import
        LinearLayout impCard = Ui.card(this);
        impCard.addView(Design.iconBadge(this, "check",
                Theme.alpha(t.accent, t.dark ? 0.18f : 0.10f), t.accent, 40));
        impCard.addView(Design.text(this, "استرجاع نسخة", 14f, t.ink, true, 0),
                Design.lpM(this, -2, -2, 0, 10, 0, 0));
        impCard.addView(Design.text(this, "هنسألك قبل ما نستبدل أي حاجة، وهنقولك الملف فيه إيه بالظبط.",
                11f, t.muted, false, 0), Design.lpM(this, -2, -2, 0, 4, 0, 10));
        TextView ib = Ui.secondaryButton(this, "اختار ملف", v -> {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type is accepted so a backup is still selectable when its provider does not
            // report it as JSON; the content is checked later by Backup.read.
            i.setType("*/*");
            try { startActivityForResult(i, REQ_IMPORT); }
            catch (Exception e) { Dialogs.info(this, "استرجاع",
                    "الموبايل ده مش فيه تطبيق بيختار ملفات، فمش هينفع نسترجع."); }
        });
        A11y.button(ib, "اختار ملف نسخة احتياطية لاسترجاعها");
        impCard.addView(ib);
        col.addView(impCard);

        status = Design.text(this, "", 11.5f, t.muted, false, 0);
        col.addView(status, Design.lpM(this, -1, -2, 0, 14, 0, 0));
    }

    @Override protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // A cancelled picker or a result without a Uri ends here silently, for both request codes.
        if (res != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        if (req == REQ_EXPORT) {
            // A null from BackupIO.export stops the export before the Uri is opened, so nothing is
            // written to the chosen file.
            String json = BackupIO.export(this);
            if (json == null) {
                Dialogs.info(this, "تصدير", "مش قادر أقرا البيانات عشان أصدّرها. جرّب تاني.");
                return;
            }
            try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                // The JSON is written as UTF-8 bytes, the same encoding the import path decodes
                // with.
                os.write(json.getBytes("UTF-8"));
                os.close();
                // Status and speech follow only a completed write; any exception from opening,
                // writing or closing skips them and shows the error dialog.
                status.setText("اتعملت نسخة فيها: " + BackupIO.summaryOf(json));
                Speech.speak(this, "اتعملت النسخة الاحتياطية");
            } catch (Exception e) {
                Dialogs.info(this, "تصدير", "حصلت مشكلة في الكتابة على الملف. جرّب مكان تاني.");
            }
        } else if (req == REQ_IMPORT) {
            String json;
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                // The whole file is buffered in memory in 8192-byte chunks until read signals the
                // end, then decoded as UTF-8.
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buf = new byte[8192]; int n;
                while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
                is.close();
                json = bo.toString("UTF-8");
            } catch (Exception e) {
                Dialogs.info(this, "استرجاع", "مش قادر أقرا الملف ده.");
                return;
            }
            // Backup.read serves only as a validity check: its result is discarded and the raw
            // string is what restore receives, so a file it rejects never reaches the
            // confirmation.
            if (Backup.read(json) == null) {
                Dialogs.info(this, "استرجاع", "الملف ده مش نسخة من «يومي»، فمش هلمسه.");
                return;
            }
            // Nothing is replaced until the user taps the confirm action; the dialog shows the
            // summary of the same string that will be restored.
            Dialogs.confirm(this, "استرجاع نسخة",
                    "ده هيستبدل كل اللي على الجهاز دلوقتي باللي في الملف:\n"
                            + BackupIO.summaryOf(json)
                            + "\n\nمفيش رجوع بعد التأكيد إلا بنسخة تانية.",
                    "استرجع", () -> {
                        // restore reports success as a boolean; on false only a dialog appears and
                        // the status line keeps its previous text.
                        if (BackupIO.restore(this, json)) {
                            com.caldarel.youmy.notify.Reminders.rescheduleAll(this);
                            status.setText("اترجع الملف: " + BackupIO.summaryOf(json));
                            Speech.speak(this, "اترجعت النسخة");
                        } else {
                            Dialogs.info(this, "استرجاع", "حصلت مشكلة والاسترجاع ما اتمش. بياناتك زي ما هي.");
                        }
                    });
        }
    }
}
