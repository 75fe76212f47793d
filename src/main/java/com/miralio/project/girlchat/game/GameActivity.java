/*
 * Loads the jackpot on start and draws a prize on each tap through the view model, whose LiveData
 * fields drive the screen. jackpotPool fills the two text views, gameResult opens a dialog,
 * errorMessage shows a toast and forceLogoutEvent opens quick billing. The result, error and
 * billing observers all hide the progress bar and re-enable the draw button, so a draw ends with
 * the button usable again whichever way it comes back.
 */
package com.miralio.project.girlchat.game;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.miralio.project.girlchat.bean.GameJackpotPool;
import com.miralio.project.girlchat.bean.GameResult;
import com.miralio.project.girlchat.quickbilling.QuickBillingFragment;
import com.lovesun.whistalk.R;

import app.game.GameResultViewModel;

/**
 * Guess game: shows the jackpot pool and the last winner (game/guessGameInfo); the draw button
 * asks the server for a prize (game/guessGameDrawPrize) and shows what was won.
 */
public class GameActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView tv_jackpot_pool;
    public TextView tv_last_winner;
    public Button btn_draw;
    public ProgressBar pb_loading;

    public GameResultViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity);
        toolbar = findViewById(R.id.toolbar);
        tv_jackpot_pool = findViewById(R.id.tv_jackpot_pool);
        tv_last_winner = findViewById(R.id.tv_last_winner);
        btn_draw = findViewById(R.id.btn_draw);
        pb_loading = findViewById(R.id.pb_loading);

        toolbar.setNavigationOnClickListener(v -> finish());

        viewModel = new ViewModelProvider(this).get(GameResultViewModel.class);
        viewModel.jackpotPool.observe(this, this::showJackpot);
        viewModel.gameResult.observe(this, this::showResult);
        viewModel.errorMessage.observe(this, message -> {
            pb_loading.setVisibility(View.GONE);
            btn_draw.setEnabled(true);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        });
        // 1002: too few points for a draw; offer quick billing, as the other paid screens do.
        viewModel.forceLogoutEvent.observe(this, x -> {
            pb_loading.setVisibility(View.GONE);
            btn_draw.setEnabled(true);
            QuickBillingFragment.newInstance("in_app_purchase_guess_game").show(getSupportFragmentManager(), "QuickBillingFragment");
        });

        btn_draw.setOnClickListener(v -> {
            // Disabled while the draw runs so one tap draws once.
            btn_draw.setEnabled(false);
            pb_loading.setVisibility(View.VISIBLE);
            viewModel.loadGameResult();
        });

        // Shown for the first jackpot load and hidden by showJackpot or the error observer.
        pb_loading.setVisibility(View.VISIBLE);
        viewModel.loadJackpot();
    }

    private void showJackpot(GameJackpotPool pool) {
        // Only hides the bar. The draw button is not touched here.
        pb_loading.setVisibility(View.GONE);
        tv_jackpot_pool.setText(pool.getJackpotPool());
        tv_last_winner.setText(pool.getLastWinner());
    }

    private void showResult(GameResult result) {
        pb_loading.setVisibility(View.GONE);
        // Re-enabled before the dialog opens, so another draw can follow once it is dismissed.
        btn_draw.setEnabled(true);
        GameResult.Prize prize = result.getPrize();
        // A null prize, or one whose id equals NO_PRIZE_ID, counts as no win. Calling equals on
        // the constant also copes with a null prize id.
        String message = (prize == null || GameResult.Prize.NO_PRIZE_ID.equals(prize.getPrizeId()))
                ? "沒有中獎，再試一次！"
                : "恭喜獲得 " + prize.getPrizeName();
        // The null click listener means the button only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("確定", null)
                .show();
    }
}
