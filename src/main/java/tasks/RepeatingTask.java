/*
 * Repeating main-thread runnable with two jobs chosen by mode. Mode 1 (MainActivity standby):
 * every 60 s while standby lasts it counts standbyCounter up and shifts the standby status box to
 * the next of a grid of offsets, so the dimmed screen never shows the same pixels for long
 * (exitStandby cancels it and moves the box back). Mode 2 (RelayForegroundService): while the
 * relay runs it queues a snapshot publish + notification update on the service executor, then
 * comes back every 30 s so the trial countdown in the notification stays current.
 */
package tasks;

import android.view.View;

import app.diagnostic.ServiceActionTask;

import com.velmelin.remorelay.MainActivity;
import com.velmelin.remorelay.RelayForegroundService;

import java.util.concurrent.RejectedExecutionException;

public class RepeatingTask implements Runnable {
    public static final long STANDBY_SHIFT_MS = 60000L;
    public static final long SERVICE_REFRESH_MS = 30000L;

    public final int mode;
    public final Object target;

    public RepeatingTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        if (mode == 1) {
            shiftStandbyBox((MainActivity) target);
        } else {
            refreshService((RelayForegroundService) target);
        }
    }

    private void shiftStandbyBox(MainActivity activity) {
        if (!activity.isStandby) {
            return;
        }
        int step = ++activity.standbyCounter;
        View box = activity.standbyStatusBox;
        if (box != null) {
            // A 5 x 5 grid walked row by row: x from -48dp to +48dp, y from -96dp to +96dp.
            int column = step % 5 - 2;
            int row = (step / 5) % 5 - 2;
            box.setTranslationX(activity.dpToPx(24) * column);
            box.setTranslationY(activity.dpToPx(48) * row);
        }
        activity.mainHandler.removeCallbacks(this);
        activity.mainHandler.postDelayed(this, STANDBY_SHIFT_MS);
    }

    private void refreshService(RelayForegroundService service) {
        if (!service.running.get()) {
            return;
        }
        try {
            // Code 2 publishes the current snapshot and updates the notification from it.
            service.executor.execute(new ServiceActionTask(service, 2));
        } catch (RejectedExecutionException e) {
            return;
        }
        service.mainHandler.removeCallbacks(this);
        service.mainHandler.postDelayed(this, SERVICE_REFRESH_MS);
    }
}
