/*
 * API 29+ form of Service.startForeground used by RelayForegroundService: the same notification id
 * 49295 that updateStatus notifies under, and the service types declared in the manifest.
 */
package foreground;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class ForegroundCompat {
    private ForegroundCompat() {
    }

    public static void startForeground(Service service, Notification notification) {
        service.startForeground(49295, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
    }
}
