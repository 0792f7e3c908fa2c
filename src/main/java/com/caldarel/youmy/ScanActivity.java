/*
 * Lets the user photograph a paper page with an external camera app, turns the result into a
 * grayscale, higher-contrast bitmap, and writes it as a JPEG to a location the user picks. Control
 * moves from capture() to onActivityResult with REQ_CAPTURE, then from save() to onActivityResult
 * with REQ_SAVE. The enhanced bitmap is kept in shot between those two steps. render() builds the
 * whole screen and runs again when the user retakes a photo.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.io.InputStream;
import java.io.OutputStream;

public class ScanActivity extends Activity {
    /**
     * The two request codes must differ because onActivityResult uses only the code to tell a
     * camera result from a save result.
     */
    private static final int REQ_CAPTURE = 4101;
    private static final int REQ_SAVE = 4102;
    private Theme theme;
    private ImageView preview;
    private TextView status;
    private LinearLayout actions;
    /**
     * Holds the enhanced image from the last successful capture; the save branch writes nothing
     * while this is null.
     */
    private Bitmap shot;
    /** The gallery entry made for the camera's photo, removed again when the camera is cancelled. */
    private Uri pendingEntry;

    @Override protected void onCreate(Bundle s) {
        // The theme must be loaded before render(), because render() reads its colors for the
        // background, preview and text.
        super.onCreate(s); A11y.applyTextScale(this); getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL); theme = Design.theme(this); render();
    }

    /**
     * Calls setContentView on a new tree each time, so the preview, status and actions fields
     * always point at the views now on screen. Running it again hides the preview and restores the
     * single capture button.
     */
    private void render() {
        LinearLayout root = Ui.column(this);
    root.setBackground(new BgDrawable(theme));
        setContentView(root);
        root.addView(Widgets.topBar(this, "ماسح المستندات"));
        ScrollView sc = new ScrollView(this);
    LinearLayout page = Design.column(this);
    Design.pad(page, 18, 6, 18, 30);
        sc.addView(page);
        // A height of 0 with weight 1 makes the scroll area fill whatever height the top bar
        // leaves.
        root.addView(sc, new LinearLayout.LayoutParams(-1, 0, 1));

        preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setBackgroundColor(Theme.alpha(theme.ink, 0.06f));
        // Stays hidden until onActivityResult has a bitmap to show.
        preview.setVisibility(View.GONE);
        preview.setAdjustViewBounds(true);
    page.addView(preview, Design.lpM(this, -1, 240, 0, 0, 0, 10));

        status = Design.text(this, "صوّر الورقة بكاميرا الموبايل، والتطبيق يرفع تباين الصورة وتحفظها صورة عادية.", 11.5f, theme.muted, false, 0);
        page.addView(status);

        actions = Design.column(this);
    page.addView(actions, Design.lpM(this, -1, -2, 0, 12, 0, 0));

        TextView shootBtn = Design.primaryButton(this, "صوّر الورقة", new View.OnClickListener() { public void onClick(View v) { capture(); } });
        A11y.button(shootBtn, "تصوير مستند بالكاميرا");
        actions.addView(shootBtn);

        LinearLayout honest = Ui.card(this);
        honest.addView(Design.text(this, "اللي التطبيق مش بيعمله", 13f, theme.ink, true, 0));
        honest.addView(Design.text(this, "مش بيعدّل ميل الصفحة ولا بيقصّ الحواف تلقائياً، ومش بيحوّل الصورة لـ PDF. بس بيحسّن التباين ويحوّلها أبيض وأسود لو الورقة مكتوبة. لو محتاج تصحيح الميل، كاميرا الموبايل نفسها فيها وضع المستند في أغلب الأجهزة.", 11.5f, theme.muted, false, 0), Design.lpM(this, -2, -2, 0, 6, 0, 0));
    page.addView(honest, Design.lpM(this, -1, -2, 0, 14, 0, 0));
    }

    private void capture() {
        Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles the capture intent, so the
        // toast replaces a launch that would fail.
        if (cam.resolveActivity(getPackageManager()) == null) { Ui.toast(this, "مفيش تطبيق كاميرا على الجهاز"); return; }
        // put an output to gallery if possible, else we still get a thumbnail
        pendingEntry = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Images.Media.DISPLAY_NAME, "youmy-scan-" + System.currentTimeMillis() + ".jpg");
            cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH is only set from Android Q on; older versions insert the entry without
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cv.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/YOUMY");
            Uri entry = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            if (entry != null) cam.putExtra(MediaStore.EXTRA_OUTPUT, entry);
            pendingEntry = entry;
        } catch (Exception e) {}
        // A launch failure shows a toast instead of ending the activity.
        try { startActivityForResult(cam, REQ_CAPTURE); } catch (Exception e) { Ui.toast(this, "مش قادر أفتح الكاميرا"); }
    }

    @Override protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        if (req == REQ_CAPTURE) {
            if (res != RESULT_OK) {
                // No photo was taken, so the empty entry is not left in the gallery.
                if (pendingEntry != null) try { getContentResolver().delete(pendingEntry, null, null); } catch (Exception e) {}
                return;
            }
            Bitmap bm = null;
            // The bitmap is looked for in a fixed order: the "data" extra, then the URI in the
            // result intent, then the newest image in MediaStore. Each later step runs only while
            // bm is still null.
            Uri fileUri = data != null ? data.getData() : null;
            if (data != null && data.getExtras() != null && data.getExtras().getParcelable("data") != null) {
                bm = data.getExtras().getParcelable("data");
            }
            // A failed decode leaves bm null, so the next fallback still runs.
            if (bm == null && fileUri != null) {
                try (InputStream in = getContentResolver().openInputStream(fileUri)) { bm = BitmapFactory.decodeStream(in); } catch (Exception e) {}
            }
            if (bm == null) {
                // try last added image
                try {
                    // This also covers a null result intent, which leaves both earlier steps
                    // without a source.
                    Uri last = latestImage();
                    if (last != null) try (InputStream in = getContentResolver().openInputStream(last)) { bm = BitmapFactory.decodeStream(in); }
                } catch (Exception e) {}
            }
            if (bm == null) { Ui.toast(this, "مقدرتش أقرا الصورة"); return; }
            // Only the enhanced copy is kept and shown; the original bm is not stored.
            shot = enhance(bm);
            preview.setImageBitmap(shot); preview.setVisibility(View.VISIBLE);
            status.setText("الصورة جاهزة. احفظها في المكان اللي تحبه.");
            // Clearing the actions replaces the capture button with save and retake, so only one
            // set of buttons shows at a time.
            actions.removeAllViews();
            TextView saveBtn = Design.primaryButton(this, "احفظ الصورة", new View.OnClickListener() { public void onClick(View v) { save(); } });
            A11y.button(saveBtn, "حفظ صورة المستند");
            actions.addView(saveBtn);
            TextView again = Ui.secondaryButton(this, "صوّر تاني", new View.OnClickListener() { public void onClick(View v) { render(); } });
            actions.addView(again, Design.lpM(this, -1, -2, 0, 8, 0, 0));
        } else if (req == REQ_SAVE) {
            // The write happens only if the user chose a destination and a captured image still
            // exists.
            if (res == RESULT_OK && data != null && data.getData() != null && shot != null) {
                try (OutputStream o = getContentResolver().openOutputStream(data.getData())) {
                    // JPEG at quality 92, which matches the image/jpeg type requested in save().
                    shot.compress(Bitmap.CompressFormat.JPEG, 92, o);
                    o.close();
                    status.setText("اتحفظت الصورة.");
                    Ui.toast(this, "اتحفظت");
                } catch (Exception e) { status.setText("مقدرتش أحفظ الصورة: " + e.getClass().getSimpleName()); }
            }
        }
    }

    /**
     * Sorts all external images by DATE_ADDED descending and builds a content URI from the first
     * row's _ID. Returns null when the query fails or finds no rows, and the finally block closes
     * the cursor on both paths.
     */
    private Uri latestImage() {
        try {
            Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (c != null) { try { if (c.moveToFirst()) { long id = c.getLong(0); return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)); } } finally { c.close(); } }
        } catch (Exception e) {}
        return null;
    }

    // Grayscale with contrast boost for document clarity (NOT skew correction)
    private Bitmap enhance(Bitmap src) {
        // Limits the longer side to 2200 pixels before filtering. For example, a 4000x3000 photo
        // gives r = 0.55 and is scaled to 2200x1650, while a 1600x1200 photo is used as it is.
        int max = 2200; int w = src.getWidth(), h = src.getHeight();
        if (Math.max(w, h) > max) { float r = (float) max / Math.max(w, h); src = Bitmap.createScaledBitmap(src, Math.round(w * r), Math.round(h * r), true); w = src.getWidth(); h = src.getHeight(); }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c = new android.graphics.Canvas(out);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        // grayscale plus contrast boost via colormatrix
        android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix(new float[]{0.40500003f,0.79649997f,0.1485f,0,-44.800003f,0.40500003f,0.79649997f,0.1485f,0,-44.800003f,0.40500003f,0.79649997f,0.1485f,0,-44.800003f,0,0,0,1,0});
        // The red, green and blue rows of the matrix share the same weights and offset, so all
        // three output channels get the same value and the image turns gray. The last row passes
        // alpha through unchanged.
        p.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));
        // The output has the same size as src and is drawn at 0,0, so every pixel goes through the
        // color filter once.
        c.drawBitmap(src, 0, 0, p);
        return out;
    }

    /**
     * The system file picker creates the file, and onActivityResult then writes to the URI it
     * returns.
     */
    private void save() {
        Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE); i.setType("image/jpeg");
        i.putExtra(Intent.EXTRA_TITLE, "youmy-scan-" + System.currentTimeMillis() + ".jpg");
        // A missing handler for the create-document intent shows a toast instead of crashing.
        try { startActivityForResult(i, REQ_SAVE); } catch (Exception e) { Ui.toast(this, "مفيش تطبيق بيحفظ الملفات"); }
    }
}
