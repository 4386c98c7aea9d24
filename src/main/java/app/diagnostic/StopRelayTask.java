/*
 * Stops the native relay and then publishes its snapshot, so that listeners receive the post-stop
 * state.
 */
package app.diagnostic;

import com.velmelin.remorelay.RelayNative;

public final class StopRelayTask implements Runnable {
    @Override
    public final void run() {
        RelayNative relayNative = RelayNative.INSTANCE;
        // Stop must come before snapshot, because reversing them would publish the running state.
        relayNative.stop();
        SnapshotBroadcaster.publish(relayNative.snapshot());
    }
}
