/*
 * Sets a stored unread flag for the two badge commands, then rebroadcasts the command as a local
 * broadcast action for every command, including those with no flag. data is never read, so callers
 * pass null.
 */
package app.push.handler;

import android.content.Context;
import android.content.Intent;

import app.push.PushHandler;
import app.util.PrefsUtil;

import java.util.Map;

/**
 * Marks the matching unread flag and rebroadcasts the action locally.
 */
public class UnreadBadgeHandler extends PushHandler {

    @Override
    public void handle(Context context, String command, Map<String, String> data) {
        Intent intent = new Intent(command);

        switch (command) {
            case "update_message_badge":
                PrefsUtil.put(context, "unread_message", true);
                break;

            case "update_wall_badge":
                PrefsUtil.put(context, "unread_news_feed", true);
                break;
        }

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
