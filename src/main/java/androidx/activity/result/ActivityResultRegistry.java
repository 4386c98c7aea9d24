/*
 * Activity-result registry of HostActivity. register gives each key a request code (in
 * keyToRequestCode) and keeps its callback and contract; onLaunch launches the contract's request
 * for its input under that code, and dispatchResult hands the outcome to the callback of the key,
 * which stays in launchedKeys while pending.
 */
package androidx.activity.result;

import android.app.Activity;

import androidx.activity.result.contract.RequestPermission;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActivityResultRegistry {
    public final Activity activity;
    public final HashMap keyToRequestCode = new HashMap();
    public final HashMap keysByCode = new HashMap();
    public final HashMap callbacks = new HashMap();
    public final ArrayList launchedKeys = new ArrayList();

    public ActivityResultRegistry(Activity activity) {
        this.activity = activity;
    }

    public RegisteredLauncher register(String key, Object owner, RequestPermission contract, ActivityResultCallback callback) {
        Integer requestCode = (Integer) keyToRequestCode.get(key);
        if (requestCode == null) {
            requestCode = keyToRequestCode.size() + 1;
            keyToRequestCode.put(key, requestCode);
            keysByCode.put(requestCode, key);
        }
        callbacks.put(key, new CallbackAndContract(callback, contract));
        return new RegisteredLauncher(this, key, contract);
    }

    public void onLaunch(int requestCode, RequestPermission contract, String input) {
        activity.requestPermissions(contract.permissions(input), requestCode);
    }

    public void dispatchResult(int requestCode, Object result) {
        String key = (String) keysByCode.get(requestCode);
        if (key == null || !launchedKeys.remove(key)) {
            return;
        }
        CallbackAndContract entry = (CallbackAndContract) callbacks.get(key);
        entry.callback.onActivityResult(result);
    }
}
