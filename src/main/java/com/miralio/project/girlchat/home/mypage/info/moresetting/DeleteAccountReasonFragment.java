/*
 * Handles the second step of account deletion. The user picks one of six preset reasons or types
 * their own, then confirms in a dialog, and the chosen text is sent to
 * AccountViewModel.deactivateAccount. selectedReason holds the single current reason. Tapping a
 * preset sets it to that label and shows its check mark; typing replaces it with the trimmed input
 * and hides the marks. The delete button is enabled only while selectedReason is non-empty. When
 * the view model's deactivate event fires, the user session is logged out.
 */
package com.miralio.project.girlchat.home.mypage.info.moresetting;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;
import com.lovesun.whistalk.R;

import app.profile.mypage.account.AccountViewModel;
import app.util.UserSession;

import kotlin.Unit;

public class DeleteAccountReasonFragment extends Fragment {

    /**
     * Named send but bound to btn_delete. Its enabled state and colors are set by
     * updateSubmitButton.
     */
    @BindView(R.id.btn_delete) public MaterialButton send;
    @BindView(R.id.tr_reason1_text) public TextView reason1Text;
    @BindView(R.id.tr_reason2_text) public TextView reason2Text;
    @BindView(R.id.tr_reason3_text) public TextView reason3Text;
    @BindView(R.id.tr_reason4_text) public TextView reason4Text;
    @BindView(R.id.tr_reason5_text) public TextView reason5Text;
    @BindView(R.id.tr_reason6_text) public TextView reason6Text;
    @BindView(R.id.iv_reason1_checked) public ImageView checked1;
    @BindView(R.id.iv_reason2_checked) public ImageView checked2;
    @BindView(R.id.iv_reason3_checked) public ImageView checked3;
    @BindView(R.id.iv_reason4_checked) public ImageView checked4;
    @BindView(R.id.iv_reason5_checked) public ImageView checked5;
    @BindView(R.id.iv_reason6_checked) public ImageView checked6;

    @BindView(R.id.delete_user_scroll_view)
    public ScrollView scrollView;
    @BindView(R.id.delete_user_scroll_layout)
    public LinearLayout layout;
    @BindView(R.id.et_other)
    public AppCompatEditText reasonInput;
    @BindView(R.id.tv_other_word_number)
    public TextView wordNumber;
    public Unbinder unbinder;

    /**
     * Kept as one field so that the Runnable posted in onReasonInputFocusChange is the same object
     * that onDestroyView removes.
     */
    private final Runnable scrollToWordNumberRunnable = this::scrollToWordNumber;

    public AccountViewModel viewModel;

    /**
     * Holds the current deletion reason. An empty value means nothing is chosen and keeps the
     * submit button disabled.
     */
    public String selectedReason;

