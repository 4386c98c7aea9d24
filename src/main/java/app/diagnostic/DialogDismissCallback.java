/*
 * Runs as a no-argument callback, returning Unit, that clears MainActivity.currentDialog when a
 * dialog goes away. It clears it only if currentDialog is still the dialog in the shared holder,
 * so a newer dialog that has replaced it stays tracked.
 */
package app.diagnostic;

import com.velmelin.remorelay.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DialogDismissCallback implements Function0 {
    public final MainActivity activity;
    public final Ref.ObjectRef dialogHolder;

    public DialogDismissCallback(MainActivity activity, Ref.ObjectRef dialogHolder) {
        this.activity = activity;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        base.AlertDialogWrapper currentDialog = activity.currentDialog;
        Object dialog = this.dialogHolder.element;
        // An empty holder means the dialog was never assigned, and that throws instead of silently
        // clearing nothing.
        if (dialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dlg");
            throw null;
        }
        // Compares by reference, so only the very same dialog instance is cleared.
        if (currentDialog == ((base.AlertDialogWrapper) dialog)) {
            activity.currentDialog = null;
        }
        return Unit.INSTANCE;
    }
}
