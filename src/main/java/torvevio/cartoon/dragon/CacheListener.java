/*
 * Callback for status changes in a CacheStore; AudioCacheMap calls it only from setStatus.
 */
package torvevio.cartoon.dragon;

interface CacheListener
{
    void onStatusChanged(String fromUri, CacheStatus status);
}
