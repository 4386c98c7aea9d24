/*
 * Handles taps on the two activation buttons. The constructor that takes the EditText first builds
 * mode 1, which submits whatever is typed. The constructor that takes the activity first builds
 * mode 0, which first copies the clipboard text into the field. In both modes the result view is
 * hidden and an ActivationTask is queued on the activity's executor, so the license call runs off
 * the click thread. That task carries the code, the activity, the dialog holder and the result
 * view.
 */
package app.diagnostic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelin.remorelay.MainActivity;

import kotlin.jvm.internal.Ref;

public final class ActivationClickListener implements View.OnClickListener {
    /** 0: paste the code from the clipboard and submit it, 1: submit the typed code. */
    public final int mode;
    public final EditText codeInput;
    public final TextView resultText;
    public final MainActivity activity;
    /**
     * Shared dialog holder that is passed on to ActivationTask unchanged; this listener never
     * reads it.
     */
    public final Ref.ObjectRef dialogRef;

    /**
     * Only the order of the parameter types separates the two constructors; putting the EditText
     * first selects the typed-code mode.
     */
    public ActivationClickListener(EditText codeInput, TextView resultText, MainActivity activity, Ref.ObjectRef dialogRef) {
        this.mode = 1;
        this.codeInput = codeInput;
        this.resultText = resultText;
        this.activity = activity;
        this.dialogRef = dialogRef;
    }

    /**
     * Putting the activity first selects mode 0, the clipboard-paste mode.
     */
    public ActivationClickListener(MainActivity activity, EditText codeInput, TextView resultText, Ref.ObjectRef dialogRef) {
        this.mode = 0;
        this.activity = activity;
        this.codeInput = codeInput;
        this.resultText = resultText;
        this.dialogRef = dialogRef;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                String clip = null;
                // The service is checked with instanceof rather than cast, so a missing or
                // unexpected service just leaves clip null.
                Object systemService = activity.getSystemService("clipboard");
                ClipboardManager manager = systemService instanceof ClipboardManager
                        ? (ClipboardManager) systemService
                        : null;
                if (manager != null) {
                    ClipData primaryClip = manager.getPrimaryClip();
                    if (primaryClip != null) {
                        // Only the first clip item is read; any further items are ignored.
                        ClipData.Item item = primaryClip.getItemAt(0);
                        if (item != null) {
                            // coerceToText can turn non-text clips, such as URIs, into text, so
                            // those reach the blank check too.
                            CharSequence sequence = item.coerceToText(activity);
                            if (sequence != null) {
                                clip = sequence.toString();
                            }
                        }
                    }
                }
                // An absent or unreadable clipboard becomes the empty string, which the blank
                // check below rejects.
                String text = clip != null ? clip : "";
                // Submit only when the clipboard holds something other than blanks
                for (int i = 0; i < text.length(); i++) {
                    char ch = text.charAt(i);
                    // The first non-blank character decides. For example, a clip of two spaces and
                    // a newline falls through to the toast, while " X" is submitted untrimmed,
                    // leading space included.
                    if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                        codeInput.setText(text);
                        resultText.setVisibility(View.GONE);
                        // The raw clipboard text goes to the task, not a trimmed copy.
                        activity.executor.execute(new ActivationTask(text, activity, dialogRef, resultText));
                        return;
                    }
                }
                // Reached only when the clipboard text is empty or all blanks, so nothing is
                // submitted.
                Toast.makeText(activity,
                        "\u526a\u8d34\u677f\u4e3a\u7a7a\uff0c\u8bf7\u5148\u590d\u5236 REMO- \u6fc0\u6d3b\u7801",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                Editable editable = codeInput.getText();
                // Unlike mode 0 there is no blank check here: an empty field still submits an
                // empty string.
                String text = editable != null ? editable.toString() : "";
                resultText.setVisibility(View.GONE);
                activity.executor.execute(new ActivationTask(text, activity, dialogRef, resultText));
                return;
            }
        }
    }
}
