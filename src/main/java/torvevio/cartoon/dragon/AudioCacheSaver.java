/*
 * IntentService that writes an AudioCacheMap taken from the intent to an app-private file and
 * broadcasts the outcome. The map is flattened through a Parcel and the raw bytes are written. The
 * broadcast action ends in SAVED or ERROR and carries the file name back.
 */
package torvevio.cartoon.dragon;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

public class AudioCacheSaver extends IntentService
{
    public AudioCacheSaver()
    {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String fileName = intent.getStringExtra("torvevio.cartoon.dragon.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("torvevio.cartoon.dragon.extra.AUDIO_CACHE");
        String result = "SAVED";
        Parcel parcel = Parcel.obtain();
        try(FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE))
        {
            cache.writeToParcel(parcel, 0);
            // The file holds raw Parcel bytes in the writeToParcel layout, so reading it back
            // needs Parcel.unmarshall and the same field order.
            out.write(parcel.marshall());
        }
        catch(IOException e)
        {
            // Only an IOException from opening or writing the file becomes ERROR.
            result = "ERROR";
        }
        parcel.recycle();
        Intent broadcast = new Intent("torvevio.cartoon.dragon.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast.putExtra("torvevio.cartoon.dragon.extra.FILENAME", fileName));
    }
}
