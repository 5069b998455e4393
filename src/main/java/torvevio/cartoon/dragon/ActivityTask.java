/*
 * Runnable that starts a stored intent from a stored activity, so the launch can be posted to run
 * later, for example with runOnUiThread.
 */
package torvevio.cartoon.dragon;

import android.app.Activity;
import android.content.Intent;

final class ActivityTask implements Runnable {
    private final Activity activity;
    private final Intent intent;

    ActivityTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        activity.startActivity(intent);
    }
}
