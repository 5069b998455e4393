/*
 * Runs the audio cache as an Android service. It owns one cache map, answers CacheStore queries by
 * delegating to it, and coordinates helper services that download files, save the map and load it.
 * Requests arrive as onStartCommand intents or as direct calls on a bound instance. The helpers
 * report back through broadcasts caught by the three receivers registered in onCreate; these
 * update this object's package-visible fields and mostly answer with this service's own
 * broadcasts. Switching cache files is queued in pendingFileName, so the current map is saved
 * before the new one is loaded, and onDestroy saves the loaded map one last time.
 */
package torvevio.cartoon.dragon;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore
{
	public static final String ACTION_START = "torvevio.cartoon.dragon.AudioCache.action.START";
	public static final String ACTION_SET_ITEM = "torvevio.cartoon.dragon.AudioCache.action.SET_ITEM";
	public static final String ACTION_SAVE_CACHE = "torvevio.cartoon.dragon.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE = "torvevio.cartoon.dragon.AudioCache.action.LOAD_CACHE";

	public static final String ACTION_DOWNLOAD = "torvevio.cartoon.dragon.AudioCache.action.DOWNLOAD";
	public static final String ACTION_DELETE_CACHE = "torvevio.cartoon.dragon.AudioCache.action.DELETE";

	public static final String BROADCAST_SAVED = "torvevio.cartoon.dragon.AudioCache.broadcast.SAVED";
	public static final String BROADCAST_LOADED = "torvevio.cartoon.dragon.AudioCache.broadcast.LOADED";
	public static final String BROADCAST_CANCELLED = "torvevio.cartoon.dragon.AudioCache.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR_CACHE = "torvevio.cartoon.dragon.AudioCache.broadcast.ERROR";

	public static final String BROADCAST_DOWNLOADING = "torvevio.cartoon.dragon.AudioCache.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "torvevio.cartoon.dragon.AudioCache.broadcast.DOWNLOADED";
	public static final String BROADCAST_DELETED = "torvevio.cartoon.dragon.AudioCache.broadcast.DELETED";
	public static final String BROADCAST_STATUS_CHANGE = "torvevio.cartoon.dragon.AudioCache.broadcast.STATUS_CHANGE";
	public static final String BROADCAST_ALREADY_IN_CACHE = "torvevio.cartoon.dragon.AudioCache.broadcast.ALREADY_IN_CACHE";
	
	private final Handler handler = new Handler();
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * The live map. It is replaced wholesale when a load completes and set to null in onDestroy,
	 * after which the delegating methods below return defaults.
	 */
	CacheStore cache;
	/**
	 * Holds what setCallback receives. The map keeps its own listener, set in onCreate or by the
	 * loader receiver.
	 */
	CacheListener callback;
	
	
	/**
	 * Set by startSaver and cleared by the saver receiver. Saver broadcasts are matched against
	 * savingFileName.
	 */
	boolean saving;
	String savingFileName;
	
	/**
	 * Set by startLoader and cleared by the loader receiver. Loader broadcasts are matched against
	 * loadingFileName.
	 */
	boolean loading;
	String loadingFileName;
	
	/**
	 * File of the map now in memory, assigned only by the loader receiver when a load completes.
	 * Empty means nothing is loaded yet, which lets requestLoad skip the save step.
	 */
	String loadedFileName = "";
	/**
	 * File to load once the current save finishes; empty when no switch is waiting.
	 */
	String pendingFileName = "";
	
	public AudioCacheService()
	{
		// A map exists from construction, so the delegating methods work even before onCreate.
		this.cache = new AudioCacheMap();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}
	
	@Override
	public void onCreate()
	{
		// Keeps the map made by the constructor. It replaces the static AudioCacheMap.EMPTY
		// constant with a fresh map, so the callback below goes on a map this service owns.
		if(this.cache == null || this.cache == AudioCacheMap.EMPTY)
		{
			this.cache = new AudioCacheMap();
		}
		this.cache.setCallback(new ServiceCacheListener(this));
		// cacheDir is static on AudioCacheMap, so this app-cache "audio" path applies to every
		// instance, including maps that later arrive from the loader.
		AudioCacheMap.cacheDir = new File(getCacheDir(), "audio").getPath();
		
		// Each receiver is created and registered once. onDestroy unregisters it and nulls the
		// field, so a later onCreate registers it again.
		if(this.downloaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("torvevio.cartoon.dragon.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("torvevio.cartoon.dragon.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("torvevio.cartoon.dragon.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("torvevio.cartoon.dragon.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.downloaderReceiver = new FileDownloaderReceiver(this);
			if(this.downloaderReceiver != null)
			{
				registerAppReceiver(this.downloaderReceiver, intentFilter);
			}
		}
		
		if(this.saverReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("torvevio.cartoon.dragon.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("torvevio.cartoon.dragon.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("torvevio.cartoon.dragon.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.saverReceiver = new AudioCacheSaverReceiver(this);
			if(this.saverReceiver != null)
			{
				registerAppReceiver(this.saverReceiver, intentFilter);
				// A clean saving state means no leftover name can make startSaver skip a save.
				this.saving = false;
				this.savingFileName = "";
			}
		}
		
		if(this.loaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("torvevio.cartoon.dragon.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("torvevio.cartoon.dragon.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("torvevio.cartoon.dragon.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.loaderReceiver = new AudioCacheLoaderReceiver(this);
			if(this.loaderReceiver != null)
			{
				registerAppReceiver(this.loaderReceiver, intentFilter);
				this.loading = false;
				this.loadingFileName = "";
			}
		}
	}
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter)
	{
		// On Android 13 and later, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent
		// from within this app.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, intentFilter);
		}
	}
	
	@Override
	public void onDestroy()
	{
		// The receivers are removed before cache is nulled below, because their handlers
		// dereference service.cache.
		if(this.downloaderReceiver != null)
		{
			unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		
		if(this.saverReceiver != null)
		{
			unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.saving = false;
			this.savingFileName = "";
		}
		
		if(this.loaderReceiver != null)
		{
			unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loading = false;
			this.loadingFileName = "";
		}
		
		// The saver state was reset just above, so startSaver's duplicate-name check cannot skip
		// this final save. With nothing loaded, loadedFileName is empty and nothing is saved. The
		// saver's result broadcast will not reach this service, because its receiver is already
		// gone.
		startSaver(this.loadedFileName);
		
		if(this.cache != null)
		{
			this.cache.setCallback(null);
		}
		this.cache = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// An action matching none of the branches does nothing. START_NOT_STICKY tells the system
		// not to recreate the service after killing it unless new intents are pending.
		String action = intent.getAction();
		
		if(action.equals(ACTION_START))
		{
			// just start the service
		}
		else if(action.equals(ACTION_SAVE_CACHE))
		{
			// start service to save cache
			String s = intent.getStringExtra("torvevio.cartoon.dragon.extra.FILENAME");
			// A missing or empty FILENAME extra falls back to the default cache file name; the
			// load branch below does the same.
			if(s == null || s.length() == 0)
			{
				s = "torvevio.cartoon.dragon_cache.dat";
			}
			startSaver(s);
		}
		else if(action.equals(ACTION_LOAD_CACHE))
		{
			// start service to load cache
			String s = intent.getStringExtra("torvevio.cartoon.dragon.extra.FILENAME");
			if(s == null || s.length() == 0)
			{
				s = "torvevio.cartoon.dragon_cache.dat";
			}
			startLoader(s);
		}
		else if(action.equals(ACTION_SET_ITEM))
		{
		}
		else if(action.equals(ACTION_DOWNLOAD))
		{
			String uri = intent.getStringExtra("torvevio.cartoon.dragon.extra.FROM_URI");
			// OVERWRITE and AUTOPLAY default to false when the intent omits them.
			boolean overwrite = intent.getBooleanExtra("torvevio.cartoon.dragon.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("torvevio.cartoon.dragon.extra.AUTOPLAY", false);
			
			download(uri, overwrite, autoplay);
		}
		else if(action.equals(ACTION_DELETE_CACHE))
		{
			String uri = intent.getStringExtra("torvevio.cartoon.dragon.extra.FROM_URI");
			
			deleteCached(uri);
		}

		return START_NOT_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true makes the system call onRebind when a client binds again after all
		// clients have unbound.
		return true;
	}
	
	// -=-= cache store interface -=-=
	
	@Override
	public final boolean isCached(String fromUri)
	{
		// Every delegate in this section returns a neutral default or does nothing while cache is
		// null, which happens after onDestroy.
		if(this.cache != null)
		{
			return this.cache.isCached(fromUri);
		}
		return false;
	}
	
	@Override
	public final CacheStatus getStatus(String fromUri)
	{
		if(this.cache != null)
		{
			return this.cache.getStatus(fromUri);
		}
		return CacheStatus.NONE;
	}
	
	@Override
	public final void setStatus(String fromUri, CacheStatus status)
	{
		if(this.cache != null)
		{
			this.cache.setStatus(fromUri, status);
		}
	}
	
	@Override
	public final void setProgress(String fromUri, int progress)
	{
		if(this.cache != null)
		{
			this.cache.setProgress(fromUri, progress);
		}
	}
	
	@Override
	public final void setProgressState(String fromUri, int progress, CacheStatus status)
	{
		if(this.cache != null)
		{
			this.cache.setProgressState(fromUri, progress, status);
		}
	}
	
	@Override
	public final CacheItem getItem(String fromUri)
	{
		if(this.cache != null)
		{
			return this.cache.getItem(fromUri);
		}
		return CacheItem.empty();
	}
	

	@Override
	public final String getFilePath(String fromUri)
	{
		if(this.cache != null)
		{
			return this.cache.getFilePath(fromUri);
		}
		return "";
	}

	@Override
	public final String getAlias(String fromUri)
	{
		if(this.cache != null)
		{
			return this.cache.getAlias(fromUri);
		}
		return "";
	}

	@Override
	public final boolean hasItem(String fromUri)
	{
		if(this.cache != null)
		{
			return this.cache.hasItem(fromUri);
		}
		return false;
	}

	@Override
	public final String generateFilePath(String fromUri)
	{
		if(this.cache != null)
		{
			return this.cache.generateFilePath(fromUri);
		}
		return "";
	}

	@Override
	public final void setFilePath(String fromUri, String filePath)
	{
		if(this.cache != null)
		{
			this.cache.setFilePath(fromUri, filePath);
		}
	}

	@Override
	public final void setDownloaded(String fromUri, boolean downloaded)
	{
		if(this.cache != null)
		{
			this.cache.setDownloaded(fromUri, downloaded);
		}
	}
	@Override
	public final void setCallback(CacheListener callback)
	{
		// Only this field changes. The map's own listener is left in place.
		this.callback = callback;  // discard previous
	}
	
	@Override
	public final String getCacheDirPath()
	{
		if(this.cache != null)
		{
			return this.cache.getCacheDirPath();
		}
		return "";
	}
	
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay)
	{
		// Returns true when a download was started or the file was found already cached. Returns
		// false when the cache is gone, the URI is null or empty, or no network is available.
		if(this.cache != null && fromUri != null && fromUri.length() > 0)
		{
			// A cached entry only counts if its file is still on disk. When the file is missing,
			// execution falls through and the file is downloaded again.
			if(!overwrite && this.cache.isCached(fromUri))
			{
				// Check if file actually exists
				String filePath = this.cache.getFilePath(fromUri);
				File file = new File(filePath);
				
				if(file.exists())
				{
					// The item is marked READY, and listeners get the existing path with the
					// AUTOPLAY flag instead of a download.
					this.cache.setStatus(fromUri, CacheStatus.READY);
					Intent intent = new Intent();
					intent.setAction(BROADCAST_ALREADY_IN_CACHE);
					
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("torvevio.cartoon.dragon.extra.FROM_URI", fromUri);
					intent.putExtra("torvevio.cartoon.dragon.extra.TO_PATH", filePath);
					intent.putExtra("torvevio.cartoon.dragon.extra.AUTOPLAY", autoplay);
					sendBroadcast(intent);
					return true;
				}
				
			}

			// Without network nothing is queued and the item's status is left as it was.
			if(NetworkUtil.isNetworkAvailable())
			{
				this.cache.setStatus(fromUri, CacheStatus.QUEUED);
				
				// mkdir cacheDir
				File dir = new File(this.cache.getCacheDirPath());
				// The cache directory is created before a path inside it is handed to the
				// downloader; the result of mkdirs is not checked.
				dir.mkdirs();
				
				String filePath = this.cache.generateFilePath(fromUri);
				
				// The generated path is stored in the map first, then read back for the TO_PATH
				// extra.
				this.cache.setFilePath(fromUri, filePath);
				
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("torvevio.cartoon.dragon.extra.FROM_URI", fromUri);
				intent.putExtra("torvevio.cartoon.dragon.extra.TO_PATH", this.cache.getFilePath(fromUri));
				intent.putExtra("torvevio.cartoon.dragon.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("torvevio.cartoon.dragon.extra.AUTOPLAY", autoplay);
				// The overwrite argument only decides whether the cached-file shortcut above is
				// used; the downloader itself is sent OVERWRITE false.
				intent.putExtra("torvevio.cartoon.dragon.extra.OVERWRITE", false);
				
				ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
				unacceptableMimeTypes.add("text/html");
				intent.putStringArrayListExtra("torvevio.cartoon.dragon.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
				
				startService(intent);
				
				return true;
			}
		}
		return false;
	}
	
	public final boolean deleteCached(String fromUri)
	{
		// Returns true for any cached URI, even when no file path is recorded and nothing is done.
		// Returns false when the URI is null, empty or not cached, or when the cache is gone.
		if(this.cache != null && fromUri != null && fromUri.length() > 0)
		{
			if(this.cache.isCached(fromUri))
			{
				String filePath = this.cache.getFilePath(fromUri);
				
				if(filePath != null && filePath.length() > 0)
				{
    				File file = new File(filePath);
    				
    				if(file.exists())
    				{
    					// The file is deleted by a background task, and FileDeleteCallback is
    					// given the URI and path for the task's result.
    					FileDeleteTask task = new FileDeleteTask(new FileDeleteCallback(this, fromUri, filePath));
    					task.execute(filePath);
    				}
    				else
    				{
    					// When the file is already gone, the entry is updated at once: it is
    					// marked not downloaded and set back to READY.
    					this.cache.setDownloaded(fromUri, false);
    					this.cache.setStatus(fromUri, CacheStatus.READY);
    				}
				}
				
				return true;
			}
		}
		
		return false;
	}

	public final void cancelDownload(String fromUri)
	{
		if(this.cache != null && fromUri != null && fromUri.length() > 0)
		{
			CacheStatus status = this.cache.getStatus(fromUri);
			// A cancel request goes to FileDownloader only for a DOWNLOADING item; QUEUED and
			// every other status are left alone.
			if(status != CacheStatus.QUEUED)
			{
				if(status == CacheStatus.DOWNLOADING)
				{
					Intent intent = new Intent("torvevio.cartoon.dragon.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
					intent.putExtra("torvevio.cartoon.dragon.extra.FROM_URI", fromUri);
					startService(intent);
				}
			}
		}
	}
	
	private void startSaver(String fileName)
	{
		// The map itself travels as a Parcelable extra, so cache must be an AudioCacheMap or the
		// cast throws. A request for the file already being saved is dropped. A different name
		// starts another save and replaces savingFileName, so the saver receiver will match only
		// that newer save's result.
		if(fileName != null && fileName.length() > 0 && this.cache != null)
		{
			if(!fileName.equals(this.savingFileName))
			{
    			// start service to save cache

    			Intent intent = new Intent(this, AudioCacheSaver.class);
    			intent.putExtra("torvevio.cartoon.dragon.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
    			intent.putExtra("torvevio.cartoon.dragon.extra.FILENAME", fileName);
    			this.saving = true;
    			this.savingFileName = fileName;
    			this.startService(intent);
			}
		}
	}
	
	final void startLoader(String fileName)
	{
		// Only records which file is in flight; loadedFileName and the cache change later, when
		// the loader receiver gets the LOADED result. A repeated request for the file already
		// loading is ignored.
		if(fileName != null && fileName.length() > 0 && this.cache != null)
		{
			if(!fileName.equals(this.loadingFileName))
			{
    			// start service to load cache

    			Intent intent = new Intent(this, AudioCacheLoader.class);
    			intent.putExtra("torvevio.cartoon.dragon.extra.FILENAME", fileName);
    			this.loading = true;
    			this.loadingFileName = fileName;
    			this.startService(intent);
    			
    			// discard any pending file 
    			if(fileName.equals(this.pendingFileName))
    			{
    				this.pendingFileName = "";
    			}
			}
		}
	}
	
	public final void requestLoad(String fileName)
	{
		// Example: with "a.dat" loaded, requestLoad("b.dat") sets pendingFileName to "b.dat" and
		// saves "a.dat". When the saver receiver sees the SAVED, CANCELLED or ERROR result for
		// "a.dat", it calls startLoader("b.dat"). Requesting "a.dat" again only clears any pending
		// switch. With nothing loaded yet, the file is loaded at once without a save.
		if(fileName != null && fileName.length() > 0)
		{
			// nothing loaded yet
			if(this.loadedFileName == null || this.loadedFileName.length() == 0)
			{
				startLoader(fileName);
			}
			else if(fileName.equals(this.loadedFileName)) 
			{
				// already loaded, nothing pending
				this.pendingFileName = "";
			}
			else if(!fileName.equals(this.loadedFileName)) 
			{
				// save the current cache first, then load the pending file
				this.pendingFileName = fileName;
				startSaver(this.loadedFileName);
			}
		}
	}
	
	final void broadcastError()
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR_CACHE);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sent with an empty FILE extra, unlike broadcastFileError and broadcastErrorMessage.
		intent.putExtra("torvevio.cartoon.dragon.extra.FILE", "");
		sendBroadcast(intent);
	}
	
	final void broadcastErrorMessage(String file, String message)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR_CACHE);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("torvevio.cartoon.dragon.extra.ERROR_MESSAGE", message);
		intent.putExtra("torvevio.cartoon.dragon.extra.FILE", file);
		sendBroadcast(intent);
	}
	
	final void broadcastFileError(String file)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR_CACHE);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("torvevio.cartoon.dragon.extra.FILE", file);
		sendBroadcast(intent);
	}
	
	final void broadcastStatusChange(String file, CacheStatus status)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_STATUS_CHANGE);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum name string.
		intent.putExtra("torvevio.cartoon.dragon.extra.STATUS", status.name());
		intent.putExtra("torvevio.cartoon.dragon.extra.FILE", file);
		sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String file)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("torvevio.cartoon.dragon.extra.FILENAME", file);
		sendBroadcast(intent);
	}
	
	final void broadcastSaved(String file)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("torvevio.cartoon.dragon.extra.FILENAME", file);
		sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String file)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("torvevio.cartoon.dragon.extra.FILENAME", file);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("torvevio.cartoon.dragon.extra.FROM_URI", fromUri);
		intent.putExtra("torvevio.cartoon.dragon.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("torvevio.cartoon.dragon.extra.FROM_URI", fromUri);
		intent.putExtra("torvevio.cartoon.dragon.extra.TO_PATH", toPath);
		intent.putExtra("torvevio.cartoon.dragon.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}
	
	final void broadcastDeleted(String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("torvevio.cartoon.dragon.extra.FROM_URI", fromUri);
		intent.putExtra("torvevio.cartoon.dragon.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	
}
