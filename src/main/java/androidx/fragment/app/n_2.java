/*
 * Activity-result contract chosen by kind. Kind 2 requests a runtime permission; the only one the
 * app requests is the notification permission, so that is what it asks for.
 */
package androidx.fragment.app;

import core.InsetsController;

public final class n_2 extends InsetsController {
    public final int kind;

    public n_2(int kind) {
        this.kind = kind;
    }

    public String[] permissions() {
        return new String[] {"android.permission.POST_NOTIFICATIONS"};
    }

    @Override
    public String toString() {
        return "RequestPermission";
    }
}
