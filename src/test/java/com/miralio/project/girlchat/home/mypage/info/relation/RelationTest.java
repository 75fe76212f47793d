/*
 * Checks that the fans, follows and blocked-users lists show the users related through the
 * relation API. The test sets up one relation of each kind on the backend, opens my page, and
 * follows each entry point to an InfoActivity whose RelationFragment list firstListed reads.
 */
package com.miralio.project.girlchat.home.mypage.info.relation;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.home.mypage.MyPageFragment;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** My fans and follows from my page, and the blocked users from more settings. */
@RunWith(RobolectricTestRunner.class)
public class RelationTest {

    /** The first nickname the list shows once it has loaded. */
    static String firstListed(InfoActivity info) {
        RelationFragment list = (RelationFragment) info.fragment;
        // The wait requires both a row and its nickname view, so the text is read only from a row
        // that already carries tv_nickname.
        Screens.waitFor(() -> list.rv_relation.getChildCount() > 0 && list.rv_relation.getChildAt(0).findViewById(R.id.tv_nickname) != null, 5000);
        return ((TextView) list.rv_relation.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString();
    }

    @Test
    public void myPageListsFansFollowsAndBlockedUsers() {
        BackendServer.Login me = MainTest.signedIn("886928000041", "female", "人脈小真");
        BackendServer.Login fan = Screens.backend.createUser("886928000042", "male", "粉絲阿達");
        BackendServer.Login liked = Screens.backend.createUser("886928000043", "male", "關注阿吉");
        BackendServer.Login blocked = Screens.backend.createUser("886928000044", "male", "封鎖阿壞");
        ApiCalls.post(fan.token, "relation/updateRelation", "friend_user_id", me.userId, "like", "1");
        ApiCalls.post(me.token, "relation/updateRelation", "friend_user_id", liked.userId, "like", "1");
        ApiCalls.post(me.token, "relation/updateRelation", "friend_user_id", blocked.userId, "block", "1");

        MyPageFragment myPage = (MyPageFragment) MainTest.openTab(R.id.my_page_fragment);
        // The fans label is compared with mypage_fans_num formatted for 1, which proves the counts
        // have loaded before anything is tapped.
        Screens.waitFor(() -> myPage.getString(R.string.mypage_fans_num, 1).equals(myPage.tv_fans.getText().toString()), 5000);
        myPage.tv_fans.performClick();
        assertEquals("粉絲阿達", firstListed((InfoActivity) Screens.open(Screens.nextStarted())));
        myPage.tv_follows.performClick();
        assertEquals("關注阿吉", firstListed((InfoActivity) Screens.open(Screens.nextStarted())));

        // The blocked users are reached through more settings, a second InfoActivity, rather than
        // from my page itself.
        myPage.requireView().findViewById(R.id.container_more_settings).performClick();
        InfoActivity settings = (InfoActivity) Screens.open(Screens.nextStarted());
        settings.fragment.requireView().findViewById(R.id.layout_block).performClick();
        assertEquals("封鎖阿壞", firstListed((InfoActivity) Screens.open(Screens.nextStarted())));
    }
}
