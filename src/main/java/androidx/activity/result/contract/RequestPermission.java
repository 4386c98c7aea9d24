/*
 * Activity-result contract chosen by kind. Kind 2 requests a runtime permission: the one that the
 * launch hands in as its input.
 */
package androidx.activity.result.contract;

public final class RequestPermission extends ActivityResultContract {
    public final int kind;

    public RequestPermission(int kind) {
        this.kind = kind;
    }

    public String[] permissions(String input) {
        return new String[] {input};
    }

    @Override
    public String toString() {
        return "RequestPermission";
    }
}
