package app.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Static entry points that cast the value returned by Glide.with to AppGlideRequestManager; the cast
 * fails if anything else comes back.
 */
public final class GlideProvider {

	@NonNull
	public static AppGlideRequestManager with(@NonNull Context context) {
		return (AppGlideRequestManager) Glide.with(context);
	}

	@NonNull
	public static AppGlideRequestManager with(@NonNull FragmentActivity activity) {
		return (AppGlideRequestManager) Glide.with(activity);
	}

	@NonNull
	public static AppGlideRequestManager with(@NonNull Fragment fragment) {
		return (AppGlideRequestManager) Glide.with(fragment);
	}

}
