package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.call.WebRtcCallActivity;

/**
 * Builds and posts the app's notifications. The channels are created on construction (Android
 * 8+); creating an existing channel again changes nothing.
 */
public class NotificationHelper {

    /**
     * General notices: system messages, missed calls, guardians, uploads, points.
     */
    public static final String DEFAULT_CHANNEL_ID = "default_channel";
    /**
     * Chat messages. The same id is named in the chat pushes sent through PubNub.
     */
    public static final String CHAT_CHANNEL_ID = "chatroom_channel";
    /**
     * The ongoing notifications of a running call or live stream.
     */
    public static final String ONGOING_CHANNEL_ID = "ongoing_channel";

    public final Context context;
    public final NotificationManagerCompat manager;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        this.manager = NotificationManagerCompat.from(this.context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, "一般通知", NotificationManager.IMPORTANCE_HIGH));
            nm.createNotificationChannel(new NotificationChannel(CHAT_CHANNEL_ID, "聊天室", NotificationManager.IMPORTANCE_HIGH));
            nm.createNotificationChannel(new NotificationChannel(ONGOING_CHANNEL_ID, "通話與直播", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Title and text only; tapping it just dismisses it.
     */
    public NotificationCompat.Builder buildDefaultNotification(String title, String message) {
        return buildAlert(DEFAULT_CHANNEL_ID, title, message);
    }

    /**
     * Tapping it sends intent and dismisses it.
     */
    public NotificationCompat.Builder buildDefaultNotificationWithIntent(String title, String message, PendingIntent intent) {
        return buildAlert(DEFAULT_CHANNEL_ID, title, message).setContentIntent(intent);
    }

    /**
     * Like buildDefaultNotificationWithIntent, on the chat channel.
     */
    public NotificationCompat.Builder buildChatNotification(String title, String message, PendingIntent intent) {
        return buildAlert(CHAT_CHANNEL_ID, title, message).setContentIntent(intent);
    }

    /**
     * The ongoing notification of a call with nickname. type 0 is outgoing, 1 incoming and 2
     * connected. Tapping it opens the call screen.
     */
    public NotificationCompat.Builder buildNotification(Context context, int type, String nickname) {
        String text;
        if (type == 0) {
            text = String.format("正在撥打給 %s", nickname);
        } else if (type == 1) {
            text = String.format("%s 來電", nickname);
        } else {
            text = String.format("與 %s 通話中", nickname);
        }
        Intent intent = new Intent(context, WebRtcCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return buildOngoing(context.getString(R.string.notify_channel_call_title), text).setContentIntent(pi);
    }

    /**
     * An ongoing notification titled with the app name, e.g. for a paused live stream. Tapping it
     * brings the app back to the front.
     */
    public NotificationCompat.Builder setContentText(String text) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = buildOngoing(
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), text);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }

    /**
     * Posting again with the same id replaces the earlier notification.
     */
    public void notifyById(int id, NotificationCompat.Builder builder) {
        manager.notify(id, builder.build());
    }

    /**
     * A notification is identified by tag and id together; tag may be null.
     */
    public void notifyByTag(String tag, int id, NotificationCompat.Builder builder) {
        manager.notify(tag, id, builder.build());
    }

    public NotificationCompat.Builder buildAlert(String channelId, String title, String message) {
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                // The sound is set on its own, not through DEFAULT_SOUND, so a caller's setSound can
                // replace it (before Android 8, where channels do not decide the sound).
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
    }

    public NotificationCompat.Builder buildOngoing(String title, String text) {
        return new NotificationCompat.Builder(context, ONGOING_CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true);
    }
}
