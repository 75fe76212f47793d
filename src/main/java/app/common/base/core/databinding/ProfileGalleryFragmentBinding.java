/*
 * Wraps the root LinearLayout of profile_gallery_fragment as a ViewBinding: both inflate overloads
 * build the view from the layout, and bind wraps a view that already exists.
 */
package app.common.base.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lovesun.whistalk.R;

/**
 * ViewBinding for the profile gallery layout. Its views are bound through ButterKnife, so only
 * the root is held here.
 */
public final class ProfileGalleryFragmentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public ProfileGalleryFragmentBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileGalleryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileGalleryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached, with parent only supplying layout params, and is added
    // afterwards, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.profile_gallery_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileGalleryFragmentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root view that is not a LinearLayout fails here with a ClassCastException.
    return new ProfileGalleryFragmentBinding((LinearLayout) rootView);
  }
}
