/*
 * Settings gathered by DialogBuilder before create: the content view and whether Back may cancel.
 */
package base;

import android.view.View;

public final class AlertParams {
    public View view;
    public boolean cancelable = true;
}
