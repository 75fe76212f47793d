// Hand-written in the form PermissionsDispatcher's processor generates for the @RuntimePermissions
// BeautySettingActivity; public because it lives outside the activity's package.
package app.chat.client.core.home.mypage.info.beauty;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.miralio.project.girlchat.home.mypage.info.beauty.BeautySettingActivity;

import permissions.dispatcher.PermissionUtils;

/**
 * The request code ties a result in onRequestPermissionsResult to this camera request, so the
 * activity must pass its permission results on to that method.
 */
public final class BeautySettingActivityPermissionsDispatcher {
  private static final int REQUEST_STARTCAMERAPREVIEW = 0;

  private static final String[] PERMISSION_STARTCAMERAPREVIEW = new String[] {"android.permission.CAMERA"};

  private BeautySettingActivityPermissionsDispatcher() {
  }

  /**
   * With CAMERA already granted, the preview starts at once; otherwise the system dialog opens and
   * the outcome arrives later through onRequestPermissionsResult.
   */
  public static void startCameraPreviewWithPermissionCheck(@NonNull BeautySettingActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCAMERAPREVIEW)) {
      target.startCameraPreview();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTCAMERAPREVIEW, REQUEST_STARTCAMERAPREVIEW);
    }
  }

  public static void onRequestPermissionsResult(@NonNull BeautySettingActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTCAMERAPREVIEW:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startCameraPreview();
      } else {
        // After a denial, no rationale means the user chose not to be asked again, so the screen
        // gets a separate callback from an ordinary denial.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTCAMERAPREVIEW)) {
          target.onCameraPermissionNeverAskAgain();
        } else {
          target.onCameraPermissionDenied();
        }
      }
      break;
      default:
      break;
    }
  }
}
