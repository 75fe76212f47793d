// Hand-written in the form PermissionsDispatcher's processor generates for the @RuntimePermissions
// StreamingActivity; public because it lives outside the activity's package.
package app.core.common.base.streaming;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.miralio.project.girlchat.streaming.StreamingActivity;

import permissions.dispatcher.PermissionUtils;

/**
 * Gates the streamer screen behind camera and microphone runtime permissions. The check call
 * either proceeds at once or asks the system, and the activity must forward its permission result
 * to onRequestPermissionsResult so the answer reaches one of three activity callbacks.
 */
public final class StreamingActivityPermissionsDispatcher {
  private static final int REQUEST_SHOWSTREAMERFRAGMENT = 0;

  private static final String[] PERMISSION_SHOWSTREAMERFRAGMENT = new String[] {"android.permission.CAMERA","android.permission.RECORD_AUDIO"};

  private StreamingActivityPermissionsDispatcher() {
  }

  public static void showStreamerFragmentWithPermissionCheck(@NonNull StreamingActivity target) {
    // Both permissions must already be held; if either is missing, both are requested again under
    // request code 0.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWSTREAMERFRAGMENT)) {
      target.showStreamerFragment();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWSTREAMERFRAGMENT, REQUEST_SHOWSTREAMERFRAGMENT);
    }
  }

  public static void onRequestPermissionsResult(@NonNull StreamingActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWSTREAMERFRAGMENT:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showStreamerFragment();
      } else {
        // After a denial, a false rationale flag means the user chose not to be asked again, so
        // that case gets its own callback; otherwise it is a plain denial.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWSTREAMERFRAGMENT)) {
          target.onCameraMicNeverAskAgain();
        } else {
          target.onCameraMicDenied();
        }
      }
      break;
      // Other request codes belong to other requests and are ignored here.
      default:
      break;
    }
  }
}
