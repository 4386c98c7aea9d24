/*
 * Stand-in for the AndroidX class androidx.core.view.WindowInsetsCompat: wraps a platform
 * WindowInsets and answers getInsets(typeMask) for the Type masks (system bars, display
 * cutout, ...), using WindowInsets.getInsets on API 30+ and the older system-window and
 * cutout accessors below that.
 */
package androidx.core.view;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;

public final class WindowInsetsCompat {
    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
        if (insets == null) throw new NullPointerException("insets");
        return new WindowInsetsCompat(insets);
    }

    /**
     * The view is ignored here, whereas AndroidX also records the attached view's root window
     * insets and root bounds.
     */
    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets, View view) {
        return toWindowInsetsCompat(insets);
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    /** Union of the insets of every type in typeMask (a Type bit mask). */
    public Insets getInsets(int typeMask) {
        if (Build.VERSION.SDK_INT >= 30) {
            android.graphics.Insets i = insets.getInsets(Type.toPlatform(typeMask));
            return Insets.of(i.left, i.top, i.right, i.bottom);
        }
        int l = 0, t = 0, r = 0, b = 0;
        // Below API 30 any system-bar bit returns all four system-window sides, whereas AndroidX
        // gives status bars only the top edge.
        if ((typeMask & (Type.STATUS_BARS | Type.NAVIGATION_BARS | Type.CAPTION_BAR)) != 0) {
            l = insets.getSystemWindowInsetLeft();
            t = insets.getSystemWindowInsetTop();
            r = insets.getSystemWindowInsetRight();
            b = insets.getSystemWindowInsetBottom();
        }
        if ((typeMask & Type.DISPLAY_CUTOUT) != 0 && Build.VERSION.SDK_INT >= 28) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                l = Math.max(l, cutout.getSafeInsetLeft());
                t = Math.max(t, cutout.getSafeInsetTop());
                r = Math.max(r, cutout.getSafeInsetRight());
                b = Math.max(b, cutout.getSafeInsetBottom());
            }
        }
        return Insets.of(l, t, r, b);
    }

    @Override
    public String toString() {
        return insets.toString();
    }

    /** Inset type bits; combine them with | for getInsets. */
    public static final class Type {
        static final int STATUS_BARS = 1;
        static final int NAVIGATION_BARS = 1 << 1;
        static final int CAPTION_BAR = 1 << 2;
        static final int DISPLAY_CUTOUT = 1 << 7;

        private Type() {
        }

        public static int systemBars() {
            return STATUS_BARS | NAVIGATION_BARS | CAPTION_BAR;
        }

        public static int displayCutout() {
            return DISPLAY_CUTOUT;
        }

        static int toPlatform(int typeMask) {
            int result = 0;
            if ((typeMask & STATUS_BARS) != 0) result |= WindowInsets.Type.statusBars();
            if ((typeMask & NAVIGATION_BARS) != 0) result |= WindowInsets.Type.navigationBars();
            if ((typeMask & CAPTION_BAR) != 0) result |= WindowInsets.Type.captionBar();
            if ((typeMask & DISPLAY_CUTOUT) != 0) result |= WindowInsets.Type.displayCutout();
            return result;
        }
    }
}
