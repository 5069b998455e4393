/*
 * Sets a drawable resource on an ImageView synchronously on the calling thread, using the
 * getDrawable(int) overload.
 */
package torvevio.cartoon.dragon;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageLoader {
    static void loadImage(ImageView view, Resources resources, int resId) {
        view.setImageDrawable(resources.getDrawable(resId));
    }
}
