/*
 * Re-renders the router guide from the activity's statusJson when another brand is picked. It
 * takes the same views, fallback flag and brand list as RouterGuideUpdateCallback and redraws
 * through one.
 */
package ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import app.diagnostic.RouterGuideUpdateCallback;

import com.velmelin.remorelay.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Ref;

public final class GuideSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final RouterGuideUpdateCallback render;
    public final MainActivity activity;

    public GuideSpinnerListener(View rowRouterAddress, View layoutRouterActions, View layoutBrandPicker, Spinner spinner,
            TextView tvTriageHeadline, TextView tvGuideTitle, TextView tvGuideIntro, TextView tvRouterAddress,
            TextView tvGuideSteps, TextView tvPickBack, MainActivity activity, Ref.BooleanRef fallbackState, List brands) {
        this.render = new RouterGuideUpdateCallback(rowRouterAddress, layoutRouterActions, layoutBrandPicker, spinner,
                tvTriageHeadline, tvGuideTitle, tvGuideIntro, tvRouterAddress, tvGuideSteps, tvPickBack, activity,
                fallbackState, brands);
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        render.invoke(activity.statusJson);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
