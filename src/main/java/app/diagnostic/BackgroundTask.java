/*
 * Runnable that does one of four jobs chosen by mode, with its inputs in three untyped fields
 * whose meaning changes by mode. Mode 0 makes a bitmap via Utils.createBitmap and posts it to an ImageView.
 * Mode 1 exports native logs, writes a redacted file and posts an ActivationTask with its
 * FileProvider URI. Mode 2 stores a bitmap in a holder and shows it. Other modes load the
 * EmojiCompat configuration and report any failure to a controller.
 */
package app.diagnostic;

import kotlin.jvm.internal.Ref;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import app.diagnostic.update.ImageViewUpdate;

import com.velmelin.remorelay.MainActivity;
import com.velmelin.remorelay.RelayNative;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

public final class BackgroundTask implements Runnable {
    /**
     * Field use by mode: 0 has activity, text and ImageView; 1 has activity, subject and body; 2
     * has bitmap, holder and ImageView; the rest have controller, decor view holder and executor.
     */
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Convenience constructor for log sharing that always sets mode 1.
     */
    public BackgroundTask(MainActivity activity, String subject, String body) {
        this.mode = 1;
        this.first = activity;
        this.second = subject;
        this.third = body;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The bitmap is built on the calling thread; only the step that sets it on the
                // view is posted to the main handler.
                Bitmap qrBitmap = util.Utils.createBitmap((String) this.second, 420);
                ((MainActivity) this.first).mainHandler.post(new ImageViewUpdate(qrBitmap, 1, (ImageView) this.third));
                break;
            case 1:
                String logs = RelayNative.INSTANCE.exportLogs();
                MainActivity activity = (MainActivity) this.first;
                File logFile = DiagnosticText.writeRedactedLog(activity, logs);
                // The authority is the package name plus ".fileprovider". getUriForFile throws
                // IllegalArgumentException if no such provider is set up or the file lies outside
                // its paths.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", logFile);
                activity.mainHandler.post(new ActivationTask(activity, (String) this.second, (String) this.third, uri, 1));
                break;
            case 2:
                Ref.ObjectRef bitmapHolder = (Ref.ObjectRef) this.second;
                Bitmap bitmap = (Bitmap) this.first;
                // Mode 2 touches an ImageView directly, so it has to run on the main thread, for
                // example through a post.
                bitmapHolder.element = bitmap;
                ((ImageView) this.third).setImageBitmap(bitmap);
                break;
            default:
                viewcompat.DecorViewHolder decorViewHolder = (viewcompat.DecorViewHolder) this.second;
                insets.InsetsController controller = (insets.InsetsController) this.first;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.third;
                decorViewHolder.getClass();
                try {
                    androidx.emoji2.text.FontRequestEmojiCompatConfig config = insets.InsetsController.emojiFontConfig(decorViewHolder.view.getContext());
                    // A null configuration is turned into an exception so that it takes the same
                    // catch path as other failures.
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    androidx.emoji2.text.FontRequestMetadataLoader loader = config.metadataLoader;
                    // loader.executor is set while holding loader.lock, so other threads that read
                    // it under the same lock see this executor.
                    synchronized (loader.lock) {
                        loader.executor = executor;
                    }
                    loader.load(new androidx.emoji2.text.FontLoadCallback(controller, executor));
                } catch (Throwable th) {
                    // On any failure the callback logs it and the executor is shut down, so it
                    // accepts no more tasks.
                    new androidx.emoji2.text.FontLoadCallback(controller, executor).onFailed(th);
                }
                break;
        }
    }

    /**
     * General constructor. Parameters arrive in the order second, first, third, then mode.
     */
    public BackgroundTask(Object second, Object first, Object third, int mode) {
        this.mode = mode;
        this.second = second;
        this.first = first;
        this.third = third;
    }
}
