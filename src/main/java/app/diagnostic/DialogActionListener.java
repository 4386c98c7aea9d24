/*
 * Handles button taps inside dialogs built by MainActivity. The dialog lives in a Ref.ObjectRef
 * shared with the code that builds it, so the listener can be created before the dialog exists and
 * read it at tap time. Every branch that dismisses throws an uninitialized-property exception if
 * the holder is still empty. actionId chooses among exiting the app, accepting privacy, opening
 * the router picker or relay name dialog, or running a LicenseTask.
 */
package app.diagnostic;

import android.view.View;

import com.velmelin.remorelay.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Has two constructors that differ only in parameter order and set the same three fields.
 */
public final class DialogActionListener implements View.OnClickListener {
    public final int actionId;
    public final MainActivity activity;
    public final Ref.ObjectRef dialogHolder;

    public DialogActionListener(MainActivity activity, Ref.ObjectRef dialogHolder, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        Ref.ObjectRef dialogHolder = this.dialogHolder;
        switch (this.actionId) {
            case 0:
                Object dialog = dialogHolder.element;
                if (dialog != null) {
                    ((base.AlertDialogWrapper) dialog).dismiss();
                    // finishAffinity closes this activity and those below it in the same task, so
                    // declining ends the app's visible screens.
                    activity.finishAffinity();
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
            case 1:
                Intrinsics.checkNotNullParameter(activity, "context");
                // apply updates the in-memory preferences at once. startServiceIfAccepted, called
                // below, therefore already sees privacy_accepted as true.
                activity.getSharedPreferences("remorelay_prefs", 0).edit().putBoolean("privacy_accepted", true).apply();
                Object dialog2 = dialogHolder.element;
                if (dialog2 != null) {
                    ((base.AlertDialogWrapper) dialog2).dismiss();
                    activity.startServiceIfAccepted();
                    // Redraws from the stored snapshot once acceptance has been recorded.
                    activity.renderSnapshot(activity.statusJson);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
            case 2:
                Object dialog3 = dialogHolder.element;
                if (dialog3 != null) {
                    ((base.AlertDialogWrapper) dialog3).dismiss();
                    activity.showRouterPicker();
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
            case 3:
                // Cases 3 and 4 do not dismiss here. They pass the holder to a LicenseTask with
                // mode 0 or 1 and run it on the executor.
                activity.executor.execute(new LicenseTask(activity, dialogHolder, 0));
                break;
            case 4:
                activity.executor.execute(new LicenseTask(activity, dialogHolder, 1));
                break;
            default:
                Object dialog4 = dialogHolder.element;
                if (dialog4 != null) {
                    ((base.AlertDialogWrapper) dialog4).dismiss();
                    activity.showRelayNameDialog();
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
        }
    }

    /**
     * Same fields as the first constructor, with the holder given before the activity.
     */
    public DialogActionListener(Ref.ObjectRef dialogHolder, MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.dialogHolder = dialogHolder;
        this.activity = activity;
    }
}
