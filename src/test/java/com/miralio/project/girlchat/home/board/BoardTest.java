/*
 * Tests the home board for signed-in users: promotion banners, the followed and new tabs, opening
 * a profile, saying hi, and paging. openBoard starts the app from SplashActivity and returns the
 * board tab. page returns a tab's BoardPageFragment from the pager adapter: index 0 is the
 * followed list and index 1 the new users list. row polls a page's grid until a row with a given
 * nickname is laid out. Users, follows and promotions are set up on the shared backend before the
 * board opens, and mine and shows count or search the adapter's data.
 */
package com.miralio.project.girlchat.home.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.GeneralWebViewActivity;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.profile.ProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /** Starts the app as a signed-in user and returns the board tab it lands on. */
    public static BoardFragment openBoard() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return (BoardFragment) MainTest.tab(MainTest.home(Screens.open(Screens.nextStarted())));
    }

    public static BoardPageFragment page(BoardFragment board, int index) {
        // Takes the fragment straight from the pager adapter, so it is the same instance whose
        // views and data the tests poll.
        return (BoardPageFragment) board.pagerAdapter.getItem(index);
    }

    /** The grid row of the user with this nickname, once the page shows it. */
    public static View row(BoardPageFragment page, String nickname) {
        // A one-element array lets the lambda record the row, since it can only capture
        // effectively final locals.
        View[] found = new View[1];
        Screens.waitFor(() -> {
            RecyclerView rv = page.rv_board;
            // rv_board can be null before the page's view exists; only laid-out children are
            // scanned, so a row scrolled off screen is not found, and the last match wins.
            for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
                TextView name = rv.getChildAt(i).findViewById(R.id.tv_nickname);
                if (name != null && nickname.equals(name.getText().toString())) found[0] = rv.getChildAt(i);
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    @After
    public void endPromotions() {
        // Removes the banner added by the first test so it does not stay on the shared backend.
        Screens.backend.removePromotion("b1");
    }

    @Test
    public void femaleBrowsesTheBoardAndOpensAProfile() {
        MainTest.signedIn("886910000001", "female", "小美");
        BackendServer backend = Screens.backend;
        BackendServer.Login guy = backend.createUser("886910000002", "male", "看板阿哲");
        JsonObject banner = new JsonObject();
        banner.addProperty("id", "b1");
        banner.addProperty("name", "春季活動");
        banner.addProperty("url", "https://www.company.example/spring");
        banner.addProperty("image_url", "https://www.company.example/spring.png");
        banner.add("parameters", new JsonArray());
        backend.addPromotion(banner);

        BoardFragment board = openBoard();
        assertEquals(4, board.tabLayout.getTabCount());
        // the newest promotion is the last banner page; tapping it opens its page
        Screens.waitFor(() -> board.vp_banner.getAdapter() != null, 10000);
        // The jump is immediate (smoothScroll false) so the last page is in place before the
        // clicks below.
        board.vp_banner.setCurrentItem(board.vp_banner.getAdapter().getCount() - 1, false);
        List<String> opened = new ArrayList<>();
        // Each attached banner page is clicked, since which child holds the last page is not
        // known; nextStarted may give null or a non-web intent, and those are skipped.
        for (int i = 0; i < board.vp_banner.getChildCount(); i++) {
            board.vp_banner.getChildAt(i).performClick();
            Intent web = Screens.nextStarted();
            if (web != null && GeneralWebViewActivity.class.getName().equals(web.getComponent().getClassName())) opened.add(web.getStringExtra("url"));
        }
        assertTrue(opened.contains("https://www.company.example/spring"));

        // nobody followed yet: the followed tab shows its empty view and the board moves on to "new"
        Screens.waitFor(() -> board.viewPager.getCurrentItem() == 1, 10000);
        // The followed tab's empty view shows the no_follow text.
        TextView empty = page(board, 0).adapter.getEmptyView().findViewById(R.id.tv_error);
        assertEquals(board.getString(R.string.no_follow), empty.getText().toString());

        row(page(board, 1), "看板阿哲").performClick();
        Intent profile = Screens.nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(guy.userId, profile.getStringExtra("user_id"));
        Screens.open(profile);
    }

    @Test
    public void maleSaysHiFromTheBoard() {
        BackendServer.Login me = MainTest.signedIn("886910000003", "male", "阿傑");
        BackendServer.Login girl = Screens.backend.createUser("886910000004", "female", "打招呼小芸");

        BoardFragment board = openBoard();
        assertEquals(3, board.tabLayout.getTabCount());
        Screens.waitFor(() -> board.viewPager.getCurrentItem() == 1, 10000);
        View hi = row(page(board, 1), "打招呼小芸").findViewById(R.id.iv_hi);
        assertTrue(hi.isShown() && hi.isEnabled());

        hi.performClick();
        // The row is looked up again on each poll, because rebinding can put the name into a
        // different view.
        Screens.waitFor(() -> !row(page(board, 1), "打招呼小芸").findViewById(R.id.iv_hi).isEnabled(), 10000);
        // the backend stored the greeting as a message from him to her
        assertTrue(Screens.backend.messages(null).stream().anyMatch(m -> me.userId.equals(m.get("sender_user_id").getAsString())
                && girl.userId.equals(m.get("receiver_user_id").getAsString())));
    }

    @Test
    public void boardLoadsTheNextPageOnScrollAndReloadsOnPull() {
        MainTest.signedIn("886910000005", "male", "阿翔");
        // Phone numbers run from 886911001000 to 886911001030 and nicknames from 分頁0 to 分頁30, so
        // mine can count them apart from other users.
        for (int i = 0; i < 31; i++) Screens.backend.createUser("88691100" + (1000 + i), "female", "分頁" + i);

        BoardFragment board = openBoard();
        Screens.waitFor(() -> board.viewPager.getCurrentItem() == 1, 10000);
        BoardPageFragment fresh = page(board, 1);
        // a page holds 30: the 31 newest users fill it and one more comes with the next page
        Screens.waitFor(() -> fresh.adapter.getData().size() == 30 && mine(fresh) == 30, 10000);
        // Scrolling to the last row triggers loading of the next page.
        fresh.rv_board.scrollToPosition(fresh.adapter.getItemCount() - 1);
        // All 31 show up after the second page loads, while the list may hold other users too.
        Screens.waitFor(() -> mine(fresh) == 31, 10000);

        Screens.backend.createUser("886911002000", "female", "剛加入");
        // Calling onRefresh directly reloads from the first page, which must hold the newest user
        // and be back to 30 rows.
        fresh.onRefresh();
        Screens.waitFor(() -> shows(fresh, "剛加入") && fresh.adapter.getData().size() == 30, 10000);
    }

    @Test
    public void anEmptyNextPageKeepsTheFollowedRows() {
        BackendServer.Login me = MainTest.signedIn("886910000006", "male", "阿宏");
        List<String> girls = new ArrayList<>();
        for (int i = 0; i < 31; i++) {
            girls.add(Screens.backend.createUser("88691300" + (1000 + i), "female", "追蹤" + i).userId);
            // like "1" follows each girl, so all 31 belong in the followed tab.
            ApiCalls.post(me.token, "relation/updateRelation", "friend_user_id", girls.get(i), "like", "1");
        }

        BoardFragment board = openBoard();
        BoardPageFragment followed = page(board, 0);
        Screens.waitFor(() -> followed.adapter.getData().size() == 30, 10000);
        // the one followed first is unfollowed before the next page is asked for, so that page comes back empty
        ApiCalls.post(me.token, "relation/updateRelation", "friend_user_id", girls.get(0), "like", "0");
        followed.rv_board.scrollToPosition(followed.adapter.getItemCount() - 1);
        // The wait ends once the next page has been requested (page 1) and loading has stopped, so
        // the checks below see the final state.
        Screens.waitFor(() -> followed.page == 1 && !followed.adapter.isLoading(), 10000);
        assertEquals(30, followed.adapter.getData().size());
        // The board stays on the followed tab instead of moving on to "new".
        assertEquals(0, board.viewPager.getCurrentItem());
    }

    static long mine(BoardPageFragment page) {
        // Rows with a null nickname are skipped before startsWith is called.
        return page.adapter.getData().stream().filter(u -> u.getNickname() != null && u.getNickname().startsWith("分頁")).count();
    }

    static boolean shows(BoardPageFragment page, String nickname) {
        // Calling equals on the given nickname means a row with a null nickname simply does not
        // match.
        return page.adapter.getData().stream().anyMatch(u -> nickname.equals(u.getNickname()));
    }
}
