/*
 * The service side's name for tasks.HideOverlayRunnable: mode 2 is RelayForegroundService's
 * periodic status refresh.
 */
package support;

import com.velmelin.remorelay.RelayForegroundService;

public final class HideOverlayRunnable extends tasks.HideOverlayRunnable {
    public HideOverlayRunnable(int mode, RelayForegroundService service) {
        super(mode, service);
    }
}
