/*
 * Shows app-level dialogs for instances made by create(). checkForUpdate fetches Firebase Remote
 * Config, then shows a dialog that cannot be dismissed and whose button opens the configured
 * update link. showBillingDialog adds a PurchaseDialogFragment to the activity's fragment manager.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.purchase2.PurchaseDialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lovesun.whistalk.R;

public class AppDialogs {

	public static AppDialogs create() {
		return new AppDialogs();
	}


	public void checkForUpdate(Activity activity) {
		FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
		// Values fetched less than 1800 seconds (30 minutes) ago are reused from the cache instead
		// of the network.
		config.fetch(1800 * 1L)

				.addOnCompleteListener(activity, (task) -> {
					if (task.isSuccessful()) {
						config.activate();
					}

					// This is read even when the fetch failed, so the dialog still appears, with
					// the previously activated or default value.
					String updateLink = config.getString("android_update_link");

					// Non-cancelable dialog that opens the update link and closes the activity
					new MaterialDialog.Builder(activity)
							.content(
									R.string.force_update
							)
							.cancelable(false)
							.positiveText("確定")
							.onPositive(
									(dialog, which) -> {
										activity.startActivity(
												new Intent()
												.setAction("android.intent.action.VIEW")
												.setData(Uri.parse(updateLink))
										);
										activity.finish();
									}
							)
							.show();
				});
	}

	public void show(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public void showBillingDialog(FragmentActivity activity, String productId, boolean videoCall) {
		PurchaseDialogFragment dialog = PurchaseDialogFragment.newInstance(productId, videoCall);

		// Each call adds another fragment under this tag.
		activity.getSupportFragmentManager()
				.beginTransaction()
				.add(dialog, "OneMinuteBillingDialogFragment")
				.commit();
	}

}
