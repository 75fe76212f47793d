/*
 * Launch screen that sends logged-out users to StartActivity and everyone else to MainActivity,
 * first settling a pending call charge if one was saved. A non-empty call_id in prefs while
 * CallService is not running marks an unsettled earlier call. chargeCall rebuilds that charge from
 * the stored call_type, duration and points_per_minute and sends it through one of two point APIs,
 * chosen by gender_int. Success clears those prefs and logs spend events, completion opens
 * MainActivity, and errors either drop the charge or offer a retry. Subscriptions are held in
 * disposables and cleared in onDestroy.
 */
package com.miralio.project.girlchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.call.CallService;
import com.miralio.project.girlchat.errorhandle.ServerException;
import com.miralio.project.girlchat.main.MainActivity;
import com.miralio.project.girlchat.start.StartActivity;
import com.miralio.project.girlchat.util.LogUtil;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;

import app.core.DependencyProvider;
import app.points.PointsApiDelegate;
import app.util.PrefsUtil;
import app.network.scheduler.SchedulerProvider;
import com.orhanobut.logger.Logger;
import io.reactivex.disposables.CompositeDisposable;

public class SplashActivity extends AppCompatActivity {

    public PointsApiDelegate service = DependencyProvider.providePointsApi();
    public SchedulerProvider schedulers = DependencyProvider.provideSchedulers();
    public CompositeDisposable disposables = new CompositeDisposable();
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Set in onCreate and reused by the retry dialog, so a retry charges the same call.
     */
    public String callId;

