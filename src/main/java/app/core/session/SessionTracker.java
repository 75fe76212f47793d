package app.core.session;

import android.content.Context;
import android.os.SystemClock;

import app.core.match.MatchLogger;

/**
 * Times a match session, from the start of waiting until a partner is found or the session ends,
 * and logs how long it took. stop() after stop() does nothing.
 */
public class SessionTracker {

    public static SessionTracker instance;

    public final Context context;
    public long startTime = 0;

    public SessionTracker(Context context) {
        this.context = context;
    }

    public static SessionTracker get(Context context) {
        if (instance == null) {
            instance = new SessionTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        MatchLogger.log("Match session started");
    }

    public void stop() {
        if (startTime == 0) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        startTime = 0;
        MatchLogger.log("Match session stopped after " + seconds + " s");
    }
}
