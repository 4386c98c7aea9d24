/*
 * Shows a short toast with one of two fixed messages chosen by the saved flag; DiagnosticSaveTask
 * posts it to the activity's handler after a gallery save.
 */
package app.diagnostic;

import android.widget.Toast;

import com.velmelin.remorelay.MainActivity;

public final class SaveResultToast implements Runnable {
    public final MainActivity activity;
    public final boolean saved;

    public SaveResultToast(MainActivity activity, boolean saved) {
        this.activity = activity;
        this.saved = saved;
    }

    @Override
    public final void run() {
        // The boolean alone picks the message; no error detail reaches this toast.
        String message = saved
                ? "\u8bca\u65ad\u6c42\u52a9\u5361\u5df2\u4fdd\u5b58\u5230\u76f8\u518c (Pictures/RemoRelay)"
                : "\u4fdd\u5b58\u76f8\u518c\u5931\u8d25\uff0c\u8bf7\u7528\u300c\u5206\u4eab\u8bca\u65ad\u56fe\u300d";
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
