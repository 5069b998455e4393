/*
 * Runs playlist loading, expanding and saving on a background worker, one request at a time, and
 * reports each step by storing a status name in SharedPreferences and by sending broadcasts.
 * onHandleIntent chooses the work by action: LOAD reads a saved file through PlaylistCache and
 * checks its age, EXPAND appends tracks from four string-array resources via PlaylistExpander, and
 * SAVE writes the current playlist. The loaded or expanded playlist lives in a static field that
 * other code can read and replace. A CANCEL intent is caught in onStartCommand on the main thread,
 * which raises flags that the worker checks between steps.
 */
package torvevio.cartoon.dragon;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio26446_PlaylistManager extends IntentService {

  public Audio26446_PlaylistManager() {
    super("Audio26446_PlaylistManager");
  }

  /**
   * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
   * Nothing here resets it, so it stays true for the rest of this service instance.
   */
  private volatile boolean cancelled;
  /**
   * Points at the cache or expander in use, so that onStartCommand and onDestroy can mark it
   * cancelled from the main thread.
   */
  private volatile PlaylistCache cache;
  private volatile PlaylistExpander expander;
  /**
   * In-memory copy of the last value passed to setStatus. broadcastError and the
   * PLAYLIST_NOT_LOADED broadcast take their STATUS extra from it.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Static, so it outlives this service instance. It is replaced after a successful LOAD or
   * EXPAND, or through setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;

  static Playlist getCurrentPlaylist() { return currentPlaylist; }

  /**
   * Returns a playlist only when the load was neither cancelled nor in ERROR and the file is young
   * enough. When the cache is cancelled or in ERROR, no status is set here, so the caller's
   * LOADING stays in place.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    boolean cacheHasErrors;
    Playlist playlist = null;
    // Stored in the field before load starts, so a CANCEL arriving mid-load can mark this cache.
    cache = new PlaylistCache();
    if (cache != null) {
      try {
        long age;
        long now = System.currentTimeMillis();
        cache.load(this, filename);
        cacheHasErrors = cache.isCancelled() || cache.state == CacheState.ERROR;
        if (!cacheHasErrors) {
          age = now - cache.timestamp;
          // A maxAge of 0 or less turns off the age check. With the default of 86400000 (one day),
          // a file saved two hours ago gives an age of 7200000 and is FRESH. A timestamp in the
          // future gives a negative age and is STALE.
          if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
            playlist = new Playlist(cache, this);
            setStatus(PlaylistStatus.FRESH);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Uses the same preferences file as setStatus, so any component can check progress. It returns
   * UNKNOWN when no status is stored, and Enum.valueOf throws if the stored text is not a
   * PlaylistStatus name.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = context.getSharedPreferences("torvevio.cartoon.dragon.Audio26446.PlaylistManager", MODE_PRIVATE);
    if (sharedPreferences != null) {
      if (sharedPreferences.contains("STATUS")) {
        currentStatus = PlaylistStatus.valueOf(
          sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())
        );
      }
    }
    return currentStatus;
  }

  static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

  /**
   * Rejects a null or empty filename with ERROR_SAVING. Otherwise it writes to app-private storage
   * with MODE_PRIVATE, which replaces any existing file of that name.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    cache = new PlaylistCache(playlist);
    if (cache != null) {
      try {
        cache.state = CacheState.RUNNING;
        DataOutputStream dos = null;
        try {
          dos = new DataOutputStream(
            new BufferedOutputStream(
              openFileOutput(filename, MODE_PRIVATE)
            )
          );
          cache.write(dos);
          cache.state = CacheState.DONE;
        } catch (IOException e) {
          cache.state = CacheState.ERROR;
          // Rethrown after the state is marked, so that the finally block still closes the stream
          // and the outer catch reaches the ERROR_SAVING path.
          throw e;
        } finally {
          if (dos != null) {
            // flush sits in its own try so close runs even if flush throws. An exception from
            // either also lands in the outer catch.
            try {
              dos.flush();
            } finally {
              dos.close();
            }
          }
        }
        setStatus(PlaylistStatus.SAVED);
        Intent i = new Intent();
        i.setAction("torvevio.cartoon.dragon.Audio26446.PlaylistManager.broadcast.PLAYLIST_SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(i);
        // Leaves early so the error status and broadcast below run only after an IOException.
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * commit writes synchronously, so a readStatus call made after this returns sees the new value.
   */
  private void setStatus(PlaylistStatus newStatus) {
    
    status = newStatus;
    
    SharedPreferences sharedPreferences = getSharedPreferences("torvevio.cartoon.dragon.Audio26446.PlaylistManager", MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putString("STATUS", newStatus.name());
        editor.commit();
      }
    }
    
  }

  /**
   * STATUS is read from the status field, so callers call setStatus first. FILENAME and
   * PLAYLIST_ID are added only when they are not null.
   */
  private void broadcastError(String filename, String currentPlaylistID) {
    Intent i = new Intent();
    i.setAction("torvevio.cartoon.dragon.Audio26446.PlaylistManager.broadcast.ERROR");
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      i.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.FILENAME", filename);
    }
    if (currentPlaylistID != null) {
      i.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.PLAYLIST_ID", currentPlaylistID);
    }
    sendBroadcast(i);
  }

  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * True while LOADING or EXPANDING, according to the last stored status.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) 
      return true;
    return false;
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) 
      return true;
    return false;
  }

  @Override
  public void onCreate() { super.onCreate(); }

  /**
   * Skips the cache while SAVING, so a write in progress keeps its state. Any pending or running
   * expansion is cancelled.
   */
  @Override
  public void onDestroy() {
    if (status != PlaylistStatus.SAVING && cache != null) {
      if (cache.state == CacheState.PENDING || cache.state == CacheState.RUNNING) {
        cache.state = CacheState.CANCELLED;
      }
    }
    if (expander != null) {
      if (expander.isPending() || expander.isRunning()) {
        expander.cancel();
      }
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      if ("torvevio.cartoon.dragon.Audio26446.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("torvevio.cartoon.dragon.PlaylistManager.extra.FILENAME");
        // The default of 86400000 ms allows a file up to one day old.
        long maxAge = intent.getLongExtra("torvevio.cartoon.dragon.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        Playlist playlist = null;
        if (filename != null && !"".equals(filename)) {
          playlist = loadPlaylist(filename, maxAge);
          // Checks cancellation after the load. An expander left from an earlier EXPAND in this
          // instance also counts.
          if (!cancelled && (cache == null || !cache.isCancelled()) && (expander == null || !expander.isCancelled())) {
            if (playlist != null) {
              Intent i = new Intent();
              i.setAction("torvevio.cartoon.dragon.Audio26446.PlaylistManager.broadcast.PLAYLIST_LOADED");
              i.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              i.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(i);
            } else {
              Intent i = new Intent();
              i.setAction("torvevio.cartoon.dragon.Audio26446.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              i.addCategory(Intent.CATEGORY_DEFAULT);
              i.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.STATUS", status.name());
              i.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(i);
            }
          } else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if ("torvevio.cartoon.dragon.Audio26446.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // This local shadows the static field, so a successful expansion below updates both.
        Playlist currentPlaylist = Audio26446_PlaylistManager.currentPlaylist;
        Playlist expandedPlaylist = null;
        if (currentPlaylist != null) {
          String currentPlaylistID = currentPlaylist.getId();
          // These IDs default to 0 when missing. Resources.getStringArray throws NotFoundException
          // for an ID that does not exist, so all four extras are needed.
          int filesResID = intent.getIntExtra("torvevio.cartoon.dragon.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResID = intent.getIntExtra("torvevio.cartoon.dragon.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResID = intent.getIntExtra("torvevio.cartoon.dragon.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResID = intent.getIntExtra("torvevio.cartoon.dragon.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("torvevio.cartoon.dragon.PlaylistManager.extra.FILENAME");
          // Saving needs both a non-empty filename and a true flag. A null filename still takes
          // the flag, and savePlaylist then reports ERROR_SAVING.
          boolean save = "".equals(filename) ? false : intent.getBooleanExtra("torvevio.cartoon.dragon.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          // Checked before any resource is read, so a cancel that comes before this intent runs
          // skips the work.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.getId());
            return;
          } else {
            if (currentPlaylist != null) {
              Resources resources = getResources();
              if (resources != null) {
                expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                if (expander != null) {
                  String[] files = resources.getStringArray(filesResID);
                  String[] titles = resources.getStringArray(titlesResID);
                  String[] descriptions = resources.getStringArray(descriptionsResID);
                  String[] trackTypes = resources.getStringArray(trackTypesResID);
                  // The expander starts from the current tracks, version, creation time and
                  // settings, then the four resource arrays are appended.
                  expandedPlaylist = expander.setTracks(currentPlaylist.getTracks())
                    .with(currentPlaylist.getVersion())
                    .with(currentPlaylist.getCreationTime())
                    .with(currentPlaylist.getSettings())
                    .addTracks(files, titles, descriptions, trackTypes)
                    .build();
                }
              }
            }
          }
          // Cancellation wins even when build returned a playlist, so a cancelled result is never
          // published.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylistID);
          } else {
            if (expandedPlaylist != null) {
              setStatus(PlaylistStatus.EXPANDED);
              Intent i = new Intent();
              i.setAction("torvevio.cartoon.dragon.Audio26446.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              i.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expandedPlaylist;
              Audio26446_PlaylistManager.currentPlaylist = currentPlaylist;
              i.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
              sendBroadcast(i);
              // Runs after the EXPANDED broadcast, so the stored status moves from EXPANDED to
              // SAVING, then to SAVED or ERROR_SAVING.
              if (save) {
                savePlaylist(expandedPlaylist, filename);
              }
            } else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, currentPlaylistID);
            }
          }
        } else {
          // Reached when no LOAD or setCurrentPlaylist has provided a playlist yet.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("torvevio.cartoon.dragon.Audio26446.PlaylistManager.action.SAVE".equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // A null current playlist or a missing filename ends in ERROR_SAVING inside savePlaylist.
        savePlaylist(currentPlaylist, intent.getStringExtra("torvevio.cartoon.dragon.PlaylistManager.extra.FILENAME"));
      } else if ("torvevio.cartoon.dragon.Audio26446.PlaylistManager.action.CANCEL".equals(action)) {
        // Cancellation is handled in onStartCommand.
      }
    }
  }
  
  /**
   * Runs on the main thread, so CANCEL can reach a job already running on the worker. super still
   * queues the CANCEL intent, which onHandleIntent ignores.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if ("torvevio.cartoon.dragon.Audio26446.PlaylistManager.action.CANCEL".equals(action)) {
        cancelled = true;
        if (cache != null) {
          cache.state = CacheState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

}
