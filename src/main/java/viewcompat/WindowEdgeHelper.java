/*
 * Edge-to-edge window setup for API 30+ (setDecorFitsSystemWindows(false)); the API 35 version
 * also drops the navigation bar contrast scrim, which API 35 draws by default with gesture
 * navigation.
 */
package viewcompat;

import android.view.Window;

public final class WindowEdgeHelper {
    private WindowEdgeHelper() {
    }

    public static void setupEdgeToEdge35(Window window) {
        window.setDecorFitsSystemWindows(false);
        window.setNavigationBarContrastEnforced(false);
    }

    public static void setupEdgeToEdge30(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
