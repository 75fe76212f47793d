/*
 * Tests sign-in from the start screen's agree button against a booted backend. With the "custom"
 * auth way, the tests use the phone dialog and an SMS PIN. A correct PIN leads to the gender step
 * with user_id and jwt saved. A wrong PIN or a suspended account leaves the PIN dialog up and
 * saves nothing. With the "firebase" way, the tests drive KickoffActivity for a result instead.
 * One test checks that recreating the screen does not start a second sign-in activity.
 */
package com.miralio.project.girlchat.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.auth.KickoffActivity;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.util.PrefsUtil;
import backend.BackendServer;

/** Sign-in by phone number and SMS PIN, or by Firebase, from the start screen's agree button. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private BackendServer backend;
    private StartActivity activity;

    @Before
    public void setUp() {
        // Each test gets a freshly booted backend whose auth way is "custom", so the agree button
        // opens the phone number dialog.
        backend = Screens.boot();
        backend.config().addProperty("phone_auth_way", "custom");
        // Builds the start screen only after the auth way is set, so the setting is in place when
        // the screen runs.
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Puts the auth way back to "custom" after the tests that switch it to "firebase".
        backend.config().addProperty("phone_auth_way", "custom");
    }

    /**
     * A successful sign-in needs all three: a backend user for the phone, that user's id in the
     * prefs and a non-empty jwt.
     */
    private void assertSignedInAs(String phone) {
        String userId = backend.userIdByPhone(phone);
        assertNotNull(userId);
        assertEquals(userId, PrefsUtil.get(activity, "user_id", ""));
        assertTrue(((String) PrefsUtil.get(activity, "jwt", "")).length() > 0);
    }

    @Test
    public void newUserSignsUpWithTheSmsCodeAndIsAskedForGender() {
        // The number is entered without the country code; the backend logs the SMS code under the
        // full number with 886 in front.
        RegisterPinCodeFragment pin = SignUpSteps.requestCode(SignUpSteps.agreeForPhone(activity), "912345678");
        SignUpSteps.typePin(pin, backend.lastSmsCode("886912345678"));

        // Reaching the gender step shows the account was new and sign-in succeeded.
        SignUpSteps.at(activity, R.id.genderFragment);
        assertSignedInAs("886912345678");
    }

    @Test
    public void newUserSignsInWithFirebaseAndIsAskedForGender() {
        backend.config().addProperty("phone_auth_way", "firebase");
        SignUpSteps.agree(activity);
        // The Firebase sign-in runs as an activity started for a result, so the test fills in its
        // number field, taps its first button and hands the result back to the start screen.
        SignUpSteps.runForResult(activity, KickoffActivity.class, kickoff -> {
            ((EditText) kickoff.findViewById(android.R.id.input)).setText("+886955555555");
            kickoff.findViewById(android.R.id.button1).performClick();
        });

        SignUpSteps.at(activity, R.id.genderFragment);
        // Here the user is stored under the full international number, including the plus sign.
        assertSignedInAs("+886955555555");
    }

    @Test
    public void turningTheScreenDuringFirebaseSignInKeepsOneSignInScreen() {
        backend.config().addProperty("phone_auth_way", "firebase");
        // Uses its own activity controller, separate from the one built in setUp, so that it can
        // be recreated.
        ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class).setup();
        SignUpSteps.agree(screen.get());
        // Taking the launched entry off the queue means anything found after recreate was started
        // anew.
        assertEquals(KickoffActivity.class.getName(), SignUpSteps.launched(screen.get()).intent.getComponent().getClassName());

        // Recreating the activity is the screen turn; afterwards no second KickoffActivity may
        // have been started for a result.
        screen.recreate();
        Screens.waitFor(() -> true, 0);
        assertNull(shadowOf(screen.get()).peekNextStartedActivityForResult());
    }

    @Test
    public void wrongSmsCodeIsRefusedAndThePinDialogStays() {
        RegisterPinCodeFragment pin = SignUpSteps.requestCode(SignUpSteps.agreeForPhone(activity), "922222222");
        // Picks a code that cannot match: 111111 if the real code happens to be 000000, otherwise
        // 000000.
        String wrong = backend.lastSmsCode("886922222222").equals("000000") ? "111111" : "000000";
        SignUpSteps.typePin(pin, wrong);

        // A refused code clears the PIN boxes, so an empty first box marks that the answer came
        // back.
        Screens.waitFor(() -> pin.pin1.getText().length() == 0, 5000);
        assertTrue(pin.isAdded());
        // The start graph stays on its first screen and no user id is saved.
        assertEquals(R.id.startFragment, activity.navController.getCurrentDestination().getId());
        assertEquals("", PrefsUtil.get(activity, "user_id", ""));
    }

    @Test
    public void bannedAccountIsRefusedAtSignIn() {
        // An existing account is marked suspended in the backend before the same number signs in.
        String banned = backend.createUser("886944444444", "male", "阿強").userId;
        backend.user(banned).addProperty("account_status", "suspended");
        RegisterPinCodeFragment pin = SignUpSteps.requestCode(SignUpSteps.agreeForPhone(activity), "944444444");
        SignUpSteps.typePin(pin, backend.lastSmsCode("886944444444"));

        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null, 5000);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The refusal shows a dialog with the suspension message while the PIN dialog stays added.
        assertEquals("此帳號已被停權", message.getText().toString());
        assertTrue(pin.isAdded());
        assertEquals("", PrefsUtil.get(activity, "user_id", ""));
    }
}
