/*
 * Formats milliseconds as minutes:seconds, dropping partial seconds: 125999 gives 125 seconds,
 * shown as "2:05".
 */
package torvevio.cartoon.dragon;

import java.util.Locale;

final class TimeFormatter {
    static String format(int millis) {
        int seconds = millis / 1000;
        // Minutes never roll over into hours, so 3600000 gives "60:00".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
