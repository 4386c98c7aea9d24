/*
 * Stand-in for the AndroidX class androidx.appcompat.widget.SwitchCompat (no registry here
 * serves AppCompat): a plain android.widget.Switch with the two constructors that code and
 * layout inflation use.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchCompat extends Switch {
    public SwitchCompat(Context context) {
        super(context);
    }

    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
