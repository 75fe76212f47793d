/*
 * Shows a matching dialog with three states: an intro with a start button, a waiting state with a
 * queue number and a minute countdown, and a finished state with an end button. Starting picks a
 * random queue position from 20 to 50 and a random countdown from 20 to 90 minutes, and the
 * timer's finish switches to the finished state. Views are bound with ButterKnife in onCreateView,
 * listeners and a local broadcast receiver are attached in onViewCreated, and onDestroyView
 * cancels the timer, unbinds and unregisters.
 */
package com.miralio.project.girlchat.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lovesun.whistalk.R;

import java.util.Random;

import org.jetbrains.annotations.NotNull;

public class MatchingDialogFragment extends DialogFragment {
    /**
     * Null until the start button is pressed, which is why onDestroyView checks it before
     * cancelling.
     */
    @Nullable
    public CountDownTimer countDownTimer;

    @BindView(R.id.gb_matching_content)
    public Group gbMatchingContent;
    @BindView(R.id.gb_matching_wait)
    public Group gbMatchingWait;
    @BindView(R.id.iv_pair)
    public ImageView ivPair;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.tv_matching_content)
    public TextView tvMatchingContent;
    @BindView(R.id.iv_close)
    public ImageView ivClose;
    @BindView(R.id.tv_wait_title)
    public TextView tvWaitTitle;
    @BindView(R.id.tv_time_minute)
    public TextView tvTimeMinute;
    @BindView(R.id.btn_start)
    public Button btnStart;
    @BindView(R.id.btn_cancel)
    public Button btnCancel;
    @BindView(R.id.btn_end)
    public Button btnEnd;

    /**
     * Kept from onCreateView; its unbind in onDestroyView nulls the bound view fields, so nothing
     * may touch them afterwards.
     */
    public Unbinder unbinder;

    //stop Matching when receive action
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the filter registered in onViewCreated closes the dialog,
            // which then runs the cleanup in onDestroyView.
            dismiss();
        }
    };

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onStartClick(View v) {
        // Switches to the waiting layout and fills in a queue number before the countdown starts
        // writing minutes into tvTimeMinute.
        showWaitingState();
        showQueuePosition();
        startTimer();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onEndClick(View v) {
        dismiss();
    }

    public final void startTimer() {
        Random random = new Random();
        int min = 20;
        int max = 90;
        // nextInt(71) yields 0 to 70, so testMs ranges from 20 to 90 and holds a minute count,
        // e.g. 45 gives 45 * 60000 = 2,700,000 ms.
        int testMs = random.nextInt(max - min + 1) + min;
        long minute = 60000L;

        // Ticks once per minute, so the shown minute count drops by one each tick until onFinish.
        countDownTimer = new CountDownTimer(testMs * minute, minute) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTimeMinute.setText(buildTimeText(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                showFinishedState();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, hence onCreate; it drops the title bar
        // and uses the Holo light min-width dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.matching_dialog_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //cancel countDown timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Unbinding comes after the cancel, so no later tick writes to a nulled tvTimeMinute.
        unbinder.unbind();

        // Pairs with the registration in onViewCreated, tying the receiver to the view's lifetime.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(closeReceiver);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view,
                              @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // Lets a local ACTION_INCOMING_CALL broadcast dismiss the dialog while its view exists.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(closeReceiver, new IntentFilter("ACTION_INCOMING_CALL"));
        ivClose.setOnClickListener(this::onCloseClick);
        btnStart.setOnClickListener(this::onStartClick);
        btnCancel.setOnClickListener(this::onCancelClick);
        btnEnd.setOnClickListener(this::onEndClick);
    }

    public final SpannableStringBuilder buildTimeText(long millisUntilFinished) {
        // Integer division truncates to whole minutes, e.g. 2,699,000 ms shows 44.
        CharSequence timeText = getString(R.string.matching_matching, millisUntilFinished / (60 * 1000));
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(timeText);
        // Enlarges the last two characters of the formatted text to 40 px; the string must have at
        // least two characters, otherwise the start index is negative.
        ssb.setSpan(new AbsoluteSizeSpan(40), timeText.length() - 2, timeText.length(), 34);
        return ssb;
    }

    public final void showWaitingState() {
        // Hides the intro content and start button and shows the waiting group with the cancel
        // button.
        gbMatchingContent.setVisibility(View.GONE);
        btnStart.setVisibility(View.GONE);
        gbMatchingWait.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
    }

    public final void showFinishedState() {
        // Reached from the timer's onFinish; it reuses the intro content views with the finish
        // texts and leaves only the end button.
        gbMatchingContent.setVisibility(View.VISIBLE);
        gbMatchingWait.setVisibility(View.GONE);
        btnStart.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        btnEnd.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.matching_finish_title));
        tvMatchingContent.setText(getString(R.string.matching_finish_content));
    }

    public final void showQueuePosition() {
        Random random = new Random();
        int min = 20;
        int max = 50;
        // nextInt(31) yields 0 to 30, so the shown position ranges from 20 to 50, e.g. 10 shows
        // 30.
        int queueNumber = random.nextInt(max - min + 1) + min;
        tvWaitTitle.setText(getString(R.string.matching_wait_in_line, queueNumber));
    }
}
