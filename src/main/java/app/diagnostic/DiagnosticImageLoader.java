/*
 * Renders the diagnostic card from the state, title and detail on whichever thread runs this. It
 * then posts a BackgroundTask in mode 2 with the holder, bitmap and image view, so the result is
 * applied on the activity's handler thread.
 */
package app.diagnostic;

import kotlin.jvm.internal.Ref;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.velmelin.remorelay.MainActivity;


import org.json.JSONObject;

public final class DiagnosticImageLoader implements Runnable {
    public final JSONObject state;
    public final String title;
    public final String detail;
    public final MainActivity activity;
    public final Ref.ObjectRef bitmapRef;
    public final ImageView imageView;

    public DiagnosticImageLoader(JSONObject state, String title, String detail, MainActivity activity,
            Ref.ObjectRef bitmapRef, ImageView imageView) {
        this.state = state;
        this.title = title;
        this.detail = detail;
        this.activity = activity;
        this.bitmapRef = bitmapRef;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        // The render stays off the handler thread only when this Runnable is run by a worker.
        Bitmap bitmap = DiagnosticText.renderDiagnosticCard(state, title, detail);
        activity.mainHandler.post(new BackgroundTask(bitmapRef, bitmap, imageView, 2));
    }
}
