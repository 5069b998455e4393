/*
 * Mutable cache record for one URI. The uri is fixed, while the other fields start empty, NONE, 0
 * and false and are written by AudioCacheMap. empty() returns one shared instance.
 */
package torvevio.cartoon.dragon;

public final class CacheItem
{
    private static final CacheItem EMPTY = new CacheItem("");

    final String uri;
    String filePath = "";
    String alias = "";
    CacheStatus status = CacheStatus.NONE;
    int progress;
    boolean downloaded;

    CacheItem(String uri)
    {
        this.uri = uri;
    }

    static CacheItem empty()
    {
        return EMPTY;
    }
}
