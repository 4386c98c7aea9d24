/*
 * Receives the outcome of a launched request; for a permission request it is a Boolean.
 */
package androidx.activity.result;

public interface ActivityResultCallback {
    void onActivityResult(Object result);
}
