/*
 * Checks both ways of sharing a track. The first is the share entry chosen for row 1 through
 * RingtoneTest.choose, and the second is the options-menu share once another row is playing. Each
 * must start a plain-text ACTION_SEND intent naming the right track.
 */
package torvevio.cartoon.dragon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Window;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Test
    public void shareSendsListeningToTheChosenAndThePlayingTrack() throws Exception {
        AppDriver driver = new AppDriver();
        Audio26446 activity = driver.launch().get();
        RingtoneTest.choose(activity, 1, R.string.audio_context_menu_share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Listening to Dragon Song 2", sent.getStringExtra(Intent.EXTRA_TEXT));

        ListView list = activity.getListView();
        // Clicking row 2 makes it the playing track, and settling lets that finish. Only then does
        // the options-menu share name Dragon Song 3 instead of the earlier row.
        list.performItemClick(list.getChildAt(2), 2, 2);
        driver.settle();
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.share, 0);
        assertEquals("Listening to Dragon Song 3", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
