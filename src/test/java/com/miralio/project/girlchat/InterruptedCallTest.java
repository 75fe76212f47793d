/*
 * Checks that a call kept in preferences is settled when the app next starts through
 * SplashActivity, and is then cleared. The test makes a real answered and ended call through
 * ApiCalls as both users, and reads the caller's points once that call has ended. It stores the
 * call with keepCall, starts the app, and checks the backend's settled amount and the caller's
 * balance. A second start with the same call kept must leave the points unchanged and still clear
 * the kept id.
 */
package com.miralio.project.girlchat;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.miralio.project.girlchat.main.MainActivity;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.PrefsUtil;
import backend.BackendServer;

/** A call whose points were not settled (the app died) is settled at the next start; 7002 means it already was. */
@RunWith(RobolectricTestRunner.class)
public class InterruptedCallTest {

    /** What CallService keeps when settling fails. */
    private static void keepCall(Context app, String callId) {
        // These values fix the charge: 90 seconds at 30 points per minute.
        PrefsUtil.put(app, "call_id", callId);
        PrefsUtil.put(app, "duration", 90);
        PrefsUtil.put(app, "call_type", "call");
        PrefsUtil.put(app, "points_per_minute", 30);
    }

    private static void startApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        // Waits up to 5000 ms for the splash screen to start the next activity, which must be
        // MainActivity for a signed-in user.
        Screens.waitFor(() -> (next[0] = Screens.nextStarted()) != null, 5000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void theNextStartSettlesAKeptCallOnceAndThenClearsIt() {
        BackendServer.Login me = MainTest.signedIn("886933370001", "male", "阿明");
        BackendServer.Login her = Screens.backend.createUser("886933370002", "female", "小美");
        // Gives the caller enough points to pay for the call.
        Screens.backend.grantPoints(me.userId, 1000, null);
        String callId = ApiCalls.post(me.token, "call/startCall", "callee_user_id", her.userId, "call_type", "call")
                .getAsJsonObject("call_info").get("call_id").getAsString();
        ApiCalls.post(her.token, "call/answerCall", "call_id", callId);
        ApiCalls.post(me.token, "call/endCall", "call_id", callId);
        // Read after endCall, so the difference measured below comes only from the settlement at
        // start.
        int before = Screens.backend.user(me.userId).get("points").getAsInt();
        Context app = RuntimeEnvironment.getApplication();

        keepCall(app, callId);
        startApp();
        // 90 s are two started minutes at 30
        assertEquals(60, Screens.backend.call(callId).get("settled").getAsInt());
        assertEquals(before - 60, Screens.backend.user(me.userId).get("points").getAsInt());
        assertEquals("", PrefsUtil.get(app, "call_id", ""));

        // kept again (say the answer was lost): the backend answers 7002 and the app just forgets it
        keepCall(app, callId);
        // The same call kept again must not be charged twice.
        startApp();
        assertEquals("", PrefsUtil.get(app, "call_id", ""));
        assertEquals(before - 60, Screens.backend.user(me.userId).get("points").getAsInt());
    }
}
