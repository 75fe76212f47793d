/*
 * Checks the transaction record pages after a man sends one gift: the gained tab shows a system
 * entry first and the spent tab shows the recipient first. Both tabs are child fragments of one
 * pager, and their first rows are read through the text helper.
 */
package com.miralio.project.girlchat.home.mypage.info.transaction;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.home.mypage.info.InfoPages;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** 我的 → 交易紀錄 lists what the backend recorded: points gained, and for a man points spent. */
@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

    /**
     * Returns null while the list has no laid-out first row, or when that row lacks the view, so
     * waits can poll it without throwing.
     */
    private static String text(RecyclerView list, int id) {
        View row = list.getLayoutManager().findViewByPosition(0);
        TextView text = row == null ? null : row.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void gainedAndSpentPointsShowOnTheirTabs() {
        BackendServer.Login me = MainTest.signedIn("886927000011", "male", "阿明");
        BackendServer.Login her = Screens.backend.createUser("886927000012", "female", "小美");
        ApiCalls.post(me.token, "point_transaction/sendGift", "receiver_user_id", her.userId, "gift_id", "2", "gift_amount", "1");

        TransactionPagerFragment pager = (TransactionPagerFragment) InfoPages.openInfo(R.id.container_trading_record).fragment;
        // A man's record has two tabs, gained and spent.
        assertEquals(2, pager.tabLayout.getTabCount());
        TransactionFragment gain = (TransactionFragment) pager.getChildFragmentManager().getFragments().get(0);
        // The gained tab's newest row comes from the system rather than from the recipient, and
        // shows the same 30 as the spent row below.
        Screens.waitFor(() -> "系統通知".equals(text(gain.recycler_view, R.id.tv_nickname)), 5000);
        assertEquals("30", text(gain.recycler_view, R.id.tv_amount));

        pager.tabLayout.getTabAt(1).select();
        // The spent page is read as the pager's second child fragment, after its tab has been
        // selected.
        TransactionFragment cost = (TransactionFragment) pager.getChildFragmentManager().getFragments().get(1);
        Screens.waitFor(() -> "小美".equals(text(cost.recycler_view, R.id.tv_nickname)), 5000);
        assertEquals("30", text(cost.recycler_view, R.id.tv_amount));
    }
}
