/*
 * Checks what MainActivity does once a signed-in user reaches it: sending the FCM token, device
 * info and one daily-active report, scheduling a repeating heartbeat alarm, showing a ban dialog
 * that logs out for a suspended account or a refused token, welcoming a new user toward the
 * introduction, and switching to the messages tab for a chat-notification intent. Most tests reach
 * the activity through fromSplash so it gets the intent Splash builds. Results are read back from
 * the backend's user records and tracking log, from the shadowed alarm and broadcasts, and from
 * prefs.
 */
package com.miralio.project.girlchat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.home.messages.MessageFragment;
import com.miralio.project.girlchat.receiver.HeartbeatReceiver;
import com.miralio.project.girlchat.start.StartActivity;
import com.miralio.project.girlchat.start.introduction.IntroductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.util.PrefsUtil;
import backend.BackendServer;

/** MainActivity's rules: ban, new-user welcome, push-intent routing. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application context, used for prefs, system services and intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The main screen as the launcher reaches it: Splash, then the activity it starts. */
    private static ActivityController<MainActivity> fromSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Builds MainActivity from the exact intent Splash started, so its extras match a real
        // launch.
        return Robolectric.buildActivity(MainActivity.class, Screens.nextStarted()).setup();
    }

    /**
     * Counts active_user tracking entries for this user; one entry is one daily report, so after a
     * day of use the count should stay 1.
     */
    private static long activeDays(BackendServer backend, String userId) {
        return backend.trackings().stream()
                .filter(t -> "active_user".equals(t.get("kind").getAsString()) && userId.equals(t.get("user_id").getAsString()))
                .count();
    }

    @Test
    public void mainScreenSchedulesTheHeartbeatAndReportsTokenAndDailyUseOncePerDay() throws Exception {
        BackendServer.Login login = MainTest.signedIn("886942000003", "male", "阿明");
        BackendServer backend = Screens.backend;
        ActivityController<MainActivity> main = fromSplash();

        // Reads the token the app should have sent; the wait below compares it with the backend
        // copy.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        JsonObject user = backend.user(login.userId);
        // Waits for both the token on the user record and the first daily report, since they
        // arrive separately.
        Screens.waitFor(() -> user.has("fcm_token") && activeDays(backend, login.userId) == 1, 5000);
        assertEquals(token, user.get("fcm_token").getAsString());
        assertEquals("0", user.get("is_on_call").getAsString());
        assertTrue(user.has("device_model") && user.has("login_time"));

        // resumed again the same day: no second daily-active report
        main.pause().resume();
        Screens.waitFor(() -> true, 500);
        assertEquals(1, activeDays(backend, login.userId));

        // the repeating alarm fires the receiver, which sends the heartbeat broadcasts
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 15 * 60 * 1000 = 900000 ms, a repeat every 15 minutes.
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        // The alarm's PendingIntent must target HeartbeatReceiver.
        assertEquals(HeartbeatReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Fires the PendingIntent as the alarm manager would when the interval elapses.
        alarm.operation.send();
        Screens.waitFor(() -> true, 100);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "com.google.android.intent.action.MCS_HEARTBEAT".equals(i.getAction())));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly;
     * a TextView that does not match ends its branch, and any other non-group view returns false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Shows the ban dialog with this text; its button logs out to the start screen with prefs cleared. */
    private void banLogsOut(String message) {
        // Expects the caller to have signed in and set up the ban condition before the activity
        // opens.
        fromSplash();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is searched across the whole decor view rather than a fixed view id.
        assertTrue(shows(dialog.getWindow().getDecorView(), message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Screens.waitFor(() -> true, 200);
        Intent next = Screens.nextStarted();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // After logout is_login is false and user_id is empty, so the prefs were cleared.
        assertFalse((Boolean) PrefsUtil.get(app, "is_login", false));
        assertEquals("", PrefsUtil.get(app, "user_id", ""));
    }

    @Test
    public void suspendedUserIsToldAndLoggedOut() {
        BackendServer.Login login = MainTest.signedIn("886942000004", "female", "小美");
        // account_status "suspended" on the backend record is the ban condition for this case.
        Screens.backend.user(login.userId).addProperty("account_status", "suspended");
        // The suspended case expects this literal text, while the refused-token case expects the
        // account_banned resource.
        banLogsOut("此帳號已被停權");
    }

    @Test
    public void refusedTokenIsTreatedAsABan() {
        MainTest.signedIn("886942000005", "male", "阿華");
        // Replaces the stored token with one the backend refuses; the app shows the same ban
        // dialog with account_banned.
        PrefsUtil.put(app, "jwt", "jwt.revoked");
        banLogsOut(app.getString(R.string.account_banned));
    }

    @Test
    public void newUserIsWelcomedAndShownTheIntroduction() {
        MainTest.signedIn("886942000001", "male", "阿雲");
        // as PhotoFragment opens the main screen at the end of sign-up
        Screens.open(new Intent(app, MainActivity.class).putExtra("isNewUser", 1));

        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping iv_get_diamond both closes the welcome dialog and starts IntroductionActivity.
        dialog.findViewById(R.id.iv_get_diamond).performClick();
        assertFalse(dialog.isShowing());
        Intent next = Screens.nextStarted();
        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());
        // The isNewUser flag is passed on to the introduction unchanged.
        assertEquals(1, next.getIntExtra("isNewUser", 0));
        // Opening the introduction checks that it starts from this intent.
        Screens.open(next);
    }

    @Test
    public void chatNotificationTapOpensTheMessageTab() {
        MainTest.signedIn("886942000002", "male", "阿志");
        ActivityController<MainActivity> main = fromSplash();
        // the main-screen intent under a tapped chat notification (NotificationPushHandler)
        main.newIntent(new Intent(app, MainActivity.class).putExtra("click_action", 1));
        // Walks MainActivity's nested navigation through MainTest's helpers to the selected bottom
        // tab.
        Screens.waitFor(() -> MainTest.tab(MainTest.home(main.get())) instanceof MessageFragment, 5000);
    }
}
