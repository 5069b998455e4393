/*
 * Closes the track info dialog when its OK button is pressed, and clears the activity's flag that
 * marks the info as shown.
 */
package torvevio.cartoon.dragon;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {
    private final Audio26446 audio;

    InfoOkListener(Audio26446 audio26446) {
        audio = audio26446;
    }

    static void close(Audio26446 audio) {
        audio.removeDialog(Audio26446.INFO_DIALOG);
        audio.showingTrackInfo = false;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        close(audio);
    }
}
