/*
 * Passes each cache status change to the receiver's service, which broadcasts it.
 */
package torvevio.cartoon.dragon;

final class CacheLoadListener implements CacheListener
{
    private final AudioCacheLoaderReceiver receiver;

    CacheLoadListener(AudioCacheLoaderReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String fromUri, CacheStatus status)
    {
        receiver.service.broadcastStatusChange(fromUri, status);
    }
}
