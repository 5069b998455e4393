/*
 * Static helpers that set up an ActionBarSherlock action bar and handle its home item. The title
 * that applyTheme sets is the app's own label whatever player type is passed. applyActionBarLayout
 * only turns the title on. The home item closes the current activity.
 */
package torvevio.cartoon.dragon;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

final class ActivityHelper {
    // The app has one player type, 0 (the PLAYER_TYPE AudioService is started with).
    static int getThemeIndex(Context context) {
        return 0;
    }

    static void applyActionBarTheme(ActionBar actionBar, boolean homeAsUp, int theme) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        // A theme of 0 leaves the themed context as it is.
        if (theme != 0) {
            actionBar.getThemedContext().setTheme(theme);
        }
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int playerType) {
        actionBar.setTitle(getLabel(activity, playerType));
    }

    static void applyActionBarLayout(ActionBar actionBar, int playerType) {
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * playerType is not used, so every player type gets the same label.
     */
    static String getLabel(Context context, int playerType) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Returns true only for the home item, after finishing the activity, so callers can handle
     * every other item themselves.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
