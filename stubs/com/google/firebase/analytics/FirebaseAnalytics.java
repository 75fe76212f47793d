/* Stand-in for Firebase Analytics (not used as served here: it reports to Google's servers): only the
 * members this app calls. Logged events are kept in memory, in order; tests read them through Testing. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";

        private Event() {
        }
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";

        private Param() {
        }
    }

    private static FirebaseAnalytics instance;

    private static final List<Pair<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(Pair.create(name, params == null ? null : new Bundle(params)));
        }
        Log.d("FA", "Logging event: " + name + ", params: " + params);
    }

    /** Test access only; the app never calls this. */
    public static final class Testing {
        private Testing() {
        }

        /** The events logged so far: name and a copy of the parameters (null when none were given). */
        public static List<Pair<String, Bundle>> loggedEvents() {
            synchronized (events) {
                return Collections.unmodifiableList(new ArrayList<>(events));
            }
        }

        public static void reset() {
            synchronized (events) {
                events.clear();
            }
        }
    }
}
