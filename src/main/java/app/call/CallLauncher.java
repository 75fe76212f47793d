package app.call;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.miralio.project.girlchat.call.Call;
import com.miralio.project.girlchat.call.CallService;
import com.miralio.project.girlchat.call.WebRtcCallActivity;

import org.parceler.Parcels;

/**
 * Starts a call: CallService gets the action ("ACTION_OUTGOING_CALL" or "ACTION_INCOMING_CALL")
 * and the wrapped Call under "call", then the call screen opens and binds to the running service.
 */
public class CallLauncher {

    public static void launch(Context context, String action, Call call) {
        Intent serviceIntent = new Intent(context, CallService.class);
        serviceIntent.setAction(action);
        serviceIntent.putExtra("call", Parcels.wrap(call));
        ContextCompat.startForegroundService(context, serviceIntent);

        Intent activityIntent = new Intent(context, WebRtcCallActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }
}
