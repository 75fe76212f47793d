/*
 * Routes an opened live-stream link to the right screen. onCreate sends logged-out users to the
 * start screen, then checks the stored gender value: only 1 resolves the link, and anything else
 * relaunches the splash screen. The link is fetched from Firebase Dynamic Links. A failure, a
 * missing link or a missing user_id parameter falls back to the main screen. A present id makes
 * the user view model load that user, and each loaded user opens a viewer stream on top of the
 * main screen. Each path shown starts the next screen and then finishes this activity.
 */
package com.miralio.project.girlchat.streaming.dynamiclink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.core.ViewModelFactory;
import app.user.UserViewModel;
import app.util.PrefsUtil;
import com.orhanobut.logger.Logger;

import com.miralio.project.girlchat.SplashActivity;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.main.MainActivity;
import com.miralio.project.girlchat.start.StartActivity;
import com.miralio.project.girlchat.streaming.StreamingActivity;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.lovesun.whistalk.R;

/**
 * Dynamic link handler Activity that opens the "StreamingActivity" of the user
 * given in the link.
 */
public class DynamicLinkLiveStreamingActivity extends AppCompatActivity {

  /**
   * Created in onCreate only after the login check passes, so handleDynamicLink can use it without
   * a null check.
   */
  public UserViewModel viewModel;

  private void handleDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {
    Uri deepLink = pendingDynamicLinkData != null ? pendingDynamicLinkData.getLink() : null;
    if (deepLink == null) {
      Logger.w("getDynamicLink: no link found");
      goToMain();
      return;
    }

    String userId = deepLink.getQueryParameter("user_id");
    Logger.d(deepLink);
    if (TextUtils.isEmpty(userId)) {
      goToMain();
      return;
    }

    viewModel.loadUser(userId);
    // The observer follows this activity's lifecycle, and each user value it receives calls
    // openStreaming, which finishes this activity.
    viewModel.userLiveData.observe(this, this::openStreaming);
  }

  /**
   * Starts SplashActivity as a launcher entry in a new task and finishes this activity.
   */
  public final void launchSplash() {
    Intent splash = new Intent(this, SplashActivity.class);
    splash.setAction("android.intent.action.MAIN");
    splash.addCategory("android.intent.category.LAUNCHER");
    splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(splash);
    finish();
  }

  public final void goToMain() {
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  public final void goToStart() {
    Intent start = new Intent(this, StartActivity.class);
    // CLEAR_TASK together with NEW_TASK drops the existing task, so Back from the start screen
    // does not return here or to earlier screens.
    start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(start);
    finish();
  }

  public final void openStreaming(User user) {
    Intent main = new Intent(this, MainActivity.class);
    Intent streaming = new Intent(this, StreamingActivity.class);

    streaming.putExtra("user_id", user.getId());
    streaming.putExtra("nickname", user.getNickname());
    streaming.putExtra("thumbnail_url", user.getProfile_picture_thumbnail());
    // false opens the stream as a viewer of the linked user, not as its host.
    streaming.putExtra("is_streamer", false);
    // Starting both intents together places MainActivity beneath StreamingActivity, so leaving the
    // stream lands on the main screen.
    startActivities(new Intent[] {main, streaming});
    finish();
  }

  /**
   * Fetch dynamic link.
   */
  public final void fetchDynamicLink() {
    // Passing this activity to the listeners ties them to its lifecycle, so they are removed when
    // it stops.
    FirebaseDynamicLinks.getInstance()
        .getDynamicLink(getIntent())
        .addOnSuccessListener(
            this, pendingDynamicLinkData -> handleDynamicLink(pendingDynamicLinkData))
        .addOnFailureListener(this, e -> {
          Logger.w("getDynamicLink:onFailure", e);
          goToMain();
        });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.deep_link_activity);

    // The default false treats a missing flag as logged out.
    if (!(boolean) PrefsUtil.get(this, "is_login", false)) {
      goToStart();
      return;
    }

    ViewModelFactory factory = ViewModelFactory.getInstance();
    this.viewModel = new ViewModelProvider(this, factory).get(UserViewModel.class);

    // A missing value reads as 0 and leads to the splash screen.
    int gender = (int) PrefsUtil.get(this, "gender_int", 0);
    if (gender == 1) {
      fetchDynamicLink();
    } else {
      launchSplash();
    }
  }
}
