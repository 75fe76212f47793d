package com.miralio.project.girlchat.home.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.home.HomeFragment;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    static MyPageFragment openMyPage(HomeFragment home) {
        home.bottomNav.findViewById(R.id.my_page_fragment).performClick();
        Screens.waitFor(() -> MainTest.tab(home) instanceof MyPageFragment, 10000);
        return (MyPageFragment) MainTest.tab(home);
    }

    /** Starts the app on the 我的 tab as the signed-in user, taps a row once the user shows and opens the page it starts. */
    public static InfoActivity openInfo(int rowId) {
        MyPageFragment myPage = (MyPageFragment) MainTest.openTab(R.id.my_page_fragment);
        Screens.waitFor(() -> myPage.viewModel.user.getValue() != null, 10000);
        myPage.requireView().findViewById(rowId).performClick();
        return (InfoActivity) Screens.open(Screens.nextStarted());
    }

    @Test
    public void updateButtonShowsWhenANewerVersionIsPublished() {
        MainTest.signedIn("886930000001", "female", "新版小安");
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        remote.setDefaultsAsync(Collections.singletonMap("version", "1.4.1"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        HomeFragment home = MainTest.home(Screens.open(Screens.nextStarted()));

        assertEquals(View.GONE, openMyPage(home).btn_update.getVisibility());

        remote.setDefaultsAsync(Collections.singletonMap("version", "1.4.2"));
        home.bottomNav.findViewById(R.id.board_fragment).performClick();
        MyPageFragment myPage = openMyPage(home);
        Screens.waitFor(() -> myPage.btn_update.getVisibility() == View.VISIBLE, 10000);
        myPage.btn_update.performClick();
        Intent market = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.lovesun.whistalk", market.getDataString());
    }

    /** Job 37: turning call notifications off asks for how long (30 minutes first) and the video switch, both kept by the backend. */
    @Test
    public void callSwitchesAreKeptByTheBackend() {
        BackendServer.Login me = MainTest.signedIn("886930000002", "female", "小靜");
        MyPageFragment myPage = (MyPageFragment) MainTest.openTab(R.id.my_page_fragment);
        Screens.waitFor(() -> myPage.viewModel.user.getValue() != null, 10000);
        assertTrue(myPage.switch_call_notifications.isChecked() && myPage.switch_video_call.isChecked());

        myPage.requireView().findViewById(R.id.container_call_notifications).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long halfHour = System.currentTimeMillis() / 1000 + 1800;
        Screens.waitFor(() -> Math.abs(Screens.backend.user(me.userId).get("reject_calling_until").getAsLong() - halfHour) < 60, 5000);

        myPage.requireView().findViewById(R.id.container_video_call).performClick();
        Screens.waitFor(() -> Screens.backend.user(me.userId).get("is_call_video").getAsInt() == 0, 5000);
    }
}
