/*
 * Runs one of three relay update sequences chosen by an action code, and each one ends by
 * publishing a fresh snapshot through SnapshotBroadcaster. Codes 0 and 1 first push the service's
 * current network to the native relay, and code 1 also refreshes it. Code 1 and every other
 * non-zero code also pass the published snapshot to the service's status update.
 */
package app.diagnostic;

import com.velmelin.remorelay.RelayForegroundService;
import com.velmelin.remorelay.RelayNative;

import util.Utils;

public final class ServiceActionTask implements Runnable {
    public final int action;
    public final RelayForegroundService service;

    public ServiceActionTask(RelayForegroundService relayForegroundService, int action) {
        this.action = action;
        this.service = relayForegroundService;
    }

    @Override
    public final void run() {
        RelayForegroundService relayForegroundService = this.service;
        // Any code other than 0 or 1, for example 2, falls to default, which skips the network
        // push and the refresh.
        switch (this.action) {
            case 0: {
                // Push the current network state and publish the resulting snapshot
                RelayNative relayNative = RelayNative.INSTANCE;
                relayNative.updateNetwork(Utils.networkState(relayForegroundService));
                SnapshotBroadcaster.publish(relayNative.snapshot());
                return;
            }
            case 1: {
                // Push the network state, refresh the relay and update the service status
                RelayNative relayNative = RelayNative.INSTANCE;
                relayNative.updateNetwork(Utils.networkState(relayForegroundService));
                relayNative.refresh();
                // The snapshot is taken once, after refresh, and the same string goes to both
                // publish and updateStatus, so listeners and the service status agree.
                String snapshot = relayNative.snapshot();
                SnapshotBroadcaster.publish(snapshot);
                relayForegroundService.updateStatus(snapshot);
                return;
            }
            default: {
                // Publish the current snapshot and update the service status
                String snapshot = RelayNative.INSTANCE.snapshot();
                SnapshotBroadcaster.publish(snapshot);
                relayForegroundService.updateStatus(snapshot);
                return;
            }
        }
    }
}
