/*
 * API 28+: lets the window lay out into display cutout areas (short edges on API 28-29, every
 * edge from API 30), so the insets listener pads the content away from the cutout itself.
 */
package cutout;

import android.os.Build;
import android.view.WindowManager;

public final class WindowLayoutHelper {
    private WindowLayoutHelper() {
    }

    public static void enableCutoutMode(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = Build.VERSION.SDK_INT >= 30
            ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
