/*
 * Applies the cache loader service's results to the AudioCacheService that owns this receiver.
 * Each of the three actions counts only when its FILENAME extra matches service.loadingFileName,
 * so a result for a load that is no longer current is ignored. On a match, the service sends its
 * own broadcast first and then clears its loading state.
 */
package torvevio.cartoon.dragon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	public AudioCacheLoaderReceiver(AudioCacheService service)
	{
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if("torvevio.cartoon.dragon.AudioCacheLoader.broadcast.LOADED".equals(action))
		{
			String file = intent.getStringExtra("torvevio.cartoon.dragon.extra.FILENAME");
			if(file != null && file.equals(this.service.loadingFileName))
			{
				this.service.loadedFileName = file;  // remember the last loaded cache file
				// The loaded map replaces the service's whole cache, so entries held before are
				// dropped.
				this.service.cache = (AudioCacheMap)intent.getParcelableExtra("torvevio.cartoon.dragon.extra.AUDIO_CACHE");  // the one that has been loaded
				
				if(file.equals(this.service.pendingFileName))
				{
					this.service.pendingFileName = "";
				}
				
				// Set after the swap because the listener attached in onCreate belongs to the map
				// just replaced.
				this.service.cache.setCallback(new CacheLoadListener(this)); 
				
				this.service.broadcastLoaded(file);
				
				this.service.loading = false;
				this.service.loadingFileName = "";
	
			}
		}
		else if("torvevio.cartoon.dragon.AudioCacheLoader.broadcast.CANCELLED".equals(action))
		{
			String file = intent.getStringExtra("torvevio.cartoon.dragon.extra.FILENAME");
			if(file != null && file.equals(this.service.loadingFileName))
			{
				this.service.broadcastCancelled(file);
				
				this.service.loading = false;
				this.service.loadingFileName = "";
			}
		}
		else if("torvevio.cartoon.dragon.AudioCacheLoader.broadcast.ERROR".equals(action))
		{
			String file = intent.getStringExtra("torvevio.cartoon.dragon.extra.FILENAME");
			if(file != null && file.equals(this.service.loadingFileName))
			{
				this.service.broadcastError();
				
				this.service.loading = false;
				this.service.loadingFileName = "";
			}
		}
	}
}
