/*
 * Download status per URI, kept in CacheItem. NONE is the default, and values are parcelled by
 * name.
 */
package torvevio.cartoon.dragon;

public enum CacheStatus
{
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY
}
