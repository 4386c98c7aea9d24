/*
 * Main-thread step of the pairing QR job (BackgroundJob mode 0): keeps the new QR bitmap in
 * activity.pairingBitmap, which the tap-to-zoom dialog shows, and puts it into ivPairingQr. Built
 * with mode 2, the only mode its caller uses.
 */
package app.diagnostic.update;

import android.graphics.Bitmap;

import com.velmelin.remorelay.MainActivity;

public final class BitmapUpdate implements Runnable {
    public final MainActivity activity;
    public final int mode;
    public final Bitmap bitmap;

    public BitmapUpdate(MainActivity activity, int mode, Bitmap bitmap) {
        this.activity = activity;
        this.mode = mode;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        activity.pairingBitmap = bitmap;
        if (activity.ivPairingQr != null) {
            activity.ivPairingQr.setImageBitmap(bitmap);
        }
    }
}
