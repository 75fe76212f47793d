/*
 * Signs in women, opens the benefit page through my page and works its rate dialog, payout account
 * form and payout request, checking results in the backend's user record. openBenefit and loaded
 * wait until the view model holds user and config before anything is tapped; two tests hold the
 * backend's lock or recreate the activity to check timing and rotation. takeIdPhoto answers the
 * camera request with a gray JPEG at the form's photo Uri and clicks through the crop screen, so
 * the form receives an ID picture.
 */
package com.miralio.project.girlchat.home.mypage.info.benefit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.home.mypage.info.InfoPages;
import com.miralio.project.girlchat.home.mypage.MyPageFragment;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.miralio.project.girlchat.home.mypage.info.benefit.payout.PayoutActivity;
import com.miralio.project.girlchat.home.mypage.info.benefit.payout.account.PayoutAccountFragment;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.start.SignUpSteps;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import backend.BackendServer;

/** A woman's 收益 page: her rates, her payout account (bank details, ID photos), and a payout request. */
@RunWith(RobolectricTestRunner.class)
public class BenefitTest {

    static BenefitFragment openBenefit() {
        // Reaches the page through my page's benefit row; the fragment is the one InfoActivity
        // hosts.
        return loaded((BenefitFragment) InfoPages.openInfo(R.id.container_benefit).fragment);
    }

    static BenefitFragment loaded(BenefitFragment benefit) {
        // The rate rows need user and config, so tests tap them only after this.
        Screens.waitFor(() -> benefit.viewModel.getUserAndConfig().getValue() != null, 5000);
        return benefit;
    }

