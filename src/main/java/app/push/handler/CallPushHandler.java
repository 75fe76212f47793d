/*
 * Relays call-related push commands to the rest of the app as local broadcasts, and decides for a
 * new incoming call whether to ring and how. handle switches on the command string: five commands
 * map to a fixed broadcast action, and new_call_notification goes to handleIncomingCall.
 * handleIncomingCall checks the mute flag, the current call state and stored preferences. It then
 * either forwards the whole payload as a broadcast while streaming, or builds a Call and hands it
 * to CallLauncher.
 */
package app.push.handler;

import android.content.Context;
import android.content.Intent;

import com.miralio.project.girlchat.call.Call;
import com.miralio.project.girlchat.call.CallService;

import app.call.CallLauncher;
import app.push.PushHandler;
import app.util.PrefsUtil;
import app.webrtc.WebRtcUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 通話推播: relays call events as local broadcasts.
 */
public class CallPushHandler extends PushHandler {

    @Override
    public void handle(Context context, String command, Map<String, String> data) {

        // Commands not listed match no case and do nothing; a null command throws
        // NullPointerException, because a switch on a String dereferences it.
        switch (command) {
            case "answer_call_notification":
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.lovesun.whistalk.onRemoteAccept"));
                break;

            case "call_sdp_ice_candidates_update_notification":
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.lovesun.whistalk.onRemoteSdpReady"));
                break;

            case "end_call_notification":
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.lovesun.whistalk.onRemoteEnd"));
                break;

            case "reject_call_notification":
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.lovesun.whistalk.onRemoteReject"));
                break;

            case "missed_call_notification":
                // The cancel broadcast is the only one carrying an extra: the id from call_id, so
                // receivers learn which call was missed.
                Intent cancelIntent = new Intent("com.lovesun.whistalk.onRemoteCancel");
                cancelIntent.putExtra("callId", data.get("call_id"));
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(cancelIntent);
                break;

            case "new_call_notification":
                handleIncomingCall(context, data);
                break;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException when mute or points_per_minute is missing or
     * non-numeric, and the exception propagates out of handle.
     */
    public final void handleIncomingCall(Context context, Map<String, String> data) {
        // Check setting
        int mute = Integer.parseInt(data.get("mute"));

        boolean isOnCalling = WebRtcUtils.isOnCall(context);
        boolean skip = (Boolean) PrefsUtil.get(context, "stream_skip_incoming_call", false);

        // Rings only when all four gates pass: not muted, no WebRTC call active, the skip
        // preference off and CallService not already running. Otherwise the push is dropped
        // silently.
        if (mute != 1 && !isOnCalling && !skip && !CallService.serviceRunning) {

            boolean isStreaming = (Boolean) PrefsUtil.get(context, "stream_is_active", false);

            if (isStreaming) {
                String action = "ACTION_INCOMING_CALL";

                Intent intent = new Intent(action);
                // While streaming, nothing is launched here; a HashMap copy of the payload is
                // attached as a Serializable extra for the receiver.
                intent.putExtra("call_push_payload", new HashMap<>(data));

                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                String callerId = data.get("caller_user_id");
                String callType = data.get("call_type");
                String callId = data.get("call_id");
                String callerNickname = data.get("caller_nickname");
                int pointPerMin = Integer.parseInt(data.get("points_per_minute"));
                String callerThumbnail = data.get("caller_profile_picture");

                String localUserId = (String) PrefsUtil.get(context, "user_id", "");

                // The video flag is true only when call_type is exactly call_video; any other
                // value, including null, passes false.
                Call call = new Call(localUserId, callerId, callerNickname, callerThumbnail, false, "call_video".equals(callType), pointPerMin);
                call.setCallId(callId);

                String action = "ACTION_INCOMING_CALL";

                CallLauncher.launch(context, action, call);
            }
        }
    }

}
