/*
 * Stand-in for androidx.emoji2's font-request metadata loader (no registry here serves it). load
 * asks the emoji font provider for the "emojicompat-emoji-font" font through the platform
 * FontsContract (API 26+), on executor when one is set (assigned while holding lock), and reports
 * the Typeface or the failure to the callback. It does not build EmojiCompat's glyph metadata.
 */
package androidx.emoji2.text;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public final class FontRequestMetadataLoader {
    public final Context context;
    public final ProviderInfo provider;
    /** Lock guarding executor. */
    public final Object lock = new Object();
    /** Executor the fetch runs on; null runs it on the calling thread. */
    public Executor executor;

    public FontRequestMetadataLoader(Context context, ProviderInfo provider) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.provider = provider;
    }

    public void load(FontLoadCallback callback) {
        Executor executor;
        synchronized (lock) {
            executor = this.executor;
        }
        Runnable load = () -> {
            try {
                callback.onLoaded(fetch());
            } catch (Throwable th) {
                callback.onFailed(th);
            }
        };
        if (executor != null) executor.execute(load);
        else load.run();
    }

    @SuppressWarnings("deprecation")
    private android.graphics.Typeface fetch() throws Exception {
        if (Build.VERSION.SDK_INT < 26) {
            throw new IllegalStateException("Font provider requests need API 26.");
        }
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures;
        List<byte[]> certs = new ArrayList<>();
        if (signatures != null) {
            for (Signature signature : signatures) certs.add(signature.toByteArray());
        }
        FontRequest request = new FontRequest(provider.authority, provider.packageName,
                "emojicompat-emoji-font", Collections.singletonList(certs));
        FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
        if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContract.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0 || fonts[0].getResultCode() != FontsContract.Columns.RESULT_CODE_OK) {
            throw new RuntimeException("fetchFonts result is not OK.");
        }
        android.graphics.Typeface typeface = FontsContract.buildTypeface(context, null, fonts);
        if (typeface == null) throw new RuntimeException("Unable to open the emoji font file.");
        return typeface;
    }
}
