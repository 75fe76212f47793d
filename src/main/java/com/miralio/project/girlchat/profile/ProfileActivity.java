/*
 * Shows another user's profile by placing a ProfileFragment into R.id.contentFrame, with FALSE as
 * its second argument. The user id comes from sender_user_id when the intent has that extra, or
 * from user_id otherwise. Either a notify_click flag or sender_user_id logs a push-notification
 * event. Volume keys are routed to the shared AudioController. On each resume two static flags are
 * checked on their own: CallService.serviceRunning drives a dialog leading to WebRtcCallActivity,
 * and StreamingService.isOnAir drives a dialog leading to StreamingActivity. Each dialog is shown
 * while its flag is set and dismissed after it clears.
 */
package com.miralio.project.girlchat.profile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.call.CallService;
import com.miralio.project.girlchat.call.WebRtcCallActivity;
import com.miralio.project.girlchat.streaming.StreamingActivity;
import com.miralio.project.girlchat.streaming.StreamingService;
import com.facebook.appevents.AppEventsLogger;
import com.lovesun.whistalk.R;

import app.util.AudioController;
import app.util.FragmentUtils;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and used in onDestroy to release view bindings.
     */
    public Unbinder unbinder;

    /**
     * Created lazily in showOnCallWarningDialog and reused after that.
     */
    public MaterialDialog callWarningDialog;

    /**
     * Created lazily in showStreamingWarningDialog and reused after that.
     */
    public MaterialDialog streamingWarningDialog;

    /**
     * Holds the id passed to ProfileFragment. It is null if neither extra is present.
     */
    public String userId;

    public Fragment contentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.profile_activity);

        unbinder = ButterKnife.bind(this);

        // One intent can meet both this check and the sender_user_id check, and each one logs.
        if (getIntent().getBooleanExtra("notify_click", false)) {
            AppEventsLogger.newLogger(this).logEvent("mobile_opened_from_push_notification");
        }

        // A sender_user_id extra takes priority over user_id. getExtras() is checked for null
        // first so containsKey cannot run on a null Bundle.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("sender_user_id")) {
            userId = getIntent().getExtras().getString("sender_user_id");
            AppEventsLogger.newLogger(this).logEvent("mobile_opened_from_push_notification");
        }
        else {
            userId = getIntent().getStringExtra("user_id");
        }

        // contentFragment starts null on each new instance, so the fragment is created and
        // attached on every onCreate.
        if (contentFragment == null || !(contentFragment instanceof ProfileFragment)) {
            contentFragment = ProfileFragment.newInstance(userId, Boolean.FALSE);
            FragmentUtils.replaceFragmentWithFade(getSupportFragmentManager(),
                    contentFragment, R.id.contentFrame);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the bindings made in onCreate.
        unbinder.unbind();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioController.getInstance().volumeUp();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioController.getInstance().volumeDown();
                break;
        }

        // Volume keys still reach the default handler after the AudioController adjustment.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The call check and the streaming check below run one after the other, so both dialogs
        // can be on screen together if both flags are set.
        if (CallService.serviceRunning) {
            showOnCallWarningDialog();
        }
        else if (callWarningDialog != null) {
            if (callWarningDialog.isShowing()) {
                callWarningDialog.dismiss();
            }
        }

        // isOnAir is a static flag, so its value at resume time decides whether the streaming
        // dialog shows or is dismissed.
        if (StreamingService.isOnAir) {
            showStreamingWarningDialog();
        }
        else if (streamingWarningDialog != null) {
            if (streamingWarningDialog.isShowing()) {
                streamingWarningDialog.dismiss();
            }
        }
    }

    public final void showOnCallWarningDialog() {

        // show() on an existing dialog redisplays it instead of building a second one.
        if (callWarningDialog != null) {
            callWarningDialog.show();
        } else {
            // Not cancelable, so the back key or an outside tap cannot close it.
            callWarningDialog = new MaterialDialog.Builder(this)
                    .content(R.string.on_call_warning)
                    .cancelable(false)
                    .positiveText(R.string.dialog_positive)
                    .onPositive((dialog, which) ->
                                startWebRtcCallActivity(dialog, which))
                    .show();
        }
    }

    public final void showStreamingWarningDialog() {

        if (streamingWarningDialog != null) {
            streamingWarningDialog.show();
        } else {
            // Built like the call dialog but with the streaming message and a positive action that
            // opens StreamingActivity.
            streamingWarningDialog = new MaterialDialog.Builder(this)
                    .content(R.string.streaming_warning)
                    .cancelable(false)
                    .positiveText(R.string.dialog_positive)
                    .onPositive((dialog, which) ->
                                startStreamingActivity(dialog, which))
                    .show();
        }
    }

    /**
     * Has the onPositive callback's parameters so the lambda can forward to it. It starts
     * WebRtcCallActivity.
     */
    private void startWebRtcCallActivity(MaterialDialog dialog, DialogAction which) {

        startActivity(new Intent(ProfileActivity.this, WebRtcCallActivity.class));
    }

    /**
     * Starts StreamingActivity with no extras.
     */
    private void startStreamingActivity(MaterialDialog dialog, DialogAction which) {
        startActivity(new Intent(ProfileActivity.this, StreamingActivity.class));
    }
}
