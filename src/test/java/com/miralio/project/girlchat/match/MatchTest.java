package com.miralio.project.girlchat.match;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.fcm.MyFirebaseMessagingService;
import com.miralio.project.girlchat.home.board.BoardFragment;
import com.miralio.project.girlchat.home.board.BoardTest;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Job 14: random match from the board. No pairing server runs here, so the app waits on its PubNub topics until
 * the match system closes (a fast_pair_system push), then the user leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    private static Fragment shown(MatchActivity match) {
        NavHostFragment host = (NavHostFragment) match.getSupportFragmentManager().findFragmentById(R.id.nav_match_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void heWaitsForAPartnerUntilTheMatchSystemClosesAndLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.Login me = MainTest.signedIn("886933380001", "male", "阿明");
        Screens.backend.grantPoints(me.userId, 1000, null);
        Screens.backend.config().addProperty("fast_pair_status", 2);
        ServiceController<MatchService> service = Robolectric.buildService(MatchService.class).create();
        try {
            BoardFragment board = BoardTest.openBoard();
            Screens.waitFor(() -> board.iv_match_entrance.getVisibility() == View.VISIBLE, 5000);
            board.iv_match_entrance.performClick();
            MatchActivity match = (MatchActivity) Screens.open(Screens.nextStarted());
            MatchHomeFragment home = (MatchHomeFragment) shown(match);
            Screens.waitFor(() -> home.tv_main_text.isClickable(), 5000);

            // Android creates the service the call screen binds to
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MatchService.class),
                    service.get().onBind(new Intent(app, MatchService.class)));
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            home.tv_main_text.performClick();
            Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.waitFor(() -> shown(match) instanceof MatchCallFragment, 5000);
            MatchCallFragment call = (MatchCallFragment) shown(match);

            // waiting: on its own topic, where a pairing server would reach it
            Screens.waitFor(() -> Screens.pubnub.subscribers("girlchat_call_" + me.userId).contains(me.userId), 15000);

            Screens.backend.config().addProperty("fast_pair_status", 0);
            Bundle push = new Bundle();
            push.putString("push_key", "fast_pair_system");
            Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
            Screens.waitFor(() -> "速配系統已關閉".equals(call.tv_title.getText().toString()), 5000);

            call.iv_hang_up.performClick();
            Screens.waitFor(() -> shown(match) instanceof MatchHomeFragment, 5000);
            assertTrue(Screens.pubnub.subscribers("girlchat_call_" + me.userId).isEmpty());
        } finally {
            service.destroy();
            Screens.backend.config().addProperty("fast_pair_status", 0);
        }
    }
}
