/*
 * Runs one of three jobs, normally on a worker thread. Mode 0 renders a bitmap from the value with
 * size argument 640 and posts it to the UI handler. Mode 1 renames the device through the native
 * relay, publishes the returned state and posts a confirmation. The default mode, the only one the
 * two-argument constructor builds, passes the value to applySnapshot.
 */
package app.diagnostic;

import android.graphics.Bitmap;

import app.diagnostic.update.BitmapUpdate;

import com.velmelin.remorelay.MainActivity;
import com.velmelin.remorelay.RelayNative;

import org.json.JSONObject;

import util.Utils;

public final class BackgroundJob implements Runnable {
    /** 0: build a bitmap, 1: rename the device, otherwise hand the value to the activity. */
    public final int mode;
    public final MainActivity activity;
    public final String value;

    public BackgroundJob(MainActivity activity, String value) {
        this.mode = 2;
        this.activity = activity;
        this.value = value;
    }

    public BackgroundJob(String value, MainActivity activity, int mode) {
        this.mode = mode;
        this.value = value;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0: {
                    Bitmap bitmap = Utils.createBitmap(value, 640);
                    activity.mainHandler.post(new BitmapUpdate(activity, 2, bitmap));
                    return;
                }
                case 1: {
                    // The native call returns JSON text, and only its state object is kept. A
                    // reply without one publishes nothing but still posts the confirmation.
                    JSONObject state = new JSONObject(RelayNative.INSTANCE.updateDeviceName(value))
                            .optJSONObject("state");
                    if (state != null) {
                        SnapshotBroadcaster.publish(state.toString());
                    }
                    // ExportLogsTask in mode 1 only shows the rename toast; it is posted so it
                    // runs on the handler's thread rather than on this worker.
                    activity.mainHandler.post(new ExportLogsTask(activity, 1));
                    return;
                }
                default:
                    activity.applySnapshot(value);
                    return;
            }
        } catch (Throwable thrown) {
            // Any failure, including the checked JSONException from parsing, escapes run unchanged
            // instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics are erased, so this cast does not check the type and the original throwable is
        // thrown as is. The RuntimeException return type is never produced; it only lets callers
        // write throw.
        throw (T) thrown;
    }
}
