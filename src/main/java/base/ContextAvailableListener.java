/*
 * Runs when the activity gets its context, just before onCreate. The screen has no delegate
 * state of its own to restore there, so nothing is done beyond keeping the hook.
 */
package base;

import android.content.Context;

import com.velmelin.remorelay.MainActivity;

public final class ContextAvailableListener {
    public final MainActivity activity;

    public ContextAvailableListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onContextAvailable(Context context) {
    }
}
