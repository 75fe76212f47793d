package com.miralio.project.girlchat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.home.HomeFragment;
import com.miralio.project.girlchat.home.board.BoardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.PrefsUtil;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Signs a user in as the app leaves it after sign-up: token, id, gender and the login flag. */
    public static BackendServer.Login signedIn(String phone, String gender, String nickname) {
        BackendServer backend = Screens.boot();
        BackendServer.Login login = backend.createUser(phone, gender, nickname);
        Context app = RuntimeEnvironment.getApplication();
        PrefsUtil.put(app, "jwt", login.token);
        PrefsUtil.put(app, "user_id", login.userId);
        PrefsUtil.put(app, "gender_int", "female".equals(gender) || "0".equals(gender) ? 0 : 1);
        PrefsUtil.put(app, "is_login", true);
        return login;
    }

    public static HomeFragment home(Activity main) {
        NavHostFragment host = (NavHostFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.nav_main_host_fragment);
        return (HomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static Fragment tab(HomeFragment home) {
        NavHostFragment host = (NavHostFragment) home.getChildFragmentManager().findFragmentById(R.id.nav_home_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void returningUserGoesFromSplashToTheBoard() {
        signedIn("886933333333", "1", "阿明");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = Screens.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Screens.open(next);
        HomeFragment home = home(main);
        assertNotNull(home);
        assertEquals(BoardFragment.class, tab(home).getClass());
    }
}
