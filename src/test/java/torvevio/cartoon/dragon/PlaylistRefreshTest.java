/*
 * Tests the playlist's life cycle. The playlist is built and saved to a JSON file on first launch,
 * loaded from that file on restart, rebuilt when the file is too old or cannot be parsed, rebuilt
 * again from the refresh menu item, and cancelled while building or loading. Status is read from
 * the playlist manager, and the file is read back directly to check what was saved. leave() pauses
 * and stops the activity, after which the file holds the current index and repeat mode.
 */
package torvevio.cartoon.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlaylistRefreshTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void firstStartExpandsAndSavesSecondStartLoadsTheFileRefreshExpandsAgain() throws Exception {
        ActivityController<Audio26446> controller = driver.launch();
        Audio26446 activity = controller.get();
        ListView list = activity.getListView();
        // First launch expands the playlist and saves it; the activity and the service share the
        // same Playlist object.
        assertEquals(PlaylistStatus.SAVED, status(activity));
        assertEquals(4, list.getCount());
        assertSame(activity.playlist, driver.service(AudioService.class).getPlaylist());
        // No track has been selected yet, which is stored as -1.
        assertEquals(-1, saved(activity).getJSONObject("playlist").getInt("currentIndex"));

        list.performItemClick(list.getChildAt(1), 1, 1);
        menu(activity, R.id.repeat_mode_all);
        leave(controller);
        JSONObject saved = saved(activity).getJSONObject("playlist");
        assertEquals(1, saved.getInt("currentIndex"));
        assertEquals("ALL_TRACKS", saved.getJSONObject("settings").getString("repeatMode"));

        Playlist before = activity.playlist;
        // The restart loads the file, giving a new Playlist object that keeps repeat all and shows
        // row 1 in bold as current.
        controller.restart().resume();
        driver.settle();
        assertEquals(PlaylistStatus.FRESH, status(activity));
        assertNotSame(before, activity.playlist);
        assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
        assertEquals(Typeface.BOLD, ((TextView) list.getAdapter().getView(1, null, list)).getTypeface().getStyle());

        // Refresh shows the progress view until the rebuild has run; then the list is saved again
        // and shared with the service.
        menu(activity, R.id.refresh);
        assertNotNull(progress(activity.getWindow().getDecorView()));
        driver.settle();
        assertNull(progress(activity.getWindow().getDecorView()));
        assertEquals(PlaylistStatus.SAVED, status(activity));
        assertEquals(4, list.getCount());
        assertSame(activity.playlist, driver.service(AudioService.class).getPlaylist());
    }

    @Test
    public void staleOrUnreadableFileIsRebuilt() throws Exception {
        ActivityController<Audio26446> controller = driver.launch();
        Audio26446 activity = controller.get();
        long now = System.currentTimeMillis();
        // Two passes. With stale 1 the timestamp is 90000000 ms (25 hours) old and the full JSON
        // is written. With stale 0 the timestamp is current, but substring(1) drops the opening
        // brace, so the file cannot be parsed.
        for (int stale = 1; stale >= 0; stale--) {
            leave(controller);
            JSONObject root = saved(activity).put("timestamp", now - 90000000L * stale);
            // Renaming the first track to Old shows whether the file was used. A rebuilt list has
            // Dragon Song 1, and a timestamp of now or later shows the file was written again.
            root.getJSONObject("playlist").getJSONArray("tracks").getJSONObject(0).put("title", "Old");
            Files.write(file(activity).toPath(), root.toString().substring(1 - stale).getBytes(StandardCharsets.UTF_8));
            controller.restart().resume();
            driver.settle();
            assertEquals(PlaylistStatus.SAVED, status(activity));
            assertEquals("Dragon Song 1", activity.playlist.getItem(0).getTitle());
            assertTrue(saved(activity).getLong("timestamp") >= now);
        }
    }

    @Test
    public void cancelledExpandAndLoadEndTheProgressAndKeepTheList() throws Exception {
        ActivityController<Audio26446> controller = driver.launch();
        Audio26446 activity = controller.get();
        Playlist before = activity.playlist;
        // Cancelling before the refresh is handled removes the progress view and keeps the old
        // list.
        menu(activity, R.id.refresh);
        assertNotNull(progress(activity.getWindow().getDecorView()));
        cancel();
        assertNull(progress(activity.getWindow().getDecorView()));
        assertSame(before, activity.playlist);
        assertEquals(4, activity.getListView().getCount());

        leave(controller);
        assertEquals(PlaylistStatus.SAVED, status(activity));
        // The restart queues a load, the cancel stops it, and the previous list stays shown.
        controller.restart().resume();
        cancel();
        assertEquals(PlaylistStatus.CANCELLED_LOADING, status(activity));
        assertEquals(4, activity.getListView().getCount());
    }

    // The CANCEL command reaches the service before the pending LOAD or EXPAND is handled.
    private void cancel() throws Exception {
        // The intent is addressed explicitly to the playlist manager service, with the CANCEL
        // action.
        driver.start(new Intent("torvevio.cartoon.dragon.Audio26446.PlaylistManager.action.CANCEL", null,
                driver.app, Audio26446_PlaylistManager.class), false);
        driver.settle();
    }

    private void leave(ActivityController<Audio26446> controller) throws Exception {
        // The file read after this holds the current index and modes, as the first test checks.
        controller.pause().stop();
        driver.settle();
    }

    private static void menu(Audio26446 activity, int id) {
        // Does not settle, so callers can observe the in-progress state before they settle.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
    }

    private static PlaylistStatus status(Audio26446 activity) {
        return Audio26446_PlaylistManager.readStatus(activity);
    }

    private static File file(Audio26446 activity) {
        return activity.getFileStreamPath("Audio26446_playlist.json");
    }

    private static JSONObject saved(Audio26446 activity) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file(activity).toPath()), StandardCharsets.UTF_8));
    }

    // The refresh item's action view: the progress indicator while the playlist expands.
    private static View progress(View view) {
        // The first ActionMenuView found decides the result: the refresh item's action view, or
        // null when it has none.
        if (view instanceof ActionMenuView) {
            return ((ActionMenuView) view).getMenu().findItem(R.id.refresh).getActionView();
        }
        // Otherwise the children are searched depth first; views that are not groups yield null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = progress(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
