// Stand-in for an outside analytics service: the lifecycle hooks record nothing.
package torvevio.cartoon.dragon;

import android.app.Activity;

final class AnalyticsTracker {
    static void onCreate(Activity activity) {
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }

    static void onRestart() {
    }
}