    @Test
    public void aNewCallRateIsKeptByTheBackend() {
        BackendServer.Login me = MainTest.signedIn("886927000031", "female", "小雅");
        BenefitFragment benefit = openBenefit();
        benefit.requireView().findViewById(R.id.tv_call).performClick();
        // Waits for the dialog and for the slider to have a positive width, since the touch below
        // is placed from its size.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.circularSlider) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.circularSlider).getWidth() > 0, 5000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View slider = dialog.findViewById(R.id.circularSlider);
        // the tiers are 30, 50, 80, 100 around the dial: a quarter turn is the second
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, right edge and vertical middle, 50 ms apart, form a tap:
        // for a 200 by 200 slider that point is (199, 100).
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() - 1, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, slider.getWidth() - 1, slider.getHeight() / 2f, 0));
        // Confirming sends the chosen tier to the backend.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Screens.waitFor(() -> Screens.backend.user(me.userId).get("call_points_per_minute").getAsInt() == 50, 5000);
        // The page's audio rate label then shows the new tier.
        Screens.waitFor(() -> benefit.tv_audio_num_per.getText().toString().contains("50"), 5000);
    }

    @Test
    public void aRateTappedBeforeThePageLoadsWaitsForIt() {
        MainTest.signedIn("886927000033", "female", "小晴");
        MyPageFragment myPage = (MyPageFragment) MainTest.openTab(R.id.my_page_fragment);
        Screens.waitFor(() -> myPage.viewModel.user.getValue() != null, 10000);
        BenefitFragment benefit;
        // while the backend is held it answers nothing, so the rates have not loaded when the row is tapped
        synchronized (Screens.backend) {
            myPage.requireView().findViewById(R.id.container_benefit).performClick();
            benefit = (BenefitFragment) ((InfoActivity) Screens.open(Screens.nextStarted())).fragment;
            // This tap reaches a page whose config has not arrived; the test passes if nothing
            // crashes and a later tap still works.
            benefit.requireView().findViewById(R.id.tv_call).performClick();
        }
        // After the lock is released and the load lands, the same row opens the rate dialog with
        // its slider.
        loaded(benefit).requireView().findViewById(R.id.tv_call).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.circularSlider) != null, 5000);
    }

    @Test
    public void turningTheScreenWithTheRateDialogOpenLeavesNoEmptyDialog() {
        MainTest.signedIn("886927000034", "female", "小芳");
        MyPageFragment myPage = (MyPageFragment) MainTest.openTab(R.id.my_page_fragment);
        Screens.waitFor(() -> myPage.viewModel.user.getValue() != null, 10000);
        myPage.requireView().findViewById(R.id.container_benefit).performClick();
        // Built with a controller rather than Screens.open, so the activity can be recreated
        // below.
        ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class, Screens.nextStarted()).setup();
        loaded((BenefitFragment) info.get().fragment).requireView().findViewById(R.id.tv_call).performClick();
        // The dialog must be showing before recreation for the final check to mean anything.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        info.recreate();
        Screens.waitFor(() -> true, 0);
        // The dialog from before recreation must be dismissed, not left showing without content.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps an ID photo button: the camera writes a picture where the app asked, then the crop screen crops it. */
    private static void takeIdPhoto(PayoutActivity activity, PayoutAccountFragment form, View button) throws Exception {
        button.performClick();
        // Returns the intent the click started for a result.
        IntentForResult camera = SignUpSteps.launched(activity);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64 by 48 gray bitmap compressed at quality 90 gives the Uri real JPEG bytes to decode.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // what the camera wrote to the app's content Uri
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(form.photoUri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // The result carries no data intent; the picture exists only at photoUri.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        SignUpSteps.runForResult(activity, CropImageActivity.class, crop -> {
            // The crop button is the second child of the crop screen's root layout, and the wait
            // holds until it is enabled.
            View cropButton = ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
            Screens.waitFor(cropButton::isEnabled, 5000);
            cropButton.performClick();
        });
    }

    @Test
    public void payoutAccountGoesToReviewThenAPayoutCanBeAskedFor() throws Exception {
        BackendServer.Login me = MainTest.signedIn("886927000032", "female", "小萱");
        // The test reads this record as the backend's live state and edits it directly later.
        JsonObject stored = Screens.backend.user(me.userId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // Opened once; its intent is reused after the approval.
        BenefitFragment first = openBenefit();
        // her company code is the backend's "000": the account, records and rules rows show
        assertTrue(first.layout_account.getVisibility() == View.VISIBLE && first.layout_record.getVisibility() == View.VISIBLE
                && first.layout_rule.getVisibility() == View.VISIBLE);
        first.layout_account.performClick();
        PayoutActivity payout = (PayoutActivity) Screens.open(Screens.nextStarted());
        // PayoutActivity opens on the account form.
        PayoutAccountFragment form = (PayoutAccountFragment) payout.fragment;
        // Only the front ID photo is taken at first.
        takeIdPhoto(payout, form, form.btn_id_front);
        form.edit_branch.setText("信義分行");
        form.edit_account_number.setText("0123456789");
        form.edit_account_name.setText("林小萱");
        form.edit_id.setText("A223456789");
        form.edit_address.setText("台北市信義路 5 號");
        form.edit_email.setText("hsuan@example.com");
        // without the back of the ID card the form is not sent
        Screens.waitFor(() -> form.btn_id_front.getDrawable() != null, 5000);
        form.btn_next.performClick();
        Screens.waitFor(() -> "請上傳身分證反面照".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The rejected send leaves the review flag at 0.
        assertEquals(0, stored.get("payout_info_need_review").getAsInt());
        // Once the back photo is present too, the same button sends the form.
        takeIdPhoto(payout, form, form.btn_id_back);
        Screens.waitFor(() -> form.btn_id_back.getDrawable() != null, 5000);
        form.btn_next.performClick();
        Screens.waitFor(() -> "已上傳".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("0123456789", stored.get("bank_account_number").getAsString());
        // The saved bank name is the spinner's selection, which the test never changed.
        assertEquals(form.spinner_bank.getSelectedItem().toString(), stored.get("bank_account_bank_name").getAsString());
        // A sent account waits for review, flagged as 1.
        assertEquals(1, stored.get("payout_info_need_review").getAsInt());
        assertTrue(stored.get("id_card_picture").getAsString().length() > 0 && stored.get("id_card_picture_second").getAsString().length() > 0);

        // the company approves the account, and she has earned enough to cash out
        stored.addProperty("payout_info_need_review", 0);
        // The review time is in epoch seconds.
        stored.addProperty("payout_info_review_time", System.currentTimeMillis() / 1000);
        Screens.backend.grantPoints(me.userId, 2000, null);
        // Starting the first page's intent again gives a fresh page that reloads the approved,
        // funded account.
        BenefitFragment benefit = loaded((BenefitFragment) ((InfoActivity) Screens.open(first.requireActivity().getIntent())).fragment);
        // The payout button appears after this setup.
        Screens.waitFor(() -> benefit.btn_payout.getVisibility() == View.VISIBLE, 5000);
        benefit.btn_payout.performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming marks the payout as applied for on the backend, and then the hint turns to
        // the verifying text.
        Screens.waitFor(() -> stored.get("is_payout_apply").getAsInt() == 1, 5000);
        Screens.waitFor(() -> benefit.tv_cash_out_hint.getText().toString().equals(benefit.getString(R.string.payout_verifying)), 5000);
    }
}
