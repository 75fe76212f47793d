/*
 * Tests the profile steps a new user takes after the PIN: gender, then nickname and age, then
 * photo. A full sign-up through SignUpSteps must start MainActivity as a new user and leave
 * gender, nickname, age and both picture URLs in the backend. The nickname step refuses an empty
 * nickname or one with "!", caps length at 10 and keeps the age at 18 or more. A PROFILE_REJECTED
 * extra of 1 or 2 reopens the photo step or the nickname step in edit mode for a user already
 * signed in.
 */
package com.miralio.project.girlchat.start.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.main.MainActivity;
import com.miralio.project.girlchat.start.SignUpSteps;
import com.miralio.project.girlchat.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.PrefsUtil;
import backend.BackendServer;

/** The new user's gender, nickname and age, and photo steps of the start graph. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        // Every test uses the SMS "custom" way so SignUpSteps can read the PIN from the backend.
        backend = Screens.boot();
        backend.config().addProperty("phone_auth_way", "custom");
    }

    /**
     * 0 adds no extra, giving a normal sign-up; a positive value becomes PROFILE_REJECTED, where 1
     * opens the photo step and 2 the nickname step.
     */
    private static StartActivity start(int profileRejected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
        if (profileRejected > 0) intent.putExtra("PROFILE_REJECTED", profileRejected);
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    @Test
    public void newUserGivesGenderNicknameAgeAndPhotoAndOpensTheMainScreen() throws Exception {
        StartActivity activity = start(0);
        // The shot callback does nothing here; only the end state is checked.
        SignUpSteps.signUp(activity, backend, "886", "966666666", R.id.radio_female, "小美", 21, (step, window) -> { });

        Intent main = Screens.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity gets isNewUser set to 1 after a finished sign-up.
        assertEquals(1, main.getIntExtra("isNewUser", 0));
        assertEquals(true, PrefsUtil.get(activity, "is_login", false));
        JsonObject user = backend.user(backend.userIdByPhone("886966666666"));
        assertEquals("female", user.get("gender").getAsString());
        assertEquals("小美", user.get("nickname").getAsString());
        assertEquals(21, user.get("age").getAsInt());
        // Both the picture and its thumbnail are set once the cropped photo is uploaded.
        assertFalse(user.get("profile_picture").getAsString().isEmpty());
        assertFalse(user.get("profile_picture_thumbnail").getAsString().isEmpty());
    }

    @Test
    public void emptyTooLongOrOddNicknameAndAgeUnder18AreRefused() {
        StartActivity activity = start(0);
        SignUpSteps.typePin(SignUpSteps.requestCode(SignUpSteps.agreeForPhone(activity), "977777777"),
                backend.lastSmsCode("886977777777"));
        SignUpSteps.chooseGender(activity, R.id.radio_male);

        // Asking for 17 ends at 18: the minus taps stop changing the age at 18, so the helper's
        // loop breaks there, and Next with an empty nickname shows the empty-nickname toast.
        NicknameAndAgeFragment step = SignUpSteps.enterNicknameAndAge(activity, "", 17);
        assertEquals("18", step.tv_age.getText().toString());
        assertEquals(activity.getString(R.string.register_nickname_empty), ShadowToast.getTextOfLatestToast());

        // Eleven letters are cut to the first ten, and the counter shows the 10-character cap as
        // "10/10".
        step.edit_nickname.setText("abcdefghijk");
        assertEquals("abcdefghij", step.edit_nickname.getText().toString());
        assertEquals("10/10", step.tv_limit.getText().toString());

        // A nickname with "!" fails verification, and the screen stays on the nickname step.
        SignUpSteps.enterNicknameAndAge(activity, "小美!", 18);
        assertEquals(activity.getString(R.string.register_nickname_verification_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.nicknameAndAgeFragment, activity.navController.getCurrentDestination().getId());
    }

    @Test
    public void rejectedProfileReopensThePhotoOrTheNicknameStepInEditMode() {
        BackendServer.Login login = backend.createUser("886988888888", "male", "阿明");
        // Saving a jwt and user_id makes the start screen act for an existing signed-in user,
        // which the rejected-profile path needs.
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "jwt", login.token);
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "user_id", login.userId);
        // Rejection code 1 lands on the photo step.
        SignUpSteps.at(start(1), R.id.photoFragment);

        StartActivity activity = start(2);
        NicknameAndAgeFragment step = SignUpSteps.at(activity, R.id.nicknameAndAgeFragment);
        // In edit mode the + button is disabled, so the helper's loop at age 18 never needs it.
        assertTrue(step.isEditMode);
        assertFalse(step.ib_add.isEnabled());
        SignUpSteps.enterNicknameAndAge(activity, "阿明二號", 18);

        // Saving the edited nickname finishes the start screen, opens MainActivity and updates the
        // backend user.
        Screens.waitFor(activity::isFinishing, 5000);
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertEquals("阿明二號", backend.user(login.userId).get("nickname").getAsString());
    }
}
