/*
 * Passes each cache status change for a source URI on to its AudioCacheService, which broadcasts
 * it through broadcastStatusChange.
 */
package torvevio.cartoon.dragon;

final class ServiceCacheListener implements CacheListener
{
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service)
    {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String fromUri, CacheStatus status)
    {
        service.broadcastStatusChange(fromUri, status);
    }
}
