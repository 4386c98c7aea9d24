/*
 * Stores the auto-start switch in the "auto_start" preference, which the boot receiver reads.
 */
package ui;

import android.widget.CompoundButton;

import com.velmelin.remorelay.MainActivity;

public final class AutoStartToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public AutoStartToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.getSharedPreferences("remorelay_prefs", 0).edit().putBoolean("auto_start", checked).apply();
    }
}
