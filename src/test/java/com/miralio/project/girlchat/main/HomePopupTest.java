/*
 * Drives the dialogs the main screen can show at launch for a signed-in user: a popup promotion
 * registered on the backend, a VIP popup whose image opens the store, and a forced update when the
 * backend's minimum version code is raised. Each test signs in through MainTest.signedIn, changes
 * backend state, opens the main screen with openMain, then waits for its dialog by the view it
 * contains or by its MaterialDialog type. Backend changes are reverted after the test:
 * endPromotions runs after every test, and the update test resets its minimum version in a finally
 * block.
 */
package com.miralio.project.girlchat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.miralio.project.girlchat.home.mypage.info.store.StoreFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import app.util.PrefsUtil;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomePopupTest {

    /**
     * Runs Splash through create, start and resume, then opens the activity Splash started; for a
     * signed-in user MainTest checks that this is MainActivity.
     */
    static Activity openMain() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Screens.open(Screens.nextStarted());
    }

    /** The dialog showing the layout view with this id, once one is up. */
    static Dialog dialogWith(int viewId) {
        // Polls for up to 10 s until the newest dialog is showing and holds viewId, so a showing
        // dialog without that view keeps the wait going.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    @After
    public void endPromotions() {
        // Runs after every test, including those that never added this promotion.
        Screens.backend.removePromotion("popup-1");
    }

    @Test
    public void popupPromotionShowsOnTheHomeScreenUntilSkipped() {
        MainTest.signedIn("886921000001", "female", "彩虹");
        JsonObject ad = new JsonObject();
        ad.addProperty("id", "popup-1");
        ad.addProperty("name", "儲值加碼");
        ad.addProperty("promote_type", "popup");
        ad.addProperty("image_url", "https://www.company.example/bonus.png");
        // An empty parameters array; the popup needs only the id, promote_type and image_url here.
        ad.add("parameters", new JsonArray());
        Screens.backend.addPromotion(ad);

        Activity main = openMain();
        // The promotion popup is recognised by its skip checkbox.
        Dialog popup = dialogWith(R.id.cb_skip);
        // With skip checked, tapping the container closes the popup and stores the promotion id
        // under mostly_recent_show_ad_popup, which the last assertion reads back.
        popup.findViewById(R.id.cb_skip).performClick();
        popup.findViewById(R.id.container).performClick();
        assertFalse(popup.isShowing());
        assertEquals("popup-1", PrefsUtil.get(main, "mostly_recent_show_ad_popup", ""));
    }

    @Test
    public void vipPopupOpensTheStore() {
        BackendServer.Login vip = MainTest.signedIn("886921000002", "male", "貴賓阿豪");
        // Marking the backend user record with is_vip = 1 brings up the dialog identified by
        // iv_image instead of a promotion.
        Screens.backend.user(vip.userId).addProperty("is_vip", 1);

        openMain();
        dialogWith(R.id.iv_image).findViewById(R.id.iv_image).performClick();
        Intent store = Screens.nextStarted();
        assertEquals(InfoActivity.class.getName(), store.getComponent().getClassName());
        // The store is chosen by extra_info holding the mypage_store string resource id; the
        // default -1 would show the extra was missing.
        assertEquals(R.string.mypage_store, store.getIntExtra("extra_info", -1));
        assertTrue(((InfoActivity) Screens.open(store)).fragment instanceof StoreFragment);
    }

    @Test
    public void tooOldAppIsForcedToUpdate() {
        MainTest.signedIn("886921000003", "female", "小舊");
        Map<String, Object> remote = new HashMap<>();
        remote.put("android_update_link", "market://details?id=com.lovesun.whistalk");
        // The update link comes from Remote Config defaults, while the minimum version comes from
        // the backend config.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        Screens.backend.config().addProperty("android_min_version_code", 142);
        try {
            Activity main = openMain();
            Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            // Confirming opens the link as an ACTION_VIEW intent and finishes the main screen,
            // which the next three assertions check.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent market = Screens.nextStarted();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=com.lovesun.whistalk", market.getDataString());
            assertTrue(main.isFinishing());
        } finally {
            // Reset in finally so a failed assertion still lowers the minimum version back to 0.
            Screens.backend.config().addProperty("android_min_version_code", 0);
        }
    }
}
