/*
 * Sets the config source's live-show flag from live_show_status: 1 means active and any other
 * integer inactive. A missing field or a non-integer value leaves the flag unchanged.
 */
package app.push.handler;

import android.content.Context;

import app.core.DependencyProvider;
import app.push.PushHandler;

import java.util.Map;

public class LiveShowPushHandler extends PushHandler {
    @Override
    public void handle(Context context, String command, Map<String, String> data) {
        String activeValue = data.get("live_show_status");

        if (activeValue == null) return;
        boolean isActive;

        try {
            isActive = Integer.parseInt(activeValue) == 1;
            DependencyProvider.provideConfigSource().setLiveShowing(isActive);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

}
