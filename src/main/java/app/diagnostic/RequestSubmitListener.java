/*
 * Reads the chosen option from a spinner and free text from an EditText when a dialog's submit
 * button is tapped. It then passes both, with the current statusJson and the dialog holder, to a
 * DiagnosticSaveTask on the activity's executor. Mode 0 and any other mode follow the same steps
 * and differ only in the mode passed on, 0 or 1.
 */
package app.diagnostic;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.velmelin.remorelay.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Ref;

public final class RequestSubmitListener implements View.OnClickListener {
    public final int mode;
    public final List options;
    public final Spinner spinner;
    public final EditText input;
    public final MainActivity activity;
    public final Ref.ObjectRef dialogHolder;

    public RequestSubmitListener(List options, Spinner spinner, EditText input, MainActivity activity, Ref.ObjectRef dialogHolder, int mode) {
        this.mode = mode;
        this.options = options;
        this.spinner = spinner;
        this.input = input;
        this.activity = activity;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Spinner spinner = this.spinner;
                int position = spinner.getSelectedItemPosition();
                List list = this.options;
                // An out-of-range selection, such as -1 when nothing is selected, falls back to
                // the first option. options must therefore be non-empty, or get(0) throws.
                String option = (position < 0 || position >= list.size()) ? (String) list.get(0) : (String) list.get(position);
                EditText editText = this.input;
                Editable text = editText.getText();
                // A null Editable becomes an empty string, so the task never receives null text.
                String inputText = text != null ? text.toString() : null;
                if (inputText == null) {
                    inputText = "";
                }
                MainActivity activity = this.activity;
                // statusJson is read when the button is tapped, so the task gets the reference
                // held at that moment.
                activity.executor.execute(new DiagnosticSaveTask(this.dialogHolder, activity.statusJson, option, inputText, activity, 0));
                break;
            default:
                Spinner spinner2 = this.spinner;
                int position2 = spinner2.getSelectedItemPosition();
                List list2 = this.options;
                // Same fallback as mode 0: an invalid position picks options.get(0).
                String option2 = (position2 < 0 || position2 >= list2.size()) ? (String) list2.get(0) : (String) list2.get(position2);
                EditText editText2 = this.input;
                Editable text2 = editText2.getText();
                String inputText2 = text2 != null ? text2.toString() : null;
                if (inputText2 == null) {
                    inputText2 = "";
                }
                MainActivity activity2 = this.activity;
                activity2.executor.execute(new DiagnosticSaveTask(this.dialogHolder, activity2.statusJson, option2, inputText2, activity2, 1));
                break;
        }
    }
}
