/*
 * Tests the news feed tab. Users post files through the backend's multipart endpoint, and the new
 * tab lists their posts newest first. The post helper sends a small JPEG under any file name and
 * type, newest checks both the adapter's data and a laid-out first row, and text reads a view from
 * a row. The tests cover opening a post in the gallery, narrowing the list to locked posts and
 * then to videos, and keeping the lock filter working after the activity is recreated.
 */
package com.miralio.project.girlchat.home.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.gallery.GalleryActivity;
import com.miralio.project.girlchat.home.HomeFragment;
import com.miralio.project.girlchat.main.MainActivity;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;

import backend.BackendServer;

/** The 動態 tab lists other users' posts from the backend; a post opens the gallery. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    /** Another user posts a file through the multipart upload endpoint. */
    public static String post(BackendServer.Login poster, String file, String type, String title, int points) {
        // An 8 by 8 bitmap compressed at quality 90 yields real JPEG bytes; the same bytes are
        // sent even for the mp4 post, where only the name and type differ.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Returns the new post's id from content_info in the reply; in these tests a post with
        // points above 0 shows as locked.
        return ApiCalls.upload(poster.token, "content/addLockMultipartContent", file, type, jpeg.toByteArray(),
                "content_title", title, "content_points", String.valueOf(points)).getAsJsonObject("content_info").get("content_id").getAsString();
    }

    /** The page's first row (the newest post, the backend being shared by the tests) has this title. */
    public static boolean newest(NewsFeedPageFragment page, String title) {
        // Requires both the data and a laid-out row 0, so callers can read that row's views right
        // after waiting on this.
        return !page.adapter.getData().isEmpty() && title.equals(page.adapter.getData().get(0).getTitle())
                && page.rv_news_feed.getLayoutManager().findViewByPosition(0) != null;
    }

    private static String text(NewsFeedPageFragment page, int row, int id) {
        View item = page.rv_news_feed.getLayoutManager().findViewByPosition(row);
        // Throws if the row is not laid out, so callers wait with newest first.
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void postsShowInTheNewTabAndAPostOpensTheGallery() {
        MainTest.signedIn("886933330001", "1", "阿明");
        post(Screens.backend.createUser("886933330002", "0", "小美"), "beach.jpg", "image/jpeg", "海邊", 0);

        NewsFeedFragment feed = (NewsFeedFragment) MainTest.openTab(R.id.news_feed_fragment);
        // nobody followed yet: the track tab hands over to the new tab
        Screens.waitFor(() -> feed.viewPager.getCurrentItem() == 1 && newest(feed.newFragment, "海邊"), 5000);
        assertEquals("小美", text(feed.newFragment, 0, R.id.tv_nickname));
        assertEquals("海邊", text(feed.newFragment, 0, R.id.tv_title));

        // Tapping the newest row opens GalleryActivity, which must hold its content fragment in
        // contentFrame.
        feed.newFragment.rv_news_feed.getLayoutManager().findViewByPosition(0).performClick();
        AppCompatActivity gallery = (AppCompatActivity) Screens.open(Screens.nextStarted());
        assertEquals(GalleryActivity.class, gallery.getClass());
        assertNotNull(gallery.getSupportFragmentManager().findFragmentById(R.id.contentFrame));
    }

    @Test
    public void lockFilterAndVideoToggleNarrowTheList() {
        MainTest.signedIn("886933330003", "1", "阿明");
        BackendServer.Login poster = Screens.backend.createUser("886933330004", "0", "小美");
        post(poster, "free.jpg", "image/jpeg", "免費照", 0);
        post(poster, "paid.jpg", "image/jpeg", "付費照", 50);
        post(poster, "clip.mp4", "video/mp4", "影片", 30);

        NewsFeedFragment feed = (NewsFeedFragment) MainTest.openTab(R.id.news_feed_fragment);
        NewsFeedPageFragment page = feed.newFragment;
        // Before the video toggle the newest row is the paid photo rather than the later video, so
        // the page starts without videos.
        Screens.waitFor(() -> newest(page, "付費照"), 5000);

        feed.iv_filter.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The lock filter is chosen by calling the popup's item listener with the filter_locked
        // item, then the menu is dismissed.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.filter_locked));
        menu.dismiss();
        // Every remaining row must be locked, with the 50-point photo first, and its unlock price
        // shows on the row.
        Screens.waitFor(() -> newest(page, "付費照") && page.adapter.getData().stream().allMatch(c -> c.isLocked()), 5000);
        assertEquals("50", text(page, 0, R.id.tv_unlock_points));

        // The video toggle keeps the lock filter, so only locked videos remain, with the 30-point
        // clip first.
        page.requireView().findViewById(R.id.radio_video).performClick();
        Screens.waitFor(() -> newest(page, "影片") && page.adapter.getData().stream().allMatch(c -> c.getType().startsWith("video/") && c.isLocked()), 5000);
    }

    @Test
    public void lockFilterStillWorksAfterTheScreenIsRecreated() {
        MainTest.signedIn("886933330005", "1", "阿明");
        BackendServer.Login poster = Screens.backend.createUser("886933330006", "0", "小美");
        post(poster, "free2.jpg", "image/jpeg", "免費照二", 0);
        post(poster, "paid2.jpg", "image/jpeg", "付費照二", 50);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // MainActivity is built from the intent that the splash screen started, through a
        // controller, so the test can recreate it later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Screens.nextStarted()).setup();
        MainTest.home(main.get()).bottomNav.findViewById(R.id.news_feed_fragment).performClick();
        Screens.waitFor(() -> MainTest.tab(MainTest.home(main.get())) instanceof NewsFeedFragment, 5000);
        // rotation: the activity and its fragments are rebuilt from saved state
        main.recreate();
        // Home and the tab are looked up again because recreating replaces the activity and its
        // fragments.
        HomeFragment home = MainTest.home(main.get());
        Screens.waitFor(() -> MainTest.tab(home) instanceof NewsFeedFragment && MainTest.tab(home).getView() != null, 5000);
        NewsFeedFragment feed = (NewsFeedFragment) MainTest.tab(home);
        // The new tab must again be current after the rebuild before the filter is used.
        Screens.waitFor(() -> feed.viewPager.getCurrentItem() == 1, 5000);

        feed.iv_filter.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.filter_locked));
        menu.dismiss();
        // The filter must reach the rebuilt new-tab page, not a page left over from before the
        // recreation.
        Screens.waitFor(() -> newest(feed.newFragment, "付費照二") && feed.newFragment.adapter.getData().stream().allMatch(c -> c.isLocked()), 5000);
    }
}
