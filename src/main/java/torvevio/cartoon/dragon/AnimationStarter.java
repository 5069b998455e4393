/*
 * Runnable that starts an animation on a view when it runs, holding the view only weakly so a
 * pending post does not keep it alive.
 */
package torvevio.cartoon.dragon;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(View target, Animation anim) {
        viewRef = new WeakReference<View>(target);
        animation = anim;
    }

    @Override
    public final void run() {
        View view = viewRef.get();
        if (view != null && animation != null) {
            // GONE views are skipped, while INVISIBLE ones still receive the animation.
            if (view.getVisibility() != View.GONE) {
                view.startAnimation(animation);
            }
        }
    }
}
