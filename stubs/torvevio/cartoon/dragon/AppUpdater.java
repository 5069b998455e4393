// Stand-in for an outside update-check service: checks nothing.
package torvevio.cartoon.dragon;

import android.content.Context;

final class AppUpdater {
    static void init(Context context) {
    }
}
