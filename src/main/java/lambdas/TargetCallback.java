/*
 * One-argument callback chosen by mode, acting on its target. Mode 1 runs when the privacy dialog
 * shows and moves focus to its confirm button, so a remote or keyboard can accept at once. Mode 2
 * turns an index into the masked IPv6 address at that index of the held array.
 */
package lambdas;

import android.view.View;

import app.diagnostic.DiagnosticText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;

public final class TargetCallback implements Function1 {
    public final int mode;
    public final Object target;

    public TargetCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public Object invoke(Object arg) {
        if (mode == 2) {
            return DiagnosticText.maskIpv6Prefix(((JSONArray) target).optString(((Number) arg).intValue()));
        }
        ((View) target).requestFocus();
        return Unit.INSTANCE;
    }
}
