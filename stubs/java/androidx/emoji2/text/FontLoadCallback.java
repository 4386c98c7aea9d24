/*
 * Stand-in for the callback androidx.emoji2's background loader passes to the metadata loader
 * (no registry here serves it). Either way the load ends, the loader's one-shot executor is shut
 * down; a failure is logged, since the emoji font is optional and the app keeps the system font.
 */
package androidx.emoji2.text;

import android.graphics.Typeface;
import android.util.Log;

import java.util.concurrent.ThreadPoolExecutor;

public final class FontLoadCallback {
    /** The controller the load was started for. */
    public final Object controller;
    public final ThreadPoolExecutor executor;
    /** The loaded emoji font, once onLoaded has run. */
    public volatile Typeface typeface;

    public FontLoadCallback(Object controller, ThreadPoolExecutor executor) {
        this.controller = controller;
        this.executor = executor;
    }

    /** Load finished. */
    public void onLoaded(Typeface typeface) {
        try {
            this.typeface = typeface;
        } finally {
            executor.shutdown();
        }
    }

    /** Load failed. */
    public void onFailed(Throwable th) {
        try {
            Log.w("EmojiCompat", "Emoji font load failed", th);
        } finally {
            executor.shutdown();
        }
    }
}
