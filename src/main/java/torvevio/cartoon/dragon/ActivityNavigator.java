package torvevio.cartoon.dragon;

import android.app.Activity;

final class ActivityNavigator {
    // Nothing to set up before a navigation: the task carries the activity and the intent.
    static void prepare() {
    }

    static void execute(Activity activity, ActivityTask task) {
        activity.runOnUiThread(task);
    }
}
