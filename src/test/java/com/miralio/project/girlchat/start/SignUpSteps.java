package com.miralio.project.girlchat.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.start.register.NicknameAndAgeFragment;
import com.miralio.project.girlchat.start.register.PhotoFragment;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Consumer;

import backend.BackendServer;

/** The new user's sign-up steps as a user takes them on the start screen; shared by the tests and AppStart's tour. */
public final class SignUpSteps {

    private SignUpSteps() {
    }

    /** The start graph's current screen. */
    public static Fragment current(StartActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_start_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Waits until the start graph shows the destination, and returns its fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T at(StartActivity activity, int destination) {
        Screens.waitFor(() -> activity.navController.getCurrentDestination().getId() == destination
                && current(activity) != null && current(activity).getView() != null, 5000);
        return (T) current(activity);
    }

    public static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        Screens.waitFor(() -> manager.findFragmentByTag(type.getName()) != null
                && manager.findFragmentByTag(type.getName()).getView() != null, 5000);
        return type.cast(manager.findFragmentByTag(type.getName()));
    }

    public static void agree(StartActivity activity) {
        current(activity).requireView().findViewById(R.id.btn_agree).performClick();
    }

    /** Agrees and returns the phone number dialog the "custom" way opens. */
    public static RegisterPhoneFragment agreeForPhone(StartActivity activity) {
        agree(activity);
        RegisterPhoneFragment phone = shown(current(activity).getChildFragmentManager(), RegisterPhoneFragment.class);
        userPause();
        return phone;
    }

    /** Enters the number, asks for the code and returns the PIN dialog. */
    public static RegisterPinCodeFragment requestCode(RegisterPhoneFragment phone, String number) {
        phone.phoneInput.setText(number);
        assertTrue(phone.verificationBtn.isEnabled());
        phone.verificationBtn.performClick();
        RegisterPinCodeFragment pin = shown(phone.getChildFragmentManager(), RegisterPinCodeFragment.class);
        userPause();
        return pin;
    }

    /** The time a user takes to read a dialog: both phone dialogs raise the keyboard 300 ms after they show. */
    private static void userPause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public static void typePin(RegisterPinCodeFragment pin, String code) {
        EditText[] boxes = {pin.pin1, pin.pin2, pin.pin3, pin.pin4, pin.pin5, pin.pin6};
        for (int i = 0; i < 6; i++) boxes[i].setText(code.substring(i, i + 1));
        pin.nextBtn.performClick();
    }

    public static void chooseGender(StartActivity activity, int radioId) {
        View gender = at(activity, R.id.genderFragment).requireView();
        gender.findViewById(radioId).performClick();
        gender.findViewById(R.id.btn_gender_next).performClick();
    }

    /** Types the nickname, taps + or - until the age shows, and taps Next. */
    public static NicknameAndAgeFragment enterNicknameAndAge(StartActivity activity, String nickname, int age) {
        NicknameAndAgeFragment step = at(activity, R.id.nicknameAndAgeFragment);
        step.edit_nickname.setText(nickname);
        for (int i = 0; i < 100 && step.age != age; i++) {
            View button = step.age < age ? step.ib_add : step.ib_sub;
            int before = step.age;
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            if (step.age == before) break;
        }
        step.btn_next.performClick();
        return step;
    }

    /** Taps the photo, picks "相簿" and returns a small PNG from the gallery, crops it, and shows the result. */
    public static PhotoFragment pickPhoto(StartActivity activity) throws Exception {
        PhotoFragment step = at(activity, R.id.photoFragment);
        step.iv_photo.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult gallery = launched(activity);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(activity))));
        runForResult(activity, CropImageActivity.class, crop -> {
            ViewGroup screen = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
            View cropButton = screen.getChildAt(1);
            Screens.waitFor(cropButton::isEnabled, 5000);
            cropButton.performClick();
        });
        Screens.waitFor(() -> step.iv_photo.getDrawable() != null, 5000);
        return step;
    }

    /** The activity the host started for a result last (taken off both of Robolectric's lists). */
    public static IntentForResult launched(Activity host) {
        Screens.waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null, 5000);
        Screens.nextStarted();
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** Runs the activity the host started for a result, lets the user act on it, and hands its result back. */
    public static <A extends Activity> void runForResult(Activity host, Class<A> type, Consumer<A> user) {
        IntentForResult started = launched(host);
        A activity = Robolectric.buildActivity(type, started.intent).setup().get();
        user.accept(activity);
        Screens.waitFor(activity::isFinishing, 5000);
        shadowOf(host).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        Screens.waitFor(() -> true, 0);
    }

    private static File png(Activity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(240, 120, 160));
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The whole sign-up from the start screen, by SMS code (the backend's log gives the code), calling shot
     * after each step with the step's name and the window it left on screen.
     */
    public static void signUp(StartActivity activity, BackendServer backend, String countryCode, String number, int genderRadio,
                              String nickname, int age, Shot shot) throws Exception {
        RegisterPhoneFragment phone = agreeForPhone(activity);
        shot.take("agree", phone.requireDialog().getWindow().getDecorView());
        RegisterPinCodeFragment pin = requestCode(phone, number);
        shot.take("phone", pin.requireDialog().getWindow().getDecorView());
        typePin(pin, backend.lastSmsCode(countryCode + number));
        shot.take("pin", at(activity, R.id.genderFragment).requireView().getRootView());
        chooseGender(activity, genderRadio);
        shot.take("gender", at(activity, R.id.nicknameAndAgeFragment).requireView().getRootView());
        enterNicknameAndAge(activity, nickname, age);
        shot.take("nickname", at(activity, R.id.photoFragment).requireView().getRootView());
        PhotoFragment photo = pickPhoto(activity);
        shot.take("photo", photo.requireView().getRootView());
        photo.btn_next.performClick();
        Screens.waitFor(activity::isFinishing, 5000);
    }

    public interface Shot {
        void take(String step, View window) throws Exception;
    }
}
