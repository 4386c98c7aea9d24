/*
 * Launcher that ActivityResultRegistry.register gives: holds the registry, key and contract passed
 * to its constructor, and adds no methods.
 */
package androidx.activity.result;

import androidx.activity.result.contract.RequestPermission;

public final class RegisteredLauncher extends ActivityResultLauncher {
    public final RequestPermission contract;
    public final String key;
    public final ActivityResultRegistry registry;

    public RegisteredLauncher(ActivityResultRegistry registry, String key, RequestPermission contract) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }
}
