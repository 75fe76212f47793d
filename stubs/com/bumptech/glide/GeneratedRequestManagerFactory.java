/*
 * Hand-written equivalent of the GeneratedRequestManagerFactory class that Glide's annotation
 * processor generates next to GeneratedAppGlideModuleImpl: every RequestManager Glide creates is
 * the app's AppGlideRequestManager (the generated API's "GlideRequests").
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import app.core.AppGlideRequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
  @Override
  @NonNull
  public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    return new AppGlideRequestManager(glide, lifecycle, treeNode, context);
  }
}
