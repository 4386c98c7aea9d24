/*
 * Fits MainActivity's layout to system bar and display cutout insets. It sizes the status bar
 * scrim to the top inset, pads the main content with at least 16dp on each side plus fixed top and
 * bottom gaps, and limits the content column to 640dp on wide screens. The same object also acts
 * as an activity result callback that refreshes battery status whatever the result.
 */
package app.diagnostic;

import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.velmelin.remorelay.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WindowInsetsListener implements OnApplyWindowInsetsListener, ActivityResultCallback {
    public final MainActivity activity;

    public WindowInsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Intrinsics.checkNotNullParameter(view, "<unused var>");
        // Combining systemBars with displayCutout means a cutout deeper than the status bar still
        // sets the top inset.
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        MainActivity activity = this.activity;
        View view2 = activity.headerBar;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("headerBar");
            throw null;
        }
        ViewGroup.LayoutParams layoutParams = view2.getLayoutParams();
        int currentHeight = layoutParams.height;
        int topInset = insets.top;
        // Layout params are rewritten only when the height changes, because setLayoutParams
        // requests a new layout pass.
        if (currentHeight != topInset) {
            layoutParams.height = topInset;
            View view3 = activity.headerBar;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("headerBar");
                throw null;
            }
            view3.setLayoutParams(layoutParams);
        }
        int minSidePadding = activity.dpToPx(16);
        // Side padding is the larger of the inset and 16dp. For example, a 0 inset gives
        // dpToPx(16), while an inset wider than that is used as is.
        int leftPadding = Math.max(insets.left, minSidePadding);
        int rightPadding = Math.max(insets.right, activity.dpToPx(16));
        View view4 = activity.headerTitle;
        if (view4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("headerTitle");
            throw null;
        }
        // Top and bottom padding add fixed 12dp and 28dp gaps on top of the insets.
        view4.setPadding(leftPadding, activity.dpToPx(12) + topInset, rightPadding, activity.dpToPx(28) + insets.bottom);
        // The content column fills the width unless more than 640dp is available.
        int availableWidth = activity.getResources().getDisplayMetrics().widthPixels - leftPadding - rightPadding;
        int columnWidth = activity.dpToPx(640);
        // -1 is MATCH_PARENT. For example, with 996px available and dpToPx(640) giving 1680px, the
        // column stays -1; only wider space fixes it at 640dp.
        if (availableWidth <= columnWidth) {
            columnWidth = -1;
        }
        View view5 = activity.footerBar;
        if (view5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("footerBar");
            throw null;
        }
        ViewGroup.LayoutParams layoutParams2 = view5.getLayoutParams();
        if (layoutParams2.width != columnWidth) {
            layoutParams2.width = columnWidth;
            View view6 = activity.footerBar;
            if (view6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("footerBar");
                throw null;
            }
            view6.setLayoutParams(layoutParams2);
        }
        // The insets are returned unchanged rather than consumed.
        return windowInsets;
    }

    @Override
    public void onActivityResult(Object obj) {
        // The granted flag is not used. Battery status is refreshed either way.
        this.activity.refreshBatteryStatus();
    }
}
