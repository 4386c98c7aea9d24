/*
 * Common base of the activity-result launchers (RegisteredLauncher, KeyedLauncher).
 */
package androidx.activity.result;

public abstract class ActivityResultLauncher {
}
