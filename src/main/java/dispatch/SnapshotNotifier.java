/*
 * Main-thread delivery job of SnapshotBroadcaster.publish (mode 1): hands the snapshot to every
 * MainActivity in SnapshotBroadcaster.listeners through applySnapshot.
 */
package dispatch;

import app.diagnostic.SnapshotBroadcaster;

import com.velmelin.remorelay.MainActivity;

public final class SnapshotNotifier implements Runnable {
    public final int mode;
    public final String snapshot;

    public SnapshotNotifier(int mode, String snapshot) {
        this.mode = mode;
        this.snapshot = snapshot;
    }

    @Override
    public final void run() {
        for (Object listener : SnapshotBroadcaster.listeners) {
            if (listener instanceof MainActivity) {
                ((MainActivity) listener).applySnapshot(snapshot);
            }
        }
    }
}
