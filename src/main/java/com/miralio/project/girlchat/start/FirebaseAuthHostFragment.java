/*
 * Dialog fragment that runs FirebaseUI phone-number sign-in when it is first created. A successful
 * sign-in fetches the current user's Firebase ID token and hands it to the activity-scoped
 * LoginViewModel through signInWithToken. A failed sign-in or token fetch dismisses the dialog and
 * shows a toast when an error is available.
 */
package com.miralio.project.girlchat.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.lovesun.whistalk.R;

import app.login.LoginViewModel;
import app.login.LoginViewModelFactory;

import java.util.Collections;

public class FirebaseAuthHostFragment extends DialogFragment {

    public LoginViewModel loginViewModel;

    public ActivityResultLauncher<Intent> signInLauncher;

    public FirebaseAuthHostFragment() {
        // Registered in the constructor so the launcher exists before the fragment is created and
        // can receive a result delivered after recreation.
        signInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onSignInResult);
    }

    private void onSignInResult(ActivityResult result) {
        handleSignInResult(result);
    }

    public final void handleSignInResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            // getIdToken(false) returns the cached token unless it has expired, so no network
            // refresh is forced.
            auth.getCurrentUser().getIdToken(false).addOnCompleteListener(
                    task -> handleTokenTask(task)
            );
        } else {
            // FirebaseUI returns a null response when the user backs out of sign-in, so that case
            // dismisses the dialog without a toast.
            IdpResponse response = IdpResponse.fromResultIntent(result.getData());

            dismiss();

            if (response != null) {
                Toast.makeText(requireContext(),
                        getString(R.string.login_error, response.getError().getErrorCode()),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void handleTokenTask(Task<GetTokenResult> task) {
        if (task.isSuccessful()) {
            GetTokenResult result = task.getResult();
            // A successful task with a null result returns without dismissing, so the dialog stays
            // open.
            if (result == null) {
                return;
            }
            loginViewModel.signInWithToken(result.getToken());
        } else {
            Exception exception = task.getException();
            dismiss();
            if (exception == null) {
                return;
            }
            Toast.makeText(requireContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment shares the same LoginViewModel instance with
        // other fragments that use requireActivity.
        loginViewModel = new ViewModelProvider(requireActivity(), new LoginViewModelFactory()).get(LoginViewModel.class);

        Intent signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setIsSmartLockEnabled(false)
                .setTheme(R.style.LoginColorTheme)
                .setAvailableProviders(Collections.singletonList(
                        new AuthUI.IdpConfig.PhoneBuilder().build()
                )).build();

        // Launching only on a fresh creation prevents a second sign-in screen after recreation;
        // the pending result still reaches the launcher registered in the constructor.
        if (savedInstanceState == null) {
            signInLauncher.launch(signInIntent);
        }
    }

}
