/*
 * Store of cache download state keyed by URI, implemented by AudioCacheMap.
 */
package torvevio.cartoon.dragon;

interface CacheStore
{
    boolean isCached(String fromUri);
    CacheStatus getStatus(String fromUri);
    void setStatus(String fromUri, CacheStatus status);
    void setProgress(String fromUri, int progress);
    void setProgressState(String fromUri, int progress, CacheStatus status);
    /**
     * AudioCacheMap returns a shared placeholder for unknown URIs, so hasItem is the way to test
     * whether an entry exists.
     */
    CacheItem getItem(String fromUri);
    String getFilePath(String fromUri);
    String getAlias(String fromUri);
    boolean hasItem(String fromUri);
    /**
     * Derives a path without storing it; setFilePath records one.
     */
    String generateFilePath(String fromUri);
    void setFilePath(String fromUri, String filePath);
    void setDownloaded(String fromUri, boolean downloaded);
    void setCallback(CacheListener callback);
    String getCacheDirPath();
}
