/*
 * Builds an alert dialog with the platform's alert title and an OK button whose only action is to
 * dismiss; no message is set.
 */
package torvevio.cartoon.dragon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

final class DialogFactory {
    static Dialog createDialog(Activity activity) {
        return new AlertDialog.Builder(activity).setTitle(android.R.string.dialog_alert_title)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
