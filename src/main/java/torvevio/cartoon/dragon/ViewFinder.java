/*
 * Static wrapper for findViewById under the given root; returns null when no view has that id.
 */
package torvevio.cartoon.dragon;

import android.view.View;

final class ViewFinder {
    static View find(View root, int id) {
        return root.findViewById(id);
    }
}
