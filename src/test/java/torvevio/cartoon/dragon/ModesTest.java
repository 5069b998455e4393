/*
 * Drives the player activity through repeat and shuffle changes made from the indicator boxes and
 * from the options menu. It checks the toasts, the indicator drawables, the order that next walks
 * through the tracks, the menu check marks, the stored preferences, and that a relaunched activity
 * shows the same modes. Each helper performs its action and then calls driver.settle(), so queued
 * service and UI work has run before the next assertion. The activity field is shared by the
 * helpers and is reassigned after the relaunch.
 */
package torvevio.cartoon.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {
    AppDriver driver = new AppDriver();
    Audio26446 activity;

    void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        driver.settle();
    }

    void choose(int id) throws Exception {
        // Fires the options menu item with this id as if it had been selected, without opening the
        // menu.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        driver.settle();
    }

    int icon(int id) {
        // Reads which drawable resource the indicator image was created from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.track_title)).getText().toString();
    }

    /**
     * Presses next count times and records the title after each press; with count equal to the
     * number of tracks, this covers one full cycle.
     */
    List<String> nextTitles(int count) throws Exception {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            click(R.id.next);
            seen.add(title());
        }
        return seen;
    }

    @Test
    public void indicatorsAndSubmenusSwitchKeepAndApplyModes() throws Exception {
        ActivityController<Audio26446> controller = driver.launch();
        activity = controller.get();
        String[] titles = activity.getResources().getStringArray(R.array.Audio26446_track_titles);
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_off, icon(R.id.indicator_repeat));

        // Each press of the repeat box steps the mode: off, then the current song, then all songs.
        click(R.id.indicator_repeat_box);
        assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
        click(R.id.indicator_repeat_box);
        assertEquals(activity.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));

        ListView list = activity.getListView();
        list.performItemClick(null, 0, 0);
        driver.settle();
        // The expected order without shuffle, starting at the first track with repeat all on: for
        // four titles A, B, C, D, next shows B, C, D and then wraps to A.
        List<String> sequential = new ArrayList<>(Arrays.asList(titles).subList(1, titles.length));
        sequential.add(titles[0]);
        List<String> order = nextTitles(titles.length);
        // A shuffled cycle can match the plain order by chance, so shuffle is chosen again and the
        // cycle is retried, at most 20 times.
        for (int i = 0; i < 20 && order.equals(sequential); i++) {
            choose(R.id.shuffle_mode_on);
            order = nextTitles(titles.length);
        }
        assertNotEquals(sequential, order);
        // Shuffle must reorder the tracks without dropping any, and after a full cycle the first
        // track is current again.
        assertEquals(new HashSet<>(sequential), new HashSet<>(order));
        assertEquals(titles[0], title());

        choose(R.id.repeat_mode_single);
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
        // A fresh menu is created and prepared, so its check marks come from the current modes and
        // not from earlier state.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        SharedPreferences prefs = activity.getSharedPreferences("torvevio.cartoon.dragon.AudioActivity", 0);
        // Modes are stored by their enum names under these keys.
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));

        // After a full teardown, a new activity must restore both modes on its indicators.
        controller.pause().stop().destroy();
        activity = driver.launch().get();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
    }
}
