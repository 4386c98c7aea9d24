/*
 * Builds diagnostic text from the spinner option, the note in the EditText and statusJson through
 * DiagnosticText.buildDiagnosticText. Mode 0 copies the text and shows a toast with its length out
 * of 280. Other modes also build a subject from triageCode and the option. They pass subject and
 * text to a BackgroundTask, which exports logs off the UI thread and posts an ActivationTask.
 */
package app.diagnostic;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.velmelin.remorelay.MainActivity;

import java.util.List;

public final class DiagnosticCopyListener implements View.OnClickListener {
    public final int mode;
    public final List options;
    public final Spinner spinner;
    public final EditText input;
    public final MainActivity activity;

    public DiagnosticCopyListener(List options, Spinner spinner, EditText input, MainActivity activity, int mode) {
        this.mode = mode;
        this.options = options;
        this.spinner = spinner;
        this.input = input;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String inputText2;
        MainActivity activity = this.activity;
        // note starts empty, so a null Editable leaves the note blank instead of null.
        String note = "";
        Spinner spinner = this.spinner;
        List list = this.options;
        EditText editText = this.input;
        switch (this.mode) {
            case 0:
                int position = spinner.getSelectedItemPosition();
                // An invalid spinner position, such as -1, falls back to the first option; an
                // empty options list would make get(0) throw.
                String option = (position < 0 || position >= list.size()) ? (String) list.get(0) : (String) list.get(position);
                Editable text = editText.getText();
                String inputText = text != null ? text.toString() : null;
                if (inputText != null) {
                    note = inputText;
                }
                String diagnosticText = DiagnosticText.buildDiagnosticText(activity.statusJson, option, note);
                activity.copyToClipboard(diagnosticText);
                // The length is only reported here. For example, a 150-character text shows
                // 150/280.
                Toast.makeText(activity, "已复制简短诊断文字 (" + diagnosticText.length() + "/280 字)", 0).show();
                break;
            default:
                int position2 = spinner.getSelectedItemPosition();
                String option2 = (position2 < 0 || position2 >= list.size()) ? (String) list.get(0) : (String) list.get(position2);
                Editable text2 = editText.getText();
                if (text2 != null) {
                    inputText2 = text2.toString();
                } else {
                    inputText2 = null;
                }
                if (inputText2 != null) {
                    note = inputText2;
                }
                // A missing triageCode becomes #RELAY_OK. For example, option X gives a subject
                // ending in "#RELAY_OK · X".
                String subject = "[RemoRelay 诊断] " + activity.statusJson.optString("triageCode", "#RELAY_OK") + " · " + option2;
                String diagnosticText2 = DiagnosticText.buildDiagnosticText(activity.statusJson, option2, note);
                // The three-argument BackgroundTask constructor fixes mode 1, which exports logs
                // and shares them together with this subject and body.
                activity.executor.execute(new BackgroundTask(activity, subject, diagnosticText2));
                break;
        }
    }
}
