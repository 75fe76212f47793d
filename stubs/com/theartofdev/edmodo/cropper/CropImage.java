/* Stand-in for android-image-cropper (not served here): only the members this app calls. */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Entry point of the crop screen: activity(uri) builds the request, start launches
 * CropImageActivity for a result under CROP_IMAGE_ACTIVITY_REQUEST_CODE, and getActivityResult
 * reads the cropped image's file Uri back from the result Intent.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    static final String OPTION_SCALE_TYPE = "scaleType";
    static final String OPTION_GUIDELINES = "guidelines";
    static final String OPTION_ASPECT_X = "aspectRatioX";
    static final String OPTION_ASPECT_Y = "aspectRatioY";
    static final String OPTION_FIX_ASPECT = "fixAspectRatio";
    static final String OPTION_PADDING_RATIO = "initialCropWindowPaddingRatio";
    static final String OPTION_ALLOW_ROTATION = "allowRotation";
    static final String OPTION_ALLOW_FLIPPING = "allowFlipping";
    static final String OPTION_BUTTON_TITLE = "cropMenuCropButtonTitle";

    private CropImage() {
    }

    public static ActivityBuilder activity(@Nullable Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of the crop screen, or null when the Intent carries none. */
    public static ActivityResult getActivityResult(@Nullable Intent data) {
        return data != null ? (ActivityResult) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) : null;
    }

    public static final class ActivityBuilder {

        @Nullable
        private final Uri mSource;
        private final android.os.Bundle mOptions = new android.os.Bundle();

        private ActivityBuilder(@Nullable Uri source) {
            mSource = source;
            mOptions.putString(OPTION_SCALE_TYPE, CropImageView.ScaleType.FIT_CENTER.name());
            mOptions.putString(OPTION_GUIDELINES, CropImageView.Guidelines.ON_TOUCH.name());
            mOptions.putInt(OPTION_ASPECT_X, 1);
            mOptions.putInt(OPTION_ASPECT_Y, 1);
            mOptions.putBoolean(OPTION_FIX_ASPECT, false);
            mOptions.putFloat(OPTION_PADDING_RATIO, 0.1f);
            mOptions.putBoolean(OPTION_ALLOW_ROTATION, true);
            mOptions.putBoolean(OPTION_ALLOW_FLIPPING, true);
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, mSource);
            intent.putExtra(CROP_IMAGE_EXTRA_OPTIONS, mOptions);
            return intent;
        }

        /** Starts the crop screen; the result arrives in fragment.onActivityResult (code 203). */
        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            mOptions.putString(OPTION_GUIDELINES, guidelines.name());
            return this;
        }

        public ActivityBuilder setScaleType(CropImageView.ScaleType scaleType) {
            mOptions.putString(OPTION_SCALE_TYPE, scaleType.name());
            return this;
        }

        /** Margin of the crop window inside the image, as a fraction of each side (0 = none). */
        public ActivityBuilder setInitialCropWindowPaddingRatio(float initialCropWindowPaddingRatio) {
            mOptions.putFloat(OPTION_PADDING_RATIO, initialCropWindowPaddingRatio);
            return this;
        }

        /** Fixes the crop window to aspectRatioX:aspectRatioY. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            mOptions.putInt(OPTION_ASPECT_X, aspectRatioX);
            mOptions.putInt(OPTION_ASPECT_Y, aspectRatioY);
            mOptions.putBoolean(OPTION_FIX_ASPECT, true);
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            mOptions.putBoolean(OPTION_ALLOW_ROTATION, allowRotation);
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            mOptions.putBoolean(OPTION_ALLOW_FLIPPING, allowFlipping);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            mOptions.putCharSequence(OPTION_BUTTON_TITLE, title);
            return this;
        }
    }

    /** What the crop screen returns: the file Uri of the cropped JPEG. */
    public static class ActivityResult implements Parcelable {

        @Nullable
        private final Uri mUri;

        ActivityResult(@Nullable Uri uri) {
            mUri = uri;
        }

        protected ActivityResult(Parcel in) {
            mUri = in.readParcelable(Uri.class.getClassLoader());
        }

        public Uri getUri() {
            return mUri;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mUri, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
