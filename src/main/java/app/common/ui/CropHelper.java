package app.common.ui;

import android.content.Context;
import android.net.Uri;

import com.lovesun.whistalk.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropHelper {

    /**
     * Builds the crop request for uri with the button label from resources; every caller gets the
     * same fixed settings.
     */
    public static CropImage.b_2 buildCropImage(final Context context, final Uri uri) {
        return CropImage.a(uri)
                .f(context.getString(R.string.image_crop_button_text))
                .i(CropImageView.ScaleType.CENTER_INSIDE)
                .c(false)
                .d(false)
                .g(CropImageView.Guidelines.OFF)
                .e(1, 1)
                .h(0.0F);
    }

}
