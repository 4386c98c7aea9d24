/*
 * Gets a diagnostic card bitmap, either the one cached in the shared holder or, when the holder is
 * empty, a new render from the state, title and detail. Mode 0 saves it to the picture gallery and
 * reports the result by posting SaveResultToast. Other modes write it to a file and post a
 * ShareTask with its fileprovider content URI.
 */
package app.diagnostic;

import kotlin.jvm.internal.Ref;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.velmelin.remorelay.MainActivity;

import java.io.File;
import java.io.OutputStream;


import org.json.JSONObject;

import kotlin.io.CloseableKt;

public final class DiagnosticSaveTask implements Runnable {
    /** 0: save the diagnostic card to the gallery, otherwise share it. */
    public final int mode;
    public final Ref.ObjectRef bitmapRef;
    public final JSONObject state;
    public final String title;
    public final String detail;
    public final MainActivity activity;

    public DiagnosticSaveTask(Ref.ObjectRef bitmapRef, JSONObject state, String title, String detail,
            MainActivity activity, int mode) {
        this.mode = mode;
        this.bitmapRef = bitmapRef;
        this.state = state;
        this.title = title;
        this.detail = detail;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // If the holder is still empty, the card is rendered here instead of waiting for a
                // cached one.
                Bitmap bitmap = (Bitmap) bitmapRef.element;
                if (bitmap == null) {
                    bitmap = DiagnosticText.renderDiagnosticCard(state, title, detail);
                }
                // The current time in milliseconds keeps successive saves from sharing a file
                // name.
                String fileName = "RemoRelay-\u8bca\u65ad\u5361-" + System.currentTimeMillis() + ".png";
                boolean saved = true;
                // API 29 and later insert through MediaStore with a relative path; older versions
                // write the file through DiagnosticFiles.
                if (Build.VERSION.SDK_INT >= 29) {
                    ContentValues values = new ContentValues();
                    values.put("_display_name", fileName);
                    values.put("mime_type", "image/png");
                    values.put("relative_path", Environment.DIRECTORY_PICTURES + "/RemoRelay");
                    // is_pending set to 1 keeps the entry hidden from other apps until it is
                    // cleared to 0 after writing.
                    values.put("is_pending", 1);
                    ContentResolver resolver = activity.getContentResolver();
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // A null insert means the store refused the entry, so there is nothing to
                    // delete.
                    if (uri == null) {
                        saved = false;
                    } else {
                        try {
                            OutputStream stream = resolver.openOutputStream(uri);
                            if (stream != null) {
                                try {
                                    // The quality value is ignored for PNG, which is lossless.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                } catch (Throwable thrown) {
                                    // The stream and the failure go to CloseableKt.closeFinally before
                                    // the failure is rethrown. The outer catch handles only
                                    // Exceptions, so an Error escapes run.
                                    CloseableKt.closeFinally(stream, thrown);
                                    throw thrown;
                                }
                                stream.close();
                            }
                            values.clear();
                            values.put("is_pending", 0);
                            // Clearing is_pending makes the finished image visible.
                            resolver.update(uri, values, null, null);
                        } catch (Exception ex) {
                            // Drop the half-written entry
                            resolver.delete(uri, null, null);
                            saved = false;
                        }
                    }
                } else {
                    try {
                        // On older versions a failure only sets saved to false.
                        DiagnosticText.saveCardPng(activity, bitmap);
                    } catch (Exception ex) {
                        saved = false;
                    }
                }
                // Exactly one toast is posted per save attempt, whether it succeeded or failed.
                activity.mainHandler.post(new SaveResultToast(activity, saved));
                return;
            }
            default: {
                Bitmap bitmap = (Bitmap) bitmapRef.element;
                if (bitmap == null) {
                    bitmap = DiagnosticText.renderDiagnosticCard(state, title, detail);
                }
                // Unlike mode 0, failures here are not caught and propagate out of run.
                File file = DiagnosticText.saveCardPng(activity, bitmap);
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                activity.mainHandler.post(new ShareTask(activity, uri, 1));
                return;
            }
        }
    }
}
