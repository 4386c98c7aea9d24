/*
 * Flips the router guide between expanded and collapsed on each tap and redraws it at once. The
 * redraw uses the activity's last stored state and the same renderRouterGuide call as
 * RouterGuideUpdateCallback. The flag lives in a shared BooleanRef, so the flip lasts across taps
 * and is seen by anything else holding that reference.
 */
package app.diagnostic;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmelin.remorelay.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

public final class ToggleClickListener implements View.OnClickListener {
    public final Ref.BooleanRef expanded;
    public final MainActivity activity;
    public final List options;
    public final Spinner spinner;
    public final TextView brandText;
    public final TextView statusText;
    public final TextView hintText;
    public final View guideView;
    public final TextView toggleText;
    public final View detailsView;
    public final View stepsView;
    public final TextView countText;
    public final TextView speedText;

    public ToggleClickListener(View guideView, View detailsView, View stepsView, Spinner spinner,
            TextView brandText, TextView statusText, TextView hintText, TextView toggleText, TextView countText,
            TextView speedText, MainActivity activity, Ref.BooleanRef expanded, List options) {
        this.expanded = expanded;
        this.activity = activity;
        this.options = options;
        this.spinner = spinner;
        this.brandText = brandText;
        this.statusText = statusText;
        this.hintText = hintText;
        this.guideView = guideView;
        this.toggleText = toggleText;
        this.detailsView = detailsView;
        this.stepsView = stepsView;
        this.countText = countText;
        this.speedText = speedText;
    }

    @Override
    public final void onClick(View view) {
        // XOR with true inverts the flag: false becomes true on the first tap and true again
        // becomes false on the next.
        expanded.element ^= true;
        // The cached statusJson is used instead of waiting for a fresh update, so the tap redraws
        // right away with whatever the activity last stored.
        JSONObject state = activity.statusJson;
        MainActivity.renderRouterGuide(expanded, options, spinner, brandText, activity, statusText, hintText,
                guideView, toggleText, detailsView, stepsView, countText, speedText, state);
    }
}
