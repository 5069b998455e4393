package torvevio.cartoon.dragon;

import android.view.View;

final class ViewFinder {
    static View find(View root, int id) {
        View view = root.findViewById(id);
        return view != null ? view : root;
    }
}
