/*
 * Splits a Duration's whole seconds into hour, minute and second parts; for 3725 s that is 1 h, 2
 * min and 5 s.
 */
package app.util;

import org.threeten.bp.Duration;

public class DurationUtil {

    public static int hours(Duration duration) {
        return (int) (duration.getSeconds() / 3600);
    }

    public static int minutes(Duration duration) {
        return (int) ((duration.getSeconds() % 3600) / 60);
    }

    public static int seconds(Duration duration) {
        return (int) (duration.getSeconds() % 60);
    }
}
