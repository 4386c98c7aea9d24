/*
 * API 26+ steps of RelayForegroundService.buildNotification: a builder on the status channel and
 * the channel-era builder fields set to their defaults.
 */
package notification;

import android.app.Notification;
import android.content.Context;

import channels.NotificationChannels;

public final class NotificationBuilderHelper {
    private NotificationBuilderHelper() {
    }

    public static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context, NotificationChannels.CHANNEL_ID);
    }

    public static void setBadgeIconType(Notification.Builder builder) {
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static void setSettingsText(Notification.Builder builder) {
        builder.setSettingsText(null);
    }

    public static void setShortcutId(Notification.Builder builder) {
        builder.setShortcutId(null);
    }

    /** 0: the notification never times out. */
    public static void setTimeoutAfter(Notification.Builder builder) {
        builder.setTimeoutAfter(0);
    }

    public static void setGroupAlertBehavior(Notification.Builder builder) {
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }
}
