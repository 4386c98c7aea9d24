/*
 * Reruns MainActivity.submitReport each time the watched text finishes changing. It passes the
 * same six references that SpinnerSelectionListener uses, so edits and spinner choices share one
 * report path.
 */
package app.diagnostic;

import kotlin.jvm.internal.Ref;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.velmelin.remorelay.MainActivity;


import java.util.List;

public final class TextChangeWatcher implements TextWatcher {
    public final List items;
    public final Spinner spinner;
    public final EditText editText;
    public final MainActivity activity;
    public final Ref.ObjectRef state;
    public final ImageView icon;

    public TextChangeWatcher(List list, Spinner spinner, EditText editText, MainActivity mainActivity, Ref.ObjectRef dialogHolder, ImageView imageView) {
        this.items = list;
        this.spinner = spinner;
        this.editText = editText;
        this.activity = mainActivity;
        this.state = dialogHolder;
        this.icon = imageView;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        // By the time afterTextChanged runs, the EditText already holds the new content. The
        // Editable argument is ignored, and the text stays reachable through the stored EditText.
        MainActivity.submitReport(this.items, this.spinner, this.editText, this.activity, this.state, this.icon);
    }

    /**
     * The before and during hooks stay empty so that each edit calls submitReport once, from
     * afterTextChanged.
     */
    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