    public static DeleteAccountReasonFragment newInstance() {
        return new DeleteAccountReasonFragment();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_delete_reason, container, false);
        unbinder = ButterKnife.bind(this, root);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any pending scroll is removed before unbind, while scrollView is still bound, so the
        // delayed scroll cannot run after the view is gone.
        scrollView.removeCallbacks(scrollToWordNumberRunnable);
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on each view creation, so a recreated view starts with no reason and a disabled
        // button.
        selectedReason = "";
        // The view model must exist before bindListeners, which observes its deactivate event.
        viewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        reasonInput.clearFocus();
        updateSubmitButton(false);
        hideAllChecks();
        bindListeners();
    }

    public final void bindListeners() {
        reasonInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // Typed text is trimmed, so "  too busy " gives a reason of length 8, and
                // whitespace alone counts as empty.
                selectedReason = s.toString().trim();

                // Typing anything non-blank overrides a preset choice, so its check mark is
                // hidden.
                if (selectedReason.length() > 0) {
                    hideAllChecks();
                }

                updateSubmitButton(selectedReason.length() > 0);

                // The counter shows the trimmed length, not the raw character count.
                String message = getString(R.string.mypage_delete_edit_reason_limit, selectedReason.length());
                wordNumber.setText(message);
            }
        });
        reasonInput.setOnFocusChangeListener(this::onReasonInputFocusChange);
        layout.setOnClickListener(this::onScrollLayoutClick);
        reason1Text.setOnClickListener(reasonClickListener);
        reason2Text.setOnClickListener(reasonClickListener);
        reason3Text.setOnClickListener(reasonClickListener);
        reason4Text.setOnClickListener(reasonClickListener);
        reason5Text.setOnClickListener(reasonClickListener);
        reason6Text.setOnClickListener(reasonClickListener);
        viewModel.getDeactivateEvent()
         .observe(getViewLifecycleOwner(), unit ->
          onStateChanged(unit));
    }

    /**
     * The event payload is unused; any emission logs the session out.
     */
    private void onStateChanged(Unit unit) {
        
        UserSession.logout(requireContext());
    }

    private void onReasonInputFocusChange(View v, boolean hasFocus) {

        // ScrollView.scrollToDescendant is only available from API 29
        if (hasFocus && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // The scroll is posted with a 500 ms delay rather than run at once. onDestroyView
            // removes it if it is still pending.
            scrollView.postDelayed(scrollToWordNumberRunnable, 500);
        }
    }

    /**
     * Tapping empty space in the scroll content moves focus to the counter and hides the keyboard.
     */
    private void onScrollLayoutClick(View v) {
        focusAndHideKeyboard(wordNumber);
    }

    private void scrollToWordNumber() {
        scrollView.scrollToDescendant(wordNumber);
    }

    /**
     * The positive button carries dialog_negative and closes the screen through onDialogCancel.
     * The neutral dialog_delete button submits the reason. Back presses and outside taps cannot
     * dismiss the dialog.
     */
    public final void showDeleteAlert(Integer message) {
        new MaterialDialog.Builder(requireContext())
         .title(R.string.mypage_delete_user_alert_title)
         .content(message)
         .positiveText(R.string.dialog_negative)
         .onPositive(this::onDialogCancel)
         .titleGravity(GravityEnum.CENTER)
         .contentGravity(GravityEnum.CENTER)
         .neutralText(R.string.dialog_delete)
         .onNeutral(this::onDialogConfirm)
         .cancelable(false)
         .show();
    }

    private void onDialogCancel(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        cancel();
    }

    private void onDialogConfirm(MaterialDialog dialog, DialogAction which) {
        // Logout follows only when the view model's deactivate event is observed in
        // onStateChanged.
        submitDeleteReason();
        dialog.dismiss();
    }

    @OnClick(R.id.btn_cancel)
    public void cancel() {
        requireActivity().finish();
    }

    @OnClick(R.id.btn_delete)
    public void deleteUser() {
        showDeleteAlert(R.string.mypage_delete_user_alert_content3);
    }

    /**
     * When enabled, the button shows white text on a toupe tint. When disabled, it shows steel
     * text on a transparent tint and ignores taps.
     */
    public final void updateSubmitButton(Boolean enabled) {
        int disabledColor = ContextCompat.getColor(requireContext(), R.color.steel);
        int enableColor = enabled ? ContextCompat.getColor(requireContext(), R.color.white) : disabledColor;

        ColorStateList chip_stroke_color_disable =
         ColorStateList.valueOf(
          ContextCompat.getColor(
           requireContext(),
           android.R.color.transparent));
        ColorStateList chip_stroke_color_activated = enabled ? ColorStateList.valueOf(
         ContextCompat.getColor(
          requireContext(),
          R.color.toupe)) : chip_stroke_color_disable;

        send.setEnabled(enabled);
        send.setTextColor(enableColor);
        send.setBackgroundTintList(chip_stroke_color_activated);
    }

    public final void hideAllChecks() {
        checked1.setVisibility(View.INVISIBLE);
        checked2.setVisibility(View.INVISIBLE);
        checked3.setVisibility(View.INVISIBLE);
        checked4.setVisibility(View.INVISIBLE);
        checked5.setVisibility(View.INVISIBLE);
        checked6.setVisibility(View.INVISIBLE);
    }

    /**
     * Clearing the input's focus first lets the given view take focus. The keyboard is then hidden
     * using that view's window token.
     */
    public final void focusAndHideKeyboard(View view) {
        reasonInput.clearFocus();
        view.requestFocus();
        InputMethodManager imm =
         (InputMethodManager)requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shared by all six preset labels. The cast to TextView relies on this listener being set only
     * on those views.
     */
    public View.OnClickListener reasonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            focusAndHideKeyboard(view);
            hideAllChecks();
            // Clearing the input fires afterTextChanged, which sets selectedReason to "" and
            // disables the button, so the switch below must run after it. For example, after
            // typing "moving", tapping reason 3 clears the field, then sets selectedReason to
            // reason 3's label and shows checked3.
            reasonInput.setText("");

            TextView reason = (TextView)view;
            switch (view.getId()) {
                case R.id.tr_reason1_text:
                    selectedReason = reason.getText().toString();
                    checked1.setVisibility(View.VISIBLE);
                    break;
                case R.id.tr_reason2_text:
                    selectedReason = reason.getText().toString();
                    checked2.setVisibility(View.VISIBLE);
                    break;
                case R.id.tr_reason3_text:
                    selectedReason = reason.getText().toString();
                    checked3.setVisibility(View.VISIBLE);
                    break;
                case R.id.tr_reason4_text:
                    selectedReason = reason.getText().toString();
                    checked4.setVisibility(View.VISIBLE);
                    break;
                case R.id.tr_reason5_text:
                    selectedReason = reason.getText().toString();
                    checked5.setVisibility(View.VISIBLE);
                    break;
                case R.id.tr_reason6_text:
                    selectedReason = reason.getText().toString();
                    checked6.setVisibility(View.VISIBLE);
                    break;
                // An unknown id leaves selectedReason empty from the clearing above, so the button
                // stays disabled.
                default:
                    break;
            }

            // Re-enables the button that the text watcher just disabled, as long as the tapped
            // label has text.
            updateSubmitButton(!selectedReason.isEmpty());
        }
    };

    /**
     * Sends whatever selectedReason holds, either a preset label or trimmed typed text.
     */
    public void submitDeleteReason() {
       viewModel.deactivateAccount(selectedReason);
    }
}
