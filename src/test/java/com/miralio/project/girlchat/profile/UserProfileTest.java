/*
 * Opens another user's profile from the board's second page and drives it first as a regular male
 * user, then as an admin. openProfile launches the board, waits for the page, taps the user's row
 * and waits until the profile is loaded and its menu inflated. The menu, dialog and input helpers
 * act on the toolbar menu, the newest MaterialDialog and its text field. relation asks the backend
 * API for a relation flag, and the tests check each action there and in the app's toasts, menu and
 * FCM topics. The regular user sees her posts, follows, reports and blocks her; the admin bans her
 * avatar and then her account.
 */
package com.miralio.project.girlchat.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.home.board.BoardFragment;
import com.miralio.project.girlchat.home.board.BoardTest;
import com.miralio.project.girlchat.home.newsfeed.NewsFeedTest;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Another user's profile, opened from the board: posts, follow, block, report, and admin moderation. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    /** Starts the app and taps the user with this nickname on the board's "new" tab; returns the profile once loaded. */
    public static ProfileFragment openProfile(String nickname) {
        BoardFragment board = BoardTest.openBoard();
        // Waits for the pager to reach index 1 before looking for her row there.
        Screens.waitFor(() -> board.viewPager.getCurrentItem() == 1, 10000);
        BoardTest.row(BoardTest.page(board, 1), nickname).performClick();
        AppCompatActivity activity = (AppCompatActivity) Screens.open(Screens.nextStarted());
        // The profile is hosted in contentFrame of the activity the row tap started.
        ProfileFragment profile = (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // Waits for both the loaded user and the inflated menu, since menu calls need action_block
        // present.
        Screens.waitFor(() -> profile.user != null && profile.toolbar.getMenu().findItem(R.id.action_block) != null, 10000);
        return profile;
    }

    /** Picks a toolbar menu item as a tap would. */
    static void menu(ProfileFragment profile, int itemId) {
        // performIdentifierAction with flags 0 runs the item's handler just as a tap would.
        profile.toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The latest dialog once it shows. */
    public static MaterialDialog dialog() {
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search returning the first EditText in child order, or null; the loop's
     * instanceof check keeps it from descending into leaf views.
     */
    static EditText input(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    public static boolean relation(BackendServer.Login me, String friendId, String key) {
        // Posts relation/getRelation as this user and reads one boolean flag such as is_like or
        // is_block from the reply.
        return ApiCalls.post(me.token, "relation/getRelation", "friend_user_id", friendId).get(key).getAsBoolean();
    }

    @Test
    public void maleSeesHerPostsFollowsReportsAndBlocksHer() {
        BackendServer.Login me = MainTest.signedIn("886928000001", "male", "阿凱");
        BackendServer.Login girl = Screens.backend.createUser("886928000002", "female", "個人頁小玲");
        // Gives her one image post, so her gallery should hold exactly one item.
        NewsFeedTest.post(girl, "selfie.jpg", "image/jpeg", "自拍", 0);

        ProfileFragment profile = openProfile("個人頁小玲");
        assertEquals("個人頁小玲", profile.toolbar_title.getText().toString());
        Menu items = profile.toolbar.getMenu();
        Screens.waitFor(() -> items.findItem(R.id.action_block).isVisible(), 5000);
        // not an admin: no moderation items
        assertFalse(items.findItem(R.id.action_ban_user).isVisible() || items.findItem(R.id.action_ban_avatar).isVisible());

        // Tab index 1 is the photo gallery; selecting it creates the gallery list the wait below
        // reads.
        profile.tabLayout.getTabAt(1).select();
        ProfileGalleryFragment photos = (ProfileGalleryFragment) profile.photoGalleryFragment;
        Screens.waitFor(() -> photos.rv_gallery != null && photos.rv_gallery.getChildCount() == 1, 5000);

        // Sets the pressed state a real touch would before the click.
        profile.cb_follow.setPressed(true);
        profile.cb_follow.performClick();
        Screens.waitFor(() -> relation(me, girl.userId, "is_like"), 5000);
        // the app subscribes to her fans-club topic once it has the follow's reply
        Screens.waitFor(() -> FirebaseMessaging.Testing.subscribedTopics().contains(girl.userId + "_fansclub"), 5000);

        menu(profile, R.id.action_report);
        MaterialDialog report = dialog();
        // Types the report reason into the first text field in the dialog.
        input(report.getWindow().getDecorView()).setText("騙子");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The backend must hold a report naming her and carrying the typed reason.
        Screens.waitFor(() -> Screens.backend.reports().stream().anyMatch(r -> girl.userId.equals(r.get("reported_user_id").getAsString())
                && "騙子".equals(r.get("report_reason").getAsString())), 5000);
        // the app has the report's reply before it blocks, so the toasts come in that order
        Screens.waitFor(() -> "成功檢舉".equals(ShadowToast.getTextOfLatestToast()), 5000);

        menu(profile, R.id.action_block);
        // Blocking is done when the backend flag is set and the menu has switched to its unblock
        // item.
        Screens.waitFor(() -> relation(me, girl.userId, "is_block") && items.findItem(R.id.action_unblock).isVisible(), 5000);
        assertEquals("已封鎖", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adminBansAnAvatarAndAnAccount() {
        BackendServer.Login me = MainTest.signedIn("886928000003", "male", "管理員");
        // admin_level "admin" on the backend record makes the ban items visible.
        Screens.backend.user(me.userId).addProperty("admin_level", "admin");
        BackendServer.Login girl = Screens.backend.createUser("886928000004", "female", "被審小芳");

        ProfileFragment profile = openProfile("被審小芳");
        Menu items = profile.toolbar.getMenu();
        Screens.waitFor(() -> items.findItem(R.id.action_ban_avatar).isVisible() && items.findItem(R.id.action_ban_user).isVisible(), 5000);

        menu(profile, R.id.action_ban_avatar);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The avatar ban sets profile_picture_rejected to 1 on her record.
        Screens.waitFor(() -> Screens.backend.user(girl.userId).get("profile_picture_rejected").getAsInt() == 1, 5000);

        menu(profile, R.id.action_ban_user);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The account ban sets account_status to "suspended", the same value MainActivityTest uses
        // to bring up the ban dialog.
        Screens.waitFor(() -> "suspended".equals(Screens.backend.user(girl.userId).get("account_status").getAsString()), 5000);
    }
}
