/*
 * Per-view data kept without holding the views alive: ViewInsetsHelper records each view's
 * insets listener here, keyed weakly by the view.
 */
package viewcompat;

import java.util.WeakHashMap;

public final class ViewTagStore {
    public static final WeakHashMap tags = new WeakHashMap();

    private ViewTagStore() {
    }
}
