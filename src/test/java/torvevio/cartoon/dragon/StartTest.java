/*
 * Launches the main activity and checks its starting state: the list shows exactly the bundled
 * track titles in resource order, play is visible, a seek bar exists, the options menu handles
 * go-to-current-track, and the playlist JSON file has been written to app storage.
 */
package torvevio.cartoon.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsBundledTracksControlsAndMenu() throws Exception {
        AppDriver driver = new AppDriver();
        Audio26446 activity = driver.launch().get();

        String[] titles = activity.getResources().getStringArray(R.array.Audio26446_track_titles);
        ListView list = activity.getListView();
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            // A null convertView makes the adapter build a fresh row, so each title's text is
            // checked and not just the count.
            assertEquals(titles[i], ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertNotNull(activity.findViewById(R.id.seekbar));
        assertTrue(activity.getWindow().performPanelIdentifierAction(
                android.view.Window.FEATURE_OPTIONS_PANEL, R.id.goto_current_track, 0));
        assertTrue(activity.getFileStreamPath("Audio26446_playlist.json").exists());
    }
}
