/*
 * Starts screens through ActivityNavigator, either from a ready intent or from a class name under
 * the caller's package. A name that resolves to an Activity is launched with an intent. Any other
 * class is instantiated, and each of its declared methods named runIntent is called with the
 * caller.
 */
package torvevio.cartoon.dragon;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void startActivityWithTracking(Activity activity, Intent intent) {
        // prepare() runs before the task is built and executed, the same order launchByClassName
        // uses.
        ActivityNavigator.prepare();
        ActivityTask task = new ActivityTask(activity, intent);
        ActivityNavigator.execute(activity, task);
    }

    public static void launchByClassName(Activity callingActivity, String packageSuffix, String originalClassName) {
        // Example: package "torvevio.cartoon.dragon" and suffix "ui.Main" give
        // "torvevio.cartoon.dragon.ui.Main".
        String fullClassName = callingActivity.getPackageName() + "." + packageSuffix;
        try {
            Class<?> clazz = Class.forName(fullClassName);
            if (Activity.class.isAssignableFrom(clazz)) {
                Intent intent = new Intent(callingActivity, clazz);
                // Any existing instance of the target in the task has the activities above it
                // finished instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityNavigator.prepare();
                ActivityNavigator.execute(callingActivity, new ActivityTask(callingActivity, intent));
                return;
            }
            // Needs an accessible no-argument constructor; a lookup or construction failure is
            // swallowed below, so nothing happens.
            Object instance = clazz.newInstance();
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.getName().equals("runIntent")) {
                    try {
                        method.invoke(instance, callingActivity);
                    } catch (InvocationTargetException e) {
                    }
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
        }
    }
}
