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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;

/** The board's search finds a user by nickname, follows her from the result and keeps the search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Opens search from the board, submits the query and returns the results screen. */
    private static SearchFragment search(String query) {
        BoardTest.openBoard().requireView().findViewById(R.id.iv_search).performClick();
        SearchActivity search = (SearchActivity) Screens.open(Screens.nextStarted());
        search.searchView.setQuery(query, true);
        // Android answers the submit with ACTION_SEARCH to this singleTop activity (Robolectric's SearchManager has no searchable info, so the view sends none)
        search.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        return (SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    @Test
    public void maleFindsAGirlByNicknameAndFollowsHer() {
        BackendServer.Login me = MainTest.signedIn("886928000031", "male", "找人阿光");
        BackendServer.Login girl = Screens.backend.createUser("886928000032", "female", "搜尋小蘭");

        SearchFragment results = search("小蘭");
        SearchActivity search = (SearchActivity) results.requireActivity();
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

    @Test
    public void scrollingLoadsTheLaterPagesEachUserOnce() {
        MainTest.signedIn("886928000041", "male", "翻頁阿達");
        Set<String> girls = new HashSet<>();
        for (int i = 0; i < 33; i++) girls.add(Screens.backend.createUser("88692810" + (1000 + i), "female", "翻頁" + i).userId);

        SearchFragment results = search("翻頁");
        // a page holds 30; scrolling to its end asks for the next one
        Screens.waitFor(() -> results.adapter.getData().size() == 30, 5000);
        results.rv_search.scrollToPosition(results.adapter.getItemCount() - 1);
        Screens.waitFor(() -> results.adapter.getData().size() > 30, 5000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < results.adapter.getData().size(); i++) shown.add(results.adapter.getUserId(i));
        assertEquals(33, shown.size());
        assertEquals(girls, new HashSet<>(shown));
    }
}
