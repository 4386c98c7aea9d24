/*
 * Base of the per-API-level window style controllers (viewcompat.InsetsControllerApi26/30/35).
 * Each one lays the window out edge to edge, gives the system bars light icons for the dark UI,
 * and hides or shows the bars for standby. The legacy system UI flag versions of those steps live
 * here for the subclasses to fall back on. startForeground starts the relay service.
 */
package insets;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velmelin.remorelay.RelayForegroundService;

import viewcompat.DecorViewHolder;

public abstract class InsetsController {
    public final Window window;
    public final DecorViewHolder holder;
    /** 1 uses the platform WindowInsetsController (API 30+), 0 the legacy system UI flags. */
    public final int mode;

    protected InsetsController(Window window, DecorViewHolder holder, int mode) {
        this.window = window;
        this.holder = holder;
        this.mode = mode;
    }

    /** Lets the content lay out behind the status and navigation bars. */
    public abstract void setupEdgeToEdge();

    /** Light (white) bar icons on transparent bars, for the dark UI. */
    public abstract void setupAppearance();

    /** Hides the status and navigation bars (standby). */
    public abstract void hideSystemBars();

    /** Hidden bars come back briefly on a swipe and hide again by themselves. */
    public abstract void setImmersiveBehavior();

    /** Shows the bars again and restores the default bar behaviour (leaving standby). */
    public abstract void resetStyle();

    /** Starts RelayForegroundService, as a foreground service from API 26. */
    public static void startForeground(Context context) {
        Intent intent = new Intent(context, RelayForegroundService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * The EmojiCompat font config for the system's emoji font provider (a system app answering
     * androidx.content.action.LOAD_EMOJI_FONT), or null when the device has none.
     */
    public static androidx.emoji2.text.FontRequestEmojiCompatConfig emojiFontConfig(Context context) {
        for (android.content.pm.ResolveInfo info : context.getPackageManager().queryIntentContentProviders(
                new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)) {
            android.content.pm.ProviderInfo provider = info.providerInfo;
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) {
                return new androidx.emoji2.text.FontRequestEmojiCompatConfig(
                        new androidx.emoji2.text.FontRequestMetadataLoader(context, provider));
            }
        }
        return null;
    }

    // Legacy system UI flag versions, used below API 30 (or when mode is 0).

    protected final void setUiFlags(int flags, boolean on) {
        View decorView = holder.view;
        int current = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(on ? current | flags : current & ~flags);
    }

    protected final void legacyEdgeToEdge() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setUiFlags(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, true);
    }

    protected final void legacyLightIconsOff(boolean navigationToo) {
        int flags = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (navigationToo && Build.VERSION.SDK_INT >= 26) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        if (flags != 0) {
            setUiFlags(flags, false);
        }
    }

    protected final void legacyHideBars() {
        setUiFlags(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, true);
    }

    protected final void legacyImmersive() {
        setUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, true);
    }

    protected final void legacyReset() {
        setUiFlags(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, false);
    }
}
