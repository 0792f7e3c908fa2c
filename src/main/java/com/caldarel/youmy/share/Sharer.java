/*
 * Opens the system share sheet for a PNG file or plain text, and places text on the clipboard.
 * Image sharing goes through ShareFileProvider.uriFor, so the file must already sit in the
 * provider's shared folder for the receiver to open it.
 */
package com.caldarel.youmy.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.caldarel.youmy.util.Ui;

import java.io.File;

/**
 * Hands content to the system share sheet or the clipboard.
 * Images go through our ShareFileProvider so the receiving app gets a readable
 * content:// Uri with a temporary read grant.
 */
public final class Sharer {

    /** Share a PNG file, with an optional caption. */
    public static void shareImage(Activity activity, File pngFile, String caption) {
        // Any exception while building or starting the chooser ends in a message to the user
        // rather than a crash.
        try {
            // The Uri holds only the file name; the provider resolves it later, when the receiver
            // opens the stream.
            Uri uri = ShareFileProvider.uriFor(pngFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // A null or empty caption adds no EXTRA_TEXT.
            if (caption != null && !caption.isEmpty()) {
                intent.putExtra(Intent.EXTRA_TEXT, caption);
            }
            // Gives the chosen receiver temporary read access to the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, "شارك الصورة"));
        } catch (Exception e) {
            Ui.toast(activity, "مفيش تطبيق على الجهاز يقدر يستقبل الصورة");
        }
    }

    /** Share plain text. */
    public static void shareText(Activity activity, String text) {
        // There is no try/catch here, so an exception from startActivity reaches the caller.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "شارك النص"));
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // When the clipboard service is unavailable, the user sees a message and nothing is
        // copied.
        if (cm == null) {
            Ui.toast(context, "مش قادر أنسخ");
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText("يومي", text));
        Ui.toast(context, "اتنسخ");
    }
}
