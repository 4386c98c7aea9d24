/*
 * Handles two buttons chosen by mode. Mode 0 trims the text of the given EditText and, if anything
 * remains, runs a BackgroundJob with it on the executor. Any other mode finds the
 * contactMailBandwidth TextView inside the given view, copies its text to the clipboard and shows
 * a toast.
 */
package app.diagnostic;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelin.remorelay.MainActivity;
import com.velmelin.remorelay.R;

import kotlin.text.StringsKt;

public final class CopyTextListener implements View.OnClickListener {
    public final int mode;
    /**
     * For mode 0 this must be an EditText, and for other modes a container holding
     * contactMailBandwidth. The casts in onClick throw ClassCastException otherwise.
     */
    public final View view;
    public final MainActivity activity;

    public CopyTextListener(View view, MainActivity activity, int mode) {
        this.mode = mode;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        View target = this.view;
        switch (mode) {
            case 0:
                Editable text = ((EditText) target).getText();
                String input;
                if (text != null) {
                    input = text.toString();
                } else {
                    input = null;
                }
                // Trimming turns whitespace-only input such as "   " into an empty string, which
                // starts no job.
                String string = StringsKt.trim(input == null ? "" : input).toString();
                if (string.length() > 0) {
                    // Work with the text is done on the executor, not on the UI thread.
                    activity.executor.execute(new BackgroundJob(string, activity, 1));
                    break;
                }
                break;
            default:
                activity.copyToClipboard(((TextView) target.findViewById(R.id.contactMailBandwidth)).getText().toString());
                Toast.makeText(activity, "已复制宽带客服话术", 0).show();
                break;
        }
    }
}
