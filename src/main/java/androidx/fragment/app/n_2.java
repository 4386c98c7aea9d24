/*
 * Activity-result contract chosen by kind. Kind 2 requests a runtime permission: the one that the
 * launch hands in as its input.
 */
package androidx.fragment.app;

import core.InsetsController;

public final class n_2 extends InsetsController {
    public final int kind;

    public n_2(int kind) {
        this.kind = kind;
    }

    public String[] permissions(String input) {
        return new String[] {input};
    }

    @Override
    public String toString() {
        return "RequestPermission";
    }
}
