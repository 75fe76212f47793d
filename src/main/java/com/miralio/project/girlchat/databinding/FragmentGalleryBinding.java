/*
 * Binds the gallery layout's root and its included info block. inflate always inflates unattached
 * and then adds the root to the parent itself when asked. bind looks up include_info and builds
 * its nested binding. A missing view throws NullPointerException naming the resource.
 */
package com.miralio.project.girlchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lovesun.whistalk.R;

/**
 * ViewBinding for the gallery layout. The other views of this layout are bound through
 * ButterKnife; only the included info block is held here, as its own binding.
 */
public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LayoutGalleryInfoBinding includeInfo;

  public FragmentGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutGalleryInfoBinding includeInfo) {
    this.rootView = rootView;
    this.includeInfo = includeInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out of this block to the shared throw below. id still holds the id
    // that failed.
    missingId: {
      id = R.id.include_info;
      View includeInfo = rootView.findViewById(id);
      if (includeInfo == null) {
        break missingId;
      }
      LayoutGalleryInfoBinding binding_includeInfo = LayoutGalleryInfoBinding.bind(includeInfo);

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new FragmentGalleryBinding((ConstraintLayout) rootView, binding_includeInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
