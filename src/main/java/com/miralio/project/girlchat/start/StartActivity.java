/*
 * Hosts the start navigation graph and reacts to the shared LoginViewModel. A loaded user is
 * routed to the first missing profile screen or to MainActivity. The loading flag shows or hides a
 * non-cancelable progress dialog, and error messages become toasts. At startup, a PROFILE_REJECTED
 * extra of 1 or 2 opens the photo screen, or the nickname and age screen in edit mode. Touches
 * outside the focused EditText hide the keyboard.
 */
package com.miralio.project.girlchat.start;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import app.core.Directions;

import app.login.LoginViewModel;
import app.login.LoginViewModelFactory;

import app.util.PrefsUtil;
import app.util.UserSession;

import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.main.MainActivity;
import com.lovesun.whistalk.R;

public class StartActivity extends AppCompatActivity {
    public NavController navController;
    public ProgressDialog progressDialog;
    public LoginViewModel viewModel;

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * progressDialog must already exist here; onCreate builds it before it starts observing
     * isLoading.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            this.progressDialog.show();
        } else {
            this.progressDialog.dismiss();
        }
    }

    public final void goToMain() {
        // finish removes this activity, so going back from the main screen does not return here.
        startActivity(new Intent(this, MainActivity.class));

        finish();
    }

    // Sends the user to the first profile step that is still missing, or to the main screen.
    public final void onUserLoaded(User user) {
        // The id is stored for every loaded user, whether or not the profile is complete.
        PrefsUtil.put(this, "user_id", user.getId());

        if (TextUtils.isEmpty(user.getGender())) {
            navController.navigate(Directions.actionGlobalGenderFragment());
        } else if (TextUtils.isEmpty(user.getNickname()) || user.getAge() == 0) {
            navController.navigate(Directions.actionGlobalNicknameAndAge());
        } else {
            if (TextUtils.isEmpty(user.getProfile_picture())) {
                navController.navigate(Directions.actionGlobalPhotoFragment());
            } else {
                // Only a user with gender, nickname, non-zero age and a picture is saved to the
                // session before going to the main screen.
                UserSession.saveUserInfo(this, user);

                UserSession.subscribePubNub(this);

                goToMain();
            }
        }
    }

    // Hides the soft keyboard when a touch lands outside the focused EditText.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Only UP and MOVE events count while an EditText has focus; views whose class is in
        // android.webkit are skipped.
        if (v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int[] l = new int[2];
            v.getLocationOnScreen(l);
            // Converts the raw screen point into the view's parent coordinates. With left 20,
            // screen x 120 and rawX 50, x is -50, which lies left of the view, so the keyboard
            // hides.
            float x = event.getRawX() + v.getLeft() - l[0];
            float y = event.getRawY() + v.getTop() - l[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView().getApplicationWindowToken(), 0);
        }
        // The event is always passed on, so touches still reach their targets.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        initProgressDialog();

        NavHostFragment navHostFragment = (NavHostFragment)getSupportFragmentManager().findFragmentById(R.id.nav_start_host_fragment);
        if (navHostFragment != null) {
            this.navController = navHostFragment.getNavController();
        }

        // Activity-scoped, so fragments that request LoginViewModel from this activity share this
        // instance and its LiveData.
        viewModel = new ViewModelProvider(this, new LoginViewModelFactory()).get(LoginViewModel.class);
        viewModel.userLiveData.observe(this, this::onUserLoaded);
        viewModel.isLoading.observe(this, this::setLoading);
        viewModel.errorMessage.observe(this, this::showToast);

        // The value is -1 when the extra is absent; that matches no case, so no navigation
        // happens.
        int code = getIntent().getIntExtra("PROFILE_REJECTED", -1);

        // 1: the photo was rejected, 2: the nickname was rejected.
        switch (code) {
            case 1:
                NavDirections direction = Directions.actionGlobalPhotoFragment();
                this.navController.navigate(direction);
                break;
            case 2:
                this.navController.navigate(Directions.actionGlobalNicknameAndAge().setEdit(true));
                break;
        }
    }


    public final void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.logging));
        // Not cancelable, so the user cannot dismiss it while isLoading stays true.
        progressDialog.setCancelable(false);
    }
}
