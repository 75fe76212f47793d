package app.core.match;

import android.util.Log;

/**
 * Log lines of the match feature, under one tag.
 */
public class MatchLogger {

    public static final String TAG = "MatchFeature";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
