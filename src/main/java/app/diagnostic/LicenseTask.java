/*
 * Runs each license action as a worker step followed by a handler step. Mode 0 regenerates the
 * secret and mode 1 deactivates the license. Each publishes any returned state and then posts a
 * new LicenseTask in mode 2 or 3. That follow-up dismisses the dialog in the shared holder and
 * shows a toast. The holder is passed along unchanged so the follow-up can close the dialog that
 * started the action.
 */
package app.diagnostic;

import android.widget.Toast;

import com.velmelin.remorelay.MainActivity;
import com.velmelin.remorelay.RelayNative;

import base.AlertDialogWrapper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

public final class LicenseTask implements Runnable {
    /**
     * 0: regenerate the secret, 1: deactivate the license,
     * 2: report the new secret, otherwise report the deactivation.
     */
    public final int mode;
    public final Ref.ObjectRef dialogRef;
    public final MainActivity activity;

    /**
     * This constructor always builds mode 3, the deactivation follow-up.
     */
    public LicenseTask(MainActivity activity, Ref.ObjectRef dialogRef) {
        this.mode = 3;
        this.dialogRef = dialogRef;
        this.activity = activity;
    }

    public LicenseTask(MainActivity activity, Ref.ObjectRef dialogRef, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialogRef = dialogRef;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0: {
                    // Only the state object from the native JSON reply is published; if it is
                    // missing, the follow-up step still runs.
                    JSONObject state = new JSONObject(RelayNative.INSTANCE.regenerateSecret())
                            .optJSONObject("state");
                    if (state != null) {
                        SnapshotBroadcaster.publish(state.toString());
                    }
                    activity.mainHandler.post(new LicenseTask(activity, dialogRef, 2));
                    return;
                }
                case 1: {
                    JSONObject state = new JSONObject(RelayNative.INSTANCE.deactivateLicense())
                            .optJSONObject("state");
                    if (state != null) {
                        SnapshotBroadcaster.publish(state.toString());
                    }
                    // The two-argument constructor means mode 3 here.
                    activity.mainHandler.post(new LicenseTask(activity, dialogRef));
                    return;
                }
                case 2: {
                    Toast.makeText(activity,
                            "\u5df2\u91cd\u7f6e\u5bc6\u94a5\uff0c\u8bf7\u7528 iPhone \u91cd\u65b0\u626b\u7801\u914d\u5bf9",
                            Toast.LENGTH_SHORT).show();
                    Object dialog = dialogRef.element;
                    // Both follow-up modes need the holder filled; otherwise
                    // UninitializedPropertyAccessException is thrown on the handler thread. Mode 2
                    // shows its toast before dismissing, while mode 3 dismisses first.
                    if (dialog == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    }
                    ((AlertDialogWrapper) dialog).dismiss();
                    return;
                }
                default: {
                    Object dialog = dialogRef.element;
                    if (dialog == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    }
                    ((AlertDialogWrapper) dialog).dismiss();
                    Toast.makeText(activity, "\u5df2\u79fb\u9664\u672c\u673a\u6fc0\u6d3b\u7801", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as JSONException escape run unchanged rather than wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
