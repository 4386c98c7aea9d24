/*
 * Window style controller for API 26 to 29: system UI flags, including the light navigation bar
 * flag that API 26 added, so both bars get light icons for the dark UI.
 */
package viewcompat;

import android.view.Window;

import insets.InsetsController;

public class InsetsControllerApi26 extends InsetsController {
    public InsetsControllerApi26(Window window, DecorViewHolder holder, int mode) {
        super(window, holder, mode);
    }

    @Override
    public void setupEdgeToEdge() {
        legacyEdgeToEdge();
    }

    @Override
    public void setupAppearance() {
        legacyLightIconsOff(true);
    }

    @Override
    public void hideSystemBars() {
        legacyHideBars();
    }

    @Override
    public void setImmersiveBehavior() {
        legacyImmersive();
    }

    @Override
    public void resetStyle() {
        legacyReset();
    }
}
