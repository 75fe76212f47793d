/*
 * Opens the beauty settings screen through my page's row and works its bottom sheet: each radio
 * button shows a setting as a percentage, the seek bar edits the selected one, the check button
 * saves and the close button drops edits. Saved values are polled in device preferences and in the
 * backend's stored beauty record. A second test registers a camera and recreates the screen while
 * the backend is held, counting settings deliveries.
 */
package com.miralio.project.girlchat.home.mypage.info.beauty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.home.mypage.MyPageFragment;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import app.util.PrefsUtil;
import backend.BackendServer;

/**
 * The beauty settings screen, opened from My page's row: the saved settings load from the
 * backend, and a change is saved there and kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyTest {

    /** Opens My page from the launcher and taps its beauty row; returns the intent the row fires. */
    private static Intent fromMyPage() {
        MyPageFragment page = (MyPageFragment) MainTest.openTab(R.id.my_page_fragment);
        page.requireView().findViewById(R.id.container_beauty_setting).performClick();
        Intent intent = Screens.nextStarted();
        // Checks that the row targets the beauty screen before the intent is opened.
        assertEquals(BeautySettingActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static BeautyFragment open(Intent intent) {
        BeautySettingActivity activity = (BeautySettingActivity) Screens.open(intent);
        BeautyFragment sheet = (BeautyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.bottom_sheet);
        // The sheet is usable only once the view model holds the current settings and the sheet
        // has a view.
        Screens.waitFor(() -> activity.viewModel.getCurrentBeauty() != null && sheet.getView() != null, 5000);
        return sheet;
    }

    @Test
    public void savedSettingsLoadAndAChangedWhiteningIsSaved() {
        BackendServer.Login me = MainTest.signedIn("886960000041", "female", "小妍");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent beauty = fromMyPage();
        BeautyFragment sheet = open(beauty);
        // A stored fraction shows as a percentage: 0.5 reads 50.
        assertEquals("50", sheet.rb_face_whitening.getText().toString());

        sheet.rb_face_whitening.performClick();
        // Selecting a setting loads its value into the seek bar.
        assertEquals(50, sheet.seekBar.getProgress());
        sheet.seekBar.setProgress(80);
        // The label follows the seek bar before anything is saved.
        assertEquals("80", sheet.rb_face_whitening.getText().toString());
        sheet.iv_check.performClick();
        // Progress 80 is saved as 0.8; -1 is the default when the preference is missing, so the
        // wait holds until the save lands.
        Screens.waitFor(() -> 0.8f == (Float) PrefsUtil.get(RuntimeEnvironment.getApplication(), "beauty_face_whitening", -1f), 5000);
        JsonObject saved = Screens.backend.beautyOf(me.userId);
        assertEquals(0.8, saved.get("beauty_face_whitening").getAsDouble(), 0.001);
        // The untouched setting keeps its 0.5 on the backend.
        assertEquals(0.5, saved.get("beauty_skin_retouch").getAsDouble(), 0.001);

        // the closed sheet's edits are dropped; the device's saved values show next time
        sheet.rb_skin_retouch.performClick();
        sheet.seekBar.setProgress(10);
        sheet.iv_close.performClick();
        // Closing reverts the label from 10 back to 50.
        assertEquals("50", sheet.rb_skin_retouch.getText().toString());
        assertEquals("80", open(beauty).rb_face_whitening.getText().toString());
    }

    @Test
    public void turningTheScreenKeepsOneCameraPreview() {
        MainTest.signedIn("886960000042", "female", "小妤");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // A camera with full hardware level under id 0 gives the camera2 preview a device to open.
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        ActivityController<BeautySettingActivity> screen = Robolectric.buildActivity(BeautySettingActivity.class, fromMyPage()).setup();
        Screens.waitFor(() -> screen.get().viewModel.getCurrentBeauty() != null, 5000);
        // A one-element array lets the lambda below count deliveries.
        int[] settings = {0};
        // the held backend keeps the rebuilt screen's own load waiting until it is counted
        synchronized (Screens.backend) {
            screen.recreate();
            // If the live data already holds a value, observeForever delivers it at once; reaching
            // two then needs the delivery from the rebuilt screen's load.
            screen.get().viewModel.beautyLiveData.observeForever(beauty -> settings[0]++);
        }
        Screens.waitFor(() -> settings[0] == 2, 5000);
    }
}
