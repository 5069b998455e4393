/*
 * Turns broadcasts from the file downloader service into cache status changes on the owning
 * AudioCacheService. For the start, finish and error of a download, it also sends that service's
 * own broadcasts. Each branch first requires a non-empty FROM_URI that the map already holds, so
 * results for unknown URIs are ignored. It reads service.cache directly; the service unregisters
 * this receiver in onDestroy before it sets cache to null.
 */
package torvevio.cartoon.dragon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	public FileDownloaderReceiver(AudioCacheService service)
	{
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Broadcasts announcing starting of the file download. 
		if("torvevio.cartoon.dragon.FileDownloader.broadcast.DOWNLOADING".equals(action))
		{
			String fromUri = intent.getStringExtra("torvevio.cartoon.dragon.extra.FROM_URI");
			
			if(fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri))
			{
    			String filePath = intent.getStringExtra("torvevio.cartoon.dragon.extra.TO_PATH");
    			this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
    			this.service.broadcastDownloading(fromUri, filePath);
			}
		}

		// Broadcasts announcing ending of the file download. 
		if("torvevio.cartoon.dragon.FileDownloader.broadcast.DOWNLOADED".equals(action))
		{
			String fromUri = intent.getStringExtra("torvevio.cartoon.dragon.extra.FROM_URI");
			
			if(fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri))  // should exist
			{
    			String filePath = intent.getStringExtra("torvevio.cartoon.dragon.extra.TO_PATH");
    			// The downloaded flag is set along with the DOWNLOADED status before listeners
    			// hear of the finished file.
    			this.service.cache.setDownloaded(fromUri, true);
    			this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
    			
    			// AUTOPLAY defaults to false when the downloader's broadcast omits it.
    			boolean autoplay = intent.getBooleanExtra("torvevio.cartoon.dragon.extra.AUTOPLAY", false);
    			
    			this.service.broadcastDownloaded(fromUri, filePath, autoplay);
			}
		}
		else if("torvevio.cartoon.dragon.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("torvevio.cartoon.dragon.extra.FROM_URI");
			
			if(fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri))
			{
				// Status change cancelled
				this.service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
			}
		}
		else if("torvevio.cartoon.dragon.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("torvevio.cartoon.dragon.extra.FROM_URI");
			
			if(fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri))
			{
				// Status change error
				this.service.cache.setStatus(fromUri, CacheStatus.ERROR);
				String errorMessage = intent.getStringExtra("torvevio.cartoon.dragon.extra.ERROR_MESSAGE");
				// A non-empty ERROR_MESSAGE is passed to broadcastFileError; otherwise the generic
				// error broadcast goes out.
				if(errorMessage != null && errorMessage.length() > 0)
				{
					this.service.broadcastFileError(errorMessage);
				}
				else
				{
    				this.service.broadcastError();
				}
			}
		}
	}
}
