/*
 * Applies the cache saver service's results to the owning AudioCacheService and continues the
 * save-then-load sequence that requestLoad starts. A result counts only when its FILENAME extra
 * matches service.savingFileName. Whether the save succeeded, was cancelled or failed, the saving
 * state is cleared and any pendingFileName is then handed to startLoader. A requested switch of
 * cache file therefore still loads when saving the old file did not succeed.
 */
package torvevio.cartoon.dragon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	public AudioCacheSaverReceiver(AudioCacheService service)
	{
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if("torvevio.cartoon.dragon.AudioCacheSaver.broadcast.SAVED".equals(action))
		{
			String file = intent.getStringExtra("torvevio.cartoon.dragon.extra.FILENAME");
			if(file != null && file.equals(this.service.savingFileName))
			{
				this.service.broadcastSaved(file);
				
				this.service.saving = false;
				// Clearing savingFileName lets a later save of the same file pass the
				// duplicate-name check in startSaver.
				this.service.savingFileName = "";
				
				if(this.service.pendingFileName != null && this.service.pendingFileName.length()  > 0)
				{
					this.service.startLoader(this.service.pendingFileName);
					// startLoader already clears pendingFileName when it starts that file. This
					// line also clears it when startLoader skipped the file because it is already
					// loading.
					this.service.pendingFileName = "";
				}
			}
		}
		else if("torvevio.cartoon.dragon.AudioCacheSaver.broadcast.CANCELLED".equals(action))
		{
			String file = intent.getStringExtra("torvevio.cartoon.dragon.extra.FILENAME");
			if(file != null && file.equals(this.service.savingFileName))
			{
				this.service.broadcastCancelled(file);
				
				this.service.saving = false;
				this.service.savingFileName = "";
				
				if(this.service.pendingFileName != null && this.service.pendingFileName.length() > 0)
				{
					this.service.startLoader(this.service.pendingFileName);
					this.service.pendingFileName = "";
				}
			}
		}
		else if("torvevio.cartoon.dragon.AudioCacheSaver.broadcast.ERROR".equals(action))
		{
			String file = intent.getStringExtra("torvevio.cartoon.dragon.extra.FILENAME");
			if(file != null && file.equals(this.service.savingFileName))
			{
				this.service.broadcastError();
				
				this.service.saving = false;
				this.service.savingFileName = "";
	
				if(this.service.pendingFileName != null && this.service.pendingFileName.length() > 0)
				{
					this.service.startLoader(this.service.pendingFileName);
					this.service.pendingFileName = "";
				}
			}
		}
	}
}
