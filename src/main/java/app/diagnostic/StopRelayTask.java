/*
 * Stops the native relay and then publishes its snapshot, so that listeners receive the post-stop
 * state.
 */
package app.diagnostic;

import com.velmelin.remorelay.RelayForegroundService;
import com.velmelin.remorelay.RelayNative;

import java.util.concurrent.CopyOnWriteArraySet;

public final class StopRelayTask implements Runnable {
    @Override
    public final void run() {
        int i = RelayForegroundService.bootFlag;
        RelayNative relayNative = RelayNative.INSTANCE;
        // Stop must come before snapshot, because reversing them would publish the running state.
        relayNative.stop();
        CopyOnWriteArraySet copyOnWriteArraySet = SnapshotBroadcaster.listeners;
        SnapshotBroadcaster.publish(relayNative.snapshot());
    }
}
