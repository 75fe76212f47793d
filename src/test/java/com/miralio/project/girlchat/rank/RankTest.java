/*
 * Checks the rank lists against data the backend stored. A male user gives a gift of 30000 points
 * to a female user, then opens the ranks from the board's rank icon. The test walks the ranks
 * pager: the receiver tops tab 0, the giver tab 1 and the receiver tab 2 again. On tab 2 a switch
 * to the monthly period still lists the gift. The helpers read each page's attached rows as text
 * and wait on that text.
 */
package com.miralio.project.girlchat.rank;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.home.board.BoardFragment;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The ranks: who received, gave, got gifts and unlocks, by day, week and month, from what the backend stored. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    /** The nicknames and points a rank page lists, as "nickname:points" lines. */
    static String shown(RankPagerFragment page) {
        // A row with nickname A and points 30000 adds the line "A:30000" plus a newline; rows
        // lacking either view are skipped.
        StringBuilder out = new StringBuilder();
        // Only attached rows are read, so entries not yet laid out are missing until a later poll
        // of waitFor.
        for (int i = 0; i < page.rv_rank.getChildCount(); i++) {
            TextView name = page.rv_rank.getChildAt(i).findViewById(R.id.tv_nickname);
            TextView points = page.rv_rank.getChildAt(i).findViewById(R.id.tv_top_points);
            if (name != null && points != null) out.append(name.getText()).append(':').append(points.getText()).append('\n');
        }
        return out.toString();
    }

    /**
     * Switches tabs without animation, takes the page fragment from the pager's adapter and waits
     * up to 10 s for its view to list the expected line.
     */
    static RankPagerFragment page(RankFragment ranks, int tab, String expected) {
        ranks.viewPager.setCurrentItem(tab, false);
        RankPagerFragment page = (RankPagerFragment) ((RankFragment.TabPagerAdapter) ranks.viewPager.getAdapter()).getItem(tab);
        Screens.waitFor(() -> page.getView() != null && shown(page).contains(expected), 10000);
        return page;
    }

    @Test
    public void ranksListWhoReceivedAndWhoGave() {
        BackendServer.Login me = MainTest.signedIn("886950000009", "male", "排行阿文");
        BackendServer.Login girl = Screens.backend.createUser("886950000010", "female", "甜心小美");
        // Grants exactly the 30000 points that the gift below spends, so both ranks show the same
        // 30000.
        Screens.backend.grantPoints(me.userId, 30000, null);
        // Sends gift 3 in an amount of 30000 through the API, so the ranks are built from what the
        // backend recorded, not from local state.
        ApiCalls.post(me.token, "point_transaction/sendGift", "receiver_user_id", girl.userId, "gift_id", "3", "gift_amount", "30000");

        // the board hides iv_rank, but its click still opens the ranks as the code binds it
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen starts the next activity, whose home screen opens on the board tab.
        BoardFragment board = (BoardFragment) MainTest.tab(MainTest.home(Screens.open(Screens.nextStarted())));
        assertEquals(View.GONE, board.iv_rank.getVisibility());
        board.iv_rank.performClick();
        Intent next = Screens.nextStarted();
        assertEquals(RankActivity.class.getName(), next.getComponent().getClassName());
        RankActivity activity = (RankActivity) Screens.open(next);
        RankFragment ranks = (RankFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // The pager is only filled after loading, and the four pages are expected: received, gave,
        // gifts and unlocks.
        Screens.waitFor(() -> ranks.viewPager.getAdapter() != null && ranks.viewPager.getAdapter().getCount() == 4, 10000);

        page(ranks, 0, "甜心小美:30000");
        page(ranks, 1, "排行阿文:30000");
        RankPagerFragment gifts = page(ranks, 2, "甜心小美:30000");
        // The monthly radio changes the page's period field, and the wait checks both that field
        // and that the list still shows the gift.
        gifts.requireView().findViewById(R.id.radio_monthly).performClick();
        Screens.waitFor(() -> gifts.period.equals("monthly") && shown(gifts).contains("甜心小美:30000"), 10000);
    }
}
