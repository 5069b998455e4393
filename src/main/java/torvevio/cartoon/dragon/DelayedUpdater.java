/*
 * Wraps a callback in a Runnable that reposts itself on the Handler every delay ms (500 by
 * default) while running is true. new Handler() binds to the Looper of the thread that constructs
 * the object.
 */
package torvevio.cartoon.dragon;

import android.os.Handler;

final class DelayedUpdater {
    final Handler handler = new Handler();
    final Runnable runnable;
    long delay = 500;
    boolean running;

    DelayedUpdater(final Runnable callback) {
        runnable = new Runnable() {
            @Override
            public void run() {
                callback.run();
                // running is checked after the callback, so clearing it, even from inside the
                // callback, ends the loop. This class never posts the first run itself.
                if (running) {
                    handler.postDelayed(this, delay);
                }
            }
        };
    }
}
