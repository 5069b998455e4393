/*
 * When the wait dialog is cancelled, cancels any running info load task, drops the pending track
 * item and removes the dialog.
 */
package torvevio.cartoon.dragon;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final Audio26446 audio;

    ProgressCancelListener(Audio26446 audio26446) {
        audio = audio26446;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.infoLoadTask != null) {
            audio.infoLoadTask.cancel(true);
        }
        audio.infoLoadTask = null;
        audio.pendingTrackItem = null;
        audio.removeDialog(Audio26446.WAIT_DIALOG);
    }
}
