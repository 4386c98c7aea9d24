/*
 * Holds its two constructor arguments in final fields a and b, adding no behaviour.
 */
package androidx.activity.result;

import core.InsetsController;

public final class e_2 {
    public final InsetsController b;
    public final ActivityResultCallback a;

    public e_2(ActivityResultCallback callback, InsetsController contract) {
        this.a = callback;
        this.b = contract;
    }
}
