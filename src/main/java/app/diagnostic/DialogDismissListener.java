/*
 * Calls dismiss on an AlertDialogWrapper when tapped. Modes 0 and 1 cast the stored target directly. Any other
 * mode treats the target as a Ref.ObjectRef whose element may be filled in after the listener is
 * built.
 */
package app.diagnostic;

import android.view.View;

import base.AlertDialogWrapper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DialogDismissListener implements View.OnClickListener {
    /** 0 and 1: target is the dialog itself, otherwise a reference holding the dialog. */
    public final int mode;
    public final Object target;

    public DialogDismissListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ((AlertDialogWrapper) target).dismiss();
                return;
            case 1:
                ((AlertDialogWrapper) target).dismiss();
                return;
            default: {
                // The holder is read at click time, not at construction, so it only has to be
                // filled before the first tap.
                Object dialog = ((Ref.ObjectRef) target).element;
                // An empty holder raises Kotlin's UninitializedPropertyAccessException, naming
                // dlg, rather than failing on a null cast.
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dlg");
                }
                ((AlertDialogWrapper) dialog).dismiss();
                return;
            }
        }
    }
}
