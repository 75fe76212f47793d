/*
 * Checks the BLUETOOTH_CONNECT permission for a BluetoothPermissionActivity and sends the outcome
 * to its callbacks. checkActivityBluetoothPermission either calls showBluetoothConnected at once
 * or requests the permission with code 1. handleActivityPermissionResult must match that same code
 * when the result comes back.
 */
package app.bluetooth.permission

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private val bluetoothPermissions = arrayOf(android.Manifest.permission.BLUETOOTH_CONNECT)

internal fun BluetoothPermissionActivity.handleActivityPermissionResult(
        requestCode: Int,
        grantResults: IntArray
) {
    when (requestCode) {
        1 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                this.showBluetoothConnected()
            } else {
                // A denial with no rationale left to show is handled as never ask again. Any other
                // denial is handled as a plain denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *bluetoothPermissions)) {
                    this.onBluetoothConnectedNeverAskAgain()
                } else {
                    this.onBluetoothConnectedDenied()
                }
            }
        }
    }
}

internal fun BluetoothPermissionActivity.checkActivityBluetoothPermission() {
    if (PermissionUtils.hasSelfPermissions(this, *bluetoothPermissions)) {
        this.showBluetoothConnected()
    } else {
        ActivityCompat.requestPermissions(this, bluetoothPermissions, 1)
    }
}
