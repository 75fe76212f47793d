/*
 * Dialog that collects a phone number for sign-up. Choosing a country clears the input, sets a
 * length filter and shows the dial code. A text watcher enables the verify button only when the
 * number reaches that country's length. Verify sends the country code and number through
 * LoginViewModel.fetchConfig behind a loading overlay. A "0000" result opens
 * RegisterPinCodeFragment as a child dialog, and any user emitted by the shared view model closes
 * this dialog.
 */
package com.miralio.project.girlchat.start;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.miralio.project.girlchat.bean.BaseResponse;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.data.CountryCode;
import com.miralio.project.girlchat.errorhandle.ServerException;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lovesun.whistalk.R;

import app.login.LoginViewModel;
import app.login.LoginViewModelFactory;
import app.util.AppInfo;

public class RegisterPhoneFragment extends DialogFragment {

    @BindView(R.id.register_phone_verify)
    public TextView verificationBtn;

    @BindView(R.id.register_phone_cancel)
    public TextView cancel;

    @BindView(R.id.register_phone_country_input)
    public TextView countryInput;

    @BindView(R.id.register_phone_number_input)
    public EditText phoneInput;

    @BindView(R.id.register_phone_loading)
    public ConstraintLayout loading;

    @BindView(R.id.register_phone_number_clear)
    public ImageView clear;

    public LoginViewModel viewModel;

    /**
     * Starting value only; selectCountry(0) in onViewCreated may replace it.
     */
    public CountryCode selectedCountry = CountryCode.TAIWAN;

    public Unbinder unbinder;

    private void onClearClick(View view) {
        phoneInput.setText("");
    }

    /**
     * which is the row index in R.array.phone_country_code, and selectCountry compares it with the
     * CountryCode values, so the array order has to match those values.
     */
    private void onCountrySelected(DialogInterface dialog, int which) {
        selectCountry(which);
        dialog.dismiss();
    }

    private void onVerifyResponse(BaseResponse response) {
        // Any result hides the loading overlay; only the "0000" result moves on to the PIN screen.
        if (getView() == null) {
            return;
        }
        loading.setVisibility(View.GONE);
        if (response.getResult().equals("0000")) {
            openPinCodeFragment();
        }
    }

    private void onVerifyError(ServerException error) {
        // Same guard as the success path, because unbind has nulled loading by the time the view
        // is gone.
        if (getView() == null) {
            return;
        }
        loading.setVisibility(View.GONE);
        viewModel.showTextDialog(requireContext(), error.getErrorMessage());
    }

    private void onUserLoaded(User user) {
        // Any emitted user, including one set before this dialog opened, closes the dialog once
        // the view is observing.
        dismiss();
    }

