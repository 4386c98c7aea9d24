/*
 * No-argument callback whose job depends on mode: mode 0 clears the activity's currentDialog, and
 * any other mode calls reportFullyDrawn.
 */
package app.diagnostic;

import com.velmelin.remorelay.MainActivity;

import base.HostActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResultAction implements Function0 {
    /** 0: forget the current dialog, otherwise report the activity as fully drawn. */
    public final int mode;
    public final HostActivity activity;

    public ResultAction(HostActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                ((MainActivity) activity).currentDialog = null;
                return Unit.INSTANCE;
            default:
                activity.reportFullyDrawn();
                return Unit.INSTANCE;
        }
    }
}
