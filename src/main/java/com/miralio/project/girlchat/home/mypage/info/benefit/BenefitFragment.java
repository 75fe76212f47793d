/*
 * Shows a user's earnings page: call and message rates, point totals, cash value, payout-account
 * review state and a payout button, and lets the user change rates or request a payout.
 * onCreateView binds the views and subscribes to a fragment-scoped UserSettingViewModel. Its
 * user-and-config pair drives bindUserInfo, and its payout event switches the button to a pending
 * hint. onResume reloads that pair, and the click handlers read its latest value to open dialogs,
 * call the view model, or start PayoutActivity or GeneralWebViewActivity.
 */
package com.miralio.project.girlchat.home.mypage.info.benefit;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.GeneralWebViewActivity;
import com.miralio.project.girlchat.bean.Config;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.home.mypage.info.benefit.payout.PayoutActivity;
import com.lovesun.whistalk.R;

import app.util.ActivityHelper;
import app.util.PrefsUtil;
import app.util.dialog.DialogHelper;
import app.user.viewmodel.UserSettingViewModel;

import java.util.List;

import kotlin.Unit;

import kotlin.Pair;

public class BenefitFragment extends Fragment {

    @BindView(R.id.layout_cash)
    public View layout_cash;
    @BindView(R.id.layout_rule)
    public View layout_rule;
    @BindView(R.id.layout_account)
    public View layout_account;
    @BindView(R.id.layout_record)
    public View layout_record;
    @BindView(R.id.tv_video_num_per)
    public TextView tv_video_num_per;
    @BindView(R.id.tv_audio_num_per)
    public TextView tv_audio_num_per;
    @BindView(R.id.tv_message_rate)
    public TextView tv_message_rate;
    @BindView(R.id.tv_received_points)
    public TextView tv_received_points;
    @BindView(R.id.tv_points)
    public TextView tv_points;
    @BindView(R.id.tv_cash_out_hint)
    public TextView tv_cash_out_hint;
    @BindView(R.id.tv_cash)
    public TextView tv_cash;
    @BindView(R.id.tv_account_status)
    public TextView tv_account_status;
    @BindView(R.id.btn_payout)
    public Button btn_payout;

    /**
     * Kept from onCreateView so onDestroyView can release the bound views; each view creation gets
     * a fresh binding.
     */
    public Unbinder unbinder;

    public static BenefitFragment newInstance(){
        return new BenefitFragment();
    }


