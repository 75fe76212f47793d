package com.miralio.project.girlchat.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.home.board.BoardTest;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.profile.UserProfileTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job 19: the board's search finds a user by nickname, follows her from the result and keeps the search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void maleFindsAGirlByNicknameAndFollowsHer() {
        BackendServer.Login me = MainTest.signedIn("886928000031", "male", "找人阿光");
        BackendServer.Login girl = Screens.backend.createUser("886928000032", "female", "搜尋小蘭");

        BoardTest.openBoard().requireView().findViewById(R.id.iv_search).performClick();
        SearchActivity search = (SearchActivity) Screens.open(Screens.nextStarted());
        search.searchView.setQuery("小蘭", true);
        // Android answers the submit with ACTION_SEARCH to this singleTop activity (Robolectric's SearchManager has no searchable info, so the view sends none)
        search.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "小蘭"));
        SearchFragment results = (SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        Screens.waitFor(() -> results.adapter.getData().size() == 1, 5000);
        assertEquals(girl.userId, results.adapter.getUserId(0));

        RecyclerView list = results.rv_search;
        CheckBox follow = list.getChildAt(1).findViewById(R.id.cb_follow); // row 0 is the list header
        assertEquals("關注", follow.getText().toString());
        follow.performClick();
        Screens.waitFor(() -> UserProfileTest.relation(me, girl.userId, "is_like"), 5000);
        assertTrue(follow.isChecked());

        // the search is kept: typing again lists it under the field
        Screens.waitFor(() -> search.querySuggestions("").getCount() == 1, 5000);
        search.searchView.setQuery("小", false);
        assertEquals(View.VISIBLE, search.lv_recent_suggestions.getVisibility());
        Cursor recent = (Cursor) search.lv_recent_suggestions.getAdapter().getItem(0);
        assertEquals("小蘭", recent.getString(recent.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
    }
}
