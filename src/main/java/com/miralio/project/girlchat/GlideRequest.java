/*
 * Hand-written equivalent of the GlideRequest class that Glide's annotation processor generates
 * for the app's @GlideModule (MyAppGlideModule); only what AppGlideRequestManager uses.
 */
package com.miralio.project.girlchat;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The request type AppGlideRequestManager builds for every as*, load and download call. Clones
 * made by RequestBuilder keep this class, so the manager's casts to GlideRequest hold.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  public GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }
}
