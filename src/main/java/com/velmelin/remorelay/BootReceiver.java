/*
 * Starts the relay service when a broadcast reports boot completion or replacement of this app,
 * but only if auto_start and privacy_accepted in remorelay_prefs are both true, each defaulting to
 * false when unset. Other or null actions are ignored, and any exception from
 * InsetsController.startForeground is swallowed so the broadcast still completes.
 */
package com.velmelin.remorelay;

import insets.InsetsController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && (action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("android.intent.action.MY_PACKAGE_REPLACED"))) {
            if (context.getSharedPreferences("remorelay_prefs", 0).getBoolean("auto_start", false) && context.getSharedPreferences("remorelay_prefs", 0).getBoolean("privacy_accepted", false)) {
                try {
                    InsetsController.startForeground(context);
                } catch (Exception unused) {
                }
            }
        }
    }
}
