/*
 * J30 the file organiser, J31 QR info, J32 the page scanner, J33 backup and restore. The host's
 * document pickers and camera answer with files made here; a small documents provider stands in
 * for the storage app that owns the picked folder.
 */
package com.caldarel.youmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Tests the file organiser, QR info, document scanner and backup screens without real pickers or a
 * real camera. The screens start activities for a result, and answer() returns them a result built
 * from files written to the cache dir. Docs is registered under the external-storage documents
 * authority and maps document IDs to files under the shared static storage directory. The tests
 * then check files on disk, the database, deleted content URIs and scheduled alarms. The organiser
 * test must set storage before it registers Docs, because Docs reads that field on every call.
 */
public class FilesJobTest extends AppTest {

    /**
     * The authority Docs is registered under; doc() and the tree URI build their URIs on it.
     */
    static final String DOCS = "com.android.externalstorage.documents";
    /**
     * Static because Robolectric, not the test, creates the Docs instance, so the provider can
     * reach only static state.
     */
    static File storage;
    /** Whether the storage app was asked for a file on the main thread. */
    static boolean openedOnMain;

    /** The storage app: documents are files under {@link #storage}; createDocument makes one in out/. */
    public static class Docs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Serves any method call, in practice document creation, by returning a plain file URI
         * under out/ named by the display name that was asked for.
         */
        @Override public Bundle call(String method, String arg, Bundle in) {
            File f = new File(storage, "out/" + in.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, Uri.fromFile(f));
            return out;
        }
        /**
         * Reports the document ID as the display name, so the copied file keeps the picked file's
         * name.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{DocumentsContract.getDocumentId(u)});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            // Uses |= so that one read on the main thread stays recorded across all later reads.
            openedOnMain |= Looper.myLooper() == Looper.getMainLooper();
            // The document ID is a path relative to storage; a file that does not exist throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(storage, DocumentsContract.getDocumentId(u)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void organiserCopiesPickedFilesIntoPickedFolder() throws Exception {
        storage = app.getCacheDir();
        // createDocument places its files in out/, which must exist before the copy.
        new File(storage, "out").mkdirs();
        Files.write(new File(storage, "bill.pdf").toPath(), "%PDF bill".getBytes());
        Files.write(new File(storage, "list.txt").toPath(), "عيش ولبن".getBytes(StandardCharsets.UTF_8));
        Robolectric.setupContentProvider(Docs.class, DOCS);
        Activity a = Screens.tool(app, "منظّم الملفات");
        tap(a, "انسخهم في الفولدر");
        assertTrue(texts(a).contains("اختار ملفات الأول"));
        tap(a, "اختار ملفات");
        // Three files are picked, but gone.jpg is never written, so opening it fails and the
        // screen reports one failure.
        ClipData clip = ClipData.newRawUri("", doc("bill.pdf"));
        clip.addItem(new ClipData.Item(doc("list.txt")));
        clip.addItem(new ClipData.Item(doc("gone.jpg")));   // removed before the copy
        Intent picked = new Intent();
        picked.setClipData(clip);
        answer(a, Intent.ACTION_OPEN_DOCUMENT, picked);
        tap(a, "اختار الفولدر");
        // The picked tree points at the out folder, where call() creates the copies.
        answer(a, Intent.ACTION_OPEN_DOCUMENT_TREE, new Intent().setData(DocumentsContract.buildTreeDocumentUri(DOCS, "out")));
        // Reset just before the copy, so only reads made by the copy are counted.
        openedOnMain = false;
        tap(a, "انسخهم في الفولدر");
        // The copy runs off the main thread, so the test waits until the summary shows two copied
        // and one failed.
        String shown = Screens.waitFor(a, "اتنسخ ٢ ملف، وفشل ١");
        assertTrue(shown, shown.contains("ملفات مختارة: ٣") && shown.contains("الفولدر اتحدد"));
        assertFalse("copied on the main thread", openedOnMain);
        assertEquals("%PDF bill", new String(Files.readAllBytes(new File(storage, "out/bill.pdf").toPath())));
        assertEquals("عيش ولبن", new String(Files.readAllBytes(new File(storage, "out/list.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void qrInfoOffersTheScannerOnlyWhenOneAnswers() {
        Activity a = Screens.tool(app, "أكواد QR");
        // With nothing installed that answers the scan intent, the screen explains this and shows
        // no open button.
        assertTrue(texts(a).contains("مفيش تطبيق ماسح متسطب على الموبايل، فمفيش حاجة نفتحها."));
        assertNull(find(a.getWindow().getDecorView(), "افتح الماسح"));
        // Registers an app for the scan action so that the intent now resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"),
                ShadowResolveInfo.newResolveInfo("Scanner", "com.example.scan", "com.example.scan.Scan"));
        // Opens the tool again so that it looks for a scanner afresh.
        a = Screens.tool(app, "أكواد QR");
        tap(a, "افتح الماسح");
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertEquals("QR_CODE_MODE", scan.getStringExtra("SCAN_MODE"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannerMakesThePhotoGreyAndSavesIt() throws Exception {
        Activity a = Screens.tool(app, "ماسح المستندات");
        tap(a, "صوّر الورقة");
        // Without an app for ACTION_IMAGE_CAPTURE the screen only shows a toast.
        assertEquals("مفيش تطبيق كاميرا على الجهاز", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ShadowResolveInfo.newResolveInfo("Camera", "com.example.cam", "com.example.cam.Shoot"));
        // the camera opened, then cancelled: the gallery entry made for its photo goes again
        tap(a, "صوّر الورقة");
        // The camera is started for a result, with EXTRA_OUTPUT pointing at a new gallery entry.
        Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri entry = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(entry != null);
        shadowOf(a).receiveResult(cam, Activity.RESULT_CANCELED, null);
        idle();
        // Cancelling removes the empty entry made for the photo.
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().contains(entry));
        // A 40×20 page whose left 20×20 square is red and whose right half is white.
        Bitmap page = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) page.setPixel(x, y, Color.RED);
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream o = new FileOutputStream(photo)) { page.compress(Bitmap.CompressFormat.PNG, 100, o); }
        tap(a, "صوّر الورقة");
        // This time the camera answers with the saved PNG as the result's data.
        answer(a, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().setData(Uri.fromFile(photo)));
        tap(a, "احفظ الصورة");
        File saved = new File(app.getCacheDir(), "scan.jpg");
        // The greyed image is written as JPEG to the file the create-document picker returns.
        answer(a, Intent.ACTION_CREATE_DOCUMENT, new Intent().setData(Uri.fromFile(saved)));
        assertTrue(texts(a).contains("اتحفظت الصورة."));
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(40, out.getWidth());
        // (5,10) lies inside the red square and (35,10) in the white half.
        int ink = out.getPixel(5, 10), paper = out.getPixel(35, 10);
        // red becomes a dark grey (0.405 × 255 − 44.8 ≈ 59), white stays white
        assertTrue(Integer.toHexString(ink), Math.abs(Color.red(ink) - 59) < 8 && Math.abs(Color.green(ink) - 59) < 8 && Math.abs(Color.blue(ink) - 59) < 8);
        // Values above 248 allow for JPEG error on pure white.
        assertTrue(Integer.toHexString(paper), Color.red(paper) > 248 && Color.green(paper) > 248 && Color.blue(paper) > 248);
    }

    @Test
    public void backupWritesEveryTableAndRestoreBringsItBackWithReminders() throws Exception {
        DB db = DB.get(app);
        Models.Task t = new Models.Task();
        t.title = "ادفع الكهربا";
        // A reminder three hours ahead, so that restoring has a future alarm to set.
        t.remindAt = System.currentTimeMillis() + 3 * 3600_000L;
        db.addTask(t);
        // An empty task still counts, so the backup holds two tasks.
        db.addTask(new Models.Task());
        db.addGoal("أقرا كتب", 12);

        Activity a = Screens.more(app, "نسخة احتياطية");
        tap(a, "اعمل نسخة");
        File file = new File(app.getCacheDir(), "youmy.json");
        answer(a, Intent.ACTION_CREATE_DOCUMENT, new Intent().setData(Uri.fromFile(file)));
        // The summary lists row counts per table for both backup and restore.
        String summary = "tasks: 2 · goals: 1";
        assertTrue(texts(a), texts(a).contains("اتعملت نسخة فيها: " + summary));

        // the data changes after the backup
        db.wipeEverything();
        db.addGoal("هدف جديد", 3);

        // a file that isn't a backup is refused
        File other = new File(app.getCacheDir(), "other.json");
        // JSON naming another app is refused, and nothing in the database changes.
        Files.write(other.toPath(), "{\"app\":\"notes\",\"tables\":[]}".getBytes());
        tap(a, "اختار ملف");
        answer(a, Intent.ACTION_OPEN_DOCUMENT, new Intent().setData(Uri.fromFile(other)));
        assertTrue(texts(Screens.sheet()).contains("الملف ده مش نسخة من «يومي»، فمش هلمسه."));
        assertEquals(1, db.goals().size());
        assertEquals("هدف جديد", db.goals().get(0)[1]);

        tap(a, "اختار ملف");
        answer(a, Intent.ACTION_OPEN_DOCUMENT, new Intent().setData(Uri.fromFile(file)));
        // Restoring needs a second tap on the confirm sheet after the file is picked.
        tap(Screens.sheet(), "استرجع");
        assertTrue(texts(a).contains("اترجع الملف: " + summary));
        assertEquals(1, db.goals().size());
        assertEquals("أقرا كتب", db.goals().get(0)[1]);
        // Both tasks come back open.
        assertEquals(2, db.countOpenTasks());
        // the restored reminder is armed again
        assertEquals(t.remindAt, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs());
    }

    /**
     * Builds a document URI whose ID is the file name under storage.
     */
    private static Uri doc(String name) {
        return DocumentsContract.buildDocumentUri(DOCS, name);
    }

    /** The picker or camera that the screen started answers OK with this result. */
    private static void answer(Activity a, String action, Intent result) {
        // Takes the most recent start-for-result, so it must follow the tap that started the
        // picker; idle() then lets the screen handle the result.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(action, asked.getAction());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, result);
        idle();
    }
}
