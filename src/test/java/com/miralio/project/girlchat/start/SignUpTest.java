package com.miralio.project.girlchat.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.PrefsUtil;
import backend.BackendServer;

/** Job 1: phone number and SMS PIN sign-up, from the start screen's agree button. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private BackendServer backend;
    private StartActivity activity;

    @Before
    public void setUp() {
        backend = Screens.boot();
        backend.config().addProperty("phone_auth_way", "custom");
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private Fragment startFragment() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_start_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        Screens.waitFor(() -> manager.findFragmentByTag(type.getName()) != null
                && manager.findFragmentByTag(type.getName()).getView() != null, 5000);
        return type.cast(manager.findFragmentByTag(type.getName()));
    }

    /** Agrees, enters the number, asks for the code and returns the PIN dialog. */
    private RegisterPinCodeFragment requestCode(String number) {
        startFragment().requireView().findViewById(R.id.btn_agree).performClick();
        RegisterPhoneFragment phone = shown(startFragment().getChildFragmentManager(), RegisterPhoneFragment.class);
        phone.phoneInput.setText(number);
        assertTrue(phone.verificationBtn.isEnabled());
        phone.verificationBtn.performClick();
        return shown(phone.getChildFragmentManager(), RegisterPinCodeFragment.class);
    }

    private static void typePin(RegisterPinCodeFragment pin, String code) {
        EditText[] boxes = {pin.pin1, pin.pin2, pin.pin3, pin.pin4, pin.pin5, pin.pin6};
        for (int i = 0; i < 6; i++) boxes[i].setText(code.substring(i, i + 1));
        pin.nextBtn.performClick();
    }

    @Test
    public void newUserSignsUpWithTheSmsCodeAndIsAskedForGender() {
        RegisterPinCodeFragment pin = requestCode("912345678");
        typePin(pin, backend.lastSmsCode("886912345678"));

        Screens.waitFor(() -> activity.navController.getCurrentDestination().getId() == R.id.genderFragment, 5000);
        String userId = backend.userIdByPhone("886912345678");
        assertNotNull(userId);
        assertEquals(userId, PrefsUtil.get(activity, "user_id", ""));
        assertTrue(((String) PrefsUtil.get(activity, "jwt", "")).length() > 0);
    }

    @Test
    public void wrongSmsCodeIsRefusedAndThePinDialogStays() {
        RegisterPinCodeFragment pin = requestCode("922222222");
        String wrong = backend.lastSmsCode("886922222222").equals("000000") ? "111111" : "000000";
        typePin(pin, wrong);

        Screens.waitFor(() -> pin.pin1.getText().length() == 0, 5000);
        assertTrue(pin.isAdded());
        assertEquals(R.id.startFragment, activity.navController.getCurrentDestination().getId());
        assertEquals("", PrefsUtil.get(activity, "user_id", ""));
    }
}
