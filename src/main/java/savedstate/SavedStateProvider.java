/*
 * Saved-state provider that MainActivity registers under "androidx:appcompat". The screen keeps
 * no delegate state, so the saved bundle is empty.
 */
package savedstate;

import android.os.Bundle;

import com.velmelin.remorelay.MainActivity;

public final class SavedStateProvider {
    public final MainActivity activity;

    public SavedStateProvider(MainActivity activity) {
        this.activity = activity;
    }

    public Bundle saveState() {
        return new Bundle();
    }
}
