/*
 * Keeps the latest relay snapshot string in a static field and hands each new one to a Handler on
 * the main thread for delivery.
 */
package app.diagnostic;

import android.os.Handler;
import android.os.Looper;

import dispatch.SnapshotNotifier;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class SnapshotBroadcaster {
    public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This value is served until the first publish, and volatile makes later writes visible across
     * threads.
     */
    public static volatile String lastSnapshot = "{\"isRunning\":false,\"platform\":\"android\"}";

    public static void publish(String str) {
        lastSnapshot = str;
        handler.post(new SnapshotNotifier(1, str));
    }
}
