/*
 * Contract for moving to the next fallback ad network for a view, and for resetting that position.
 */
package torvevio.cartoon.dragon;

import android.app.Activity;
import android.view.View;

interface FallbackHandler {
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View view);
}
