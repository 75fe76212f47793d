/*
 * Entry screen that reads a Firebase Dynamic Link from the launching intent, forwards to another
 * screen and finishes itself on every path. fetchDynamicLink runs from onCreate: success goes to
 * handleDynamicLink, and failure or an absent link falls back to MainActivity. A logged-out user
 * goes to StartActivity in a fresh task. A logged-in user whose link has user_id and gender gets
 * MainActivity with ProfileActivity stacked on top, unless the link names a different user of the
 * same gender.
 */
package com.miralio.project.girlchat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.util.PrefsUtil;
import com.miralio.project.girlchat.main.MainActivity;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.miralio.project.girlchat.start.StartActivity;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.lovesun.whistalk.R;

import com.orhanobut.logger.Logger;

public class DynamicLinkActivity extends AppCompatActivity {

    public final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public final void fetchDynamicLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> handleDynamicLink(pendingDynamicLinkData))
                .addOnFailureListener(this, e -> {
                    Logger.d("getDynamicLink:onFailure", e);
                    openMainActivity();
                });
    }

    private void handleDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {
        // The success callback can deliver null data when the intent carries no link.
        Uri deepLink = (pendingDynamicLinkData != null) ? pendingDynamicLinkData.getLink() : null;
        if (deepLink == null) {
            Logger.d("getDynamicLink: no link found");
            openMainActivity();
            return;
        }
        boolean isLogin = (boolean) PrefsUtil.get(this, "is_login", false);
        // A user who is not logged in is sent to StartActivity, whatever else the link carries.
        if (!isLogin) {
            String code = deepLink.getQueryParameter("PGToken");
            openStartActivity(code);
            return;
        }
        // check if there's a user_id and gender
        String userId = deepLink.getQueryParameter("user_id");
        String gender = deepLink.getQueryParameter("gender");
        Logger.d(deepLink);
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(gender)) {
            int originalGender = (int) PrefsUtil.get(this, "gender_int", -1);
            boolean gotoMainActivity = false;
            // 先導到主要頁面，再開啟 profile page
            Intent mainIntent = new Intent(this, MainActivity.class);
            Intent profileIntent = new Intent(this, ProfileActivity.class);
            profileIntent.putExtra("user_id", userId);

            // Maps "male" to 1 and any other value to 0, then compares with the stored gender_int.
            // Example: stored 1 and link gender "male" with another user's id gives the same
            // gender, so the profile is dropped and only MainActivity opens; the user's own id
            // still opens the profile.
            if (("male".equals(gender) ? 1 : 0) == originalGender) {
                // 過濾同性別
                String originalUserId = (String) PrefsUtil.get(this, "user_id", "");
                if (!originalUserId.equals(userId)) {
                    profileIntent = null;
                    gotoMainActivity = true;
                }
            }

            if (gotoMainActivity) {
                openMainActivity();
            } else {
                // Both start as one back stack, so Back from the profile lands on MainActivity.
                startActivities(new Intent[]{mainIntent, profileIntent});
                finish();
            }
        } else {
            openMainActivity();
        }
    }

    public final void openStartActivity(String PGToken) {
        Intent mainIntent = new Intent(this, StartActivity.class);
        // 如果希望為全新啟動，則要有 FLAG_ACTIVITY_CLEAR_TASK & FLAG_ACTIVITY_NEW_TASK
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deep_link_activity);

        // Get deep link from result (may be null if no link is found)
        fetchDynamicLink();
    }
}
