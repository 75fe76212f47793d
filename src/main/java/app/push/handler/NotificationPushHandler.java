/*
 * Turns display-type push commands into system notifications, each posted under a tag and fixed id
 * through notifyByTag. handle chooses a builder per command, and for some commands first does side
 * work such as a badge broadcast, the missed-call count, a profile refresh or logout. Unknown
 * commands return without posting. Each build method creates a PendingIntent that opens a target
 * screen with notify_click set. The build methods read the context and notificationHelper fields
 * that handle assigns, so they depend on handle having run first.
 */
package app.push.handler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.miralio.project.girlchat.App;
import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.bean.Message;
import com.miralio.project.girlchat.chatroom.ChatRoomActivity;
import com.miralio.project.girlchat.main.MainActivity;
import com.miralio.project.girlchat.match.MatchActivity;
import com.miralio.project.girlchat.profile.MyProfileActivity;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.miralio.project.girlchat.pubnub.PubNubManager;
import com.lovesun.whistalk.R;

import app.core.DependencyProvider;
import app.push.PushHandler;
import app.util.GsonHelper;
import app.util.NotificationHelper;
import app.util.PrefsUtil;
import app.util.UserSession;

import java.util.Collections;
import java.util.Map;

public class NotificationPushHandler extends PushHandler {

    /**
     * Reassigned on every handle call and read by all build methods, which therefore depend on
     * handle running first.
     */
    public Context context;
    public NotificationHelper notificationHelper;

    @Override
    public void handle(Context context, String command, Map<String, String> data) {
        this.context = context;
        this.notificationHelper = new NotificationHelper(context);

        String title = data.get("message_title");
        String message = data.get("message_body");

        NotificationCompat.Builder nb = null;
        // id and tag together key the posted notification; system_logout leaves tag null.
        int id=0;
        String tag=null;
        switch (command) {
            case "update_home_page_content":
                tag = data.get("sender_user_id");
                id = 300;
                nb = buildProfileNotification(title, message, tag);
                break;

            case "fast_pair_system":
                tag = "fast_pair";
                id = 600;
                // The badge handler gets fast_pair_system, which matches neither of its flag
                // cases, so it only rebroadcasts that command locally.
                new UnreadBadgeHandler().handle(context, command, null);
                nb = buildMatchNotification(data.get("message_title"), data.get("message_body"));
                break;

            case "missed_call_notification":
                // CallPushHandler sends the cancel broadcast with the call id; then the badge
                // handler rebroadcasts the command.
                new CallPushHandler().handle(context, command, data);
                new UnreadBadgeHandler().handle(context, command, null);
                tag = data.get("caller_user_id");
                String callerNickname = data.get("caller_nickname");
                // The stored count is read and stored plus one, e.g. 2 becomes 3; the cast assumes
                // an Integer was stored under this key.
                int missed = (Integer) PrefsUtil.get(context, "unread_missed_call", 0);
                id = 400;
                PrefsUtil.put(context, "unread_missed_call", missed+1);
                nb = buildMissedCallNotification(callerNickname);
                break;

            case "new_guardian":
                // new_guardian marks the profile for refresh, then shares the guardian
                // notification with expires_guardian.
                DependencyProvider.provideUserProfileRepository().markRefreshRequired();
                // falls through

            case "expires_guardian":
                id = 500;
                tag = data.get("angel_user_id");
                nb = buildGuardianNotification(title, message, tag);
                break;

            case "new_message":
                Message messageInfo = GsonHelper.fromJson(data.get("message_info"), Message.class);

                // No chat notification and no badge while streaming, or when the sender's channel
                // is the current one and the app is in the foreground.
                if ((Boolean) PrefsUtil.get(context, "stream_is_active", false)) return;
                if (PubNubManager.isCurrentChannel(messageInfo.getFromId()) && App.isAppForeground()) return;

                // Passes the message badge type explicitly, since command here is new_message.
                new UnreadBadgeHandler().handle(context, "update_message_badge", null);

                // Only the first member is kept, so an empty member_infos array throws
                // ArrayIndexOutOfBoundsException.
                ChatRoom.Member[] roomMembers = GsonHelper.fromJson(data.get("member_infos"), ChatRoom.Member[].class);
                String roomId = data.get("room_id");
                String roomName = data.get("room_name");
                ChatRoom chatRoom = new ChatRoom(roomId, roomName, messageInfo, Collections.singletonList(roomMembers[0]));

                nb = buildChatRoomNotification(chatRoom);
                id = 200;
                // Tagging by room id gives each room its own notification key under id 200.
                tag = chatRoom.getId();
                break;

            case "follow_content":
                tag = data.get("push_key");
                id = 801;
                nb = buildContentNotification(title, message, data);
                break;

            case "system_logout":
                id = 900;
                // Logout runs before the notification is built, so the session is cleared even if
                // building fails.
                UserSession.logout(context);
                nb = buildLogoutNotification(title, message);
                break;

            default: return;
        }

        notificationHelper.notifyByTag(tag, id, nb);
    }

