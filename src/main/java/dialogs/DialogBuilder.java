/*
 * Builds an AlertDialogWrapper from the AlertParams filled in by the caller.
 */
package dialogs;

import android.content.Context;

import base.AlertDialogWrapper;
import base.AlertParams;

/**
 * Creates an AlertDialogWrapper on the given context from params, which the caller fills in first.
 * create copies the view and cancelable flag onto a new dialog, so later changes to params do not
 * reach it.
 */
public final class DialogBuilder {
    public final Context context;
    public final AlertParams params = new AlertParams();

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogWrapper create() {
        AlertDialogWrapper dialog = new AlertDialogWrapper(context);
        dialog.setView(params.view);
        dialog.setCancelable(params.cancelable);
        return dialog;
    }
}
