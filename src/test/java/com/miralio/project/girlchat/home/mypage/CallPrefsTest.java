/*
 * Signs in, opens the my page tab and toggles the call notification and video call rows, then
 * polls the backend's user record for the values each toggle saved.
 */
package com.miralio.project.girlchat.home.mypage;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The 我的 tab's call switches are kept by the backend. */
@RunWith(RobolectricTestRunner.class)
public class CallPrefsTest {

    @Test
    public void callsOffForAWhileAndNoVideoCallsAreKept() {
        BackendServer.Login me = MainTest.signedIn("886927000051", "female", "小靜");
        MyPageFragment myPage = (MyPageFragment) MainTest.openTab(R.id.my_page_fragment);
        // Switch states come from the loaded user, so they are read only after the view model
        // holds it.
        Screens.waitFor(() -> myPage.viewModel.user.getValue() != null, 10000);
        assertTrue(myPage.switch_call_notifications.isChecked() && myPage.switch_video_call.isChecked());

        // turning call notifications off asks for how long; the first choice is 30 minutes
        myPage.requireView().findViewById(R.id.container_call_notifications).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected deadline is in epoch seconds, now plus 1800, which is thirty minutes; the
        // 60-second tolerance absorbs the time between the tap and this reading.
        long halfHour = System.currentTimeMillis() / 1000 + 1800;
        Screens.waitFor(() -> Math.abs(Screens.backend.user(me.userId).get("reject_calling_until").getAsLong() - halfHour) < 60, 5000);

        myPage.requireView().findViewById(R.id.container_video_call).performClick();
        // Tapping the video row turns video calls off with no dialog, and the backend saves this
        // as 0.
        Screens.waitFor(() -> Screens.backend.user(me.userId).get("is_call_video").getAsInt() == 0, 5000);
    }
}
