/*
 * Dialog screen for entering a six-digit code sent to a phone number. onViewCreated reads the
 * country code and number from the arguments and starts a five-minute RxJava countdown that shows
 * a resend link when it ends. It also wires six single-character boxes, whose watchers move focus
 * and keep pin1Value to pin6Value in step, and observes the activity-scoped LoginViewModel. Next
 * joins the six values and calls login; a user emission then hides the loading overlay and
 * dismisses the dialog. Resend calls fetchConfig and restarts the countdown on a "0000" result.
 */
package com.miralio.project.girlchat.start;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.login.LoginViewModel;
import app.login.LoginViewModelFactory;

import app.util.AppInfo;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.miralio.project.girlchat.bean.BaseResponse;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.errorhandle.ServerException;
import com.lovesun.whistalk.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class RegisterPinCodeFragment extends DialogFragment {
    /**
     * Obtained from the host activity's ViewModelProvider, so the same instance is shared with any
     * other screen that requests it from that activity.
     */
    public LoginViewModel viewModel;
    @BindView(R.id.register_pin_code_phone)
    public TextView phoneText;
    @BindView(R.id.register_pin_code_count_time)
    public TextView countTimeText;
    @BindView(R.id.register_pin_code_resend)
    public TextView resend;
    @BindView(R.id.register_pin_code_previous)
    public TextView previousBtn;
    @BindView(R.id.register_pin_code_next)
    public TextView nextBtn;
    @BindView(R.id.register_pin_code_pin1)
    public EditText pin1;
    @BindView(R.id.register_pin_code_pin2)
    public EditText pin2;
    @BindView(R.id.register_pin_code_pin3)
    public EditText pin3;
    @BindView(R.id.register_pin_code_pin4)
    public EditText pin4;
    @BindView(R.id.register_pin_code_pin5)
    public EditText pin5;
    @BindView(R.id.register_pin_code_pin6)
    public EditText pin6;
    @BindView(R.id.register_pin_code_loading)
    public ConstraintLayout loading;

    /**
     * Mirror of the six boxes, written by updatePin on each text change; checkAllPinsFilled and
     * verifyPin read these values, not the EditTexts.
     */
    public String pin1Value = "", pin2Value = "", pin3Value = "", pin4Value = "", pin5Value = "", pin6Value = "";

    /**
     * Subscription of the running countdown; replaced by each startCountdown call and disposed in
     * onDestroyView.
     */
    public Disposable timer;
    public long countdownSeconds = 0;
    public int countryCode;
    public String phone;
    public String formattedPhone;

    // The first tick belongs to the initial send, so no "code sent" dialog is shown for it.
    public boolean firstTick = true;
    /**
     * Returned by ButterKnife.bind; set to null after unbinding because a second unbind throws
     * IllegalStateException.
     */
    public Unbinder bind;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GameResultDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.register_pin_code_fragment, container, false);
        // Tapping anywhere on the dialog background hides the soft keyboard.
        ret.setOnClickListener(AppInfo::hideSoftKeyboard);
        bind = ButterKnife.bind(this, ret);
        return ret;
    }

    @Override
    public void onDestroyView() {
        // The timer is disposed before unbind because a later tick would otherwise write to
        // countTimeText after it has been set to null.
        if (this.timer != null) {
            this.timer.dispose();
        }

        this.timer = null;

        if (this.bind != null) {
            this.bind.unbind();
            this.bind = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(requireActivity(), new LoginViewModelFactory()).get(LoginViewModel.class);

        // readArguments must run first: it resets firstTick, which the first tick checks, and sets
        // formattedPhone, which the dialog on restarted countdowns uses.
        readArguments();

        startCountdown();

        setupListeners();

        observeUser();

        view.postDelayed(this::focusFirstPin, 300);
    }

    /**
     * Expects arguments with an int "code" and a string "phone". For code 44 and phone "12345",
     * formattedPhone is "+44 12345". All pin values are still empty here, so the final check
     * disables Next.
     */
    public final void readArguments() {
        Bundle arguments = getArguments();
        countryCode = arguments.getInt("code");
        phone = arguments.getString("phone");
        formattedPhone = "+" + countryCode + " " + phone;

        phoneText.setText(formattedPhone);

        this.firstTick = true;

        checkAllPinsFilled();
    }

    public final void startCountdown() {
        countdownSeconds = TimeUnit.MINUTES.toSeconds(5);
        // UTC makes a Date built from the remaining milliseconds format as plain minutes and
        // seconds, with no local zone offset added.
        final SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Emits 0 at once, then one more value per second up to 300, 301 values in all. Completion
        // then swaps the countdown text for the resend link.
        timer = Flowable.intervalRange(0, this.countdownSeconds + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(second -> {
                        // Value 0 is the immediate first emission. Only countdowns restarted after
                        // a resend show the "code sent" dialog.
                        if (second == 0 && !firstTick) {
                            viewModel.showTextDialog(requireContext(), getString(R.string.register_send_code_success, formattedPhone));
                        }

                        firstTick = false;

                        // When a restarted countdown begins after the previous one finished, the
                        // countdown text comes back and resend is hidden again.
                        if (countTimeText.getVisibility() == View.GONE) {
                            countTimeText.setVisibility(View.VISIBLE);
                            resend.setVisibility(View.GONE);
                        }

                        // At second 0 this formats (300 - 0) * 1000 ms as 05:00, at second 115 it
                        // shows 03:05, and at second 300 it shows 00:00.
                        countTimeText.setText(getString(R.string.register_count_time, sdf.format(new Date((countdownSeconds - second) * 1000))));
                })
                .doOnComplete(() -> {
                    countTimeText.setVisibility(View.GONE);
                    resend.setVisibility(View.VISIBLE);
                })
                .subscribe();
    }

    private void focusFirstPin() {
        AppInfo.showKeyboard(pin1);
    }

    private void onPreviousClick(View v) {
        dismiss();
    }

    private void onNextClick(View v) {
        verifyPin();
    }


    private void onResendClick(View v) {
        // Country code and number are joined with no separator, so 44 and "12345" give "4412345".
        sendCode(countryCode + phone);
    }

    /**
     * Success callback of sendCode's fetchConfig call. The getView check skips responses that
     * arrive after the view is gone, when the bound views are null. Only a "0000" result restarts
     * the countdown and hides the overlay.
     */
    private void onVerifySuccess(BaseResponse response) {
        if (getView() == null) {
            return;
        }
        if (response.getResult().equals("0000")) {
            startCountdown();

            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Error callback of sendCode: hides the overlay and shows the server's message in a dialog.
     */
    private void onVerifyError(ServerException error) {
        if (getView() == null) {
            return;
        }
        loading.setVisibility(View.GONE);

        viewModel.showTextDialog(requireContext(), error.getErrorMessage());
    }

    /**
     * Error callback of verifyPin's login call. Besides showing the message, it empties all six
     * boxes when the error code is 1022.
     */
    private void onResendError(ServerException e) {
        if (getView() == null) {
            return;
        }
        loading.setVisibility(View.GONE);

        viewModel.showTextDialog(requireContext(), e.getErrorMessage());

        if (e.getErrorCode() == 1022) {
            clearPins();
        }
    }

    public final void verifyPin() {
        // The overlay is hidden again by onUserChanged on success or by onResendError on failure.
        loading.setVisibility(View.VISIBLE);

        String pin1 = pin1Value, pin2 = pin2Value, pin3 = pin3Value, pin4 = pin4Value, pin5 = pin5Value, pin6 = pin6Value;
        // Box values "1" through "6" join to "123456"; the phone is joined the same way as in
        // onResendClick.
        viewModel.login(countryCode + phone, pin1 + pin2 + pin3 + pin4 + pin5 + pin6, (error) -> onResendError((ServerException) error));
    }

    /**
     * Any emission of userLiveData ends the flow by dismissing this dialog.
     */
    private void onUserChanged(User user) {
        loading.setVisibility(View.GONE);

        dismiss();
    }

    public final void observeUser() {
        // Bound to the view lifecycle, so the observer is removed when the view is destroyed and
        // never touches unbound views.
        viewModel.userLiveData.observe(getViewLifecycleOwner(), this::onUserChanged);
    }

    public final void setupListeners() {
        previousBtn.setOnClickListener(this::onPreviousClick);
        nextBtn.setOnClickListener(this::onNextClick);
        resend.setOnClickListener(this::onResendClick);

        bindPinInput(pin1);
        bindPinInput(pin2);
        bindPinInput(pin3);
        bindPinInput(pin4);
        bindPinInput(pin5);
        bindPinInput(pin6);

        // Registered with this fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                dismiss();
            }
        });
    }

    /**
     * Matches the id against each box in turn; an id that matches none changes nothing.
     */
    public final void updatePin(@IdRes int id, String value) {
        if (id == pin1.getId()) {
            pin1Value = value;
        }
        if (id == pin2.getId()) {
            pin2Value = value;
        }
        if (id == pin3.getId()) {
            pin3Value = value;
        }
        if (id == pin4.getId()) {
            pin4Value = value;
        }
        if (id == pin5.getId()) {
            pin5Value = value;
        }
        if (id == pin6.getId()) {
            pin6Value = value;
        }
    }

    public final void bindPinInput(EditText input) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The next box in focus order to the right, or null when there is none.
                EditText nextFocus = (EditText) input.focusSearch(View.FOCUS_RIGHT);

                // Typing one character moves focus forward only when the next box is still empty.
                if (s.length() == 1 && nextFocus != null && nextFocus.length() == 0) {
                    nextFocus.requestFocus();
                }

                // When no box lies to the right, or it already holds a character, the keyboard is
                // hidden and this box drops focus.
                if (nextFocus == null || nextFocus.length() == 1) {
                    AppInfo.hideSoftKeyboard(input);
                    input.clearFocus();
                }

                // The value is stored and Next is re-evaluated on every change, so clearing any
                // box disables Next.
                updatePin(input.getId(), s.toString());

                checkAllPinsFilled();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box takes focus, so the next character typed lands in it.
                if (s.length() == 0) {
                    input.requestFocus();
                }
            }
        });

        input.setOnFocusChangeListener((v, hasFocus) -> {
            // Entering a box that already holds a character clears it; that change runs the
            // watcher, which empties its stored value and disables Next.
            if (hasFocus && input.length() == 1) {
                input.setText("");
            }
        });

        // Backspace moves the focus to the previous pin box.
        input.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                EditText prevFocus = (EditText) input.focusSearch(View.FOCUS_LEFT);
                if (prevFocus != null) {
                    prevFocus.requestFocus();
                }
            }
            // Returning false leaves the delete key to the EditText's own handling after focus has
            // moved.
            return false;
        });
    }

    public final void checkAllPinsFilled() {
        // Next is enabled only when every stored value holds exactly one character.
        if (pin1Value.length() != 1 || pin2Value.length() != 1 || pin3Value.length() != 1 || pin4Value.length() != 1 || pin5Value.length() != 1 || pin6Value.length() != 1) {
            setNextEnabled(false);
        } else {
            setNextEnabled(true);
        }
    }

    public final void clearPins() {
        // Each setText runs the watcher, whose afterTextChanged refocuses the box just emptied, so
        // focus steps from pin1 to pin6; pin6 then loses focus.
        pin1.setText("");
        pin2.setText("");
        pin3.setText("");
        pin4.setText("");
        pin5.setText("");
        pin6.setText("");
        pin6.clearFocus();
    }

    /**
     * The flag named focused is the enabled state: enabled with text_01 color, disabled with
     * brown_grey.
     */
    public final void setNextEnabled(Boolean focused) {
        nextBtn.setEnabled(focused);

        if (focused) {
            nextBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_01));
        } else {
            nextBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.brown_grey));
        }
    }

    public final void sendCode(String phone) {
        // The overlay is hidden by onVerifySuccess on a "0000" result or by onVerifyError.
        loading.setVisibility(View.VISIBLE);
        viewModel.fetchConfig(phone, baseResponse -> onVerifySuccess((BaseResponse) baseResponse), error -> onVerifyError((ServerException) error));
    }
}
