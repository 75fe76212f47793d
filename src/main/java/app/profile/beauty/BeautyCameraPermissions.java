/*
 * Starts the beauty settings screen's camera preview once the camera permission is held, otherwise
 * asks for it with request code 0 and routes the answer to the activity's granted, denied or
 * never-ask-again callbacks.
 */
package app.profile.beauty;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

import com.miralio.project.girlchat.home.mypage.info.beauty.BeautySettingActivity;

public final class BeautyCameraPermissions {
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    public static void requestCameraPermission(@NonNull BeautySettingActivity activity) {
        String[] permissions = CAMERA_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.startCameraPreview();
        } else {
            // Request code 0 is handled in handlePermissionResult.
            ActivityCompat.requestPermissions(activity, permissions, 0);
        }
    }

    public static void handlePermissionResult(@NonNull BeautySettingActivity activity, int requestCode, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == 0) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.startCameraPreview();
                return;
            }
            // A denial with no rationale to show means the user chose not to be asked again, so
            // the activity gets the never-ask-again callback instead of the plain denial.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                activity.onCameraPermissionNeverAskAgain();
                return;
            }
            activity.onCameraPermissionDenied();
        }
    }
}
