/*
 * Builds a preconfigured square image-crop request for the cropper library and returns the
 * builder, so callers still start it themselves.
 */
package app.common.ui;

import android.content.Context;
import android.net.Uri;

import com.lovesun.whistalk.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropHelper {

    /**
     * The crop window starts over the whole image (zero padding), locked to 1:1, with rotation,
     * flipping and guidelines turned off.
     */
    public static CropImage.ActivityBuilder buildCropImage(final Context context, final Uri uri) {
        return CropImage.activity(uri)
                .setCropMenuCropButtonTitle(context.getString(R.string.image_crop_button_text))
                .setScaleType(CropImageView.ScaleType.CENTER_INSIDE)
                .setAllowRotation(false)
                .setAllowFlipping(false)
                .setGuidelines(CropImageView.Guidelines.OFF)
                .setAspectRatio(1, 1)
                .setInitialCropWindowPaddingRatio(0.0F);
    }

}
