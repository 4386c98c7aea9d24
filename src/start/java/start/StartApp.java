/*
 * The start: runs the app with Robolectric standing in for Android. It does the host's part only:
 * it creates MainActivity as Android would, hands each service intent that the app starts on to
 * RelayForegroundService, lets the main looper run, and saves a PNG of the window under target/.
 * On a first launch it taps the privacy dialog's consent button as a new user would, so that the
 * app's own code starts the relay. A console stand-in, a PS5 in standby, answers the relay's
 * discovery probe on this machine, and the device's Wi-Fi is this machine's first network interface
 * with an IPv4 address. Run by README's start command, not by the test command.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.velmelin.remorelay.MainActivity;
import com.velmelin.remorelay.R;
import com.velmelin.remorelay.RelayForegroundService;

import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import relay.stub.ConsoleStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
    private ServiceController<RelayForegroundService> service;

    @Test
    public void start() throws Exception {
        try (ConsoleStandIn console = ConsoleStandIn.start("PS5-客厅", false, "")) {
            launch();
        }
    }

    private void launch() throws Exception {
        wifiOnThisMachine();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(activity);
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.btnPrivacyConfirm).performClick();
        }
        for (int i = 0; i < 5; i++) {
            run(activity);
        }
        save(activity, "target/start-main.png");
        System.out.println("Relay service running: " + (service != null) + "; screen saved to target/start-main.png");
    }

    /** One host turn: hand on started service intents, let the main looper and the app's threads run. */
    private void run(Activity activity) throws InterruptedException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(RelayForegroundService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static void wifiOnThisMachine() throws Exception {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp() || ni.isLoopback()) {
                continue;
            }
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (address instanceof Inet4Address) {
                    ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
                    Network network = ShadowNetwork.newInstance(1);
                    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
                    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                    LinkProperties link = new LinkProperties();
                    link.setInterfaceName(ni.getName());
                    shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
                    shadowOf(cm).setNetworkCapabilities(network, caps);
                    shadowOf(cm).setLinkProperties(network, link);
                    return;
                }
            }
        }
    }

    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
