/*
 * Hosts the match screen layout and a MatchViewModel scoped to this activity, which its fragments
 * share by requesting it from the activity. While the activity is started, a local broadcast with
 * action fast_pair_system makes the view model refresh the match state.
 */
package com.miralio.project.girlchat.match;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.core.base.common.viewmodel.MatchViewModel;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lovesun.whistalk.R;

public class MatchActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate, before onStart registers the receiver that calls it.
     */
    public MatchViewModel matchViewModel;
    public BroadcastReceiver fastPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            matchViewModel.refreshMatchState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_activity);
        matchViewModel = new ViewModelProvider(this).get(MatchViewModel.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 收到速配系統廣播時重新載入速配狀態
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(fastPairReceiver, new IntentFilter("fast_pair_system"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with registration in onStart, so broadcasts reach the view
        // model only while the activity is visible.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(fastPairReceiver);
    }

}
