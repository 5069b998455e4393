/*
 * Checks the info dialog reached by long-pressing a track and choosing "Track info", for a bundled
 * asset, a remote URL and a live stream. It uses shadow media metadata, and a local HTTP server
 * for stream status. trackInfo opens the menu, info also settles and fetches managed dialog 2, ok
 * dismisses it, and load swaps in a test playlist.
 */
package torvevio.cartoon.dragon;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.net.InetSocketAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private final AppDriver driver = new AppDriver();
    private Audio26446 activity;

    /**
     * Returns the latest dialog after the choice, which is the progress dialog while details load.
     */
    private Dialog trackInfo(int row) throws Exception {
        activity.getListView().getChildAt(row).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Track info", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Settling lets the load finish, so the info dialog managed under id 2 exists.
     */
    private AlertDialog info(int row) throws Exception {
        trackInfo(row);
        driver.settle();
        return (AlertDialog) shadowOf(activity).getDialogById(2);
    }

    /**
     * Settling lets dismissal finish, so the next info call builds a fresh dialog 2.
     */
    private void ok(AlertDialog info) throws Exception {
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
    }

    /**
     * A field's value view and its heading or line view must share visibility. The title passes
     * its own id because it has no heading. Hidden fields give null.
     */
    private static String text(Dialog d, int id, int heading) {
        View v = d.findViewById(id);
        assertEquals(v.getVisibility(), d.findViewById(heading).getVisibility());
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    /**
     * Installs a playlist whose JSON path is the folder, then broadcasts the loaded action and
     * settles so the activity lists these items.
     */
    private void load(String folder, AudioItem... items) throws Exception {
        Audio26446_PlaylistManager.setCurrentPlaylist(new Playlist("t", "t", 1, 0,
                new JSONObject().put("path", folder), Arrays.asList(items)));
        driver.app.sendBroadcast(new Intent("torvevio.cartoon.dragon.Audio26446.PlaylistManager.broadcast.PLAYLIST_LOADED"));
        driver.settle();
    }

    @Test
    public void bundledTrackInfoFromLauncher() throws Exception {
        // Mapping every file descriptor to one key lets this metadata match whatever descriptor
        // the app opens for a bundled track.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        DataSource asset = DataSource.toDataSource(new FileDescriptor(), 0, 0);
        ShadowMediaMetadataRetriever.addMetadata(asset, METADATA_KEY_TITLE, "Wings");
        ShadowMediaMetadataRetriever.addMetadata(asset, METADATA_KEY_ARTIST, "Drake");
        ShadowMediaMetadataRetriever.addMetadata(asset, METADATA_KEY_ALBUM, "Sky");
        ShadowMediaMetadataRetriever.addMetadata(asset, METADATA_KEY_YEAR, "2012");
        activity = driver.launch().get();

        Dialog wait = trackInfo(1);
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        driver.settle();
        AlertDialog info = (AlertDialog) shadowOf(activity).getDialogById(2);
        assertNull(shadowOf(activity).getDialogById(3));
        assertEquals("Wings", text(info, R.id.title_text, R.id.title_text));
        assertEquals("Drake", text(info, R.id.artist_text, R.id.artist_heading));
        assertEquals("Sky", text(info, R.id.album_text, R.id.album_line));
        assertEquals("2012", text(info, R.id.year_text, R.id.year_heading));
        // The description comes from the bundled playlist, not from metadata, and a non-stream
        // track hides the status section.
        assertEquals("The dragon flies.", text(info, R.id.description_text, R.id.description_heading));
        assertNull(text(info, R.id.shoutcast_text, R.id.shoutcast_heading));
        ok(info);
        assertNull(shadowOf(activity).getDialogById(2));
    }

    @Test
    public void urlTrackAndLiveStreamStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", x -> {
            // Worked example: the expected dialog reads 3 as listeners, 1 as online, 9 as peak, 50
            // as max, 2 as unique, 128 as the bitrate and Fire Song as the playing title.
            byte[] page = "<html><body>3,1,9,50,2,128,Fire Song</body></html>".getBytes("UTF-8");
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        // Only the artist is registered for this exact URL, so Wings comes from the item's title.
        ShadowMediaMetadataRetriever.addMetadata(host + "/wings.mp3", METADATA_KEY_ARTIST, "Drake");
        activity = driver.launch().get();
        load("", new AudioItem("Wings", "", "", "", host + "/wings.mp3", "Remote", AudioItemType.URL),
                new AudioItem("Radio", "", "", "", host + "/;stream", "Live", AudioItemType.LIVE_STREAM));

        AlertDialog info = info(0);
        assertEquals("Wings", text(info, R.id.title_text, R.id.title_text));
        assertEquals("Drake", text(info, R.id.artist_text, R.id.artist_heading));
        ok(info);

        info = info(1);
        String n = System.getProperty("line.separator");
        // A live stream's title joins the item name and the page's song with a blank line between.
        assertEquals("Radio" + n + n + "Fire Song", text(info, R.id.title_text, R.id.title_text));
        assertEquals("Status: online" + n + "Listeners: 3 (2 unique)" + n + "Peak listeners: 9" + n
                + "Max listeners: 50" + n + "Bitrate: 128 kbps", text(info, R.id.shoutcast_text, R.id.shoutcast_line));
        assertNull(text(info, R.id.artist_text, R.id.artist_heading));
        assertEquals("Live", text(info, R.id.description_text, R.id.description_heading));
        ok(info);

        // Once the server stops, the status fetch fails, yet the dialog still opens with just the
        // item name.
        server.stop(0);
        info = info(1);
        assertEquals("Radio", text(info, R.id.title_text, R.id.title_text));
        assertNull(text(info, R.id.shoutcast_text, R.id.shoutcast_heading));
    }

    @Test
    public void cancelStopsLoadAndUnopenableAssetStillShows() throws Exception {
        activity = driver.launch().get();
        Dialog wait = trackInfo(0);
        // Cancelling must stop the load: after settling, no newer dialog appears and neither
        // dialog 2 nor 3 exists.
        wait.cancel();
        driver.settle();
        assertSame(wait, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getDialogById(3));
        assertNull(shadowOf(activity).getDialogById(2));

        // An asset missing from the folder still gives a dialog built from the item's own title
        // and description, with year hidden.
        load("Audio26446/playlist_253417_266178_26446",
                new AudioItem("Lost", "", "", "", "missing.ogg", "Gone", AudioItemType.ASSET));
        AlertDialog info = info(0);
        assertEquals("Lost", text(info, R.id.title_text, R.id.title_text));
        assertNull(text(info, R.id.year_text, R.id.year_heading));
        assertEquals("Gone", text(info, R.id.description_text, R.id.description_line));
    }
}
