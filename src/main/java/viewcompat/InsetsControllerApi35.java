/*
 * Window style controller for API 35 and up: as API 30, and the caption bar (free-form windows)
 * also gets light icons, with a transparent caption bar background for edge-to-edge.
 */
package viewcompat;

import android.os.Build;
import android.view.Window;
import android.view.WindowInsetsController;

public class InsetsControllerApi35 extends InsetsControllerApi30 {
    public InsetsControllerApi35(Window window, DecorViewHolder holder, int mode) {
        super(window, holder, mode);
    }

    @Override
    protected int lightAppearanceMask() {
        int mask = super.lightAppearanceMask();
        if (Build.VERSION.SDK_INT >= 35) {
            mask |= WindowInsetsController.APPEARANCE_LIGHT_CAPTION_BARS;
        }
        return mask;
    }

    @Override
    public void setupEdgeToEdge() {
        super.setupEdgeToEdge();
        WindowInsetsController controller = platform();
        if (controller != null && Build.VERSION.SDK_INT >= 35) {
            int bit = WindowInsetsController.APPEARANCE_TRANSPARENT_CAPTION_BAR_BACKGROUND;
            controller.setSystemBarsAppearance(bit, bit);
        }
    }
}
