/*
 * Main-thread step that opens the system share sheet for a file behind a fileprovider content URI.
 * Mode 0 shares the redacted log text (text/plain), any other mode the diagnostic card PNG
 * (image/png). The receiving app gets read access to the URI only.
 */
package app.diagnostic;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velmelin.remorelay.MainActivity;

public final class ShareTask implements Runnable {
    /** 0: share the log file, otherwise share the card image. */
    public final int mode;
    public final MainActivity activity;
    public final Uri uri;

    public ShareTask(MainActivity activity, Uri uri, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        boolean log = mode == 0;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(log ? "text/plain" : "image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, log ? "RemoRelay \u8131\u654f\u8bca\u65ad\u65e5\u5fd7" : "RemoRelay \u8bca\u65ad\u6c42\u52a9\u5361");
        // ClipData carries the grant to the chosen app through the chooser.
        intent.setClipData(ClipData.newRawUri(null, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, log ? "\u5206\u4eab\u8bca\u65ad\u65e5\u5fd7" : "\u5206\u4eab\u8bca\u65ad\u56fe"));
        } catch (Exception ex) {
            Toast.makeText(activity, "\u6ca1\u6709\u53ef\u7528\u4e8e\u5206\u4eab\u7684 App", Toast.LENGTH_SHORT).show();
        }
    }
}
