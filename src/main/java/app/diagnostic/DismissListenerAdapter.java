/*
 * Bridges a dismiss event to a no-argument callback; the DialogInterface argument is ignored, so
 * the callback never learns which dialog closed.
 */
package app.diagnostic;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class DismissListenerAdapter implements DialogInterface.OnDismissListener {
    public final Function0 callback;

    public DismissListenerAdapter(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        callback.invoke();
    }
}