    public final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);

        // Passes push_key from a notification launch on to MainActivity; for "follow_content" the
        // JSON content_info extra is parsed into Content and passed along as an extra.
        if (getIntent() != null && getIntent().getExtras() != null){
            String pushKey = getIntent().getExtras().getString("push_key");
            if (pushKey != null && !pushKey.isEmpty()) {
                LogUtil.d("pushKey : " + pushKey);
                intent.putExtra("push_key", pushKey);

                if (pushKey.equals("follow_content")) {
                    String contentInfo = getIntent().getExtras().getString("content_info");
                    Content content = new Gson().fromJson(contentInfo, Content.class);
                    intent.putExtra("content_info", content);
                }
            }
        }

        startActivity(intent);
        finish();
    }

    public final void openStartActivity() {
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }

    public final void logSpendEvent(String callType){
        firebaseAnalytics.logEvent("spend_virtual_currency", null);
        // Each test is a suffix test on the literal: it is true when callType is a suffix of it,
        // e.g. "call_video" takes the first branch and "call" the second.
        if ("call_video".endsWith(callType))
        {
            firebaseAnalytics.logEvent("spend_virtual_video", null);
        }
        else if ("call".endsWith(callType))
        {
            firebaseAnalytics.logEvent("spend_virtual_talk", null);
        }
        // The Facebook spend event is logged for every call type.
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("fb_mobile_spent_credits");
    }

    public void spendCallCredits(final String callId, final String callType, final int credit, final int duration, final int chargePerMinute) {
        // Uses redeemCallPoints; the third callback opens MainActivity when the stream completes,
        // while the success callback only clears prefs and logs events.
        disposables.add(
                service.redeemCallPoints(callId, callType, credit, duration, chargePerMinute)
                        .subscribeOn(schedulers.computation())
                        .observeOn(schedulers.mainThread())
                        .subscribe(
                                jsonObject -> onSpendSucceeded(callType, jsonObject),
                                this::handleSpendError,
                                this::openMainActivity
                        )
        );
    }

    private void onSpendSucceeded(String callType, JsonObject jsonObject) throws Exception {
        // Clearing the pending-call keys first keeps the next launch from charging the same call
        // again.
        clearCallPreferences();
        logSpendEvent(callType);
    }

    /**
     * Same flow as spendCallCredits, but through sendCallPoints; chargeCall picks it when
     * gender_int is 1.
     */
    public final void spendVideoCredits(final String callId, final String callType, final int credit, final int duration, final int chargePerMinute) {
        disposables.add(
                service.sendCallPoints(callId, callType, credit, duration, chargePerMinute)
                        .subscribeOn(schedulers.computation())
                        .observeOn(schedulers.mainThread())
                        .subscribe(
                                jsonObject -> onSpendSucceededAlt(callType, jsonObject),
                                this::handleSpendError,
                                this::openMainActivity
                        )
        );
    }

    private void onSpendSucceededAlt(String callType, JsonObject jsonObject) throws Exception {
        clearCallPreferences();
        logSpendEvent(callType);
    }

    public final void chargeCall(String callId){
        String callType = (String) PrefsUtil.get(this, "call_type", "");
        int chargePerMinute = (int) PrefsUtil.get(this, "points_per_minute", 0);
        int duration = (int) PrefsUtil.get(this, "duration", 0);

        // A zero duration, which is also the default when none is stored, leaves nothing to
        // charge, so the pending state is cleared without a request.
        if (duration == 0) {
            clearCallPreferences();
            openMainActivity();
            return;
        }

        // Dividing by 60.0 keeps the fraction, and rounding up bills every started second.
        // Example: 30 points per minute and 45 s give 0.5 × 45 = 22.5, so 23 points.
        double pointsPerSecond = chargePerMinute / 60.0;
        int credit = (int) Math.ceil(duration * pointsPerSecond);

        final int gender = (int) PrefsUtil.get(this, "gender_int", -1);
        // With any other gender_int, including the default -1, no request is sent and the prefs
        // stay, so the next launch tries again.
        if (gender == 1) {
            spendVideoCredits(callId, callType, credit, duration, chargePerMinute);
        }
        else if (gender == 0) {
            spendCallCredits(callId, callType, credit, duration, chargePerMinute);
        }
        else {
            openMainActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final boolean isLogin = (boolean) PrefsUtil.get(this, "is_login", false);
        if (!isLogin){
            openStartActivity();
            return;
        }

        callId = (String) PrefsUtil.get(this, "call_id", "");
        // Skipped while CallService.serviceRunning is true.
        if (!TextUtils.isEmpty(callId) && !CallService.serviceRunning)
        {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);

            // 最近一次通話交易失敗，重新進行補點/扣點 ...
            Logger.d("最近一次通話交易失敗，重新進行補點/扣點 ...");

            chargeCall(callId);
        }

        else {
            openMainActivity();
        }
    }

    /**
     * Removes the four keys chargeCall reads, including call_id, which onCreate checks to decide
     * whether a charge is pending.
     */
    public final void clearCallPreferences() {
        PrefsUtil.remove(this, "call_type");
        PrefsUtil.remove(this, "duration");
        PrefsUtil.remove(this, "call_id");
        PrefsUtil.remove(this, "points_per_minute");
    }

    private void onRetryClicked(MaterialDialog dialog, DialogAction which) {
        chargeCall(callId);
    }

    private void onCancelClicked(MaterialDialog dialog, DialogAction which) {
        openMainActivity();
    }

    public final void handleSpendError(Throwable error) {
        // Server error code 7002 drops the pending charge and opens MainActivity.
        if (error instanceof ServerException) {
            int errorCode = ((ServerException) error).getErrorCode();
            if (errorCode == 7002) {
                clearCallPreferences();
                openMainActivity();
            }
        } else {
            // Other errors show a dialog that cannot be cancelled: retry reruns chargeCall with
            // the same callId, and cancel opens MainActivity but keeps the prefs, so the next
            // launch tries again.
            new MaterialDialog.Builder(this)
                    .content(error.getMessage() + "\n是否重試？")
                    .positiveText(R.string.dialog_positive)
                    .negativeText(R.string.dialog_negative)
                    .onPositive(this::onRetryClicked)
                    .onNegative(this::onCancelClicked)
                    .cancelable(false).show();
        }
    }

    @Override
    public void onDestroy() {
        // clear disposes every subscription so no callback reaches the destroyed activity, and
        // leaves the container reusable.
        disposables.clear();
        super.onDestroy();
    }

}
