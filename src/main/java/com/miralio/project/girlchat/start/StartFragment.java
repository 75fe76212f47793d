/*
 * Entry screen that shows the terms text with two tappable links and starts login when the agree
 * button is clicked. The click asks the activity-scoped LoginViewModel to load a config. When
 * configEvent delivers one, LoginNavigator shows the login fragment for the config's phone auth
 * way as a child of this fragment. Load errors either show a dialog or fall back to a fixed login
 * type.
 */
package com.miralio.project.girlchat.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.common.ui.LinkSpan;

import app.login.LoginNavigator;
import app.login.LoginViewModel;
import app.login.LoginViewModelFactory;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.miralio.project.girlchat.GeneralWebViewActivity;
import com.miralio.project.girlchat.bean.Config;
import com.miralio.project.girlchat.errorhandle.ServerException;
import com.lovesun.whistalk.R;

public class StartFragment extends Fragment {
    @BindView(R.id.tv_platform_policy)
    public TextView tv_platform_policy;

    public LoginNavigator authHelper;
    public LoginViewModel viewModel;

    public SpannableString termsText;

    public Unbinder binding;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_fragment, container, false);
        this.binding = ButterKnife.bind(this, view);

        // Runs after bind because it writes to tv_platform_policy.
        setupTerms();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound field; onCreateView binds again if the view is recreated.
        this.binding.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.authHelper = new LoginNavigator();
        this.viewModel = new ViewModelProvider(requireActivity(), new LoginViewModelFactory()).get(LoginViewModel.class);

        observeConfig();
    }

    @OnClick(R.id.btn_agree)
    public void onClick() {
        requestAuth();
    }

    public final void setupTerms() {
        this.termsText = new SpannableString(getResources().getString(R.string.start_terms_and_privacy));

        // The offsets are fixed character positions in the start_terms_and_privacy string. This
        // span covers positions 17 to 20, since end is exclusive, and the offsets must change if
        // that text changes.
        addLink("服務條款", requireActivity().getString(R.string.url_terms_of_service), 17, 21);
        addLink("隱私權政策", requireActivity().getString(R.string.url_privacy_policy), 24, 29);

        tv_platform_policy.setText(termsText);
        // LinkMovementMethod lets the spans receive taps.
        tv_platform_policy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Makes the given range of the terms text open the url in the in-app web view.
    public final void addLink(String title, String url, int start, int end) {
        Intent intent = new Intent(requireContext(), GeneralWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);

        // LinkSpan receives the intent, which carries the title and url extras.
        this.termsText.setSpan(new LinkSpan(requireContext(), intent), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    public final void requestAuth() {
        this.viewModel.loadConfig((error) -> onAuthError((ServerException) error));
    }

    public final void observeConfig() {
        // Observed with the view lifecycle, so no config is handled after the view is gone.
        this.viewModel.configEvent.observe(getViewLifecycleOwner(), this::onConfigLoaded);
    }

    private void onConfigLoaded(Config config) {
        // The child fragment manager ties the shown login fragment to this fragment's lifecycle.
        authHelper.showLoginFragment(config.getPhoneAuthWay(), getChildFragmentManager());
    }

    // Error codes 1 and 4 are shown to the user; any other error falls back to firebase login.
    private void onAuthError(ServerException error) {
        if (error.getErrorCode() == 1 || error.getErrorCode() == 4) {
            this.viewModel.showTextDialog(requireContext(), error.getErrorMessage());
        } else {
            authHelper.showLoginFragment("firebase", getChildFragmentManager());
        }
    }
}
