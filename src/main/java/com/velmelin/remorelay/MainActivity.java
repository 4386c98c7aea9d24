/*
 * Hosts the main screen of a relay app: it turns JSON status snapshots into the hero card,
 * banners, license pill, host list, pairing QR and standby overlay, and it opens dialogs for
 * privacy consent, license activation, relay naming with diagnostics, and router setup guidance.
 * Snapshots come in through applySnapshot, which stores them in statusJson, redraws through
 * renderSnapshot, and passes them to an open router guide through snapshotListener. The dialogs
 * read statusJson when they are built. Slow work such as QR rendering and diagnostic image loading
 * runs in submission order on one single-thread executor. onCreate must bind the view fields
 * before any render runs, and the privacy_accepted preference gates both the service start and
 * normal rendering.
 */
package com.velmelin.remorelay;

import kotlin.jvm.internal.Ref;
import base.AlertDialogWrapper;
import base.AlertParams;
import base.ContextAvailableListener;
import base.HostActivity;


import cutout.WindowLayoutHelper;

import dialogs.DialogBuilder;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import insets.InsetsController;

import lambdas.TargetCallback;

import kotlin.Pair;


import savedstate.SavedStateProvider;

import tasks.RepeatingTask;

import app.diagnostic.ActivationClickListener;
import app.diagnostic.RouterGuideUpdateCallback;
import ui.ActivityMarker;
import ui.AutoStartToggleListener;
import app.diagnostic.BackgroundJob;
import app.diagnostic.BackgroundTask;
import app.diagnostic.CopyTextListener;
import app.diagnostic.DiagnosticCopyListener;
import app.diagnostic.DiagnosticImageLoader;
import app.diagnostic.DiagnosticText;
import app.diagnostic.DialogActionListener;
import app.diagnostic.DialogDismissCallback;
import app.diagnostic.DialogDismissListener;
import app.diagnostic.DialogShowListener;
import app.diagnostic.DismissListenerAdapter;
import ui.GuideSpinnerListener;
import app.diagnostic.MainActionListener;
import app.diagnostic.RequestSubmitListener;
import app.diagnostic.ResultAction;
import app.diagnostic.SnapshotBroadcaster;
import app.diagnostic.SpinnerSelectionListener;
import app.diagnostic.TextChangeWatcher;
import app.diagnostic.ToggleClickListener;
import app.diagnostic.WindowInsetsListener;

