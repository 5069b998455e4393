package torvevio.cartoon.dragon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

// Runs the app as Android would under Robolectric: the launcher activity from the manifest, its real
// bound and started services (IntentService workers included), AsyncTasks and broadcasts.
final class AppDriver {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * AsyncTasks queue here and run only when settle() calls runAll, so tests decide when
     * background work happens.
     */
    final PausedExecutorService tasks = new PausedExecutorService();
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private final Intent cacheBinding;
    private int startId;

    AppDriver() {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Every media source reports a 60000 ms (1:00) duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Binding to AudioService returns the binder of the instance that service() hands out, so
        // the activity and the tests share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service(AudioService.class).onBind(null));
        cacheBinding = new Intent(app, AudioCacheService.class);
        // Kept so settle() can tell this binding apart when it shows up in the started-service
        // list.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheBinding,
                new ComponentName(app, AudioCacheService.class), service(AudioCacheService.class).onBind(null));
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        ServiceController<?> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            services.put(type, controller);
        }
        return (T) controller.get();
    }

    @SuppressWarnings("unchecked")
    ActivityController<Audio26446> launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first launcher activity the manifest declares; throws if there is none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        ActivityController<Audio26446> controller =
                (ActivityController<Audio26446>) Robolectric.buildActivity(type, main).setup();
        settle();
        return controller;
    }

    // Delivers what is pending: main-thread messages and broadcasts, AsyncTasks and started services.
    void settle() throws Exception {
        // Loops until one whole pass runs no task and finds no started intent, since each step can
        // queue work for the others.
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = tasks.runAll() > 0;
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                // Robolectric lists bindings with started services; a binding starts no command.
                if (!intent.filterEquals(cacheBinding) && !"torvevio.cartoon.dragon.audio.action.START".equals(intent.getAction())) {
                    start(intent);
                }
                // A skipped intent still counts as progress, so the loop checks again.
                busy = true;
            }
        }
    }

    void start(Intent intent) throws Exception {
        start(intent, true);
    }

    // runWorker false: an IntentService's worker goes on by itself on its thread (e.g. to cancel it mid-work).
    @SuppressWarnings("unchecked")
    void start(Intent intent, boolean runWorker) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        service(type);
        ServiceController<?> controller = services.get(type);
        // Start ids count up from 1 over the driver's lifetime, one per command.
        controller.withIntent(intent).startCommand(0, ++startId);
        if (runWorker) {
            runWorker(controller.get());
        }
    }

    // Waits until an IntentService's worker has done what it was sent. As on Android, a service that
    // has then stopped itself is destroyed, and the next command gets a new one.
    void runWorker(Service service) throws Exception {
        if (service instanceof IntentService) {
            // IntentService keeps its worker looper in a private field; idling that looper waits
            // until the queued commands are handled.
            Field looper = IntentService.class.getDeclaredField("mServiceLooper");
            looper.setAccessible(true);
            shadowOf((Looper) looper.get(service)).idle();
            if (shadowOf(service).isStoppedBySelf()) {
                destroy(service.getClass());
            }
        }
    }

    void destroy(Class<? extends Service> type) {
        // Throws NullPointerException if no instance of the class is live.
        services.remove(type).destroy();
    }
}
