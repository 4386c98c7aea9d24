/*
 * Adapts JSON state updates to the router guide. As a one-argument Kotlin function, it takes the
 * new state and redraws the guide through MainActivity.renderRouterGuide. The redraw uses the
 * views, option list and expanded flag captured at construction. ToggleClickListener makes the
 * same call, so a callback and a toggle built over the same BooleanRef see each other's flag
 * changes.
 */
package app.diagnostic;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmelin.remorelay.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

public final class RouterGuideUpdateCallback implements Function1 {
    /**
     * Mutable holder read on each invoke, so flips made elsewhere through the same reference
     * affect the next render.
     */
    public final Ref.BooleanRef expanded;
    public final List options;
    public final Spinner spinner;
    public final TextView brandText;
    public final MainActivity activity;
    public final TextView statusText;
    public final TextView hintText;
    public final View guideView;
    public final TextView toggleText;
    public final View detailsView;
    public final View stepsView;
    public final TextView countText;
    public final TextView speedText;

    public RouterGuideUpdateCallback(View guideView, View detailsView, View stepsView, Spinner spinner,
            TextView brandText, TextView statusText, TextView hintText, TextView toggleText, TextView countText,
            TextView speedText, MainActivity activity, Ref.BooleanRef expanded, List options) {
        this.expanded = expanded;
        this.options = options;
        this.spinner = spinner;
        this.brandText = brandText;
        this.activity = activity;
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
    public final Object invoke(Object obj) {
        // The argument must be a JSONObject; anything else fails this cast with
        // ClassCastException.
        JSONObject updated = (JSONObject) obj;
        MainActivity.renderRouterGuide(expanded, options, spinner, brandText, activity, statusText, hintText,
                guideView, toggleText, detailsView, stepsView, countText, speedText, updated);
        // Function1 must return a value, so Unit is returned; it carries no result.
        return Unit.INSTANCE;
    }
}
