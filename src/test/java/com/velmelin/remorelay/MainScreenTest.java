package com.velmelin.remorelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

import relay.stub.ConsoleStandIn;

public class MainScreenTest extends AppTestSupport {
    @Test
    public void firstLaunchAcceptStoresConsentAndStartsRelay() {
        // After launch(false) the consent dialog must be up with no service yet. Only confirming
        // stores privacy_accepted and starts a running relay.
        launch(false);
        assertTrue(dialog().isShowing());
        assertNull(service);
        clickInDialog(R.id.btnPrivacyConfirm);
        assertTrue(prefs().getBoolean("privacy_accepted", false));
        assertNotNull(service);
        assertTrue(activity.statusJson.optBoolean("isRunning"));
    }

    @Test
    public void firstLaunchDeclineFinishesTheApp() {
        launch(false);
        // Declining must finish the activity without storing consent or starting the service.
        clickInDialog(R.id.btnPrivacyDecline);
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("privacy_accepted", false));
        assertNull(service);
    }

    @Test
    public void toggleStopsAndStartsTheRelayAndRefreshAsksForASnapshot() {
        launch(true);
        assertTrue(activity.statusJson.optBoolean("isRunning"));
        click(activity.btnToggleRelay);
        // The button text follows the running state, switching between its start and pause labels,
        // and btnRefresh must raise refreshCount.
        assertFalse(activity.statusJson.optBoolean("isRunning"));
        assertEquals("开启直连", activity.btnToggleRelay.getText().toString());
        click(activity.btnToggleRelay);
        assertTrue(activity.statusJson.optBoolean("isRunning"));
        assertEquals("暂停直连", activity.btnToggleRelay.getText().toString());
        long before = activity.statusJson.optLong("refreshCount");
        click(activity.btnRefresh);
        assertTrue(activity.statusJson.optLong("refreshCount") > before);
    }

    @Test
    public void screenGetsANewSnapshotOnTheServiceTimer() {
        launch(true);
        Object before = activity.statusJson;
        // Advancing the main looper by 31 seconds must let the service timer push a snapshot. The
        // check compares object identity, so an equal snapshot still counts if it is a new object.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        pump();
        assertTrue(before != activity.statusJson);
    }

    @Test
    public void snapshotRendersHeroPillAndPairingQr() {
        launch(true);
        assertTrue(activity.tvHeroTitle.getText().length() > 0);
        assertTrue(activity.btnLicensePill.getText().toString().startsWith("试用余 "));
        assertNotNull(activity.pairingBitmap);
        assertTrue(((ImageView) activity.ivPairingQr).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void consoleAnsweringTheProbeIsListedAndTheHeroSaysReady() throws Exception {
        try (ConsoleStandIn console = ConsoleStandIn.start("PS5-书房", true, "Gran Turismo 7")) {
            launch(true);
            assertEquals("• PS5-书房 (开机 · 127.0.0.1) — Gran Turismo 7", activity.tvHostsSummary.getText().toString());
            assertEquals("已就绪，出门随时可连", activity.tvHeroTitle.getText().toString());
            assertEquals("#NO_IPV6", activity.statusJson.optString("triageCode"));
            click(activity.btnToggleRelay);
            assertEquals("基站暂停中", activity.tvHostsSummary.getText().toString());
            assertEquals("#RELAY_STOPPED", activity.statusJson.optString("triageCode"));
        }
    }

    @Test
    public void copyPairingLinkAndZoomQr() {
        launch(true);
        click(activity.btnCopyLink);
        assertEquals(activity.statusJson.optString("pairingURL"), clipboard());
        click(activity.btnZoomQr);
        assertTrue(dialog().isShowing());
        assertNotNull(((ImageView) dialog().findViewById(R.id.qrImage)).getDrawable());
        clickInDialog(R.id.closeQrButton);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void standbyOverlayShowsAndBackKeyLeavesIt() {
        launch(true);
        click(activity.btnStandbyMode);
        assertEquals(View.VISIBLE, activity.standbyOverlay.getVisibility());
        assertTrue(activity.tvStandbyTitle.getText().length() > 0);
        // After 61 seconds in standby the status box must have moved off its origin on at least
        // one axis. The back key must then be consumed and end standby.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        View box = activity.standbyStatusBox;
        assertTrue(box.getTranslationX() != 0f || box.getTranslationY() != 0f);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, activity.standbyOverlay.getVisibility());
        assertFalse(activity.isStandby);
    }

    @Test
    public void statusLightsAndNotificationPermissionRequest() {
        launch(true);
        assertTrue(activity.tvBatteryLight.getText().length() > 0);
        assertTrue(activity.tvNotifLight.getText().length() > 0);
        // The battery row must start the ignore-battery-optimizations settings action, and the
        // notification row must request POST_NOTIFICATIONS.
        click(activity.rowBatteryOpt);
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        click(activity.rowNotifPerm);
        assertEquals("android.permission.POST_NOTIFICATIONS",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void autoStartSwitchStoresTheSetting() {
        launch(true);
        activity.switchAutoStart.setChecked(true);
        assertTrue(prefs().getBoolean("auto_start", false));
        activity.switchAutoStart.setChecked(false);
        // The fallback here is true, so the check fails unless false was really stored, not merely
        // absent.
        assertFalse(prefs().getBoolean("auto_start", true));
    }
}
