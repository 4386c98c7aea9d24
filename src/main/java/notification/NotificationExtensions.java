/*
 * API 29+ steps of RelayForegroundService.buildNotification: system contextual actions allowed
 * (the platform default) and no bubble.
 */
package notification;

import android.app.Notification;

public final class NotificationExtensions {
    private NotificationExtensions() {
    }

    public static void setAllowSystemGeneratedContextualActions(Notification.Builder builder) {
        builder.setAllowSystemGeneratedContextualActions(true);
    }

    public static void setBubbleMetadata(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }
}
