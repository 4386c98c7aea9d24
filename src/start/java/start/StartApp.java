/*
 * The start: runs the app with Robolectric standing in for Android. It does the host's part only:
 * it creates MainActivity as Android would, hands each service intent that the app starts on to
 * RelayForegroundService, lets the main looper run, and saves a PNG of the window under target/.
 * On a first launch it taps the privacy dialog's consent button as a new user would, so that the
 * app's own code starts the relay. Run by README's start command, not by the test command.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velmelin.remorelay.MainActivity;
import com.velmelin.remorelay.R;
import com.velmelin.remorelay.RelayForegroundService;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
    private ServiceController<RelayForegroundService> service;

    @Test
    public void start() throws Exception {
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

    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
