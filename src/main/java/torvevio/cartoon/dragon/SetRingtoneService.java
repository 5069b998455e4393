/*
 * Sets an audio asset as the device's ringtone, notification or alarm sound on a worker thread. It
 * inserts a media store entry in the public folder for that type, copies the asset's bytes into
 * it, and then makes the entry's URI the default for the type. The outcome is broadcast as a set
 * or an error action. If a step fails after the entry exists, the entry is deleted so that no
 * empty item remains.
 */
package torvevio.cartoon.dragon;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SetRingtoneService extends IntentService {
    private static final String PREFIX = "torvevio.cartoon.dragon.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // With no extra, the type defaults to ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent result;
        Uri uri = null;
        try {
            // Any type other than notification or alarm is stored under the ringtones folder.
            String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, item.getUri());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // The MIME type is always audio/ogg, whatever the asset.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
            // Only the flag that matches the chosen type is set to true.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the provider created no row.
            if (uri == null) {
                throw new IOException("Not added to the media store: " + item.getUri());
            }
            // Android 10+ takes no file path: the copy goes to external storage through the media store.
            try (InputStream in = getAssets().open(folder + "/" + item.getUri());
                    OutputStream out = getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            // Writing the default needs the system settings write permission; without it, the
            // SecurityException is caught below as a RuntimeException.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = new Intent(PREFIX + "RINGTONE_SET");
            result.putExtra(PREFIX + "RINGTONE_TYPE", type);
        } catch (IOException | RuntimeException e) {
            // A null uri means no entry was inserted, so there is nothing to remove.
            if (uri != null) {
                getContentResolver().delete(uri, null, null);
            }
            result = new Intent(PREFIX + "ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }
}
