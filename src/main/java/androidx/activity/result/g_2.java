/*
 * Activity-result registry of HostActivity. register gives each key a request code (c) and keeps
 * its callback and contract; b launches the contract's request for its input under that code, and
 * dispatchResult hands the outcome to the callback of the key, which stays in e while pending.
 */
package androidx.activity.result;

import android.app.Activity;

import androidx.fragment.app.n_2;

import java.util.ArrayList;
import java.util.HashMap;

public final class g_2 {
    public final Activity activity;
    public final HashMap c = new HashMap();
    public final HashMap keysByCode = new HashMap();
    public final HashMap callbacks = new HashMap();
    public final ArrayList e = new ArrayList();

    public g_2(Activity activity) {
        this.activity = activity;
    }

    public c_2 register(String key, Object owner, n_2 contract, ActivityResultCallback callback) {
        Integer requestCode = (Integer) c.get(key);
        if (requestCode == null) {
            requestCode = c.size() + 1;
            c.put(key, requestCode);
            keysByCode.put(requestCode, key);
        }
        callbacks.put(key, new e_2(callback, contract));
        return new c_2(this, key, contract);
    }

    public void b(int requestCode, n_2 contract, String input) {
        activity.requestPermissions(contract.permissions(input), requestCode);
    }

    public void dispatchResult(int requestCode, Object result) {
        String key = (String) keysByCode.get(requestCode);
        if (key == null || !e.remove(key)) {
            return;
        }
        e_2 entry = (e_2) callbacks.get(key);
        entry.a.onActivityResult(result);
    }
}
