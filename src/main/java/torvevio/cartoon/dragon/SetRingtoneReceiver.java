/*
 * Shows the audio screen's result toast for a ringtone request: the RINGTONE_SET action gives a
 * success message naming the ringtone type, and any other action received gives the error message.
 */
package torvevio.cartoon.dragon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.Toast;

final class SetRingtoneReceiver extends BroadcastReceiver {
    final Audio26446 audio;

    SetRingtoneReceiver(Audio26446 audio26446) {
        audio = audio26446;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("torvevio.cartoon.dragon.SetRingtoneService.RINGTONE_SET".equals(intent.getAction())) {
            // If the type extra is missing, it defaults to TYPE_RINGTONE, so the success message
            // still names a type.
            int type = intent.getIntExtra("torvevio.cartoon.dragon.SetRingtoneService.RINGTONE_TYPE",
                    RingtoneManager.TYPE_RINGTONE);
            // The label returned for the type fills the format argument of the ringtone_set
            // string.
            Toast.makeText(audio, audio.getString(R.string.ringtone_set, audio.getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(audio, R.string.ringtone_error, Toast.LENGTH_LONG).show();
        }
    }
}
