/*
 * Reads the event id, title and page URL from the intent, shows the page in a WebView and asks the
 * view model for the draws left. The pick button stays disabled until the count arrives and is
 * enabled only while the count is above zero. Each pick disables the button and asks for prizes.
 * The response updates the count and lists the prize names in a dialog, and an error message
 * re-enables the button.
 */
package com.miralio.project.girlchat.pickgame;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.miralio.project.girlchat.bean.PickGameResponse;
import com.lovesun.whistalk.R;

import app.viewmodel.game.PickGameViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lottery promotion: shows the event page (extra "eventUrl") and the draws left
 * (promote/getLotteryTimes); each pick draws prizes (promote/randomLotteryPrizes).
 */
public class PickGameActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView toolbar_title;
    public WebView web_view;
    public TextView tv_lottery_times;
    public Button btn_pick;

    public PickGameViewModel viewModel;
    public String eventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_game_activity);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        web_view = findViewById(R.id.web_view);
        tv_lottery_times = findViewById(R.id.tv_lottery_times);
        btn_pick = findViewById(R.id.btn_pick);

        eventId = getIntent().getStringExtra("eventId");
        toolbar_title.setText(getIntent().getStringExtra("eventTitle"));
        toolbar.setNavigationOnClickListener(v -> finish());

        String eventUrl = getIntent().getStringExtra("eventUrl");
        // Without a URL the page is hidden and nothing is loaded.
        if (TextUtils.isEmpty(eventUrl)) {
            web_view.setVisibility(View.GONE);
        } else {
            // A plain WebViewClient keeps followed links inside this WebView instead of passing
            // them to another app.
            web_view.setWebViewClient(new WebViewClient());
            web_view.loadUrl(eventUrl);
        }

        // Stays off until loadPoints reports at least one draw.
        btn_pick.setEnabled(false);
        btn_pick.setOnClickListener(v -> {
            btn_pick.setEnabled(false);
            // Passes eventId, which is null when the extra was absent.
            viewModel.loadPickGame(eventId);
        });

        viewModel = new ViewModelProvider(this).get(PickGameViewModel.class);
        viewModel.getPoints().observe(this, this::showLotteryTimes);
        viewModel.getPickGameResponse().observe(this, this::showPrizes);
        viewModel.errorMessage.observe(this, message -> {
            btn_pick.setEnabled(true);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        });
        viewModel.loadPoints(eventId);
    }

    private void showLotteryTimes(Integer times) {
        // A null count is treated as zero, which gives "0" and a disabled button.
        int left = times == null ? 0 : times;
        tv_lottery_times.setText(String.valueOf(left));
        btn_pick.setEnabled(left > 0);
    }

    private void showPrizes(PickGameResponse response) {
        // The response carries the new count, so a response with 0 draws left disables the button.
        showLotteryTimes(response.getLottery_times());
        List<String> names = new ArrayList<>();
        if (response.getPrizes() != null) {
            for (PickGameResponse.Prize prize : response.getPrizes()) {
                names.add(prize.getPrize_name());
            }
        }
        // Null or empty prizes give the no-win message. Otherwise the names are joined one per
        // line.
        new AlertDialog.Builder(this)
                .setTitle("抽獎結果")
                .setMessage(names.isEmpty() ? "沒有中獎" : TextUtils.join("\n", names))
                .setPositiveButton("確定", null)
                .show();
    }

    @Override
    public void onDestroy() {
        // Releases the WebView before the activity is torn down.
        web_view.destroy();
        super.onDestroy();
    }
}
