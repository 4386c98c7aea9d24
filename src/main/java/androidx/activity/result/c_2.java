/*
 * Holds the g_2, String and n_2 passed to its constructor in final fields q, o and p, and adds no
 * methods.
 */
package androidx.activity.result;

import core.InsetsController;

import androidx.fragment.app.n_2;

public final class c_2 extends InsetsController {
    public final n_2 p;
    public final String o;
    public final g_2 q;

    public c_2(g_2 registry, String key, n_2 callback) {
        this.q = registry;
        this.o = key;
        this.p = callback;
    }
}
