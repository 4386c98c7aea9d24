/*
 * One Runnable shape serves three jobs chosen by mode, and the untyped extra and payload fields
 * mean something different in each. Mode 0, built by the four-argument constructor, sends a
 * license code to the native relay and publishes any returned state. It then posts an
 * ActivationResultTask with the ok flag, dialog holder, result view and full reply. Mode 1 opens a
 * plain-text mail chooser with a subject, body and an attached URI. The default mode updates the
 * relay's network state, starts the relay, then pushes a fresh snapshot to the state store and the
 * service.
 */
package app.diagnostic;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelin.remorelay.MainActivity;
import com.velmelin.remorelay.RelayForegroundService;
import com.velmelin.remorelay.RelayNative;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

import util.Utils;

public final class ActivationTask implements Runnable {
    /** 0: activate a license code, 1: open the mail chooser, otherwise start the relay. */
    public final int mode;
    /**
     * This is a MainActivity in modes 0 and 1 and a RelayForegroundService otherwise; each branch
     * casts it to the type it expects.
     */
    public final ContextWrapper context;
    public final String text;
    /**
     * Holds the dialog holder in mode 0, the mail body in mode 1, and the second start argument
     * otherwise.
     */
    public final Serializable extra;
    /**
     * Holds the result view in mode 0, the attachment Uri in mode 1, and the third start argument
     * otherwise.
     */
    public final Object payload;

    /**
     * The five-argument constructor serves mode 1 and the default mode; its loose parameter types
     * let both kinds of value through.
     */
    public ActivationTask(ContextWrapper context, String text, String extra, Comparable payload, int mode) {
        this.mode = mode;
        this.context = context;
        this.text = text;
        this.extra = extra;
        this.payload = payload;
    }

    public ActivationTask(String text, MainActivity context, Ref.ObjectRef extra, TextView payload) {
        this.mode = 0;
        this.text = text;
        this.context = context;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0: {
                    JSONObject response = new JSONObject(RelayNative.INSTANCE.activateLicense(text));
                    // ok is false when the reply has no boolean ok field, so a malformed reply
                    // counts as a failure.
                    boolean ok = response.optBoolean("ok", false);
                    JSONObject state = response.optJSONObject("state");
                    if (state != null) {
                        SnapshotBroadcaster.publish(state.toString());
                    }
                    MainActivity activity = (MainActivity) context;
                    // Posted so the result is applied on the handler's thread, not this worker.
                    activity.mainHandler.post(new ActivationResultTask(ok, (Ref.ObjectRef) extra, activity,
                            (TextView) payload, response));
                    return;
                }
                case 1: {
                    MainActivity activity = (MainActivity) context;
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{"developer@mail.example"});
                    intent.putExtra("android.intent.extra.SUBJECT", text);
                    // A null body still concatenates, appearing as the text null in the mail.
                    String body = (String) extra;
                    intent.putExtra("android.intent.extra.TEXT",
                            body + "\n\n\uff08\u5df2\u9644\u8131\u654f\u57fa\u7ad9\u65e5\u5fd7 .txt\uff09");
                    intent.putExtra("android.intent.extra.STREAM", (Uri) payload);
                    // Without this flag the chosen mail app could not read the attached content
                    // URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        activity.startActivity(Intent.createChooser(intent,
                                "\u53d1\u9001\u90ae\u4ef6\u7ed9\u5f00\u53d1\u8005 (developer@mail.example)"));
                    } catch (Exception ex) {
                        // No mail app: copy the address and summary instead
                        activity.copyToClipboard(
                                "\u6536\u4ef6\u4eba: developer@mail.example\n\u4e3b\u9898: " + text + "\n\n" + body);
                        Toast.makeText(activity,
                                "\u672a\u627e\u5230\u90ae\u4ef6 App\uff0c\u5df2\u590d\u5236\u90ae\u7bb1\u4e0e\u6458\u8981\u5230\u526a\u8d34\u677f",
                                Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                default: {
                    RelayNative relay = RelayNative.INSTANCE;
                    RelayForegroundService service = (RelayForegroundService) context;
                    relay.updateNetwork(Utils.networkState(service));
                    // text and the second argument must be non-null, or checkNotNull throws before
                    // start is reached; payload gets no such check.
                    Intrinsics.checkNotNull(text);
                    String second = (String) extra;
                    Intrinsics.checkNotNull(second);
                    relay.start(text, second, (String) payload, 0);
                    // The snapshot is read once, and the same string goes to both the store and
                    // the service.
                    String snapshot = relay.snapshot();
                    SnapshotBroadcaster.publish(snapshot);
                    service.updateStatus(snapshot);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Failures, including JSONException from mode 0, escape run unchanged.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
