/*
 * The dialog type that DialogBuilder creates and the screen keeps in its holders; a plain
 * AlertDialog whose content is the view set by the builder.
 */
package base;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogWrapper extends AlertDialog {
    public AlertDialogWrapper(Context context) {
        super(context);
    }
}
