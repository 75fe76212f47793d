/* Stand-in for android-image-cropper (not served here): only the members this app calls. */
package com.theartofdev.edmodo.cropper;

/**
 * Holds the option enums of the crop screen.
 */
public final class CropImageView {

    private CropImageView() {
    }

    /** How the image is placed in the crop screen. */
    public enum ScaleType {
        FIT_CENTER,
        CENTER,
        CENTER_CROP,
        CENTER_INSIDE
    }

    /** When guidelines are drawn over the crop window. */
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
