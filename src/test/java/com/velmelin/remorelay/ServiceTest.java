/*
 * Checks the foreground relay service: its foreground and status notifications, the stop action,
 * how network changes reach the snapshot, and the conditions under which the boot receiver starts
 * it. Status notifications are read by id 49295 through posted(), and start commands carry rising
 * start ids.
 */
package com.velmelin.remorelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Test;

public class ServiceTest extends AppTestSupport {
    private Notification posted() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(49295);
    }

    @Test
    public void serviceGoesForegroundAndNotifiesTheStatus() {
        launch(true);
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(foreground);
        assertEquals(R.drawable.ic_notification, foreground.icon);
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel(foreground.getChannelId()));
        Notification status = posted();
        // With no console found yet the title reports waiting, and the text opens with the
        // remaining free trial.
        assertEquals("家庭直连已就绪 · 正在等待发现 PS5", status.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(status.extras.getString(Notification.EXTRA_TEXT).startsWith("免激活免费试用剩余 "));
    }

    @Test
    public void stopIntentStopsRelayAndService() throws Exception {
        launch(true);
        Intent stop = new Intent(app(), RelayForegroundService.class).setAction(RelayForegroundService.ACTION_STOP);
        // A stop command must make the service stop itself and the relay report not running.
        service.withIntent(stop).startCommand(0, 2);
        pump();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(activity.statusJson.optBoolean("isRunning"));
        // Stopped and destroyed at once, while the executor is still busy: the queued stop runs.
        service.withIntent(new Intent(app(), RelayForegroundService.class)).startCommand(0, 3);
        pump();
        assertTrue(activity.statusJson.optBoolean("isRunning"));
        // The latch keeps a queued task running, so the stop command and destroy both happen while
        // the executor is busy. Releasing it must let the executor finish within five seconds.
        CountDownLatch busy = new CountDownLatch(1);
        service.get().executor.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        service.withIntent(stop).startCommand(0, 4);
        service.destroy();
        busy.countDown();
        assertTrue(service.get().executor.awaitTermination(5, TimeUnit.SECONDS));
        service = null;
        // State is read straight from RelayNative.INSTANCE.snapshot() rather than from the
        // activity's statusJson.
        assertFalse(new JSONObject(RelayNative.INSTANCE.snapshot()).optBoolean("isRunning"));
    }

    @Test
    public void networkPayloadAndNetworkChangeReachTheSnapshot() throws Exception {
        wifi("wlan0", "192.168.31.1");
        launch(true);
        assertEquals("http://192.168.31.1/", activity.statusJson.optString("routerAdminURL"));
        assertTrue(activity.statusJson.has("globalIPv6s"));
        wifi("wlan0", "10.0.0.1");
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // Each registered network callback is fired by hand after the gateway changes. The
        // snapshot must then carry the new router admin URL.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        pump();
        assertEquals("http://10.0.0.1/", activity.statusJson.optString("routerAdminURL"));
    }

    @Test
    public void bootReceiverStartsRelayOnlyWhenAutoStartAndConsentAreSet() {
        BootReceiver receiver = new BootReceiver();
        prefs().edit().putBoolean("privacy_accepted", true).putBoolean("auto_start", false).commit();
        receiver.onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedService takes the recorded intent, so each check sees only starts since
        // the previous one. Auto-start off, a screen-on action or withdrawn consent must start
        // nothing, while package-replaced with both settings on starts the service.
        assertNull(shadowOf(app()).getNextStartedService());
        prefs().edit().putBoolean("auto_start", true).commit();
        receiver.onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app()).getNextStartedService());
        receiver.onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(RelayForegroundService.class.getName(), started.getComponent().getClassName());
        prefs().edit().putBoolean("privacy_accepted", false).commit();
        receiver.onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
