/*
 * Routes taps on the main screen's buttons to MainActivity. One listener class serves many
 * buttons, and the actionId chosen at construction picks the branch of onClick that runs. Each
 * branch reads the activity's shared state (the statusJson snapshot, the remorelay_prefs
 * SharedPreferences, the executor and the main handler). It then shows a dialog, sends an Intent
 * to RelayForegroundService, opens a system screen or hands work to a background task. Starting or
 * stopping the relay, and the default refresh, first check privacy_accepted and show the privacy
 * dialog instead while it is unset.
 */
package app.diagnostic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.velmelin.remorelay.MainActivity;
import com.velmelin.remorelay.R;
import com.velmelin.remorelay.RelayForegroundService;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import insets.InsetsController;
import tasks.RepeatingTask;
import viewcompat.DecorViewHolder;
import viewcompat.InsetsControllerApi26;
import viewcompat.InsetsControllerApi30;
import viewcompat.InsetsControllerApi35;

/**
 * actionId is not range-checked. Values 0 to 17 have their own cases, and any other value,
 * including a negative one, falls into the default refresh branch.
 */
public final class MainActionListener implements View.OnClickListener {
    public final int actionId;
    public final MainActivity activity;

    public MainActionListener(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Declared outside the switch and assigned only in case 15. There a null value means no
        // PowerManager was returned, and that is treated as not exempt from battery optimization.
        Object systemService = null;
        MainActivity activity = this.activity;
        switch (actionId) {
            case 0:
                // optString with a default of "" turns a missing pairingURL key into an empty
                // string, so the length check below skips both the copy and the toast.
                String url = activity.statusJson.optString("pairingURL", "");
                Intrinsics.checkNotNull(url);
                if (url.length() > 0) {
                    activity.copyToClipboard(url);
                    Toast.makeText(activity, "已复制配对链接", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                // pairingBitmap is null until a QR image has been produced, and while it is null
                // the tap does nothing.
                Bitmap bitmap = activity.pairingBitmap;
                if (bitmap != null) {
                    View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_qr, null);
                    ((ImageView) inflate.findViewById(R.id.qrImage)).setImageBitmap(bitmap);
                    // The returned dialog is passed to DialogDismissListener, so the close button
                    // inside the inflated layout dismisses this exact dialog.
                    base.AlertDialogWrapper dialog = MainActivity.showDialogWithDefaults(activity, inflate, null, 14);
                    inflate.findViewById(R.id.closeQrButton).setOnClickListener(new DialogDismissListener(0, dialog));
                }
                break;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "context");
                // Cases 2 and 3 behave the same. A missing privacy_accepted key reads as false and
                // shows the privacy dialog with true; only after acceptance does the license
                // dialog open.
                if (!activity.getSharedPreferences("remorelay_prefs", 0).getBoolean("privacy_accepted", false)) {
                    activity.showPrivacyDialog(true);
                } else {
                    activity.showLicenseDialog();
                }
                break;
            case 3:
                Intrinsics.checkNotNullParameter(activity, "context");
                if (!activity.getSharedPreferences("remorelay_prefs", 0).getBoolean("privacy_accepted", false)) {
                    activity.showPrivacyDialog(true);
                } else {
                    activity.showLicenseDialog();
                }
                break;
            case 4:
                activity.showRouterPicker();
                break;
            case 5:
                // Cases 5 and 6 both open the relay name dialog.
                activity.showRelayNameDialog();
                break;
            case 6:
                activity.showRelayNameDialog();
                break;
            case 7:
                // isStandby is set before any window change, so code reading it sees standby as
                // active while the overlay is shown.
                activity.isStandby = true;
                View view2 = activity.standbyOverlay;
                if (view2 == null) {
                    // standbyOverlay is a late-initialized view. Reaching here before it is
                    // assigned throws an uninitialized-property exception instead of calling
                    // setVisibility on null.
                    Intrinsics.throwUninitializedPropertyAccessException("standbyOverlay");
                    throw null;
                }
                view2.setVisibility(View.VISIBLE);
                // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, so the display stays on
                // while dimmed.
                activity.getWindow().addFlags(128);
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                // screenBrightness is a 0 to 1 fraction for this window only, so 0.02 means 2
                // percent. The changed attributes take effect only once they are written back with
                // setAttributes.
                attributes.screenBrightness = 0.02f;
                activity.getWindow().setAttributes(attributes);
                Window window = activity.getWindow();
                View decorView = activity.getWindow().getDecorView();
                DecorViewHolder decorViewHolder = new DecorViewHolder(decorView);
                int sdkInt = Build.VERSION.SDK_INT;
                // Picks the insets controller by API level: 35 and up, 30 to 34, 26 to 29, and
                // below 26. For example, SDK 33 takes the second branch, InsetsControllerApi30 with argument 1.
                InsetsController insetsController = sdkInt >= 35 ? new InsetsControllerApi35(window, decorViewHolder, 1) : sdkInt >= 30 ? new InsetsControllerApi30(window, decorViewHolder, 1) : sdkInt >= 26 ? new InsetsControllerApi26(window, decorViewHolder, 0) : new InsetsControllerApi30(window, decorViewHolder, 0);
                insetsController.hideSystemBars();
                insetsController.setImmersiveBehavior();
                // Redraws from the stored statusJson right after the window changes above.
                activity.renderSnapshot(activity.statusJson);
                Handler handler = activity.mainHandler;
                RepeatingTask standbyRunnable = activity.standbyRunnable;
                // Removing pending callbacks before posting makes repeated taps restart the 60000
                // ms (60 second) timer rather than queue several runs of standbyRunnable.
                handler.removeCallbacks(standbyRunnable);
                handler.postDelayed(standbyRunnable, RepeatingTask.STANDBY_SHIFT_MS);
                break;
            case 8:
                // If no installed activity handles the VIEW intent, startActivity throws. The
                // fallback then copies the same address and shows a long toast (duration 1).
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://support.example/remorelay-privacy.html")));
                } catch (Exception e) {
                    activity.copyToClipboard("https://support.example/remorelay-privacy.html");
                    Toast.makeText(activity, "未找到浏览器，已复制完整隐私说明网址：https://support.example/remorelay-privacy.html", 1).show();
                }
                break;
            case 9:
                // Log export runs on the activity's executor, off the UI thread.
                activity.executor.execute(new ExportLogsTask(activity, 0));
                break;
            case 10:
                Intrinsics.checkNotNullParameter(activity, "context");
                // Toggles the relay based on the last snapshot. If isRunning is true it sends
                // ACTION_STOP, otherwise it starts the service. In both directions should_run is
                // written first, so the stored wish matches the request.
                if (!activity.getSharedPreferences("remorelay_prefs", 0).getBoolean("privacy_accepted", false)) {
                    activity.showPrivacyDialog(true);
                } else if (activity.statusJson.optBoolean("isRunning", false)) {
                    activity.getSharedPreferences("remorelay_prefs", 0).edit().putBoolean("should_run", false).apply();
                    Intent intent = new Intent(activity, RelayForegroundService.class);
                    intent.setAction(RelayForegroundService.ACTION_STOP);
                    activity.startService(intent);
                } else {
                    activity.getSharedPreferences("remorelay_prefs", 0).edit().putBoolean("should_run", true).apply();
                    insets.InsetsController.startForeground(activity);
                }
                break;
            case 11:
                // Cases 11 and 12 both skip silently when routerAdminURL is absent or empty.
                String url2 = activity.statusJson.optString("routerAdminURL", "");
                Intrinsics.checkNotNull(url2);
                if (url2.length() > 0) {
                    activity.copyToClipboard(url2);
                    Toast.makeText(activity, "已复制 " + url2, 0).show();
                }
                break;
            case 12:
                String url3 = activity.statusJson.optString("routerAdminURL", "");
                Intrinsics.checkNotNull(url3);
                if (url3.length() > 0) {
                    try {
                        // If nothing can open the address, it is copied instead and the user is
                        // told to paste it into a browser.
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url3)));
                    } catch (Exception e) {
                        activity.copyToClipboard(url3);
                        Toast.makeText(activity, "已复制后台地址，请在浏览器粘贴打开", 0).show();
                    }
                }
                break;
            case 13:
                Intrinsics.checkNotNullParameter(activity, "context");
                // Unlike the default branch, this refresh sends ACTION_REFRESH without checking
                // privacy_accepted.
                Intent intent2 = new Intent(activity, RelayForegroundService.class);
                intent2.setAction(RelayForegroundService.ACTION_REFRESH);
                activity.startService(intent2);
                Toast.makeText(activity, "正在重新检测网络与家里主机…", 0).show();
                break;
            case 14:
                activity.exitStandby();
                break;
            case 15:
                // getSystemService may return null or another type. The instanceof check leaves
                // systemService null in both cases, and the next line reads that as not exempt.
                Object systemService2 = activity.getSystemService("power");
                if (systemService2 instanceof PowerManager) {
                    systemService = systemService2;
                }
                if (!((systemService == null ? false : ((PowerManager) systemService).isIgnoringBatteryOptimizations(activity.getPackageName())))) {
                    // Tries the per-app exemption request first, then the general battery
                    // optimization settings list. If both throw, the tap does nothing.
                    try {
                        Intent intent3 = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                        intent3.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent3);
                    } catch (Exception e) {
                        try {
                            activity.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    Toast.makeText(activity, "已允许后台无限制运行", 0).show();
                }
                break;
            case 16:
                int apiLevel = Build.VERSION.SDK_INT;
                // On API 33 and up, when checkSelfPermission returns nonzero for POST_NOTIFICATIONS (0 is
                // PERMISSION_GRANTED), the permission is requested. Older devices, or ones where
                // it is already granted, open the app's notification settings instead.
                if (apiLevel >= 33 && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    // Launch the notification permission request through the registered launcher.
                    androidx.activity.result.RegisteredLauncher permissionLauncher = activity.permissionLauncher;
                    androidx.activity.result.ActivityResultRegistry registry = permissionLauncher.registry;
                    HashMap keyToRequestCode = registry.keyToRequestCode;
                    String key = permissionLauncher.key;
                    // The launcher's key must map to a request code in the registry. A missing
                    // entry means launch was called before registration and ends in
                    // IllegalStateException.
                    Integer requestCode = (Integer) keyToRequestCode.get(key);
                    androidx.activity.result.contract.RequestPermission contract = permissionLauncher.contract;
                    if (requestCode == null) {
                        throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract "
                                + contract
                                + " and input android.permission.POST_NOTIFICATIONS. You must ensure the ActivityResultLauncher is registered before calling launch().");
                    }
                    // The key goes into the registry's launchedKeys before dispatch and is removed
                    // again if onLaunch throws, so a failed launch leaves no pending key; the
                    // exception is rethrown.
                    registry.launchedKeys.add(key);
                    try {
                        registry.onLaunch(requestCode, contract, "android.permission.POST_NOTIFICATIONS");
                    } catch (Exception e) {
                        registry.launchedKeys.remove(key);
                        throw e;
                    }
                } else {
                    // Any failure to open notification settings is swallowed, leaving the tap
                    // without effect.
                    try {
                        Intent intent4 = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent4.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                        activity.startActivity(intent4);
                    }
                    catch (Exception ignored) {
                    }
                }
                break;
            case 17:
                Intrinsics.checkNotNullParameter(activity, "context");
                // Always shows the privacy dialog, passing true only while privacy has not yet
                // been accepted.
                activity.showPrivacyDialog(!activity.getSharedPreferences("remorelay_prefs", 0).getBoolean("privacy_accepted", false));
                break;
            default:
                Intrinsics.checkNotNullParameter(activity, "context");
                // The default branch refreshes only after privacy is accepted; otherwise it shows
                // the privacy dialog with true.
                if (!activity.getSharedPreferences("remorelay_prefs", 0).getBoolean("privacy_accepted", false)) {
                    activity.showPrivacyDialog(true);
                } else {
                    Intent intent5 = new Intent(activity, RelayForegroundService.class);
                    intent5.setAction(RelayForegroundService.ACTION_REFRESH);
                    activity.startService(intent5);
                    Toast.makeText(activity, "正在刷新网络与家里 PS5…", 0).show();
                }
                break;
        }
    }
}
