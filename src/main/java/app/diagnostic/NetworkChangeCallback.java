/*
 * Forwards connectivity events for one service to RelayForegroundService.postRefresh. It treats a
 * network appearing, changing capabilities or disappearing in the same way.
 */
package app.diagnostic;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.velmelin.remorelay.RelayForegroundService;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final RelayForegroundService service;

    public NetworkChangeCallback(RelayForegroundService relayForegroundService) {
        this.service = relayForegroundService;
    }

    /**
     * Each event makes the same call, so one network change can cause several posts, for example
     * onAvailable followed by onCapabilitiesChanged.
     */
    @Override
    public final void onAvailable(Network network) {
        RelayForegroundService.postRefresh(this.service);
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        RelayForegroundService.postRefresh(this.service);
    }

    @Override
    public final void onLost(Network network) {
        // The Network and capabilities arguments are never read in any of the three callbacks.
        RelayForegroundService.postRefresh(this.service);
    }
}
