/* Stand-in for FirebaseUI Auth (served, but unusable here: it needs firebase-auth and play-services-auth):
 * only the members this app calls. The sign-in intent opens KickoffActivity, the stand-in's phone sign-in
 * screen. */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {

    static final String EXTRA_THEME = "extra_theme";

    private static AuthUI instance;

    private final Context context;

    private AuthUI(Context context) {
        this.context = context;
    }

    public static synchronized AuthUI getInstance() {
        if (instance == null) {
            instance = new AuthUI(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static final class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static final class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig("phone");
            }
        }
    }

    public final class SignInIntentBuilder {
        private int theme;
        private boolean smartLockEnabled = true;
        private final List<IdpConfig> providers = new ArrayList<>();

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            smartLockEnabled = enabled;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        /** Smart Lock has no stand-in, and the one screen offered signs in by phone number. */
        public Intent build() {
            return new Intent(context, KickoffActivity.class).putExtra(EXTRA_THEME, theme);
        }
    }
}
