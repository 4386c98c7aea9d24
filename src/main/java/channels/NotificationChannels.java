/*
 * Builds the low-importance, silent "remorelay_status" channel that RelayForegroundService
 * registers from API 26 and that its status notification is posted on.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class NotificationChannels {
    public static final String CHANNEL_ID = "remorelay_status";

    private NotificationChannels() {
    }

    /** Low importance: shown in the shade without sound or a heads-up. */
    public static NotificationChannel createChannel() {
        return new NotificationChannel(CHANNEL_ID, "基站运行状态", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configure(NotificationChannel channel) {
        channel.setDescription("RemoRelay 家庭直连基站的运行状态与试用时间");
        channel.setShowBadge(false);
    }

    /** The status entry updates every 30 s, so the channel makes no sound, light or vibration. */
    public static void complete(NotificationChannel channel) {
        channel.setSound(null, null);
        channel.enableLights(false);
        channel.enableVibration(false);
    }
}
