/*
 * Glide RequestManager whose request builders are the typed GlideRequest, so chained calls keep
 * their typed methods. as() is the one place a GlideRequest is constructed. Every as*, load and
 * download override calls super and casts the result, which relies on RequestManager building
 * those requests through as(). setRequestOptions converts the options it receives to
 * GlideRequestOptions. The default-option setters return this manager under its own type for
 * chaining.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.miralio.project.girlchat.GlideRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;
import java.net.URL;

public class AppGlideRequestManager extends RequestManager {

	public AppGlideRequestManager(
			@NonNull com.bumptech.glide.Glide glide,
			@NonNull Lifecycle requestManagerTreeNode,
			@NonNull RequestManagerTreeNode lifecycle,
			@NonNull Context context
	) {
		super(glide, requestManagerTreeNode, lifecycle, context);
	}

	@Override
	@NonNull @CheckResult
	public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
		// Each call builds a new request tied to this manager, its Glide instance and its context;
		// resourceClass sets what the request decodes to.
		return new GlideRequest<ResourceType>(
				this.glide,
				this,
				resourceClass,
				this.context
		);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<Bitmap> asBitmap() {
		// The cast holds only because super.asBitmap() starts from the as() override above; a
		// request built any other way would throw ClassCastException here.
		return (GlideRequest<Bitmap>)super.asBitmap();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<Drawable> asDrawable() {
		return (GlideRequest<Drawable>)super.asDrawable();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<File> asFile() {
		return (GlideRequest<File>)super.asFile();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
		return (GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable>)super.asGif();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<File> downloadOnly() {
		// downloadOnly and download produce File requests, so the result is the cached source file
		// rather than a decoded image.
		return (GlideRequest<File>)super.downloadOnly();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<File> download(@Nullable Object model) {
		return (GlideRequest<File>)super.download(model);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
		return (GlideRequest<Drawable>)super.load(bitmap);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
		return (GlideRequest<Drawable>)super.load(drawable);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<Drawable> load(@Nullable String string) {
		// Every load overload starts as a Drawable request; call asBitmap() or as() first to get
		// another resource type.
		return (GlideRequest<Drawable>)super.load(string);
	}

	@Override
	@Deprecated @CheckResult
	public GlideRequest<Drawable> load(@Nullable URL url) {
		return (GlideRequest<Drawable>)super.load(url);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<Drawable> load(@Nullable Uri uri) {
		return (GlideRequest<Drawable>)super.load(uri);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<Drawable> load(@Nullable File file) {
		return (GlideRequest<Drawable>)super.load(file);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<Drawable> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
		return (GlideRequest<Drawable>)super.load(resourceId);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<Drawable> load(@Nullable Object model) {
		// Object models pass straight through, so any type with a registered model loader can be
		// loaded.
		return (GlideRequest<Drawable>)super.load(model);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequest<Drawable> load(@Nullable byte[] bytes) {
		return (GlideRequest<Drawable>)super.load(bytes);
	}

	@Override
	public void setRequestOptions(@NonNull RequestOptions options) {
		// Options must be the generated subclass so its typed overrides are used
		if (options instanceof GlideRequestOptions) {
			super.setRequestOptions(options);
		} else {
			// A plain RequestOptions is merged into a fresh GlideRequestOptions, so the object
			// passed in is not the one stored and later changes to it have no effect here.
			super.setRequestOptions((RequestOptions)((new GlideRequestOptions()).apply(options)));
		}

	}

	@Override
	@NonNull
	public AppGlideRequestManager addDefaultRequestListener(RequestListener<Object> listener) {
		// RequestManager's chaining methods return this manager, which is why the downcast holds.
		return (AppGlideRequestManager)super.addDefaultRequestListener(listener);
	}

	@Override
	@NonNull
	public synchronized AppGlideRequestManager setDefaultRequestOptions(@NonNull RequestOptions options) {
		// Replaces the default options rather than merging into them, unlike
		// applyDefaultRequestOptions below; it is synchronized like the super method.
		return (AppGlideRequestManager)super.setDefaultRequestOptions(options);
	}

	@Override
	@NonNull
	public synchronized AppGlideRequestManager applyDefaultRequestOptions(@NonNull RequestOptions options) {
		return (AppGlideRequestManager)super.applyDefaultRequestOptions(options);
	}

}
