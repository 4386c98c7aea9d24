/*
 * Holds a window's decor view for the insets controllers, which reach the window's system UI
 * flags and its platform WindowInsetsController through it.
 */
package viewcompat;

import android.view.View;

public final class DecorViewHolder {
    public final View view;

    public DecorViewHolder(View view) {
        this.view = view;
    }
}
