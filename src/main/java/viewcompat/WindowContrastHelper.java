/*
 * API 29+: stops the system from adding contrast scrims behind the transparent status and
 * navigation bars.
 */
package viewcompat;

import android.view.Window;

public final class WindowContrastHelper {
    private WindowContrastHelper() {
    }

    public static void disableContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}
