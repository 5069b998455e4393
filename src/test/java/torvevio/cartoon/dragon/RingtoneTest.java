/*
 * Tests the track row context menu for the ringtone, notification and alarm sounds. Setting a
 * ringtone must copy the track's asset into the media store, mark it as a ringtone in the
 * ringtones directory and make it the default. Live streams, missing external storage and devices
 * without a phone type are refused. choose() drives the long-press menu and reports whether the
 * wanted item was offered.
 */
package torvevio.cartoon.dragon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;

import com.google.common.io.ByteStreams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    // Long-presses a row and picks its context menu item with that title, if the menu has it.
    static boolean choose(Audio26446 activity, int row, int title) {
        // Long-pressing the row opens the context menu as an AlertDialog, taken as the latest
        // dialog shown.
        activity.getListView().getChildAt(row).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their text, so the string resource must equal the shown label
            // exactly; a false result means the item was not offered.
            if (items.getItem(i).toString().equals(activity.getString(title))) {
                shadowOf(menu).clickOnItem(i);
                return true;
            }
        }
        return false;
    }

    @Test
    public void ringtoneItemMakesTheCopiedTrackTheDefaultRingtone() throws Exception {
        // External storage is reported as mounted, so the copy has somewhere to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver driver = new AppDriver();
        Audio26446 activity = driver.launch().get();
        assertTrue(choose(activity, 1, R.string.audio_context_menu_ringtone));
        driver.settle();

        // The default ringtone must point at a copy of row 1's asset, compared byte for byte.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        ContentResolver resolver = activity.getContentResolver();
        assertArrayEquals(ByteStreams.toByteArray(activity.getAssets().open("Audio26446/playlist_253417_266178_26446/dragon_02.ogg")),
                ByteStreams.toByteArray(resolver.openInputStream(uri)));
        // The media store row is flagged as a ringtone and filed under the ringtones directory.
        try (Cursor row = resolver.query(uri, new String[] {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
            assertEquals(Environment.DIRECTORY_RINGTONES, row.getString(1));
        }
        assertEquals("The ringtone is set.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveStreamNoStorageAndNoPhoneAreRefused() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver driver = new AppDriver();
        Audio26446 activity = driver.launch().get();
        // Replaces the current playlist with a single live stream, then broadcasts that it has
        // loaded, so the list shows that one row.
        Audio26446_PlaylistManager.setCurrentPlaylist(new Playlist("live", "Live", 1, 0, new JSONObject(), Collections.singletonList(
                new AudioItem("Radio", "", "", "", "http://127.0.0.1:1/", "", AudioItemType.LIVE_STREAM))));
        activity.sendBroadcast(new Intent("torvevio.cartoon.dragon.Audio26446.PlaylistManager.broadcast.PLAYLIST_LOADED")
                .addCategory(Intent.CATEGORY_DEFAULT));
        driver.settle();
        choose(activity, 0, R.string.audio_context_menu_alarm_sound);
        driver.settle();
        assertEquals("Unable to set a live stream as alarm sound.", ShadowToast.getTextOfLatestToast());
        // The refused alarm request leaves no default alarm sound set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));

        // With storage removed, the notification request is refused with a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        choose(activity, 0, R.string.audio_context_menu_notification_sound);
        assertEquals("Unable to set notification sound: no external storage.", ShadowToast.getTextOfLatestToast());
        // With no phone type, the ringtone item is not offered at all.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(choose(activity, 0, R.string.audio_context_menu_ringtone));
    }
}
