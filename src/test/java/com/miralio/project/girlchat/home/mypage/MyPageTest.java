package com.miralio.project.girlchat.home.mypage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.home.HomeFragment;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    static MyPageFragment openMyPage(HomeFragment home) {
        home.bottomNav.findViewById(R.id.my_page_fragment).performClick();
        Screens.waitFor(() -> MainTest.tab(home) instanceof MyPageFragment, 10000);
        return (MyPageFragment) MainTest.tab(home);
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
}
