/*
 * Runs the same permission flow for a BluetoothPermissionFragment but uses request code 2, which
 * keeps fragment results apart from the activity's code 1. The request is made through the
 * fragment, so the fragment's onRequestPermissionsResult receives the answer.
 */
package app.bluetooth.permission

import permissions.dispatcher.PermissionUtils

private val bluetoothPermissions = arrayOf(android.Manifest.permission.BLUETOOTH_CONNECT)

internal fun BluetoothPermissionFragment.handleFragmentPermissionResult(
        requestCode: Int,
        grantResults: IntArray
) {
    when (requestCode) {
        2 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                this.showBluetoothConnect()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *bluetoothPermissions)) {
                    this.onBluetoothConnectNeverAskAgain()
                } else {
                    this.onBluetoothConnectDenied()
                }
            }
        }
    }
}

internal fun BluetoothPermissionFragment.checkFragmentBluetoothPermission() {
    // requireActivity throws if the fragment is not attached, so this must run while it is
    // attached.
    val context = requireActivity()
    if (PermissionUtils.hasSelfPermissions(context, *bluetoothPermissions)) {
        this.showBluetoothConnect()
    } else {
        requestPermissions(bluetoothPermissions, 2)
    }
}
