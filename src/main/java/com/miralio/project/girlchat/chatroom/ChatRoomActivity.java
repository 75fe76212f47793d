/*
 * Hosts a chat room screen. It reads the room id, title and member from the launching intent and
 * places a ChatRoomFragment in the content frame. While resumed, it listens for headset plug
 * changes and switches the speakerphone. On each start it clears the room's notification. If a
 * call or a live stream is running, as read from static flags of their services, it shows a
 * blocking dialog whose button opens that screen. Volume keys go to the shared AudioController and
 * then to the default handling.
 */
package com.miralio.project.girlchat.chatroom;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.call.CallService;
import com.miralio.project.girlchat.call.WebRtcCallActivity;
import com.miralio.project.girlchat.streaming.StreamingActivity;
import com.miralio.project.girlchat.streaming.StreamingService;
import com.facebook.appevents.AppEventsLogger;
import com.lovesun.whistalk.R;

import app.util.AudioController;
import app.util.FragmentUtils;

public class ChatRoomActivity extends AppCompatActivity {
    public Unbinder unbinder;

    public String roomId;
    public MaterialDialog callWarningDialog;
    public MaterialDialog streamingWarningDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_room_activity);
        unbinder = ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        // Without extras the screen stays empty: no fragment is added and roomId stays null for
        // onStart.
        if (bundle == null) {
            return;
        }

        if (bundle.getBoolean("notify_click", false)) {
            AppEventsLogger.newLogger(this).logEvent("mobile_opened_from_push_notification");
        }

        roomId = bundle.getString("room_id");

        ChatRoom.Member member = (ChatRoom.Member) bundle.getSerializable("member");
        if (null == member) {
            // A missing member is replaced by one with empty strings, so the fragment is never
            // given null.
            member = new ChatRoom.Member("", "");
        }
        String room_title = bundle.getString("room_title");

        ChatRoomFragment chatRoomFragment =
                (ChatRoomFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when none is found, which avoids a duplicate.
        if (null == chatRoomFragment) {
            chatRoomFragment = ChatRoomFragment.newInstance(roomId, room_title, member);
            FragmentUtils.replaceFragmentWithFade(getSupportFragmentManager(), chatRoomFragment, R.id.contentFrame);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioController.getInstance().volumeUp();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioController.getInstance().volumeDown();
                break;
        }
        // Calling super leaves the key unconsumed here, so the default handling still runs after
        // the controller's change.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registration in onResume so the receiver is registered only while resumed;
        // unregistering a receiver that is not registered throws.
        unregisterReceiver(headsetPlugReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Headset plug is a sticky broadcast, so registering delivers the current state at once
        // and the speaker setting is reapplied on each resume.
        registerReceiver(headsetPlugReceiver, intentFilter);
    }

    public final BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);

            // State 0 means unplugged and 1 means plugged; other values leave the speaker as it
            // is, and a missing extra counts as unplugged, which turns the speaker on.
            int state = intent.getIntExtra("state", 0);
            switch (state) {
                case 0:{
                    audioManager.setSpeakerphoneOn(true);
                    break;
                }
                case 1:{
                    audioManager.setSpeakerphoneOn(false);
                    break;
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted for this room, tagged with roomId and id 200, once the
        // room is on screen.
        notificationManager.cancel(roomId, 200);

        // Checked on every start, so coming back after a call has ended dismisses a dialog left
        // from before.
        if (CallService.serviceRunning) {
            showOnCallWarningDialog();
        } else {
            if (null != callWarningDialog && callWarningDialog.isShowing()) {
                callWarningDialog.dismiss();
            }
        }

        if (StreamingService.isOnAir) {
            showStreamingWarningDialog();
        } else {
            if (null != streamingWarningDialog && streamingWarningDialog.isShowing()) {
                streamingWarningDialog.dismiss();
            }
        }
    }

    public final void showOnCallWarningDialog() {
        // The dialog is built once and reused; later calls only show it again.
        if (null != callWarningDialog) {
            callWarningDialog.show();
            return;
        }

        // Not cancelable, so back presses and outside taps leave it up; only the positive button,
        // which opens the call screen, closes it.
        callWarningDialog = new MaterialDialog.Builder(this)
                .content(R.string.on_call_warning)
                .cancelable(false)
                .positiveText(R.string.dialog_positive)
                .onPositive((dialog, which) -> openWebRtcCallActivity(dialog, which))
                .show();
    }

    public final void showStreamingWarningDialog() {
        if (null != streamingWarningDialog) {
            streamingWarningDialog.show();
            return;
        }

        // Built the same way as the call dialog; both can be on screen at once when a call and a
        // stream run together.
        streamingWarningDialog = new MaterialDialog.Builder(this)
                .content(R.string.streaming_warning)
                .cancelable(false)
                .positiveText(R.string.dialog_positive)
                .onPositive((dialog, which) -> openStreamingActivity(dialog, which))
                .show();
    }

    private void openWebRtcCallActivity(MaterialDialog dialog, DialogAction which) {
        startActivity(new Intent(this, WebRtcCallActivity.class));
    }

    private void openStreamingActivity(MaterialDialog dialog, DialogAction which) {
        startActivity(new Intent(this, StreamingActivity.class));
    }
}
