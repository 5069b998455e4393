/*
 * In-memory record of download state per source URI (file path, alias, status, progress and a
 * downloaded flag) that can be passed through a Parcel. Reads go through getItem, which never adds
 * an entry and answers unknown URIs with a shared empty CacheItem. Setters go through item(),
 * which creates the entry on first write. setStatus is the only call that notifies the registered
 * CacheListener, and writeToParcel and CREATOR must keep the same field order.
 */
package torvevio.cartoon.dragon;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.util.HashMap;

public final class AudioCacheMap implements CacheStore, Parcelable
{
    /**
     * Shared instance that starts with no entries; any setter called on it adds entries to this
     * one shared map.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    // folder for downloads, set by AudioCacheService
    static String cacheDir = "";

    /**
     * Keyed by source URI. Each CacheItem also keeps its own uri, which is the value the parcel
     * format writes.
     */
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener callback;

    /**
     * Lookup-or-create: the first write for a URI adds a CacheItem with default fields (empty path
     * and alias, status NONE, progress 0, not downloaded).
     */
    private CacheItem item(String fromUri)
    {
        CacheItem item = items.get(fromUri);
        if(item == null)
        {
            item = new CacheItem(fromUri);
            items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public boolean isCached(String fromUri)
    {
        // Unknown URIs are read from the empty item, so this returns false without adding an
        // entry.
        return getItem(fromUri).downloaded;
    }

    @Override
    public CacheStatus getStatus(String fromUri)
    {
        return getItem(fromUri).status;
    }

    @Override
    public void setStatus(String fromUri, CacheStatus status)
    {
        // The listener sees only status changes; progress, path and downloaded updates are silent.
        item(fromUri).status = status;
        if(callback != null)
        {
            callback.onStatusChanged(fromUri, status);
        }
    }

    @Override
    public void setProgress(String fromUri, int progress)
    {
        item(fromUri).progress = progress;
    }

    @Override
    public void setProgressState(String fromUri, int progress, CacheStatus status)
    {
        // Progress is stored before the status, so a listener reacting to the status change
        // already sees the new progress.
        setProgress(fromUri, progress);
        setStatus(fromUri, status);
    }

    @Override
    public CacheItem getItem(String fromUri)
    {
        CacheItem item = items.get(fromUri);
        // Every miss returns the same empty instance, so callers must treat it as read-only.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getFilePath(String fromUri)
    {
        return getItem(fromUri).filePath;
    }

    @Override
    public String getAlias(String fromUri)
    {
        return getItem(fromUri).alias;
    }

    @Override
    public boolean hasItem(String fromUri)
    {
        // Unlike getItem, this tells an unknown URI apart from one stored with default values.
        return items.containsKey(fromUri);
    }

    @Override
    public String generateFilePath(String fromUri)
    {
        // The name is the hex of the URI's String.hashCode plus any extension MimeTypeMap finds: a
        // URI ending in song.mp3 gives cacheDir + "/" + <hex> + ".mp3". The path is not stored
        // here; setFilePath does that.
        String ext = MimeTypeMap.getFileExtensionFromUrl(fromUri);
        return cacheDir + "/" + Integer.toHexString(fromUri.hashCode()) + (ext.length() > 0 ? "." + ext : "");
    }

    @Override
    public void setFilePath(String fromUri, String filePath)
    {
        item(fromUri).filePath = filePath;
    }

    @Override
    public void setDownloaded(String fromUri, boolean downloaded)
    {
        item(fromUri).downloaded = downloaded;
    }

    @Override
    public void setCallback(CacheListener callback)
    {
        this.callback = callback;
    }

    @Override
    public String getCacheDirPath()
    {
        return cacheDir;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Layout: entry count, then for each item its uri, filePath, alias, status name, progress
        // and downloaded as 1 or 0. The listener is not written, so a map rebuilt from a parcel
        // has none until setCallback is called.
        out.writeInt(items.size());
        for(CacheItem item : items.values())
        {
            out.writeString(item.uri);
            out.writeString(item.filePath);
            out.writeString(item.alias);
            out.writeString(item.status.name());
            out.writeInt(item.progress);
            out.writeInt(item.downloaded ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
    {
        @Override
        public AudioCacheMap createFromParcel(Parcel in)
        {
            AudioCacheMap map = new AudioCacheMap();
            // Reads one entry per count; item() recreates the map entry keyed by the stored uri.
            for(int n = in.readInt(); n > 0; n--)
            {
                CacheItem item = map.item(in.readString());
                item.filePath = in.readString();
                item.alias = in.readString();
                // Status is stored by enum name, so renaming a CacheStatus constant makes older
                // parcels fail in valueOf.
                item.status = CacheStatus.valueOf(in.readString());
                item.progress = in.readInt();
                item.downloaded = in.readInt() != 0;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size)
        {
            return new AudioCacheMap[size];
        }
    };
}
