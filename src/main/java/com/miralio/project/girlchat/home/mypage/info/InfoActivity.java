/*
 * Sets up the toolbar as the action bar with an up arrow and its own title view, then reads the
 * page id from the intent. On a first creation it picks the matching fragment and adds it to
 * contentFrame. A launch without the extra finishes at once. The up arrow is routed through the
 * back path.
 */
package com.miralio.project.girlchat.home.mypage.info;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.miralio.project.girlchat.home.mypage.info.benefit.BenefitFragment;
import com.miralio.project.girlchat.home.mypage.info.invoice.InvoiceFragment;
import com.miralio.project.girlchat.home.mypage.info.live.history.LiveHistoryFragment;
import com.miralio.project.girlchat.home.mypage.info.moresetting.DeleteAccountFragment;
import com.miralio.project.girlchat.home.mypage.info.moresetting.MoreSettingFragment;
import com.miralio.project.girlchat.home.mypage.info.relation.RelationFragment;
import com.miralio.project.girlchat.home.mypage.info.store.StoreFragment;
import com.miralio.project.girlchat.home.mypage.info.transaction.TransactionPagerFragment;
import com.lovesun.whistalk.R;

import app.util.FragmentUtils;

/**
 * Hosts one "my page" screen, chosen by the int extra "extra_info": a string resource id that
 * names the page and is also shown as the toolbar title. An id without a page (such as
 * mypage_about) shows only the title.
 */
public class InfoActivity extends AppCompatActivity {

    /**
     * Set only on a first creation with a known id. It stays null after recreation.
     */
    public Fragment fragment;
    public Toolbar toolbar;
    public TextView toolbar_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            // The built-in title is hidden because toolbar_title shows it instead.
            ab.setDisplayShowTitleEnabled(false);
        }

        // -1 is the default when the extra is absent, and such a launch closes immediately.
        int info = getIntent().getIntExtra("extra_info", -1);
        if (info == -1) {
            finish();
            return;
        }
        // setText(int) treats the value as a string resource id, so the extra must be one.
        toolbar_title.setText(info);

        // After a configuration change the restored fragment is already in contentFrame.
        if (savedInstanceState != null) {
            return;
        }

        // Ids are compared one by one. The three relation ids share one fragment, which receives
        // the id itself.
        if (info == R.string.mypage_store) {
            fragment = StoreFragment.newInstance();
        } else if (info == R.string.mypage_benefit_and_rate) {
            fragment = BenefitFragment.newInstance();
        } else if (info == R.string.mypage_more_settings) {
            fragment = MoreSettingFragment.newInstance();
        } else if (info == R.string.mypage_live_history) {
            fragment = LiveHistoryFragment.newInstance();
        } else if (info == R.string.mypage_trading_record) {
            fragment = TransactionPagerFragment.newInstance();
        } else if (info == R.string.mypage_fans || info == R.string.mypage_follows
                || info == R.string.mypage_blocks) {
            fragment = RelationFragment.newInstance(info);
        } else if (info == R.string.invoice_page_title) {
            fragment = InvoiceFragment.newInstance();
        } else if (info == R.string.mypage_delete_user_warning_info) {
            fragment = DeleteAccountFragment.newInstance();
        }

        // fragment stays null for an id with no match, which leaves contentFrame empty.
        if (fragment != null) {
            FragmentUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes through the back path so fragments' back callbacks run too.
        onBackPressed();
        return true;
    }
}