import viewcompat.DecorViewHolder;
import viewcompat.InsetsControllerApi26;
import viewcompat.InsetsControllerApi30;
import viewcompat.InsetsControllerApi35;
import viewcompat.ViewInsetsHelper;
import viewcompat.ViewInsetsRequester;
import viewcompat.WindowContrastHelper;
import viewcompat.WindowEdgeHelper;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.RegisteredLauncher;
import androidx.activity.result.contract.RequestPermission;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainActivity extends HostActivity implements ActivityMarker {
    /**
     * Single worker thread, so QR generation and diagnostic loading tasks run one at a time in
     * submission order. It is shut down with shutdownNow in onDestroy, so tasks still queued after
     * that are dropped.
     */
    public final ExecutorService executor;
    /**
     * Main-looper handler that schedules standbyRunnable. Both exitStandby and onDestroy remove
     * that runnable from it, so no standby callback fires after the overlay is gone or the
     * activity is destroyed.
     */
    public final Handler mainHandler;

    public View rootFrame;
    public View headerBar;
    public View headerTitle;
    public View footerBar;

    public View heroOrb;
    public TextView tvHeroTitle;
    public TextView tvHeroSubtitle;
    public TextView btnToggleRelay;
    public TextView tvActiveStrip;

    public LinearLayout bannerAlert;
    public TextView tvBannerText;
    public TextView btnBannerActivate;

    public LinearLayout bannerHealthGuide;
    public TextView tvHealthBannerText;
    public TextView btnHealthGuide;
    public TextView btnHealthDiagCard;

    public TextView btnLicensePill;
    public TextView btnStandbyMode;
    public TextView btnDiagnostics;
    public TextView tvHostsSummary;
    public TextView btnRefresh;

    public ImageView ivPairingQr;
    public TextView btnCopyLink;
    public TextView btnZoomQr;

    public LinearLayout rowBatteryOpt;
    public TextView tvBatteryLight;
    public LinearLayout rowNotifPerm;
    public TextView tvNotifLight;
    public TextView tvPowerDetail;
    public TextView tvPowerLight;
    public SwitchCompat switchAutoStart;
    public TextView btnPrivacyPolicy;

    public View standbyOverlay;
    public View standbyStatusBox;
    public TextView tvStandbyTitle;
    public TextView tvStandbySub;

    /**
     * True while the standby overlay is shown. onKeyDown and exitStandby read it, and
     * renderSnapshot only fills the standby texts while it is set.
     */
    public boolean isStandby;
    public int standbyCounter;
    /**
     * One shared instance, so the same object can be passed to removeCallbacks to cancel any
     * pending run.
     */
    public final RepeatingTask standbyRunnable;

    /**
     * Dialog tracked for the privacy flow. showPrivacyDialog and onResume check isShowing on it to
     * avoid stacking a second consent dialog, and onDestroy dismisses it.
     */
    public AlertDialogWrapper currentDialog;
    /**
     * Latest parsed snapshot, replaced on each successful applySnapshot. The license, relay-name
     * and router dialogs read it when they are built, so an open dialog keeps the values it was
     * built with, apart from the router guide that snapshotListener refreshes.
     */
    public JSONObject statusJson;
    public Bitmap pairingBitmap;
    /**
     * URL the pairing QR was last generated for. It starts empty so the first non-empty URL always
     * triggers a render, and a snapshot repeating the same URL starts no new job.
     */
    public String lastPairingUrl;
    /**
     * Set by showRouterPicker. While non-null, applySnapshot also passes every new snapshot to it,
     * so the open router guide follows live status.
     */
    public RouterGuideUpdateCallback snapshotListener;

    /**
     * Activity-result launcher created in the constructor. AndroidX requires result registration
     * before the activity reaches the STARTED state, and doing it during construction meets that
     * rule.
     */
    public final RegisteredLauncher permissionLauncher;

    public MainActivity() {
        super();
        savedStateController.registry.registerProvider("androidx:appcompat", new SavedStateProvider(this));
        addOnContextAvailableListener(new ContextAvailableListener(this));
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.statusJson = new JSONObject();
        this.lastPairingUrl = "";

        // The launcher key is built from "activity_rq#" plus an increasing counter, so each
        // registration on this activity gets a distinct key, for example "activity_rq#0" for the
        // first.
        RequestPermission contract = new RequestPermission(2);
        WindowInsetsListener callback = new WindowInsetsListener(this);
        this.permissionLauncher = resultRegistry.register("activity_rq#" + nextRequestCode.getAndIncrement(), this, contract, callback);
        // Built once here and reused, so removeCallbacks can later match the exact instance that
        // was posted.
        this.standbyRunnable = new RepeatingTask(1, this);
    }

    // Bit 8 of the mask drops the dismiss callback.
    public static AlertDialogWrapper showDialogWithDefaults(MainActivity activity, View view, ResultAction onDismiss, int mask) {
        // Always makes a cancelable dialog with no show callback. Worked examples: mask 14 gives
        // 14 & 8 = 8, so the dismiss callback is replaced by null; mask 6 gives 6 & 8 = 0, so the
        // passed callback is kept.
        return activity.showDialog(view, true, null, (mask & 8) != 0 ? null : onDismiss);
    }

    /**
     * Reads the chosen category and the note, then hands both to a DiagnosticImageLoader on the
     * executor together with the current statusJson. The loader works off the main thread and
     * reports back through the holder and image view passed in. It is called again by the spinner
     * and text listeners, so each edit queues a fresh load behind earlier ones.
     */
    public static final void submitReport(List options, Spinner spinner, EditText noteInput, MainActivity activity,
            Ref.ObjectRef holder, ImageView imageView) {
        int position = spinner.getSelectedItemPosition();
        // An out-of-range position, such as -1 when nothing is selected, falls back to the first
        // option. options must therefore be non-empty, or get(0) throws.
        String category = (String) (position >= 0 && position < options.size()
                ? options.get(position) : (String) options.get(0));
        Editable note = noteInput.getText();
        String noteText;
        if (note != null) {
            noteText = note.toString();
        } else {
            noteText = null;
        }
        // A null Editable is turned into an empty string, so the loader never receives a null
        // note.
        String noteValue = noteText == null ? "" : noteText;
        JSONObject snapshot = activity.statusJson;
        // The loader takes the statusJson reference as it is now. A later applySnapshot swaps the
        // field for a new object, which does not affect this task.
        DiagnosticImageLoader loader = new DiagnosticImageLoader(snapshot, category, noteValue, activity, holder, imageView);
        activity.executor.execute(loader);
    }

    /**
     * Fills the router guide views from a snapshot. It picks a scenario (forced to the fallback
     * when fallbackState.element), chooses a step list from the scenario or, by default, from the
     * selected brand, sets title, intro, tier colour and section visibility, and then prints the
     * steps as a numbered list. showRouterPicker calls it once, and the spinner, toggle and
     * snapshot callbacks it creates take the same views and can call it again to re-render in
     * place.
     */
    public static final void renderRouterGuide(Ref.BooleanRef fallbackState, List brands, Spinner spinnerRouterBrand,
            TextView tvTriageHeadline, MainActivity activity, TextView tvGuideTitle, TextView tvGuideIntro,
            View rowRouterAddress, TextView tvRouterAddress, View layoutRouterActions, View layoutBrandPicker,
            TextView tvGuideSteps, TextView tvPickBack, JSONObject snapshot) {
        // Missing keys fall back to these defaults: tier "advisory" (amber colour), triage code
        // "#RELAY_OK", and an empty scenario that leads to the per-brand branch.
        String tier = snapshot.optString("healthTier", "advisory");
        String triageCode = snapshot.optString("triageCode", "#RELAY_OK");
        String headline = snapshot.optString("healthHeadline", "\u5efa\u8bae\u4f18\u5316");
        String scenario;
        // When the fallback toggle is active, the scenario is forced regardless of what the
        // snapshot reports, so the fallback step list is shown even for a healthy network.
        if (fallbackState.element) {
            scenario = "routerUnsupportedFallback";
        } else {
            scenario = snapshot.optString("triageScenario", "");
        }
        String adminUrl = snapshot.optString("routerAdminURL", "");
        int position = spinnerRouterBrand.getSelectedItemPosition();
        // A selection outside the brand list, for example -1, is treated as "other", which lands
        // in the default case of the brand switch.
        String brand = (String) (position >= 0 && position < brands.size() ? brands.get(position) : "other");
        tvTriageHeadline.setText(triageCode + " \u00b7 " + headline);

        // "great" maps to the accent colour, "blocked" and "actionNeeded" to danger, and every
        // other value, including the "advisory" default, to amber.
        int tierColor;
        if ("great".equals(tier)) {
            tierColor = R.color.accent_6;
        } else if ("blocked".equals(tier) || "actionNeeded".equals(tier)) {
            tierColor = R.color.danger;
        } else {
            tierColor = R.color.amber;
        }
        tvTriageHeadline.setTextColor(activity.getColor(tierColor));

        // Double NAT counts as true either when the scenario names it or when the snapshot flag is
        // set. It only changes the first step text for the tplink, zte, asus and default brand
        // cases.
        boolean doubleNat = Intrinsics.areEqual(scenario, "doubleNATNoIPv6") || snapshot.optBoolean("isDoubleNAT", false);

        // Actions start visible. Only the local-host and fallback scenarios hide them, and only
        // the per-brand default branch shows the brand picker.
        boolean showActions = true;
        boolean showBrandPicker;
        List steps;
        if ("hasIPv6ButBlocked".equals(scenario)) {
            tvGuideTitle.setText("\u5df2\u6709\u516c\u7f51 IPv6\uff0c\u68c0\u67e5\u8def\u7531\u5668\u9632\u706b\u5899");
            tvGuideIntro.setText("\u57fa\u7ad9\u5df2\u62ff\u5230 IPv6\uff0c\u82e5 5G \u4ecd\u8fde\u4e0d\u4e0a\u591a\u534a\u88ab\u9632\u706b\u5899\u62e6\u4f4f\uff1a");
            steps = CollectionsKt.listOf(new String[] {
                "\u8fdb\u4e0b\u65b9\u8def\u7531\u5668\u540e\u53f0\uff0c\u5173\u95ed\u300cIPv6 \u9632\u706b\u5899 / SPI \u9632\u706b\u5899\u300d\u5f00\u5173\u3002",
                "\u4fdd\u5b58\u540e\u70b9\u4e0b\u65b9\u300c\u6211\u6539\u597d\u4e86\uff0c\u4e00\u952e\u590d\u68c0\u300d\u3002"
            });
            showBrandPicker = false;
        } else if ("crossSubnetNoPS5".equals(scenario)) {
            tvGuideTitle.setText("\u8fd8\u6ca1\u627e\u5230\u5bb6\u91cc\u7684 PS5\uff08\u8de8\u7f51\u6bb5\u6216\u672a\u5f00\u5f00\u5173\uff09");
            tvGuideIntro.setText("\u68c0\u67e5 PS5 \u9065\u63a7\u6e38\u73a9\u548c\u8def\u7531\u5668\u63a5\u7ebf\uff1a");
            steps = CollectionsKt.listOf(new String[] {
                "\u5728 PS5 \u6253\u5f00\u300c\u8bbe\u7f6e \u203a \u7cfb\u7edf \u203a \u9065\u63a7\u6e38\u73a9 \u203a \u542f\u7528\u9065\u63a7\u6e38\u73a9\u300d\uff0c\u4fdd\u6301\u5f00\u673a\u6216\u5f85\u673a\u3002",
                "\u786e\u4fdd\u624b\u673a/\u7535\u89c6\u76d2\u4e0e PS5 \u8fde\u5728\u540c\u4e00\u53f0\u8def\u7531\u5668\uff08\u4e8c\u7ea7\u8def\u7531\u6539\u4e3a AP \u6709\u7ebf\u4e2d\u7ee7\u6a21\u5f0f\uff09\u3002",
                "\u786e\u8ba4\u540e\u70b9\u4e0b\u65b9\u300c\u6211\u6539\u597d\u4e86\uff0c\u4e00\u952e\u590d\u68c0\u300d\u3002"
            });
            showBrandPicker = false;
        } else if ("localHostBlocker".equals(scenario)) {
            tvGuideTitle.setText("\u68c0\u67e5\u672c\u673a\u4ee3\u7406\u4e0e\u540e\u53f0/\u6821\u65f6\u8bbe\u7f6e");
            tvGuideIntro.setText("\u90e8\u5206 VPN/\u52a0\u901f\u5668 TUN \u6a21\u5f0f\u4f1a\u63a5\u7ba1 UDP\uff1a");
            steps = CollectionsKt.listOf(new String[] {
                "\u5728\u4ee3\u7406/\u52a0\u901f\u5668\u91cc\u5f00\u542f\u300c\u7ed5\u8fc7\u5c40\u57df\u7f51\u300d\u6216\u5148\u6682\u65f6\u5173\u95ed\u6d4b\u8bd5\u3002",
                "\u786e\u8ba4\u5f00\u542f\u7cfb\u7edf\u300c\u81ea\u52a8\u8bbe\u7f6e\u65e5\u671f\u548c\u65f6\u95f4\u300d\uff0c\u5e76\u5728\u4e3b\u9875\u5f00\u542f\u300c\u5ffd\u7565\u7535\u6c60\u4f18\u5316\u300d\u3002",
                "\u8c03\u6574\u597d\u540e\u70b9\u4e0b\u65b9\u300c\u6211\u6539\u597d\u4e86\uff0c\u4e00\u952e\u590d\u68c0\u300d\u3002"
            });
            showBrandPicker = false;
            showActions = false;
        } else if ("routerUnsupportedFallback".equals(scenario)) {
            tvGuideTitle.setText("\u8fdb\u4e0d\u53bb\u8def\u7531\u5668 / \u5408\u79df\u7f51\uff1f\u8bd5\u8bd5\u66ff\u4ee3\u65b9\u6848");
            tvGuideIntro.setText("\u4e0d\u7528\u6539\u5bb6\u91cc\u5149\u732b\u6216\u8def\u7531\u5668\uff1a");
            steps = CollectionsKt.listOf(new String[] {
                "\u65b9\u6848 1\uff1a\u5728\u4e3b\u673a\u8be6\u60c5 \u203a \u5728\u5916\u9762\u73a9\u91cc\u4f7f\u7528\u300cPlayStation \u8d26\u53f7\u76f4\u8fde\u300d\u3002",
                "\u65b9\u6848 2\uff1a\u7528 Tailscale \u7b49\u5f02\u5730\u7ec4\u7f51\u5de5\u5177\uff0c\u5728\u9996\u9875\u9009\u300c\u5f02\u5730\u7ec4\u7f51\u300d\u8def\u7ebf\u3002",
                "\u65b9\u6848 3\uff1a\u82e5\u624b\u673a\u5f00\u7740\u4ee3\u7406/\u8702\u7a9d\u53d7\u9650\uff0c\u70b9\u4e0b\u65b9\u300c\u751f\u6210\u8bca\u65ad\u6c42\u52a9\u5361\u300d\u53d1\u7ed9\u5f00\u53d1\u8005\u6392\u67e5\u3002"
            });
            showBrandPicker = false;
            showActions = false;
        } else {
            tvGuideTitle.setText("2 \u5206\u949f\u5f00\u542f\u8def\u7531\u5668 IPv6\uff0c\u6253\u901a\u51fa\u95e8 5G \u76f4\u8fde");
            tvGuideIntro.setText("\u5f00\u542f IPv6 \u540e\u624b\u673a 5G \u53ef\u76f4\u63a5\u7a7f\u56de\u5bb6\u91cc\uff08\u65e0\u9700\u516c\u7f51 IPv4\uff09\uff1a");
            // A string switch over the brand code selected in the spinner. Unknown codes,
            // including "other", use the generic steps in the default case.
            switch (brand) {
                case "openwrt":
                    steps = CollectionsKt.listOf(new String[] {
                        "\u8fdb\u300c\u7f51\u7edc \u203a \u63a5\u53e3 \u203a LAN \u203a DHCP \u203a IPv6\u300d\uff0c\u5c06 RA/DHCPv6/NDP \u8bbe\u4e3a\u300c\u6df7\u5408\u300d\u6216\u300c\u4e2d\u7ee7 (relay)\u300d\u3002",
                        "\u8fdb\u300c\u7f51\u7edc \u203a \u9632\u706b\u5899\u300d\uff0c\u5173\u95ed/\u653e\u884c\u76ee\u6807\u8bbe\u5907\u7684 IPv6 \u5165\u7ad9\u4e22\u5f03\u3002",
                        "\u4fdd\u5b58\u5e76\u5e94\u7528\u540e\u70b9\u4e0b\u65b9\u300c\u6211\u6539\u597d\u4e86\uff0c\u4e00\u952e\u590d\u68c0\u300d\u3002"
                    });
                    break;
                case "huawei":
                    steps = CollectionsKt.listOf(new String[] {
                        "\u8fdb\u300c\u66f4\u591a\u529f\u80fd \u203a \u7f51\u7edc\u8bbe\u7f6e \u203a IPv6\u300d\uff0c\u6253\u5f00\u5f00\u5173\uff08\u65b9\u5f0f\u9009\u81ea\u52a8\u6216\u6865\u63a5\uff09\uff0c\u5e76\u6253\u5f00 UPnP\u3002",
                        "\u5173\u95ed\u8def\u7531\u5668\u91cc\u7684\u300cIPv6 \u9632\u706b\u5899 / SPI \u9632\u706b\u5899\u300d\u62e6\u622a\u3002",
                        "\u4fdd\u5b58\u540e\u70b9\u4e0b\u65b9\u300c\u6211\u6539\u597d\u4e86\uff0c\u4e00\u952e\u590d\u68c0\u300d\u3002"
                    });
                    break;
                case "tplink":
                    steps = CollectionsKt.listOf(new String[] {
                        doubleNat
                            ? "\u8fdb\u300c\u8def\u7531\u8bbe\u7f6e \u203a IPv6\u300d\u9009\u300c\u6865\u63a5\u6a21\u5f0f\u300d\uff08\u81ea\u5df1\u62e8\u53f7\u9009 PPPoEv6 \u5e76\u52fe\u9009\u4f7f\u7528 IPv4 \u62e8\u53f7\u4fe1\u606f\uff09\u3002"
                            : "\u8fdb\u300c\u8def\u7531\u8bbe\u7f6e \u203a IPv6\u300d\uff0c\u81ea\u5df1\u62e8\u53f7\u9009\u300cPPPoEv6\u300d\u5e76\u52fe\u9009\u4f7f\u7528 IPv4 \u62e8\u53f7\u4fe1\u606f\uff0c\u5149\u732b\u62e8\u53f7\u9009 DHCPv6/\u6865\u63a5\u3002",
                        "\u4fdd\u5b58\u5e76\u7b49\u5f85\u751f\u6548\uff08\u5fc5\u8981\u65f6\u91cd\u542f\u8def\u7531\u5668\uff09\uff0c\u518d\u70b9\u300c\u6211\u6539\u597d\u4e86\uff0c\u4e00\u952e\u590d\u68c0\u300d\u3002"
                    });
                    break;
                case "xiaomi":
                    steps = CollectionsKt.listOf(new String[] {
                        "\u8fdb\u300c\u5e38\u7528\u8bbe\u7f6e \u203a \u4e0a\u7f51\u8bbe\u7f6e \u203a IPv6 \u7f51\u7edc\u8bbe\u7f6e\u300d\uff0c\u6253\u5f00\u5e76\u9009\u300cNative\u300d\uff08\u82e5\u53cc\u5c42\u8def\u7531\u53ef\u6539\u300c\u6709\u7ebf\u4e2d\u7ee7 AP\u300d\uff09\u3002",
                        "\u5173\u95ed\u540c\u9875\u5e95\u90e8\u300cIPv6 \u9632\u706b\u5899\u300d\uff0c\u5e76\u8fdb\u300c\u9ad8\u7ea7\u8bbe\u7f6e \u203a UPnP\u300d\u6253\u5f00 UPnP\u3002",
                        "\u4fdd\u5b58\u751f\u6548\u540e\u70b9\u4e0b\u65b9\u300c\u6211\u6539\u597d\u4e86\uff0c\u4e00\u952e\u590d\u68c0\u300d\u3002"
                    });
                    break;
                case "zte":
                    steps = CollectionsKt.listOf(new String[] {
                        doubleNat
                            ? "\u6253\u5f00\u300c\u5c40\u57df\u7f51\u914d\u7f6e \u203a IPv6 (LAN)\u300d\uff0c\u6a21\u5f0f\u9009\u300cPassthrough\uff08IPv6 \u6865\uff09\u300d\u5e76\u63d0\u4ea4\u3002"
                            : "\u6253\u5f00\u300c\u7f51\u7edc\u8bbe\u7f6e \u203a IPv6\u300d\uff0c\u6253\u5f00 WAN/LAN IPv6\uff1b\u82e5\u6709\u5149\u732b\u62e8\u53f7\u9009\u300cPassthrough\u300d\u3002",
                        "\u5982\u6709\u300cIPv6 \u9632\u706b\u5899\u300d\u5f00\u5173\uff0c\u8bf7\u5173\u95ed\u540e\u4fdd\u5b58\u3002",
                        "\u91cd\u8fde Wi-Fi/\u7f51\u7ebf\u540e\u70b9\u4e0b\u65b9\u300c\u6211\u6539\u597d\u4e86\uff0c\u4e00\u952e\u590d\u68c0\u300d\u3002"
                    });
                    break;
                case "asus":
                    steps = CollectionsKt.listOf(new String[] {
                        doubleNat
                            ? "\u8fdb\u300c\u5916\u90e8\u7f51\u7edc \u203a IPv6\u300d\u9009\u300cPassthrough\u300d\uff0c\u6216\u5207\u81f3\u300cAP \u8bbf\u95ee\u70b9\u6a21\u5f0f\u300d\u3002"
                            : "\u8fdb\u300cIPv6\u300d\u8bbe\u300cNative\u300d\uff0c\u5e76\u5173\u95ed\u300c\u9632\u706b\u5899 \u203a IPv6 \u9632\u706b\u5899\u300d\uff1b\u786e\u8ba4\u5df2\u5f00\u542f UPnP\u3002",
                        "\u5e94\u7528\u8bbe\u7f6e\u540e\u70b9\u4e0b\u65b9\u300c\u6211\u6539\u597d\u4e86\uff0c\u4e00\u952e\u590d\u68c0\u300d\u3002"
                    });
                    break;
                default:
                    steps = CollectionsKt.listOf(new String[] {
                        doubleNat
                            ? "\u8fdb\u8def\u7531\u5668\u300cIPv6 \u8bbe\u7f6e\u300d\u9009\u300c\u6865\u63a5/\u4e2d\u7ee7/Passthrough\u300d\uff0c\u6216\u5c06\u8def\u7531\u5668\u6539\u300cAP \u6709\u7ebf\u4e2d\u7ee7\u300d\u3002"
                            : "\u8fdb\u8def\u7531\u5668\u6253\u5f00\u300cIPv6 \u8bbe\u7f6e\u300d\uff08Native/PPPoEv6/\u6865\u63a5\uff09\u4e0e UPnP\u3002",
                        "\u5982\u9875\u9762\u6709\u300cIPv6 \u9632\u706b\u5899\u300d\u5f00\u5173\uff0c\u8bf7\u5148\u5173\u95ed\u540e\u4fdd\u5b58\u3002",
                        "\u4fdd\u5b58\u540e\u70b9\u4e0b\u65b9\u300c\u6211\u6539\u597d\u4e86\uff0c\u4e00\u952e\u590d\u68c0\u300d\u3002"
                    });
                    break;
            }
            // The brand picker is shown only in this per-brand branch, since only here does the
            // step list depend on the chosen brand.
            showBrandPicker = true;
        }

        // The router address row needs both visible actions and a non-empty admin URL. The address
        // text is set whenever a URL exists, even if the row stays hidden.
        rowRouterAddress.setVisibility(showActions && adminUrl.length() > 0 ? View.VISIBLE : View.GONE);
        if (adminUrl.length() > 0) {
            tvRouterAddress.setText(adminUrl);
        }
        layoutRouterActions.setVisibility(showActions ? View.VISIBLE : View.GONE);
        layoutBrandPicker.setVisibility(showBrandPicker ? View.VISIBLE : View.GONE);

        // Prefixes each step with its 1-based number. For example, steps ["a", "b"] become "1. a"
        // and "2. b", joined with a blank line between them.
        ArrayList numberedSteps = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(steps, 10));
        int index = 0;
        for (Object step : steps) {
            int number = index + 1;
            // index only turns negative after an int overflow past Integer.MAX_VALUE steps, in
            // which case numbering stops with an ArithmeticException.
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            numberedSteps.add(number + ". " + (String) step);
            index = number;
        }
        tvGuideSteps.setText(CollectionsKt.joinToString(numberedSteps, "\n\n", "", "", -1, "...", null));
        // The pick-back link text flips with the fallback state, so the same link leads into the
        // fallback view and back out of it.
        tvPickBack.setText(fallbackState.element ? "\u8fd4\u56de\u8bbe\u7f6e\u6307\u5f15" : "\u8fdb\u4e0d\u53bb\u8def\u7531\u5668\uff1f");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Each API level gets its own edge-to-edge setup. Below API 30, the legacy system UI flags
        // let content lay out behind the status and navigation bars.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowEdgeHelper.setupEdgeToEdge35(window);
        } else if (Build.VERSION.SDK_INT >= 30) {
            WindowEdgeHelper.setupEdgeToEdge30(window);
        } else {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(flags);
        }

        // Transparent bars let the content drawn behind them show through.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        // The contrast helper is called only on API 29 and above, and the cutout helper only on
        // API 28 and above, each behind its own SDK check.
        if (Build.VERSION.SDK_INT >= 29) {
            WindowContrastHelper.disableContrast(getWindow());
        }
        if (Build.VERSION.SDK_INT >= 28) {
            // The layout params are read, changed by the helper, and written back with
            // setAttributes so the cutout change takes effect.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            WindowLayoutHelper.enableCutoutMode(params);
            getWindow().setAttributes(params);
        }

        // The window style is applied before setContentView, and again on every resume and after
        // standby.
        applyWindowStyle();
        setContentView(R.layout.activity_main);

        // These lookups must succeed for the rest of the class to work. Each later use checks its
        // field and throws a NullPointerException if the view was missing from the layout.
        this.rootFrame = findViewById(R.id.rootFrame);
        this.headerBar = findViewById(R.id.headerBar);
        this.headerTitle = findViewById(R.id.headerTitle);
        this.footerBar = findViewById(R.id.footerBar);

        this.heroOrb = findViewById(R.id.heroOrb);
        this.tvHeroTitle = (TextView)findViewById(R.id.tvHeroTitle);
        this.tvHeroSubtitle = (TextView)findViewById(R.id.tvHeroSubtitle);
        this.btnToggleRelay = (TextView)findViewById(R.id.btnToggleRelay);
        this.tvActiveStrip = (TextView)findViewById(R.id.tvActiveStrip);

        this.bannerAlert = (LinearLayout)findViewById(R.id.bannerAlert);
        this.tvBannerText = (TextView)findViewById(R.id.tvBannerText);
        this.btnBannerActivate = (TextView)findViewById(R.id.btnBannerActivate);

        this.bannerHealthGuide = (LinearLayout)findViewById(R.id.bannerHealthGuide);
        this.tvHealthBannerText = (TextView)findViewById(R.id.tvHealthBannerText);
        this.btnHealthGuide = (TextView)findViewById(R.id.btnHealthGuide);
        this.btnHealthDiagCard = (TextView)findViewById(R.id.btnHealthDiagCard);

        this.btnLicensePill = (TextView)findViewById(R.id.btnLicensePill);
        this.btnStandbyMode = (TextView)findViewById(R.id.btnStandbyMode);
        this.btnDiagnostics = (TextView)findViewById(R.id.btnDiagnostics);
        this.tvHostsSummary = (TextView)findViewById(R.id.tvHostsSummary);
        this.btnRefresh = (TextView)findViewById(R.id.btnRefresh);

        this.ivPairingQr = (ImageView)findViewById(R.id.ivPairingQr);
        this.btnCopyLink = (TextView)findViewById(R.id.btnCopyLink);
        this.btnZoomQr = (TextView)findViewById(R.id.btnZoomQr);

        this.rowBatteryOpt = (LinearLayout)findViewById(R.id.rowBatteryOpt);
        this.tvBatteryLight = (TextView)findViewById(R.id.tvBatteryLight);
        this.rowNotifPerm = (LinearLayout)findViewById(R.id.rowNotifPerm);
        this.tvNotifLight = (TextView)findViewById(R.id.tvNotifLight);
        this.tvPowerDetail = (TextView)findViewById(R.id.tvPowerDetail);
        this.tvPowerLight = (TextView)findViewById(R.id.tvPowerLight);
        this.switchAutoStart = (SwitchCompat)findViewById(R.id.switchAutoStart);
        this.btnPrivacyPolicy = (TextView)findViewById(R.id.btnPrivacyPolicy);

        this.standbyOverlay = findViewById(R.id.standbyOverlay);
        this.standbyStatusBox = findViewById(R.id.standbyStatusBox);
        this.tvStandbyTitle = (TextView)findViewById(R.id.tvStandbyTitle);
        this.tvStandbySub = (TextView)findViewById(R.id.tvStandbySub);

        SwitchCompat autoStartSwitch = this.switchAutoStart;
        // Throwing null raises a NullPointerException. The same check is repeated before each
        // later use of a view field.
        if (autoStartSwitch == null) {
            throw null;
        }

        // ColorStateList takes the first state set that matches. The checked state is listed
        // first, and the empty set last, which matches any state and so acts as the default
        // colour.
        ColorStateList trackTint = new ColorStateList(
            new int[][] { {android.R.attr.state_checked}, new int[0] },
            new int[] { Color.parseColor("#2585FF"), Color.parseColor("#23324B") }
        );
        autoStartSwitch.setTrackTintList(trackTint);

        autoStartSwitch = this.switchAutoStart;
        if (autoStartSwitch == null) {
            throw null;
        }

        ColorStateList thumbTint = new ColorStateList(
            new int[][] { {android.R.attr.state_checked}, new int[0] },
            new int[] { Color.parseColor("#FFFFFF"), Color.parseColor("#A8B3C7") }
        );
        autoStartSwitch.setThumbTintList(thumbTint);

        autoStartSwitch = this.switchAutoStart;
        if (autoStartSwitch == null) {
            throw null;
        }

        // The switch is restored from the "auto_start" preference, defaulting to off. This happens
        // before the change listener is attached, so restoring does not fire
        // AutoStartToggleListener.
        SharedPreferences prefs = getSharedPreferences("remorelay_prefs", 0);
        boolean autoStart = prefs.getBoolean("auto_start", false);
        autoStartSwitch.setChecked(autoStart);

        View root = this.rootFrame;
        if (root == null) {
            throw null;
        }

        // The insets listener is installed on the root and then an apply pass is requested, so the
        // listener receives the current insets at once instead of waiting for the next layout
        // change.
        WindowInsetsListener insetsCallback = new WindowInsetsListener(this);
        ViewInsetsHelper.setListener(root, insetsCallback);

        View rootView = this.rootFrame;
        if (rootView == null) {
            throw null;
        }
        ViewInsetsRequester.requestApply(rootView);

        View toggle = this.btnToggleRelay;
        if (toggle == null) {
            throw null;
        }
        // MainActionListener is one listener class keyed by an integer code, and each control gets
        // its own code. The QR image and the zoom button share one instance, so both trigger the
        // same action.
        toggle.setOnClickListener(new MainActionListener(this, 10));

        toggle = this.btnRefresh;
        if (toggle == null) {
            throw null;
        }
        toggle.setOnClickListener(new MainActionListener(this, 18));

        toggle = this.btnCopyLink;
        if (toggle == null) {
            throw null;
        }
        toggle.setOnClickListener(new MainActionListener(this, 0));

        MainActionListener qrClick = new MainActionListener(this, 1);
        toggle = this.ivPairingQr;
        if (toggle == null) {
            throw null;
        }
        toggle.setOnClickListener(qrClick);

        toggle = this.btnZoomQr;
        if (toggle == null) {
            throw null;
        }
        toggle.setOnClickListener(qrClick);

        toggle = this.btnLicensePill;
        if (toggle == null) {
            throw null;
        }
        toggle.setOnClickListener(new MainActionListener(this, 2));

        toggle = this.btnBannerActivate;
        if (toggle == null) {
            throw null;
        }
        toggle.setOnClickListener(new MainActionListener(this, 3));

        toggle = this.btnHealthGuide;
        if (toggle == null) {
            throw null;
        }
        toggle.setOnClickListener(new MainActionListener(this, 4));

        toggle = this.btnHealthDiagCard;
        if (toggle == null) {
            throw null;
        }
        toggle.setOnClickListener(new MainActionListener(this, 5));

        toggle = this.btnDiagnostics;
        if (toggle == null) {
            throw null;
        }
        toggle.setOnClickListener(new MainActionListener(this, 6));

        toggle = this.btnStandbyMode;
        if (toggle == null) {
            throw null;
        }
        toggle.setOnClickListener(new MainActionListener(this, 7));

        View overlay = this.standbyOverlay;
        if (overlay == null) {
            throw null;
        }
        overlay.setOnClickListener(new MainActionListener(this, 14));

        View batteryRow = this.rowBatteryOpt;
        if (batteryRow == null) {
            throw null;
        }
        batteryRow.setOnClickListener(new MainActionListener(this, 15));

        batteryRow = this.rowNotifPerm;
        if (batteryRow == null) {
            throw null;
        }
        batteryRow.setOnClickListener(new MainActionListener(this, 16));

        // Auto-start changes go through a separate checked-change listener rather than a click
        // code.
        CompoundButton autoStartButton = (CompoundButton)this.switchAutoStart;
        if (autoStartButton == null) {
            throw null;
        }
        autoStartButton.setOnCheckedChangeListener(new AutoStartToggleListener(this));

        toggle = this.btnPrivacyPolicy;
        if (toggle == null) {
            throw null;
        }
        toggle.setOnClickListener(new MainActionListener(this, 17));

        // The activity joins the broadcaster's listener set first, then posts a job with the
        // broadcaster's last snapshot to the broadcaster's handler, so a snapshot sent before this
        // activity existed is still shown.
        SnapshotBroadcaster.listeners.add(this);
        String lastSnapshot = SnapshotBroadcaster.lastSnapshot;
        BackgroundJob broadcastJob = new BackgroundJob(this, lastSnapshot);
        SnapshotBroadcaster.handler.post(broadcastJob);

        prefs = getSharedPreferences("remorelay_prefs", 0);
        // Without consent, the placeholder state is drawn and the consent dialog opened in its
        // non-cancelable disclosure form. With consent, the service is started, subject to the
        // should_run preference.
        boolean privacyAccepted = prefs.getBoolean("privacy_accepted", false);
        if (privacyAccepted) {
            startServiceIfAccepted();
        } else {
            showUnacceptedState();
            showPrivacyDialog(true);
        }
    }

    @Override
    public final void onDestroy() {
        this.mainHandler.removeCallbacks(this.standbyRunnable);

        AlertDialogWrapper dialog = this.currentDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.currentDialog = null;

        CopyOnWriteArraySet listeners = SnapshotBroadcaster.listeners;
        listeners.remove(this);

        this.executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode 4 is KeyEvent.KEYCODE_BACK. In standby, Back only leaves standby and is consumed
        // by returning true, so the activity is not finished.
        if (this.isStandby && keyCode == 4) {
            exitStandby();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
        applyWindowStyle();
        refreshBatteryStatus();

        SharedPreferences prefs = getSharedPreferences("remorelay_prefs", 0);
        boolean accepted = prefs.getBoolean("privacy_accepted", false);
        if (!accepted) {
            Dialog dialog = this.currentDialog;
            if (dialog == null || !dialog.isShowing()) {
                showPrivacyDialog(true);
            }
        }
    }

    /**
     * Checks privacy_accepted again, so calling this without consent does nothing. The
     * "should_run" preference defaults to true, so the service starts unless that preference has
     * been set to false.
     */
    public final void startServiceIfAccepted() {
        SharedPreferences prefs = getSharedPreferences("remorelay_prefs", 0);
        boolean accepted = prefs.getBoolean("privacy_accepted", false);
        if (!accepted) {
            return;
        }

        prefs = getSharedPreferences("remorelay_prefs", 0);
        boolean shouldRun = prefs.getBoolean("should_run", true);
        if (shouldRun) {
            InsetsController.startForeground(this);
        }
    }

    /**
     * Picks a window insets controller implementation by API level (35, 30, 26, or older) around
     * the decor view, then applies edge-to-edge handling and appearance. exitStandby builds the
     * same controller chain to reset the style before calling this.
     */
    public final void applyWindowStyle() {
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorViewHolder holder = new DecorViewHolder(decorView);

        InsetsController controller;
        if (Build.VERSION.SDK_INT >= 35) {
            controller = new InsetsControllerApi35(window, holder, 1);
        } else if (Build.VERSION.SDK_INT >= 30) {
            controller = new InsetsControllerApi30(window, holder, 1);
        } else if (Build.VERSION.SDK_INT >= 26) {
            controller = new InsetsControllerApi26(window, holder, 0);
        } else {
            controller = new InsetsControllerApi30(window, holder, 0);
        }

        controller.setupEdgeToEdge();
        controller.setupAppearance();
    }

    /**
     * Updates the toggle's label, background and text colour from the running flag. renderSnapshot
     * and showUnacceptedState both call it.
     */
    public final void setToggleState(boolean enabled) {
        TextView toggle = this.btnToggleRelay;
        if (toggle == null) {
            throw null;
        }
        toggle.setText(enabled ? "暂停直连" : "开启直连");

        toggle = this.btnToggleRelay;
        if (toggle == null) {
            throw null;
        }
        int bg = enabled ? R.drawable.bg_btn_accent : R.drawable.bg_btn_primary;
        toggle.setBackgroundResource(bg);

        toggle = this.btnToggleRelay;
        if (toggle == null) {
            throw null;
        }
        // -1 is the int for opaque white (0xFFFFFFFF) and is used for the idle state. The running
        // state uses the accent colour.
        int textColor = enabled ? getColor(R.color.accent_3) : -1;
        toggle.setTextColor(textColor);
    }

    /**
     * Does nothing while the tracked dialog is showing, which prevents stacked consent dialogs.
     * With disclosureStep true, the dialog offers decline and confirm and cannot be cancelled.
     * With false, it shows a single acknowledge button and can be cancelled.
     */
    public final void showPrivacyDialog(boolean disclosureStep) {
        AlertDialogWrapper existing = this.currentDialog;
        if (existing != null && existing.isShowing()) {
            return;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
        TextView body = (TextView)view.findViewById(R.id.tvPrivacyBody);
        TextView decline = (TextView)view.findViewById(R.id.btnPrivacyDecline);
        TextView confirm = (TextView)view.findViewById(R.id.btnPrivacyConfirm);

        Ref.ObjectRef holder = new Ref.ObjectRef();
        if (disclosureStep) {
            decline.setVisibility(View.VISIBLE);
            confirm.setText("同意并继续");
            // Decline and confirm both get a DialogActionListener with the same holder, told apart
            // by the argument order and the codes 0 and 1. The holder lets them reach the dialog,
            // which is only created further down.
            decline.setOnClickListener(new DialogActionListener(holder, this, 0));
            confirm.setOnClickListener(new DialogActionListener(this, holder, 1));
        } else {
            decline.setVisibility(View.GONE);
            confirm.setText("我知道了");
            confirm.setOnClickListener(new DialogDismissListener(2, holder));
        }

        // Tapping the body text triggers action code 8.
        body.setOnClickListener(new MainActionListener(this, 8));

        TargetCallback focusConfirm = new TargetCallback(1, confirm);
        DialogDismissCallback callback = new DialogDismissCallback(this, holder);
        // cancelable is the inverse of disclosureStep, so a user who has not consented cannot
        // dismiss the dialog by tapping outside it or pressing Back.
        AlertDialogWrapper dialog = showDialog(view, !disclosureStep, focusConfirm, callback);

        // The holder gets the dialog only after showDialog returns. The button listeners read it
        // when clicked, by which time it is set.
        holder.element = dialog;
        this.currentDialog = dialog;
    }

    /**
     * Builds the license dialog in one of two forms, chosen by "licenseActivated" in statusJson.
     * Activated shows scope and id with a close button. Not activated shows an optional LAN
     * activation address with a QR code and a code-entry form.
     */
    public final void showLicenseDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_license, null);
        Ref.ObjectRef holder = new Ref.ObjectRef();

        boolean activated = this.statusJson.optBoolean("licenseActivated", false);
        View activateSection = view.findViewById(R.id.layoutLicenseActivate);
        View unlockedSection = view.findViewById(R.id.layoutLicenseUnlocked);
        TextView tvLicenseInfo = (TextView)view.findViewById(R.id.tvLicenseInfo);

        if (activated) {
            activateSection.setVisibility(View.GONE);
            unlockedSection.setVisibility(View.VISIBLE);

            // Missing values display as "-" for the id and the default scope text.
            String id = this.statusJson.optString("licenseId", "-");
            String scope = this.statusJson.optString("licenseScope", "完整授权");
            tvLicenseInfo.setText("本机已解锁完整授权，不限时长使用（支持日常断网使用）。");

            TextView tvLicenseScopeId = (TextView)view.findViewById(R.id.tvLicenseScopeId);
            StringBuilder builder = new StringBuilder();
            builder.append("已解锁：").append(scope).append('\n');
            builder.append("编号：").append(id);
            tvLicenseScopeId.setText(builder.toString());

            View btnClose = view.findViewById(R.id.btnLicenseClose);
            btnClose.setOnClickListener(new DialogActionListener(this, holder, 4));
        } else {
            activateSection.setVisibility(View.VISIBLE);
            unlockedSection.setVisibility(View.GONE);

            String url = this.statusJson.optString("lanActivateURL", "");
            ImageView qrImage = (ImageView)view.findViewById(R.id.ivActivateQr);
            TextView tvLanAddress = (TextView)view.findViewById(R.id.tvLanAddress);
            View rowLanAddress = view.findViewById(R.id.rowLanAddress);

            // The LAN row and QR only appear for a non-empty "lanActivateURL". The QR bitmap is
            // built by a BackgroundTask on the executor, which fills qrImage later.
            if (url != null && url.length() > 0) {
                rowLanAddress.setVisibility(View.VISIBLE);
                tvLanAddress.setText(url);

                Executor executor = this.executor;
                BackgroundTask qrTask = new BackgroundTask(url, this, qrImage, 0);
                executor.execute(qrTask);
            } else {
                rowLanAddress.setVisibility(View.GONE);
            }

            EditText inputLicenseCode = (EditText)view.findViewById(R.id.inputLicenseCode);
            TextView tvLicenseStatus = (TextView)view.findViewById(R.id.tvLicenseStatus);

            View btnLicenseActivate = view.findViewById(R.id.btnLicenseActivate);
            // Activate and cancel use the same listener class with the same objects in a different
            // constructor argument order. That order is what sets the two behaviours apart, so
            // keep it when editing.
            btnLicenseActivate.setOnClickListener(
                new ActivationClickListener(this, inputLicenseCode, tvLicenseStatus, holder)
            );
            View btnLicenseCancel = view.findViewById(R.id.btnLicenseCancel);
            btnLicenseCancel.setOnClickListener(
                new ActivationClickListener(inputLicenseCode, tvLicenseStatus, this, holder)
            );
        }

        // Mask 14 has bit 8 set, so no dismiss callback is attached. The holder receives the shown
        // dialog so the close listener can dismiss it.
        AlertDialogWrapper dialog = showDialogWithDefaults(this, view, null, 14);
        holder.element = dialog;
    }

    /**
     * Builds the relay-name dialog, which combines the editable relay name, a one-screen network
     * summary taken from statusJson, and a diagnostic request form with category spinner, note and
     * screenshot preview. It also holds buttons for router settings, copying, cancel and save.
     */
    public final void showRelayNameDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_relay_name, null);
        Ref.ObjectRef holder = new Ref.ObjectRef();

        TextView inputRelayName = (EditText)view.findViewById(R.id.inputRelayName);
        String relayName = this.statusJson.optString("relayName", "");
        inputRelayName.setText(relayName);

        String lanIpv4 = this.statusJson.optString("lanIPv4", "未检测到");
        String boundInterface = this.statusJson.optString("boundInterface", "-");
        // Defaults used when the snapshot lacks the keys: 49295 for the bound port here, and 49296
        // for the web UI port further down.
        int boundPort = this.statusJson.optInt("boundPort", 49295);

        JSONArray ipv6Array = this.statusJson.optJSONArray("globalIPv6s");
        String ipv6Summary;
        // Joins the IPv6 entries by index range 0..length-1 with ", ", using a TargetCallback
        // over the array to turn each index into text. An empty or missing array shows the no-IPv6
        // text instead.
        if (ipv6Array != null && ipv6Array.length() > 0) {
            ipv6Summary = CollectionsKt.joinToString(
                RangesKt.until(0, ipv6Array.length()), ", ", "", "", -1, "...", new TargetCallback(2, ipv6Array)
            );
        } else {
            ipv6Summary = "无公网 IPv6";
        }

        Object routerBrands = DiagnosticText.routerBrands;
        // The external IPv4 and the LAN IPv4 both pass through DiagnosticText.maskIpv4 before
        // display.
        String externalIpv4Masked = DiagnosticText.maskIpv4(this.statusJson.optString("externalIPv4", ""));
        String signalingInfo = DiagnosticText.describeSignaling(this.statusJson);

        int webuiPort = this.statusJson.optInt("webUIPort", 49296);
        long bytesForwarded = this.statusJson.optLong("bytesForwarded", 0L);
        long knocksReceived = this.statusJson.optLong("knocksReceived", 0L);
        long knocksDroppedClock = this.statusJson.optLong("knocksDroppedClock", 0L);

        String routerCode = this.statusJson.optString("routerBrand", "other");
        // The brand code is looked up in DiagnosticText.routerBrands. An unknown code gets the
        // generic "other" label.
        String brandName = (String) ((Map) DiagnosticText.routerBrands).get(routerCode);
        String routerLabel = brandName == null ? "光猫 / 其他" : brandName;

        TextView tvDiagSummary = (TextView)view.findViewById(R.id.tvDiagSummary);
        StringBuilder summary = new StringBuilder();
        summary.append("网卡 / 内网：").append(boundInterface)
            .append(" (").append(DiagnosticText.maskIpv4(lanIpv4)).append(':').append(boundPort).append(')').append('\n');
        summary.append("路由器：").append(routerLabel)
            .append(" · 公网 IPv6：").append(ipv6Summary)
            .append(" · IPv4：").append(externalIpv4Masked).append('\n');
        summary.append("信令：").append(signalingInfo)
            .append(" · 收敲门：").append(knocksReceived).append("（时钟丢：").append(knocksDroppedClock).append("）").append('\n');
        summary.append("局域网激活端口：").append(webuiPort)
            .append(" · 累计流量：").append(bytesForwarded / 1048576).append(" MB");
        tvDiagSummary.setText(summary.toString());

        // The six category labels. submitReport falls back to the first one when the spinner has
        // no valid selection.
        List diagnosticOptions = CollectionsKt.listOf(new String[] {
            "出门 5G 连不上",
            "找不到家里 PS5",
            "首次安装求助",
            "游玩卡顿或断连",
            "休眠唤醒失败",
            "其他反馈/建议"
        });

        Spinner spinnerDiagnosis = (Spinner)view.findViewById(R.id.spinnerDiagnosis);
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_item_white, diagnosticOptions);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);
        spinnerDiagnosis.setAdapter(adapter);

        EditText inputDiagNote = (EditText)view.findViewById(R.id.inputDiagNote);
        ImageView ivDiagScreenshot = (ImageView)view.findViewById(R.id.ivDiagScreenshot);
        Ref.ObjectRef requestHolder = new Ref.ObjectRef();
        // Starts one diagnostic load at once for the default selection, before the listeners are
        // attached. Later spinner and note changes queue new loads through the same requestHolder
        // and image view.
        submitReport(diagnosticOptions, spinnerDiagnosis, inputDiagNote, this, requestHolder, ivDiagScreenshot);

        AdapterView.OnItemSelectedListener spinnerListener = new SpinnerSelectionListener(
            diagnosticOptions, spinnerDiagnosis, inputDiagNote, this, requestHolder, ivDiagScreenshot
        );
        spinnerDiagnosis.setOnItemSelectedListener(spinnerListener);

        TextWatcher textWatcher = new TextChangeWatcher(
            diagnosticOptions, spinnerDiagnosis, inputDiagNote, this, requestHolder, ivDiagScreenshot
        );
        inputDiagNote.addTextChangedListener(textWatcher);

        View btnRequestAssistance = view.findViewById(R.id.btnRequestAssistance);
        // Both request buttons share one listener class and differ only in their last argument, 0
        // or 1. The two copy buttons likewise differ only by 0 and 1.
        btnRequestAssistance.setOnClickListener(
            new RequestSubmitListener(diagnosticOptions, spinnerDiagnosis, inputDiagNote, this, requestHolder, 0)
        );

        View btnLanOnly = view.findViewById(R.id.btnRequestAssistanceLanOnly);
        btnLanOnly.setOnClickListener(
            new RequestSubmitListener(diagnosticOptions, spinnerDiagnosis, inputDiagNote, this, requestHolder, 1)
        );

        View btnCopySummary = view.findViewById(R.id.btnCopyDiagSummary);
        btnCopySummary.setOnClickListener(
            new DiagnosticCopyListener(diagnosticOptions, spinnerDiagnosis, inputDiagNote, this, 0)
        );

        View btnCopyLog = view.findViewById(R.id.btnCopyDiagLog);
        btnCopyLog.setOnClickListener(
            new DiagnosticCopyListener(diagnosticOptions, spinnerDiagnosis, inputDiagNote, this, 1)
        );

        View btnRouterSettings = view.findViewById(R.id.btnRelayRouterSettings);
        btnRouterSettings.setOnClickListener(new DialogActionListener(holder, this, 2));

        View btnCopyRelayName = view.findViewById(R.id.btnCopyRelayName);
        btnCopyRelayName.setOnClickListener(new CopyTextListener(inputRelayName, this, 0));

        View btnRelayCancel = view.findViewById(R.id.btnRelayCancel);
        btnRelayCancel.setOnClickListener(new DialogActionListener(this, holder, 3));

        View btnRelaySave = view.findViewById(R.id.btnRelaySave);
        btnRelaySave.setOnClickListener(new MainActionListener(this, 9));

        // As with the license dialog, mask 14 suppresses the dismiss callback.
        AlertDialogWrapper dialog = showDialogWithDefaults(this, view, null, 14);
        holder.element = dialog;
    }

    /**
     * Refreshes three status lights: battery optimisation exemption, notification permission, and
     * power source with charge level. onResume calls it so they reflect the state at each return
     * to the foreground.
     */
    public final void refreshBatteryStatus() {
        Object powerObj = getSystemService("power");
        // If the power service is missing or of another type, the app is treated as not exempt,
        // and the light shows the red "go to settings" text.
        PowerManager pm = powerObj instanceof PowerManager ? (PowerManager) powerObj : null;
        boolean ignoring = false;
        if (pm != null) {
            ignoring = pm.isIgnoringBatteryOptimizations(getPackageName());
        }

        TextView tvBattery = this.tvBatteryLight;
        if (tvBattery == null) {
            throw null;
        }
        tvBattery.setText(ignoring ? "已放行 ✓" : "去设置");
        tvBattery = this.tvBatteryLight;
        if (tvBattery == null) {
            throw null;
        }
        tvBattery.setTextColor(getColor(ignoring ? R.color.accent_6 : R.color.danger));

        // Below API 33 there is no runtime notification permission, so it counts as granted. From
        // 33 on, a result of 0 (PERMISSION_GRANTED) is required.
        boolean notifGranted = Build.VERSION.SDK_INT < 33;
        if (!notifGranted) {
            notifGranted = checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0;
        }
        TextView tvNotif = this.tvNotifLight;
        if (tvNotif == null) {
            throw null;
        }
        tvNotif.setText(notifGranted ? "已开启 ✓" : "去允许");
        tvNotif = this.tvNotifLight;
        if (tvNotif == null) {
            throw null;
        }
        tvNotif.setTextColor(getColor(notifGranted ? R.color.accent_6 : R.color.danger));

        // Registering a null receiver for the sticky BATTERY_CHANGED action returns the last
        // sticky intent without subscribing, or null if there is none.
        Intent batteryIntent = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        Pair batteryState;
        if (batteryIntent == null) {
            batteryState = new Pair(Boolean.FALSE, -1);
        } else {
            int plugged = batteryIntent.getIntExtra("plugged", 0);
            int level = batteryIntent.getIntExtra("level", -1);
            int scale = batteryIntent.getIntExtra("scale", 100);
            // The level is scaled to a percentage, with the scale floored at 1 to avoid division
            // by zero. Example: level 45, scale 50 gives 45 * 100 / 50 = 90. A missing level stays
            // -1.
            int percent = level >= 0 ? (level * 100) / (scale < 1 ? 1 : scale) : -1;
            Boolean isCharging = plugged != 0;
            batteryState = new Pair(isCharging, percent);
        }

        boolean plugged = (Boolean) batteryState.getFirst();
        int level = ((Number) batteryState.getSecond()).intValue();

        TextView tvPower = this.tvPowerLight;
        if (tvPower == null) {
            throw null;
        }
        String powerText;
        // Unplugged with an unknown level (-1), which includes the no-intent case, is shown as an
        // always-powered device in green. Unplugged with a known level is shown in red.
        if (plugged) {
            powerText = "已插电 ✓";
        } else {
            powerText = level >= 0 ? "未插电" : "常电 ✓";
        }
        tvPower.setText(powerText);

        tvPower = this.tvPowerDetail;
        if (tvPower == null) {
            throw null;
        }
        String detailText;
        // Four detail texts: plugged with a level, plugged with no level, battery only with a
        // level, and neither, the last described as an always-powered device.
        if (plugged && level >= 0) {
            detailText = "当前电量 " + level + "% · 建议开启 80% 充电上限";
        } else if (plugged) {
            detailText = "供电正常";
        } else if (level >= 0) {
            detailText = "当前电量 " + level + "% · 长期挂机建议保持插电";
        } else {
            detailText = "常电设备，适合 24 小时挂机";
        }
        tvPower.setText(detailText);

        tvPower = this.tvPowerLight;
        if (tvPower == null) {
            throw null;
        }
        int powerColor = (plugged || level < 0) ? R.color.accent_6 : R.color.danger;
        tvPower.setTextColor(getColor(powerColor));
    }

    /**
     * Resets the main screen to its pre-consent look: toggle off, grey orb, placeholder texts,
     * active strip and both banners hidden. renderSnapshot also falls back to this when consent is
     * missing and the service is not running.
     */
    public final void showUnacceptedState() {
        setToggleState(false);

        View orb = this.heroOrb;
        if (orb == null) {
            throw null;
        }
        orb.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#64748B")));

        TextView heroTitle = this.tvHeroTitle;
        if (heroTitle == null) {
            throw null;
        }
        heroTitle.setText("请先阅读并同意隐私说明");

        heroTitle = this.tvHeroSubtitle;
        if (heroTitle == null) {
            throw null;
        }
        heroTitle.setText("同意后将启动家庭直连基站并发现局域网内主机");

        heroTitle = this.tvActiveStrip;
        if (heroTitle == null) {
            throw null;
        }
        heroTitle.setVisibility(View.GONE);

        LinearLayout bannerAlert = this.bannerAlert;
        if (bannerAlert == null) {
            throw null;
        }
        bannerAlert.setVisibility(View.GONE);

        LinearLayout bannerHealthGuide = this.bannerHealthGuide;
        if (bannerHealthGuide == null) {
            throw null;
        }
        bannerHealthGuide.setVisibility(View.GONE);

        TextView tvHostsSummary = this.tvHostsSummary;
        if (tvHostsSummary == null) {
            throw null;
        }
        tvHostsSummary.setText("等待同意隐私说明后开始搜索…");
    }

    /**
     * Redraws the whole main screen from one snapshot. It derives a health tier, headline and
     * summary when the snapshot omits them, then sets the toggle, orb colour, hero texts, banners,
     * license pill, host list, pairing QR and, in standby, the overlay texts. Checks are ordered
     * by priority: not running, then error, then active client, then trial end, then the health
     * texts.
     */
    public final void renderSnapshot(JSONObject snapshot) {
        try {
            SharedPreferences prefs = getSharedPreferences("remorelay_prefs", 0);
            boolean privacyAccepted = prefs.getBoolean("privacy_accepted", false);
            // A running service is rendered even without stored consent. Only the case with no
            // consent and not running shows the placeholder state.
            if (!privacyAccepted && !snapshot.optBoolean("isRunning", false)) {
                showUnacceptedState();
                return;
            }

            boolean isRunning = snapshot.optBoolean("isRunning", false);
            String activeClientName = snapshot.optString("activeClientName", "");
            long activeSessionSec = snapshot.optLong("activeSessionSec", 0L);
            String lastError = snapshot.optString("lastError", "");
            boolean licenseActivated = snapshot.optBoolean("licenseActivated", false);
            // An activated license overrides the trial flag, so licensed users never see
            // trial-ended states, even if the snapshot still reports trialExpired.
            boolean trialExpired = !licenseActivated && snapshot.optBoolean("trialExpired", false);
            long trialRemainingSec = snapshot.optLong("trialRemainingSec", 0L);

            JSONArray hosts = snapshot.optJSONArray("discoveredHosts");
            int hostsCount = hosts != null ? hosts.length() : 0;

            JSONArray ipv6s = snapshot.optJSONArray("globalIPv6s");
            int ipv6Count = ipv6s != null ? ipv6s.length() : 0;

            boolean isDoubleNAT = snapshot.optBoolean("isDoubleNAT", false);
            boolean hasV4Mapped = snapshot.optBoolean("upnpIPv4Mapped", false);

            String healthTier = snapshot.optString("healthTier", "");
            String healthTierValue = healthTier;
            // Without a tier from the snapshot, one is derived. Not running, or an error, or an
            // expired trial gives "blocked". Zero hosts gives "actionNeeded". Hosts with no IPv6,
            // no mapped IPv4 and double or symmetric NAT give "advisory". Anything else gives
            // "great". Example: running, 2 hosts, no IPv6, no mapping, double NAT gives
            // "advisory".
            if (healthTier == null || healthTier.length() == 0) {
                if (!isRunning) {
                    healthTierValue = "blocked";
                } else if (lastError != null && lastError.length() > 0 || trialExpired) {
                    healthTierValue = "blocked";
                } else {
                    String computedTier;
                    if (hostsCount == 0) {
                        computedTier = "actionNeeded";
                    } else {
                        boolean hasV6 = ipv6Count > 0;
                        boolean hasV4 = hasV4Mapped;
                        boolean hasDoubleNatOrSymmetric = isDoubleNAT || snapshot.optBoolean("natSymmetric", false);
                        if (!hasV6 && !hasV4 && hasDoubleNatOrSymmetric) {
                            computedTier = "advisory";
                        } else {
                            computedTier = "great";
                        }
                    }
                    healthTierValue = computedTier;
                }
            }

            String headline = snapshot.optString("healthHeadline", "");
            // Empty headline and summary are replaced by texts that depend on whether any hosts
            // were found. The summary includes the host count, for example 2.
            if (headline == null || headline.length() == 0) {
                headline = hostsCount > 0 ? "已就绪，出门随时可连" : "还没找到家里的 PS5";
            }

            String summary = snapshot.optString("healthSummary", "");
            if (summary == null || summary.length() == 0) {
                if (hostsCount > 0) {
                    summary = "已发现 " + hostsCount + " 台 PS5 · 随时可远程唤醒";
                } else {
                    summary = "正在等待发现家里 PS5 · 请确认连在同一路由下";
                }
            }

            setToggleState(isRunning);

            // Orb colour in priority order: grey when stopped; red for an error or expired trial;
            // green for an active client or "great" tier; amber for advisory; orange for
            // actionNeeded; red for anything else.
            String orbColor;
            if (!isRunning) {
                orbColor = "#64748B";
            } else if ((lastError != null && lastError.length() > 0) || trialExpired) {
                orbColor = "#FF6B75";
            } else if ((activeClientName != null && activeClientName.length() > 0) || healthTierValue.equals("great")) {
                orbColor = "#34D399";
            } else if (healthTierValue.equals("advisory")) {
                orbColor = "#FBBF24";
            } else if (healthTierValue.equals("actionNeeded")) {
                orbColor = "#FF9F1C";
            } else {
                orbColor = "#FF6B75";
            }

            View orb = this.heroOrb;
            if (orb == null) {
                throw null;
            }
            orb.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(orbColor)));

            TextView heroTitle;
            TextView heroSubtitle;
            // The hero texts follow the same priority as the orb. Only the active-client branch
            // shows the active strip, and every other branch hides it.
            if (!isRunning) {
                heroTitle = this.tvHeroTitle;
                if (heroTitle == null) throw null;
                heroTitle.setText("家庭直连已暂停");

                heroSubtitle = this.tvHeroSubtitle;
                if (heroSubtitle == null) throw null;
                heroSubtitle.setText("开启后出门用 4G/5G 也能直连家里 PS5");

                View activeStrip = this.tvActiveStrip;
                if (activeStrip == null) throw null;
                activeStrip.setVisibility(View.GONE);
            } else if (lastError != null && lastError.length() > 0) {
                heroTitle = this.tvHeroTitle;
                if (heroTitle == null) throw null;
                heroTitle.setText("启动遇到一点问题");

                heroSubtitle = this.tvHeroSubtitle;
                if (heroSubtitle == null) throw null;
                heroSubtitle.setText(lastError);

                View activeStrip = this.tvActiveStrip;
                if (activeStrip == null) throw null;
                activeStrip.setVisibility(View.GONE);
            } else if (activeClientName != null && activeClientName.length() > 0) {
                heroTitle = this.tvHeroTitle;
                if (heroTitle == null) throw null;
                heroTitle.setText("正在为 " + activeClientName + " 转发画面");

                heroSubtitle = this.tvHeroSubtitle;
                if (heroSubtitle == null) throw null;
                heroSubtitle.setText("已开启低延迟 Wi-Fi 锁 · 保持挂机即可");

                long bytesPerSecond = snapshot.optLong("currentBytesPerSecond", 0L);
                // Bytes per second become megabits. For example, 250,000 B/s * 8 / 1,000,000 = 2.0
                // Mbps, which the format prints with one decimal.
                double mbps = (bytesPerSecond * 8.0) / 1000000.0;

                View activeStrip = this.tvActiveStrip;
                if (activeStrip == null) throw null;
                activeStrip.setVisibility(View.VISIBLE);

                TextView activeStripText = this.tvActiveStrip;
                if (activeStripText == null) throw null;
                // Arrays.copyOf builds the varargs array for the two values. The session seconds
                // print through %d and the rate through %.1f.
                String stripFormat = String.format(
                    "已连接 %d 秒 · 实时速率 %.1f Mbps", Arrays.copyOf(new Object[] { activeSessionSec, mbps }, 2)
                );
                activeStripText.setText(stripFormat);
            } else if (trialExpired) {
                heroTitle = this.tvHeroTitle;
                if (heroTitle == null) throw null;
                heroTitle.setText("30 分钟免费试用已结束");

                heroSubtitle = this.tvHeroSubtitle;
                if (heroSubtitle == null) throw null;
                heroSubtitle.setText("输入激活码即可永久解锁不限时使用");

                View activeStrip = this.tvActiveStrip;
                if (activeStrip == null) throw null;
                activeStrip.setVisibility(View.GONE);
            } else {
                heroTitle = this.tvHeroTitle;
                if (heroTitle == null) throw null;
                heroTitle.setText(headline);

                heroSubtitle = this.tvHeroSubtitle;
                if (heroSubtitle == null) throw null;
                heroSubtitle.setText(summary);

                View activeStrip = this.tvActiveStrip;
                if (activeStrip == null) throw null;
                activeStrip.setVisibility(View.GONE);
            }

            // The trial banner appears only when the trial has ended while the service is running.
            // In every other case it is hidden.
            if (trialExpired && isRunning) {
                LinearLayout alert = this.bannerAlert;
                if (alert == null) throw null;
                alert.setVisibility(View.VISIBLE);

                TextView bannerText = this.tvBannerText;
                if (bannerText == null) throw null;
                bannerText.setText("累计 30 分钟试用已结束 · 点右侧可用主力机扫码或贴码解锁");
            } else {
                LinearLayout alert = this.bannerAlert;
                if (alert == null) throw null;
                alert.setVisibility(View.GONE);
            }

            // The health guide banner is hidden when stopped, serving a client, trial ended, or
            // tier "great". Otherwise it shows the same summary as the hero subtitle.
            if (!isRunning || (activeClientName != null && activeClientName.length() != 0) || trialExpired || healthTierValue.equals("great")) {
                LinearLayout guide = this.bannerHealthGuide;
                if (guide == null) throw null;
                guide.setVisibility(View.GONE);
            } else {
                LinearLayout guide = this.bannerHealthGuide;
                if (guide == null) throw null;
                guide.setVisibility(View.VISIBLE);

                TextView guideText = this.tvHealthBannerText;
                if (guideText == null) throw null;
                guideText.setText(summary);
            }

            TextView licensePill = this.btnLicensePill;
            if (licensePill == null) throw null;
            String pillText;
            if (licenseActivated) {
                pillText = "完整版已解锁";
            } else if (trialExpired) {
                pillText = "试用结束 · 解锁";
            } else if (snapshot.has("trialRemainingSec") && trialRemainingSec > 0) {
                long minutes = trialRemainingSec / 60;
                long seconds = trialRemainingSec % 60;
                pillText = String.format("试用余 %02d:%02d", Arrays.copyOf(new Object[] { minutes, seconds }, 2));
            } else {
                pillText = "免费试用中";
            }
            licensePill.setText(pillText);

            licensePill = this.btnLicensePill;
            if (licensePill == null) throw null;
            int pillColor;
            if (licenseActivated) {
                pillColor = R.color.accent_6;
            } else if (trialExpired) {
                pillColor = R.color.warn;
            } else {
                pillColor = R.color.accent_3;
            }
            licensePill.setTextColor(getColor(pillColor));

            // Builds one bullet line per host, with name (default text when missing), mapped state
            // and IP, plus the running app name when present. Lines are separated by newlines with
            // no trailing newline.
            if (hosts != null && hosts.length() > 0) {
                StringBuilder hostsBuilder = new StringBuilder();
                int hostCount = hosts.length();
                for (int i = 0; i < hostCount; i++) {
                    JSONObject host = hosts.getJSONObject(i);
                    String name = host.optString("name", "PS5");
                    String stateRaw = host.optString("state");
                    String status;
                    // Only "ready" and "standby" have their own labels. Any other or missing state
                    // gets the generic online label.
                    if (Intrinsics.areEqual(stateRaw, "ready")) {
                        status = "开机";
                    } else if (Intrinsics.areEqual(stateRaw, "standby")) {
                        status = "待机";
                    } else {
                        status = "在线";
                    }
                    String ip = host.optString("ip", "");
                    String app = host.optString("runningAppName", "");
                    if (i > 0) {
                        hostsBuilder.append('\n');
                    }
                    hostsBuilder.append("• ").append(name).append(" (").append(status).append(" · ").append(ip).append(")");
                    if (app != null && app.length() > 0) {
                        hostsBuilder.append(" — ").append(app);
                    }
                }
                TextView hostsSummary = this.tvHostsSummary;
                if (hostsSummary == null) throw null;
                hostsSummary.setText(hostsBuilder.toString());
            } else {
                TextView hostsSummary = this.tvHostsSummary;
                if (hostsSummary == null) throw null;
                String noHostMsg;
                if (isRunning) {
                    noHostMsg = "暂未发现 PS5，请确认主机开启「遥控游玩」并连在同一个路由器下";
                } else {
                    noHostMsg = "基站暂停中";
                }
                hostsSummary.setText(noHostMsg);
            }

            // optString without a default returns an empty string for a missing key, which
            // triggers the fallback to "pairingURL".
            String pairingUrl = snapshot.optString("qrPairingURL");
            if (pairingUrl != null && pairingUrl.length() == 0) {
                pairingUrl = snapshot.optString("pairingURL");
            }
            // A new QR job starts only for a non-empty URL that differs from the last one.
            // lastPairingUrl is updated before the job runs, so repeated snapshots do not queue
            // duplicate renders.
            if (pairingUrl != null && pairingUrl.length() > 0 && !pairingUrl.equals(this.lastPairingUrl)) {
                this.lastPairingUrl = pairingUrl;
                Executor executor = this.executor;
                BackgroundJob qrJob = new BackgroundJob(pairingUrl, this, 0);
                executor.execute(qrJob);
            }

            // Standby texts are only refreshed while standby is active. Their title follows its
            // own order: active client, then running, then paused.
            if (this.isStandby) {
                TextView standbyTitle = this.tvStandbyTitle;
                if (standbyTitle == null) throw null;
                String standbyTitleText;
                if (activeClientName != null && activeClientName.length() > 0) {
                    standbyTitleText = "正在为 " + activeClientName + " 串流中";
                } else if (isRunning) {
                    standbyTitleText = "瑞莫小站 暗屏挂机中";
                } else {
                    standbyTitleText = "基站已暂停";
                }
                standbyTitle.setText(standbyTitleText);

                String scopeText;
                if (licenseActivated) {
                    scopeText = "完整版已解锁";
                } else {
                    // Unlike the pill, this always shows a countdown for unlicensed use, so a
                    // missing or zero remaining time prints 00:00.
                    long minutes = trialRemainingSec / 60;
                    long seconds = trialRemainingSec % 60;
                    scopeText = String.format("试用余 %02d:%02d", Arrays.copyOf(new Object[] { minutes, seconds }, 2));
                }

                StringBuilder sub = new StringBuilder();
                sub.append("发现 PS5：").append(hostsCount).append(" 台 · ").append(scopeText).append('\n');
                sub.append("防烧屏保护已开启 · 轻触屏幕或按返回键恢复");
                TextView standbySub = this.tvStandbySub;
                if (standbySub == null) throw null;
                standbySub.setText(sub.toString());
            }
        } catch (Throwable thrown) {
            // rethrow lets a checked JSONException from getJSONObject leave this method without a
            // throws clause. The throw keyword here tells the compiler the path does not return.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds an AlertDialog with contentView, applies cancelable both to Back and to outside
     * touches, and wires an optional close button with id dialog_close plus optional show and
     * dismiss callbacks. It then shows the dialog and sizes its window. The dialog is returned
     * already showing.
     */
    public final AlertDialogWrapper showDialog(View contentView, boolean cancelable, Function1 onShow, Function0 onDismiss) {
        DialogBuilder builder = new DialogBuilder(this);
        AlertParams params = builder.params;
        params.view = contentView;
        params.cancelable = cancelable;

        AlertDialogWrapper dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);

        View closeBtn = contentView.findViewById(R.id.dialog_close);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new DialogDismissListener(1, dialog));
        }
        if (onShow != null) {
            dialog.setOnShowListener(new DialogShowListener(onShow, dialog));
        }
        if (onDismiss != null) {
            dialog.setOnDismissListener(new DismissListenerAdapter(onDismiss));
        }

        // The window background and size are set after show().
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Width is 92% of the screen, capped at 560dp. Example: a 1080px-wide screen at
            // density 2.75 gives 993px against a 1540px cap, so 993px wide. The -2 height is
            // WRAP_CONTENT.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int width = (int)(screenWidth * 0.92f);
            int maxW = dpToPx(560);
            int finalW = Math.min(width, maxW);
            window.setLayout(finalW, -2);
        }
        return dialog;
    }

    /**
     * Opens the router guide dialog. It fills a brand spinner, preselects the snapshot's brand,
     * and renders the guide once. It then installs three callbacks that share the same views,
     * brand list and ToggleState: one for snapshots, one for the spinner, one for the fallback
     * toggle. Each can re-render the guide.
     */
    public final void showRouterPicker() {
        View pickerView = LayoutInflater.from(this).inflate(R.layout.dialog_router_picker, null);
        Ref.ObjectRef holder = new Ref.ObjectRef();

        // The brand codes here must match the cases in renderRouterGuide. "other" is kept last
        // because it is the fallback selection.
        List brands = CollectionsKt.listOf(new String[] {
            "xiaomi", "huawei", "zte", "tplink", "asus", "openwrt", "other"
        });
        ArrayList brandLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(brands, 10));
        Iterator iterator = brands.iterator();
        while (iterator.hasNext()) {
            String brand = (String) iterator.next();
            // Labels come from DiagnosticText.routerBrands, and codes without an entry get the
            // generic label, so the spinner has one label per code at the same index.
            String label = (String) ((Map) DiagnosticText.routerBrands).get(brand);
            if (label == null) {
                label = "光猫 / 其他";
            }
            brandLabels.add(label);
        }

        Spinner spinnerRouterBrand = (Spinner)pickerView.findViewById(R.id.spinnerRouterBrand);
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_item_white, brandLabels);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);
        spinnerRouterBrand.setAdapter(adapter);

        String routerBrand = this.statusJson.optString("routerBrand", "other");
        // A snapshot brand missing from the list selects the last entry. Example: "foo" gives
        // indexOf -1, so selection = 7 - 1 = 6, which is "other".
        int index = brands.indexOf(routerBrand);
        Integer selectedIndex = index >= 0 ? index : null;
        int selection = selectedIndex != null ? selectedIndex.intValue() : brands.size() - 1;
        spinnerRouterBrand.setSelection(selection);

        // One Ref.BooleanRef object is shared by every callback below. Flipping it through tvPickBack
        // changes what later spinner and snapshot re-renders show.
        Ref.BooleanRef toggleState = new Ref.BooleanRef();
        TextView tvTriageHeadline = (TextView)pickerView.findViewById(R.id.tvRouterGuideSummary);
        TextView tvGuideTitle = (TextView)pickerView.findViewById(R.id.tvRouterGuideTitle);
        TextView tvGuideSubtitle = (TextView)pickerView.findViewById(R.id.tvRouterGuideSubtitle);
        View rowRouterAddress = pickerView.findViewById(R.id.rowRouterAddress);
        TextView tvRouterAddress = (TextView)pickerView.findViewById(R.id.tvRouterAddress);
        View layoutRouterActions = pickerView.findViewById(R.id.layoutRouterActions);
        TextView tvGuideSteps = (TextView)pickerView.findViewById(R.id.tvRouterGuideSteps);
        View layoutBrandPicker = pickerView.findViewById(R.id.layoutBrandPicker);
        TextView tvPickBack = (TextView)pickerView.findViewById(R.id.tvPickBack);

        renderRouterGuide(
            toggleState,
            brands,
            spinnerRouterBrand,
            tvTriageHeadline,
            this,
            tvGuideTitle,
            tvGuideSubtitle,
            rowRouterAddress,
            tvRouterAddress,
            layoutRouterActions,
            layoutBrandPicker,
            tvGuideSteps,
            tvPickBack,
            this.statusJson
        );

        RouterGuideUpdateCallback snapshotUpdate = new RouterGuideUpdateCallback(
            rowRouterAddress,
            layoutRouterActions,
            layoutBrandPicker,
            spinnerRouterBrand,
            tvTriageHeadline,
            tvGuideTitle,
            tvGuideSubtitle,
            tvRouterAddress,
            tvGuideSteps,
            tvPickBack,
            this,
            toggleState,
            brands
        );
        // Storing the callback here is what makes applySnapshot push new snapshots into this open
        // dialog.
        this.snapshotListener = snapshotUpdate;

        AdapterView.OnItemSelectedListener spinnerSelectListener = new GuideSpinnerListener(
            rowRouterAddress,
            layoutRouterActions,
            layoutBrandPicker,
            spinnerRouterBrand,
            tvTriageHeadline,
            tvGuideTitle,
            tvGuideSubtitle,
            tvRouterAddress,
            tvGuideSteps,
            tvPickBack,
            this,
            toggleState,
            brands
        );
        // The spinner listener re-renders with the new brand selection.
        spinnerRouterBrand.setOnItemSelectedListener(spinnerSelectListener);

        View btnRegulation = pickerView.findViewById(R.id.btnRouterRegulation);
        btnRegulation.setOnClickListener(new MainActionListener(this, 11));

        View btnOpenAdmin = pickerView.findViewById(R.id.btnOpenRouterAdmin);
        btnOpenAdmin.setOnClickListener(new MainActionListener(this, 12));

        View btnCopyGuide = pickerView.findViewById(R.id.btnCopyRouterGuide);
        btnCopyGuide.setOnClickListener(new CopyTextListener(pickerView, this, 1));

        View btnRouterDiagnostics = pickerView.findViewById(R.id.btnRouterDiagnostics);
        btnRouterDiagnostics.setOnClickListener(new MainActionListener(this, 13));

        ToggleClickListener toggleClick = new ToggleClickListener(
            rowRouterAddress,
            layoutRouterActions,
            layoutBrandPicker,
            spinnerRouterBrand,
            tvTriageHeadline,
            tvGuideTitle,
            tvGuideSubtitle,
            tvRouterAddress,
            tvGuideSteps,
            tvPickBack,
            this,
            toggleState,
            brands
        );
        // The pick-back link gets the toggle listener, which switches in and out of the fallback
        // view.
        tvPickBack.setOnClickListener(toggleClick);

        View btnClose = pickerView.findViewById(R.id.btnRouterClose);
        btnClose.setOnClickListener(new DialogActionListener(holder, this, 5));

        ResultAction dismissCallback = new ResultAction(this, 0);
        // Mask 6 leaves bit 8 clear, so this is the only dialog here whose dismiss callback is
        // kept, and it runs when the picker closes.
        AlertDialogWrapper dialog = showDialogWithDefaults(this, pickerView, dismissCallback, 6);
        holder.element = dialog;
    }

    /**
     * Copies text as a plain-text clip. If the clipboard service is unavailable, the call does
     * nothing.
     */
    public final void copyToClipboard(String text) {
        Object cmObj = getSystemService("clipboard");
        ClipboardManager cm = cmObj instanceof ClipboardManager ? (ClipboardManager) cmObj : null;
        if (cm == null) {
            return;
        }
        ClipData clip = ClipData.newPlainText("RemoRelay", text);
        cm.setPrimaryClip(clip);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive values. Example:
     * 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
     */
    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int)((dp * density) + 0.5f);
    }

    /**
     * Does nothing when not in standby. Otherwise it cancels the pending standby runnable, moves
     * the status box back to its origin, hides the overlay, and restores screen and window
     * settings.
     */
    public final void exitStandby() {
        if (!this.isStandby) {
            return;
        }
        this.isStandby = false;
        this.mainHandler.removeCallbacks(this.standbyRunnable);

        View box = this.standbyStatusBox;
        if (box == null) throw null;
        box.setTranslationX(0f);
        box = this.standbyStatusBox;
        if (box == null) throw null;
        box.setTranslationY(0f);

        View overlayView = this.standbyOverlay;
        if (overlayView == null) throw null;
        overlayView.setVisibility(View.GONE);

        // Flag 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, so the screen may turn off
        // normally again.
        getWindow().clearFlags(128);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // -1 is BRIGHTNESS_OVERRIDE_NONE, which hands brightness back to the system setting
        // instead of the standby override.
        params.screenBrightness = -1f;
        getWindow().setAttributes(params);

        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorViewHolder holder = new DecorViewHolder(decorView);

        InsetsController controller;
        if (Build.VERSION.SDK_INT >= 35) {
            controller = new InsetsControllerApi35(window, holder, 1);
        } else if (Build.VERSION.SDK_INT >= 30) {
            controller = new InsetsControllerApi30(window, holder, 1);
        } else if (Build.VERSION.SDK_INT >= 26) {
            controller = new InsetsControllerApi26(window, holder, 0);
        } else {
            controller = new InsetsControllerApi30(window, holder, 0);
        }
        // The controller's style is reset first, and applyWindowStyle then sets up edge-to-edge
        // and appearance again with a fresh controller.
        controller.resetStyle();
        applyWindowStyle();
    }

    /**
     * Parses a snapshot, stores it in statusJson, redraws the main screen, and forwards it to an
     * open router guide. Any exception is swallowed. A parse failure leaves statusJson as it was,
     * while a render failure happens after statusJson is replaced and skips the guide update.
     */
    public final void applySnapshot(String snapshotJson) {
        // Checks that snapshotJson is not null, before parsing.
        Intrinsics.checkNotNullParameter(snapshotJson, "snapshotJson");
        try {
            JSONObject json = new JSONObject(snapshotJson);
            // statusJson is replaced before rendering, so dialogs opened afterwards read this
            // snapshot.
            this.statusJson = json;
            renderSnapshot(json);
            RouterGuideUpdateCallback listener = this.snapshotListener;
            if (listener != null) {
                listener.invoke(json);
            }
        } catch (Exception ignored) {
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic types are erased at runtime, so the cast does not check anything and the
        // original throwable is thrown unchanged, whether checked or not.
        throw (T) thrown;
    }
}
