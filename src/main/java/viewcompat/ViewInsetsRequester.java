/*
 * Asks for a new insets dispatch on a view, so a freshly installed listener gets the current
 * insets at once.
 */
package viewcompat;

import android.view.View;

public final class ViewInsetsRequester {
    private ViewInsetsRequester() {
    }

    public static void requestApply(View view) {
        view.requestApplyInsets();
    }
}
