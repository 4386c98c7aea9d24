/*
 * Installs an androidx-style OnApplyWindowInsetsListener on a view: the platform insets are
 * wrapped in WindowInsetsCompat for the listener and its answer is unwrapped for the platform.
 * A null listener removes it.
 */
package viewcompat;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ViewInsetsHelper {
    private ViewInsetsHelper() {
    }

    @SuppressWarnings("unchecked")
    public static void setListener(View view, OnApplyWindowInsetsListener listener) {
        if (listener == null) {
            ViewTagStore.tags.remove(view);
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        ViewTagStore.tags.put(view, listener);
        view.setOnApplyWindowInsetsListener((v, platformInsets) -> {
            WindowInsetsCompat result = listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(platformInsets, v));
            return result == null ? platformInsets : result.toWindowInsets();
        });
    }
}
