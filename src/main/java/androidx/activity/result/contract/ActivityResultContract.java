/*
 * Common base of the contracts that launchers are registered with (RequestPermission).
 */
package androidx.activity.result.contract;

public abstract class ActivityResultContract {
}
