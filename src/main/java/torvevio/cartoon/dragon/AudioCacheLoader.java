/*
 * Reads a saved cache map from a private app file on a background worker and reports the result by
 * broadcast. The file's bytes are unmarshalled into a Parcel and rebuilt through AudioCacheMap's
 * CREATOR. A missing file gives an empty map. Any read or decode failure switches the broadcast to
 * the error action. Every outcome carries the file name, so listeners can tell loads apart.
 */
package torvevio.cartoon.dragon;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheLoader extends IntentService
{
    public AudioCacheLoader()
    {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String fileName = intent.getStringExtra("torvevio.cartoon.dragon.extra.FILENAME");
        Intent broadcast = new Intent("torvevio.cartoon.dragon.AudioCacheLoader.broadcast.LOADED");
        try(FileInputStream in = openFileInput(fileName))
        {
            // The whole file is read into one array sized from the channel, because unmarshall
            // needs the complete blob at once.
            byte[] data = new byte[(int)in.getChannel().size()];
            new DataInputStream(in).readFully(data);
            Parcel parcel = Parcel.obtain();
            try
            {
                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the position at the end of the data, so without this rewind
                // createFromParcel would read nothing valid.
                parcel.setDataPosition(0);
                broadcast.putExtra("torvevio.cartoon.dragon.extra.AUDIO_CACHE", AudioCacheMap.CREATOR.createFromParcel(parcel));
            }
            finally
            {
                // Returns the parcel to the pool even when decoding throws.
                parcel.recycle();
            }
        }
        catch(FileNotFoundException e)
        {
            // first start: nothing saved yet
            broadcast.putExtra("torvevio.cartoon.dragon.extra.AUDIO_CACHE", new AudioCacheMap());
        }
        catch(IOException | RuntimeException e)
        {
            // Only the action changes here, so the error broadcast carries the file name and no
            // cache extra.
            broadcast.setAction("torvevio.cartoon.dragon.AudioCacheLoader.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast.putExtra("torvevio.cartoon.dragon.extra.FILENAME", fileName));
    }
}
