/*
 * Stores its registry and key constructor arguments in final fields.
 */
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContract;

public final class KeyedLauncher extends ActivityResultLauncher {
    public final ActivityResultRegistry registry;
    public final String key;

    public KeyedLauncher(ActivityResultRegistry registry, String key, ActivityResultContract contract) {
        this.registry = registry;
        this.key = key;
    }
}
