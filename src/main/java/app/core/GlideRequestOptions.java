/*
 * RequestOptions subclass in which every override calls the superclass method and casts the result
 * back to GlideRequestOptions, so option chains keep this type. The casts hold because Glide's
 * option setters return the same object, or a clone of it when autoClone is on, and a clone keeps
 * the runtime class. AppGlideRequestManager.setRequestOptions turns any plain RequestOptions into
 * this type by applying it to a new instance. The class adds no state and changes no option
 * behaviour.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class GlideRequestOptions
	extends RequestOptions
	implements Cloneable
{

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions optionalFitCenter() {
		// Optional variants skip resource types that have no matching transformation instead of
		// failing, unlike fitCenter or transform.
		return (GlideRequestOptions)super.optionalFitCenter();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
		return (GlideRequestOptions)super.optionalTransform(transformation);
	}

	@Override
	@NonNull @CheckResult
	public <Y> GlideRequestOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
		return (GlideRequestOptions)super.optionalTransform(resourceClass, transformation);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions override(int size) {
		// A single size stands for equal width and height, so override(200) asks for a 200x200
		// target.
		return (GlideRequestOptions)super.override(size);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions override(int width, int height) {
		return (GlideRequestOptions)super.override(width, height);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions placeholder(@DrawableRes int resourceId) {
		// The placeholder shows while the load runs; the resource-id and Drawable overloads
		// replace each other, and the later call wins.
		return (GlideRequestOptions)super.placeholder(resourceId);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions placeholder(@Nullable Drawable drawable) {
		return (GlideRequestOptions)super.placeholder(drawable);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions priority(@NonNull Priority priority) {
		return (GlideRequestOptions)super.priority(priority);
	}

	@Override
	@NonNull @CheckResult
	public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
		return (GlideRequestOptions)super.set(option, value);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions signature(@NonNull Key signature) {
		// The signature becomes part of the cache key, so changing it makes Glide treat the same
		// model as a new cache entry.
		return (GlideRequestOptions)super.signature(signature);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0,to = 1.0) float sizeMultiplier) {
		// Glide throws IllegalArgumentException for values outside 0 to 1; 0.5 loads at half the
		// target width and height.
		return (GlideRequestOptions)super.sizeMultiplier(sizeMultiplier);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions skipMemoryCache(boolean skip) {
		return (GlideRequestOptions)super.skipMemoryCache(skip);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
		return (GlideRequestOptions)super.theme(theme);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions timeout(@IntRange(from = 0) int timeoutMs) {
		return (GlideRequestOptions)super.timeout(timeoutMs);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
		return (GlideRequestOptions)super.transform(transformation);
	}

	@Override
	@NonNull @CheckResult
	public <Y> GlideRequestOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
		return (GlideRequestOptions)super.transform(resourceClass, transformation);
	}

	@Override
	@SafeVarargs
	@NonNull @CheckResult
	public final GlideRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
		// The bitmap transformations are applied one after another; @SafeVarargs is allowed here
		// only because the method is final.
		return (GlideRequestOptions)super.transform(transformations);
	}

	@Override
	@Deprecated
	@SafeVarargs
	@NonNull @CheckResult
	public final GlideRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
		// Deprecated in RequestOptions as well; it has the same effect as the varargs transform
		// above.
		return (GlideRequestOptions)super.transforms(transformations);
	}
	
	@Override
	@NonNull @CheckResult
	public GlideRequestOptions useAnimationPool(boolean flag) {
		return (GlideRequestOptions)super.useAnimationPool(flag);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
		return (GlideRequestOptions)super.useUnlimitedSourceGeneratorsPool(flag);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
		// Merges the given options into this one, with values set there taking over; this is how a
		// plain RequestOptions gets converted.
		return (GlideRequestOptions)super.apply(options);
	}

	@Override
	@NonNull
	public GlideRequestOptions autoClone() {
		// Like lock(), except that later changes produce a modified copy instead of failing, so
		// the original stays unchanged.
		return (GlideRequestOptions)super.autoClone();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions centerCrop() {
		return (GlideRequestOptions)super.centerCrop();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions centerInside() {
		return (GlideRequestOptions)super.centerInside();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions circleCrop() {
		return (GlideRequestOptions)super.circleCrop();
	}

	@Override
	@CheckResult
	public GlideRequestOptions clone() {
		// A clone keeps the runtime class, which is why this cast holds; the copy is unlocked even
		// if this one was locked.
		return (GlideRequestOptions)super.clone();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
		return (GlideRequestOptions)super.decode(resourceClass);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions disallowHardwareConfig() {
		return (GlideRequestOptions)super.disallowHardwareConfig();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
		// Sets what Glide writes to and reads from its disk cache for this request.
		return (GlideRequestOptions)super.diskCacheStrategy(strategy);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions dontAnimate() {
		return (GlideRequestOptions)super.dontAnimate();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions dontTransform() {
		return (GlideRequestOptions)super.dontTransform();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
		return (GlideRequestOptions)super.downsample(strategy);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
		return (GlideRequestOptions)super.encodeFormat(format);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions encodeQuality(@IntRange(from = 0,to = 100) int quality) {
		// Quality from 0 to 100, used when Glide encodes bitmaps in a lossy format.
		return (GlideRequestOptions)super.encodeQuality(quality);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions error(@DrawableRes int resourceId) {
		// Shown when the load fails; fallback below is for a null model instead.
		return (GlideRequestOptions)super.error(resourceId);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions error(@Nullable Drawable drawable) {
		return (GlideRequestOptions)super.error(drawable);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions fallback(@DrawableRes int resourceId) {
		return (GlideRequestOptions)super.fallback(resourceId);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions fallback(@Nullable Drawable drawable) {
		return (GlideRequestOptions)super.fallback(drawable);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions fitCenter() {
		return (GlideRequestOptions)super.fitCenter();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions format(@NonNull DecodeFormat format) {
		return (GlideRequestOptions)super.format(format);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
		// Time in microseconds of the video frame to decode, so 2,000,000 picks the frame at two
		// seconds.
		return (GlideRequestOptions)super.frame(frameTimeMicros);
	}

	@Override
	@NonNull
	public GlideRequestOptions lock() {
		// After locking, any setter throws IllegalStateException unless autoClone was used;
		// clone() gives a copy that can be changed.
		return (GlideRequestOptions)super.lock();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
		// When true, the load fails rather than fetching data that is not already cached.
		return (GlideRequestOptions)super.onlyRetrieveFromCache(flag);
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions optionalCenterCrop() {
		return (GlideRequestOptions)super.optionalCenterCrop();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions optionalCenterInside() {
		return (GlideRequestOptions)super.optionalCenterInside();
	}

	@Override
	@NonNull @CheckResult
	public GlideRequestOptions optionalCircleCrop() {
		return (GlideRequestOptions)super.optionalCircleCrop();
	}

}
