/*
 * Base of MainActivity in place of the AndroidX component activity. It keeps the saved-state
 * registry whose providers are written into the instance state, the result registry that
 * launches permission requests and hands their outcome to the registered callback, and the
 * listeners that run once the activity has its context, before the subclass's onCreate body.
 */
package base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultRegistry;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import savedstate.StateRegistry;

public class HostActivity extends Activity {
    public final SavedStateController savedStateController = new SavedStateController();
    public final ActivityResultRegistry resultRegistry = new ActivityResultRegistry(this);
    public final AtomicInteger nextRequestCode = new AtomicInteger();
    public final ArrayList<ContextAvailableListener> contextListeners = new ArrayList<>();

    public final void addOnContextAvailableListener(ContextAvailableListener listener) {
        contextListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        for (ContextAvailableListener listener : contextListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(StateRegistry.KEY, savedStateController.registry.save());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        resultRegistry.dispatchResult(requestCode,
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    public static final class SavedStateController {
        public final StateRegistry registry = new StateRegistry();
    }
}
