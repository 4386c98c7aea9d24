/*
 * Base for the app's Robolectric tests, driving MainActivity and RelayForegroundService the way
 * the Android host would. A test calls launch, which stores the privacy choice and builds the
 * activity, and then pump or pumpUntil after each action. pump hands every started service intent
 * to one shared service controller, sleeps so the app's own threads can work, and lets the main
 * looper run. The controller, activity and service fields carry this state between calls, and
 * closeApp tears all of it down after each test. wifi and interfaceWithIPv4 supply the network
 * that networkState reads through ConnectivityManager.
 */
package com.velmelin.remorelay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Looper;
import android.view.View;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Runs the app as Android would: the activity, the service intents it starts, the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Created from the first started intent and reused for later ones; it stays null in a test
     * where the app starts no service.
     */
    ServiceController<RelayForegroundService> service;

    Application app() {
        return RuntimeEnvironment.getApplication();
    }

    SharedPreferences prefs() {
        return app().getSharedPreferences("remorelay_prefs", 0);
    }

    /** A Wi-Fi network on interface iface whose default route goes through gateway. */
    void wifi(String iface, String gateway) throws Exception {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        Network network = ShadowNetwork.newInstance(77);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName(iface);
        link.addRoute(new RouteInfo(new IpPrefix("0.0.0.0/0"), InetAddress.getByName(gateway), iface));
        shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkCapabilities(network, caps);
        shadowOf(cm).setLinkProperties(network, link);
    }

    /** The name of this machine's first up, non-loopback interface with an IPv4 address. */
    static String interfaceWithIPv4() throws Exception {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                // Any IPv4 address counts here, not only the site-local ones that networkState's
                // fallback scan requires.
                if (ni.isUp() && !ni.isLoopback() && address instanceof Inet4Address) {
                    return ni.getName();
                }
            }
        }
        throw new AssertionError("no network interface with an IPv4 address");
    }

    MainActivity launch(boolean accepted) {
        // commit writes synchronously, so the value is stored before setup creates the activity.
        prefs().edit().putBoolean("privacy_accepted", accepted).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pump();
        return activity;
    }

    /** Hands started service intents on, and lets the app's threads and the main looper run. */
    void pump() {
        // Four rounds, each a 120 ms real sleep plus 200 ms of looper time; intents started during
        // one round's looper time are delivered in the next round, and those started in the last
        // round wait for the next pump.
        for (int i = 0; i < 4; i++) {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(RelayForegroundService.class, intent).create();
                }
                // Every delivery uses flags 0 and start id 1.
                service.withIntent(intent).startCommand(0, 1);
            }
            try {
                Thread.sleep(120);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        }
    }

    /** Pumps until done holds, for work that the app's executor may finish late on a loaded machine. */
    void pumpUntil(BooleanSupplier done) {
        // done is checked before each pump, so no pump runs when it already holds, and at most ten
        // run, about 4.8 s of sleeping in all.
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            pump();
        }
    }

    void click(View view) {
        view.performClick();
        pump();
    }

    Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    void clickInDialog(int id) {
        // findViewById returns null for an id that is not in the latest dialog, and click then
        // throws a NullPointerException.
        click(dialog().findViewById(id));
    }

    String clipboard() {
        ClipboardManager cm = (ClipboardManager) app().getSystemService("clipboard");
        // Returns null when the clipboard has no primary clip.
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @After
    public void closeApp() throws InterruptedException {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy, the order Android uses.
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
            // Waits up to 5 s for work on the service's executor to end after destroy, before the
            // next test starts.
            service.get().executor.awaitTermination(5, TimeUnit.SECONDS);
        }
        // Runs whatever the teardown posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
