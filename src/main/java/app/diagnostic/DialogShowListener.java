/*
 * Forwards a show event to a one-argument callback. It passes the dialog captured at construction,
 * not the DialogInterface that Android supplies.
 */
package app.diagnostic;

import android.content.DialogInterface;

import base.AlertDialogWrapper;

import kotlin.jvm.functions.Function1;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Function1 callback;
    public final AlertDialogWrapper dialog;

    public DialogShowListener(Function1 callback, AlertDialogWrapper dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        callback.invoke(dialog);
    }
}
