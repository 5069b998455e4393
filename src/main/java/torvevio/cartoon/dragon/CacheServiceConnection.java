/*
 * Stores the bound AudioCacheService on Audio26446 and asks it to load the cache file as soon as
 * it connects. Both the flag and the reference are cleared on disconnect.
 */
package torvevio.cartoon.dragon;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio26446 audio;

    CacheServiceConnection(Audio26446 audio26446) {
        audio = audio26446;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        audio.cacheServiceBound = true;
        // The load is requested on every connect, including reconnects.
        audio.audioCacheService.requestLoad("Audio26446_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.cacheServiceBound = false;
        audio.audioCacheService = null;
    }
}
