/*
 * Downloads one URL per command into a file on the IntentService worker thread and broadcasts each
 * step: downloading, then downloaded, cancelled or error. A cancel command is taken in
 * onStartCommand on the main thread, because the queued cancel would only reach the busy worker
 * after the download had ended. There it sets a volatile flag that the copy loop checks between
 * reads. currentUri and cancelled are shared by the two threads, and a cancel counts only for the
 * URI being downloaded at that moment.
 */
package torvevio.cartoon.dragon;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends IntentService
{
    static final String ACTION_CANCEL = "torvevio.cartoon.dragon.FileDownloader.action.CANCEL";
    static final String EXTRA_FROM_URI = "torvevio.cartoon.dragon.extra.FROM_URI";
    static final String EXTRA_TO_PATH = "torvevio.cartoon.dragon.extra.TO_PATH";

    /**
     * Written on the worker and read on the main thread; null while no download runs.
     */
    private volatile String currentUri;
    private volatile boolean cancelled;

    public FileDownloader()
    {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // the worker is busy with the download, so a cancel is taken here
        if(ACTION_CANCEL.equals(intent.getAction()) && intent.getStringExtra(EXTRA_FROM_URI).equals(currentUri))
        {
            cancelled = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(ACTION_CANCEL.equals(intent.getAction()))
        {
            // The cancel was already handled in onStartCommand, so the worker has nothing to do.
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        File file = new File(toPath);
        currentUri = fromUri;
        // Reset for each download, so a cancel aimed at an earlier one does not carry over.
        cancelled = false;
        sendBroadcast(broadcast("DOWNLOADING", fromUri).putExtra(EXTRA_TO_PATH, toPath));
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection)new URL(fromUri).openConnection();
            connection.setRequestProperty("Accept", intent.getStringExtra("torvevio.cartoon.dragon.extra.ACCEPT_HEADER"));
            String type = connection.getContentType();
            // Only the media type is compared: "text/html; charset=utf-8" becomes "text/html".
            // getContentType makes the connection and reads the headers first.
            if(type != null && intent.getStringArrayListExtra("torvevio.cartoon.dragon.extra.UNACCEPTABLE_MIME_TYPES")
                    .contains(type.split(";")[0].trim()))
            {
                throw new IOException("Unacceptable content type: " + type);
            }
            try(InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
            {
                byte[] buffer = new byte[8192];
                int n;
                // The flag is checked before each read, so a cancel takes effect once the current
                // read returns, with the stream closed by the try block.
                while(!cancelled && (n = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, n);
                }
            }
            connection.disconnect();
            if(cancelled)
            {
                // The partly written file is removed.
                file.delete();
                sendBroadcast(broadcast("CANCELLED", fromUri));
            }
            else
            {
                sendBroadcast(broadcast("DOWNLOADED", fromUri).putExtra(EXTRA_TO_PATH, toPath)
                        .putExtra("torvevio.cartoon.dragon.extra.AUTOPLAY", intent.getBooleanExtra("torvevio.cartoon.dragon.extra.AUTOPLAY", false)));
            }
        }
        catch(IOException e)
        {
            if(connection != null)
            {
                connection.disconnect();
            }
            // An HTTP error such as 404 makes getInputStream throw, which lands here, and any
            // partial or empty file is removed.
            file.delete();
            sendBroadcast(broadcast("ERROR", fromUri).putExtra("torvevio.cartoon.dragon.extra.ERROR_MESSAGE", e.getMessage()));
        }
        // Cleared so that a later cancel for this URI is ignored.
        currentUri = null;
    }

    private static Intent broadcast(String event, String fromUri)
    {
        Intent intent = new Intent("torvevio.cartoon.dragon.FileDownloader.broadcast." + event);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent.putExtra(EXTRA_FROM_URI, fromUri);
    }
}
