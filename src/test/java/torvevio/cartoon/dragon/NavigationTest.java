/*
 * Checks both ActivityLauncher entry points, and checks that closing an interstitial resumes a
 * paused track. Started activities are read back from the Robolectric activity shadow, which
 * records intents instead of launching them.
 */
package torvevio.cartoon.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Target for a class-name launch of kind Other; it keeps the activity it is given in a static
     * field that the test reads.
     */
    public static class Runner {
        static Activity ran;

        public void runIntent(Activity activity) {
            ran = activity;
        }
    }

    @Test
    public void startActivityWithTrackingStartsTheIntent() throws Exception {
        Audio26446 activity = new AppDriver().launch().get();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/"));
        ActivityLauncher.startActivityWithTracking(activity, intent);
        assertSame(intent, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launchByClassNameStartsActivityRunsOtherClassIgnoresUnknown() throws Exception {
        Audio26446 activity = new AppDriver().launch().get();
        ShadowActivity shadow = shadowOf(activity);
        // Kind Main starts the named activity with exactly FLAG_ACTIVITY_CLEAR_TOP as its flags.
        ActivityLauncher.launchByClassName(activity, "Audio26446", "Main");
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Audio26446.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        // Kind Other resolves a short name in this package, using $ for a nested class, and calls
        // that class's runIntent with the activity.
        ActivityLauncher.launchByClassName(activity, "NavigationTest$Runner", "Other");
        assertSame(activity, Runner.ran);
        // An unknown class neither throws nor starts anything.
        ActivityLauncher.launchByClassName(activity, "Missing", "Missing");
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void closedInterstitialResumesPausedTrack() throws Exception {
        AppDriver driver = new AppDriver();
        Audio26446 activity = driver.launch().get();
        ListView list = activity.getListView();
        // Starts the first row and then pauses it, so the closed ad has a track to resume.
        list.performItemClick(list.getChildAt(0), 0, 0);
        driver.settle();
        AudioService service = driver.service(AudioService.class);
        assertEquals(PlaybackState.Playing, service.getPlayerState());
        activity.findViewById(R.id.pause).performClick();
        driver.settle();
        assertEquals(PlaybackState.Paused, service.getPlayerState());

        // The listener reads this static pending state: the context, the item to resume and the
        // resume flag. It clears the flag once playback resumes.
        InterstitialHelperBase.pendingContext = activity;
        InterstitialHelperBase.pendingAudioItem = service.getPlaylist().getCurrentItem();
        InterstitialHelperBase.resumeAfterAd = true;
        new InterstitialAdListener(new InterstitialController(activity)).onAdClosed();
        driver.settle();
        assertEquals(PlaybackState.Playing, service.getPlayerState());
        assertFalse(InterstitialHelperBase.resumeAfterAd);
    }
}
