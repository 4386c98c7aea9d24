/*
 * Runs the relay as a foreground service. Each start command posts an ongoing notification, and
 * only the first start of a run takes a CPU wake lock and multicast and Wi-Fi locks, registers a
 * network callback, creates working and log directories and queues an ActivationTask on a
 * single-thread executor. The running flag gates that setup and the teardown in releaseResources,
 * so each happens once per run; teardown queues a StopRelayTask, or stops RelayNative directly if
 * queueing fails. ACTION_REFRESH and postRefresh queue ServiceActionTask work on the same
 * executor, and updateStatus turns a JSON status string into new notification text.
 */
package com.velmelin.remorelay;

import foreground.ForegroundCompat;

import tasks.RepeatingTask;

import app.diagnostic.ActivationTask;
import app.diagnostic.NetworkChangeCallback;
import app.diagnostic.ServiceActionTask;
import app.diagnostic.SnapshotBroadcaster;
import app.diagnostic.StopRelayTask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import collection.CombinedList;

import org.json.JSONArray;
import org.json.JSONObject;

import notification.NotificationBuilderHelper;
import notification.NotificationExtensions;
import notification.NotificationExtrasHelper;

import kotlin.text.StringsKt;

import channels.NotificationChannels;

public final class RelayForegroundService extends Service {
    public static final String ACTION_REFRESH = "com.example.remorelay.ACTION_REFRESH";
    public static final String ACTION_STOP = "com.example.remorelay.ACTION_STOP";
    /**
     * Delay in milliseconds before refreshRunnable is first posted to the main looper once setup
     * finishes.
     */
    private static final long REFRESH_INTERVAL_MS = 1200;
    public PowerManager.WakeLock cpuWakeLock;
    /**
     * One thread runs activation, refresh and stop tasks in submission order, so a stop queued
     * after activation starts only once activation has finished.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public WifiManager.MulticastLock multicastLock;
    public NetworkChangeCallback networkCallback;
    /**
     * The same instance is removed before each post and removed again on release, so setup never
     * leaves two delayed posts of it pending.
     */
    public final RepeatingTask refreshRunnable = new RepeatingTask(2, this);
    /**
     * True from a successful setup until the matching releaseResources; compareAndSet makes setup
     * and teardown each run once even when start or stop commands repeat.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public WifiManager.WifiLock wifiLock;

    /**
     * Refresh requests are dropped while the service is not running; this passes 0 to
     * ServiceActionTask, whereas an ACTION_REFRESH command passes 1 and is queued whether running
     * or not.
     */
    public static final void postRefresh(RelayForegroundService relayForegroundService) {
        if (relayForegroundService.running.get()) {
            relayForegroundService.executor.execute(new ServiceActionTask(relayForegroundService, 0));
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; the channel is registered only when the
        // notification service is available.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = NotificationChannels.createChannel();
            NotificationChannels.configure(channel);
            NotificationChannels.complete(channel);
            Object systemService = getSystemService("notification");
            android.app.NotificationManager notificationManager = systemService instanceof android.app.NotificationManager ? (android.app.NotificationManager) systemService : null;
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Locks and callbacks are released before shutdown because releaseResources still
        // submits to the executor; after ACTION_STOP it does nothing, since running is already
        // false. shutdown lets the queued tasks, the stop among them, run before the thread ends.
        releaseResources();
        this.executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a sticky restart delivers, or an unknown action falls through to
        // the start path below.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case ACTION_REFRESH:
                    this.executor.execute(new ServiceActionTask(this, 1));
                    // 1 is START_STICKY, so the system may recreate the service after its process
                    // is killed and call this again with a null intent.
                    return 1;
                case ACTION_STOP:
                    releaseResources();
                    stopSelf();
                    // 2 is START_NOT_STICKY, so a relay stopped on request is not recreated by the
                    // system.
                    return 2;
            }
        }
        // Every start command that gets here posts the foreground notification, including repeats
        // while already running, before the once-only setup.
        Notification buildNotification = buildNotification("RemoRelay 家庭直连正在启动…", "正在初始化本地网络与 PS5 发现");
        if (Build.VERSION.SDK_INT >= 29) {
            ForegroundCompat.startForeground(this, buildNotification);
        } else {
            // updateStatus later notifies with this same id 49295, so on these versions its
            // updates replace this notification instead of adding another.
            startForeground(49295, buildNotification);
        }
        // Only the first start of a run passes; later start commands while running only refresh
        // the foreground notification and return.
        if (this.running.compareAndSet(false, true)) {
            try {
                Object systemService = getSystemService("power");
                PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
                PowerManager.WakeLock newWakeLock;
                // Level 1 is PARTIAL_WAKE_LOCK, keeping the CPU on with the screen off; as it is
                // not reference counted, a single release frees it.
                if (powerManager != null && (newWakeLock = powerManager.newWakeLock(1, "RemoRelay:ServiceWakeLock")) != null) {
                    newWakeLock.setReferenceCounted(false);
                    newWakeLock.acquire();
                } else {
                    newWakeLock = null;
                }
                this.cpuWakeLock = newWakeLock;
            } catch (Exception unused) {
            }
            // A wake lock failure does not stop setup. Both Wi-Fi locks share this one try, so if
            // the multicast lock throws, the Wi-Fi lock is skipped too.
            try {
                Object systemService2 = getApplicationContext().getSystemService("wifi");
                WifiManager wifiManager = systemService2 instanceof WifiManager ? (WifiManager) systemService2 : null;
                WifiManager.MulticastLock createMulticastLock;
                // A multicast lock lets the app receive Wi-Fi multicast packets that the platform
                // otherwise filters out.
                if (wifiManager != null && (createMulticastLock = wifiManager.createMulticastLock("RemoRelay:MulticastLock")) != null) {
                    createMulticastLock.setReferenceCounted(false);
                    createMulticastLock.acquire();
                } else {
                    createMulticastLock = null;
                }
                this.multicastLock = createMulticastLock;
                // Low-latency Wi-Fi lock mode from API 29, high-performance mode before
                int wifiLockMode = Build.VERSION.SDK_INT >= 29 ? 4 : 3;
                WifiManager.WifiLock createWifiLock;
                if (wifiManager != null && (createWifiLock = wifiManager.createWifiLock(wifiLockMode, "RemoRelay:WifiLowLatencyLock")) != null) {
                    createWifiLock.setReferenceCounted(false);
                    createWifiLock.acquire();
                } else {
                    createWifiLock = null;
                }
                this.wifiLock = createWifiLock;
            } catch (Exception unused2) {
            }
            Object systemService3 = getSystemService("connectivity");
            ConnectivityManager connectivityManager = systemService3 instanceof ConnectivityManager ? (ConnectivityManager) systemService3 : null;
            if (connectivityManager != null) {
                NetworkChangeCallback networkChangeCallback = new NetworkChangeCallback(this);
                this.networkCallback = networkChangeCallback;
                try {
                    // Transport types 1, 3 and 4 are Wi-Fi, Ethernet and VPN. If registering this
                    // request throws, API 24 and up fall back to the default-network callback;
                    // networkCallback stays set either way, and releaseResources catches a failed
                    // unregister.
                    connectivityManager.registerNetworkCallback(new android.net.NetworkRequest.Builder().addTransportType(1).addTransportType(3).addTransportType(4).build(), networkChangeCallback);
                } catch (Exception unused3) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        try {
                            connectivityManager.registerDefaultNetworkCallback(networkChangeCallback);
                        } catch (Exception unused4) {
                        }
                    }
                }
            }
            // Working directory under internal files and log directory under cache; mkdirs does
            // nothing when they already exist and its result is not checked, so ActivationTask
            // gets the paths either way.
            File file = new File(getFilesDir(), "remorelay");
            file.mkdirs();
            String absolutePath = file.getAbsolutePath();
            File file2 = new File(getCacheDir(), "remorelay_logs");
            file2.mkdirs();
            String absolutePath2 = file2.getAbsolutePath();
            String model = Build.MODEL;
            // A null Build.MODEL is passed to StringsKt.trim as an empty string, and an empty
            // result is replaced by a fixed label.
            String deviceName = StringsKt.trim(model == null ? "" : model).toString();
            if (deviceName.length() == 0) {
                deviceName = "Android 家庭直连";
            }
            this.executor.execute(new ActivationTask(this, absolutePath, absolutePath2, deviceName, 2));
            // Removing before posting drops any earlier pending post, so the refresh starts fresh
            // 1200 ms after activation is queued.
            this.mainHandler.removeCallbacks(this.refreshRunnable);
            this.mainHandler.postDelayed(this.refreshRunnable, REFRESH_INTERVAL_MS);
        }
        return 1;
    }

    /**
     * Builds the ongoing status notification that opens MainActivity when tapped; onStartCommand
     * and updateStatus both call it with new text each time.
     */
    public final Notification buildNotification(String contentTitle, String contentText) {
        CharSequence title = contentTitle;
        CharSequence text = contentText;
        Intent intent = new Intent(this, MainActivity.class);
        // clear top | single top
        intent.setFlags(603979776);
        int sdkInt = Build.VERSION.SDK_INT;
        // immutable | update current
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 201326592);
        ArrayList actions = new ArrayList<>();
        ArrayList personList = new ArrayList<>();
        ArrayList invisibleActions = new ArrayList<>();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        // -1 is Notification.STREAM_DEFAULT.
        notification.audioStreamType = -1;
        ArrayList people = new ArrayList<>();
        // status bar icon resource
        notification.icon = 2131165291;
        // Title and text longer than 5120 characters keep only their first 5120; e.g. a
        // 6000-character title keeps characters 0 to 5119, and null passes through unchanged.
        if (contentTitle != null && contentTitle.length() > 5120) {
            title = contentTitle.subSequence(0, 5120);
        }
        if (contentText != null && contentText.length() > 5120) {
            text = contentText.subSequence(0, 5120);
        }
        // ongoing | only alert once
        notification.flags |= 0xa;
        new ArrayList<>();
        Bundle extras = new Bundle();
        Notification.Builder builder;
        if (sdkInt >= 26) {
            builder = NotificationBuilderHelper.newBuilder(this);
        } else {
            builder = new Notification.Builder(this);
        }
        // The builder reads the scratch Notification, so unset fields pass defaults: with flags
        // 0xa, 0xa & 2 = 2 makes it ongoing, 0xa & 8 = 8 alerts once, while 0xa & 0x10 = 0 and 0xa
        // & 0x80 = 0 leave auto-cancel and full-screen off.
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView).setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & 2) != 0).setOnlyAlertOnce((notification.flags & 8) != 0)
                .setAutoCancel((notification.flags & 0x10) != 0).setDefaults(notification.defaults)
                .setContentTitle(title).setContentText(text).setContentInfo(null).setContentIntent(contentIntent)
                .setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & 0x80) != 0)
                .setNumber(0).setProgress(0, 0, false);
        builder.setLargeIcon((Icon) null);
        // Priority -1 is PRIORITY_LOW, which ranks the entry below default ones before API 26;
        // from API 26 the channel's importance applies instead.
        builder.setSubText(null).setUsesChronometer(false).setPriority(-1);
        Iterator actionIterator = actions.iterator();
        if (actionIterator.hasNext()) {
            actionIterator.next().getClass();
            throw new ClassCastException();
        }
        builder.setShowWhen(true);
        builder.setLocalOnly(false);
        builder.setGroup(null);
        builder.setSortKey(null);
        builder.setGroupSummary(false);
        builder.setCategory(null);
        // Color 0 is COLOR_DEFAULT and visibility 0 is VISIBILITY_PRIVATE, so a secure lock screen
        // shows the entry but hides its title and text.
        builder.setColor(0);
        builder.setVisibility(0);
        builder.setPublicVersion(null);
        builder.setSound(notification.sound, notification.audioAttributes);
        List allPeople;
        // Before API 28, person URIs from personList are placed first and the plain people strings
        // after, merged through a CombinedList sized to both counts; from API 28 the people list
        // is used directly.
        if (sdkInt < 28) {
            int size = personList.size();
            ArrayList personUris = new ArrayList<>(size);
            Iterator personIterator = personList.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                throw new ClassCastException();
            }
            int uriCount = personUris.size();
            int capacity = people.size() + uriCount;
            CombinedList combined = new CombinedList(capacity);
            combined.addAll(personUris);
            combined.addAll(people);
            allPeople = new ArrayList<>(combined);
        } else {
            allPeople = people;
        }
        // Each entry is added as a person string; an empty list adds nothing.
        if (!allPeople.isEmpty()) {
            for (String person : (List<String>) allPeople) {
                builder.addPerson(person);
            }
        }
        Bundle builderExtras;
        // Invisible actions would go under android.car.EXTENSIONS, in both the builder extras used
        // from API 24 and the extras bundle used below it; without any, builderExtras stays null.
        if (invisibleActions.size() > 0) {
            builderExtras = new Bundle();
            Bundle carExtensions = builderExtras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleActionsBundle = new Bundle();
            if (invisibleActions.size() > 0) {
                Integer.toString(0);
                if (invisibleActions.get(0) == null) {
                    new Bundle();
                    throw null;
                }
                throw new ClassCastException();
            }
            carExtensions.putBundle("invisible_actions", invisibleActionsBundle);
            carExtensionsCopy.putBundle("invisible_actions", invisibleActionsBundle);
            builderExtras.putBundle("android.car.EXTENSIONS", carExtensions);
            extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        } else {
            builderExtras = null;
        }
        int currentSdk = Build.VERSION.SDK_INT;
        if (currentSdk >= 24) {
            builder.setExtras(builderExtras);
            NotificationExtrasHelper.setRemoteInputHistory(builder);
        }
        if (currentSdk >= 26) {
            NotificationBuilderHelper.setBadgeIconType(builder);
            NotificationBuilderHelper.setSettingsText(builder);
            NotificationBuilderHelper.setShortcutId(builder);
            NotificationBuilderHelper.setTimeoutAfter(builder);
            NotificationBuilderHelper.setGroupAlertBehavior(builder);
            // With a channel id, sound, lights and vibration come from the channel
            if (!TextUtils.isEmpty("remorelay_status")) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (currentSdk >= 28) {
            Iterator personIterator = personList.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                throw new ClassCastException();
            }
        }
        if (currentSdk >= 29) {
            NotificationExtensions.setAllowSystemGeneratedContextualActions(builder);
            NotificationExtensions.setBubbleMetadata(builder);
        }
        // Below API 24 the extras bundle is attached just before build, since the builder got none
        // earlier; from API 24 both branches simply build.
        Notification built;
        if (currentSdk >= 26) {
            built = builder.build();
        } else if (currentSdk >= 24) {
            built = builder.build();
        } else {
            builder.setExtras(extras);
            built = builder.build();
        }
        return built;
    }

    /**
     * Undoes setup once per run: compareAndSet(true, false) turns a second call, such as
     * ACTION_STOP followed by onDestroy, into a no-op. Order: cancel refresh posts, unregister the
     * network callback, release the three locks, then stop the relay.
     */
    public final void releaseResources() {
        if (this.running.compareAndSet(true, false)) {
            this.mainHandler.removeCallbacks(this.refreshRunnable);
            Object systemService = getSystemService("connectivity");
            ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
            if (connectivityManager != null) {
                NetworkChangeCallback networkChangeCallback = this.networkCallback;
                if (networkChangeCallback != null) {
                    // The field is cleared before unregistering so that a failed unregister is not
                    // tried again on a later call.
                    this.networkCallback = null;
                    try {
                        connectivityManager.unregisterNetworkCallback(networkChangeCallback);
                    } catch (Exception e) {
                    }
                }
            }
            try {
                PowerManager.WakeLock wakeLock = this.cpuWakeLock;
                // Each lock is released only while held, in its own try so one failure cannot keep
                // the others held, and its field is nulled either way so the next run creates
                // fresh locks.
                if (wakeLock != null && wakeLock.isHeld()) {
                    PowerManager.WakeLock wakeLock2 = this.cpuWakeLock;
                    if (wakeLock2 != null) {
                        wakeLock2.release();
                    }
                }
            } catch (Exception e2) {
            }
            this.cpuWakeLock = null;
            try {
                WifiManager.MulticastLock multicastLock = this.multicastLock;
                if (multicastLock != null && multicastLock.isHeld()) {
                    WifiManager.MulticastLock multicastLock2 = this.multicastLock;
                    if (multicastLock2 != null) {
                        multicastLock2.release();
                    }
                }
            } catch (Exception e3) {
            }
            this.multicastLock = null;
            try {
                WifiManager.WifiLock wifiLock = this.wifiLock;
                if (wifiLock != null && wifiLock.isHeld()) {
                    WifiManager.WifiLock wifiLock2 = this.wifiLock;
                    if (wifiLock2 != null) {
                        wifiLock2.release();
                    }
                }
            } catch (Exception e4) {
            }
            this.wifiLock = null;
            try {
                // Normally stopping runs on the executor behind any queued activation or refresh
                // work; if execute throws, as it does once the executor is shut down, RelayNative
                // is stopped on this thread and its snapshot is published directly.
                this.executor.execute(new StopRelayTask());
            } catch (Exception e5) {
                RelayNative relayNative = RelayNative.INSTANCE;
                relayNative.stop();
                SnapshotBroadcaster.publish(relayNative.snapshot());
            }
        }
    }

    /**
     * A malformed string or any other exception leaves the current notification unchanged. Missing
     * keys take the opt defaults: not running, no client, not activated, not expired, 0 seconds
     * and no hosts.
     */
    public final void updateStatus(String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);
            boolean optBoolean = jSONObject.optBoolean("isRunning", false);
            String optString = jSONObject.optString("activeClientName", "");
            boolean optBoolean2 = jSONObject.optBoolean("licenseActivated", false);
            // Trial expiry counts only without an activated license, so licenseActivated true with
            // trialExpired true reads as not expired.
            boolean z = !optBoolean2 && jSONObject.optBoolean("trialExpired", false);
            long optLong = jSONObject.optLong("trialRemainingSec", 0L);
            JSONArray optJSONArray = jSONObject.optJSONArray("discoveredHosts");
            // While running the title checks, in order, an active client name, an expired trial,
            // the discovered host count, then waiting; when not running the paused title is used
            // whatever else is set. E.g. running, no client, not expired, 2 hosts gives the ready
            // title with 2.
            String str = "RemoRelay 基站已暂停";
            if (optBoolean) {
                if (optString.length() > 0) {
                    str = "正在为 " + optString + " 串流 PS5";
                } else if (z) {
                    str = "30 分钟试用已结束 · 点击输入激活码";
                } else if (optJSONArray != null && optJSONArray.length() > 0) {
                    str = "家庭直连已就绪 · 发现 " + optJSONArray.length() + " 台 PS5";
                } else {
                    str = "家庭直连已就绪 · 正在等待发现 PS5";
                }
            }
            // Not running keeps this open-console hint; running shows the licence line, the
            // expired-trial hint, or the time left, e.g. 754 seconds gives 754 / 60 = 12 minutes
            // and 754 % 60 = 34 seconds.
            String str2 = "点击打开基站控制台";
            if (optBoolean) {
                if (optBoolean2) {
                    str2 = "已解锁永久授权 · 低延迟 Wi-Fi 锁已开启";
                } else {
                    str2 = z ? "可扫码用主力机远程输入激活码" : "免激活免费试用剩余 " + (optLong / 60) + " 分 " + (optLong % 60) + " 秒";
                }
            }
            Object systemService = getSystemService("notification");
            android.app.NotificationManager notificationManager = systemService instanceof android.app.NotificationManager ? (android.app.NotificationManager) systemService : null;
            if (notificationManager != null) {
                // Posted under id 49295, the same id startForeground uses below API 29, so there
                // it replaces the foreground notification's text in place.
                notificationManager.notify(49295, buildNotification(str, str2));
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
