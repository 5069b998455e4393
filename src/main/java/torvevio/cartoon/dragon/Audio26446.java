/*
 * Runs a list screen for one fixed audio playlist: the tracks fill the list, and transport
 * buttons, a seek bar and shuffle and repeat indicators drive a bound AudioService. The playlist
 * is either built directly from an asset path or, when Playlist.isExpandable says so, loaded,
 * expanded and saved by the Audio26446_PlaylistManager service, with results arriving as
 * broadcasts. onStart binds the audio and cache services and registers three receivers, and onStop
 * undoes all of this, so the two must stay paired. Shuffle and repeat modes persist in a shared
 * preferences file, and the list scroll position persists in the activity's own preferences.
 * Per-track actions go through a context menu whose item IDs carry list positions.
 */
package torvevio.cartoon.dragon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * List activity that also serves as the click listener for every transport control and mode
 * indicator, dispatching on the view ID in onClick. Most service calls are guarded by an
 * audioService null check, because the service reference is only filled in by the connection
 * callback some time after bindService in onStart.
 */
public class Audio26446
    extends SherlockListActivity
    implements View.OnClickListener
{   
    /**
     * Shared by every instance of the activity; onCreate asks it for the "classic" theme to style
     * the action bar before the per-player theme is applied.
     */
    private static ThemeFactory themeHelper = new ThemeFactory();
    
    static boolean autoResume = true;
    
    /**
     * When true, the next refreshList call that has both a playlist and a service may start track
     * 0 and then clears the flag; onCreate resets it to false on every creation.
     */
    boolean needsInitialScroll;
    
    /**
     * The value -1 means not yet chosen; onCreate fills it once from ActivityHelper.getThemeIndex,
     * and it then picks the action bar theme and layout and the fallback share label.
     */
    int playerType = -1;
    
    /**
     * Vertical scroll of the track-info dialog, read from its ScrollView in onSaveInstanceState
     * and restored into this field in onCreate.
     */
    int trackInfoScrollY;
    
    /**
     * Stays -1 until onCreate reads the rotation of the default display.
     */
    private int displayRotation = -1;
    
    // Offset added to list positions to get playlist indices.
    private int listPositionOffset;
    
    // Constants to identify dialogs.
    private static final int ERROR_DIALOG = 0;
    /**
     * INFO_DIALOG shows already-fetched metadata; WAIT_DIALOG shows an indeterminate spinner, and
     * preparing it in onPrepareDialog is what starts the background metadata load.
     */
    static final int INFO_DIALOG = 2;
    static final int WAIT_DIALOG = 3;
    
    // Context menu groups.
    private static final int CONTEXT_MENU_SET_RINGTONE = 1;
    /**
     * Each value is a context menu group ID, and onContextItemSelected switches on the group to
     * pick the action while the item ID carries the list position.
     */
    private static final int CONTEXT_MENU_SET_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_SET_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    /**
     * onCreateContextMenu adds items only for the track-info, ringtone, notification, alarm and
     * share groups; the groups from here down are still handled by onContextItemSelected for any
     * menu item that carries them.
     */
    private static final int CONTEXT_MENU_DOWNLOAD_PLAY_NEXT = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_SELECT = 14;
    private static final int CONTEXT_MENU_PLAY = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_RESET_POSITION = 18;
    private static final int CONTEXT_MENU_DELETE = 19;
    
    // Media controller buttons.
    private ImageButton playButton;
    /**
     * Looked up lazily and cached; updatePlayPauseButtons makes exactly one of playButton and
     * pauseButton visible at a time whenever both are found.
     */
    private ImageButton pauseButton;

    /**
     * Chooses how the playlist is sourced: true means through the manager service (load, expand,
     * save), false means built directly in onCreate. It is saved across recreation and also gates
     * the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;

    // Saved instance state keys.
    private static final String PLAYLIST_EXPANDABLE_KEY =
        "PlaylistIsExpandable";
    
    /**
     * Each of these keys is written in onSaveInstanceState and read back in onCreate, so a key
     * renamed in one place must be renamed in the other.
     */
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY =
        "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY =
        "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    /**
     * Holds pendingTrackItem as a Parcelable; its presence on restore tells onCreate that a
     * metadata load was under way.
     */
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    /**
     * Restores refreshProgressPending so a spinner requested before the menu existed still appears
     * after recreation.
     */
    private static final String PROGRESS_PENDING_KEY =
        "StartProgressWhenActionReady";
    /**
     * Restores needRefreshAction, which decides whether onCreateOptionsMenu keeps the refresh
     * item.
     */
    private static final String NEED_REFRESH_KEY = "NeedRefreshAction";
    private static final String STATUS_TEXT_KEY = "StatusText";
    
    // The playlist file name.
    private static final String FILENAME =
        "Audio26446_playlist.json";
    
    // The amount of time in milliseconds before automatically refreshing the
    // playlist.
    private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000; // 24 hours
    
    /**
     * True while the track-info dialog should be populated; onPrepareDialog fills the dialog only
     * when it is set, and when it is restored as true onCreate loads the playlist with a maximum
     * age of 0 instead of 24 hours.
     */
    boolean showingTrackInfo;

    // These are used to keep the track-info dialog current across orientation
    // changes.
    String trackInfoTitle;
    /**
     * These fields and trackInfoTitle are what onPrepareDialog copies into the info dialog; a null
     * or empty value hides that row together with its heading and divider line.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    
    // Set while the activity is being recreated for a configuration change.
    private boolean retainingConfiguration;

    /**
     * One Toast is created lazily and reused by showToast, so a new status message replaces the
     * text of the one on screen instead of queueing behind it.
     */
    private Toast statusToast = null;
    
    // Task loading the track info.
    MetadataTaskListener infoLoadTask;
    
    /**
     * Cancelled and cleared in onStop, while infoLoadTask is cancelled in onDestroy; the two are
     * separate references and neither clears the other.
     */
    private MetadataTaskListener trackInfoTask;
    
    /**
     * Inflated when onCreateDialog builds INFO_DIALOG and reused by onPrepareDialog and
     * onSaveInstanceState; it stays null until that dialog has been created once.
     */
    private View trackInfoView;
    
    /**
     * Cached title view; playTrack and onStop set it to null, and refreshSeekBar reloads the
     * now-playing title only when it is null.
     */
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle, recorded even when the view is missing so that
     * onSaveInstanceState can carry it across recreation.
     */
    String statusText;
    
    // Widgets and their values for updating the song position.
    TextView currentTimeView;
    /**
     * Both time views are looked up on first use; seekBar is looked up again by every
     * refreshSeekBar call and cleared in onStop.
     */
    private TextView totalTimeView;
    SeekBar seekBar;
    
    /**
     * Released in onDestroy by clearing both its image and its background drawable.
     */
    private ImageView backgroundImage;
    
    // Flags indicating whether the app is bound to the audio service.
    boolean serviceBound = false;
    /**
     * True from the bindService call until the binding is torn down; together with serviceBound it
     * stops onStart from binding twice while a connection is still pending.
     */
    private boolean serviceBinding = false;
    
    // Reference to the audio service.
    AudioService audioService;
    boolean cacheServiceBound;
    
    // Reference to the audio service connection created in onStart and used
    // in onStop.
    private ServiceConnection audioServiceConnection =
        new AudioServiceConnection(this);
    
    // Broadcast receiver to receive status updates from the service.
    private AudioServiceReceiver audioServiceReceiver;
    
    /**
     * Bound on every onStart and unbound on every onStop without a flag, so the two calls must
     * stay strictly paired.
     */
    private ServiceConnection cacheServiceConnection =
        new CacheServiceConnection(this);
    
    // Repeatedly runs its callback; started by startTimeBlink() and stopped by
    // stopTimeBlink().
    DelayedUpdater seekBarUpdater = new DelayedUpdater(new SeekBarCallback(this));
    
    // Runnable to update the seek bar position in the playing state.
    Runnable seekBarUpdateRunnable = new SeekUpdateTask(this);
    
    /**
     * These flags gate both the context menu items added in onCreateContextMenu and their handling
     * in onContextItemSelected; shareMenuEnabled instead decides whether the options menu keeps
     * its share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    
    // Broadcast receiver to receive results from the playlist-manager service.
    private PlaylistManagerReceiver playlistManagerReceiver;
    
    // Broadcast receiver to receive results from the set-ringtone service.
    private SetRingtoneReceiver ringtoneReceiver;
    
    // Audio cache service.
    AudioCacheService audioCacheService;
    
    // The currently-loading track-info item, saved until the next orientation
    // change.
    AudioItem pendingTrackItem;
    
    // The activity's playlist.
    Playlist playlist;
    
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private StreamType streamType = StreamType.STREAM;

    PendingTask pendingTask;
    
    // Used to save the track-list position across configuration changes.
    private Parcelable savedListState;
    
    // The refresh progress indicator.
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh spinner is requested before the menu item exists; onCreateOptionsMenu
     * applies it once the item is found, and hideRefreshProgress clears it.
     */
    private boolean refreshProgressPending;
    
    boolean unusedFlag = false;
    
    /**
     * When false, onCreateOptionsMenu removes the refresh item and leaves refreshMenuItem null.
     */
    private boolean needRefreshAction;
    
    /**
     * Created on the thread that builds the activity, so the error and empty tasks posted from
     * onPrepareDialog run on the UI thread after the current call has returned.
     */
    private final Handler uiHandler = new Handler();
    
    /**
     * Builds the share text for one item. A non-empty title gets a parenthesised list of the
     * non-empty track, album and artist in that order, and URL items then get their URI appended
     * after a space. Example: title "Song", track "3", no album, artist "Band" gives "Song (3,
     * Band)". With no title, the URI alone is used, and with neither the empty text is passed on.
     */
    private String describeItem(AudioItem item)
    {
        // Stays empty when the item is null or has no title and no URI, but it is still run
        // through the format string below.
        String text = "";
        
        if(item != null)
        {
            String title = item.getTitle();
            
            if((title != null) && (title.length() > 0))
            {
                String track = item.getTrack();
                String album = item.getAlbum();
                String artist = item.getArtist();
                
                boolean trackFlag =
                    ((track != null) && (track.length() > 0));
                boolean albumFlag =
                    ((album != null) && (album.length() > 0));
                boolean artistFlag =
                    ((artist != null) && (artist.length() > 0));
                
                // The parentheses are added only when at least one of the three parts is present,
                // so a bare title gets no trailing "()".
                if(trackFlag || albumFlag || artistFlag)
                {
                    title += " (";
    
                    // Commas go only between present parts: track then album then artist, skipping
                    // any that are empty, so there is never a leading or doubled comma.
                    if(trackFlag)
                    {
                        title += track;
                        
                        if(albumFlag)
                        {
                            title += (", " + album);
                        }
                        
                        if(artistFlag)
                        {
                            title += (", " + artist);
                        }
                    }
                    else if(albumFlag)
                    {
                        title += album;
                        
                        if(artistFlag)
                        {
                            title += (", " + artist);
                        }
                    }
                    else if(artistFlag)
                    {
                        title += artist;
                    }
                    
                    title += ")";
                }
    
                // Only URL items expose their URI here; other items show just the title and its
                // details.
                if(item.isUrl())
                {
                    if(title.length() > 0)
                    {
                        title += " ";
                    }
                    
                    title += item.getUri();
                }
                
                text = title;
            }
            else
            {
                // Fallback used when the title is missing or empty.
                String uri = item.getUri();
                
                if((uri != null) && (uri.length() > 0))
                {
                    text = item.getUri();
                }
            }
        }

        // Every path ends here, so the result always goes through the listening_to format string,
        // even for a null item.
        return getString(R.string.listening_to, text);
    }
    
    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid and yields an item, and that the item is not a live stream, showing a specific
     * toast for each failure. On success it hands the item, the playlist folder and the
     * RingtoneManager type to SetRingtoneService; the outcome comes back through ringtoneReceiver,
     * which onStart registers.
     */
    private void setAsRingtone(int itemIndex, int type)
    {        
        // Storage is checked first, so a missing card gives the storage message even when no
        // playlist is loaded.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            AudioItem item = null;
    
            if(playlist != null)
            {
                if(playlist.isValidIndex(itemIndex))
                {
                    item = playlist.getItem(itemIndex);
                }
                
                if(item != null)
                {
                    // A live stream has no fixed file to install, so getTypeLabel names the
                    // rejected type in the message.
                    if(item.getType().isLiveStream())
                    {
                        String toastText = getString(R.string.unable_to_set_live_stream, getTypeLabel(type));
                        Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Notification and alarm sounds are set on any device, but a ringtone only
                        // when isGsmPhone reports a phone radio; otherwise the Wi-Fi message is
                        // shown.
                        if((isGsmPhone()) || (type != RingtoneManager.TYPE_RINGTONE))
                        {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("torvevio.cartoon.dragon.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("torvevio.cartoon.dragon.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("torvevio.cartoon.dragon.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String toastText = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type));
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the manager service to load FILENAME, passing the maximum acceptable age; onCreate
     * passes 0 when restoring a dialog or a pending load. The result arrives as a PLAYLIST_LOADED
     * or PLAYLIST_NOT_LOADED broadcast to the receiver registered in onStart, and that receiver is
     * only live between onStart and onStop.
     */
    private void loadPlaylist(long maxAgeMillisecs)
    {
        Intent intent = new Intent("torvevio.cartoon.dragon.Audio26446.PlaylistManager.action.LOAD", null,
            this, Audio26446_PlaylistManager.class);
        intent.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.FILENAME", FILENAME);
        intent.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        
        startService(intent);
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon; the method does nothing when the
     * indicator view is not in the layout.
     */
    private void updateShuffleIndicator(ShuffleMode mode)
    {
        ImageView shuffleImageView = (ImageView)findViewById(R.id.indicator_shuffle);
        
        if(shuffleImageView != null)
        {
            switch(mode)
            {
                case SEQUENTIAL:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                    
                case SHUFFLE:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                    
                default:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity playlist and to the service's playlist, refreshes the
     * indicator, persists the mode under PLAYLIST_MODE and optionally shows a toast. Turning
     * shuffle on reshuffles the activity playlist every time, but the service copy is reshuffled
     * only when no local playlist exists or hasSameOrder reports that its order differs from the
     * local one.
     */
    private void setShuffleMode(ShuffleMode mode, String toastText)
    {
        if(playlist != null)
        {
            playlist.setShuffleMode(mode);
            
            if(mode == ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        
        // The service playlist is updated even when there is no local playlist, so the indicator
        // and service stay in step before a load finishes.
        Playlist servicePlaylist = null;
        
        if(audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }

        if(servicePlaylist != null)
        {
            servicePlaylist.setShuffleMode(mode);
            
            if(mode == ShuffleMode.SHUFFLE)
            {
                if((playlist == null) || (!servicePlaylist.hasSameOrder(playlist)))
                {
                    servicePlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(mode);
        
        // This named file is shared with getShuffleMode and getRepeatMode; the list position goes
        // into the activity's own getPreferences file instead.
        SharedPreferences playerState =
            getSharedPreferences("torvevio.cartoon.dragon.AudioActivity",
            Context.MODE_PRIVATE);

        if(playerState != null)
        {
            SharedPreferences.Editor ed = playerState.edit();
            
            if(ed != null)
            {
                ed.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so getShuffleMode sees the new value on the very
                // next call.
                ed.commit();
            }
        }

        // A null or empty toast text, as passed from the options menu, changes the mode silently.
        if((toastText != null) && (toastText.length() > 0))
        {
            showToast(toastText);
        }
    }

    /**
     * Maps each RepeatMode to its icon, falling back to the off icon; it does nothing when the
     * indicator view is absent.
     */
    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView repeatImageView = (ImageView)findViewById(R.id.indicator_repeat);
        
        if(repeatImageView != null)
        {
            switch(mode)
            {
                case OFF:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                    
                case ONE_TRACK:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                    
                case ALL_TRACKS:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                    
                default:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and the local playlist, each when present, updates the
     * indicator, persists it under REPEAT_MODE, and shows the toast only when its text is
     * non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String toastText)
    {
        if(audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        
        if(playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
        
        updateRepeatIndicator(mode);
        
        SharedPreferences playerState =
            getSharedPreferences("torvevio.cartoon.dragon.AudioActivity",
            Context.MODE_PRIVATE);

        if(playerState != null)
        {
            SharedPreferences.Editor ed = playerState.edit();
            
            if(ed != null)
            {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }

        if((toastText != null) && (toastText.length() > 0))
        {
            showToast(toastText);
        }
    }
    
    /**
     * Binds the current playlist to the list, creating the PlaylistAdapter on the first call and
     * swapping its playlist afterwards. It then restores the saved scroll position and, if
     * needsInitialScroll is set, may start playback from the top.
     */
    void refreshList(ListView list)
    {
        if(list != null)
        {
            // The adapter is created once and then only given the new playlist, so the list keeps
            // its adapter across reloads.
            if(getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if(adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // Set the position of the song list.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            
            if(settings != null)
            {
                // Reads what saveListPosition stored; with nothing saved both default to 0, which
                // places the first row flush at the top.
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // Needs both a playlist and a bound service; when either is missing the flag stays set
            // and a later refreshList call can still act on it.
            if(needsInitialScroll && (playlist != null) && (audioService != null)) 
            {
                boolean samePlaylist = 
                    playlist.isSamePlaylist(audioService.getPlaylist());
                
                // Starts track 0 when the service is stopped, or when it is paused on a different
                // playlist; a paused service on this same playlist, or one that is playing, is
                // left alone.
                if((audioService.isStopped()) ||
                   ((audioService.isPaused()) &&
                    (!samePlaylist)))
                {
                    playTrack(0);
                }
                
                needsInitialScroll = false;
            }
        }
    }
    
    /**
     * Ignores null or empty text; otherwise it reuses the single statusToast so consecutive
     * messages overwrite each other.
     */
    private void showToast(String text)
    {
        if((text != null) && (text.length() > 0))
        {
            if(statusToast == null)
            {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            
            if(statusToast != null)
            {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }
    
    /**
     * The pause button shows only when the service is playing and isPlayingPlaylist reports that
     * it holds this activity's playlist; in every other case the play button shows, so playback of
     * another playlist still offers Play here.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean showPauseButton = isPlaying && isPlayingPlaylist();
        
        if(playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        
        if(playButton != null)
        {
            if(showPauseButton)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if(pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        
        if(pauseButton != null)
        {
            if(showPauseButton)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    // Returns true when the cache service has a file for the given URI.
    boolean isTrackCached(String uri)
    {
        return (audioCacheService != null) &&
               (uri != null) &&
               (uri.length() > 0) &&
               new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Starts playback of one playlist index. It marks the index as current, gives the whole
     * playlist to the service and sends the play action with TRACK_INDEX. The intent is started,
     * not only bound, so playback can go on after onStop unbinds. When not yet bound it binds with
     * the same intent; otherwise it refreshes the seek bar at once.
     */
    void playTrack(int item)
    {
        if(playlist != null)
        {
            playlist.setCurrentIndex(item);
        }
        
        // Assumes the list adapter has already been set by refreshList; the item is taken from the
        // adapter by the same index used on the playlist.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(item);
        
        if((audioItem != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            
            audioService.prepare();
            // Called with false before the play action here and before pause, stop and reset in
            // the context menu.
            audioService.setAutoResume(false);
            
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                audioService.getClass());
            
            intent.putExtra("torvevio.cartoon.dragon.extra.TRACK_INDEX", item);
            
            startService(intent);
            
            // Clearing the cached view makes refreshSeekBar fetch and show the new now-playing
            // title.
            trackTitleView = null;
            
            if(!serviceBound)
            {
                // Marked before binding so onStart will not start a second bind while this one is
                // pending.
                serviceBinding = true;

                bindService(intent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshSeekBar();
            }
        }
    }
    
    // Hands a newly loaded playlist to the audio service, keeping the
    // service's current track selected when it is in the new playlist.
    void updateServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing unless both the service and the new playlist exist. When the service is
        // playing some other playlist (matches fails) and the new list is not a version of it
        // (isSamePlaylist fails), it returns before handing anything over.
        if((audioService != null) && (newPlaylist != null))
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            
            if(servicePlaylist != null)
            {
                // Playlist.sync is called before the playlists are compared.
                Playlist.sync();
                
                if(!servicePlaylist.matches(playlist))
                {
                    if(!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    
                    // The service's own index is trusted only when it still points at the item the
                    // service is actually playing; otherwise the item is looked up in the new
                    // list.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    
                    if((trackIndex == -1) ||
                       (!AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        
                        if(currentItem != null)
                        {
                            // Searches by item identity first, then by URI. Example: service index
                            // 4 no longer matches its current item; the item is found at 7 in the
                            // new list, so index 7 becomes current.
                            trackIndex = newPlaylist.indexOfItem(currentItem);
                            
                            if(trackIndex == -1)
                            {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }
                    
                    // Skipped when no index was found (-1), leaving the new playlist's current
                    // index unchanged.
                    if(newPlaylist.isValidIndex(trackIndex))
                    {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                
                // The player state is copied whenever the service has a playlist, including when
                // the match check above is skipped.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            
            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
        }
    }
    
    private void setTotalTimeText(String text)
    {
        if(totalTimeView == null)
        {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        
        if(totalTimeView != null)
        {
            totalTimeView.setText(text);
        }
    }
    
    /**
     * Returns the localised name for the three RingtoneManager types and throws
     * IllegalArgumentException for any other value; every caller in this class passes one of the
     * three.
     */
    String getTypeLabel(int type)
    {
        String label = null;
        
        switch(type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
                
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
                    
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return label;
    }

    void setCurrentTimeText(String text)
    {
        if(currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        
        if(currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }
    
    /**
     * Records the text in statusText before updating the view, so the text survives recreation
     * even when the view is not found.
     */
    final void setTrackTitle(String text)
    {
        statusText = text;

        if(trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        
        if(trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * Builds a fresh playlist from the asset path with the saved shuffle and repeat modes and
     * registers it as the manager's current playlist before starting the EXPAND action. The intent
     * carries the resource IDs of the track file, title, description and type arrays and asks for
     * a save afterwards. The result arrives as a PLAYLIST_EXPANDED broadcast, and the refresh
     * spinner shows until then.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("torvevio.cartoon.dragon.Audio26446.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio26446_PlaylistManager.class);
        
        PlaylistBuilder builder =
            new PlaylistBuilder(this);

        Playlist newPlaylist =
            builder.setPath("Audio26446/playlist_253417_266178_26446")
            .setType(PlaylistType.AUTOMATIC)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setActivityName(getClass().getName())
            .build();

        if(newPlaylist != null)
        {
            // Must run before startService, because the service reads the playlist from this
            // static slot, not from the intent.
            Audio26446_PlaylistManager.setCurrentPlaylist(newPlaylist);

            intent.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.FILES_RES_ID", R.array.Audio26446_track_files);
            intent.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio26446_track_titles);
            intent.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio26446_track_descriptions);
            intent.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio26446_track_types);
            intent.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.FILENAME", FILENAME);
            intent.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            
            startService(intent);
            
            showRefreshProgress();
        }
        else
        {
            // When the builder returns null the old playlist stays, and the list is redrawn from
            // it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
    /**
     * Reads REPEAT_MODE from the shared player-state file, defaulting to OFF when the key is
     * absent. valueOf throws IllegalArgumentException when the stored name matches no constant.
     * The playlist, the service and OFF are consulted, in that order, only when no mode was read.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        
        SharedPreferences playerState =
            getSharedPreferences("torvevio.cartoon.dragon.AudioActivity",
            Context.MODE_PRIVATE);
        
        if(playerState != null)
        {
            mode = RepeatMode.valueOf(playerState.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        
        if(mode == null)
        {
            if(playlist != null)
            {
                mode = playlist.getRepeatMode();
            }
            else if(audioService != null)
            {
                mode = audioService.getRepeatMode();
            }
            else
            {
                mode = RepeatMode.OFF;
            }
        }
        
        return mode;
    }
    
    /**
     * Same scheme as getRepeatMode, using the PLAYLIST_MODE key and a SEQUENTIAL default.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode mode = null;
        
        SharedPreferences playerState =
            getSharedPreferences("torvevio.cartoon.dragon.AudioActivity",
            Context.MODE_PRIVATE);
        
        if(playerState != null)
        {
            mode = ShuffleMode.valueOf(playerState.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }
        
        if(mode == null)
        {
            if(playlist != null)
            {
                mode = playlist.getShuffleMode();
            }
            else if(audioService != null)
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }
    
    /**
     * Stores the first visible row and the pixel offset of its top edge so that refreshList can
     * restore the exact scroll. Example: row 12 first, scrolled 30 px under the top, stores 12 and
     * -30, which setSelectionFromTop(12, -30) reproduces. The player state and current index are
     * written too when a playlist exists.
     */
    private void saveListPosition()
    {
        int listIndex =
            getListView().getFirstVisiblePosition();
            
        View listTopView =
            getListView().getChildAt(0);

        // With no rows laid out the offset is taken as 0.
        int listTop = (listTopView == null) ? 0 : listTopView.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        
        if(settings != null)
        {
            SharedPreferences.Editor ed = settings.edit();
        
            if(ed != null)
            {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);

                if(playlist != null)
                {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                
                ed.commit();
            }
        }
    }
    
    /**
     * True only when the service and the local playlist both exist and isSamePlaylist accepts the
     * service's playlist; the transport handlers use this to choose between commanding the service
     * and moving only the local cursor.
     */
    final boolean isPlayingPlaylist()
    {
        boolean isPlayingFlag = false;
        
        if(audioService != null)
        {
            if(playlist != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                
                isPlayingFlag = playlist.isSamePlaylist(servicePlaylist);
            }
        }
        
        return isPlayingFlag;
    }
    
    // Stops the updater and leaves the current-time text visible.
    void stopTimeBlink()
    {
        // Does nothing until currentTimeView has been looked up. It removes the pending callback
        // directly from the updater's handler and marks it stopped, so a later startTimeBlink can
        // post it again.
        if((seekBarUpdater != null) && (currentTimeView != null))
        {
            DelayedUpdater updater = seekBarUpdater;
            updater.handler.removeCallbacks(updater.runnable);
            updater.running = false;
            
            // Forces the time text visible whatever state the repeating callback left it in.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Returns true when no TelephonyManager is available; otherwise true for any phone type other
     * than PHONE_TYPE_NONE, so only devices with no phone radio give false.
     */
    private boolean isGsmPhone()
    {
        boolean result = true;
        
        TelephonyManager telephonyManager =
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        
        if(telephonyManager != null)
        {
            result = (telephonyManager.getPhoneType() !=
                TelephonyManager.PHONE_TYPE_NONE);
        }
        
        return result;
    }

    /**
     * Builds the plain-text ACTION_SEND intent. It prefers the service's now-playing text,
     * ignoring the no_track placeholder and adding the URI for URL items, then falls back to
     * describing the local current item, and finally to a generic label for playerType.
     * onCreateOptionsMenu gives this intent to the share provider once, so that text reflects the
     * state at menu creation.
     */
    private Intent createShareIntent()
    {
        String sharedText = "";

        // Use the currently-playing track as the subject.
        if((audioService != null) && (audioService.hasTrack()))
        {
            String title = audioService.getNowPlayingText();
            
            if((title != null) &&
               (title.length() > 0) &&
               (!title.equals(getString(R.string.no_track))))
            {
                sharedText = getString(R.string.listening_to, title);
            }
            
            AudioItem item = audioService.getCurrentItem();
            
            if((item != null) && (item.isUrl()))
            {
                if(sharedText.length() > 0)
                {
                    sharedText += " ";
                }
                
                sharedText += item.getUri();
            }
        }
        else
        {
            // Used only when the service has no track; -1 means the playlist has no current item,
            // and the text then stays empty.
            if((playlist != null) &&
               (playlist.getCurrentIndex() != -1))
            {
                AudioItem item = playlist.getCurrentItem();
                
                sharedText = describeItem(item);
            }
        }
        
        // Last resort so the shared text is never empty: "listening to" plus the player's label.
        if(sharedText.length() == 0 )
        {
            sharedText =
                getString(R.string.listening_to,
                ActivityHelper.getLabel(this, playerType));
        }
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sharedText);
        
        return intent;
    }
    
    /**
     * Shows the indeterminate spinner in the refresh action when that item exists; otherwise it
     * records the request in refreshProgressPending so onCreateOptionsMenu can apply it later.
     */
    private void showRefreshProgress()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

            refreshProgressPending = false;
        }
        else
        {
            refreshProgressPending = true;
        }
    }
    
    /**
     * Puts the seek bar back to 0 and the elapsed time to "0:00", looking the seek bar up first if
     * it is not cached.
     */
    void resetSeekBar()
    {
        if(seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        
        if(seekBar != null)
        {
            seekBar.setProgress(0);
        }
        
        setCurrentTimeText("0:00");
    }
    
    /**
     * Clears the pending flag even when there is no menu item, so a request made before the menu
     * existed is dropped too.
     */
    final void hideRefreshProgress()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }

        refreshProgressPending = false;
    }
    
    /**
     * Syncs the seek bar, time labels, title and buttons with the service. The control is enabled
     * only when the service is playing this activity's playlist; otherwise it is disabled and left
     * as it is.
     */
    final void refreshSeekBar()
    {
        // Looked up on every call instead of reusing the cache, since onStop sets seekBar to null.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        
        if(seekBar != null)
        {
            if((audioService != null) && (isPlayingPlaylist()))
            {
                seekBar.setEnabled(true);
                
                if(audioService.hasTrack())
                {
                    // The bar's range equals the track duration, so progress values below use the
                    // same units as getPosition.
                    seekBar.setMax(audioService.getDuration());
                            
                    if(trackTitleView == null)
                    {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    
                    int position = audioService.getPosition();
    
                    // A position of -1 means unknown and shows as 0:00.
                    if(position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
    
                    int total = audioService.getDuration();
    
                    if(total != -1)
                    {
                        setTotalTimeText(TimeFormatter.format(total));
                    }
                    else
                    {
                        setTotalTimeText("0:00");
                    }
        
                    if(audioService.isPlaying())
                    {
                        // Schedules seekBarUpdateRunnable one second later only while playing; a
                        // paused track keeps a static position.
                        seekBar.postDelayed(seekBarUpdateRunnable, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
    
                // A new listener is set on every refresh, replacing the old one rather than adding
                // to it.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else 
            {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Registers the current playlist with the manager before starting the SAVE action, in the same
     * order and for the same reason as in expandPlaylist; it is called from onStop when the
     * manager is not busy.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("torvevio.cartoon.dragon.Audio26446.PlaylistManager.action.SAVE", null,
            this, Audio26446_PlaylistManager.class);
        
        intent.putExtra("torvevio.cartoon.dragon.PlaylistManager.extra.FILENAME", FILENAME);

        Audio26446_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }
    
    // Starts the updater if it isn't running yet.
    void startTimeBlink()
    {
        // The running flag keeps a second call from posting the runnable twice, which would double
        // the update rate.
        if(seekBarUpdater != null)
        {
            DelayedUpdater updater = seekBarUpdater;
            
            if(!updater.running)
            {
                updater.handler.postDelayed(updater.runnable, updater.delay);
                updater.running = true;
            }
        }
    }
    
    /**
     * Redraws both indicators from the persisted modes, not from the playlist or service.
     */
    void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    @Override 
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed()
    {
        // Reported before super.onBackPressed, which may finish the activity.
        AnalyticsTracker.onBackPressed(this);
        
        super.onBackPressed();
    }
    
    /**
     * Dispatches on the clicked view's ID. Play, pause and stop send the matching service action,
     * but only when the service is bound. Previous and next go to the service when it is playing
     * this playlist, and otherwise just move the local playlist cursor and redraw the list. The
     * two indicator boxes toggle shuffle and cycle repeat.
     */
    @Override
    public void onClick(View view)
    {
        if(view != null)
        {
            Intent intent;
            
            int id = view.getId();
            
            if(id == R.id.play)
            {
                if(audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    
                    intent = new Intent(audioService.getPlayAction(), null, this, 
                        audioService.getClass());
        
                    // Index 0 is used only when no playlist exists; otherwise the playlist's
                    // current index is sent, which elsewhere in this class can be -1.
                    int trackIndex = 0;
                    
                    if(playlist != null)
                    {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    
                    intent.putExtra("torvevio.cartoon.dragon.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("torvevio.cartoon.dragon.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }    
            }
            else if(id == R.id.pause)
            {
                if(audioService != null)
                {
                    intent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                    startService(intent);
                }
            }
            else if(id == R.id.stop)
            {
                if(audioService != null)
                {
                    intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                    startService(intent);
                }
            }
            else if(id == R.id.prev)
            {
                // A true result already implies audioService is non-null, since isPlayingPlaylist
                // checks it.
                boolean navigateInService =
                    isPlayingPlaylist();

                if(navigateInService)
                {
                    intent = new Intent(audioService.getPrevAction(), null, this,
                        audioService.getClass());
                    
                    startService(intent);
                }
                else
                {
                    if(playlist != null)
                    {
                        // Only the local cursor moves; nothing plays, and notifyDataSetChanged
                        // redraws the row highlight.
                        playlist.previous();
                        
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if(id == R.id.next)
            {
                boolean navigateInService =
                    isPlayingPlaylist();

                if(navigateInService)
                {
                    intent = new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());
                    
                    startService(intent);
                }
                else 
                {
                    if(playlist != null)
                    {
                        // MANUAL is passed as the reason for the local advance.
                        playlist.next(AdvanceReason.MANUAL);
                        
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if(id == R.id.indicator_shuffle_box)
            {
                ShuffleMode curMode = getShuffleMode();
                
                // Two-state toggle: SEQUENTIAL turns shuffle on, and any other mode turns it off.
                if(curMode == ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                }
                else
                {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if(id == R.id.indicator_repeat_box)
            {
                RepeatMode curMode = getRepeatMode();
                
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
                switch(curMode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                        break;
                        
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                        break;
                        
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * Maps a chosen context item back to a playlist index and acts by group. The menu uses the
     * framework MenuItem type, not the action bar one used in the options menu. Ringtone actions
     * respect their enable flags, downloads skip live streams and items that are not downloadable,
     * and pause, stop and reset act on the service only for its current track.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;
        
        // onCreateContextMenu stores the list position as the item ID, so an ID of -1 means the
        // item did not come from that menu and goes straight to super.
        int position = item.getItemId();

        if(position != -1)
        {
            // Example: with an offset of 2, list position 3 addresses playlist index 5;
            // onListItemClick and onCreateContextMenu use the same sum.
            position += listPositionOffset;
            
            int groupId = item.getGroupId();
            
            switch(groupId)
            {
                case CONTEXT_MENU_SET_RINGTONE:
                    if(ringtoneEnabled)
                    {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case CONTEXT_MENU_SET_NOTIFICATION_SOUND:
                    if(notificationSoundEnabled)
                    {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                    
                case CONTEXT_MENU_SET_ALARM_SOUND:
                    if(alarmSoundEnabled)
                    {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case CONTEXT_MENU_TRACK_INFO:
                    if(playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                
                        if(audioItem != null)
                        {
                            // Stored before showDialog so that onPrepareDialog, which showDialog
                            // triggers, knows which item to load metadata for.
                            pendingTrackItem = audioItem;
                            
                            showDialog(WAIT_DIALOG);
                        }
                    }
                    
                    break;
                
                case CONTEXT_MENU_SHARE:
                    if(shareEnabled)
                    {
                        String sharedText = "";
                        Intent intent = null;
                    
                        if(playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(position);
                            
                            if(audioItem != null)
                            {
                                sharedText = describeItem(audioItem);
            
                                // Same empty-text fallback as createShareIntent, using the generic
                                // player label.
                                if(sharedText.length() == 0)
                                {
                                    sharedText = 
                                        getString(R.string.listening_to,
                                        ActivityHelper.getLabel(this, playerType));
                                }
                                
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();    
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        
                        if(intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;
                
                case CONTEXT_MENU_DOWNLOAD_PLAY_NEXT:
                    if(playlist != null)
                    {
                        AudioItem audioItem = 
                            playlist.getItem(position);
                        
                        if((audioItem != null) &&
                           (audioItem.isDownloadable()) &&
                           (!audioItem.getType().isLiveStream()))
                        {
                            // The bound cache service is called directly; when it is not bound,
                            // the same request goes out as a DOWNLOAD intent that starts the
                            // service. The third argument is true here and false for
                            // CONTEXT_MENU_DOWNLOAD, matching the AUTOPLAY extra on the intent
                            // path.
                            if(audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent;
                                
                                intent =
                                    new Intent("torvevio.cartoon.dragon.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                
                                intent.putExtra("torvevio.cartoon.dragon.extra.FROM_URI",
                                    audioItem.getUri());
                                
                                intent.putExtra("torvevio.cartoon.dragon.extra.AUTOPLAY", true);
                                
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_DOWNLOAD:
                    if(playlist != null)
                    {
                        AudioItem audioItem = 
                            playlist.getItem(position);

                        if((audioItem != null) &&
                           (audioItem.isDownloadable()) &&
                           (!audioItem.getType().isLiveStream()))
                        {
                            if(audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent;
                                
                                intent =
                                    new Intent("torvevio.cartoon.dragon.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                
                                intent.putExtra("torvevio.cartoon.dragon.extra.FROM_URI",
                                    audioItem.getUri());
                                
                                intent.putExtra("torvevio.cartoon.dragon.extra.AUTOPLAY", false);
                                
                                startService(intent);
                            }
                        }
                    }
                    break;
                    
                case CONTEXT_MENU_CANCEL_DOWNLOAD:
                    // Unlike download and delete there is no intent fallback, so cancelling needs
                    // a bound cache service and otherwise does nothing.
                    if((playlist != null) && (audioCacheService != null))
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if(audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                
                case CONTEXT_MENU_SELECT:
                    playTrack(position);
                    break;
                    
                // Select and play both start the chosen track through playTrack.
                case CONTEXT_MENU_PLAY:
                    playTrack(position);
                    break;
                    
                case CONTEXT_MENU_PAUSE:
                    if((audioService != null) && (playlist != null))
                    {
                        boolean currentTrack = false;
                        
                        Playlist servicePlaylist =
                            audioService.getPlaylist();

                        // Pause acts only when the service holds this playlist and the chosen row
                        // is its current index; pausing from any other row does nothing.
                        if(playlist.isSamePlaylist(servicePlaylist))
                        {
                            currentTrack = playlist.isCurrentIndex(position);
                        }
                        
                        if(currentTrack)
                        {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            
                            Intent intent =
                                new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                    
                case CONTEXT_MENU_STOP:
                    if((audioService != null) && (playlist != null))
                    {
                        boolean currentTrack = false;
                        
                        Playlist servicePlaylist =
                            audioService.getPlaylist();

                        if(playlist.isSamePlaylist(servicePlaylist))
                        {
                            currentTrack = playlist.isCurrentIndex(position);
                        }
                        
                        if(currentTrack)
                        {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            
                            Intent intent =
                                new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                    
                case CONTEXT_MENU_RESET_POSITION:
                    if((audioService != null) && (playlist != null))
                    {
                        boolean changed;
                        
                        // When the row is the service's current track the live player also seeks
                        // to 0. Otherwise only the cached progress is reset, which needs the cache
                        // service, and with neither nothing changes and the list is not redrawn.
                        if(playlist.isSamePlaylist(audioService.getPlaylist()) &&
                           playlist.isCurrentIndex(position))
                        {
                            audioService.prepare();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            
                            if(audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            
                            changed = true;
                        }
                        else if(audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            changed = true;
                        }
                        else
                        {
                            changed = false;
                        }
                        
                        if(changed)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if(adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                    
                // Removes the cached copy of the item, directly when the cache service is bound
                // and otherwise through a DELETE intent.
                case CONTEXT_MENU_DELETE:
                    if(playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if(audioItem != null)
                        {
                            if(audioCacheService != null)
                            {
                                audioCacheService.deleteCached(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent;
                                
                                intent = new Intent("torvevio.cartoon.dragon.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                
                                intent.putExtra("torvevio.cartoon.dragon.extra.FROM_URI",
                                        audioItem.getUri());
                                
                                startService(intent);
                            }
                        }
                    }
                    break;
                    
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        
        return result;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Creation order: inflate the controls and wire the click listeners, apply the theme,
        // restore saved state, then obtain the playlist. The playlist comes from the manager
        // service when expandable, or is built directly, unless the manager is already busy
        // loading or expanding.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
          
        // Inflate the music controls.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        
        if(controlsStub != null)
        {
            // With NO_ID as the inflated ID the inflated root keeps the ID from its own layout, so
            // lookups by the control IDs still work.
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(ViewStub.NO_ID);
            View controlsView = controlsStub.inflate();
            
            if(controlsView == null)
            {
                controlsStub.setVisibility(View.GONE);
            }
            else
            {
                TextView titleView =
                    (TextView)controlsView.findViewById(R.id.track_title);
                
                if(titleView != null)
                {
                    String colorStr = "#bebebe";

                    try
                    {
                        // A short colour such as "#abc" becomes "#aabbcc" by doubling each digit,
                        // and "#fabc" becomes "#ffaabbcc"; a seven-character value matches neither
                        // case and passes through unchanged.
                        if(colorStr.charAt(0) == '#')
                        {
                            switch(colorStr.length())
                            {
                                // #rgb or #argb
                                case 4:
                                case 5:
                                    String newColorStr = "#";

                                    for(int i = 1; i < colorStr.length(); i++)
                                    {
                                        char charI = colorStr.charAt(i);
                                        newColorStr += charI;
                                        newColorStr += charI;
                                    }
                                    
                                    colorStr = newColorStr;
                                    
                                    break;
                            }
                        }
                        
                        // A string parseColor rejects is caught and ignored, leaving the layout's
                        // own text colour.
                        titleView.setTextColor(Color.parseColor(colorStr));
                    }
                    catch(IllegalArgumentException e)
                    {
                    }
                }
            }
        }
        
        if(playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        
        if(playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        
        if(pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        
        if(pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if(prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if(nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }
        
        View shuffleModeIndicator =
            findViewById(R.id.indicator_shuffle_box);
        
        if(shuffleModeIndicator != null)
        {
            shuffleModeIndicator.setOnClickListener(this);
        }
        
        View repeatModeIndicator =
            findViewById(R.id.indicator_repeat_box);
        
        if(repeatModeIndicator != null)
        {
            repeatModeIndicator.setOnClickListener(this);
        }

        // Resolved only while unset, so a value already set is kept.
        if(playerType == -1)
        {
            playerType = ActivityHelper.getThemeIndex(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        
        if(actionBar != null)
        {
            // The base "classic" action bar theme is applied before the per-player theme, so the
            // latter can override it.
            ActivityHelper.applyActionBarTheme(actionBar, 
                false, themeHelper.getTheme(this, "classic"));
            
            ActivityHelper.applyTheme(this, actionBar, playerType);
        }
        
        ListView listView = getListView();

        // Registering the list is what makes onCreateContextMenu receive AdapterContextMenuInfo
        // for long presses on rows.
        registerForContextMenu(listView);
        
        backgroundImage =
            (ImageView)findViewById(R.id.background_image);
        
        if(backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), 
                R.drawable.audio26446_background_image);
        }

        boolean wasLoading = false;
        
        // First see if we're recreating after an orientation change.
        if(savedInstanceState != null)
        {
            // Each restored value mirrors a key written in onSaveInstanceState; a fresh start
            // skips this block and keeps the field defaults.
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            pendingTrackItem =
                (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);

            // A pending item means a metadata load was interrupted, which forces the playlist load
            // below to ignore the age limit.
            if(pendingTrackItem != null)
            {
                wasLoading = true;
            }
            
            trackInfoTitle =
                savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            
            trackInfoAlbum =
                savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            
            trackInfoArtist =
                savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            
            trackInfoYear =
                savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            
            trackInfoShoutcast =
                savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            
            trackInfoDescription =
                savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            
            trackInfoScrollY = 
                savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            
            statusText =
                savedInstanceState.getString(STATUS_TEXT_KEY);
            
            if(statusText != null)
            {
                // Puts the restored title back on screen and re-records it in statusText.
                setTrackTitle(statusText);
            }
            
            refreshProgressPending =
                savedInstanceState.getBoolean(PROGRESS_PENDING_KEY);
            
            needRefreshAction =
                savedInstanceState.getBoolean(NEED_REFRESH_KEY);
            
            playlistExpandable =
                savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
        }
        
        needsInitialScroll = false;
        
        // Reads the manager's state; when it is not busy, this creation decides how to source the
        // playlist itself.
        if(!Audio26446_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable =
                Playlist.isExpandable(this);

            // Expandable playlists are loaded from the saved file with a 24-hour limit, or with 0
            // after restoring a dialog or an interrupted load; a built playlist is shown at once
            // through refreshList.
            if(playlistExpandable)
            {
                needRefreshAction = true;
                // Load the playlist if it's over 24 hours old.
                loadPlaylist((!showingTrackInfo && !wasLoading) ? MAX_PLAYLIST_AGE_MILLISECS : 0);
            }
            else
            {
                PlaylistBuilder builder =
                    new PlaylistBuilder(this);

                playlist =
                    builder.setPath("Audio26446/playlist_253417_266178_26446")
                    .setContext(this)
                    .setType(PlaylistType.AUTOMATIC)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityName(getClass().getName())
                    .build();

                refreshList(listView);
            }
        }
        else
        {
            // While the manager is busy, expandability is recomputed only on a fresh start; after
            // recreation the restored values are kept. The playlist then arrives later through the
            // broadcast receiver.
            if(savedInstanceState == null)
            {
                playlistExpandable =
                    Playlist.isExpandable(this);
                    
                needRefreshAction = playlistExpandable;
            }
            
            // Re-shows the spinner for an expansion still running from before recreation; if the
            // menu is not built yet, this only sets the pending flag.
            if(Audio26446_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        
        // Make sure the volume control keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.onCreate(this);
        
        AppUpdater.init(this);
        
        Display display =
            ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        if(display != null)
        {
            // Recorded at every creation, so each recreation after a rotation stores the new
            // value.
            displayRotation = display.getRotation();
        }
    }
    
    /**
     * Builds the long-press menu for one row. The item ID of each entry is the raw list position
     * (not the offset index), which onContextItemSelected offsets again. Nothing is added when
     * there is no playlist or the index is invalid. The track-info entry needs a non-null item,
     * and the ringtone entry also needs isGsmPhone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View view,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        
        // The cast relies on the list view being the only view registered for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        int itemIndex = info.position + listPositionOffset;
        
        if(playlist != null)
        {
            if(playlist.isValidIndex(itemIndex))
            {
                AudioItem selectedItem =
                    playlist.getItem(itemIndex);
                
                if(selectedItem != null)
                {
                    menu.setHeaderTitle(selectedItem.getTitle());
    
                    menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                
                if(ringtoneEnabled)
                {
                    if(isGsmPhone())
                    {
                        menu.add(CONTEXT_MENU_SET_RINGTONE, info.position, 0, 
                            R.string.audio_context_menu_ringtone);
                    }
                }
                
                if(notificationSoundEnabled)
                {
                    menu.add(CONTEXT_MENU_SET_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
                }
                
                if(alarmSoundEnabled)
                {
                    menu.add(CONTEXT_MENU_SET_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
                }
                
                if(shareEnabled)
                {
                    menu.add(CONTEXT_MENU_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
                }
            }
        }
    }
    
    /**
     * Managed dialogs are created once per ID and then reused by the Activity, so trackInfoView is
     * inflated only when INFO_DIALOG is first built; onPrepareDialog refreshes the contents before
     * each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        ProgressDialog progressDialog;
        AlertDialog.Builder adBuilder;
        
        switch(id)
        {
            case ERROR_DIALOG:
                dialog = DialogFactory.createDialog(this);
                break;

            case INFO_DIALOG:
                // Create the inflater.
                LayoutInflater infoInflater =
                    LayoutInflater.from(this);
                trackInfoView =
                    infoInflater.inflate(R.layout.audio_track_info,
                    null);
                
                // Create and show the dialog.
                adBuilder = new AlertDialog.Builder(this);
                adBuilder.setTitle(R.string.track_info_dialog_title);
                adBuilder.setView(trackInfoView);
                // Both the OK listener and the cancel listener receive this activity.
                adBuilder.setPositiveButton(android.R.string.ok,
                    new InfoOkListener(this));
                adBuilder.setOnCancelListener(new InfoCancelListener(this));
                
                dialog = adBuilder.create();
                break;
                
            // Shows a "Wait..." progress dialog while we're loading the
            // track information.
            case WAIT_DIALOG:
                // Create the dialog.
                progressDialog = new ProgressDialog(this);

                progressDialog.setMessage(
                    getString(R.string.getting_track_info));
                
                progressDialog.setIndeterminate(true);
                
                // Cancelling the wait dialog goes to ProgressCancelListener.
                progressDialog.setOnCancelListener(
                    new ProgressCancelListener(this));
                
                dialog = progressDialog;
                break;
                
            default:
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When sharing is enabled the provider gets createShareIntent's result once, here; the
        // intent is not rebuilt afterwards in this class, so its text is fixed until the menu is
        // recreated.
        if(shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            
            if(shareItem != null)
            {
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        
        // The default menu is inflated after the audio menu and the share lookup, and refresh is
        // looked up only after both are in place.
        inflater.inflate(R.menu.default_options_menu, menu);

        if(needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            
            // Applies a spinner request made before the menu existed, such as one from onCreate.
            if(refreshProgressPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            // Clearing the reference makes showRefreshProgress fall back to the pending flag
            // instead of touching a removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        AnalyticsTracker.onDestroy(this);

        super.onDestroy();
        
        // Cancels the metadata loader started by onPrepareDialog so its callback does not target a
        // destroyed activity.
        if(infoLoadTask != null)
        {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }

        pendingTrackItem = null;
        
        // Only drops the reference; the binding itself was already released in onStop.
        audioService = null;

        if(backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listView,
                                   View view,
                                   int position,
                                   long id)
    {
        // Example: with an offset of -1, a click on position 0 gives index -1 and is ignored,
        // while the click still reaches super.
        int itemIndex = listPositionOffset + position;
        
        if(itemIndex >= 0)
        {
            playTrack(itemIndex);
        }
        
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles this screen's items and returns true for them; false sends the item on to
     * ActivityHelper.handleOptionsItem and then to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        
        boolean result = true;
        
        switch(item.getItemId())
        {
            case R.id.stop:
                if(audioService != null)
                {
                    intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                    startService(intent);
                }

                break;
                
            case R.id.refresh:
                // The scroll position is saved before expanding, so the reloaded list reopens at
                // the same row.
                saveListPosition();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;
                
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                // The shuffle items return false after changing the mode, which lets the shared
                // handler and super see them too.
                result = false;
                break;
                
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;
                
            case R.id.repeat_mode_off:
                // Without a playlist the repeat choice is ignored and the item falls through to
                // the shared handlers.
                if(playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else
                {
                    result = false;
                }
                break;
                
            case R.id.repeat_mode_single:
                if(playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else
                {
                    result = false;
                }
                break;
                
            case R.id.repeat_mode_all:
                if(playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else
                {
                    result = false;
                }
                break;
                
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            default:
                result = false;
                break;
        }

        // Short-circuit order: an item handled here never reaches the shared handler or super.
        return result ||
               ActivityHelper.handleOptionsItem(this, item) ||
               super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        AnalyticsTracker.onPause(this);

        super.onPause();
        
        // Runs on every pause, so the next refreshList restores this scroll position even after
        // the process has been killed.
        saveListPosition();
        
        // Cleared at every pause; onRetainNonConfigurationInstance sets it again when a
        // configuration change retains the activity.
        retainingConfiguration = false;
    }

    /**
     * For INFO_DIALOG it copies the stored metadata into the reused view, hiding the heading,
     * divider and text of each empty optional field. For WAIT_DIALOG it starts a loader chosen by
     * item type: live streams use AsyncLoader on the URI, assets use MetadataLoaderTask on an
     * opened file descriptor, and all other items use RemoteTrackLoader on the URI.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        TextView textView;
        View labelView;
        View lineView;
        String text;
        boolean visible;
        
        if(id == INFO_DIALOG)
        {
            // Unless showingTrackInfo is set, the dialog keeps whatever it showed last time.
            if(showingTrackInfo)
            {
                if(trackInfoView != null) 
                {
                    textView =
                        (TextView)trackInfoView.findViewById(R.id.title_text);
                    
                    if(textView != null)
                    {
                        // The title always shows; an empty title is replaced by the
                        // track_has_no_title text instead of being hidden like the optional
                        // fields.
                        text = trackInfoTitle;
                        
                        if((text != null) && (text.length() > 0))
                        {
                            textView.setText(trackInfoTitle);
                        }
                        else
                        {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    
                    labelView =
                        trackInfoView.findViewById(R.id.artist_heading);
                    
                    lineView =
                        trackInfoView.findViewById(R.id.artist_line);
                    
                    textView =
                        (TextView)trackInfoView.findViewById(R.id.artist_text);
                    
                    text = trackInfoArtist;
                    
                    // The same visible/gone pattern repeats for the artist, album, year, Shoutcast
                    // and description fields, each driven by its own stored string.
                    visible = ((text != null) && (text.length() > 0));
                    
                    if(visible)
                    {
                        if(labelView != null)
                        {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        
                        if(lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        
                        if(textView != null)
                        {
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(labelView != null)
                        {
                            labelView.setVisibility(View.GONE);
                        }
                        
                        if(lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        
                        if(textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    
                    labelView =
                        trackInfoView.findViewById(R.id.album_heading);
                    
                    lineView =
                        trackInfoView.findViewById(R.id.album_line);
                    
                    textView =
                        (TextView)trackInfoView.findViewById(R.id.album_text);
                    
                    text = trackInfoAlbum;
                    
                    visible = ((text != null) && (text.length() > 0));
                    
                    if(visible)
                    {
                        if(labelView != null)
                        {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        
                        if(lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        
                        if(textView != null)
                        {
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(labelView != null)
                        {
                            labelView.setVisibility(View.GONE);
                        }
                        
                        if(lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        
                        if(textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    labelView =
                        trackInfoView.findViewById(R.id.year_heading);
                    
                    lineView =
                        trackInfoView.findViewById(R.id.year_line);
                    
                    textView =
                        (TextView)trackInfoView.findViewById(R.id.year_text);
                    
                    text = trackInfoYear;
                    
                    visible = ((text != null) && (text.length() > 0));
                    
                    if(visible)
                    {
                        if(labelView != null)
                        {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        
                        if(lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        
                        if(textView != null)
                        {
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(labelView != null)
                        {
                            labelView.setVisibility(View.GONE);
                        }
                        
                        if(lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        
                        if(textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    labelView =
                        trackInfoView.findViewById(R.id.shoutcast_heading);
                    
                    lineView =
                        trackInfoView.findViewById(R.id.shoutcast_line);
                    
                    textView =
                        (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    
                    text = trackInfoShoutcast;
                    
                    visible = ((text != null) && (text.length() > 0));
                    
                    if(visible)
                    {
                        if(labelView != null)
                        {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        
                        if(lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        
                        if(textView != null)
                        {
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(labelView != null)
                        {
                            labelView.setVisibility(View.GONE);
                        }
                        
                        if(lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        
                        if(textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    
                    labelView =
                        trackInfoView.findViewById(R.id.description_heading);
                    
                    lineView =
                        trackInfoView.findViewById(R.id.description_line);
                    
                    textView =
                        (TextView)trackInfoView.findViewById(R.id.description_text);
                    
                    text = trackInfoDescription;
                    
                    visible = ((text != null) && (text.length() > 0));
                    
                    if(visible)
                    {
                        if(labelView != null)
                        {
                            labelView.setVisibility(View.VISIBLE);
                        }
                        
                        if(lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        
                        if(textView != null)
                        {
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);
                            
                            ScrollView scrollView =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            
                            if(scrollView != null)
                            {
                                // Posted so it runs after the new description has been laid out,
                                // returning the scroll view to the top.
                                scrollView.post(
                                    new ScrollToTop(this, scrollView)); 
                            }
                        }
                    }
                    else
                    {
                        if(labelView != null)
                        {
                            labelView.setVisibility(View.GONE);
                        }
                        
                        if(lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        
                        if(textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if(id == WAIT_DIALOG)
        {
            // Load the track info in a background task.
            if(pendingTrackItem != null)
            {
                AudioItem trackItem = pendingTrackItem;
                
                // The loader task is stored in infoLoadTask before execute, so onDestroy can
                // cancel it.
                if(trackItem.getType().isLiveStream())
                {
                    MetadataUpdateCallback callback =
                        new MetadataUpdateCallback(this, trackItem);
        
                    AsyncLoader loader =
                        new AsyncLoader(callback);
        
                    infoLoadTask = loader;
                    
                    loader.execute(trackItem.getUri());
                }
                else
                {
                    TrackLoadCallback trackCallback =
                        new TrackLoadCallback(this, trackItem);
        
                    if(trackItem.isAsset())
                    {
                        MetadataLoaderTask assetTrackLoader =
                            new MetadataLoaderTask(trackCallback);
        
                        infoLoadTask = assetTrackLoader;
    
                        try
                        {
                            // Asset items are resolved relative to the playlist folder when one is
                            // set. Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a
                            // null or empty folder opens the URI as is.
                            String filename = trackItem.getUri();
                            
                            String folder = playlist.getFolder();
                            
                            if((folder != null) && (!"".equals(folder)))
                            {
                                filename = folder + "/" + filename;
                            }
                            
                            AssetFileDescriptor afd =
                                getAssets().openFd(filename);
        
                            assetTrackLoader.execute(afd);
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                            
                            // On failure both references are cleared so that a later save does not
                            // record an in-progress load, and the error is shown on a later pass
                            // of the main loop through uiHandler.
                            infoLoadTask = null;
                            pendingTrackItem = null;
                            
                            if(uiHandler != null)
                            {
                                uiHandler.post(new PostErrorTask(this, trackItem));
                            }
                        }
                    }
                    else
                    {
                        RemoteTrackLoader remoteTrackLoader =
                            new RemoteTrackLoader(trackCallback);
        
                        infoLoadTask = remoteTrackLoader;
                        
                        remoteTrackLoader.execute(trackItem.getUri());
                    }
                }
            }
            else
            {
                if(uiHandler != null)
                {
                    // With no pending item there is nothing to load, so PostEmptyTask is posted
                    // instead of starting a loader.
                    uiHandler.post(new PostEmptyTask(this));
                }
            }
        }
    }
    
    /**
     * Marks the radio items in the shuffle and repeat submenus that match the persisted modes,
     * each time the menu is about to show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        SubMenu shuffleModeSubMenu;
        SubMenu repeatModeSubMenu;
        MenuItem menuItem;

        menuItem = menu.findItem(R.id.shuffle_mode);
        
        if(menuItem != null)
        {
            shuffleModeSubMenu = menuItem.getSubMenu();
            
            if(shuffleModeSubMenu != null)
            {
                ShuffleMode mode = getShuffleMode();
                
                // Only SEQUENTIAL maps to shuffle-off; any other mode checks shuffle-on.
                int id =
                    (mode == ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                menuItem = shuffleModeSubMenu.findItem(id);
                
                if(menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        
        if(menuItem != null)
        {
            repeatModeSubMenu = menuItem.getSubMenu();
            
            if(repeatModeSubMenu != null)
            {
                RepeatMode mode = getRepeatMode();
                
                int id = R.id.repeat_mode_off;
                
                switch(mode)
                {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                        
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                        
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }

                menuItem = repeatModeSubMenu.findItem(id);
                
                if(menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        // Only expandable playlists are refreshed on restart, based on the manager's saved status.
        if(playlistExpandable)
        {
            AnalyticsTracker.onRestart();
            
            PlaylistStatus state =
                Audio26446_PlaylistManager.readStatus(this);
            
            // EXPANDED runs the full expansion again, while SAVED reloads the saved file subject
            // to the 24-hour limit.
            if(state == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if(state == PlaylistStatus.SAVED)
            {
                loadPlaylist(MAX_PLAYLIST_AGE_MILLISECS);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Held until onResume, which applies it to the list and clears it so it is used only once.
        savedListState =
            savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        if(savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        AnalyticsTracker.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        retainingConfiguration = true;
        
        return(super.onRetainNonConfigurationInstance());
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        
        // Saves the list's own state as well as the preference-based position from
        // saveListPosition.
        savedListState =
            getListView().onSaveInstanceState();
        
        savedInstanceState.putParcelable("listState", savedListState);
        
        // Written only while a metadata load is pending; its presence on restore is what makes
        // onCreate treat the load as interrupted.
        if(pendingTrackItem != null)
        {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO_KEY,
                pendingTrackItem);
        }
        
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        
        // The scroll offset is saved only while the info dialog has been built and is marked as
        // showing; otherwise the key is left out and onCreate falls back to 0.
        if((showingTrackInfo) && (trackInfoView != null))
        {
            View scrollView =
                trackInfoView.findViewById(R.id.scrollview);
            
            if(scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                
                savedInstanceState.putInt(TRACK_INFO_SCROLL_Y_KEY,
                    trackInfoScrollY);
            }
        }
        
        savedInstanceState.putString(TRACK_INFO_TITLE_KEY, 
            trackInfoTitle);
        
        savedInstanceState.putString(TRACK_INFO_ALBUM_KEY, 
            trackInfoAlbum);
        
        savedInstanceState.putString(TRACK_INFO_ARTIST_KEY, 
            trackInfoArtist);
        
        savedInstanceState.putString(TRACK_INFO_YEAR_KEY, 
            trackInfoYear);
        
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST_KEY,
            trackInfoShoutcast);
        
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION_KEY,
            trackInfoDescription);
        
        savedInstanceState.putBoolean(PROGRESS_PENDING_KEY,
            refreshProgressPending);
        
        savedInstanceState.putBoolean(NEED_REFRESH_KEY,
            needRefreshAction);
        
        savedInstanceState.putBoolean(PLAYLIST_EXPANDABLE_KEY,
            playlistExpandable);
        
        savedInstanceState.putString(STATUS_TEXT_KEY,
            statusText);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();

        AnalyticsTracker.onStart(this);
        
        ActivityHelper.applyActionBarLayout(getSupportActionBar(), playerType);

        // Re-read on every start, so a preference changed while the screen was stopped takes
        // effect here.
        streamType =
            PodcastPreferences.getStreamType(this);
        
        // Bind to the audio service.
        if((!serviceBound) && (!serviceBinding))
        {
            // Set before bindService so the guard above skips this block while the connection is
            // still pending.
            serviceBinding = true;

            Intent serviceIntent =
                new Intent("torvevio.cartoon.dragon.audio.action.START", null, this,
                AudioService.class);
            
            // Player type 0 is the same value the play button sends.
            serviceIntent.putExtra("torvevio.cartoon.dragon.extra.PLAYER_TYPE", 0);

            bindService(serviceIntent, audioServiceConnection,
                Context.BIND_AUTO_CREATE);
        }
        
        // Bound on every start with no guard, matching the unconditional unbind in onStop.
        bindService(new Intent(this, AudioCacheService.class),
            cacheServiceConnection, Context.BIND_AUTO_CREATE);
        
        // Register a receiver to get status updates from the service.
        if(audioServiceReceiver == null)
        {
            // The audio service receiver follows state, now-playing text, position, track and
            // error broadcasts; each receiver is registered only when null and unregistered and
            // cleared in onStop, so a start-stop cycle registers it once.
            IntentFilter filter =
                new IntentFilter("torvevio.cartoon.dragon.broadcast.STATE_CHANGED");
            
            filter.addAction("torvevio.cartoon.dragon.broadcast.NOW_PLAYING_TEXT_CHANGED");
            
            filter.addAction("torvevio.cartoon.dragon.broadcast.POSITION_CHANGED");
            
            filter.addAction("torvevio.cartoon.dragon.broadcast.TRACK_CHANGED");
            
            filter.addAction("torvevio.cartoon.dragon.broadcast.ERROR");
            
            // Only broadcasts that carry the default category match these filters.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);
            
            if(audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Register a receiver to get results from the set-ringtone service.
        if(ringtoneReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter("torvevio.cartoon.dragon.SetRingtoneService.RINGTONE_SET");
            
            filter.addAction("torvevio.cartoon.dragon.SetRingtoneService.ERROR");
            
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);
            
            if(ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if(playlistManagerReceiver == null)
        {
            // Load, not-loaded, save, expand and error results from the manager service arrive
            // through this receiver, so any result sent while the activity is stopped is missed.
            IntentFilter filter =
                new IntentFilter("torvevio.cartoon.dragon.Audio26446.PlaylistManager.broadcast.PLAYLIST_LOADED");
            
            filter.addAction(
                "torvevio.cartoon.dragon.Audio26446.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            
            filter.addAction(
                "torvevio.cartoon.dragon.Audio26446.PlaylistManager.broadcast.PLAYLIST_SAVED");
            
            filter.addAction(
                "torvevio.cartoon.dragon.Audio26446.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            
            filter.addAction(
                "torvevio.cartoon.dragon.Audio26446.PlaylistManager.broadcast.ERROR");
            
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            
            if(playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // Syncs the seek bar at start; if the service is not connected yet, the control is simply
        // disabled here.
        refreshSeekBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Saves the playlist on stop only for expandable playlists, and only when the manager is
        // not already saving or expanding.
        if(playlistExpandable)
        {
            if(!Audio26446_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        // Cancels the track-info task here, while infoLoadTask waits until onDestroy.
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Both flags are cleared together so the next onStart binds afresh.
        if(serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        
        // Paired with the unconditional bind in onStart.
        unbindService(cacheServiceConnection);
        
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Dropping the cached views makes the next refreshSeekBar look the seek bar up again and
        // reload the title.
        trackTitleView = null;
        seekBar = null;
        
        // Removes the spinner and clears the pending flag, so a spinner is not carried into the
        // next start.
        hideRefreshProgress();
        
        AnalyticsTracker.onStop(this);
    }
}
