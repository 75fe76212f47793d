/*
 * Shows a screen whose toolbar title is the channel title of one live session, passed in the
 * launching intent under the "live" key as a Parceler-wrapped LiveHistory.Live. The navigation
 * icon closes the screen. LiveRankFragment reads the same extra from its host activity's intent.
 */
package com.miralio.project.girlchat.home.mypage.info.live.rank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miralio.project.girlchat.bean.LiveHistory;
import com.lovesun.whistalk.R;

import org.parceler.Parcels;

public class LiveRankActivity extends AppCompatActivity {

	@BindView(R.id.toolbar_title) public TextView toolbar_title;
	@BindView(R.id.toolbar) public Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_rank_activity);
		// Binding must come before any use of toolbar or toolbar_title, which stay null until
		// then.
		ButterKnife.bind(this);
		toolbar.setNavigationOnClickListener(this::onBackClicked);

		Intent intent = getIntent();
		Parcelable parcelable = intent.getParcelableExtra("live");
		// The cast requires that the wrapped object is a LiveHistory.Live.
		LiveHistory.Live live = (LiveHistory.Live) Parcels.unwrap(parcelable);
		toolbar_title.setText(live.getChannelTitle());
	}

	private void onBackClicked(View view) {
		finish();
	}
}
