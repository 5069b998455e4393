/*
 * Base type for one ad source. Subclasses say whether they are available and can show in an
 * activity or view, display an ad into a ViewGroup, and give a priority and a timeout. The
 * lifecycle hooks do nothing by default.
 */
package torvevio.cartoon.dragon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

abstract class AdNetwork {
    /**
     * This class never assigns it.
     */
    FallbackHandler fallbackHandler;
    boolean enabled;

    void onCreate(Activity activity) {
    }

    void onResume(Activity activity) {
    }

    void onStart(Activity activity) {
    }

    protected abstract boolean isAvailable();

    public abstract boolean canShow(Activity activity);

    protected abstract boolean canShowIn(Activity activity, View view);

    public abstract boolean show(Activity activity, ViewGroup viewGroup, AdPlacement placement);

    protected abstract int getPriority();

    protected abstract int getTimeout();
}
