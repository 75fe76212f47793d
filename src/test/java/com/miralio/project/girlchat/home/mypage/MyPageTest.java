/*
 * Drives the my page tab from app start: openMyPage launches Splash, opens the activity it starts,
 * taps the tab and waits until the page shows the expected nickname. The home field keeps that
 * HomeFragment so tests can reach its loading view and bottom navigation afterwards. Backend
 * records are seeded or edited before the page opens, and Firebase Remote Config defaults set the
 * version value the update button reacts to.
 */
package com.miralio.project.girlchat.home.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.home.HomeFragment;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.miralio.project.girlchat.home.mypage.info.relation.RelationFragment;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import backend.BackendServer;

/** The 我的 tab: the signed-in user's page and its entries into InfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    /**
     * Set by openMyPage and valid only after it has run.
     */
    private HomeFragment home;

    /** Opens the app from Splash and taps the 我的 tab; returns the page once it shows the user. */
    private MyPageFragment openMyPage(String nickname) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Setting up Splash starts the next screen; Screens.open builds the activity for that
        // started intent.
        Activity main = Screens.open(Screens.nextStarted());
        home = MainTest.home(main);
        home.bottomNav.findViewById(R.id.my_page_fragment).performClick();
        // Matching the nickname shows that the user has loaded, not just that the tab is attached.
        Screens.waitFor(() -> MainTest.tab(home) instanceof MyPageFragment
                && nickname.equals(((MyPageFragment) MainTest.tab(home)).tv_nickname.getText().toString()), 5000);
        return (MyPageFragment) MainTest.tab(home);
    }

    @Test
    public void myPageShowsTheUserAndOpensTheFansPage() {
        BackendServer.Login login = MainTest.signedIn("886941000001", "male", "阿凱");
        // grantPoints returns the balance, which is used to build the expected store points text.
        int points = Screens.backend.grantPoints(login.userId, 500, null);
        MyPageFragment page = openMyPage("阿凱");
        assertEquals(page.getString(R.string.mypage_store_point, points), page.tv_store_points.getText().toString());
        assertEquals(View.VISIBLE, page.container_store.getVisibility());

        page.tv_fans.performClick();
        Intent next = Screens.nextStarted();
        // The extra carries the string resource id of the page's title, and InfoActivity shows the
        // fans page for it.
        assertEquals(R.string.mypage_fans, next.getIntExtra("extra_info", -1));
        InfoActivity info = (InfoActivity) Screens.open(next);
        assertTrue(info.fragment instanceof RelationFragment && info.fragment.isResumed());
        assertEquals(info.getString(R.string.mypage_fans), info.toolbar_title.getText().toString());
    }

    @Test
    public void turningCallsBackOnShowsLoadingUntilSaved() {
        BackendServer.Login login = MainTest.signedIn("886941000002", "female", "小琪");
        // A deadline an hour ahead, written straight into the backend record, makes the switch
        // start off.
        Screens.backend.user(login.userId).addProperty("reject_calling_until", System.currentTimeMillis() / 1000 + 3600);
        MyPageFragment page = openMyPage("小琪");
        assertFalse(page.switch_call_notifications.isChecked());

        page.requireView().findViewById(R.id.container_call_notifications).performClick();
        // This is checked right after the click: turning calls back on shows the loading view at
        // once, with no duration dialog, until the save returns.
        assertEquals(View.VISIBLE, home.loading.getVisibility());
        Screens.waitFor(() -> home.loading.getVisibility() == View.GONE, 5000);
        // Zero clears the deadline.
        assertEquals(0, Screens.backend.user(login.userId).get("reject_calling_until").getAsLong());
    }

    @Test
    public void updateButtonShowsWhenANewerVersionIsPublished() {
        MainTest.signedIn("886930000001", "female", "新版小安");
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        remote.setDefaultsAsync(Collections.singletonMap("version", "1.4.1"));
        // With 1.4.1 as the remote version, the button stays hidden.
        assertEquals(View.GONE, openMyPage("新版小安").btn_update.getVisibility());

        remote.setDefaultsAsync(Collections.singletonMap("version", "1.4.2"));
        // Switching tabs away and back shows the page again so it picks up the new remote version
        // 1.4.2.
        home.bottomNav.findViewById(R.id.board_fragment).performClick();
        home.bottomNav.findViewById(R.id.my_page_fragment).performClick();
        Screens.waitFor(() -> MainTest.tab(home) instanceof MyPageFragment, 10000);
        MyPageFragment myPage = (MyPageFragment) MainTest.tab(home);
        Screens.waitFor(() -> myPage.btn_update.getVisibility() == View.VISIBLE, 10000);
        myPage.btn_update.performClick();
        Intent market = Screens.nextStarted();
        // The button opens the app's store listing through a market details URI.
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.lovesun.whistalk", market.getDataString());
    }
}
