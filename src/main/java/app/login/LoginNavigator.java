/*
 * Picks the login dialog to show. If the auth type is "custom" it shows the phone registration
 * dialog, and otherwise the Firebase auth host. Either one is shown on the given FragmentManager,
 * tagged with its class name.
 */
package app.login;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.miralio.project.girlchat.start.FirebaseAuthHostFragment;
import com.miralio.project.girlchat.start.RegisterPhoneFragment;

public class LoginNavigator {
    public void showLoginFragment(@Nullable String authType, FragmentManager manager) {
        // Null, or any other value including a different letter case, falls through to the
        // Firebase dialog.
        if (authType != null && authType.equals("custom")) {
            RegisterPhoneFragment dialogFragment = new RegisterPhoneFragment();
            dialogFragment.show(manager, RegisterPhoneFragment.class.getName());
        } else {
            FirebaseAuthHostFragment dialogFragment = new FirebaseAuthHostFragment();
            dialogFragment.show(manager, FirebaseAuthHostFragment.class.getName());
        }
    }

    public void onFragmentCreated(Fragment fragment) {
    }
}
