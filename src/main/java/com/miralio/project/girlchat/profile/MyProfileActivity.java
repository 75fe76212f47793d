/*
 * Shows the signed-in user's own profile by placing a ProfileFragment into R.id.contentFrame,
 * built from a user id in the launching intent with TRUE as its second argument. onCreate logs a
 * push-notification event when the intent marks a notification click or carries a push_key extra.
 * With push_key, the id comes from angel_user_id instead of user_id. Volume keys go to the shared
 * AudioController before normal key handling. Each onResume checks CallService.serviceRunning:
 * while a call runs it shows a dialog that opens WebRtcCallActivity, and once the call ends it
 * dismisses that dialog.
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
import com.facebook.appevents.AppEventsLogger;
import com.lovesun.whistalk.R;

import app.util.AudioController;
import app.util.FragmentUtils;

public class MyProfileActivity extends AppCompatActivity {

    /**
     * Set in onCreate and released in onDestroy, so it must be bound before the activity is
     * destroyed.
     */
    public Unbinder unbinder;

    /**
     * Built on first need and kept, so later resumes show the same dialog again instead of
     * stacking new ones.
     */
    public MaterialDialog callWarningDialog;

    public Fragment contentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.profile_activity);

        unbinder = ButterKnife.bind(this);

        // Final, so exactly one of the two branches below must assign it.
        final String userId;

        // This check and the push_key check are independent, so one intent can pass both and log
        // the event from each.
        if (getIntent().getBooleanExtra("notify_click", false)) {
            AppEventsLogger.newLogger(this).logEvent("mobile_opened_from_push_notification");
        }

        // getExtras() is null-checked first because containsKey on a null Bundle would throw. If
        // push_key is present but angel_user_id is not, userId ends up null.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("push_key")) {
            userId = getIntent().getExtras().getString("angel_user_id");
            AppEventsLogger.newLogger(this).logEvent("mobile_opened_from_push_notification");
        }
        else {
            userId = getIntent().getStringExtra("user_id");
        }

        // contentFragment is null on every new instance, so this check passes on each onCreate,
        // including when the activity is recreated.
        if (!(contentFragment instanceof ProfileFragment)) {
            contentFragment = ProfileFragment.newInstance(userId, Boolean.TRUE);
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

        // Volume keys are not consumed here: after the AudioController change, the default
        // handling still runs.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // serviceRunning is a static flag read again on every resume, so the warning returns
        // whenever the user comes back during a call.
        if (CallService.serviceRunning) {
            showOnCallWarningDialog();
        }
        else if (callWarningDialog != null) {
            if (callWarningDialog.isShowing()) {
                callWarningDialog.dismiss();
            }
        }
    }

    public final void showOnCallWarningDialog() {

        if (callWarningDialog != null) {
            callWarningDialog.show();
        } else {
            // cancelable(false) stops the back key and outside taps from closing the dialog, which
            // leaves the positive button as the way on to the call screen.
            callWarningDialog = new MaterialDialog.Builder(this)
                    .content(R.string.on_call_warning)
                    .cancelable(false)
                    .positiveText(R.string.dialog_positive)
                    .onPositive((dialog, which) ->
                                startWebRtcCallActivity(dialog, which))
                    .show();
        }
    }

    /**
     * Takes the onPositive callback's arguments so the lambda can forward to it. It starts
     * WebRtcCallActivity on top of this one.
     */
    private void startWebRtcCallActivity(MaterialDialog dialog, DialogAction which) {

        startActivity(new Intent(MyProfileActivity.this, WebRtcCallActivity.class));
    }
}
