/*
 * Applies a license activation reply on the main thread. Success closes the license dialog held
 * in dialogRef and confirms with a toast; a refusal shows the reply's error text in the dialog's
 * status line and leaves the dialog open for another try.
 */
package app.diagnostic;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import base.AlertDialogWrapper;

import com.velmelin.remorelay.MainActivity;

import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

public final class ActivationResultTask implements Runnable {
    public final boolean ok;
    public final Ref.ObjectRef dialogRef;
    public final MainActivity activity;
    public final TextView resultText;
    public final JSONObject response;

    public ActivationResultTask(boolean ok, Ref.ObjectRef dialogRef, MainActivity activity, TextView resultText,
            JSONObject response) {
        this.ok = ok;
        this.dialogRef = dialogRef;
        this.activity = activity;
        this.resultText = resultText;
        this.response = response;
    }

    @Override
    public final void run() {
        if (ok) {
            AlertDialogWrapper dialog = (AlertDialogWrapper) dialogRef.element;
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(activity, "\u6fc0\u6d3b\u6210\u529f\uff0c\u5df2\u89e3\u9501\u5b8c\u6574\u6388\u6743", Toast.LENGTH_SHORT).show();
            return;
        }
        resultText.setText(response.optString("error", "\u6fc0\u6d3b\u5931\u8d25"));
        resultText.setVisibility(View.VISIBLE);
    }
}
