/*
 * Receives Firebase push messages and routes each one to a PushHandler, chosen from a fixed
 * command table by the value of its push_key data entry. A message without push_key is logged and
 * dropped, and an unknown command is only logged. When Firebase issues a new token, the token is
 * stored in preferences. If a user id is already stored, the user's push channel is also
 * registered with PubNubManager.
 */
package com.miralio.project.girlchat.fcm;

import android.text.TextUtils;

import com.miralio.project.girlchat.pubnub.PubNubManager;
import com.miralio.project.girlchat.util.LogUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import app.push.PushHandler;
import app.push.handler.CallPushHandler;
import app.push.handler.LiveShowPushHandler;
import app.push.handler.NotificationPushHandler;
import app.push.handler.SplashNotificationHandler;
import app.push.handler.UnreadBadgeHandler;
import app.util.PrefsUtil;
import com.orhanobut.logger.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Immutable lookup from command string to handler, filled once when the class loads. Several
     * commands map to separate instances of the same handler class, so adding a command only needs
     * a new entry here.
     */
    public static final Map<String, PushHandler> commandHandlers = Collections.unmodifiableMap(new HashMap<String, PushHandler>() {
        {
            put("new_call_notification", new CallPushHandler());
            put("answer_call_notification", new CallPushHandler());
            put("reject_call_notification", new CallPushHandler());
            put("call_sdp_ice_candidates_update_notification", new CallPushHandler());
            put("end_call_notification", new CallPushHandler());
            put("update_wall_badge", new UnreadBadgeHandler());
            put("missed_call_notification", new NotificationPushHandler());
            put("update_home_page_content", new NotificationPushHandler());
            put("new_message", new NotificationPushHandler());
            put("system_logout", new NotificationPushHandler());
            put("new_guardian", new NotificationPushHandler());
            put("expires_guardian", new NotificationPushHandler());
            put("system_bonus_gain", new SplashNotificationHandler());
            put("fast_pair_system", new NotificationPushHandler());
            put("live_show_system", new LiveShowPushHandler());
            put("follow_content", new NotificationPushHandler());
        }
    });

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // The payload is turned into JSON only for logging, and only when it has entries.
        if (data.size() > 0) {
            LogUtil.d("onMessageReceived : \n" + new Gson().toJson(data));
        }
        String command = data.get("push_key");
        // Without push_key no handler can be chosen, so the message is dropped after logging.
        if (command == null) {
            LogUtil.e("Message received without command action");
            return;
        }
        PushHandler pushHandler = commandHandlers.get(command);
        if (pushHandler == null) {
            Logger.e("Unknown command received: " + command);
        } else {
            pushHandler.handle(this, command, data);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is saved before the user check, so it is kept even when no user id is stored
        // yet.
        PrefsUtil.put(this, "fcm_token", token);
        String userId = (String) PrefsUtil.get(this, "user_id", "");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The channel name is girlchat_ followed by the stored user id, so user id 42 gives
        // girlchat_42.
        PubNubManager.getInstance().registerPushChannels(Collections.singletonList("girlchat_" + userId));
    }
}
