/*
 * Fragment version of BluetoothPermissionActivity. On API level S and newer it checks
 * BLUETOOTH_CONNECT, requests it with code 2 when it is missing, and routes the answer from
 * onRequestPermissionsResult to handleFragmentPermissionResult. A grant calls
 * showBluetoothConnect. A denial shows a rationale that can retry, and a permanent denial shows
 * the same rationale with no retry action.
 */
package app.bluetooth.permission

import androidx.fragment.app.Fragment
import app.util.dialog.PermissionDialogs
import com.lovesun.whistalk.R
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
open class BluetoothPermissionFragment : Fragment() {

    fun showBluetoothConnectPermissionCheck() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            this.checkFragmentBluetoothPermission()
        }
    }

    @NeedsPermission(android.Manifest.permission.BLUETOOTH_CONNECT)
    fun showBluetoothConnect() {
    }

    @OnPermissionDenied(android.Manifest.permission.BLUETOOTH_CONNECT)
    open fun onBluetoothConnectDenied() {
        PermissionDialogs.showPermissionRationale(requireContext(), getString(R.string.permission_bluetooth_connect)) { _, _ ->
            this.checkFragmentBluetoothPermission()
        }
    }

    @OnNeverAskAgain(android.Manifest.permission.BLUETOOTH_CONNECT)
    fun onBluetoothConnectNeverAskAgain() {
        PermissionDialogs.showPermissionRationale(requireContext(), getString(R.string.permission_bluetooth_connect), null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleFragmentPermissionResult(requestCode, grantResults)
    }
}
