/*
 * Handles the signed-in user's session: it saves profile fields to PrefsUtil, subscribes to the
 * user's PubNub channel, and logs out. Logout releases PubNub, deletes the Firebase messaging
 * token on a background thread, cancels notifications, clears the media cache and all preferences,
 * then starts StartActivity in a new task.
 */
package app.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.pubnub.PubNubManager;
import com.miralio.project.girlchat.start.StartActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import app.pubnub.ChatRoomSyncCallback;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserSession {
    public static void saveUserInfo(Context context, User user) {
        PrefsUtil.put(context, "is_login", true);
        // Any gender other than exactly "female" is stored as 1; "female" is 0. A null gender
        // throws NullPointerException.
        PrefsUtil.put(context, "gender_int", !user.getGender().equals("female") ? 1 : 0);
        PrefsUtil.put(context, "nickname", user.getNickname());
        PrefsUtil.put(context, "age", user.getAge());
    }

    public static void subscribePubNub(Context context) {
        PubNubManager manager = PubNubManager.getInstance();
        // user_id must already be saved, because the channel name is built from it.
        String channel = "girlchat_" + PrefsUtil.get(context, "user_id", "");
        manager.addCallback(channel, new ChatRoomSyncCallback());
        manager.subscribeChannels(Collections.singletonList(channel));
        PubNubManager.getInstance().registerPushChannels(Collections.singletonList(channel));
    }

    public static void logout(Context context) {
        PubNubManager.getInstance().release();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // deleteToken() runs off the calling thread; shutdown() still lets that queued task
        // finish.
        executor.execute(() -> FirebaseMessaging.getInstance().deleteToken());
        executor.shutdown();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        MediaFileUtils.clearCache(context);
        PrefsUtil.clear(context);

        Intent intent = new Intent(context, StartActivity.class);
        // CLEAR_TASK with NEW_TASK removes the existing activities, so back cannot return to
        // signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
