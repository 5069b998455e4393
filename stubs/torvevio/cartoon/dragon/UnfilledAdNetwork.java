// Stand-in base for the ad-network wrappers below (outside ad SDKs): nothing ever shows.
package torvevio.cartoon.dragon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

abstract class UnfilledAdNetwork extends AdNetwork {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    public final boolean canShow(Activity activity) {
        return false;
    }

    @Override
    protected final boolean canShowIn(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup viewGroup, AdPlacement placement) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }

    @Override
    protected final int getTimeout() {
        return 0;
    }
}
