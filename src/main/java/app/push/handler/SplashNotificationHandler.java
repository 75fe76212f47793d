/*
 * Posts a notification for any command it receives, after marking the user profile for refresh;
 * the command itself is never read. The notification opens SplashActivity with push_key and
 * notify_click, and is posted under id 800 with a null tag.
 */
package app.push.handler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.miralio.project.girlchat.SplashActivity;

import app.core.DependencyProvider;
import app.push.PushHandler;
import app.util.NotificationHelper;

import java.util.Map;

public class SplashNotificationHandler extends PushHandler {

    /**
     * Assigned in handle before buildSplashNotification reads it.
     */
    public Context context;
    public NotificationHelper notificationHelper;

    @Override
    public void handle(Context context, String command, Map<String, String> data) {
        DependencyProvider.provideUserProfileRepository().markRefreshRequired();

        this.context = context;
        this.notificationHelper = new NotificationHelper(context);

        String title = data.get("message_title");
        String contentText = data.get("message_body");
        String tag = null;
        int id = 800;
        NotificationCompat.Builder nb = buildSplashNotification(title, contentText, data);

        notificationHelper.notifyByTag(tag, id, nb);
    }

    public final NotificationCompat.Builder buildSplashNotification(String title, String text, Map<String, String> data) {

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("push_key", data.get("push_key"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notify_click", true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated splash notifications share one
        // PendingIntent, whose push_key is replaced by the latest push.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return notificationHelper.buildDefaultNotificationWithIntent(title, text, pi);
    }

}