    /**
     * Assigned in onCreateView; every click handler and onResume dereferences it, so they rely on
     * the view having been created.
     */
    public UserSettingViewModel viewModel;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.info_benefit_fragment, container, false);
        unbinder = ButterKnife.bind(this, root);

        // Scoped to this fragment, so the same view model and its cached user-and-config value are
        // reused for the fragment's whole life, not just one view.
        viewModel = new ViewModelProvider(this).get(UserSettingViewModel.class);

        // Observing with the view lifecycle owner stops delivery when the view is destroyed, so no
        // callback reaches the fields that unbind has nulled.
        viewModel.getUserAndConfig().observe(getViewLifecycleOwner(), c-> onUserConfigChanged(c));

        viewModel.getPayoutEvent().observe(getViewLifecycleOwner(), e-> onPayoutEvent(e));

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from PayoutActivity or the rules page reloads the
        // user and config and rebinds the screen.
        viewModel.loadUserAndConfig();
    }

    @OnClick(R.id.btn_payout)
    public void payout() {

        Pair<User, Config> userAndConfig = viewModel.getUserAndConfig().getValue();
        // The value is null until the first load delivers; a tap before then is ignored.
        if (userAndConfig == null) {
            return;
        }

        User user = userAndConfig.getFirst();
        if (user == null) {
            return;
        }

        // Worked cases: review_time non-zero, rejected 0 and need_review 0 opens the confirm
        // dialog; review_time 0 with need_review 0 asks to finish the account. A combination such
        // as review_time non-zero with rejected 2 matches no branch, so nothing is shown.
        if (user.getPayout_info_review_time() != 0 && user.getPayout_info_rejected() == 0
                && user.getPayout_info_need_review() != 1) {

            new MaterialDialog.Builder(requireContext())
                    .content(R.string.payout_hint)
                    .positiveText(R.string.dialog_positive)
                    .negativeText(R.string.dialog_negative)
                    .onPositive((m, w) -> {
                        // Only a confirmed dialog calls applyForPayout; the pending state appears
                        // later, when getPayoutEvent emits and onPayoutEvent runs.
                        onPayoutConfirmed(m, w);
                    })
                    .show();

        } else if (user.getPayout_info_review_time() == 0 && user.getPayout_info_need_review() == 0) {

            showMessage(getString(R.string.need_finish_account));

        } else if (user.getPayout_info_need_review() == 1) {

            showMessage(getString(R.string.account_verifying));

        } else if (user.getPayout_info_rejected() == 1) {

            showMessage(getString(R.string.account_reject));
        }
    }


    private void onPayoutConfirmed(MaterialDialog materialDialog, DialogAction dialogAction) {
        viewModel.applyForPayout();
    }

    @OnClick(R.id.tv_video_call)
    public void setVideoRate() {

        Pair<User, Config> userAndConfig = viewModel.getUserAndConfig().getValue();
        // A missing pair or config ignores the tap. This check also guarantees that showRateDialog
        // finds a non-null value when it calls getValue.
        Config config = userAndConfig == null ? null : userAndConfig.getSecond();
        if (config != null) {
            showRateDialog("call_video_points_per_minute", config.getCallVideoPointsTiers());
        }
    }

    @OnClick(R.id.tv_call)
    public void setAudioRate() {

        Pair<User, Config> userAndConfig = viewModel.getUserAndConfig().getValue();
        Config config = userAndConfig == null ? null : userAndConfig.getSecond();
        if (config != null) {
            showRateDialog("call_points_per_minute", config.getCallPointsTiers());
        }
    }

    @OnClick(R.id.tv_message)
    public void setMessageRate() {

        Pair<User, Config> userAndConfig = viewModel.getUserAndConfig().getValue();
        Config config = userAndConfig == null ? null : userAndConfig.getSecond();
        if (config != null) {
            showRateDialog("message_points_per_time", config.getMessageRateTiers());
        }
    }

    @OnClick({R.id.layout_account})
    public void gotoAccount() {

        Pair<User, Config> userAndConfig = viewModel.getUserAndConfig().getValue();
        if (userAndConfig == null) {
            return;
        }

        User user = userAndConfig.getFirst();
        if (user == null) {
            return;
        }

        Intent intent = new Intent(requireContext(), PayoutActivity.class);
        // The three payout review fields travel as extras next to extra_info 102, so
        // PayoutActivity receives the state this screen just loaded.
        intent.putExtra("extra_info", 102);

        intent.putExtra("payout_info_review_time", user.getPayout_info_review_time());
        intent.putExtra("payout_info_need_review", user.getPayout_info_need_review());
        intent.putExtra("payout_info_rejected", user.getPayout_info_rejected());

        startActivity(intent);
    }


    @OnClick(R.id.layout_record)
    public void gotoRecord() {
        Intent intent = new Intent(requireContext(), PayoutActivity.class);
        intent.putExtra("extra_info", 103);
        startActivity(intent);
    }


    @OnClick(R.id.layout_rule)
    public void gotoRule() {
        Intent intent = new Intent(requireContext(), GeneralWebViewActivity.class);
        intent.putExtra("title", "提領辦法");
        // The title is a fixed literal, while the page address comes from resources.
        intent.putExtra("url", requireActivity().getString(R.string.url_payout_rules));
        startActivity(intent);
    }

    private void onUserConfigChanged(Pair<User, Config> userAndConfig) {
        User user = userAndConfig.getFirst();
        Config config = userAndConfig.getSecond();
        // The config is passed on unchecked; bindUserInfo dereferences it for the cash rate and
        // minimum.
        bindUserInfo(user, config);
    }


    private void onPayoutEvent(Unit event) {
        showPayoutVerifying();
    }


    /**
     * Shared by the payout event and by bindUserInfo when is_payout_apply is 1. Nothing in this
     * class shows the button again afterwards.
     */
    public final void showPayoutVerifying() {
        btn_payout.setVisibility(View.GONE);
        tv_cash_out_hint.setVisibility(View.VISIBLE);
        tv_cash_out_hint.setText(getString(R.string.payout_verifying));
    }


    private void onRateSelected(String field, String rate) {

        // the dialog reports its cancel entry as this label
        if ("取消".equals(rate)) {
            return;
        }

        // The field name is the one showRateDialog captured. Any label other than the cancel one
        // must be numeric, or parseInt throws NumberFormatException.
        viewModel.updateUserField(field, Integer.parseInt(rate));
    }

    private void onAuthResult(Boolean b) {
        if (b) {
            ActivityHelper.openSupport(requireActivity());
        }
    }


    /**
     * Requires 0 <= start <= end <= fullText.length(); setSpan rejects a range outside the text.
     */
    public final void setColoredText(TextView textview, String fullText, int start, int end, int color) {
        // The SPANNABLE buffer type makes getText return a Spannable, which the cast on the next
        // line depends on.
        textview.setText(fullText, TextView.BufferType.SPANNABLE);
        Spannable s = (Spannable) textview.getText();
        s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    public final void showRateDialog(String field, List<Integer> rates) {
        // getValue is not null-checked here; all three callers return early when the pair or its
        // config is missing.
        User user = (User) viewModel.getUserAndConfig().getValue().getFirst();
        if (user == null) {
            return;
        }

        int mine = 0;
        String title = "";

        // An unrecognised field leaves mine at 0 and title empty, and the slider still opens.
        switch (field) {

            case "call_video_points_per_minute":
                mine = user.getCall_video_points_per_minute();
                title = getString(R.string.benefit_video_call) + "您每分鐘將\n收取";
                break;

            case "call_points_per_minute":
                mine = user.getCall_points_per_minute();
                title = getString(R.string.benefit_call) + "您每分鐘將\n收取";
                break;

            case "message_points_per_time":
                mine = user.getMessageRate();
                title = getString(R.string.benefit_message) + "您每則將\n收取";
                break;
        }


        String fFidld = field;
        // Passes the config's tiers, the user's current value and the field-specific title; the
        // chosen label comes back through onRateSelected with the captured field name.
        DialogHelper.showCircleSlider(
                getChildFragmentManager(),
                rates,
                mine,
                title,
                rate -> onRateSelected(fFidld, rate),
                false
                );
    }



    /**
     * A confirm dialog with no result callback, used for the account-state messages in payout.
     */
    public final void showMessage(String msg) {
        DialogHelper.showConfirmDialog(
                getChildFragmentManager(),
                msg,
                0,
                null,
                false,
                true
                );
    }


    /**
     * If the dialog reports true, onAuthResult opens the support screen.
     */
    public final void showPayoutFailureDialog(String ntc) {
        DialogHelper.showConfirmDialog(getChildFragmentManager(),
                ntc,
                0,
                b -> onAuthResult(b),
                false,
                true);
    }


    public final void bindUserInfo(User user, Config config) {

        // For any company code other than "000", the cash, rule, account and record sections are
        // hidden. No branch in this method makes them visible again.
        if (!"000".equals(user.getCompany_code())) {

            layout_cash.setVisibility(View.GONE);
            layout_rule.setVisibility(View.GONE);

            layout_account.setVisibility(View.GONE);
            layout_record.setVisibility(View.GONE);
        }

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = requireActivity().getTheme();
        theme.resolveAttribute(R.attr.colorOnSecondary, typedValue, true);
        // The theme attribute resolves to a color resource id, which is then turned into the
        // actual color used for the rate highlights.
        int mainThemeColor = ContextCompat.getColor(requireActivity(), typedValue.resourceId);


        String message1 = getString(R.string.benefit_call_rate, user.getCall_points_per_minute());
        tv_audio_num_per.setText(message1);
        String hint1 = tv_audio_num_per.getText().toString();
        // Colors all but the last 6 characters; for a 16-character text, indices 0 to 9 are
        // colored. The message rate below leaves the last 5 uncolored, and each text must be at
        // least that long.
        setColoredText(tv_audio_num_per, hint1, 0, hint1.length() - 6, mainThemeColor);

        String message2 = getString(R.string.benefit_call_rate, user.getCall_video_points_per_minute());
        tv_video_num_per.setText(message2);
        String hint2 = tv_video_num_per.getText().toString();
        setColoredText(tv_video_num_per, hint2, 0, hint2.length() - 6, mainThemeColor);

        String message3 = getString(R.string.benefit_message_rate, user.getMessageRate());
        tv_message_rate.setText(message3);
        String hint3 = tv_message_rate.getText().toString();
        setColoredText(tv_message_rate, hint3, 0, hint3.length() - 5, mainThemeColor);


        // Both call rates are written to preferences on every bind, so the stored values follow
        // each reload.
        PrefsUtil.put(requireContext(), "call_rate", user.getCall_points_per_minute());
        PrefsUtil.put(requireContext(), "call_video_rate", user.getCall_video_points_per_minute());


        tv_received_points.setText(String.valueOf(user.getReceivedPoints()));

        tv_points.setText(String.valueOf(user.getPoints()));


        // need_review 1 shows verifying regardless of the other fields. Otherwise a non-zero
        // review_time shows success when rejected is 0 and failure when it is not. With
        // review_time 0 and need_review not 1, the status view is left untouched.
        if (user.getPayout_info_need_review() == 1) {

            tv_account_status.setVisibility(View.VISIBLE);
            tv_account_status.setText(R.string.account_state_verifying);
        } else if (user.getPayout_info_review_time() != 0) {
            tv_account_status.setVisibility(View.VISIBLE);

            tv_account_status.setText(user.getPayout_info_rejected() == 0
                    ? R.string.account_state_verify_success
                    : R.string.account_state_verify_failure);

            if (user.getIs_payout_apply() == 1) {
                showPayoutVerifying();
            }

            // Runs on every bind, so a rejected payout reopens the failure dialog after each
            // resume reload.
            if (user.getPayout_apply_rejected() == 1) {
                btn_payout.setVisibility(View.GONE);
                tv_cash_out_hint.setVisibility(View.VISIBLE);
                tv_cash_out_hint.setText(getString(R.string.payout_failure));
                showPayoutFailureDialog(getString(R.string.payout_failure_hint));
            }
        }

        // The cast drops any fractional part of points times the rate. This check runs last, so
        // its hint text replaces a pending or failure hint set above whenever the cash is under
        // the minimum.
        int cash = (int) (user.getPoints() * config.getCashoutRateNtd());

        tv_cash.setText(String.format("$%d", cash));
        if (cash < config.getMinCashoutPointsNtd()) {
            tv_cash_out_hint.setVisibility(View.VISIBLE);
            btn_payout.setVisibility(View.GONE);
            tv_cash_out_hint.setText(getString(R.string.points_not_meet_standard));
        }

    }
}
