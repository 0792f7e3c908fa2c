/*
 * Serves read-only files from the "shared" folder under the app cache directory through content
 * Uris under AUTHORITY. uriFor puts only a file's name into the Uri. openFile, query and getType
 * each read that name back with getLastPathSegment, and openFile and query resolve it against
 * dir(), so only files sitting directly in that folder can be reached. insert throws, while delete
 * and update change nothing and report zero rows.
 */
package com.caldarel.youmy.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Minimal read-only provider that serves files from the cacheDir/shared dir
 * over a content:// Uri, which is what Intent.ACTION_SEND needs for
 * EXTRA_STREAM. Sharer passes FLAG_GRANT_READ_URI_PERMISSION so the
 * receiving app may read it.
 */
public class ShareFileProvider extends ContentProvider {

    public static final String AUTHORITY = "com.caldarel.youmy.files";

    /** Builds a content Uri that names the file by its name in the shared dir. */
    public static Uri uriFor(File file) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(file.getName()).build();
    }

    private File dir() {
        File d = new File(getContext().getCacheDir(), "shared");
        // The folder is created on lookup, so it exists before any name is resolved against it.
        if (!d.exists()) d.mkdirs();
        return d;
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        // Rejects a missing segment and any name that could leave the shared folder through a
        // separator or "..".
        if (name == null || name.contains("/") || name.contains("..")) {
            throw new FileNotFoundException("bad name");
        }
        File f = new File(dir(), name);
        if (!f.exists()) throw new FileNotFoundException("missing");
        // The requested mode is not used; the descriptor is always opened read-only.
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String name = uri.getLastPathSegment();
        // With no path segment, the row still reports the name "image.png".
        if (name == null) name = "image.png";
        File f = new File(dir(), name);
        // A null projection defaults to the display-name and size columns.
        String[] cols = projection != null ? projection
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor c = new MatrixCursor(cols, 1);
        Object[] row = new Object[cols.length];
        for (int i = 0; i < cols.length; i++) {
            // The size comes from File.length(), which is 0 for a missing file; every other
            // requested column is filled with the name.
            if (OpenableColumns.SIZE.equals(cols[i])) row[i] = f.length();
            else row[i] = name;
        }
        c.addRow(row);
        return c;
    }

    @Override public String getType(Uri uri) {
        String n = uri.getLastPathSegment();
        // The type depends only on the suffix: "notes.txt" gives text/plain, and anything else,
        // including a null segment, gives image/png.
        return (n != null && n.endsWith(".txt")) ? "text/plain" : "image/png";
    }

    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException("read only"); }
    @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String sel, String[] args) { return 0; }
}
