/*
 * Looks up a style resource id by name in the app's own package; the result is 0 when no style has
 * that name.
 */
package torvevio.cartoon.dragon;

import android.content.Context;

final class ThemeFactory {
    int getTheme(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
