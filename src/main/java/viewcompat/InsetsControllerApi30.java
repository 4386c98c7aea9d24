/*
 * Window style controller for API 30 and up (mode 1): setDecorFitsSystemWindows and the platform
 * WindowInsetsController. With mode 0 (used below API 26) it keeps to the system UI flags, where
 * only the status bar has a light-icon flag.
 */
package viewcompat;

import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import insets.InsetsController;

public class InsetsControllerApi30 extends InsetsController {
    public InsetsControllerApi30(Window window, DecorViewHolder holder, int mode) {
        super(window, holder, mode);
    }

    /** The platform controller, or null when mode is 0 or the device is below API 30. */
    protected final WindowInsetsController platform() {
        if (mode == 1 && Build.VERSION.SDK_INT >= 30) {
            return window.getInsetsController();
        }
        return null;
    }

    /** Appearance bits cleared so the bar icons are light. */
    protected int lightAppearanceMask() {
        return WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
    }

    @Override
    public void setupEdgeToEdge() {
        if (mode == 1 && Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false);
        } else {
            legacyEdgeToEdge();
        }
    }

    @Override
    public void setupAppearance() {
        WindowInsetsController controller = platform();
        if (controller != null) {
            controller.setSystemBarsAppearance(0, lightAppearanceMask());
        } else {
            legacyLightIconsOff(false);
        }
    }

    @Override
    public void hideSystemBars() {
        WindowInsetsController controller = platform();
        if (controller != null) {
            controller.hide(WindowInsets.Type.systemBars());
        } else {
            legacyHideBars();
        }
    }

    @Override
    public void setImmersiveBehavior() {
        WindowInsetsController controller = platform();
        if (controller != null) {
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            legacyImmersive();
        }
    }

    @Override
    public void resetStyle() {
        WindowInsetsController controller = platform();
        if (controller != null) {
            controller.show(WindowInsets.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);
        } else {
            legacyReset();
        }
    }
}
