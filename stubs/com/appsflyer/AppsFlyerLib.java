/* Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk): the served SDK can't load here (its classes need
 * the device referrer SDKs of Google and Xiaomi). Only the members this app calls. It sends nothing; it keeps the
 * key it was started with and the events logged, in order. */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private String devKey;
    private AppsFlyerConversionListener listener;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        return this;
    }

    public void start(Context context) {
        started = devKey != null;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (started) events.add(eventValues == null ? eventName : eventName + " " + eventValues);
    }

    /** The events logged since start, for tests. */
    public List<String> loggedEvents() {
        return new ArrayList<>(events);
    }
}
