package com.valmenix.inine.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runs an action when permissions are held, or asks for them.
 */
object PermissionUtils {

    private const val REQUEST_CODE = 1001

    /**
     * Calls [onGranted] at once when every one of [permissions] is held. Otherwise asks for the
     * missing ones and does not call it: MANAGE_EXTERNAL_STORAGE on API 30+ through its settings
     * screen (below API 30 it stands for WRITE_EXTERNAL_STORAGE), the others through the runtime
     * permission request.
     */
    fun request(activity: Activity, onGranted: () -> Unit, vararg permissions: String) {
        val missing = permissions.filter { !isGranted(activity, it) }
        if (missing.isEmpty()) {
            onGranted()
            return
        }
        val runtime = ArrayList<String>()
        for (permission in missing) {
            if (permission != Manifest.permission.MANAGE_EXTERNAL_STORAGE) {
                runtime.add(permission)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + activity.packageName)
                    )
                )
            } else {
                runtime.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        if (runtime.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, runtime.toTypedArray(), REQUEST_CODE)
        }
    }

    private fun isGranted(activity: Activity, permission: String): Boolean {
        if (permission == Manifest.permission.MANAGE_EXTERNAL_STORAGE) {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Environment.isExternalStorageManager()
            } else {
                hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        return hasPermission(activity, permission)
    }

    private fun hasPermission(activity: Activity, permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}
