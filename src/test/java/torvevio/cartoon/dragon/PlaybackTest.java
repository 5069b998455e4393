/*
 * Exercises the playback controls end to end: tapping rows, play and pause, seeking, next and
 * previous, stop, repeat behaviour at both ends of the list, resuming a paused row, a media error,
 * and next with no playlist. Each test starts from an activity freshly launched in launch(), and
 * every helper settles the driver after acting, so the service and views are up to date. Tracks
 * report a length of 60 seconds, so advancing the main looper's clock by 60000 ms plays a track to
 * its end.
 */
package torvevio.cartoon.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    AppDriver driver;
    Audio26446 activity;
    String[] titles;
    int last;

    @Before
    public void launch() throws Exception {
        driver = new AppDriver();
        activity = driver.launch().get();
        titles = activity.getResources().getStringArray(R.array.Audio26446_track_titles);
        // Index of the final row, used for the end-of-list cases.
        last = titles.length - 1;
    }

    void tap(int row) throws Exception {
        ListView list = activity.getListView();
        // The row view is built from the adapter so the click carries a real view; the row number
        // serves as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        driver.settle();
    }

    void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        driver.settle();
    }

    void advance(long ms) throws Exception {
        // Moves the paused main looper's clock forward and runs whatever was scheduled in that
        // span, such as progress ticks and track completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        driver.settle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    AudioService service() {
        return driver.service(AudioService.class);
    }

    @Test
    public void tapRowThenPauseResumeSeekNextPreviousStop() throws Exception {
        tap(1);
        assertEquals(titles[1], text(R.id.track_title));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        assertEquals(View.GONE, visibility(R.id.play));
        assertEquals("1:00", text(R.id.time_total));
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
        assertEquals(60000, bar.getMax());
        // After 5500 ms the display shows 0:05, so partial seconds are dropped.
        advance(5500);
        assertEquals("0:05", text(R.id.time_current));

        click(R.id.pause);
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // While playback is paused the elapsed time blinks, and 500 ms later it is hidden.
        advance(500);
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
        // Nine paused seconds must not move the position, so play resumes at 0:05.
        advance(9000);
        click(R.id.play);
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        assertEquals("0:05", text(R.id.time_current));

        // Calls the listener directly with fromUser true, as a drag to 30000 ms would, and the
        // service seeks to that position.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        driver.settle();
        assertEquals("0:30", text(R.id.time_current));
        assertEquals(30000, service().getPosition());

        click(R.id.next);
        assertEquals(titles[2], text(R.id.track_title));
        ListView list = activity.getListView();
        // The row of the current track is drawn in bold.
        assertEquals(Typeface.BOLD, ((TextView) list.getAdapter().getView(2, null, list)).getTypeface().getStyle());
        // Two presses go from the third track back to the first.
        click(R.id.prev);
        click(R.id.prev);
        assertEquals(titles[0], text(R.id.track_title));
        // Stop comes from the options menu; afterwards the seek bar is back at 0 and play is shown
        // again.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.stop, 0);
        driver.settle();
        assertTrue(service().isStopped());
        assertEquals(0, bar.getProgress());
        assertEquals(View.VISIBLE, visibility(R.id.play));
    }

    @Test
    public void endsOfListFollowRepeatMode() throws Exception {
        // With repeat off, next on the last track stays there, the end of that track stops the
        // service, and previous on the first track stays on the first.
        tap(last);
        click(R.id.next);
        assertEquals(titles[last], text(R.id.track_title));
        advance(60000);
        assertTrue(service().isStopped());
        tap(0);
        click(R.id.prev);
        assertEquals(titles[0], text(R.id.track_title));

        // One press sets repeat to the current song, so the first track restarts when it ends.
        click(R.id.indicator_repeat_box);
        advance(60000);
        assertEquals(titles[0], text(R.id.track_title));
        assertTrue(service().isPlaying());

        // A second press sets repeat to all songs: previous on the first track wraps to the last,
        // and the end of the last wraps to the first.
        click(R.id.indicator_repeat_box);
        click(R.id.prev);
        assertEquals(titles[last], text(R.id.track_title));
        advance(60000);
        assertEquals(titles[0], text(R.id.track_title));
        assertTrue(service().isPlaying());
    }

    @Test
    public void pausedRowResumesWhereItPausedAnotherStartsOver() throws Exception {
        tap(2);
        // The track is paused at 7000 ms; tapping the same row then resumes from 0:07, while
        // tapping another row starts that track at 0:00.
        advance(7000);
        click(R.id.pause);
        advance(3000);
        tap(2);
        assertEquals("0:07", text(R.id.time_current));
        click(R.id.pause);
        tap(3);
        assertEquals(titles[3], text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void unplayableTrackReportsInTitle() throws Exception {
        // Every source reports 60 seconds and fails with an error one second in.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            info.scheduleErrorAtOffset(1000, 1, 0);
            return info;
        });
        tap(1);
        advance(2000);
        assertEquals(activity.getString(R.string.unable_to_play, titles[1]), text(R.id.track_title));
        assertTrue(service().isStopped());
    }

    @Test
    public void nextWithoutPlaylistSaysSo() throws Exception {
        // This activity is built directly and never settled, so no playlist has reached it when
        // next is pressed.
        Audio26446 early = Robolectric.buildActivity(Audio26446.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        early.findViewById(R.id.next).performClick();
        assertEquals(activity.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }
}
