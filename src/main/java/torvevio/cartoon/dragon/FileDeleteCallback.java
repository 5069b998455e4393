/*
 * Holds the URI and path of one cached file and reports the outcome of deleting it to
 * AudioCacheService.
 */
package torvevio.cartoon.dragon;

final class FileDeleteCallback
{
    private final AudioCacheService service;
    private final String fromUri;
    private final String filePath;

    FileDeleteCallback(AudioCacheService service, String fromUri, String filePath)
    {
        this.service = service;
        this.fromUri = fromUri;
        this.filePath = filePath;
    }

    void onDeleted(boolean deleted)
    {
        if(deleted)
        {
            // On success the item is marked not downloaded and READY before the deleted broadcast,
            // so receivers already see the new state.
            service.setDownloaded(fromUri, false);
            service.setStatus(fromUri, CacheStatus.READY);
            service.broadcastDeleted(fromUri, filePath);
        }
        else
        {
            // A failed delete leaves the cache state unchanged and only reports an error keyed by
            // the file path.
            service.broadcastErrorMessage(filePath, "Could not delete " + filePath);
        }
    }
}
