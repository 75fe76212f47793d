/* Stand-in for Firebase Cloud Messaging (not used as served here: tokens and delivery need Google's servers):
 * only the members this app calls. The registration token is generated on the device and kept in shared
 * preferences until deleteToken(); a newly made token is handed to the app's FirebaseMessagingService
 * (onNewToken) the way FCM does. Topic subscriptions belong to the token and are kept in memory; tests read
 * them through Testing. */
package com.google.firebase.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_TOKEN = "token";

    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static final char[] TOKEN_CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_".toCharArray();

    private static FirebaseMessaging instance;

    private final Context context;
    private final Set<String> topics = new LinkedHashSet<>();
    private final SecureRandom random = new SecureRandom();

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public Task<String> getToken() {
        String token;
        boolean created = false;
        synchronized (this) {
            SharedPreferences prefs = prefs();
            token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = newToken();
                prefs.edit().putString(KEY_TOKEN, token).commit();
                created = true;
            }
        }
        if (created) {
            deliverNewToken(token);
        }
        return Tasks.forResult(token);
    }

    public Task<Void> deleteToken() {
        synchronized (this) {
            prefs().edit().remove(KEY_TOKEN).commit();
            // Subscriptions are bound to the registration token and go with it.
            topics.clear();
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(checkTopic(topic));
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(checkTopic(topic));
        return Tasks.forResult(null);
    }

    private static String checkTopic(String topic) {
        if (topic != null && topic.startsWith("/topics/")) {
            topic = topic.substring("/topics/".length());
        }
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}.");
        }
        return topic;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 22; i++) {
            sb.append(TOKEN_CHARS[random.nextInt(TOKEN_CHARS.length)]);
        }
        sb.append(":APA91b");
        for (int i = 0; i < 134; i++) {
            sb.append(TOKEN_CHARS[random.nextInt(TOKEN_CHARS.length)]);
        }
        return sb.toString();
    }

    /** Starts the app's messaging service (the one declared for MESSAGING_EVENT) with the new token. */
    private void deliverNewToken(String token) {
        Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(query, 0);
        if (info == null || info.serviceInfo == null) {
            return;
        }
        Intent intent = new Intent(ACTION_NEW_TOKEN)
                .setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name))
                .putExtra(EXTRA_TOKEN, token);
        context.startService(intent);
    }

    /** Test access only; the app never calls this. */
    public static final class Testing {
        private Testing() {
        }

        /** The topics this device is subscribed to now. */
        public static Set<String> subscribedTopics() {
            FirebaseMessaging m = getInstance();
            synchronized (m) {
                return Collections.unmodifiableSet(new LinkedHashSet<>(m.topics));
            }
        }
    }
}
