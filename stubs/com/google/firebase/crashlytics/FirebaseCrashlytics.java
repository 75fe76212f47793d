/* Stand-in for Firebase Crashlytics (not used as served here: it reports to Google's servers): only the
 * members this app calls. Log lines, recorded exceptions and the user id are kept in memory and written to
 * the Android log; tests read them through Testing. */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics instance;

    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void log(String message) {
        logs.add(message);
        Log.d(TAG, message);
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null value was passed to recordException. Ignoring.");
            return;
        }
        exceptions.add(throwable);
        Log.w(TAG, "Non-fatal exception recorded", throwable);
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    /** Test access only; the app never calls this. */
    public static final class Testing {
        private Testing() {
        }

        public static List<String> logs() {
            FirebaseCrashlytics c = getInstance();
            synchronized (c) {
                return Collections.unmodifiableList(new ArrayList<>(c.logs));
            }
        }

        public static List<Throwable> recordedExceptions() {
            FirebaseCrashlytics c = getInstance();
            synchronized (c) {
                return Collections.unmodifiableList(new ArrayList<>(c.exceptions));
            }
        }

        public static String userId() {
            FirebaseCrashlytics c = getInstance();
            synchronized (c) {
                return c.userId;
            }
        }

        public static void reset() {
            FirebaseCrashlytics c = getInstance();
            synchronized (c) {
                c.logs.clear();
                c.exceptions.clear();
                c.userId = null;
            }
        }
    }
}
