/*
 * API 24+ step of RelayForegroundService.buildNotification: no remote input history.
 */
package notification;

import android.app.Notification;

public final class NotificationExtrasHelper {
    private NotificationExtrasHelper() {
    }

    public static void setRemoteInputHistory(Notification.Builder builder) {
        builder.setRemoteInputHistory((CharSequence[]) null);
    }
}
