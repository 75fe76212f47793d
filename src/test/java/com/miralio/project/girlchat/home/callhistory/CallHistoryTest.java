/*
 * Seeds calls through the backend's call API as two test users, then opens the call history tab
 * and reads the pager's pages. The page helper polls the pager's child fragment manager until the
 * page at a position exists, has a view and has hidden its progress bar, so assertions run only
 * after that page's load. Rows are read from laid-out views, so the text helper only sees rows the
 * layout manager has placed.
 */
package com.miralio.project.girlchat.home.callhistory;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The 通話 tab lists the calls the backend stored, all and missed; none shows the empty view. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

    /** The page of the 通話 tab's pager at this position, once its load has finished. */
    private static CallHistoryPageFragment page(CallHistoryFragment calls, int position) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so position 0 finds the all-calls page and 1 the missed page.
        String tag = "android:switcher:" + R.id.viewPager + ":" + position;
        Screens.waitFor(() -> {
            CallHistoryPageFragment page = (CallHistoryPageFragment) calls.getChildFragmentManager().findFragmentByTag(tag);
            return page != null && page.getView() != null && page.progress_bar.getVisibility() == View.GONE;
        }, 5000);
        // The fragment is looked up again because the polled lambda cannot hand back the fragment
        // it found.
        return (CallHistoryPageFragment) calls.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static String text(CallHistoryPageFragment page, int row, int id) {
        // findViewByPosition returns null for a row that is not laid out, so asking for an
        // off-screen row fails with a NullPointerException.
        return ((TextView) page.rv_call_history.getLayoutManager().findViewByPosition(row).findViewById(id)).getText().toString();
    }

    @Test
    public void allCallsAndMissedCallsAreListed() {
        BackendServer.Login me = MainTest.signedIn("886933350001", "1", "阿明");
        BackendServer.Login friend = Screens.backend.createUser("886933350002", "0", "小美");
        Screens.backend.grantPoints(me.userId, 1000, null);
        // she calls and hangs up before he answers; then he calls her and she answers
        String missed = ApiCalls.post(friend.token, "call/startCall", "callee_user_id", me.userId, "call_type", "call")
                .getAsJsonObject("call_info").get("call_id").getAsString();
        // The caller cancels this call before any answer, so it is the one the missed page should
        // list for the signed-in user.
        ApiCalls.post(friend.token, "call/cancelCall", "call_id", missed);
        String answered = ApiCalls.post(me.token, "call/startCall", "callee_user_id", friend.userId, "call_type", "call")
                .getAsJsonObject("call_info").get("call_id").getAsString();
        ApiCalls.post(friend.token, "call/answerCall", "call_id", answered);
        ApiCalls.post(me.token, "call/endCall", "call_id", answered);

        CallHistoryFragment calls = (CallHistoryFragment) MainTest.openTab(R.id.call_history_fragment);
        CallHistoryPageFragment all = page(calls, 0);
        assertEquals(2, all.adapter.getItemCount());
        assertEquals("小美", text(all, 0, R.id.tv_nickname));
        assertEquals("語音通話", text(all, 0, R.id.tv_type));

        calls.viewPager.setCurrentItem(1);
        CallHistoryPageFragment missedOnly = page(calls, 1);
        // Only the cancelled incoming call is missed; the call that was answered and then ended is
        // left out.
        assertEquals(1, missedOnly.adapter.getItemCount());
        assertEquals("小美", text(missedOnly, 0, R.id.tv_nickname));
    }

    @Test
    public void noCallsShowsTheEmptyView() {
        MainTest.signedIn("886933350003", "1", "阿明");
        CallHistoryPageFragment all = page((CallHistoryFragment) MainTest.openTab(R.id.call_history_fragment), 0);
        assertEquals(View.VISIBLE, all.layout_no_data.getVisibility());
        assertEquals("沒有通話紀錄", all.emptyTextView.getText().toString());
    }
}
