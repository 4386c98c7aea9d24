/*
 * Mode 0 exports the native log text and writes it to a file. It then turns that file into a
 * content URI under the package's fileprovider authority and posts a share step. Other modes only
 * show the device-rename toast, so they must run on a thread that can show toasts.
 */
package app.diagnostic;

import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velmelin.remorelay.MainActivity;
import com.velmelin.remorelay.RelayNative;

import java.io.File;

public final class ExportLogsTask implements Runnable {
    /** 0: export the logs and share them, otherwise confirm the device rename. */
    public final int mode;
    public final MainActivity activity;

    public ExportLogsTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                String logs = RelayNative.INSTANCE.exportLogs();
                File file = DiagnosticText.writeRedactedLog(activity, logs);
                // FileProvider throws IllegalArgumentException when this authority or the file's
                // folder is not configured for the app.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                // The URI goes back through the handler so the share step runs on the handler's
                // thread.
                activity.mainHandler.post(new ShareTask(activity, uri, 0));
                return;
            }
            default:
                Toast.makeText(activity, "\u8bbe\u5907\u540d\u79f0\u5df2\u66f4\u65b0", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
