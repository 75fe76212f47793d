/*
 * Base activity that offers a Bluetooth connect permission check and reacts to each outcome. The
 * check runs only on API level S and newer, where BLUETOOTH_CONNECT is a runtime permission.
 * Results come back through onRequestPermissionsResult into handleActivityPermissionResult, which
 * calls exactly one of the three annotated methods.
 */
package app.bluetooth.permission

import androidx.appcompat.app.AppCompatActivity
import app.util.dialog.PermissionDialogs
import com.miralio.project.girlchat.util.LogUtil
import com.lovesun.whistalk.R
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
internal open class BluetoothPermissionActivity : AppCompatActivity() {

    fun showBluetoothConnectPermissionCheck() {
        // Below S nothing runs, not even showBluetoothConnected.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            this.checkActivityBluetoothPermission()
        }
    }

    @NeedsPermission(android.Manifest.permission.BLUETOOTH_CONNECT)
    fun showBluetoothConnected() {
        LogUtil.i("showBluetoothConnected")
    }

    @OnPermissionDenied(android.Manifest.permission.BLUETOOTH_CONNECT)
    open fun onBluetoothConnectedDenied() {
        // Accepting the rationale dialog runs the check again, which requests the permission again
        // while it is still missing.
        PermissionDialogs.showPermissionRationale(this, getString(R.string.permission_bluetooth_connect)) { _, _ ->
            this.checkActivityBluetoothPermission()
        }
    }

    @OnNeverAskAgain(android.Manifest.permission.BLUETOOTH_CONNECT)
    fun onBluetoothConnectedNeverAskAgain() {
        PermissionDialogs.showPermissionRationale(this, getString(R.string.permission_bluetooth_connect), null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleActivityPermissionResult(requestCode, grantResults)
    }
}
