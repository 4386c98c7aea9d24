/*
 * Exercises the licence, diagnostics and router-guide dialogs of a launched activity, checking
 * each action against dialog views, the clipboard, started intents and the activity's statusJson
 * snapshot. Views are read through text, which looks them up in the dialog now shown, so each
 * lookup follows a click that opened one. Some tests set a Wi-Fi interface and gateway with wifi
 * before launch, and one runs with a ConsoleStandIn closed by try-with-resources.
 */
package com.velmelin.remorelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import relay.stub.ConsoleStandIn;

public class DialogsTest extends AppTestSupport {
    /**
     * Casts whatever the shown dialog holds under id to TextView, so it also serves for EditText
     * fields, since EditText extends TextView.
     */
    private TextView text(int id) {
        return (TextView) dialog().findViewById(id);
    }

    @Test
    public void licenceActivationWithTypedCodeIsRefusedAndShown() {
        launch(true);
        click(activity.btnLicensePill);
        ((EditText) text(R.id.inputLicenseCode)).setText("REMO-ABCD-1234");
        // Typing a code and clicking btnLicenseCancel must keep the dialog open, show the refusal
        // text in the status line, and leave licenseActivated false.
        clickInDialog(R.id.btnLicenseCancel);
        TextView status = text(R.id.tvLicenseStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("激活码无效或无法验证，未激活", status.getText().toString());
        assertTrue(dialog().isShowing());
        assertFalse(activity.statusJson.optBoolean("licenseActivated"));
    }

    @Test
    public void licenceDialogShowsTheLanActivationAddressWithItsQr() throws Exception {
        wifi(interfaceWithIPv4(), "192.168.31.1");
        launch(true);
        click(activity.btnLicensePill);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.rowLanAddress).getVisibility());
        String url = text(R.id.tvLanAddress).getText().toString();
        // The shown address is built from the snapshot's lanIPv4 and the fixed port 49296 with a
        // trailing slash, and the QR view must hold a bitmap.
        assertEquals("http://" + activity.statusJson.optString("lanIPv4") + ":49296/", url);
        assertTrue(((ImageView) dialog().findViewById(R.id.ivActivateQr)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void licenceActivationFromClipboardCatchesBlankAndSubmitsText() {
        launch(true);
        click(activity.btnBannerActivate);
        ClipboardManager cm = (ClipboardManager) app().getSystemService("clipboard");
        // A clip of only whitespace counts as blank: a toast reports it and the status line stays
        // GONE. A real code is then pasted verbatim into the input and the status line appears.
        cm.setPrimaryClip(ClipData.newPlainText("code", "  \n"));
        clickInDialog(R.id.btnLicenseActivate);
        assertTrue(toast().startsWith("剪贴板为空"));
        assertEquals(View.GONE, text(R.id.tvLicenseStatus).getVisibility());
        cm.setPrimaryClip(ClipData.newPlainText("code", "REMO-9999"));
        clickInDialog(R.id.btnLicenseActivate);
        assertEquals("REMO-9999", text(R.id.inputLicenseCode).getText().toString());
        assertEquals(View.VISIBLE, text(R.id.tvLicenseStatus).getVisibility());
    }

    @Test
    public void relayNameDialogRenamesAndIgnoresBlankName() {
        launch(true);
        click(activity.btnDiagnostics);
        assertTrue(text(R.id.tvDiagSummary).getText().toString().startsWith("网卡 / 内网："));
        EditText name = (EditText) text(R.id.inputRelayName);
        name.setText("客厅中继");
        clickInDialog(R.id.btnCopyRelayName);
        assertEquals("客厅中继", activity.statusJson.optString("relayName"));
        // A name of only spaces must be ignored, so relayName keeps the last non-blank value.
        name.setText("   ");
        clickInDialog(R.id.btnCopyRelayName);
        assertEquals("客厅中继", activity.statusJson.optString("relayName"));
    }

    @Test
    public void regenerateSecretGivesANewPairingUrl() {
        launch(true);
        String before = activity.statusJson.optString("pairingURL");
        click(activity.btnDiagnostics);
        // Clicking btnRelayCancel must close the dialog and replace the pairing URL read before
        // opening it.
        clickInDialog(R.id.btnRelayCancel);
        assertFalse(dialog().isShowing());
        assertNotEquals(before, activity.statusJson.optString("pairingURL"));
    }

    @Test
    public void routerGuideStepsFollowTheBrandPickedOnceAConsoleIsFound() throws Exception {
        try (ConsoleStandIn console = ConsoleStandIn.start("PS5-客厅", false, "")) {
            launch(true);
            click(activity.btnHealthGuide);
            assertEquals(View.VISIBLE, dialog().findViewById(R.id.layoutBrandPicker).getVisibility());
            String steps = text(R.id.tvRouterGuideSteps).getText().toString();
            ((Spinner) dialog().findViewById(R.id.spinnerRouterBrand)).setSelection(0);
            // Picking position 0 and pumping must rewrite the guide steps, so the steps depend on
            // the chosen brand.
            pump();
            assertNotEquals(steps, text(R.id.tvRouterGuideSteps).getText().toString());
        }
    }

    @Test
    public void routerGuideCopiesAndOpensAdminPageAndRefreshes() throws Exception {
        wifi("wlan0", "192.168.31.1");
        launch(true);
        assertEquals("http://192.168.31.1/", activity.statusJson.optString("routerAdminURL"));
        click(activity.btnHealthGuide);
        Spinner brands = (Spinner) dialog().findViewById(R.id.spinnerRouterBrand);
        // With this gateway the picker must preselect position 6. The test then switches to 0 and
        // checks that tvPickBack changes the title again.
        assertEquals(6, brands.getSelectedItemPosition());
        brands.setSelection(0);
        pump();
        String title = text(R.id.tvRouterGuideTitle).getText().toString();
        click(text(R.id.tvPickBack));
        assertNotEquals(title, text(R.id.tvRouterGuideTitle).getText().toString());
        // btnRouterRegulation copies the admin URL, btnOpenRouterAdmin starts ACTION_VIEW on it,
        // and btnCopyRouterGuide copies the text of contactMailBandwidth.
        clickInDialog(R.id.btnRouterRegulation);
        assertEquals("http://192.168.31.1/", clipboard());
        clickInDialog(R.id.btnOpenRouterAdmin);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://192.168.31.1/", open.getDataString());
        clickInDialog(R.id.btnCopyRouterGuide);
        assertEquals(text(R.id.contactMailBandwidth).getText().toString(), clipboard());
        long before = activity.statusJson.optLong("refreshCount");
        // btnRouterDiagnostics must trigger a refresh, seen as a higher refreshCount.
        clickInDialog(R.id.btnRouterDiagnostics);
        assertTrue(activity.statusJson.optLong("refreshCount") > before);
    }
}
