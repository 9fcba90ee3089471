/*
 * Wraps the AndroidX permission check and request for an Activity. The request code passed to
 * requestPermissions comes back with the user's answer in the activity's permission result
 * callback, where the two constants tell location and Bluetooth requests apart.
 */
package com.drarorio.singlepos.util

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionUtil {
    companion object {
        const val LOCATION_PERMISSION_REQUEST_CODE = 101
        const val BLUETOOTH_PERMISSION_REQUEST_CODE = 102

        fun isPermissionGranted(activity: Activity, permission: String): Boolean {
            return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
        }

        fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }
}
