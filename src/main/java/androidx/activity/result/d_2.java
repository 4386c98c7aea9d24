/*
 * Stores its g_2 and String constructor arguments in final fields p and o.
 */
package androidx.activity.result;

import core.InsetsController;

public final class d_2 extends InsetsController {
    public final g_2 p;
    public final String o;

    public d_2(g_2 registry, String key, InsetsController contract) {
        this.p = registry;
        this.o = key;
    }
}
