/*
 * Reacts to a spinner selection by passing six references, captured at construction, to
 * MainActivity.submitReport. Choosing an item therefore reruns the same report step that
 * TextChangeWatcher runs on text edits.
 */
package app.diagnostic;

import kotlin.jvm.internal.Ref;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.velmelin.remorelay.MainActivity;


import java.util.List;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final List items;
    public final Spinner spinner;
    public final EditText editText;
    public final MainActivity activity;
    public final Ref.ObjectRef state;
    public final ImageView icon;

    public SpinnerSelectionListener(List list, Spinner spinner, EditText editText, MainActivity mainActivity, Ref.ObjectRef dialogHolder, ImageView imageView) {
        this.items = list;
        this.spinner = spinner;
        this.editText = editText;
        this.activity = mainActivity;
        this.state = dialogHolder;
        this.icon = imageView;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        // The selected position and id are not passed on, so anything submitReport needs about the
        // choice must come from the spinner reference.
        MainActivity.submitReport(this.items, this.spinner, this.editText, this.activity, this.state, this.icon);
    }

    /**
     * Clearing the selection triggers nothing.
     */
    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
