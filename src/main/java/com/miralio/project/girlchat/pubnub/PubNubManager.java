/*
 * Wraps one shared PubNub client for chat: it holds the connection, subscribes and publishes on
 * channels, registers this device's FCM token for push on channels, and builds push payloads for
 * new chat messages. The instance is itself the client's listener, so every incoming message
 * passes through message(), which forwards it to the callback registered for that channel. A
 * static current-channel value lets other code ask whether a channel is the one on screen.
 * release() tears the client down and clears the singleton, so the next getInstance() builds a
 * fresh client.
 */
package com.miralio.project.girlchat.pubnub;

import androidx.annotation.NonNull;

import com.miralio.project.girlchat.App;
import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.util.LogUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.enums.PNReconnectionPolicy;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.push.PNPushRemoveAllChannelsResult;
import com.pubnub.api.models.consumer.push.payload.PushPayloadHelper;

import app.util.PrefsUtil;
import app.pubnub.EmptySubscribeCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PubNubManager extends EmptySubscribeCallback {

  public static PubNubManager instance;

  public final PubNub pubNub;
  /**
   * Starts empty and is set to null by clearCurrentChannel; with either value stored,
   * isCurrentChannel is false for any real channel name.
   */
  public static String currentChannel = "";
  /**
   * Holds at most one callback per channel: addCallback on a channel already present replaces the
   * earlier one.
   */
  public Map<String, SubscribeCallback> callbacks = new HashMap<>();

  public PubNubManager() {
    PNConfiguration pnConfiguration =
        new PNConfiguration()
            .setPublishKey("YOUR_PUBNUB_PUBLISH_KEY")
            .setSubscribeKey("YOUR_PUBNUB_SUBSCRIBE_KEY")
            .setReconnectionPolicy(PNReconnectionPolicy.EXPONENTIAL)
            .setUuid(
                (String) PrefsUtil.get(App.getInstance().getApplicationContext(), "user_id", ""));
    // When this system property is set, the client uses that origin over plain, non-TLS
    // connections instead of the default.
    String origin = System.getProperty("whistalk.pubnub.origin");
    if (origin != null) pnConfiguration.setOrigin(origin).setSecure(false);
    this.pubNub = new PubNub(pnConfiguration);
    // Registering itself as listener routes status and message events to the overrides below.
    this.pubNub.addListener(this);
  }

  /**
   * Lazily creates the instance; the second null check inside the class lock stops a thread that
   * waited for the lock from building another one.
   */
  public static PubNubManager getInstance() {
    if (instance == null) {
      synchronized (PubNubManager.class) {
        if (instance == null) {
          instance = new PubNubManager();
        }
      }
    }
    return instance;
  }

  public static boolean isCurrentChannel(String channel) {
    return channel.equals(currentChannel);
  }

  public static void clearCurrentChannel() {
    currentChannel = null;
  }

  public static void setCurrentChannel(String currentChannel) {
    PubNubManager.currentChannel = currentChannel;
  }

  public void addCallback(String channel, SubscribeCallback callback) {
    callbacks.put(channel, callback);
  }

  public void removeCallback(String channel) {
    callbacks.remove(channel);
  }

  /**
   * Order matters: subscriptions and the listener go first so no more events arrive, then push
   * registrations for this device's FCM token are removed, and the client is destroyed only after
   * that, because the removal call needs a live client.
   */
  public void release() {
    if (pubNub != null) {
      pubNub.unsubscribeAll();
      pubNub.removeListener(this);
      FirebaseMessaging.getInstance()
          .getToken()
          .addOnCompleteListener(
              new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                  // Without a token there is nothing to remove, so the client is destroyed at
                  // once.
                  if (!task.isSuccessful()) {
                    pubNub.destroy();
                    return;
                  }
                  pubNub
                      .removeAllPushNotificationsFromDeviceWithPushToken()
                      .deviceId(task.getResult())
                      .pushType(PNPushType.FCM)
                      .async(
                          new PNCallback<PNPushRemoveAllChannelsResult>() {
                            @Override
                            public void onResponse(
                                PNPushRemoveAllChannelsResult result, PNStatus status) {
                              // Destroys the client whatever the removal status is.
                              pubNub.destroy();
                            }
                          });
                }
              });
    }
    // Runs right away, before the asynchronous teardown above finishes, so a getInstance() call in
    // between gets a new client while the old one is still shutting down.
    instance = null;
  }

  @Override
  public void status(@NonNull PubNub pubnub, @NonNull PNStatus pnStatus) {
    PNStatusCategory category = pnStatus.getCategory();
    // Only timeouts and unexpected disconnects trigger a manual reconnect; other status categories
    // are ignored.
    if (category == PNStatusCategory.PNTimeoutCategory
        || category == PNStatusCategory.PNUnexpectedDisconnectCategory) {
      pubnub.reconnect();
    }
  }

  @Override
  public void message(@NonNull PubNub pubnub, @NonNull PNMessageResult message) {
    String channel = message.getChannel();
    LogUtil.d("message channel : " + channel + ", " + message.getMessage());
    // Messages on channels with no registered callback are only logged.
    if (callbacks.containsKey(channel)) {
      callbacks.get(channel).message(pubnub, message);
    }
  }

  /**
   * The outcome is only logged, so callers learn nothing about a failed publish.
   */
  public void publishMessage(String channel, Object message) {
    pubNub
        .publish()
        .message(message)
        .channel(channel)
        .async(
            (result, status) -> {
              if (status.isError()) {
                LogUtil.e("error happened while publishing: " + status.toString());
                // publish failed
              } else {
                LogUtil.d("publish worked! time token: " + result.getTimetoken());
                // message published
              }
            });
  }

  public void subscribeChannels(List<String> channels) {
    pubNub.subscribe().channels(channels).execute();
  }

  public void unsubscribeChannels(List<String> channels) {
    pubNub.unsubscribe().channels(channels).execute();
  }

  /**
   * The FCM token is fetched first because PubNub keys push registrations by device token; a
   * failed fetch is logged and nothing is registered.
   */
  public void registerPushChannels(List<String> channels) {
    FirebaseMessaging.getInstance()
        .getToken()
        .addOnCompleteListener(
            new OnCompleteListener<String>() {
              @Override
              public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                  LogUtil.e("error happened while fetching push token: " + task.getException());
                  return;
                }
                pubNub
                    .addPushNotificationsOnChannels()
                    .pushType(PNPushType.FCM)
                    .channels(channels)
                    .deviceId(task.getResult())
                    .async(
                        (result, status) -> {
                          if (status.isError()) {
                            LogUtil.e("error happened while registering: " + status);
                          } else {
                            LogUtil.d("registration worked!");
                          }
                        });
              }
            });
  }

  public void sendPushNotification(final ChatRoom chatRoom) {
    // Blocked messages are logged and not published.
    if (chatRoom.getMessage().isBlock()) {
      LogUtil.d("已被對方封鎖，無法傳送");
      return;
    }
    Map<String, Object> generatePayload = buildPushPayload(chatRoom);
    LogUtil.i("PubNubManager", "generatePayload = " + generatePayload);
    // Each recipient has its own channel, e.g. a toId of 42 gives girlchat_42.
    String channel = String.format("girlchat_%s", chatRoom.getMessage().getToId());
    publishMessage(channel, generatePayload);
  }

  public final Map<String, Object> buildPushPayload(ChatRoom chatRoom) {
    final PushPayloadHelper payloadHelper = new PushPayloadHelper();

    String title = String.format("%s 傳了一則新訊息給您！", chatRoom.getName());

    Gson gson = new Gson();
    // Round-tripping through Gson turns the ChatRoom bean into a plain map so a key can be added;
    // Gson reads JSON numbers back as Double.
    Map<String, Object> jsonMap = gson.fromJson(gson.toJson(chatRoom), Map.class);
    jsonMap.put("push_key", "new_message");
    // The same map goes into the common payload under data and into the FCM data block below.
    payloadHelper.setCommonPayload(Collections.<String, Object>singletonMap("data", jsonMap));

    PushPayloadHelper.FCMPayload.Notification notification =
        new PushPayloadHelper.FCMPayload.Notification()
            .set("android_channel_id", "chatroom_channel")
            .set("sound", "default")
            .setTitle(title)
            .setClickAction(".main.MainActivity");

    // time_to_live of 0 is sent as a custom FCM field alongside the data and notification blocks.
    PushPayloadHelper.FCMPayload fcmPayload =
        new PushPayloadHelper.FCMPayload()
            .setData(jsonMap)
            .setNotification(notification)
            .setCustom(Collections.<String, Object>singletonMap("time_to_live", 0));
    payloadHelper.setFcmPayload(fcmPayload);

    // build() merges the common and FCM parts into the single map that publishMessage sends.
    return payloadHelper.build();
  }
}
