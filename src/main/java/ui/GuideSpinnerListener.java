/*
 * Re-renders the router guide from the activity's statusJson when another brand is picked, with
 * the same views, fallback flag and brand list as ActivationUpdateCallback.
 */
package ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmelin.remorelay.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Ref;

public final class GuideSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final View rowRouterAddress;
    public final View layoutRouterActions;
    public final View layoutBrandPicker;
    public final Spinner spinner;
    public final TextView tvTriageHeadline;
    public final TextView tvGuideTitle;
    public final TextView tvGuideIntro;
    public final TextView tvRouterAddress;
    public final TextView tvGuideSteps;
    public final TextView tvPickBack;
    public final MainActivity activity;
    public final Ref.BooleanRef fallbackState;
    public final List brands;

    public GuideSpinnerListener(View rowRouterAddress, View layoutRouterActions, View layoutBrandPicker, Spinner spinner,
            TextView tvTriageHeadline, TextView tvGuideTitle, TextView tvGuideIntro, TextView tvRouterAddress,
            TextView tvGuideSteps, TextView tvPickBack, MainActivity activity, Ref.BooleanRef fallbackState, List brands) {
        this.rowRouterAddress = rowRouterAddress;
        this.layoutRouterActions = layoutRouterActions;
        this.layoutBrandPicker = layoutBrandPicker;
        this.spinner = spinner;
        this.tvTriageHeadline = tvTriageHeadline;
        this.tvGuideTitle = tvGuideTitle;
        this.tvGuideIntro = tvGuideIntro;
        this.tvRouterAddress = tvRouterAddress;
        this.tvGuideSteps = tvGuideSteps;
        this.tvPickBack = tvPickBack;
        this.activity = activity;
        this.fallbackState = fallbackState;
        this.brands = brands;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        MainActivity.renderRouterGuide(fallbackState, brands, spinner, tvTriageHeadline, activity, tvGuideTitle,
                tvGuideIntro, rowRouterAddress, tvRouterAddress, layoutRouterActions, layoutBrandPicker, tvGuideSteps,
                tvPickBack, activity.statusJson);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
