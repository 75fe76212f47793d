/*
 * Runs a host's live history end to end against the in-process backend. It seeds one finished show
 * that a fan gifted, starts the app from the splash screen, goes from the my-page tab to the
 * history page, and from there to the show's rank page. Each screen is reached by taking the
 * intent that the previous tap started and opening it. The lists fill from backend calls after a
 * screen opens, so every read waits on the views first.
 */
package com.miralio.project.girlchat.home.mypage.info.live.history;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.home.HomeFragment;
import com.miralio.project.girlchat.home.mypage.MyPageFragment;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.miralio.project.girlchat.home.mypage.info.live.rank.LiveRankActivity;
import com.miralio.project.girlchat.home.mypage.info.live.rank.LiveRankFragment;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** My page's live history: each show's points, and who gave them. */
@RunWith(RobolectricTestRunner.class)
public class LiveHistoryTest {

    @Test
    public void hostSeesHerShowsAndTheTopGiversOfOne() {
        // The host is signed in first so that the splash launch below finds a session; the fan
        // exists only on the backend and never opens a screen.
        BackendServer.Login me = MainTest.signedIn("886950000007", "female", "紀錄小安");
        BackendServer.Login fan = Screens.backend.createUser("886950000008", "male", "打賞阿龍");
        // The 600 points cover the 500-point gift below; the pages must show the gift total, not
        // the fan's balance.
        Screens.backend.grantPoints(fan.userId, 600, null);
        ApiCalls.post(me.token, "live_stream/startLiveShow", "live_stream_title", "週末直播");
        ApiCalls.post(fan.token, "point_transaction/sendLiveShowGift", "anchor_user_id", me.userId, "gift_id", "13", "gift_amount", "500");
        // Ending the show closes it, so the history has a finished show with the gift counted.
        ApiCalls.post(me.token, "live_stream/endLiveShow");

        // Setting up the splash screen starts the main screen, whose intent nextStarted then hands
        // to open.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity main = Screens.open(Screens.nextStarted());
        HomeFragment home = MainTest.home(main);
        home.bottomNav.findViewById(R.id.my_page_fragment).performClick();
        Screens.waitFor(() -> MainTest.tab(home) instanceof MyPageFragment && MainTest.tab(home).getView() != null, 5000);
        ((MyPageFragment) MainTest.tab(home)).container_streaming_record.performClick();
        Intent next = Screens.nextStarted();
        // The history page is an InfoActivity told which page to show by the extra_info string
        // resource id; the default of -1 makes a missing extra fail the check.
        assertEquals(R.string.mypage_live_history, next.getIntExtra("extra_info", -1));
        LiveHistoryFragment history = (LiveHistoryFragment) ((InfoActivity) Screens.open(next)).fragment;

        // The points text and the row count are awaited together because they can load at
        // different times; a single 500-point gift gives 500 both overall and for this month.
        Screens.waitFor(() -> "500".equals(history.tv_history_points.getText().toString())
                && history.rv_live_history.getChildCount() == 1, 10000);
        assertEquals("500", history.tv_monthly_points.getText().toString());
        RecyclerView.ViewHolder row = history.rv_live_history.findViewHolderForAdapterPosition(0);
        assertEquals("週末直播", ((TextView) row.itemView.findViewById(R.id.tv_channel_name)).getText().toString());

        // Tapping the show's row opens its rank page, which is titled with the show's name and
        // lists each giver with the points they gave.
        row.itemView.performClick();
        LiveRankActivity rank = (LiveRankActivity) Screens.open(Screens.nextStarted());
        assertEquals("週末直播", rank.toolbar_title.getText().toString());
        LiveRankFragment ranks = (LiveRankFragment) rank.getSupportFragmentManager().findFragmentById(R.id.live_rank_fragment);
        // The rank list is read only once it has a child, since it fills from the backend after
        // the fragment is attached.
        Screens.waitFor(() -> ranks.recycler_view.getChildCount() == 1, 10000);
        TextView nickname = ranks.recycler_view.getChildAt(0).findViewById(R.id.tv_nickname);
        TextView points = ranks.recycler_view.getChildAt(0).findViewById(R.id.tv_points);
        assertEquals("打賞阿龍", nickname.getText().toString());
        assertEquals("500", points.getText().toString());
    }
}
