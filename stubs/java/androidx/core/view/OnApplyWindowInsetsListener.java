/*
 * Stand-in for the AndroidX interface androidx.core.view.OnApplyWindowInsetsListener: receives
 * a view's insets wrapped in WindowInsetsCompat and returns the insets to pass on.
 */
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
