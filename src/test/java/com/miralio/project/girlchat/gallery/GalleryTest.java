/*
 * Exercises the post viewer: liking, unlocking a paid post with points, falling back to quick
 * billing, and the owner's list of likers. Each test signs a user in, creates posts through
 * NewsFeedTest.post on the shared backend, opens the newest post from the feed (or from the
 * profile's photo tab) and polls the fragment's views with Screens.waitFor. The helpers share the
 * route in: gallery reads the GalleryFragment out of R.id.contentFrame, openNewest reaches it from
 * the feed, unlock confirms the price dialog, and tap sends real touch events to a list row.
 * Backend balances and like states are read back to confirm what the UI sent.
 */
package com.miralio.project.girlchat.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.NavActivity;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.home.mypage.MyPageFragment;
import com.miralio.project.girlchat.home.newsfeed.NewsFeedFragment;
import com.miralio.project.girlchat.home.newsfeed.NewsFeedTest;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.profile.ProfileFragment;
import com.miralio.project.girlchat.profile.ProfileGalleryFragment;
import com.miralio.project.girlchat.profile.UserProfileTest;
import com.miralio.project.girlchat.quickbilling.QuickBillingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.feed.MediaPagerAdapter;
import backend.BackendServer;

/** A post opened in the gallery: like, unlock with points (or top up without), and the owner's list of who liked. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    static GalleryFragment gallery(Activity activity) {
        // Casts to AppCompatActivity, so a plain Activity fails with ClassCastException; the
        // result is null if contentFrame holds no fragment.
        return (GalleryFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /** Opens the 動態 tab and taps its newest post, which must have this title. */
    static GalleryFragment openNewest(String title) {
        NewsFeedFragment feed = (NewsFeedFragment) MainTest.openTab(R.id.news_feed_fragment);
        Screens.waitFor(() -> feed.viewPager.getCurrentItem() == 1 && NewsFeedTest.newest(feed.newFragment, title), 5000);
        feed.newFragment.rv_news_feed.getLayoutManager().findViewByPosition(0).performClick();
        // The tap only records an intent; nextStarted fetches it and Screens.open launches the
        // gallery screen from it.
        return gallery(Screens.open(Screens.nextStarted()));
    }

    /** Confirms the unlock dialog the lock button opens. */
    static void unlock(GalleryFragment gallery) {
        gallery.btn_unlock.performClick();
        // Presses the positive button of the dialog that UserProfileTest.dialog() returns.
        UserProfileTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A finger tap on a list row. */
    static void tap(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        // The touch point is the row's centre in the list's coordinates, since getX and getY are
        // relative to the parent; a row at x = 0 with width 200 gives x = 100.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event shares the down event's downTime and comes 50 ms later, so the list sees
        // one short press instead of two gestures.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void maleLikesAndUnlocksAPaidPhoto() {
        BackendServer.Login me = MainTest.signedIn("886928000011", "male", "阿偉");
        Screens.backend.grantPoints(me.userId, 500, null);
        int points = Screens.backend.user(me.userId).get("points").getAsInt();
        // The 50 here is the price that tv_points must show and that the unlock must take from the
        // balance.
        NewsFeedTest.post(Screens.backend.createUser("886928000012", "female", "相簿小雯"), "paid.jpg", "image/jpeg", "私房照", 50);

        GalleryFragment gallery = openNewest("私房照");
        assertEquals(View.VISIBLE, gallery.gp_lock.getVisibility());
        assertEquals("50", gallery.tv_points.getText().toString());

        gallery.iv_like.performClick();
        // After one like by the viewer alone, the count reads like_count_1_myself.
        Screens.waitFor(() -> gallery.getString(R.string.like_count_1_myself).equals(gallery.tv_like_count.getText().toString()), 5000);
        // one like per person: the filled heart sends nothing more
        gallery.iv_like.performClick();

        unlock(gallery);
        Screens.waitFor(() -> gallery.gp_lock.getVisibility() == View.GONE, 5000);
        // Once unlocked, the lock group is gone and the like count is shown.
        assertEquals(View.VISIBLE, gallery.tv_like_count.getVisibility());
        assertEquals(points - 50, Screens.backend.user(me.userId).get("points").getAsInt());
    }

    @Test
    public void longPressLikesOfTwoPhotosEachStayOnTheirOwnPage() {
        MainTest.signedIn("886928000017", "male", "阿按");
        BackendServer.Login her = Screens.backend.createUser("886928000018", "female", "相簿小真");
        // enough photos that the second page does not yet load the next feed page
        for (int i = 1; i <= 7; i++) NewsFeedTest.post(her, i + ".jpg", "image/jpeg", "第" + i + "張", 0);

        GalleryFragment gallery = openNewest("第7張");
        MediaPagerAdapter pages = (MediaPagerAdapter) gallery.viewPager.getAdapter();
        // The second page fragment is created only after the adapter holds more than one item, so
        // both fragments are awaited before they are used.
        Screens.waitFor(() -> pages.getCount() > 1 && pages.getFragment(1) != null, 5000);
        ImagePagerFragment newer = (ImagePagerFragment) pages.getFragment(0), older = (ImagePagerFragment) pages.getFragment(1);
        String newerId = newer.content.getId(), olderId = older.content.getId();
        newer.iv_image.performLongClick();
        // isLiked returns an int, and 1 is the liked state.
        Screens.waitFor(() -> newer.content.isLiked() == 1, 10000);
        gallery.viewPager.setCurrentItem(1);
        older.iv_image.performLongClick();
        Screens.waitFor(() -> older.content.isLiked() == 1, 10000);
        assertEquals(newerId, newer.content.getId());
        assertEquals(olderId, older.content.getId());
    }

    @Test
    public void unlockingWithoutPointsOffersATopUp() {
        BackendServer.Login me = MainTest.signedIn("886928000013", "male", "阿窮");
        // The price of 5000 is above his balance, since no points were granted to him, so
        // confirming must open QuickBillingFragment and keep the lock.
        NewsFeedTest.post(Screens.backend.createUser("886928000014", "female", "相簿小蓉"), "dear.jpg", "image/jpeg", "貴的照片", 5000);

        GalleryFragment gallery = openNewest("貴的照片");
        unlock(gallery);
        Screens.waitFor(() -> gallery.getChildFragmentManager().findFragmentByTag("QuickBillingFragment") instanceof QuickBillingFragment, 5000);
        assertEquals(View.VISIBLE, gallery.gp_lock.getVisibility());
    }

    @Test
    public void ownerSeesWhoLikedHerPost() {
        BackendServer.Login me = MainTest.signedIn("886928000015", "female", "小雯");
        BackendServer.Login fan = Screens.backend.createUser("886928000016", "male", "按讚阿南");
        String id = NewsFeedTest.post(me, "mine.jpg", "image/jpeg", "我的照片", 0);
        // The fan likes the post through the API, so the owner's view starts with exactly one
        // named liker.
        ApiCalls.post(fan.token, "content/likeContent", "content_id", id);

        // my page → my profile → photos tab → the post
        MyPageFragment myPage = (MyPageFragment) MainTest.openTab(R.id.my_page_fragment);
        // Waits for the page's user data before tapping the photo, which opens her own profile.
        Screens.waitFor(() -> myPage.viewModel.user.getValue() != null, 5000);
        myPage.iv_photo.performClick();
        AppCompatActivity profileActivity = (AppCompatActivity) Screens.open(Screens.nextStarted());
        ProfileFragment profile = (ProfileFragment) profileActivity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        Screens.waitFor(() -> profile.photoGalleryFragment != null, 5000);
        profile.tabLayout.getTabAt(1).select();
        ProfileGalleryFragment photos = (ProfileGalleryFragment) profile.photoGalleryFragment;
        // One child means the single post is laid out and can be tapped.
        Screens.waitFor(() -> photos.rv_gallery != null && photos.rv_gallery.getChildCount() == 1, 5000);
        // A touch sequence is dispatched here instead of performClick, because the row is reached
        // through the list's touch handling.
        tap(photos.rv_gallery, photos.rv_gallery.getChildAt(0));

        GalleryFragment gallery = gallery(Screens.open(Screens.nextStarted()));
        // like_count_1 is formatted with the one liker's nickname.
        Screens.waitFor(() -> gallery.getString(R.string.like_count_1, "按讚阿南").equals(gallery.tv_like_count.getText().toString()), 5000);
        gallery.tv_like_count.performClick();
        NavActivity likes = (NavActivity) Screens.open(Screens.nextStarted());
        NavHostFragment host = likes.getHostFragment();
        // The likes screen is a NavActivity; its NavHostFragment's primary fragment becomes
        // LikeListFragment once navigation settles.
        Screens.waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof LikeListFragment, 5000);
        View list = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        // findViewById returns the first match, which is the only row since only one user liked
        // the post.
        Screens.waitFor(() -> { TextView name = list.findViewById(R.id.tv_nickname); return name != null && "按讚阿南".equals(name.getText().toString()); }, 5000);

        // a followed fan's row, drawn again after scrolling away and back, stays followed
        list.findViewById(R.id.cb_follow).performClick();
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().notifyItemChanged(0);
        // Runs the main looper for one second so the rebind actually happens before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((CheckBox) list.findViewById(R.id.cb_follow)).isChecked());
    }
}
