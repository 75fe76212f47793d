/*
 * Screen that hosts the rankings: its toolbar back arrow finishes the activity, and onCreate
 * places a new RankFragment into the content frame with a fade. ButterKnife.bind comes after
 * setContentView because the toolbar field is looked up in the inflated layout.
 */
package com.miralio.project.girlchat.rank;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lovesun.whistalk.R;

import app.util.FragmentUtils;

public class RankActivity extends AppCompatActivity {

  @BindView(R.id.toolbar) public Toolbar toolbar;

  private void onNavigationClick(View view) {
    finish();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rank_activity);
    ButterKnife.bind(this);

    toolbar.setNavigationIcon(R.drawable.ic_navigate_before_24dp);
    toolbar.setNavigationOnClickListener(this::onNavigationClick);

    RankFragment fragment = RankFragment.newInstance();
    FragmentUtils.replaceFragmentWithFade(getSupportFragmentManager(),
        fragment,
        R.id.contentFrame);
  }
}