    private void showKeyboard() {
        AppInfo.showKeyboard(phoneInput);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onVerifyClick(View view) {
        AppInfo.hideSoftKeyboard(view);
        // The code and the digits are joined with no separator or plus sign; for example, code 12
        // and input "3456" produce "123456".
        String phoneNumber = selectedCountry.code + phoneInput.getText().toString();
        requestVerifyCode(phoneNumber);
    }

    private void onCountryClick(View view) {
        showCountryDialog();
    }

    public final void observeUser() {
        // Using the view lifecycle owner stops the observation when the view is destroyed, so
        // onUserLoaded never runs against a destroyed view.
        viewModel.userLiveData.observe(getViewLifecycleOwner(), this::onUserLoaded);
    }

    public final void selectCountry(int which) {
        // Clearing first matters because a new length filter does not shorten text that is already
        // there; the cleared text also runs the watcher, which hides the clear icon and
        // recalculates the verify button.
        phoneInput.setText("");
        if (which == CountryCode.TAIWAN.value) {
            selectedCountry = CountryCode.TAIWAN;
            setPhoneLengthLimit(CountryCode.PHONE_TAIWAN_NUMBER_LIMIT.value);
        } else if (which == CountryCode.HONG_KONG.value) {
            selectedCountry = CountryCode.HONG_KONG;
            setPhoneLengthLimit(CountryCode.PHONE_HONG_KONG_NUMBER_LIMIT.value);
        } else if (which == CountryCode.MACAO.value) {
            selectedCountry = CountryCode.MACAO;
            setPhoneLengthLimit(CountryCode.PHONE_MACAO_NUMBER_LIMIT.value);
        }
        // An index that matches no country keeps the previous country and filter, but the input
        // has still been cleared.
        countryInput.setText("+" + selectedCountry.code);
    }

    public final void setupListeners() {
        cancel.setOnClickListener(this::onCancelClick);
        verificationBtn.setOnClickListener(this::onVerifyClick);
        countryInput.setOnClickListener(this::onCountryClick);
        clear.setOnClickListener(this::onClearClick);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is rechecked on every edit, including the programmatic clears
                // in selectCountry and onClearClick.
                checkPhoneLength(s);
                if (s.length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void setPhoneLengthLimit(int value) {
        // Replaces every existing filter on the field rather than adding to them.
        phoneInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(value)});
    }

    public final void showCountryDialog() {
        String[] country = requireContext().getResources().getStringArray(R.array.phone_country_code);
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireContext(), R.style.CountryCodeTheme)
                .setTitle(getString(R.string.register_phone_country_selection_title))
                .setAdapter(new ArrayAdapter<String>(requireContext(), R.layout.dialog_text_btn, country) {
                    @NonNull
                    @Override
                    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        // The row layout is inflated by the superclass, and the text is then set
                        // directly on its dialog_text_btn_view child.
                        View v = super.getView(position, convertView, parent);
                        TextView view = v.findViewById(R.id.dialog_text_btn_view);
                        view.setText(getItem(position));
                        return v;
                    }
                }, this::onCountrySelected);
        dialogBuilder.show();
    }

    /**
     * The filter caps input at the same limit, so verify is enabled exactly at full length; with a
     * limit of 9, eight digits leave it disabled and nine enable it.
     */
    public final void checkPhoneLength(Editable editable) {
        if (selectedCountry == CountryCode.TAIWAN) {
            setVerifyEnabled(editable.length() >= CountryCode.PHONE_TAIWAN_NUMBER_LIMIT.value);
        } else if (selectedCountry == CountryCode.HONG_KONG) {
            setVerifyEnabled(editable.length() >= CountryCode.PHONE_HONG_KONG_NUMBER_LIMIT.value);
        } else if (selectedCountry == CountryCode.MACAO) {
            setVerifyEnabled(editable.length() >= CountryCode.PHONE_MACAO_NUMBER_LIMIT.value);
        }
    }

    public final void setVerifyEnabled(Boolean enabled) {
        verificationBtn.setEnabled(enabled);
        if (enabled) {
            // The text color tracks the enabled state, giving a visible cue for whether verify can
            // be tapped.
            verificationBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_01));
        } else {
            verificationBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.brown_grey));
        }
    }

    public final void requestVerifyCode(String phoneNumber) {
        // The overlay is shown before the request and hidden by whichever of the two callbacks
        // runs.
        loading.setVisibility(View.VISIBLE);
        viewModel.fetchConfig(phoneNumber, (response) -> onVerifyResponse((BaseResponse) response), (error) -> onVerifyError((ServerException) error));
    }

    public final void openPinCodeFragment() {
        Bundle args = new Bundle();
        // The PIN screen receives the numeric code and the raw digits separately, not the joined
        // string sent to fetchConfig.
        args.putInt("code", selectedCountry.code);
        args.putString("phone", phoneInput.getText().toString());
        RegisterPinCodeFragment fragment = new RegisterPinCodeFragment();
        fragment.setArguments(args);
        // Using the child fragment manager ties the PIN dialog to this dialog's lifecycle.
        fragment.show(getChildFragmentManager(), RegisterPinCodeFragment.class.getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GameResultDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.register_phone_fragment, container, false);
        // Tapping outside the input on the dialog's root hides the soft keyboard.
        v.setOnClickListener(AppInfo::hideSoftKeyboard);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call the bound fields are null, which is why the server callbacks check
        // getView before touching them.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Activity-scoped, so it shares the LoginViewModel with FirebaseAuthHostFragment and the
        // PIN screen.
        viewModel = new ViewModelProvider(requireActivity(), new LoginViewModelFactory()).get(LoginViewModel.class);
        setupListeners();
        // Listeners are set up first so the clear inside selectCountry passes through the watcher
        // and leaves verify disabled from the start.
        selectCountry(0);
        observeUser();
        // The keyboard is shown 300 ms after the view is created rather than immediately.
        view.postDelayed(this::showKeyboard, 300);
    }

}
