/*
 * Routes cancelling the info dialog, such as with Back, to InfoOkListener.close for the given
 * screen.
 */
package torvevio.cartoon.dragon;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
    private final Audio26446 audio;

    InfoCancelListener(Audio26446 audio26446) {
        audio = audio26446;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        InfoOkListener.close(audio);
    }
}
