/*
 * Drives the diagnostics dialog of a launched app and checks each of its outputs: the rendered
 * card image, saving the card through the content resolver, sharing the card and the logs through
 * chooser intents, and copying a masked summary to the clipboard. Every test opens the dialog with
 * openDialog. The share tests then unwrap the chooser with sharedIntent and read the attached
 * content URI back with read.
 */
package com.velmelin.remorelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DiagnosticsTest extends AppTestSupport {
    /**
     * Takes the next started activity, which must be a chooser, and returns the intent it wraps.
     * Taking it consumes it, so a later call sees only later starts.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String read(Uri uri) throws Exception {
        // Reads the whole stream through the app's content resolver as UTF-8 text;
        // try-with-resources closes the stream whether reading succeeds or throws.
        try (InputStream in = app().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void openDialog() {
        launch(true);
        click(activity.btnDiagnostics);
    }

    @Test
    public void cardIsRenderedIntoTheDialog() {
        openDialog();
        ImageView card = (ImageView) dialog().findViewById(R.id.ivDiagScreenshot);
        assertTrue(card.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) card.getDrawable()).getBitmap().getHeight() > 0);
    }

    @Test
    public void saveCardToGalleryReportsSuccess() {
        openDialog();
        clickInDialog(R.id.btnRequestAssistance);
        // The test waits for the toast instead of reading it right after the click, then checks
        // the MIME type of the first insert the resolver recorded.
        pumpUntil(() -> toast() != null);
        assertEquals("诊断求助卡已保存到相册 (Pictures/RemoRelay)", toast());
        ContentValues values = shadowOf(app().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", values.getAsString("mime_type"));
    }

    @Test
    public void shareCardThroughFileProvider() {
        openDialog();
        clickInDialog(R.id.btnRequestAssistanceLanOnly);
        // Peeks rather than takes the started activity, so sharedIntent can still consume it. The
        // stream URI must carry this app's file provider authority.
        pumpUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = sharedIntent();
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.velmelin.remorelay.fileprovider", uri.getAuthority());
    }

    @Test
    public void copyDiagnosticTextMasksAddresses() {
        openDialog();
        ((EditText) dialog().findViewById(R.id.inputDiagNote)).setText("路由器 192.168.31.1 码 REMO-ABCD-1234");
        // The typed note holds a private address and a licence-style code. The copied text must
        // show 192.168.31.* and REMO-***, and neither the full address nor the code body.
        clickInDialog(R.id.btnCopyDiagSummary);
        String text = clipboard();
        assertTrue(text, text.startsWith("[RemoRelay诊断] "));
        assertTrue(text, text.contains("192.168.31.*") && text.contains("REMO-***"));
        assertFalse(text.contains("192.168.31.1") || text.contains("ABCD"));
    }

    @Test
    public void mailLogsAttachesTheRedactedLogFile() throws Exception {
        openDialog();
        clickInDialog(R.id.btnCopyDiagLog);
        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[RemoRelay 诊断] "));
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(read(log).contains("start: relay"));
    }

    @Test
    public void exportLogsOffersTheRedactedLogs() throws Exception {
        openDialog();
        clickInDialog(R.id.btnRelaySave);
        Intent send = sharedIntent();
        assertEquals("text/plain", send.getType());
        String log = read(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(log.contains("start: relay"));
        assertNotNull(log);
    }
}