    public final NotificationCompat.Builder buildLogoutNotification(String title, String message) {
        return notificationHelper.buildDefaultNotification(title, message);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every content notification share one
     * PendingIntent, so older ones open with the latest push_key and content_info.
     */
    public final NotificationCompat.Builder buildContentNotification(String title,
                                                                 String message,
                                                                 Map<String, String> data) {

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("push_key", data.get("push_key"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("content_info", data.get("content_info"));
        intent.putExtra("notify_click", true);

        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return notificationHelper.buildDefaultNotificationWithIntent(title, message, pi);
    }


    public final NotificationCompat.Builder buildMissedCallNotification(String from) {
        String title = context.getString(R.string.notify_channel_call_title);
        String contentText = context.getString(R.string.notify_channel_call_missed, from);

        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.putExtra("click_action", 3);
        notifyIntent.putExtra("notify_click", true);
        PendingIntent pi = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return notificationHelper.buildDefaultNotificationWithIntent(title, contentText, pi);
    }

    /**
     * The task stack places MatchActivity's declared parents under it, so pressing back leads to
     * them instead of leaving the app.
     */
    public final NotificationCompat.Builder buildMatchNotification(String title, String message) {

        Intent mIntent = new Intent(context, MatchActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("notify_click", true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MatchActivity.class);
        stackBuilder.addNextIntent(mIntent);
        PendingIntent pi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return notificationHelper.buildDefaultNotificationWithIntent(title, message, pi);
    }

    public final NotificationCompat.Builder buildGuardianNotification(String title, String message, String userId) {

        Intent mIntent = new Intent(context, MyProfileActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.setAction("guardian_page");
        mIntent.putExtra("user_id", userId);
        mIntent.putExtra("notify_click", true);

        // Back stack: parents of MyProfileActivity, then the guardian page
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MyProfileActivity.class);
        stackBuilder.addNextIntent(mIntent);

        // Hashing userId gives each guardian its own PendingIntent; String.valueOf turns a null id
        // into "null", so hashCode cannot throw.
        PendingIntent pi = stackBuilder.getPendingIntent(String.valueOf(userId).hashCode(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return notificationHelper.buildDefaultNotificationWithIntent(title, message, pi);
    }

    public final NotificationCompat.Builder buildChatRoomNotification(ChatRoom chatRoom) {
        String title = context.getString(R.string.notify_channel_chatroom_title);
        String text = context.getString(R.string.notify_channel_chatroom_content, chatRoom.getName());

        Intent chatIntent = new Intent(context, ChatRoomActivity.class);  // tapping action
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chatIntent.putExtra("room_id", chatRoom.getId());
        // ChatRoom.Member implements Serializable, so it goes in as a Serializable extra.
        chatIntent.putExtra("member", chatRoom.getMembers().get(0));
        chatIntent.putExtra("room_title", chatRoom.getName());
        chatIntent.putExtra("notify_click", true);

        Intent mainIntent = new Intent(context, MainActivity.class); // back stack below the chat room
        mainIntent.putExtra("click_action", 1);
        Intent[] stackBuilder = new Intent[] { mainIntent, chatIntent };
        // getActivities starts MainActivity and then ChatRoomActivity, so back from the chat
        // returns to MainActivity; the room id hash keeps each room's PendingIntent separate.
        PendingIntent pi = PendingIntent.getActivities(context, String.valueOf(chatRoom.getId()).hashCode(), stackBuilder, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return notificationHelper.buildChatNotification(title, text, pi);
    }

    /**
     * Same pattern as the guardian builder, with ProfileActivity and no action; the request code
     * from userId keeps one PendingIntent per sender.
     */
    public final NotificationCompat.Builder buildProfileNotification(String title, String message, String userId) {

        Intent mIntent = new Intent(context, ProfileActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("user_id", userId);
        mIntent.putExtra("notify_click", true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ProfileActivity.class);
        stackBuilder.addNextIntent(mIntent);
        PendingIntent pi = stackBuilder.getPendingIntent(String.valueOf(userId).hashCode(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return notificationHelper.buildDefaultNotificationWithIntent(title, message, pi);
    }

}
