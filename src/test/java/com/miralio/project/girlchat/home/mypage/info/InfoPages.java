package com.miralio.project.girlchat.home.mypage.info;

import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.home.mypage.MyPageFragment;
import com.miralio.project.girlchat.main.MainTest;

/** The 我的 tab's rows open their pages in InfoActivity. */
public final class InfoPages {
    private InfoPages() {
    }

    /** Starts the app on the 我的 tab as the signed-in user, taps a row once the user shows and opens the page it starts. */
    public static InfoActivity openInfo(int rowId) {
        MyPageFragment myPage = (MyPageFragment) MainTest.openTab(R.id.my_page_fragment);
        Screens.waitFor(() -> myPage.viewModel.user.getValue() != null, 10000);
        myPage.requireView().findViewById(rowId).performClick();
        return (InfoActivity) Screens.open(Screens.nextStarted());
    }
}
